/*
 * Holds the countdown's length and its button; start fills the shared seconds and schedules the
 * first tick.
 */
package mm.purchasesdk.auth;

import android.widget.Button;

/**
 * Counts down on the get-code button once a second, through the dialog's TimerHandler. seconds is
 * static: the dialog shortens or ends the wait by writing it.
 */
class CountDownTimer {
    static int seconds = 0;
    private final int total;
    final PhoneAuthDialog dialog;
    Button button;

    CountDownTimer(int total, PhoneAuthDialog dialog) {
        this.total = total;
        this.dialog = dialog;
    }

    void start(Button button) {
        this.button = button;
        seconds = total;
        dialog.disableGetCode();
        // Removing pending ticks first keeps a restart from running two chains of ticks at once,
        // which would count down twice as fast.
        dialog.uiHandler.removeMessages(0);
        dialog.uiHandler.sendEmptyMessageDelayed(0, 1000);
    }
}
