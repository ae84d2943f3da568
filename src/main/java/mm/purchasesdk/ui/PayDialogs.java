/*
 * Builds AlertDialogs on Config's context and turns the user's choice into messages: confirming an
 * order posts back to the worker's ui handler, while cancelling or closing an error sends a final
 * code through authCallback, which reaches the listener as an onBillingFinish with no map. The
 * dialogs that end an order are not cancelable, so the back key cannot dismiss them without a
 * result.
 */
package mm.purchasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import mm.purchasesdk.Purchase;
import mm.purchasesdk.PurchaseListener;
import mm.purchasesdk.order.AuthManager;
import mm.purchasesdk.util.Config;

/** The order, error and authorisation dialogs, shown over Config's activity. */
public class PayDialogs {
    /**
     * Eagerly made singleton with no state; everything travels in the handlers and listener passed
     * to each call.
     */
    private static final PayDialogs instance = new PayDialogs();

    public static PayDialogs getInstance() {
        return instance;
    }

    /** What the server said of the paycode's authorisation. */
    public void showAuth(AuthManager manager) {
        // Reason 240 is always appended, and the button only closes the dialog without sending
        // anything.
        new AlertDialog.Builder(Config.getContext())
                .setTitle("授权状态")
                .setMessage(manager.getProductName() + " " + manager.getPrice() + "元\n" + Purchase.getReason(240))
                .setPositiveButton("确定", null)
                .show();
    }

    /** Confirm posts the order request (what 2, arg1 1, the paycode in its bundle); cancel ends the order with 401. */
    public void showOrderDialog(final Handler ui, final Handler authCallback, final PurchaseListener listener, AuthManager manager) {
        // A null product name or price prints as "null" in the text.
        String text = "商品：" + manager.getProductName() + "\n价格：" + manager.getPrice() + "元\n计费代码："
                + Config.getPaycode() + "\n应用：" + Config.getAppId();
        new AlertDialog.Builder(Config.getContext())
                .setTitle("确认订购")
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // arg1 1 marks the confirm; the paycode is copied into the bundle now, so
                        // a later change of Config's paycode does not alter what this message
                        // carries.
                        Message msg = ui.obtainMessage(2, 1, 0, listener);
                        Bundle data = new Bundle();
                        data.putString("Paycode", Config.getPaycode());
                        msg.setData(data);
                        msg.sendToTarget();
                    }
                })
                .setNegativeButton("取消", finish(authCallback, listener, 401))
                .show();
    }

    /** The code's reason and the pay info; closing it ends the order with that code. */
    public void showErrorDialog(int code, String payInfo, PurchaseListener listener, Handler ui, Handler authCallback, Drawable icon) {
        // The listener receives the same code whose reason the dialog showed.
        new AlertDialog.Builder(Config.getContext())
                .setIcon(icon)
                .setTitle("订购失败")
                .setMessage(Purchase.getReason(code) + "\n" + payInfo)
                .setCancelable(false)
                .setPositiveButton("确定", finish(authCallback, listener, code))
                .show();
    }

    /**
     * Shared by the cancel and error buttons: it posts the code as arg1 with the listener as obj,
     * the shape authCallback's handleMessage reads.
     */
    private static DialogInterface.OnClickListener finish(final Handler authCallback, final PurchaseListener listener, final int code) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                authCallback.obtainMessage(0, code, 0, listener).sendToTarget();
            }
        };
    }
}
