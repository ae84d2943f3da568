/*
 * Starts an MM purchase for a numeric pay id. pay() checks a static busy flag, sets app
 * credentials taken from native code, shows a spinner and starts SDK initialisation with a
 * listener tied to a handler. The SDK then calls the listener, which posts INIT_FINISH and later
 * BILL_FINISH to the handler. The handler places the order and finally calls payResult, which
 * reports to the PayResultListener and clears the busy flag. The pay id and the Purchase instance
 * are static so that the handler can read them.
 */
package com.norvono.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import mm.purchasesdk.Purchase;

public class PayMobileMM {
	Context mContext;
	PayMobileMMIAPListener mListener;
	ProgressDialog mProgressDialog;
	
	private PayResultListener mPayListener = null;
	private Toast toast = null;
	
	//handler message codes
	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	public static final int QUERY_FINISH = 10002;
	public static final int UNSUB_FINISH = 10003;
	
	/**
	 * Read by the handler when the SDK calls back, so it holds the id of the one purchase in
	 * flight.
	 */
	static int gPayId = 0;
	/**
	 * Shared by all instances; while it is true, pay() returns -1 at once. It is cleared by
	 * payResult and by pay()'s failure paths, and every new instance also resets it.
	 */
	private static boolean gProcessingStatus = false;
	
	//MM支付对象
	public static Purchase purchase;

	public static native String getMMAppId();
	public static native String getMMAppKey();
	public static native String getMMPayCode(int payId);
	
	public PayMobileMM(Context context, PayResultListener listener) {
		mContext = context;
		mPayListener = listener;
		gProcessingStatus = false;
	}
	
	final void payResult(int payId, int result){
		mPayListener.onPayResult(payId, result);
		gProcessingStatus = false;
	}
	
	private void toastShow(String string){
		toast = Toast.makeText(mContext, string, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Returns 0 when initialisation has started and the result will come later through payResult,
	 * or -1 when busy or when the SDK throws.
	 */
	public int pay(int payId)
	{
		if (gProcessingStatus) {
			Log.d("PayMobileMM", "pay is processing: " + gPayId);
			return -1;
		}

		gProcessingStatus = true;
		
		// The no-argument Handler constructor binds it to the calling thread's looper, so messages
		// from the SDK callbacks are handled on the thread that called pay().
		PayMobileMMIAPHandler handler = new PayMobileMMIAPHandler(this);
		gPayId = payId;
		
		mListener = new PayMobileMMIAPListener(this, handler);
		
		purchase = Purchase.getInstance();
		try {
			// A throw here clears the busy flag and returns -1 before any UI is shown.
			purchase.setAppInfo(getMMAppId(), getMMAppKey());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("PayMobileMM", "purchase.setAppInfo error");
			gProcessingStatus = false;
			return -1;
		}
       
        /**
       	 * 显示支付持续的进度条
       	 */
   		mProgressDialog=new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(mContext.getText(R.string.add_order) );
		mProgressDialog.show();
        
		//初始化购买监听,参数:上下文,消息接收器
		try {
			purchase.init(mContext, mListener);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("PayMobileMM", "purchase.init error");
			gProcessingStatus = false;
			return -1;
		}

		toastShow("请稍后......");

		return 0;
	}

}
