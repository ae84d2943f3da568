/*
 * Fields are filled even when parsing reports failure; any missing tag leaves its field null.
 */
package mm.purchasesdk.protocol;

public class CopyrightResponse extends Response {
    public String code;
    public String message;
    public String copyright;

    @Override
    public boolean parseXml(String xml) {
        boolean passed = super.parseXml(xml);
        code = getReturnCode();
        message = get("Message");
        copyright = get("Copyright");
        return passed;
    }
}
