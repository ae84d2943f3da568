/*
 * Touch handler for the dialog's input fields; it keeps no reference to the dialog.
 */
package mm.purchasesdk.auth;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** A touched field takes the focus and brings up the keyboard. */
class EditTouchListener implements View.OnTouchListener {
    EditTouchListener(PhoneAuthDialog dialog) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acting only on up shows the keyboard once per tap, and returning false leaves normal
        // touch handling, such as cursor placement, to the field.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.requestFocus();
            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
        }
        return false;
    }
}
