/*
 * Sends the order query and, only on success, copies the order id, remaining days and order type
 * into the caller's bundle.
 */
package mm.purchasesdk.order;

import android.os.Bundle;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseException;
import mm.purchasesdk.network.AuthClient;
import mm.purchasesdk.protocol.QueryResponse;

/** Places the order that the user confirmed. */
public class OrderResolver {
    /** @return 104 when the server took the order (its fields put into param), else the failure code. */
    public static int resolve(AuthManager manager, Bundle param) {
        QueryResponse response = new QueryResponse();
        try {
            // queryOrderId leaves 101 stored when the order and its authorisation file passed.
            String orderId = new AuthClient().queryOrderId(response);
            // A null id, or any stored code other than 101, returns the stored code as it is, so
            // the caller sees the call's own failure code rather than a generic one.
            if (orderId == null || PurchaseCode.getCode() != 101) {
                return PurchaseCode.getCode();
            }
            param.putString("OrderId", orderId);
            param.putString("LeftDay", response.get("LeftDay"));
            param.putString("OrderType", response.get("OrderType"));
            return 104;
        } catch (PurchaseException e) {
            PurchaseCode.setCode(e.getCode());
            return e.getCode();
        }
    }
}
