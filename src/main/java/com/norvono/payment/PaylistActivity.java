/*
 * Entry screen for one payment. It reads the pay id and price from its intent, then, depending on
 * PayInterface.gPayType, starts MM billing, launches the Alipay activity, or shows a chooser with
 * MM, Alipay and back buttons. Every path ends in PayInterface.payNotify with the channel, id and
 * result code, followed by finish(). MM results arrive through onPayResult and Alipay results
 * through onActivityResult.
 */
package com.norvono.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.norvono.util.Logger;

public class PaylistActivity extends Activity implements PayResultListener {
	
	static private int paylistIcon[] = {R.drawable.alipay,R.drawable.mmpay};
	
	ImageButton mBtnAli;
	ImageButton mBtnMM;
	ImageButton mBtnBack;
	
	Handler mHandler;
	private ListView mPayList;
	
	int gPayId = 0;
	int gPayPrice = 0;
	/**
	 * Set when a method is started; it stays 0 while the chooser is waiting for a click.
	 */
	int gPayChannel = 0;//PayType 0:无 1:mobilemm 6:alipay
	
	private View.OnClickListener mOnButtonClickListener = new PaylistActivityClickListener(this);
	
	private void initView() {
		setContentView(R.layout.paylist);
		mBtnMM = (ImageButton)findViewById(R.id.BtnMM);
		mBtnAli = (ImageButton)findViewById(R.id.BtnAli);
		
		mBtnMM.setOnClickListener(mOnButtonClickListener);
		mBtnAli.setOnClickListener(mOnButtonClickListener);
		
		mBtnBack = (ImageButton)findViewById(R.id.BtnBack);
		mBtnBack.setOnClickListener(mOnButtonClickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(String.format("payid: %d, req: %d, result: %d", gPayId, requestCode, resultCode)); 
		
		// A result code of 0 is turned into -1234 first, so a reported 0 can only come from the
		// match below.
		switch (resultCode) {
		case 0:
			resultCode = -1234;
			break;
		default:
			break;
		}
		
		// The Alipay request code is 200, so a result of 200 counts as success (0) and any other
		// code is passed on. For example, 0 becomes -1234 above and is reported as -1234, and -1
		// is reported as -1.
		int result = (resultCode != requestCode) ? resultCode : 0;
		PayInterface.payNotify(gPayChannel, gPayId, result);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		gPayId = intent.getIntExtra("payId",0);
		gPayPrice = intent.getIntExtra("payPrice", 0);

		Logger.log(String.format("payid: %d, payprice: %d", gPayId, gPayPrice)); 
		
		switch (PayInterface.gPayType) {
		case PayInterface.PAYTYPE_MM:
			PayMobileMM mm = new PayMobileMM(this, this);
			mm.pay(gPayId);
			
			gPayChannel = PayInterface.PAYTYPE_MM;
			break;
		case PayInterface.PAYTYPE_ALIPAY:
			Intent mainIntent = new Intent(this, AliPayActivity.class);
			mainIntent.putExtra("payId", gPayId);
			mainIntent.putExtra("payPrice", gPayPrice);
			startActivityForResult(mainIntent, PayTypeEnum.ALIPAY.getValue());

			gPayChannel = PayInterface.PAYTYPE_ALIPAY;
			break;
		case PayInterface.PAYTYPE_MM_ALIPAY:
			// Ids up to 3 let the user choose MM or Alipay; larger ids go straight to Alipay.
			if(gPayId <= 3)
				initView();
			else
			{
				mainIntent = new Intent(this, AliPayActivity.class);
				mainIntent.putExtra("payId", gPayId);
				mainIntent.putExtra("payPrice", gPayPrice);
				startActivityForResult(mainIntent, PayTypeEnum.ALIPAY.getValue());
				
				gPayChannel = PayInterface.PAYTYPE_ALIPAY;
			}
			break;
		default:
			break;
		}
		
		// The handler serves the chooser's back button, which posts what 0 to it.
		if (mHandler == null) {
			mHandler = new PaylistActivityHandler(this);
	    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPayResult(int payId, int result) {
		Logger.log(String.format("payid: %d, result: %d", gPayId, result)); 
		
		// Reports the payId passed in, while the log shows the activity's own id.
		PayInterface.payNotify(gPayChannel, payId, result);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
