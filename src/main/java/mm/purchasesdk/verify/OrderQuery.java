/*
 * Runs one licence check. It requests the authorisation answer, verifies the answer's signature,
 * and extracts the authorisation file. It then hands that file to AuthFile.verify with the
 * session's key and the order id read from the Response that the request was given. Every failure
 * ends as a numeric code rather than an exception.
 */
package mm.purchasesdk.verify;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseException;
import mm.purchasesdk.auth.AuthFile;
import mm.purchasesdk.network.AuthClient;
import mm.purchasesdk.protocol.Response;
import mm.purchasesdk.protocol.SignedRequest;
import mm.purchasesdk.session.Session;
import mm.purchasesdk.util.Validator;

/** Checks the licence of the paycode against the server's authorisation file. */
public class OrderQuery {
    /** @return 104 when licensed, else the failure code. */
    public int run() {
        Response response = new Response();
        try {
            String xml = new AuthClient().requestAuth(new SignedRequest("auth"), response);
            if (xml == null) {
                // With no answer, the code is whatever PurchaseCode holds at this point.
                return PurchaseCode.getCode();
            }
            if (!Validator.verify(xml)) {
                // 121 marks a failed signature; 241 below marks an answer that holds no
                // authorisation file.
                return 121;
            }
            String authFile = AuthFile.extract(xml);
            return authFile == null ? 241 : AuthFile.verify(authFile, Session.getSession().info.key, response.getOrderId());
        } catch (PurchaseException e) {
            return e.getCode();
        }
    }
}
