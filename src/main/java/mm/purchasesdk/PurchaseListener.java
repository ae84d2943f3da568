/*
 * Adapter from the SDK's internal result calls to OnPurchaseListener: each overload maps to
 * exactly one callback (init, billing, query or unsubscribe), chosen by its signature.
 */
package mm.purchasesdk;

import java.util.HashMap;

/**
 * Carries the app's OnPurchaseListener through the request flow. notifyCode(int), notifyParams and
 * onFinish() collect one billing result and hand it on as a single onBillingFinish.
 */
public class PurchaseListener {
    private final OnPurchaseListener listener;
    /**
     * Filled by notifyCode(int) and notifyParams; onFinish() sends whatever they hold, so a
     * skipped call leaves 0 or null in the billing callback.
     */
    private int code;
    private HashMap<String, String> params;

    public PurchaseListener(OnPurchaseListener listener) {
        this.listener = listener;
    }

    public void onResult(int result) {
        listener.onInitFinish(result);
    }

    public void onResult(int result, HashMap<String, String> map) {
        listener.onBillingFinish(result, map);
    }

    public void notifyCode(int result, HashMap<String, String> map) {
        listener.onQueryFinish(result, map);
    }

    public void onFinish(int result) {
        listener.onUnsubscribeFinish(result);
    }

    public void notifyCode(int result) {
        code = result;
    }

    public void notifyParams(HashMap<String, String> map) {
        params = map;
    }

    public void onFinish() {
        listener.onBillingFinish(code, params);
    }
}
