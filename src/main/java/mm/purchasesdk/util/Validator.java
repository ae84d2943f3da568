/*
 * Checks a server answer by recomputing its signature. verify finds the last Sign element, signs
 * everything before its opening tag with the session key through sign, and compares the hex result
 * with the element's text.
 */
package mm.purchasesdk.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The MM server ends each answer with &lt;Sign&gt;, the HMAC-SHA1 of all that comes before it
 * under the session key; an answer that does not carry it was not made by the server.
 */
public class Validator {
    public static boolean verify(String xml) {
        int start = xml.lastIndexOf("<Sign>");
        int end = xml.lastIndexOf("</Sign>");
        // A missing tag, a closing tag before the opening one, or no session yet all return false
        // rather than throw.
        if (start < 0 || end < start || Config.getSessionKey() == null) {
            return false;
        }
        // 6 is the length of the opening tag, so exactly the text between the tags is compared,
        // and the hex case must match exactly.
        return sign(xml.substring(0, start), Config.getSessionKey()).equals(xml.substring(start + 6, end));
    }

    /** HMAC-SHA1 of text under key, in hex. */
    public static String sign(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("utf-8"), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("utf-8"))) {
                // Each byte becomes two lowercase digits, so the 20-byte digest gives 40
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
