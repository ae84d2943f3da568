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
	      PackageInfo localPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
	      str = localPackageInfo.versionName;
	    }
	    catch (Exception localException)
	    {
	      Log.d("devuser", "getAppVer Exception" + localException.toString());
	    }
	    return str;
	  }
	
	private static native int getPayChannel();

	private static native int getPayMarrows(int i);

	private static native int getPayPrice(int i);

	public static int getPrice(int pid) {
		int price = getPayPrice(pid);
		return price;
	}

    public static int getMarrows(int pid)
    {
        return getPayMarrows(pid);
    }

	public static String getTelNum() {
		TelephonyManager tmanager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String str = tmanager.getLine1Number();
		return str;
	}
	
	public static String getImsi() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String str = tm.getSubscriberId();
		return str;
	}

	public static String getUniqueId() {
		TelephonyManager tmanager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String udid = tmanager.getDeviceId();
		return udid;
	}

	private static native void onPayResult(int paytype, int payid, int price);

	public static int pay(int paytype) {
		int ret = 0;
        gPayType = getPayChannel();
		Log.d("devuser", "payId:" + paytype);
		Intent intent = new Intent(mContext, PaylistActivity.class);
		intent.putExtra("payId", paytype);
        intent.putExtra("payPrice", getPayPrice(paytype));
		mContext.startActivity(intent);
		return ret;
	}

	public static void payNotify(int result, int paytype, int price) {
		onPayResult(result, paytype, price);
		Log.d("devuser", "PayInterface payNotify end");
	}

	public static void setContext(Context context) {
		mContext = context;
	}
}
