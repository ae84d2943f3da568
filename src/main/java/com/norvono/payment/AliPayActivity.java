/*
 * Runs one Alipay payment for the pay id and price taken from the launching intent, then finishes
 * with an ErrorCode value as the activity result. onResume drives a small state machine. If the
 * Alipay package is missing, it copies a bundled plugin APK from assets and offers to install it,
 * then either pays or fails with INSTALL when the user returns. Paying binds the remote IAlixPay
 * service, builds and RSA-signs an order string, and hands it to a PayThread. That thread waits on
 * mServiceLock until onServiceConnected sets mPay, parses the reply in checkOrderRsp, and posts
 * the ErrorCode to LocalHandler.
 */
package com.norvono.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.norvono.flurry.FlurryDataInterface;
import com.norvono.util.FileUtils;
import com.norvono.util.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AliPayActivity extends Activity {
	/**
	 * Background worker that blocks until the service binding exists, makes the blocking remote
	 * Pay call off the main thread, and reports the outcome as a MSG_PAYRESULT message.
	 */
	class PayThread extends Thread {
		private String orderinfo;

		PayThread(String s) {
			orderinfo = s;
		}

		public void run() {
			synchronized (mServiceLock) {
				try {
					if (mPay == null) {
						// wait releases mServiceLock so onServiceConnected can take it, set mPay
						// and notify; the lock is held again before the remote calls below run.
						mServiceLock.wait();
					}
				} catch (InterruptedException e) {
					Logger.log(e);
				}

				Message msg = Message.obtain();
				msg.what = LocalHandler.MSG_PAYRESULT;
				// Preset result, replaced by the parsed reply, or by ERROR when a RemoteException
				// is caught.
				msg.obj = ErrorCode.BIND;
				try {
					// Registering the callback lets the service ask this activity to launch its
					// screens; see startActivity in mServiceCallback.
					mPay.registerCallback(mServiceCallback);
					String strRet = mPay.Pay(orderinfo);
					if (strRet.length() >= 255) {
						strRet.substring(0, 254);
					}
					Logger.log(String.format("rsp[%d]: (%s)", strRet.length(),
							strRet));

					// checkOrderRsp maps the raw reply to OK, USERCANCEL or PAY.
					ErrorCode er = checkOrderRsp(strRet);
					msg.obj = er;
				} catch (RemoteException e) {
					Logger.log(e);
					msg.obj = ErrorCode.ERROR;
				}
				// Posting through mHandler makes setResultAndFinish run on the thread that created
				// the handler in onCreate, not on this worker.
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Signing and checking use SHA1WithRSA over the UTF-8 bytes of the text, with keys and
	 * signatures passed as Base64 strings.
	 */
	static public class Rsa {

		public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

		/**
		 * Decodes a Base64 PKCS#8 private key and returns the signature as Base64 with NO_WRAP, so
		 * no line breaks end up in the order string; any failure returns null.
		 */
		public static String sign(String content, String privateKey) {
			String charset = "utf-8";
			try {
				PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
						Base64.decode(privateKey, Base64.DEFAULT));
				KeyFactory keyf = KeyFactory.getInstance("RSA");
				PrivateKey priKey = keyf.generatePrivate(priPKCS8);

				java.security.Signature signature = java.security.Signature
						.getInstance(SIGN_ALGORITHMS);

				signature.initSign(priKey);
				signature.update(content.getBytes(charset));

				byte[] signed = signature.sign();

				return new String(Base64.encode(signed, Base64.NO_WRAP));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Decodes a Base64 X.509 public key and verifies a Base64 signature over content; any
		 * exception, such as bad Base64 or a bad key, leaves the result false.
		 */
		public static boolean validate(String content, String sign,
				String publicKey) {
			boolean flag = false;
			try {
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
				PublicKey pubKey = keyFactory
						.generatePublic(new X509EncodedKeySpec(encodedKey));

				java.security.Signature signature = java.security.Signature
						.getInstance(SIGN_ALGORITHMS);

				signature.initVerify(pubKey);
				signature.update(content.getBytes("utf-8"));

				flag = signature.verify(Base64.decode(sign, Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}
	}

	/**
	 * Only MSG_PAYRESULT acts; MSG_BINDED is accepted and ignored.
	 */
	class LocalHandler extends Handler {

		public static final int MSG_BINDED = 1001;
		public static final int MSG_PAYRESULT = 1002;

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_BINDED:
				break;
			case MSG_PAYRESULT:
				ErrorCode er = (ErrorCode) msg.obj;
				// A message without an ErrorCode is treated as ERROR, so the activity still
				// finishes.
				if (null == er) {
					er = ErrorCode.ERROR;
				}
				setResultAndFinish(er);
				break;
			}
		};
	}

	/**
	 * Each value becomes the activity result code through setResult; OK reuses
	 * PayTypeEnum.ALIPAY's value while the failures use fixed negative numbers.
	 */
	public static enum ErrorCode {
		OK(PayTypeEnum.ALIPAY.getValue()), ERROR(-1), PARAM(-6), INSTALL(
				-3), BIND(-4), PAY(-5), USERCANCEL(-2);

		private int value;

		ErrorCode(int v) {
			value = v;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * onResume reads this stage to decide whether to pay, recheck an install, wait for PayThread,
	 * or finish.
	 */
	private static enum Status {
		IDLE, INSTALLING, BINDING, PAYING, END
	}

	private static final String ALIPAY_PACKAGE = "com.alipay.android.app";

	public static int ERRCODE_OK = 0;
	public static int ERRCODE_FAILURE = -1;
	public static int ERRCODE_INSTALL = -2;

	LocalHandler mHandler;

	private HashMap mOrderDataMap;

	private int mPayId;
	private int mPayPrice;

	private ProgressDialog mProgressDialog;
	private Status mStatus = Status.IDLE;
	private String mTradeNo = "";

	/**
	 * Monitor shared by PayThread and onServiceConnected; mPay is set under it when the service
	 * connects.
	 */
	String mServiceLock = "service lock";
	IAlixPay mPay = null;

	/**
	 * When the service connects, notify wakes a PayThread that is already waiting for mPay.
	 */
	private ServiceConnection mPayConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mServiceLock) {
				mPay = IAlixPay.Stub.asInterface(service);
				mServiceLock.notify();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPay = null;
		}

	};

	IRemoteServiceCallback mServiceCallback = new IRemoteServiceCallback.Stub() {

		@Override
		public void payEnd(boolean arg0, String arg1) {
			Logger.log(String.format("arg0=%s, arg1=(%s)", arg0, arg1));
		}

		@Override
		public void startActivity(String packageName, String className, int callingPid,
				Bundle extras) {
			// Only Alipay's own package may be launched through this callback; other requests are
			// logged and dropped.
			if (!ALIPAY_PACKAGE.equals(packageName)) {
				Logger.error(String.format("startActivity refused: (%s/%s)",
						packageName, className));
				return;
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			if (extras == null) {
				extras = new Bundle();
			}
			// The calling pid is always added, in a fresh Bundle when the service sent none.
			extras.putInt("CallingPid", callingPid);
			intent.putExtras(extras);
			intent.setClassName(packageName, className);
			AliPayActivity.this.startActivity(intent);
		}

		@Override
		public boolean isHideLoadingScreen() {
			return false;
		}

	};

	private boolean bindPayService() {
		return bindService(new Intent(IAlixPay.class.getName()),
				mPayConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Parses a reply of the form key=value;key=value and starts at PAY, so a missing field, an
	 * unknown status, a bad signature or any exception reports PAY. For example,
	 * resultStatus={6001} gives USERCANCEL, while resultStatus={9000} with a result field gives OK
	 * only when its signature verifies.
	 */
	final ErrorCode checkOrderRsp(String orderRsp) {
		ErrorCode er = ErrorCode.PAY;

		try {
			HashMap map = splitRsp(orderRsp, ";");

			String resultStatus = (String) map.get("resultStatus");
			if (resultStatus == null) {
				Logger.error("resultStatus: (" + resultStatus + ")");
			} else {
				// 存储返回内容
				writeOrderData("rsp_resultStatus", resultStatus);

				if (resultStatus.equals("{6001}")) {
					// 用户取消支付
					er = ErrorCode.USERCANCEL;
				} else if (resultStatus.equals("{9000}")) {
					// 返回参数里解析出内容
					String result = (String) map.get("result");
					if (result == null) {
						Logger.error("result NOT found");
					} else {
						// 删除左右的"
						String rawContent = result.substring(1, result.length() - 1);
						Map content = splitRsp(rawContent, "&"); 
						if( content.containsKey("seller") ) {
							writeOrderData("rsp_seller", (String) content.get("seller"));
						}
						
						// 检查签名
						if (!validateResultSignature(rawContent)) {
							Logger.error("invalid signature");
						} else {
							er = ErrorCode.OK;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}

		return er;
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * These native getters supply the configuration strings used by makeOrderInfo,
	 * makeSignedOrderInfo and validateResultSignature.
	 */
	private static native String getNotiURL();

	private static native String getPartner();

	private static native String getPluginName();

	private static native String getPrivate();

	private static native String getPublic();

	private static native String getSeller();

	/**
	 * Returns 0 once the APK is copied and the confirm dialog is shown, and -1 if either step
	 * throws; the install itself happens outside this activity.
	 */
	private int install() {
		int nRet = -1;

		try {
			String fileName = preparePkgFile();
			showInstallConfirmDialog(fileName);
			nRet = 0;

		} catch (Exception e) {
			Logger.log(e);
		}

		return nRet;
	}

	private boolean isAlipaySpInstalled() {
		return FileUtils.isPackageInstalled(this,
				ALIPAY_PACKAGE);
	}

	/**
	 * Builds the unsigned order as key="value" pairs joined by &, in HashMap iteration order.
	 * Subject and body are the marrows count, then the app name, then "_MM", so 100 marrows gives
	 * "100<app name>_MM". total_fee is mPayPrice as a plain integer.
	 */
	private String makeOrderInfo() {
		String orderInfo = "";
		String name = String
				.format("%d%s_MM", PayInterface.getMarrows(mPayId), this
						.getResources().getString(R.string.app_name));
		mTradeNo = makeTradeNo();
		
		writeOrderData("req_tradeno", mTradeNo);
		writeOrderData("req_partner", getPartner());
		writeOrderData("req_seller", getSeller());

		HashMap<String, String> order = new HashMap<String, String>();
		order.put("partner", getPartner());
		order.put("seller", getSeller());
		order.put("out_trade_no", mTradeNo);
		order.put("subject", name);
		order.put("body", name);
		order.put("total_fee", String.format("%d", mPayPrice));
		order.put("notify_url", getNotiURL());

		for (String key : order.keySet()) {
			String value = order.get(key);
			if (orderInfo.length() > 0) {
				orderInfo += "&";
			}
			orderInfo += String.format("%s=\"%s\"", key, value);
		}

		return orderInfo;
	}

	private String makeSignedOrderInfo(String userInfo) {
		String signed = Rsa.sign(userInfo, getPrivate());

		// URL-encoding keeps the +, / and = characters of the Base64 signature intact inside the
		// order string.
		signed = URLEncoder.encode(signed);

		String info = userInfo;

		// sign_type and sign are appended after the signed text, so the signature covers exactly
		// userInfo.
		info += "&sign_type=\"RSA\"";
		info += String.format("&sign=\"%s\"", signed);

		return info;
	}

	/**
	 * Builds payId_price_uuid with every dash turned into an underscore; for example, id 3 and
	 * price 600 give "3_600_" plus 36 UUID characters, 42 in all. Anything longer than 64
	 * characters is cut to 63.
	 */
	private String makeTradeNo() {
		mTradeNo = String.format("%d_%d_%s", mPayId, mPayPrice, UUID
				.randomUUID().toString());
		mTradeNo = mTradeNo.replace("-", "_");
		if (mTradeNo.length() > 64) {
			mTradeNo = mTradeNo.substring(0, 63);
		}

		return mTradeNo;
	}

	/**
	 * Binds the service if mPay is not set, then starts PayThread at once; the thread, not this
	 * method, waits for the connection. Returns -1 after finishing with BIND when binding fails,
	 * and 0 otherwise.
	 */
	private int pay(int id) {
		int nRet = 0;

		mStatus = Status.PAYING;
		if (mPay == null) {
			if (!bindPayService()) {
				setResultAndFinish(ErrorCode.BIND);
				return -1;
			}
			// The progress dialog stays up until onDestroy closes it.
			showProgressDialog("Binding...");
		} 
			String orderInfo = makeOrderInfo();
			String signedInfo = makeSignedOrderInfo(orderInfo);
			
			Logger.log(String.format("plain: (%s)", orderInfo));
			Logger.log(String.format("signed: (%s)", signedInfo));
			
			new PayThread(signedInfo).start();

		return nRet;
	}

	/**
	 * Copies the bundled plugin APK into the app's internal files directory and returns its
	 * absolute path for the install intent.
	 */
	private String preparePkgFile() throws IOException {
		// 不放在sdcard里
		FileUtils.copyAssetToFile(this, "alipay_plugin_20120428msp.apk", "alipay_plugin_20120428msp.apk");
		return getFilesDir().getAbsolutePath()
				+ "/" + "alipay_plugin_20120428msp.apk";
	}

	/**
	 * Records the result through writeOrderData, sets the code as the activity result and
	 * finishes; every ErrorCode outcome leaves through here.
	 */
	final void setResultAndFinish(ErrorCode rst) {
		Logger.log(String.format("pid=%d, price=%d, result=(%s)", mPayId, mPayPrice, rst));
		
		writeOrderData("alipay_result", rst.toString());
		
		setResult(rst.getValue());
		finish();
	}

	/**
	 * Yes opens the package installer for the copied file while mStatus becomes INSTALLING, so
	 * onResume rechecks on return; No finishes with INSTALL.
	 */
	private void showInstallConfirmDialog(final String pkgPath) {

		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setIcon(R.drawable.iconaliapy);
		build.setTitle(getString(R.string.paylist_ali_install_title));
		build.setMessage(getResources().getString(
				R.string.paylist_ali_install_msg));
		build.setPositiveButton(getString(R.string.Yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(
								Uri.parse("file://" + pkgPath),
								"application/vnd.android.package-archive");
						startActivity(intent);
					}
				});
		build.setNegativeButton(getString(R.string.No),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResultAndFinish(ErrorCode.INSTALL);
					}
				});
		build.show();
	}

	/**
	 * Any dialog already shown is dismissed first, so mProgressDialog refers to at most one.
	 */
	private void showProgressDialog(String msg) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		
	}

	/**
	 * Splits on dim, which String.split treats as a regex, and maps the text before each item's
	 * first = to the text after it. Items without = are skipped and a repeated key keeps its last
	 * value; for example, "a=1;b=x=y" gives a→"1" and b→"x=y".
	 */
	private HashMap splitRsp(String orderInfo, String dim) {
		String[] items = orderInfo.split(dim);
		HashMap map = new HashMap();
		for (String item : items) {
			int pos = item.indexOf("=");
			if (pos >= 0) {
				map.put(item.substring(0, pos), item.substring(pos + 1,
						item.length()));
			}
		}

		return map;
	}

	/**
	 * The signed text is everything before "&sign_type="; the sign value keeps its quotes, which
	 * are stripped before verifying with the public key. Returns false when sign_type is missing
	 * or sign is absent or at most two characters long.
	 */
	private boolean validateResultSignature(String orderInfo) {
		boolean ok = false;

		String rawStr = "";
		int startPos = orderInfo.indexOf("&sign_type=");
		if (startPos >= 0) {
			rawStr = orderInfo.substring(0, startPos);
			Logger.log("raw_len: " + rawStr.length());

			// Get sign
			String signStr = (String) splitRsp(orderInfo, "&").get("sign");

			if (signStr == null || signStr.length() <= 2) {
				Logger.error(String.format("invalid sign: (%s)", rawStr,
						signStr));
			} else {
				signStr = signStr.substring(1, signStr.length() - 1);
				ok = Rsa.validate(rawStr, signStr, getPublic());
				if (!ok) {
					Logger.error(String.format(
							"validate fail! r:(%s), s: (%s)", rawStr, signStr));
				}
			}
		}

		return ok;
	}

	/**
	 * Synchronized because both PayThread, through checkOrderRsp, and the main thread call it.
	 */
	private void writeOrderData(String r, String s) {
		synchronized (this) {
			FlurryDataInterface.logInfo("Alipay_Info", r, s + "|" + new Date().toLocaleString());
		}
	}

	/**
	 * payId and payPrice default to 0, and a payId of zero or below finishes with PARAM straight
	 * away.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new LocalHandler();

		Intent intent = this.getIntent();
		mPayId = intent.getIntExtra("payId", 0);
		mPayPrice = intent.getIntExtra("payPrice", 0);

		Logger.log(String.format("payid: %d, payprice: %d", mPayId, mPayPrice));

		if (mPayId <= 0) {
			setResultAndFinish(ErrorCode.PARAM);
		}

		mOrderDataMap = new HashMap();
	}

	/**
	 * Unbinds only while mPay is set, that is, after a connection and before a disconnect.
	 */
	protected void onDestroy() {
		closeProgressDialog();

		if (mPay != null) {
			this.unbindService(mPayConnection);
		}

		super.onDestroy();
	}

	/**
	 * Runs at start and again whenever the user returns, for example from the installer. IDLE
	 * starts the install or the payment, INSTALLING rechecks the package, PAYING waits for
	 * PayThread, and any other state finishes.
	 */
	protected void onResume() {
		super.onResume();

		if (mStatus == Status.IDLE) {
			if (isAlipaySpInstalled()) {
				pay(mPayId);
			} else {
				if (0 == install()) {
					// onResume runs again when the user comes back from the installer, and this
					// status makes it recheck the package.
					mStatus = Status.INSTALLING;
				} else {
					setResultAndFinish(ErrorCode.INSTALL);
				}
			}
		} else if (mStatus == Status.INSTALLING) {
			if (!isAlipaySpInstalled()) {
				setResultAndFinish(ErrorCode.INSTALL);
			} else {
				pay(mPayId);
			}
		} else if (mStatus == Status.PAYING) {
		} else {
			finish();
		}

	}

}
