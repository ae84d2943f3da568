/*
 * Thin static wrapper over FlurryAgent: start opens an analytics session under the fixed key, end
 * closes it, and logInfo reports one named event carrying a single key-value parameter.
 */
package com.norvono.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryDataInterface
{
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	public static void start(Context context)
	{
		FlurryAgent.onStartSession(context, FLURRY_API_KEY);
	}
	
	public static void end(Context context)
	{
		FlurryAgent.onEndSession(context);
	}
	
	public static void logInfo(String event, String key, String value)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		FlurryAgent.logEvent(event, params);
	}
}
