/*
 * Keeps the raw answer text and reads each field on demand by substring search rather than an XML
 * parser; the error message is set separately by callers.
 */
package mm.purchasesdk.protocol;

/** An answer of the MM server: &lt;Response&gt; with a &lt;ReturnCode&gt; and the fields of its kind. */
public class Response {
    private String xml;
    private String errorMessage;

    /** @return false when the text is not an answer with a return code. */
    public boolean parseXml(String xml) {
        this.xml = xml;
        return getReturnCode() != null;
    }

    public String get(String name) {
        return xml == null ? null : tag(xml, name);
    }

    public String getReturnCode() {
        return get("ReturnCode");
    }

    public String getOrderId() {
        return get("OrderID");
    }

    public void setErrorMessage(String message) {
        errorMessage = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The text of the first element called name, or null. */
    public static String tag(String xml, String name) {
        // Only a bare tag without attributes is found, and end is the first closing tag, so for
        // "<A><A>x</A></A>" the text is "<A>x".
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        if (start < 0 || end < start) {
            return null;
        }
        // Entities are decoded after the cut with &amp; last, so "&amp;lt;" becomes "&lt;", not
        // "<".
        return xml.substring(start + name.length() + 2, end)
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
