/*
 * Sends debug and error messages, and exceptions with their stack trace, to the Android log under
 * one shared tag.
 */
package com.norvono.util;

import android.util.Log;

public class Logger
{
	private static final String TAG = "norvono";
	
	public static void log(String msg)
	{
		Log.d(TAG, msg);
	}
	
	public static void log(Exception e)
	{
		Log.e(TAG, e.toString(), e);
	}
	
	public static void error(String msg)
	{
		Log.e(TAG, msg);
	}
}
