/*
 * Adds trade id and session id accessors to Response's tag lookups.
 */
package mm.purchasesdk.protocol;

public class QueryResponse extends Response {
    public String getTradeId() {
        return get("TradeID");
    }

    public String getSessionId() {
        return get("SessionID");
    }
}
