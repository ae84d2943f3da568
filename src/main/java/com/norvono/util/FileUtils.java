/*
 * Static helpers for file setup and package lookup: one copies a bundled asset into the app's
 * private files directory, and the other scans the installed packages for a name.
 */
package com.norvono.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileUtils
{
	/**
	 * 把 Assets 里的文件拷到 Data 文件夹里
	 * 
	 * @param context
	 * @param assetFileName
	 * @param internalFileName
	 * @throws IOException
	 */
	public static void copyAssetToFile(Context context, 
			String assetFileName, String internalFileName) throws IOException
	{
		InputStream is = null;
        FileOutputStream os = null;
        try
        {
        	is = context.getAssets().open(assetFileName);
        	// openFileOutput takes a bare file name inside the app's files directory, not a path,
        	// and replaces any existing file.
        	os = context.openFileOutput(internalFileName, Context.MODE_WORLD_READABLE);
        	
        	byte[] buffer = new byte[1024];
        	int length = 0;
        	// Exceptions from open, read or write propagate to the caller, and the finally block
        	// still closes both streams.
        	while ((length = is.read(buffer)) > 0)
        	{
        		os.write(buffer, 0, length);
        	}
        }
        finally
        {
        	if (os != null) os.close();
        	if (is != null) is.close();
        }
	}
	
	/**
	 * Check the package is installed.
	 * 
	 * @param context
	 * @param packageName
	 * @return true means the package is installed, false means that not installed
	 */
	public static boolean isPackageInstalled(Context context, String packageName)
	{
		boolean isInstalled = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo pi : packages)
		{
			// Matching ignores case, so a name that differs only in letter case still counts as
			// installed; an empty package list returns false.
			if (pi.packageName.equalsIgnoreCase(packageName))
			{
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}
}
