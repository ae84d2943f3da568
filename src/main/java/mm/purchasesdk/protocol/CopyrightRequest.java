package mm.purchasesdk.protocol;

public class CopyrightRequest extends SignedRequest {
    public CopyrightRequest() {
        super("copyright");
    }
}
