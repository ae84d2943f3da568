/*
 * A signed request of type order, adding no fields of its own.
 */
package mm.purchasesdk.protocol;

public class OrderRequest extends SignedRequest {
    public OrderRequest() {
        super("order");
    }
}
