/*
 * Runs the SDK callbacks' follow-up on the handler's thread. INIT_FINISH dismisses the spinner and
 * places the order for the current pay id, and BILL_FINISH passes the result code in arg1 to
 * payResult.
 */
package com.norvono.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class PayMobileMMIAPHandler extends Handler {
	final PayMobileMM payMobile;
	PayMobileMMIAPHandler(PayMobileMM payMobile) {
		this.payMobile = payMobile;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case PayMobileMM.BILL_FINISH:
			payMobile.payResult(PayMobileMM.gPayId, msg.arg1);
			break;
		case PayMobileMM.INIT_FINISH:
			if (payMobile.mProgressDialog != null) {
				payMobile.mProgressDialog.dismiss();
				payMobile.mProgressDialog = null;
			}
			
			Log.d("PayMobileMM", "purchase.order, gPayId = " + PayMobileMM.gPayId);

			String paycode = PayMobileMM.getMMPayCode(PayMobileMM.gPayId);
			
			// With no pay code for this id, the purchase ends as failed (-1) and the user is told
			// to pick another method.
			if (paycode == null || paycode.isEmpty()) {
				payMobile.payResult(PayMobileMM.gPayId, -1);
				Toast.makeText(payMobile.mContext, "请选择其他支付方式", Toast.LENGTH_LONG).show();
				break;
			}
			PayMobileMM.purchase.order(payMobile.mContext, paycode, payMobile.mListener);
			break;
		default:
			break;
		}
	}

}
