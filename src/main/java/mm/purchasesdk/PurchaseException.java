/*
 * Unchecked exception carrying a numeric result code, which AuthChecker, OrderResolver and
 * CodeQuery copy into PurchaseCode when they catch it.
 */
package mm.purchasesdk;

public class PurchaseException extends RuntimeException {
    private final int code;

    public PurchaseException(int code) {
        super("purchase failed, code=" + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
