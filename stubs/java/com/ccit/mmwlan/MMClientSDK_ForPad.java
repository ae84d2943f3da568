/*
 * Keys and certificate are static, so one made by sidSign_PAD serves later calls with null phone
 * and code; getIMSI_PAD always returns null, and initialMMSDK ignores its key.
 */
package com.ccit.mmwlan;

import android.content.Context;
import android.provider.Settings;

import com.ccit.mmwlan.vo.SignView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * Stand-in for the MM security SDK on a pad (a device part, not rebuilt). A pad has no SIM: its
 * certificate is made by sidSign_PAD from a phone number and the SMS code that the MM server
 * sent to it, and is held until DestorySecCert. Without it, signing fails with 2.
 */
public class MMClientSDK_ForPad {
    private static String deviceId;
    private static KeyPair keys;
    private static String certificate;

    public static int initialMMSDK(Context context, String key) {
        if (context == null) {
            return 1;
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return 0;
    }

    public static String getIMSI_PAD() { return null; }
    public static String getDeviceID_PAD() { return deviceId; }

    /**
     * With no phone and code, signs with the held certificate. With both, makes the certificate:
     * 6 for a phone number that is not 11 digits, 7 for an empty code.
     */
    public static SignView sidSign_PAD(Context context, String extra, String phone, String code) {
        if (phone != null || code != null) {
            if (phone == null || !phone.matches("\\d{11}")) {
                return new SignView(6, "bad phone number");
            }
            if (code == null || code.length() == 0) {
                return new SignView(7, "empty code");
            }
            keys = newKeys();
            certificate = "pad," + phone + "," + code;
        }
        if (keys == null) {
            return new SignView(2, "no pad certificate");
        }
        return SignView.sign(keys, certificate, deviceId);
    }

    public static void DestorySecCert(String extra) {
        keys = null;
        certificate = null;
    }

    public static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
