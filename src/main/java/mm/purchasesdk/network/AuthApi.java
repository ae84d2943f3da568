/*
 * Calls to the billing server; callers pass a Response to be filled and read its fields
 * afterwards.
 */
package mm.purchasesdk.network;

import mm.purchasesdk.protocol.Response;
import mm.purchasesdk.protocol.SignedRequest;

/** The MM billing server's calls. */
public interface AuthApi {
    String queryOrderId(Response response);

    boolean checkAuth(SignedRequest request, Response response);

    String requestAuth(SignedRequest request, Response response);

    String getCopyright();

    String requestQuery(SignedRequest request, Response response);
}
