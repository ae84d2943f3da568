/*
 * Pulls the authorisation file out of a server answer and checks each of its fields against Config
 * and the given order id.
 */
package mm.purchasesdk.auth;

import mm.purchasesdk.protocol.Response;
import mm.purchasesdk.util.Config;
import mm.purchasesdk.util.Validator;

/**
 * The server's authorisation file: "appId,paycode,orderId,sign", where sign is the HMAC of the
 * first three under the session's auth key.
 */
public class AuthFile {
    public static String extract(String xml) {
        return Response.tag(xml, "AuthFile");
    }

    /** @return 104 when the file authorises this app's paycode for orderId, else 242. */
    public static int verify(String authFile, String authKey, String orderId) {
        // split drops trailing empty strings, so a file that ends in an empty sign yields three
        // parts and fails, as does a null key.
        String[] parts = authFile.split(",");
        if (parts.length != 4 || authKey == null) {
            return 242;
        }
        String content = parts[0] + "," + parts[1] + "," + parts[2];
        boolean ok = parts[0].equals(Config.getAppId()) && parts[1].equals(Config.getPaycode())
                && parts[2].equals(orderId) && Validator.sign(content, authKey).equals(parts[3]);
        return ok ? 104 : 242;
    }
}
