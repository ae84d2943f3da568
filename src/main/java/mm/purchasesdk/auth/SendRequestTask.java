/*
 * Captures the phone number when built, makes the blocking server call in run off the UI thread,
 * and posts the outcome back through the dialog's uiHandler.
 */
package mm.purchasesdk.auth;

import com.ccit.mmwlan.vo.SignView;

import mm.purchasesdk.network.AuthClient;
import mm.purchasesdk.protocol.ResponseParser;
import mm.purchasesdk.protocol.SmsRequest;

/** Asks the MM server to send the SMS code, and hands the answer to the dialog on the UI thread. */
class SendRequestTask implements Runnable {
    final PhoneAuthDialog dialog;
    private final String phone;

    SendRequestTask(PhoneAuthDialog dialog) {
        this.dialog = dialog;
        this.phone = dialog.getPhoneNumber();
    }

    @Override
    public void run() {
        ResponseParser response = new ResponseParser();
        String code = new AuthClient().requestSmsCode(new SmsRequest(phone), response);
        // Return code "0" gives sign result 0 with no text; any other code gives 1 with the
        // server's Message, and a null code gives 1 with the parser's error message.
        final SignView result = "0".equals(code) ? new SignView(0, null)
                : new SignView(1, code == null ? response.getErrorMessage() : response.get("Message"));
        dialog.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.handleSignResult(result);
            }
        });
    }
}
