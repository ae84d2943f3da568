/*
 * Routes the phone-authorisation dialog's button clicks, by view id, to the dialog's actions.
 */
package mm.purchasesdk.auth;

import android.view.View;

/** Get-code (id 3) asks for an SMS code, confirm (4) submits a checked code, cancel (5) ends the order with 401. */
class ClickListener implements View.OnClickListener {
    final PhoneAuthDialog dialog;

    ClickListener(PhoneAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 3:
                dialog.onGetCodeClicked(v);
                break;
            case 4:
                if (dialog.validateInputs()) {
                    dialog.submitAuthCode();
                }
                break;
            case 5:
                // Zeroing the shared countdown makes the next pending tick restore the get-code
                // button; the 401 then goes to the event handler with the dialog's callback as a
                // cancelled order.
                CountDownTimer.seconds = 0;
                dialog.dismiss();
                dialog.eventHandler.obtainMessage(0, 401, 0, dialog.callback).sendToTarget();
                break;
        }
    }
}
