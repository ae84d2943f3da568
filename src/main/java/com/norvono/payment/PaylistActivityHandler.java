/*
 * Turns message what 0, posted by the back button, into a pay result of -2 for the current pay id;
 * other messages are ignored.
 */
package com.norvono.payment;

import android.os.Handler;
import android.os.Message;

class PaylistActivityHandler extends Handler {
	final PaylistActivity activity;

	PaylistActivityHandler(PaylistActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		 switch (msg.what)  
         {  
         case 0:  
        	 activity.onPayResult(activity.gPayId, -2);
             break;  
         }  
	}

}
