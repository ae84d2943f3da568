/*
 * Sends a query request, checks the answer's signature and then its return code, and reports
 * failures both as the return value and in PurchaseCode; success returns 0 without touching
 * PurchaseCode.
 */
package mm.purchasesdk.query;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseException;
import mm.purchasesdk.network.AuthClient;
import mm.purchasesdk.protocol.QueryResponse;
import mm.purchasesdk.protocol.SignedRequest;
import mm.purchasesdk.util.Config;
import mm.purchasesdk.util.Validator;

/** Asks the MM server whether the paycode was ordered on this device. */
public class CodeQuery {
    /** @return 0 when it was (its order stored in Config), else the code also stored in PurchaseCode. */
    public static int query() {
        QueryResponse response = new QueryResponse();
        try {
            String xml = new AuthClient().requestQuery(new SignedRequest("query"), response);
            // A null answer returns whatever code is stored, unchanged.
            if (xml == null) {
                return PurchaseCode.getCode();
            }
            // The signature check comes first: an answer that fails it gives 121 even when its
            // return code is 0, and a verified nonzero code gives 246.
            if (!Validator.verify(xml)) {
                PurchaseCode.setCode(121);
            } else if (!"0".equals(response.getReturnCode())) {
                PurchaseCode.setCode(246);
            } else {
                Config.setOrderId(response.getOrderId());
                Config.setTradeId(response.getTradeId());
                return 0;
            }
        } catch (PurchaseException e) {
            PurchaseCode.setCode(e.getCode());
        }
        return PurchaseCode.getCode();
    }
}
