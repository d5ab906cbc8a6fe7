/*
 * Static helpers shared across the app: crash-report context through ACRA, a JavaScript variables
 * file, checks that version database files are complete, loading the version list JSON, and small
 * UI and Intent/Bundle lookups. Most of them build paths from the working folder of
 * MultiVersionsBibleApp's singleton, so that folder must be set first. Failures go to
 * handleException, which adds the working folder, error count and storage type to the report.
 */
package com.zs.multiversionsbible.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.zs.multiversionsbible.BibleVersionComparator;
import com.zs.multiversionsbible.MultiVersionsBibleApp;
import com.zs.multiversionsbible.model.BibleVersionItem;
import com.zs.multiversionsbible.model.BibleVersionList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.acra.ACRA;

public class AppUtil {
	public static enum StorageType {UNDEFINE, EXTERNAL_CACHE, EXTERNAL_STORAGE, CACHE_DIR, USER_DEFINED, INTERNAL_STORAGE};
	
	public static void putErrorLogDate(String key) {
		AppUtil.putCustomData(key, DateFormat.getDateTimeInstance().format(new Date()));
	}
	
	/**
	 * Any exception, such as ACRA not yet being initialized, is swallowed so that logging never
	 * interrupts the caller.
	 */
	public static void putCustomData(String key, String value) {
		try{
			ACRA.getErrorReporter().putCustomData(key, value);
		}catch(Exception e)
		{
			//don't want it to crash the program if ACRA is not initialized
		}
	}

	/**
	 * Increments the app-wide error counter before reporting, so the count sent includes this
	 * error; a null working folder is reported as the text null.
	 */
	public static void handleException(Exception e){
		try
		{
			MultiVersionsBibleApp.getInstance().errorCount++;
			AppUtil.putCustomData("WorkingFolder", MultiVersionsBibleApp.getInstance().getWorkingFolder()==null? "null" : MultiVersionsBibleApp.getInstance().getWorkingFolder());
			AppUtil.putCustomData("ErrorCount", String.valueOf(MultiVersionsBibleApp.getInstance().errorCount));
			AppUtil.putCustomData("StorageType", MultiVersionsBibleApp.getInstance().getStorageType().toString());
			
			AppUtil.putErrorLogDate("Report time");
			ACRA.getErrorReporter().handleException(e);
		} catch(Exception ex){
			//don't throw it if ACRA is not ready
		}
	}
	
	public static void createVersionsVarInThread()
	{
		Thread t = new Thread() {
	           public void run() {
	        	   createVersionsVar();
	            }
		  };
	      t.run(); 
	}
	
	/**
	 * Builds a JavaScript array literal of downloaded version codes, e.g. new Array("A","B"), or
	 * new Array() when there are none, and stores it as bibleVersions. The sort reorders the list
	 * cached in BibleVersionList in place.
	 */
	public static void createVersionsVar()
	{
		try{
			StringBuilder variables = new StringBuilder();
			ArrayList<BibleVersionItem> versions = MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getDownloadedVersions();
			if (versions!=null)
				Collections.sort(versions, new BibleVersionComparator());
			variables.append("new Array(");
			if (versions!=null && versions.size()>0){
				for(int i=0; i< versions.size(); i++){
					if (i>0)
						variables.append(",");
					variables.append("\"");
					variables.append(versions.get(i).getCode());
					variables.append("\"");
				}
			}
			variables.append(")");
			writeJsVar("bibleVersions", variables.toString());
		}
		catch(Exception e){
			//there is no need to throw it out
		}
	}
	
	/**
	 * Rewrites varables.js through a temporary file. The first line containing "var name=" becomes
	 * the new assignment, later such lines and blank lines are dropped, and other lines are
	 * copied. If no such line exists, the assignment is appended, and the temporary file then
	 * replaces the old one.
	 */
	public static void writeJsVar(String varName, String varValue)
	{
		String assignChar = "=";
		String variablesFileName = MultiVersionsBibleApp.getInstance().getWorkingFolder() + "varables.js";
		String variablesTmpFileName = MultiVersionsBibleApp.getInstance().getWorkingFolder() + "varables1.js";
		String varFirstPart = "var " + varName + assignChar;
		
		try{
			File oldFile = new File(variablesFileName);
			
			boolean foundVar = false;
			PrintWriter out = new PrintWriter(new File(variablesTmpFileName));
			
			if (oldFile.exists()){
	            InputStream instream = new FileInputStream(oldFile);
	            String line;			
	
				BufferedReader in = new BufferedReader(new InputStreamReader(instream));
				while ((line = in.readLine()) != null)
				{
					if (line.indexOf(varFirstPart)>-1){
						if (!foundVar){
							// The explicit separator after println leaves a blank line, which the
							// blank-line filter drops on the next rewrite.
							out.println(varFirstPart + varValue + ";" + System.getProperty("line.separator"));
							foundVar = true;
						}
					}else{
						if (!"".equals(line.trim())){
							out.println(line);
						}
					}
				}
				in.close();
	        } else{
	        	oldFile.createNewFile();
	        }
			if (!foundVar){
				out.println(varFirstPart + varValue + ";" + System.getProperty("line.separator"));
			}
			out.flush();
			out.close();
			oldFile.delete();
			File newFile = new File(variablesTmpFileName);
			newFile.renameTo(oldFile);
		}catch(Exception e){
			AppUtil.handleException(e);
		}

	}

	public static String getVersionDbName(BibleVersionItem version) {
		return MultiVersionsBibleApp.getInstance().getWorkingFolder() + "MultiVersionsBible_" + version.getCode() + ".db";
	}
	public static File getVersionDbFile(BibleVersionItem version) {
		File fileDb =new File(getVersionDbName(version));
		return fileDb;
	}
	
	/**
	 * A missing file has length 0, so it counts as downloaded only when the expected size is also
	 * 0.
	 */
	public static boolean isDownloaded(BibleVersionItem version) {
		
		File fileDb = getVersionDbFile(version);
		
		return fileDb.length() == version.getFileSize();
	}

	/**
	 * Re-checks only the versions already flagged downloaded, clearing the flag where the file
	 * size differs; unflagged versions are never promoted. The resulting count is stored under
	 * installedVsersionsCount and returned.
	 */
	public static int checkDownloads(SharedPreferences pref, BibleVersionList bibleVersionList) {
		ArrayList<BibleVersionItem> downloadedVersions = new ArrayList<BibleVersionItem>();
		boolean isDownloaded;
		for(int i=0; i< bibleVersionList.getBibleVersions().size(); i++){
	    	if (bibleVersionList.getBibleVersions().get(i).isDownloaded()) {
	    		isDownloaded = AppUtil.isDownloaded(bibleVersionList.getBibleVersions().get(i));
	    		bibleVersionList.getBibleVersions().get(i).setDownloaded(isDownloaded);
	    		if (isDownloaded){
	    			downloadedVersions.add(bibleVersionList.getBibleVersions().get(i));
	    		}
		    }
	    }
	    // Replaces the cache with an unsorted list, unlike the sorted one getDownloadedVersions
	    // builds.
	    bibleVersionList.setDownloadedVersions(downloadedVersions);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putInt("installedVsersionsCount", downloadedVersions.size());
	    editor.commit();
	    
		return downloadedVersions.size();
	}

	/**
	 * Copies the bundled JSON from assets into the working folder when it is absent, then reads
	 * it. Returns null if the file still does not exist or any step throws.
	 */
	public static BibleVersionList loadLocalBibleVersionList(Context context) {
		BibleVersionList bibleVersionList = null;
		 try{
		    File fileVersionJson = new File(MultiVersionsBibleApp.getInstance().getWorkingFolder() +  "BibleVersionsList.json");
		    if (!fileVersionJson.exists()) {
		    	FileUtil.copyFileFromAssets(context, "BibleVersionsList.json", MultiVersionsBibleApp.getInstance().getWorkingFolder() + "BibleVersionsList.json");
		    }
		    if (fileVersionJson.exists()) {
		    	bibleVersionList = FileUtil.readFromGson(MultiVersionsBibleApp.getInstance().getWorkingFolder() + "BibleVersionsList.json", BibleVersionList.class);
		    }
		 }catch(Exception e)
		 {
			AppUtil.handleException(e);
		 }

		return bibleVersionList;
	}

	/**
	 * Only ever adds the flag; with the preference false, a flag set earlier stays on the window.
	 */
	public static void SetScreenOn(SharedPreferences pref, Activity activity) {
		boolean keepScreenOn = pref.getBoolean("keepScreenOn", false);

		if (keepScreenOn){
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
	}

	public static void showAlertDialog(int titleId, String message, Context context) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
		// Setting Dialog Title
		alertDialog.setTitle(titleId);
 
		// Setting Dialog Message
		alertDialog.setMessage(message);
 
		
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			   dialog.cancel();
		   }
		});
 
		// Showing Alert Message
		alertDialog.show();

	}

	/**
	 * A null Intent or missing extras falls back to defaultValue through getBundleStr.
	 */
	public static String getIntentStr(Intent intent, String name, String defaultValue){
		if (intent!=null){
			return getBundleStr(intent.getExtras(), name, defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	public static int getIntentInt(Intent intent, String name, int defaultValue){
		if (intent!=null){
			return getBundleInt(intent.getExtras(), name, defaultValue);
		} else {
			return defaultValue;
		}
	}

	/**
	 * A key that is absent, or that holds a non-string value, yields defaultValue instead of null.
	 */
	public static String getBundleStr(Bundle bundle, String name, String defaultValue){
		String result = defaultValue;
		if (bundle!=null){
			String newValue = bundle.getString(name);
			if (newValue!=null)
				result = newValue;
		} 
		
		return result;
	}

	public static int getBundleInt(Bundle bundle, String name, int defaultValue){
		int result = defaultValue;
		if (bundle!=null){
			result = bundle.getInt(name, defaultValue);
		} 
		
		return result;
	}

}
