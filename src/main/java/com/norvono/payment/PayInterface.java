/*
 * Static bridge between native code and Android. Native methods supply the pay channel and the
 * price and marrows per pay id, and receive results. Static helpers start PaylistActivity and read
 * device data through a shared Context. setContext must run first, since every helper that
 * dereferences mContext throws otherwise.
 */
package com.norvono.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PayInterface {
	public static final int PAYTYPE_91 = 3;
	public static final int PAYTYPE_ALIPAY = 6;
	public static final int PAYTYPE_GFAN = 2;
	public static final int PAYTYPE_HUAWEI = 4;
	public static final int PAYTYPE_LIANTONG = 5;
	public static final int PAYTYPE_MM = 1;
	public static final int PAYTYPE_MM_ALIPAY = 7;
	/**
	 * Overwritten by getPayChannel on every pay call.
	 */
	public static int gPayType = PAYTYPE_GFAN;
	private static Context mContext;
	
	 public static String getAId()
	 {
		 return "";
	 }

	 public static String getAppVer()
	  {
		 String str = "";
	    try
	    {
	      PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
	      str = packageInfo.versionName;
	    }
	    catch (Exception e)
	    {
	      Log.d("devuser", "getAppVer Exception" + e.toString());
	    }
	    return str;
	  }
	
	private static native int getPayChannel();

	private static native int getPayMarrows(int payId);

	private static native int getPayPrice(int payId);

	public static int getPrice(int pid) {
		return getPayPrice(pid);
	}

    public static int getMarrows(int pid)
    {
        return getPayMarrows(pid);
    }

	/**
	 * This getter and the two below read the line number, subscriber id and device id through
	 * TelephonyManager.
	 */
	public static String getTelNum() {
		TelephonyManager tmanager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tmanager.getLine1Number();
	}
	
	public static String getImsi() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	public static String getUniqueId() {
		TelephonyManager tmanager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tmanager.getDeviceId();
	}

	private static native void onPayResult(int payType, int payId, int result);

	/**
	 * Stores the channel, then launches PaylistActivity with payId and its native price as extras;
	 * it returns 0 without waiting for the payment.
	 */
	public static int pay(int payId) {
        gPayType = getPayChannel();
		Log.d("devuser", "payId:" + payId);
		Intent intent = new Intent(mContext, PaylistActivity.class);
		intent.putExtra("payId", payId);
        intent.putExtra("payPrice", getPayPrice(payId));
		mContext.startActivity(intent);
		return 0;
	}

	/**
	 * Hands a finished payment's type, id and result to native code.
	 */
	public static void payNotify(int payType, int payId, int result) {
		onPayResult(payType, payId, result);
		Log.d("devuser", "PayInterface payNotify end");
	}

	public static void setContext(Context context) {
		mContext = context;
	}
}
