/*
 * Handles chooser button clicks by view id. MM starts billing, Alipay launches its activity for a
 * result, and back is routed through the activity's handler as a cancel.
 */
package com.norvono.payment;

import android.content.Intent;
import android.os.Message;
import android.view.View;

class PaylistActivityClickListener implements View.OnClickListener {
	final PaylistActivity activity;
	
	PaylistActivityClickListener(PaylistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == activity.mBtnMM.getId()) {
			PayMobileMM mm = new PayMobileMM(activity, activity);
			int result = mm.pay(activity.gPayId);
			activity.gPayChannel = PayInterface.PAYTYPE_MM;
			// pay() returns -1 when it is busy or when the SDK throws, so that code is reported
			// here at once.
			if (result != 0) {
				activity.onPayResult(activity.gPayId, result);
				activity.finish();
			}
		} else if (v.getId() == activity.mBtnAli.getId()) {
			Intent mainIntent = new Intent(activity, AliPayActivity.class);
			mainIntent.putExtra("payId", activity.gPayId);
			mainIntent.putExtra("payPrice", activity.gPayPrice);
			// The result comes back to the activity's onActivityResult under request code 200.
			activity.startActivityForResult(mainIntent, PayTypeEnum.ALIPAY.getValue());
			
			activity.gPayChannel = PayInterface.PAYTYPE_ALIPAY;
		} else if(v.getId() == activity.mBtnBack.getId()) {
			Message msg = activity.mHandler.obtainMessage();  
	        msg.what = 0;  
	        msg.sendToTarget(); 
		}
	}

}
