/*
 * Tests the PhoneAuthDialog that authorises a pad by SMS code, both through the game's pay command
 * and by calling its checks and result handlers directly. The views are found by the ids 0 to 5.
 * In the scripts, 0 takes the phone number, 1 the code, 3 requests a code, 4 submits and 5
 * cancels. Each test starts with the pad certificate removed, and the direct tests record posted
 * messages as what/arg1.
 */
package mm.purchasesdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.vo.SignView;
import com.norvono.AppTest;

import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.PurchaseListener;
import mm.purchasesdk.Recorder;
import mm.purchasesdk.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PhoneAuthDialogTest extends AppTest {
    @Before
    public void padWithoutCertificate() {
        // Removes the pad certificate, so the orders in these tests need authorisation.
        MMClientSDK_ForPad.DestorySecCert(null);
    }

    @Test
    public void padIsAuthorisedByTheSmsCodeThenOrders() throws Exception {
        start.run("pad", "set", "bugs.payChannel", "1", "pay", "2");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhoneAuthDialog);
        for (int id = 0; id <= 5; id++) {
            assertTrue(start.find(String.valueOf(id)).isShown());
        }
        start.run("press", "4");
        assertTrue(shows("授权码不能为空，请输入短信授权码，或者重新申请短信授权码"));
        // With a code typed, a five-digit phone number fails the phone check instead.
        start.run("type", "1", "123456", "type", "0", "12345", "press", "4");
        assertTrue(shows("您输入的手机号码错误，请核对后再次输入!\n"));
        // A valid number requests a code; after the wait, button 3 shows a countdown in place of
        // its label.
        start.run("type", "0", "13800138000", "press", "3", "wait", "2");
        assertTrue(shows("短信已经下发，收到短信后后请您输入验证码。"));
        assertEquals("44秒后重新获取", ((TextView) start.find("3")).getText().toString());

        start.run("type", "1", "$sms", "press", "4");
        // The dialog, second in the shown list, closes once the code is accepted, and the order
        // confirmation follows.
        assertFalse(ShadowDialog.getShownDialogs().get(1).isShowing());
        assertEquals("确认订购", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(
                ShadowAlertDialog.getLatestAlertDialog())).getTitle());
        start.run("press", "取消");
        // Cancelling the confirmation reports -2 for pay id 2.
        assertEquals("onPayResult(1, 2, -2)\n", callbacks());
    }

    @Test
    public void cancelEndsTheOrder() throws Exception {
        start.run("pad", "set", "bugs.payChannel", "1", "pay", "3", "press", "5");
        // Cancelling the auth dialog with button 5 reports -2 for pay id 3, before any order.
        assertEquals("onPayResult(1, 3, -2)\n", callbacks());
    }

    private final List<String> posted = new ArrayList<String>();

    private PhoneAuthDialog dialog() {
        Config.setContext(start.top());
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.what + "/" + msg.arg1);
            }
        };
        // The same recording handler fills both handler arguments, so every message lands in
        // posted.
        PhoneAuthDialog dialog = new PhoneAuthDialog(start.top(), new PurchaseListener(new Recorder()), handler, handler);
        dialog.show();
        return dialog;
    }

    @Test
    public void inputsAreCheckedCodeFirstThenPhone() {
        PhoneAuthDialog dialog = dialog();
        // An empty number gives 503, a ten-digit number starting with 2 gives 502, and a valid
        // eleven-digit number gives 504.
        assertEquals(503, dialog.validatePhoneNumber());
        dialog.phoneInput.setText("2380013800");
        assertEquals(502, dialog.validatePhoneNumber());
        // The code is checked first: with both fields bad, the empty-code message shows. A
        // non-empty code, even " 12 ", lets the phone check report instead.
        assertFalse(dialog.validateInputs());
        assertTrue(shows("授权码不能为空，请输入短信授权码，或者重新申请短信授权码"));
        dialog.authCodeInput.setText(" 12 ");
        assertFalse(dialog.validateInputs());
        assertTrue(shows("您输入的手机号码错误，请核对后再次输入!\n"));
        dialog.phoneInput.setText("13800138000");
        assertEquals(504, dialog.validatePhoneNumber());
        // A non-empty code and a valid number pass, so the code's length plays no part here.
        assertTrue(dialog.validateInputs());
    }

    @Test
    public void signAndSubmitResultsDecideTheDialogsState() {
        PhoneAuthDialog dialog = dialog();
        // A sign result of 1 shows its text and sets CountDownTimer.seconds to 5.
        dialog.handleSignResult(new SignView(1, "稍后再试"));
        assertTrue(shows("稍后再试"));
        assertEquals(5, CountDownTimer.seconds);

        dialog.phoneInput.setText("138001380");
        dialog.authCodeInput.setText("123456");
        // A nine-digit number is refused as a parameter error, and the countdown is reset to 0.
        dialog.submitAuthCode();
        assertTrue(shows("申请参数错误，请核对手机号码是否正确"));
        assertEquals(0, CountDownTimer.seconds);

        dialog.phoneInput.setText("13800138000");
        dialog.submitAuthCode();
        start.settle();
        // A good submission posts what 2, the default Config.authResultWhat, with arg1 0. It also
        // closes the dialog and leaves no SMS content observer registered.
        assertEquals("[2/0]", posted.toString());
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(start.top().getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
        assertEquals(0, MMClientSDK_ForPad.sidSign_PAD(null, null, null, null).getResult());

        // Passing a sign result of 2 afterwards changes what sidSign_PAD returns to 2.
        dialog.handleSignResult(new SignView(2, null));
        assertEquals(2, MMClientSDK_ForPad.sidSign_PAD(null, null, null, null).getResult());
    }
}
