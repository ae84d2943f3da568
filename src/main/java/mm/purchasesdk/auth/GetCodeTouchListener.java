/*
 * Swaps the get-code button between the dialog's two drawables on touch.
 */
package mm.purchasesdk.auth;

import android.view.MotionEvent;
import android.view.View;

/** The get-code button shows its pressed image while a finger is on it. */
class GetCodeTouchListener implements View.OnTouchListener {
    final PhoneAuthDialog dialog;

    GetCodeTouchListener(PhoneAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A button that is not clickable keeps its current background; on a clickable one, every
        // action other than down shows the normal image.
        if (v.isClickable()) {
            boolean down = event.getAction() == MotionEvent.ACTION_DOWN;
            v.setBackgroundDrawable(down ? dialog.getCodePressBackground : dialog.getCodeBackground);
        }
        return false;
    }
}
