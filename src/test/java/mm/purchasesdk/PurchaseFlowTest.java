/*
 * Tests ordering through the MM SDK in two ways. First the game's pay command runs against an
 * unpaid server; then Purchase is called directly against a paid one, with Recorder writing down
 * each listener call.
 */
package mm.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.norvono.AppTest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** PayMobileMM over the MM SDK, against the MM server stand-in. */
public class PurchaseFlowTest extends AppTest {
    @Test
    public void unpaidServerRefusesTheConfirmedOrder() throws Exception {
        start.run("set", "bugs.payChannel", "1", "pay", "2");
        // A progress dialog is the first one shown, before the order confirmation.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        AlertDialog order = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认订购", shadowOf(order).getTitle());
        assertTrue(shadowOf(order).getMessage().toString().contains("200金币"));

        start.press("确认");
        // The unpaid server refuses the order, so pay id 2 on channel 1 ends with -1.
        assertEquals("onPayResult(1, 2, -1)\n", callbacks());
    }

    @Test
    public void paidServerBillsTheOrderThenFindsItOwned() throws Exception {
        start.server.setPaid(true);
        Recorder recorder = new Recorder();
        Purchase purchase = Purchase.getInstance();
        purchase.setAppInfo("300008888888", "A11A8242A972E442");
        purchase.init(start.top(), recorder);
        // Lets init report its result before the first order starts.
        start.settle();
        purchase.order(start.top(), "300008888888001", recorder);
        start.settle();
        start.press("确认");
        // Ordering the same paycode again is answered with 104 instead of a second 102, with the
        // same order map.
        purchase.order(start.top(), "300008888888001", recorder);
        start.settle();

        assertEquals(Arrays.asList("onInitFinish 100",
                "onBillingFinish 102 {OrderId=MM1, OrderType=1, Paycode=300008888888001, TradeID=TMM1}",
                "onBillingFinish 104 {OrderId=MM1, OrderType=1, Paycode=300008888888001, TradeID=TMM1}"), recorder.calls);

        // With the server still paid, the game's own pay command also succeeds.
        start.run("set", "bugs.payChannel", "1", "pay", "3", "press", "确认");
        assertEquals("onPayResult(1, 3, 0)\n", callbacks());
    }

    /**
     * A local helper, because Robolectric's shadowOf is not statically imported here; extract
     * returns the AlertDialog's shadow.
     */
    private static ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.shadow.api.Shadow.extract(dialog);
    }
}
