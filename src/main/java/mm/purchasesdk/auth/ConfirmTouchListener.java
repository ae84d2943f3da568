/*
 * Touch feedback only; the dialog argument is not kept.
 */
package mm.purchasesdk.auth;

import android.view.MotionEvent;
import android.view.View;

/** A button dims while a finger is on it. */
class ConfirmTouchListener implements View.OnTouchListener {
    ConfirmTouchListener(PhoneAuthDialog dialog) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every action other than down, moves included, restores full opacity, so the button dims
        // only briefly; returning false still lets the click fire.
        v.setAlpha(event.getAction() == MotionEvent.ACTION_DOWN ? 0.6f : 1f);
        return false;
    }
}
