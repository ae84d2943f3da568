/*
 * Gives the cancel button the same dimming touch feedback as the confirm button.
 */
package mm.purchasesdk.auth;

class CancelTouchListener extends ConfirmTouchListener {
    CancelTouchListener(PhoneAuthDialog dialog) {
        super(dialog);
    }
}
