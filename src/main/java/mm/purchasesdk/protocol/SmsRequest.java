/*
 * An sms-type request that adds the phone number; toString returns its XML, reading Config afresh
 * on each call.
 */
package mm.purchasesdk.protocol;

/** Asks the server to send an authorisation code by SMS to a phone number; its text is the body. */
public class SmsRequest extends SignedRequest {
    private final String phone;

    public SmsRequest(String phone) {
        super("sms");
        this.phone = phone;
    }

    @Override
    protected void fields(StringBuilder xml) {
        field(xml, "Phone", phone);
    }

    @Override
    public String toString() {
        return toXml();
    }
}
