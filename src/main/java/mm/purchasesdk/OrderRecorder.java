/*
 * Every call overwrites one private preferences record with the app id, order id and current time,
 * so only the latest record survives; commit writes it synchronously before returning.
 */
package mm.purchasesdk;

import android.content.Context;

/** Keeps the last failed order of the app in its SharedPreferences "mmiap_order". */
public class OrderRecorder {
    public static void record(Context context, String appId, String orderId) {
        context.getSharedPreferences("mmiap_order", Context.MODE_PRIVATE).edit()
                .putString("appId", appId)
                .putString("orderId", orderId)
                .putLong("time", System.currentTimeMillis())
                .commit();
    }
}
