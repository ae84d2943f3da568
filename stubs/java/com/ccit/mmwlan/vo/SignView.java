/*
 * Each sign call stamps the data with the current time, so two signatures for one holder differ;
 * any failure becomes result 2 with the exception text.
 */
package com.ccit.mmwlan.vo;

import android.util.Base64;

import java.security.KeyPair;
import java.security.Signature;

/**
 * Stand-in for the MM security SDK's signing result: a result code (0 signed), an error text, and
 * for a signature the signed data, the SHA1withRSA signature and the device's certificate.
 */
public class SignView {
    private final int result;
    private final String errMsg;
    private String data;
    private String signature;
    private String certificate;

    public SignView(int result, String errMsg) {
        this.result = result;
        this.errMsg = errMsg;
    }

    /** Signs "holder,time" with the device's private key; the certificate carries its public half. */
    public static SignView sign(KeyPair keys, String certificate, String holder) {
        try {
            SignView view = new SignView(0, null);
            view.data = holder + "," + System.currentTimeMillis();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys.getPrivate());
            signer.update(view.data.getBytes("utf-8"));
            view.signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            view.certificate = certificate + "," + Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
            return view;
        } catch (Exception e) {
            return new SignView(2, e.toString());
        }
    }

    public int getResult() { return result; }
    public String getErrMsg() { return errMsg; }
    public String getData() { return data; }
    public String getSignature() { return signature; }
    public String getCertificate() { return certificate; }
}
