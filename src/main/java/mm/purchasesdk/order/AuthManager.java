/*
 * Holds two fields copied from a Response; update replaces both, and a missing tag leaves null,
 * which the dialogs then print as text.
 */
package mm.purchasesdk.order;

import mm.purchasesdk.protocol.Response;

/** What the authorisation check learnt of the product, for the order dialog. */
public class AuthManager {
    private String productName;
    private String price;

    public void update(Response response) {
        productName = response.get("ProductName");
        price = response.get("Price");
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }
}
