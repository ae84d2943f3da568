/*
 * Each tick reschedules itself one second later while seconds is above zero, so a start of 60
 * shows 60 down to 1 and the 61st tick restores the button.
 */
package mm.purchasesdk.auth;

import android.os.Handler;
import android.os.Message;

/** One tick of the countdown: the seconds left on the button, or the button back when they are out. */
class TimerHandler extends Handler {
    final PhoneAuthDialog dialog;

    TimerHandler(PhoneAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // The timer must have been started, since its button is set only in start.
        CountDownTimer timer = dialog.countDown;
        if (CountDownTimer.seconds > 0) {
            timer.button.setText(CountDownTimer.seconds + "秒后重新获取");
            CountDownTimer.seconds--;
            sendEmptyMessageDelayed(0, 1000);
        } else {
            timer.button.setText("获取授权码");
            dialog.enableGetCode();
        }
    }
}
