/*
 * Copies the platform build fingerprint into Config, where SignedRequest reads it.
 */
package mm.purchasesdk.fingerprint;

import android.os.Build;

import mm.purchasesdk.util.Config;

/** Keeps the build fingerprint of the device, which every signed request reports. */
public class FingerprintCollector {
    public static void collect() {
        Config.setFingerprint(Build.FINGERPRINT);
    }
}
