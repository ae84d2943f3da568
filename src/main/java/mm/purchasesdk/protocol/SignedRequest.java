/*
 * Builds the request body as flat XML: the type, then Config's app, device and session fields,
 * then any subclass fields, then the device signature when one was set.
 */
package mm.purchasesdk.protocol;

import com.ccit.mmwlan.vo.SignView;

import mm.purchasesdk.util.AppUtil;
import mm.purchasesdk.util.Config;

/** A request to the MM server: the app, the device, the session and the device's signature. */
public class SignedRequest {
    private final String type;
    /**
     * Set before toXml to add the signed data, signature and certificate; without it those three
     * elements are left out.
     */
    private SignView signView;

    public SignedRequest(String type) {
        this.type = type;
    }

    public void setSignView(SignView signView) {
        this.signView = signView;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<Request><Type>" + type + "</Type>");
        field(xml, "AppID", Config.getAppId());
        field(xml, "Package", AppUtil.getPackageName());
        field(xml, "PayCode", Config.getPaycode());
        field(xml, "ChannelID", Config.getChannelId());
        field(xml, "IMSI", Config.getImsi());
        field(xml, "DeviceID", Config.getDeviceId());
        field(xml, "DeviceName", Config.getDeviceName());
        field(xml, "DeviceInfo", Config.getDeviceInfo());
        field(xml, "Fingerprint", Config.getFingerprint());
        field(xml, "SessionKey", Config.getSessionKey());
        field(xml, "SessionID", Config.getSessionId());
        // The subclass hook runs after the common fields and before the signature, so for example
        // SmsRequest's Phone comes after SessionID.
        fields(xml);
        if (signView != null) {
            field(xml, "SignedData", signView.getData());
            field(xml, "Signature", signView.getSignature());
            field(xml, "Certificate", signView.getCertificate());
        }
        return xml.append("</Request>").toString();
    }

    /** What a kind of request adds. */
    protected void fields(StringBuilder xml) {
    }

    protected static void field(StringBuilder xml, String name, String value) {
        // Null values are left out rather than sent empty; & is escaped first so the later
        // entities are not escaped twice, for example "a<b" becomes "a&lt;b".
        if (value != null) {
            xml.append('<').append(name).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(name).append('>');
        }
    }
}
