/*
 * Sends an "auth" signed request and turns the answer into a three-way result, filling AuthManager
 * and Config's pay info whenever the server answered either authorised or not ordered.
 */
package mm.purchasesdk.check;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseException;
import mm.purchasesdk.network.AuthClient;
import mm.purchasesdk.order.AuthManager;
import mm.purchasesdk.protocol.QueryResponse;
import mm.purchasesdk.protocol.SignedRequest;
import mm.purchasesdk.util.Config;

/** Asks the MM server whether this paycode is already authorised for the device. */
public class AuthChecker {
    /** The code that the server's "not ordered" answer maps to. */
    static final int NOT_ORDERED = 246;

    /** @return true when authorised, false when not ordered yet, null on any error (its code stored). */
    public static Boolean check(AuthManager manager) {
        QueryResponse response = new QueryResponse();
        boolean authorised;
        try {
            authorised = new AuthClient().checkAuth(new SignedRequest("auth"), response);
        } catch (PurchaseException e) {
            PurchaseCode.setCode(e.getCode());
            return null;
        }
        // A false answer counts as not ordered only when the call left 246 in PurchaseCode; any
        // other stored code is an error and returns null before the manager is touched.
        if (!authorised && PurchaseCode.getCode() != NOT_ORDERED) {
            return null;
        }
        manager.update(response);
        Config.setPayInfo(manager.getProductName() + " " + manager.getPrice() + "元");
        // Only an authorised answer carries an order to store; not ordered leaves Config's order
        // and trade ids as they were.
        if (authorised) {
            Config.setOrderId(response.getOrderId());
            Config.setTradeId(response.getTradeId());
        }
        return authorised;
    }
}
