/*
 * Calls PurchaseInternal's static steps one at a time: init and its retry flag, the app-id checks,
 * and the routing of result codes by Config.payMode. Each code ends as a listener call, a posted
 * message or a dialog. Recorder collects the listener calls, and the ui handler records each
 * posted message as what/arg1, so the order of both can be asserted.
 */
package mm.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvono.AppTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mm.purchasesdk.auth.PhoneAuthDialog;
import mm.purchasesdk.util.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseInternalTest extends AppTest {
    private final Recorder recorder = new Recorder();
    private final PurchaseListener listener = new PurchaseListener(recorder);
    private final List<String> posted = new ArrayList<String>();
    private final Handler ui = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            posted.add(msg.what + "/" + msg.arg1);
        }
    };

    @Test
    public void initStopsWith200WithoutAChannelAndRetriesAfterAFailure() throws Exception {
        // initialized is private and static, and startGame's launch may already have set it, so it
        // is cleared by reflection.
        Field initialized = PurchaseInternal.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Config.setContext(start.app);
        // An empty AssetManager hides the app's assets. init then returns 200 and leaves the flag
        // unset, so the next call can retry.
        ContextWrapper noAssets = new ContextWrapper(start.app) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        };
        assertEquals(200, PurchaseInternal.init(noAssets));
        assertEquals(false, initialized.get(null));
        assertEquals(0, PurchaseInternal.init(start.app));
        assertEquals(true, initialized.get(null));
        // With the real assets, init succeeds and stores the channel id read from them in Config.
        assertEquals("0000000000", Config.getChannelId());
    }

    @Test
    public void setupAppInfoChecksIdKeyAndConfig() {
        // A blank id and a null key both give 112, an id containing a letter gives 110, and a
        // well-formed pair gives 0.
        Config.setAppInfo(" ", "key");
        assertEquals(112, PurchaseInternal.setupAppInfo(start.app));
        Config.setAppInfo("300008888888", null);
        assertEquals(112, PurchaseInternal.setupAppInfo(start.app));
        Config.setAppInfo("30000888888x", "key");
        assertEquals(110, PurchaseInternal.setupAppInfo(start.app));
        Config.setAppInfo("300008888888", "key");
        assertEquals(0, PurchaseInternal.setupAppInfo(start.app));
    }

    @Test
    public void dispatchResultRoutesByPayMode() {
        Config.setContext(start.top());
        Config.payMode = 0;
        PurchaseInternal.dispatchResult(ui, ui, listener, 219);
        // The device becomes a pad with a session before code 6 in mode 0, which the expected list
        // reports as onInitFinish 100.
        start.sim(false);
        Config.setSessionKey("k");
        PurchaseInternal.dispatchResult(ui, ui, listener, 6);
        Config.payMode = 1;
        // By the expected lists, code 100 in modes 1, 2 and 3 posts a message whose what equals
        // the mode. 115 and 118 go to that mode's listener method, with a null map where one is
        // taken.
        PurchaseInternal.dispatchResult(ui, ui, listener, 100);
        PurchaseInternal.dispatchResult(ui, ui, listener, 115);
        Config.payMode = 2;
        PurchaseInternal.dispatchResult(ui, ui, listener, 100);
        PurchaseInternal.dispatchResult(ui, ui, listener, 118);
        Config.payMode = 3;
        PurchaseInternal.dispatchResult(ui, ui, listener, 100);
        PurchaseInternal.dispatchResult(ui, ui, listener, 115);
        Config.payMode = 2;
        // Code 6 while ordering on a pad opens the PhoneAuthDialog instead of reporting to the
        // listener.
        PurchaseInternal.dispatchResult(ui, ui, listener, 6);
        start.settle();

        assertEquals(Arrays.asList("onInitFinish 219", "onInitFinish 100", "onQueryFinish 115 null",
                "onBillingFinish 118 null", "onUnsubscribeFinish 115"), recorder.calls);
        assertEquals(Arrays.asList("1/0", "2/0", "3/0"), posted);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhoneAuthDialog);
    }

    @Test
    public void orderResultsReachTheListenerWithTheirMaps() {
        Config.setContext(start.top());
        Config.setPaycode("300008888888001");
        Config.setOrderId("MM7");
        // A blank left day and a null trade id are both left out of the maps expected below.
        Config.setLeftDay(" ");
        Config.setTradeId(null);
        Config.setOrderType("1");
        PurchaseInternal.dispatchOrderResult(ui, ui, listener, 102);
        PurchaseInternal.dispatchOrderResult(ui, ui, listener, 104);
        // The expected list gives 501 a null map while queryingOrder is false, and 505 an empty
        // map while it is true.
        TaskThread.queryingOrder = false;
        PurchaseInternal.dispatchOrderResult(ui, ui, listener, 501);
        TaskThread.queryingOrder = true;
        PurchaseInternal.dispatchOrderResult(ui, ui, listener, 505);
        // notifyResult reports through onQueryFinish: 101 carries only the order id and paycode,
        // and 246 a null map.
        PurchaseInternal.notifyResult(listener, 101);
        PurchaseInternal.notifyResult(listener, 246);
        assertEquals(Arrays.asList("onBillingFinish 102 {OrderId=MM7, OrderType=1, Paycode=300008888888001}",
                "onBillingFinish 104 {OrderId=MM7, OrderType=1, Paycode=300008888888001}",
                "onBillingFinish 501 null", "onBillingFinish 505 {}",
                "onQueryFinish 101 {OrderId=MM7, Paycode=300008888888001}",
                "onQueryFinish 246 null"), recorder.calls);

        Config.setPayInfo("200金币 4元");
        // 422 shows an alert with the failure text and the pay info on its own line; only pressing
        // its button posts 0/422.
        PurchaseInternal.dispatchOrderResult(ui, ui, listener, 422);
        assertEquals("订购失败，余额不足\n200金币 4元",
                ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage());
        start.press("确定");
        assertEquals(Arrays.asList("0/422"), posted);
    }
}
