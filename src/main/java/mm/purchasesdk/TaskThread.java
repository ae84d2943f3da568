package mm.purchasesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.purchasesdk.check.AuthChecker;
import mm.purchasesdk.auth.AuthFlow;
import mm.purchasesdk.order.AuthManager;
import mm.purchasesdk.order.OrderResolver;
import mm.purchasesdk.session.Session;
import mm.purchasesdk.state.StateManager;
import mm.purchasesdk.query.CodeQuery;
import mm.purchasesdk.verify.OrderQuery;
import mm.purchasesdk.util.Config;
import mm.purchasesdk.util.Log2;

/**
 * Worker thread that runs purchase steps off the caller's thread. Every step reports by posting to
 * replyHandler, which must be set before any request is handled.
 */
public class TaskThread extends HandlerThread {
    Handler taskHandler;
    Handler replyHandler;


    public TaskThread(String name) {
        super(name);
    }

    void initTask(PurchaseListener listener) {
        Log2.info("TaskThread", "init() called");

        // Each failing step stops the chain and reports its own code. Later steps rely on the
        // session that checkSession set up.
        StateManager.begin();
        int err_code = PurchaseInternal.setupAppInfo(Config.getContext());
        if (err_code != 0) {
            sendResult(listener, err_code);
            return;
        }

        err_code = Session.checkSession();
        if (err_code != 0) {
            sendResult(listener, err_code);
            return;
        }

        if (Config.isPhone()) {
            err_code = AuthFlow.authPhone(listener);
            // On phone only 219 aborts. Any other code clears state, stores the session key and is
            // reported. Pad results always take that path.
            if (err_code != 219) {
                StateManager.reset();
                StateManager.clear();
                Config.setSessionKey(Session.getSession().info.key);
            } else {
                sendResult(listener, err_code);
                return;
            }

        } else {
            err_code = AuthFlow.authPad();
            StateManager.reset();
            StateManager.clear();
            Config.setSessionKey(Session.getSession().info.key);
        }
        sendResult(listener, err_code);
    }

    private void sendResult(PurchaseListener listener, int code) {
        Message msg0 = replyHandler.obtainMessage();
        msg0.what = 0;
        msg0.arg1 = code;
        msg0.obj = listener;
        msg0.sendToTarget();
    }

    void handleOrderResult(PurchaseListener listener, Bundle param) {
        int orderRet = OrderResolver.resolve(authManager, param);
        PurchaseCode.setCode(orderRet);
        // The resolver signals success with 104, but the code stored and sent is 102. The order
        // fields come from the bundle, and the bundle is forwarded with the reply.
        if (orderRet == 104) {
            PurchaseCode.setCode(102);
            String orderid = param.getString("OrderId");
            String leftday = param.getString("LeftDay");
            String ordertype = param.getString("OrderType");
            Config.setOrderId(orderid);
            Config.setLeftDay(leftday);
            Config.setOrderType(ordertype);
            Message msg2 = replyHandler.obtainMessage();

            msg2.what = 2;
            msg2.arg1 = 102;
            msg2.obj = listener;
            msg2.setData(param);
            msg2.sendToTarget();
        } else {

            Log2.warn("TaskThread", " order fail =" + orderRet);
            Message msg2 = replyHandler.obtainMessage();
            msg2.what = 2;
            msg2.arg1 = PurchaseCode.getCode();
            msg2.obj = listener;
            msg2.sendToTarget();
        }
    }

    /**
     * ReqHandler resets this on every request and sets it only before handleOrderResult.
     */
    static boolean queryingOrder = false;
    final void queryOrder(PurchaseListener listener)
    {
        int ret = CodeQuery.query();
        Log2.info("TaskThread", "query code=" + ret);
        // On failure the reply carries whatever code PurchaseCode already holds, not ret.
        if (ret != 0) {
            sendQuery(listener, PurchaseCode.getCode());
        } else {
            PurchaseCode.setCode(101);
            sendQuery(listener, 101);
        }
    }

    private void sendQuery(PurchaseListener listener, int code) {
        Message msg = replyHandler.obtainMessage();
        // The reply type follows the current payMode rather than a fixed value.
        msg.what = Config.payMode;
        msg.arg1 = code;
        msg.obj = listener;
        msg.sendToTarget();
    }

    private static AuthManager authManager;
    public static AuthManager getAuthManager() {
        return authManager;
    }

    final void authenticate(PurchaseListener listener) {
        checkAuth(listener);
    }

    final void verifyLicense(PurchaseListener listener) {
        OrderQuery orderQuery = new OrderQuery();
        int ret = orderQuery.run();
        PurchaseCode.setCode(ret);
        Message msg = replyHandler.obtainMessage();
        msg.what = 3;
        msg.arg1 = ret;
        msg.obj = listener;
        msg.sendToTarget();
    }

    public static boolean isRunning() {
        return queryingOrder;
    }

    final void checkAuthState(PurchaseListener listener) {
        if (authManager == null) {
            authManager = new AuthManager();
        }
        // Only an explicit false sets 240. Null and true leave the previous code. This reply
        // carries no listener.
        Boolean authState = AuthChecker.check(authManager);
        if (authState != null && authState == false) {
            PurchaseCode.setCode(240);
        }
        Message msg = replyHandler.obtainMessage();
        msg.what = 4;
        msg.arg1 = PurchaseCode.getCode();
        msg.sendToTarget();

    }

    /**
     * All three branches send what 2 with the current PurchaseCode, and only false first overrides
     * it with 240. The method always returns 104, and authenticate ignores it.
     */
    private int checkAuth(PurchaseListener listener) {

        if (authManager == null) {
            authManager = new AuthManager();
        }
        Message msg2;
        StateManager.begin();
        Boolean authState = AuthChecker.check(authManager);
        if (authState == null) {
            Log2.warn("TaskThread", "AuthManager checkAuth ret = null." + "code=" + PurchaseCode.getCode());
            msg2 = replyHandler.obtainMessage();
            msg2.what = 2;
            msg2.arg1 = PurchaseCode.getCode();
            msg2.obj = listener;
            msg2.sendToTarget();
        } else if (authState) {
            Log2.info("TaskThread", "AuthManager checkAuth ret = " + PurchaseCode.getCode());
            msg2 = replyHandler.obtainMessage();
            msg2.what = 2;
            msg2.arg1 = PurchaseCode.getCode();
            msg2.obj = listener;
            msg2.sendToTarget();
        } else {
            PurchaseCode.setCode(240);
            msg2 = replyHandler.obtainMessage();
            msg2.what = 2;
            msg2.arg1 = PurchaseCode.getCode();
            msg2.obj = listener;
            msg2.sendToTarget();
        }
        return 104;
    }

    public void createHandler() {
        taskHandler = new ReqHandler(this, getLooper());
    }

    public void setReplyHandler(Handler replyHandler) {
        this.replyHandler = replyHandler;
    }

    /**
     * The handler is created lazily on this thread's looper, so the thread must already be
     * started.
     */
    public Handler getHandler() {
        if (taskHandler == null) {
            createHandler();
        }
        return taskHandler;
    }

}
