/*
 * Reads device facts from android.os.Build and joins them into one pipe-separated line.
 */
package mm.purchasesdk.util;

import android.os.Build;

public class Device {
    /** The maker, model and Android release, as the requests report them. */
    public static String getInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
    }
}
