/*
 * Runs the device-signing calls of the MMClientSDK phone and pad classes with Config's application
 * context, and turns their result, where 0 means success, into SDK codes.
 */
package mm.purchasesdk.auth;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import mm.purchasesdk.PurchaseListener;
import mm.purchasesdk.util.Config;

/** Whether the device's security certificate can sign requests. */
public class AuthFlow {
    /** @return 100 when the phone can sign, 219 when it cannot. */
    public static int authPhone(PurchaseListener listener) {
        // The listener is not used; only the sign result decides the code.
        return MMClientSDK_ForPhone.SIDSign(Config.getAppContext(), null).getResult() == 0 ? 100 : 219;
    }

    /** @return 100 when the pad holds its certificate, 6 when it must be authorised by phone first. */
    public static int authPad() {
        return MMClientSDK_ForPad.sidSign_PAD(Config.getAppContext(), null, null, null).getResult() == 0 ? 100 : 6;
    }
}
