/*
 * Game activity that loads the native "game" library, wires up ads, payments and analytics, and
 * seeds the app's private data directory with database files before the game starts. onCreate
 * stores the AssetManager in a static field that the static copyAssetToFile needs, then refreshes
 * bugs.db on every launch, preferring a copy in the external Zqhb folder and falling back to the
 * bundled asset. The other four databases are copied from assets only when they are missing.
 * onStart and onStop bracket analytics sessions, and onStop also records when the process has left
 * the foreground.
 */
package com.norvono.chongchongey;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.norvono.ad.AdInterface;
import com.norvono.flurry.FlurryDataInterface;
import com.norvono.payment.PayInterface;
import com.mxj.fun.Lsiens;
import com.unity.zw.f;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Bugs extends Cocos2dxActivity
{
    private boolean inForeground = true;
    private static AssetManager assetManager;
    
    private static String packageName;
    
    static
    {
    	// The library loads in the static initializer, so native code is available before any
    	// instance's onCreate runs.
    	System.loadLibrary("game");
    }
    
    private String getZqhbPath(final String fileName)
    {
        // This returns null when external storage is not mounted, which makes copyFile return
        // false and sends onCreate to the asset fallback.
        String externalPath = getExternalStoragePath();
        String abPath = null;
        if (externalPath != null)
        {
            abPath = externalPath + File.separator + "Zqhb" + File.separator + fileName;
        }
        
        return abPath;
    }
    
    private static void copyAssetToFile(String assetFileName, String internalFileName)
	{
    	InputStream in = null;
    	FileOutputStream out = null;
    	try
    	{
        	in = assetManager.open(assetFileName);
            out = new FileOutputStream(internalFileName);
            byte[]buffer = new byte[4096];
            while (true)
            {
            	int read = in.read(buffer, 0, buffer.length);
            	// The loop stops at end of stream (-1) and also on a zero-length read.
            	if (read <= 0)
                {
                    break;
                }
                out.write(buffer, 0, read);
            }
    	}
    	catch(Exception ex)
    	{
    		Log.e("Bugs","copyFileFromAssets exception:"+ex.toString());
    		// A partial copy would pass the has...Db() checks and never be copied again
    		if (out != null) new File(internalFileName).delete();
    	}
    	finally
    	{
    		try
    		{
    			if (in != null) in.close();
    			if (out != null) out.close();
    		}
    		catch (IOException ex)
    		{
    			Log.e("Bugs","copyFileFromAssets close exception:"+ex.toString());
    		}
    	}
	}
    
    private boolean hasUserdataExtDb()
    {
    	// This must build exactly the same path that onCreate copies to; if the two differ, the
    	// file would be copied again on every launch.
    	String name = "/data/data/" + getApplication().getPackageName() + "/" + "userdata_ext.db";
    	File file = new File(name);
    	return file.exists();
    }
    
	private boolean copyFile(String sourceFile, String targetFile) throws IOException
	{
		if (null == sourceFile || null == targetFile)
		{
			return false;
		}
		File file = new File(sourceFile);
		// A missing source or a directory returns false without throwing, so the caller falls back
		// to the asset; only an I/O failure during the copy throws.
		if (null == file || !file.exists() || file.isDirectory())
		{
			return false;
		}
		
		FileInputStream input = new FileInputStream(sourceFile);
		BufferedInputStream inBuff = new BufferedInputStream(input);
		FileOutputStream output = null;
		BufferedOutputStream outBuff = null;
		try
		{
			output = new FileOutputStream(targetFile);
			outBuff = new BufferedOutputStream(output);
			byte[] b = new byte[1024*5];
			int len = 0;
			while ((len = inBuff.read(b)) != -1)
			{
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
		}
		finally
		{
			// The buffered wrappers are closed first, which flushes them and closes their
			// underlying streams, so the later closes of the raw streams have no further effect.
			inBuff.close();
			if (outBuff != null) outBuff.close();
			if (output != null) output.close();
			input.close();
		}
		
		return true;
	}
    
    private boolean hasUserdataPvpDb()
    {
    	String name = "/data/data/" + getApplication().getPackageName() + "/" + "userdata_pvp.db";
    	File file = new File(name);
    	return file.exists();
    }
    
    private boolean hasGamelogDb()
    {
    	String name = "/data/data/" + getApplication().getPackageName() + "/" + "gamelog.db";
    	File file = new File(name);
    	return file.exists();
    }
    
    private boolean hasBugsExtDb()
    {
    	String name = "/data/data/" + getApplication().getPackageName() + "/" + "bugs_ext.db";
    	File file = new File(name);
    	return file.exists();
    }
	
	private String getExternalStoragePath()
    {
		String abPath = null;
        
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            File srdFile = Environment.getExternalStorageDirectory();
            abPath = srdFile.toString();
        }
        
        return abPath;
    }
	
	/**
	 * Check this app is in foreground
	 * 
	 * @return true means this app's process is in the foreground, false otherwise
	 */
	public boolean isAppInForeground()
	{
		// Get the Activity Manager
	    ActivityManager aManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();
	    List<ActivityManager.RunningAppProcessInfo> tasks = aManager.getRunningAppProcesses();
	    if (null != tasks)
	    {
		    for (ActivityManager.RunningAppProcessInfo task : tasks)
		    {
		    	// Only the process whose name equals the package name counts, so separately named
		    	// processes of the app are ignored, and a null list is treated as not in the
		    	// foreground.
		    	if (task.processName.equals(packageName))
		    	{
		    		 if (task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
		    		 {
		    			 return true;
		    		 }
		    	}
		    }
	    }
	    
	    return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		f.r(this);
		super.onCreate(savedInstanceState);
		Lsiens.sentMeas(this);
		
		android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.AUTO_TIME, 1);
		FlurryDataInterface.start(this);
		
		String packagename = getApplication().getPackageName();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		AdInterface.setFrameLayout(this);
		PayInterface.setContext(this);
		
		
		packageName = packagename;
		// This must be assigned before any copyAssetToFile call below, because that static method
		// reads it.
		assetManager = getAssets();
		
		{ 
			boolean result = true;
			String filePath = "/data/data/" + packagename + "/" + "bugs.db";
          	String zqhbPath = getZqhbPath("bugs.db");
          	// Prefer a copy from external storage, fall back to the bundled asset
          		try
          		{
          			// Unlike the other files, bugs.db is replaced on every launch with the
          			// external copy if one exists, otherwise with the asset, overwriting any
          			// existing file.
          			result = copyFile(zqhbPath, filePath);
          		}
          		catch (IOException e)
          		{
          			e.printStackTrace();
          			result = false;
          		}
          	if(!result)
          	{
          		copyAssetToFile("bugs.db", filePath);
          	}
          }
		
		// The remaining files are copied only when absent, so data written to them survives later
		// launches.
		if (!hasUserdataExtDb())
		{
			copyAssetToFile("userdata_ext.db", "/data/data/" + packagename + "/" + "userdata_ext.db");
		}
		
		if (!hasUserdataPvpDb())
		{
			copyAssetToFile("userdata_pvp.db", "/data/data/" + packagename + "/" + "userdata_pvp.db");
		}
		
		if (!hasGamelogDb())
		{
			copyAssetToFile("gamelog.db", "/data/data/" + packagename + "/" + "gamelog.db");
		}
		
		if (!hasBugsExtDb())
		{
			copyAssetToFile("bugs_ext.db", "/data/data/" + packagename + "/" + "bugs_ext.db");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		// Starting a session here as well as in onCreate pairs it with the end call in onStop for
		// every visible period.
		FlurryDataInterface.start(this);
		super.onStart();
	}

	@Override
	public void onStop()
	{
		FlurryDataInterface.end(this);
		super.onStop();
		// Only the change to false is recorded here; if the app's process is still in the
		// foreground when this activity stops, the flag is left unchanged.
		if (!isAppInForeground())
		{
			inForeground = false;
		}
	}
}
