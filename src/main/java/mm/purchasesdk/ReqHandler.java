/*
 * Runs on the task thread's Looper and turns each incoming Message into a call on the owning
 * TaskThread, with msg.what picking the step and msg.obj carrying the PurchaseListener.
 */
package mm.purchasesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.purchasesdk.util.Log2;

class ReqHandler extends Handler {
    final TaskThread owner;

    ReqHandler(TaskThread owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        PurchaseListener listener = (PurchaseListener) msg.obj;
        Log2.info("TaskThread", "ReqHandler Handler id:" + Thread.currentThread().getId());
        Log2.info("TaskThread", "ReqHandler Handler name:" + Thread.currentThread().getName());
        // Cleared before every dispatch and set again only on the order-result branch, so
        // TaskThread.isRunning is true only on that path until the next message arrives.
        TaskThread.queryingOrder = false;
        switch (msg.what) {
            case 0:
                owner.initTask(listener);
                break;
            case 1:
                owner.queryOrder(listener);
                break;
            case 2:
                // For what 2, arg1 picks the step: 0 authenticates, 2 queries the order, and any
                // other value passes the Bundle to handleOrderResult.
                int orderRet = msg.arg1;
                Bundle param = msg.getData();
                if (orderRet == 0) {
                    owner.authenticate(listener);
                } else if (orderRet == 2) {
                    owner.queryOrder(listener);
                } else {
                    TaskThread.queryingOrder = true;
                    owner.handleOrderResult(listener, param);
                }
                break;
            case 3:
                owner.verifyLicense(listener);
                break;
            case 4:
                owner.checkAuthState(listener);
                break;
        }

        super.handleMessage(msg);
    }
}
