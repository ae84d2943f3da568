/*
 * Receives SDK purchase callbacks and turns them into handler messages, so all follow-up work runs
 * on the handler's thread and not inside the callback. Only init and billing completion are acted
 * on; the other callbacks do nothing.
 */
package com.norvono.payment;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

class PayMobileMMIAPListener implements OnPurchaseListener {
	
	final PayMobileMM payMobile;
	private PayMobileMMIAPHandler iapHandler;

	public PayMobileMMIAPListener(PayMobileMM payMobile, PayMobileMMIAPHandler iapHandler) {
		this.payMobile = payMobile;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onAfterApply() {

	}

	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int code, HashMap orderInfo) {
		Log.d("PayMobileMM", "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		// Maps the SDK code to this code's convention: 102 or 104 give 0, 401 gives -2, and every
		// other code gives -1.
		int resultCode = 0;// resultCode 0成功 -1失败 -2取消
		
		// On success, each optional order field is added to the message text only when it is
		// present and not blank.
		if (code == 102 || code == 104) {
			if (orderInfo != null) {
				String leftday = (String) orderInfo.get("LeftDay");
				if (leftday != null &&leftday.trim().length() != 0)
					result += ",剩余时间 ： " + leftday;
				
				String orderID = (String) orderInfo.get("OrderId");
				if (orderID != null &&orderID.trim().length() != 0)
					result += ",OrderID ： " + orderID;
				
				String paycode = (String) orderInfo.get("Paycode");
				if (paycode != null &&paycode.trim().length() != 0)
					result += ",Paycode:" + paycode;
				
				String tradeID = (String) orderInfo.get("TradeID");
				if (tradeID != null &&tradeID.trim().length() != 0)
					result += ",tradeID:" + tradeID;
			}
		} else {
			result = "订购结果：" + Purchase.getReason(code);
			resultCode = -1;
			if (code == 401)
				resultCode = -2;
		}
			
		// Only the numeric code goes to the handler, as arg1, and the handler forwards it to
		// payResult.
		Message message = iapHandler.obtainMessage(PayMobileMM.BILL_FINISH);
		message.arg1 = resultCode;
		message.sendToTarget();
	}

	@Override
	public void onInitFinish(int code) {
		Log.d("PayMobileMM", "Init finish, status code = " + code);
		String result = Purchase.getReason(code);
		// Posting INIT_FINISH is what makes the handler place the order.
		Message message = iapHandler.obtainMessage(PayMobileMM.INIT_FINISH);
		message.obj = result;
		message.sendToTarget();
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
	}

	@Override
	public void onUnsubscribeFinish(int code) {
	}
}
