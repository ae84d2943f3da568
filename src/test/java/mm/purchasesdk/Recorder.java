/*
 * Test listener that appends one line per callback to calls, in call order, for tests to compare
 * as a list. Maps pass through sorted because a HashMap's iteration order is unspecified. A
 * TreeMap prints its keys alphabetically, and a null map prints as null.
 */
package mm.purchasesdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/** An app's OnPurchaseListener that writes down each call, as "name code map". */
public class Recorder implements OnPurchaseListener {
    public final List<String> calls = new ArrayList<String>();

    public void onBeforeApply() { calls.add("onBeforeApply"); }
    public void onAfterApply() { calls.add("onAfterApply"); }
    public void onInitFinish(int code) { calls.add("onInitFinish " + code); }
    public void onBillingFinish(int code, HashMap result) { calls.add("onBillingFinish " + code + " " + sorted(result)); }
    public void onQueryFinish(int code, HashMap result) { calls.add("onQueryFinish " + code + " " + sorted(result)); }
    public void onUnsubscribeFinish(int code) { calls.add("onUnsubscribeFinish " + code); }

    private static Object sorted(HashMap map) {
        return map == null ? null : new TreeMap(map);
    }
}
