/*
 * Test answers live in static fields shared by every instance, so an answer call stays in force
 * for each later Pay until the next one; Pay reports through the registered callback as well as
 * its return string.
 */
package com.alipay.android.app;

import android.os.RemoteException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Stand-in for the Alipay plugin's payment service (Alipay is not rebuilt). It keeps the signed
 * order it is given and answers unpaid ({4000}); only a test's own call makes it answer paid
 * ({9000}, the order's fields with success="true", signed with the key the test hands it) or
 * cancelled ({6001}).
 */
public class AlixPayService extends IAlixPay.Stub {
    public static String lastOrder;
    private static String paidKey;
    private static boolean cancel;

    private IRemoteServiceCallback callback;

    /** For a test: answer paid, signing with this PKCS#8 private key (base64). */
    public static void answerPaid(String privateKey) {
        paidKey = privateKey;
        cancel = false;
    }

    /** For a test: answer that the user cancelled. */
    public static void answerCancel() {
        paidKey = null;
        cancel = true;
    }

    public static void answerUnpaid() {
        paidKey = null;
        cancel = false;
        lastOrder = null;
    }

    @Override
    public void registerCallback(IRemoteServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public String Pay(String orderInfo) throws RemoteException {
        lastOrder = orderInfo;
        String status = "4000";
        String result = "";
        if (cancel) {
            status = "6001";
        } else if (paidKey != null && orderInfo.contains("&sign_type=")) {
            status = "9000";
            String content = orderInfo.substring(0, orderInfo.indexOf("&sign_type=")) + "&success=\"true\"";
            result = content + "&sign_type=\"RSA\"&sign=\"" + sign(content) + "\"";
        }
        if (callback != null) {
            callback.payEnd("9000".equals(status), result);
        }
        return "resultStatus={" + status + "};memo={};result={" + result + "}";
    }

    private static String sign(String content) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(paidKey))));
            signature.update(content.getBytes("utf-8"));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
