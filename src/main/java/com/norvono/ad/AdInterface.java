/*
 * Bridges native game code to two ad networks. Native code calls the static showAd, hideAd and
 * showAdWall methods, which post a Message to the Handler built in setFrameLayout, and the
 * handler's switch routes each message to a banner or offer-wall call on the network picked by
 * getAdNetwork. Point queries are asynchronous: each listener caches the balance and reports it
 * back through nativeNotifyAdWallPointsUpdated with that network's id. setFrameLayout must run
 * first, because it sets the context, activity and handler that every other method reads.
 */
package com.norvono.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ads.standin.AdNetwork;
import com.waps.Waps;
import net.youmi.android.Youmi;

import java.util.Timer;
import java.util.TimerTask;

public class AdInterface
{
	/**
	 * These Message.what codes are shared by the senders below and the handler's switch, so each
	 * must stay distinct or a message would reach the wrong action.
	 */
	private static final int SHOW_AD_FLAG = 1;
	private static final int HIDE_AD_FLAG = 2;
	private static final int SHOW_ADWALL_FLAG = 3;
	
	private static final String YOUMI_APP_ID = "YOUR_YOUMI_APP_ID";
	private static final String YOUMI_APP_KEY = "YOUR_YOUMI_APP_KEY";
	
	private static Context mContext = null;
	private static Activity mActivity = null;
	private static Handler gHandler = null;
	private static int gPoints = 0;
	
	private static int gMarginLeft = -1;
	private static int gMarginRight = -1;
	private static int gMarginTop = -1;
	private static int gMarginBottom = -1;
	
	public static int ADID_YOUMI = 1;
	public static int ADID_WAPS = 2;
	
	private static boolean gPointsFirstConsumed = false;
	
	private static int gWapsPoints = 0;
	
	private static void awardYoumiPoints(int points)
	{
		Youmi.getInstance().awardPoints(mContext, points);
	}
	
	private static void awardWapsPoints(int points)
	{
		Waps.getInstance().awardPoints(mContext, points);
	}
	
	/**
	 * When user earns points, both 有米 and Waps's points will be awarded.
	 * 
	 * @param points
	 */
	public static void awardAdWallPoints(int points)
	{
		// The same amount goes to each network, so awarding 10 adds 10 on 有米 and 10 on Waps.
		awardYoumiPoints(points);
		awardWapsPoints(points);
	}
	
	private static native void nativeNotifyAdWallPointsUpdated(int adId, int points);
	
	/**
	 * Queries both 有米 and Waps points.
	 * 
	 * @param adId
	 */
	public static void queryAdWallPoints(int adId)
	{
		gPointsFirstConsumed = true;
		queryYoumiPoints();
		queryWapsPoints();
	}
	
	private static void queryYoumiPoints()
	{
		Youmi.getInstance().queryPoints(mContext, new AdNetwork.PointsListener()
		{
			@Override
			public void onPointsUpdated(int points)
			{
				// The cached balance is overwritten, not added to, so it holds the last value the
				// network reported.
				gPoints = points;
				nativeNotifyAdWallPointsUpdated(ADID_YOUMI, points);
			}
		});
	}
	
	static void queryWapsPoints()
	{
		Waps.getInstance().queryPoints(mContext, new AdNetwork.PointsListener()
		{
			@Override
			public void onPointsUpdated(int points)
			{
				gWapsPoints = points;
				nativeNotifyAdWallPointsUpdated(ADID_WAPS, points);
			}
		});
	}
	
	public static void hideAd(int adId)
	{
		// gHandler is assigned only in setFrameLayout, so calling this before that throws a
		// NullPointerException.
		Message msg = gHandler.obtainMessage();
		
		msg.what = HIDE_AD_FLAG;
		msg.arg1 = adId;
		msg.sendToTarget();
	}
	
	public static void showAd(int adId, int marginLeft, int marginRight, int marginTop, int marginBottom)
	{
		// The margins travel through these statics, not through the Message, and showAdInfo reads
		// whatever values are stored at the moment the handler runs.
		gMarginLeft = marginLeft;
		gMarginRight = marginRight;
		gMarginTop = marginTop;
		gMarginBottom = marginBottom;
		
		Message msg = gHandler.obtainMessage();
		
		msg.what = SHOW_AD_FLAG;
		msg.arg1 = adId;
		msg.sendToTarget();
	}
	
	public static void showAdWall(int adId)
	{
		Message msg = gHandler.obtainMessage();
		
		msg.what = SHOW_ADWALL_FLAG;
		msg.arg1 = adId;
		msg.sendToTarget();
	}
	
	private static void initYoumi()
	{
		Youmi.getInstance().init(mContext, YOUMI_APP_ID, YOUMI_APP_KEY);
	}
	
	private static void initWaps()
	{
		Waps.getInstance().init(mContext, null, null);
	}
	
	/**
	 * Queries the Waps points once after 60 seconds.
	 */
	private static void startWapsPointsQueryTimer()
	{
		Timer beatTimer = new Timer();
		
		beatTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				queryWapsPoints();
			}
		}, 60 * 1000);
	}
	
	public static void setFrameLayout(Context context)
	{
		mContext = context;
		mActivity = (Activity)context;
		// A Handler created with no arguments binds to the current thread's Looper, so when this
		// is called from the activity's onCreate, banner and offer-wall work runs on the UI thread
		// even if showAd is called from another thread.
		gHandler = new Handler()
		{
			@Override
            public void handleMessage(Message msg)
            {
				switch (msg.what)
				{
				case SHOW_AD_FLAG:
					showAdInfo(msg.arg1);
					break;
					
				case HIDE_AD_FLAG:
					hideAdInfo(msg.arg1);
					break;
					
				case SHOW_ADWALL_FLAG:
					doShowAdWall(msg.arg1);
					break;
				}
				
	            super.handleMessage(msg);
            }
		};
		
		initYoumi();
		initWaps();
	}
	
	private static AdNetwork getAdNetwork(int adId)
	{
		// Any id other than ADID_YOUMI, including unknown ones, selects Waps.
		return (ADID_YOUMI == adId) ? Youmi.getInstance() : Waps.getInstance();
	}
	
	public static void hideAdInfo(int adId)
	{
		getAdNetwork(adId).hideBanner(mActivity);
	}
	
	static void showAdInfo(int adId)
	{
		getAdNetwork(adId).showBanner(mActivity, gMarginLeft, gMarginRight, gMarginTop, gMarginBottom);
	}
	
	public static void showYoumiOffers()
	{
		Youmi.getInstance().showOffers(mActivity);
	}
	
	public static void showWapsOffers()
	{
		Waps.getInstance().showOffers(mActivity);
		// After the Waps wall opens, one balance query is scheduled 60 seconds later; each call
		// creates another Timer thread, and the query runs on that thread, not on the handler's
		// thread.
		startWapsPointsQueryTimer();
	}
	
	public static void doShowAdWall(int adId)
	{
		Log.i("WML_TEST", "HAHAHAHA");
		if (ADID_YOUMI == adId)
		{
			showYoumiOffers();
		}
		else
		{
			showWapsOffers();
		}
	}
}
