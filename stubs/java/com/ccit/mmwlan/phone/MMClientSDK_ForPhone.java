/*
 * Keys are static and made fresh at each successful initialMMSDK; SIDSign signs with the IMSI as
 * holder, and the key argument is ignored.
 */
package com.ccit.mmwlan.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.vo.SignView;

import java.security.KeyPair;

/**
 * Stand-in for the MM security SDK on a phone (the SIM's security element is a device part, not
 * rebuilt): init reads the IMSI and device id and makes the phone's key pair, which signs requests.
 */
public class MMClientSDK_ForPhone {
    private static String imsi;
    private static String deviceId;
    private static KeyPair keys;

    /** @return 0, or 1 without a context, 2 without a SIM's IMSI. */
    public static int initialMMSDK(Context context, String key) {
        if (context == null) {
            return 1;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imsi = tm.getSubscriberId();
        deviceId = tm.getDeviceId();
        if (imsi == null) {
            return 2;
        }
        keys = MMClientSDK_ForPad.newKeys();
        return 0;
    }

    public static String getIMSI() { return imsi; }
    public static String getDeviceID() { return deviceId; }

    public static SignView SIDSign(Context context, String extra) {
        if (keys == null) {
            return new SignView(2, "no phone certificate");
        }
        return SignView.sign(keys, "phone," + imsi, imsi);
    }

    public static void DestorySecCert(String extra) {
        keys = null;
    }
}
