/*
 * Reports the build model; the context argument is not read.
 */
package mm.purchasesdk.network;

import android.content.Context;
import android.os.Build;

public class NetInfo {
    /** The name the device reports to the MM server. */
    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }
}
