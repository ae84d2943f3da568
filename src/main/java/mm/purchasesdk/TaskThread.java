/*
 * Runs the purchase steps (init, order query, authentication, license verification and auth-state
 * check) on a background HandlerThread. ReqHandler on this thread's Looper calls the
 * package-private step methods. Each step reports back by posting a Message to replyHandler, with
 * what naming the step and the result code in arg1. setReplyHandler must be called before any step
 * runs, and the thread must be started before getHandler, because HandlerThread.getLooper returns
 * null for a thread that is not alive. The AuthManager and the queryingOrder flag are static, so
 * every instance shares them.
 */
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

public class TaskThread extends HandlerThread {
    Handler taskHandler;
    Handler replyHandler;


    public TaskThread(String name) {
        super(name);
    }

    /**
     * A non-zero code from app setup or the session check is sent back at once. On a phone, 219
     * from authPhone is sent without resetting state or storing the session key, while any other
     * code, even a non-zero one, resets state and stores the key first. The pad path always resets
     * and stores the key.
     */
    void initTask(PurchaseListener listener) {
        Log2.info("TaskThread", "init() called");

        StateManager.begin();
        int errCode = PurchaseInternal.setupAppInfo(Config.getContext());
        if (errCode != 0) {
            sendResult(listener, errCode);
            return;
        }

        errCode = Session.checkSession();
        if (errCode != 0) {
            sendResult(listener, errCode);
            return;
        }

        if (Config.isPhone()) {
            errCode = AuthFlow.authPhone(listener);
            if (errCode != 219) {
                StateManager.reset();
                StateManager.clear();
                Config.setSessionKey(Session.getSession().info.key);
            } else {
                sendResult(listener, errCode);
                return;
            }

        } else {
            errCode = AuthFlow.authPad();
            StateManager.reset();
            StateManager.clear();
            Config.setSessionKey(Session.getSession().info.key);
        }
        sendResult(listener, errCode);
    }

    /**
     * The reply's what is 0 to mark an init result.
     */
    private void sendResult(PurchaseListener listener, int code) {
        Message msg = replyHandler.obtainMessage();
        msg.what = 0;
        msg.arg1 = code;
        msg.obj = listener;
        msg.sendToTarget();
    }

    /**
     * Resolves the order with the shared AuthManager. A 104 is reported as 102 with the Bundle
     * attached, after OrderId, LeftDay and OrderType are copied from it into Config. Other codes
     * are sent with no data.
     */
    void handleOrderResult(PurchaseListener listener, Bundle param) {
        int orderRet = OrderResolver.resolve(authManager, param);
        PurchaseCode.setCode(orderRet);
        if (orderRet == 104) {
            PurchaseCode.setCode(102);
            Config.setOrderId(param.getString("OrderId"));
            Config.setLeftDay(param.getString("LeftDay"));
            Config.setOrderType(param.getString("OrderType"));
            Message msg = replyHandler.obtainMessage();

            msg.what = 2;
            msg.arg1 = 102;
            msg.obj = listener;
            msg.setData(param);
            msg.sendToTarget();
        } else {

            Log2.warn("TaskThread", " order fail =" + orderRet);
            Message msg = replyHandler.obtainMessage();
            msg.what = 2;
            msg.arg1 = PurchaseCode.getCode();
            msg.obj = listener;
            msg.sendToTarget();
        }
    }

    /**
     * Written by ReqHandler on every message and read through isRunning by
     * PurchaseInternal.dispatchOrderResult.
     */
    static boolean queryingOrder = false;
    /**
     * A 0 from CodeQuery becomes 101 in both PurchaseCode and the reply; on failure the reply
     * carries whatever code PurchaseCode already holds. The reply's what is Config.payMode, so it
     * matches the mode cases of dispatchResult.
     */
    final void queryOrder(PurchaseListener listener)
    {
        int ret = CodeQuery.query();
        Log2.info("TaskThread", "query code=" + ret);
        if (ret != 0) {
            sendQuery(listener, PurchaseCode.getCode());
        } else {
            PurchaseCode.setCode(101);
            sendQuery(listener, 101);
        }
    }

    private void sendQuery(PurchaseListener listener, int code) {
        Message msg = replyHandler.obtainMessage();
        msg.what = Config.payMode;
        msg.arg1 = code;
        msg.obj = listener;
        msg.sendToTarget();
    }

    /**
     * Created on first use by checkAuth or checkAuthState and reused after that; it is static so
     * PurchaseInternal can reach it without an instance.
     */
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

    /**
     * Sets 240 only when AuthChecker returns false; null or true leave PurchaseCode unchanged.
     * Unlike the other replies, this message carries no listener in obj.
     */
    final void checkAuthState(PurchaseListener listener) {
        if (authManager == null) {
            authManager = new AuthManager();
        }
        Boolean authState = AuthChecker.check(authManager);
        if (authState != null && !authState) {
            PurchaseCode.setCode(240);
        }
        Message msg = replyHandler.obtainMessage();
        msg.what = 4;
        msg.arg1 = PurchaseCode.getCode();
        msg.sendToTarget();

    }

    /**
     * Each of the three AuthChecker outcomes posts what 2 with the current PurchaseCode, and only
     * false first forces that code to 240. The returned 104 is not used by authenticate.
     */
    private int checkAuth(PurchaseListener listener) {

        if (authManager == null) {
            authManager = new AuthManager();
        }
        Message msg;
        StateManager.begin();
        Boolean authState = AuthChecker.check(authManager);
        if (authState == null) {
            Log2.warn("TaskThread", "AuthManager checkAuth ret = null." + "code=" + PurchaseCode.getCode());
            msg = replyHandler.obtainMessage();
            msg.what = 2;
            msg.arg1 = PurchaseCode.getCode();
            msg.obj = listener;
            msg.sendToTarget();
        } else if (authState) {
            Log2.info("TaskThread", "AuthManager checkAuth ret = " + PurchaseCode.getCode());
            msg = replyHandler.obtainMessage();
            msg.what = 2;
            msg.arg1 = PurchaseCode.getCode();
            msg.obj = listener;
            msg.sendToTarget();
        } else {
            PurchaseCode.setCode(240);
            msg = replyHandler.obtainMessage();
            msg.what = 2;
            msg.arg1 = PurchaseCode.getCode();
            msg.obj = listener;
            msg.sendToTarget();
        }
        return 104;
    }

    /**
     * Must run after start(), since the handler is bound to this thread's Looper.
     */
    public void createHandler() {
        taskHandler = new ReqHandler(this, getLooper());
    }

    public void setReplyHandler(Handler replyHandler) {
        this.replyHandler = replyHandler;
    }

    /**
     * Creates the handler on first call, so the thread must already be started.
     */
    public Handler getHandler() {
        if (taskHandler == null) {
            createHandler();
        }
        return taskHandler;
    }

}
