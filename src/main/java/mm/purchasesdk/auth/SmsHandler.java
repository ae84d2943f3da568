/*
 * Runs on the looper it was created on; a message is dropped while the dialog has no code field.
 */
package mm.purchasesdk.auth;

import android.os.Handler;
import android.os.Message;

/** Puts the code that SmsObserver read from a new SMS into the code field. */
class SmsHandler extends Handler {
    final PhoneAuthDialog dialog;

    SmsHandler(PhoneAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (dialog.authCodeInput != null) {
            dialog.authCodeInput.setText((String) msg.obj);
        }
    }
}
