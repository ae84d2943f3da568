/*
 * Tests the Alipay channel, number 6. It follows the game's pay command through the order string
 * handed to AlixPayService and the plugin's signed answer to the result codes that reach the
 * native side. It also calls AliPayActivity and PaylistActivity directly to check how answers and
 * activity results are mapped. Two key pairs come from Start: the game's pair signs orders, and
 * the alipayKeys pair signs answers.
 */
package com.norvono.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;

import com.alipay.android.app.AlixPayService;
import com.norvono.AppTest;

import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

public class AliPayTest extends AppTest {
    @Test
    public void withoutThePluginTheInstallOfferCanBeDeclined() throws Exception {
        // Without the plugin marked installed, paying on channel 6 first offers its install in an
        // alert.
        start.run("set", "bugs.payChannel", "6", "pay", "2");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = Shadow.extract(offer);
        assertEquals("安装支付宝插件", shadow.getTitle());
        assertEquals("使用支付宝付款需要先安装支付宝安全支付插件，现在安装吗？", shadow.getMessage());
        assertEquals("是", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Declining the offer reports result -3 for pay id 2.
        start.press("否");
        assertEquals("onPayResult(6, 2, -3)\n", callbacks());
    }

    @Test
    public void thePluginGetsTheSignedOrderAndItsAnswerReachesTheGame() throws Exception {
        start.run("alipay", "installed", "set", "bugs.payChannel", "6", "pay", "2");
        String order = AlixPayService.lastOrder;
        // Group 1 is the signed body and group 2 the quoted signature that follows sign_type.
        Matcher signed = Pattern.compile("(.*)&sign_type=\"RSA\"&sign=\"(.*)\"").matcher(order);
        assertTrue(order, signed.matches());
        for (String field : new String[] {"partner=\"2088000000000000\"", "seller=\"seller@bugs.example\"",
                "subject=\"200虫虫_MM\"", "body=\"200虫虫_MM\"", "total_fee=\"400\"",
                "notify_url=\"http://localhost/alipay/notify\""}) {
            assertTrue(field, signed.group(1).contains(field));
        }
        // The trade number is the pay id, then the price, then a 36-character tail of hex groups
        // joined by underscores, the same shape checked for makeTradeNo below.
        assertTrue(order, order.matches(".*out_trade_no=\"2_400_[0-9a-f_]{36}\".*"));
        Signature check = Signature.getInstance("SHA1WithRSA");
        // Rebuilding the key from its X.509 encoding checks the encoded form rather than only the
        // in-memory key object.
        check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(start.gameKeys.getPublic().getEncoded())));
        check.update(signed.group(1).getBytes("utf-8"));
        // The signature is URL-encoded Base64, so it is URL-decoded before it is Base64-decoded.
        assertTrue(check.verify(Base64.decode(java.net.URLDecoder.decode(signed.group(2), "utf-8"), Base64.DEFAULT)));

        // Later orders get a paid answer produced with this Base64-encoded private key.
        AlixPayService.answerPaid(Base64.encodeToString(start.alipayKeys.getPrivate().getEncoded(), Base64.NO_WRAP));
        start.run("pay", "3");
        AlixPayService.answerCancel();
        // After answerCancel, the channel 7 list is used and BtnAli is picked, and pay id 5
        // follows.
        start.run("set", "bugs.payChannel", "7", "pay", "1", "press", "BtnAli", "pay", "5");
        // Pay id 2 ended with -5, the paid answer gave 0 for pay id 3, and both orders after the
        // cancel answer gave -2, all reported as channel 6.
        assertEquals("onPayResult(6, 2, -5)\nonPayResult(6, 3, 0)\nonPayResult(6, 1, -2)\nonPayResult(6, 5, -2)\n", callbacks());
        // Pay id 5 carries the price 1000 in its trade number.
        assertTrue(AlixPayService.lastOrder.contains("out_trade_no=\"5_1000_"));
    }

    private AliPayActivity aliPay(int payId) {
        // payPrice 200 becomes the middle field of the trade number, as the makeTradeNo check
        // shows.
        Intent intent = new Intent(start.app, AliPayActivity.class).putExtra("payId", payId).putExtra("payPrice", 200);
        // Only created, so the checks below run against a fresh activity that has not been
        // started.
        return Robolectric.buildActivity(AliPayActivity.class, intent).create().get();
    }

    @Test
    public void answersAreCheckedByStatusAndSignature() throws Exception {
        AliPayActivity activity = aliPay(1);
        String content = "partner=\"2088000000000000\"&success=\"true\"";
        Signature signer = Signature.getInstance("SHA1WithRSA");
        signer.initSign(start.alipayKeys.getPrivate());
        signer.update(content.getBytes("utf-8"));
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        // The answer wraps the signed content and its Base64 signature in the resultStatus, memo
        // and result fields.
        String paid = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";

        assertEquals(AliPayActivity.ErrorCode.OK, activity.checkOrderRsp(paid));
        // Changing true to TRUE alters the signed content, so even with status 9000 the answer
        // counts as a pay error.
        assertEquals(AliPayActivity.ErrorCode.PAY, activity.checkOrderRsp(paid.replace("true", "TRUE")));
        assertEquals(AliPayActivity.ErrorCode.USERCANCEL, activity.checkOrderRsp("resultStatus={6001};memo={};result={}"));
        // An answer with no resultStatus at all is also a pay error.
        assertEquals(AliPayActivity.ErrorCode.PAY, activity.checkOrderRsp("memo={};result={}"));

        // makeTradeNo is private, so it is reached by reflection.
        Method makeTradeNo = AliPayActivity.class.getDeclaredMethod("makeTradeNo");
        makeTradeNo.setAccessible(true);
        assertTrue(((String) makeTradeNo.invoke(activity)).matches("1_200_[0-9a-f]{8}(_[0-9a-f]{4}){3}_[0-9a-f]{12}"));

        // A pay id of 0 makes the activity finish during create with result code -6.
        Activity unpaid = aliPay(0);
        assertTrue(unpaid.isFinishing());
        assertEquals(-6, shadowOf(unpaid).getResultCode());
    }

    @Test
    public void theListMapsTheAlipayResult() throws Exception {
        start.run("set", "bugs.payChannel", "0", "pay", "4");
        // The pay command on channel 0 leaves the pay list on top.
        PaylistActivity list = (PaylistActivity) start.top();
        // Set directly so the results below are reported as channel 6.
        list.gPayChannel = 6;
        // Request 200 with result 200 maps to 0, a cancel maps to -1234, and any other result,
        // here -4, passes through unchanged.
        shadowOf(list).callOnActivityResult(200, 200, null);
        shadowOf(list).callOnActivityResult(200, Activity.RESULT_CANCELED, null);
        shadowOf(list).callOnActivityResult(200, -4, null);
        assertEquals("onPayResult(6, 4, 0)\nonPayResult(6, 4, -1234)\nonPayResult(6, 4, -4)\n", callbacks());
    }
}
