/*
 * Lazily built singleton that starts a worker thread, routes app calls to it and routes its
 * replies back to PurchaseInternal on the main thread. init and order first store the context,
 * paycode and pay mode in Config, then post message 0 carrying a PurchaseListener to the worker's
 * handler ui. The reply handler dispatches on the reply's what code, with the listener in obj and
 * the result in arg1. authCallback delivers a final billing result to the listener on the main
 * thread, and getReason turns result codes into user-facing text.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.purchasesdk.util.Config;

/**
 * The SDK's public entry. Requests run on one TaskThread; its answers come back on the main thread
 * to PurchaseInternal, whose follow-up requests go straight to the TaskThread's handler (ui).
 */
public class Purchase {
    /**
     * Created on the first getInstance call; nothing in this class resets it.
     */
    private static Purchase instance;

    private final TaskThread taskThread;
    private final Handler ui;
    /**
     * Calls onResult(arg1, null) on the listener in obj on the main thread, which is an
     * onBillingFinish with no result map; it is handed on to dispatchResult and
     * dispatchOrderResult.
     */
    private final Handler authCallback;

    private Purchase() {
        taskThread = new TaskThread("TaskThread");
        taskThread.start();
        authCallback = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ((PurchaseListener) msg.obj).onResult(msg.arg1, null);
            }
        };
        // what 0 goes to dispatchResult and 2 to dispatchOrderResult, both with the two handlers
        // so they can post follow-ups or finish; 1 notifies, 4 refreshes the UI, and any other
        // what is ignored.
        taskThread.setReplyHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PurchaseListener listener = (PurchaseListener) msg.obj;
                switch (msg.what) {
                    case 0:
                        PurchaseInternal.dispatchResult(ui, authCallback, listener, msg.arg1);
                        break;
                    case 1:
                        PurchaseInternal.notifyResult(listener, msg.arg1);
                        break;
                    case 2:
                        PurchaseInternal.dispatchOrderResult(ui, authCallback, listener, msg.arg1);
                        break;
                    case 4:
                        PurchaseInternal.refreshUi();
                        break;
                }
            }
        });
        // ui is assigned last, but the reply handler reads ui and authCallback through the
        // instance only when a message is handled, not when the handler is built.
        ui = taskThread.getHandler();
    }

    /**
     * synchronized, so concurrent first calls build only one instance and one worker thread.
     */
    public static synchronized Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
        Config.setAppInfo(appId, appKey);
    }

    /**
     * Pay mode 0 marks an init request; when PurchaseInternal.init returns nonzero, the listener
     * hears that code at once through onInitFinish and nothing is posted.
     */
    public void init(Context context, OnPurchaseListener listener) {
        Config.setContext(context);
        Config.payMode = 0;
        PurchaseListener purchaseListener = new PurchaseListener(listener);
        int ret = PurchaseInternal.init(context);
        if (ret != 0) {
            purchaseListener.onResult(ret);
            return;
        }
        request(purchaseListener);
    }

    /**
     * Pay mode 2 marks an order; Config keeps a single paycode, so each call replaces the previous
     * one.
     */
    public void order(Context context, String paycode, OnPurchaseListener listener) {
        Config.setContext(context);
        Config.setPaycode(paycode);
        Config.payMode = 2;
        request(new PurchaseListener(listener));
    }

    /**
     * Both init and order enter the worker through this one message: what 0 with the listener as
     * obj.
     */
    private void request(PurchaseListener listener) {
        ui.obtainMessage(0, listener).sendToTarget();
    }

    /**
     * Several codes share a text, and any code not listed, for example 9, gets the generic failure
     * text with the number appended.
     */
    public static String getReason(int code) {
        switch (code) {
            case 100: return "初始化成功";
            case 101: return "查询成功";
            case 102: return "订购成功";
            case 104: return "已订购该商品";
            case 6: return "设备未授权，需要手机号码授权";
            case 110: return "应用配置错误";
            case 112: return "应用信息不完整";
            case 115: return "网络连接超时";
            case 118: return "请求签名失败";
            case 119: case 232: return "服务器响应无法解析";
            case 121: return "服务器响应校验失败";
            case 200: return "缺少渠道信息";
            case 210: case 211: case 212: case 213: case 214: return "安全组件初始化失败";
            case 219: return "手机安全凭证不可用";
            case 240: return "尚未订购，请确认订购";
            case 241: case 242: return "授权文件无效";
            case 246: return "未订购该商品";
            case 401: return "用户取消订购";
            case 422: return "订购失败，余额不足";
            case 501: return "订购请求被拒绝";
            default: return "订购失败，错误码" + code;
        }
    }
}
