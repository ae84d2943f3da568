/*
 * Decodes the bytes in the given charset and parses them into itself, throwing
 * IllegalArgumentException when no return code is found.
 */
package mm.purchasesdk.protocol;

import java.io.UnsupportedEncodingException;

public class ResponseParser extends Response {
    public Response parse(byte[] data, String charset) throws UnsupportedEncodingException {
        if (!parseXml(new String(data, charset))) {
            throw new IllegalArgumentException("not an MM answer");
        }
        return this;
    }
}
