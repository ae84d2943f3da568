/*
 * Process-wide status slot: each step stores its result code here and callers read it after the
 * step returns; it holds 0 until set.
 */
package mm.purchasesdk;

/** The code that the last purchase step stored. setStatusCode is the same as setCode. */
public class PurchaseCode {
    private static int code = 0;

    public static int getCode() {
        return code;
    }

    public static void setCode(int value) {
        code = value;
    }

    public static void setStatusCode(int value) {
        setCode(value);
    }
}
