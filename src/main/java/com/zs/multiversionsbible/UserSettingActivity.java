/*
 * Shows the app version and lets the user change the storage type, the working folder and the
 * display style, each through a change listener set up in onCreate. Changing the storage type or
 * the working folder both go through performMoving: it checks that the new folder is accessible,
 * moves the work directory, records the new folder in the app singleton and the default shared
 * preferences, asks the main view to reload, and deletes the old folder. Changing the style copies
 * a stylesheet from the assets into the working folder. The preference fields are shared by these
 * handlers and are only valid after onCreate has loaded the preference layout.
 */
package com.zs.multiversionsbible;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.zs.multiversionsbible.model.CommonResult;
import com.zs.multiversionsbible.utils.AppUtil;
import com.zs.multiversionsbible.utils.AppUtil.StorageType;
import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class UserSettingActivity extends PreferenceActivity{

	ListPreference storageTypePref ;
	EditTextPreference workFolderPref;
	private final Logger log = Logger.getLogger(getClass().getSimpleName());
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log.info("onCreate");
		super.onCreate(savedInstanceState);
		
		AppUtil.putErrorLogDate(getClass().getName());
		
		// This must run before any findPreference call, since the preferences below only exist
		// once the layout is loaded.
		addPreferencesFromResource(R.layout.setting);
		
		// set the version of the app
		EditTextPreference version = (EditTextPreference) findPreference("packageVersion");
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// For example, versionCode 12 and versionName "1.3" give the summary "(12) 1.3".
			version.setSummary("(" + pInfo.versionCode + ") "
					+ pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//register on preference change
		storageTypePref = (ListPreference) findPreference("storageType");
		storageTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// Returning false from a change listener keeps the old value, so a failed move
				// leaves the stored storage type unchanged.
				return onStorageTypeChange(preference, newValue);
			}
		});
		
		workFolderPref = (EditTextPreference) findPreference("workDir");
		// The summary and text are filled from the app singleton, not from the stored preference,
		// so the field starts with the folder actually in use.
		workFolderPref.setSummary(MultiVersionsBibleApp.getInstance().getWorkingFolder());
		workFolderPref.setText(MultiVersionsBibleApp.getInstance().getWorkingFolder());
		workFolderPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				boolean moved = onWorkingFolderChange((String)newValue, (EditTextPreference)preference);
				if(moved){
					setStorageType(StorageType.USER_DEFINED);
				}
				return moved;
			}
		});
		
		ListPreference displayStylePref = (ListPreference) findPreference("displayStyle");
		displayStylePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				boolean result  = false;
				try{
					// Paths are built by appending file names directly, so the working folder
					// string must end with a separator. For example, choosing value "2" copies
					// asset "style2.css" to styleSelected.css.
					FileUtil.copyFileFromAssets(getBaseContext(), "style"+newValue+".css", MultiVersionsBibleApp.getInstance().getWorkingFolder()+ "styleSelected.css");
					File file = new File(MultiVersionsBibleApp.getInstance().getWorkingFolder()+ "styleUserDefined.css"); 
					if(file.exists()){
						// The user-defined stylesheet is removed so the newly selected style is
						// the one used.
						file.delete();
					}
					result = true;
				}catch (Exception e) {
					AppUtil.handleException(e);
				}
				
				return result;
			}

		});
	}
	
	/**
	 * select the type in list
	 * @param storageType
	 */
	void setStorageType(StorageType storageType){
		ListPreference sType = (ListPreference) findPreference("storageType");
		sType.setValue(storageType.toString());
	}
	
	/**
	 * move work dir when user special the dir
	 * @param newWorkingFolder
	 * @param preference
	 * @return
	 */
	boolean onWorkingFolderChange(String newWorkingFolder, EditTextPreference preference) {
		log.info("onWorkingFolderChange newWorkDir-"+newWorkingFolder);
		boolean moved = false;
		try {
			// The listener runs before the new text is saved, so getText still returns the
			// current, old folder.
			String oldWorkingFolder = preference.getText();
			moved = performMoving(newWorkingFolder, oldWorkingFolder);
			if(moved){
				// Setting the value in code saves it without running the storage type listener, so
				// no second move starts.
				storageTypePref.setValue(StorageType.USER_DEFINED.toString());
			}
		} catch (Exception e) {
			// Folder problems show the working-folder warning; any other error goes to the general
			// handler. Either way false is returned and the typed path is not saved.
			if(e instanceof IOException || e instanceof BibleException){
				showWorkDirWarning();
			}else{
				log.error(e.getMessage());
				AppUtil.handleException(e);
			}
		}
		return moved;
	}
	
	/**
	 * processing moving file to new work folder
	 * 
	 * @param newWorkingFolder
	 * @param oldWorkingFolder
	 * @return
	 * @throws Exception
	 */
	boolean performMoving(String newWorkingFolder, String oldWorkingFolder) throws Exception{
		log.info("performMoving start");
		//show progress dialog
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Moving...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		// The dialog is shown and the move runs on the calling thread, so the work blocks until it
		// finishes.
		progressDialog.show();
		boolean moved = false;
		try{
			boolean exists = FileUtil.isFolderAccessible(newWorkingFolder);
			if(!exists){
				// An inaccessible target stops the move before anything is copied.
				throw new BibleException(getResources().getString(R.string.txtWorkDirWarning));
			}
			
			FileUtil.moveWorkDir(newWorkingFolder, oldWorkingFolder);
			checkFiles();
			
			workFolderPref.setSummary(newWorkingFolder);
			// The singleton must be updated before postSetup, which reads the folder from it.
			MultiVersionsBibleApp.getInstance().setWorkingFolder(newWorkingFolder);
			MultiVersionsBibleApp.getInstance().setReloadMainView(true);
			postSetup();
			
			//delete old working dir when success
			try{
				File oldFolderFile = new File(oldWorkingFolder);
				// The move already succeeded, so a failed cleanup of the old folder does not count
				// as a failure.
				FileUtil.deleteRecursive(oldFolderFile);
			}catch (Exception e) {
				//no log, just ignore
			}
			
			moved = true;
		}finally{
			//hide progress dialog
			try{
				// This runs in finally, so the dialog is also closed when the move throws.
				progressDialog.dismiss();
			}catch (Exception e) {
				//no log, just ignore
			}
		}
		log.info("performMoving end");
		return moved;
	}
	
	/**
	 * hook for checking files after moving, does nothing here
	 * @throws Exception
	 */
	void checkFiles() throws Exception{
	}
	
	/**
	 * store the new working folder in the preferences
	 */
	void postSetup(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("workDir", MultiVersionsBibleApp.getInstance().getWorkingFolder());
		// commit writes synchronously under the same "workDir" key the folder preference uses.
		editor.commit();
	}
	
	/**
	 * Change the user setting storage type
	 * @param preference
	 * @param newValue
	 * @return
	 */
	boolean onStorageTypeChange(Preference preference,Object newValue){
		log.info("onStorageTypeChange start");
		boolean result = false;
		String msg = null;
		try{
			// An unknown name makes valueOf throw, which ends in the generic move-failed message.
			StorageType storageType = StorageType.valueOf(newValue.toString());
			CommonResult folderResult = FileUtil.getStorageFolder(this, storageType);
			// A folder path means the move is attempted. With no path, the result's own message is
			// shown if there is one, otherwise the generic failure text.
			if(folderResult.getStrResult() != null){
				result = performMoving(folderResult.getStrResult(), workFolderPref.getText());
				if(result){
					workFolderPref.setText(folderResult.getStrResult());
				}else{
					msg = getResources().getString(R.string.txtMoveFailed);
				}
			}else if(folderResult.getMsg()!= null){
				msg = folderResult.getMsg();
			}else{
				msg = getResources().getString(R.string.txtMoveFailed);
			}
		}catch(Exception e){
			if(e instanceof BibleException){
				// Folder-check failures already carry a readable message, so it is shown as is.
				msg = e.getMessage();
				
			}else{
				msg = getResources().getString(R.string.txtMoveFailed)+" "+e.getMessage();
			}
		}
		
		if(msg != null){
			// A message is shown only when something failed. A successful move returns true
			// silently.
			alert(msg);
		}
		
		return result;
	}
	
	//pop up a warning about the working folder
	void showWorkDirWarning(){
		alert(getResources().getString(R.string.txtWorkDirWarning));
	}
	
	/**
	 * simple alert message
	 * @param msg
	 */
	void alert(String msg){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.txtInformation);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
