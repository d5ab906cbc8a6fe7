/*
 * Holds every Bible version plus a publish version string, and derives a cached list of the
 * versions flagged downloaded, sorted with BibleVersionComparator on first use. getVersionIndex
 * searches only that cache, and setBibleVersions does not reset it.
 */
package com.zs.multiversionsbible.model;

import com.zs.multiversionsbible.BibleVersionComparator;

import java.util.ArrayList;
import java.util.Collections;

public class BibleVersionList {	
	private ArrayList<BibleVersionItem> bibleVersions;
	private ArrayList<BibleVersionItem> downlowdedVersions;
	private String publishVersion;

	public BibleVersionList(){
	}
	
	
	public ArrayList<BibleVersionItem> getDownloadedVersions() {
		// A list already set through setDownloadedVersions is returned as is, without filtering or
		// sorting.
		if (downlowdedVersions==null && bibleVersions!=null){
			// Leaves the cache null, not empty, when no version is flagged downloaded, because the
			// list is only created on the first match; the next call then rescans.
			for(int i=0; i<bibleVersions.size(); i++){
				if (bibleVersions.get(i).isDownloaded()){
					if (downlowdedVersions==null){
						downlowdedVersions= new ArrayList<BibleVersionItem>();
					}
					downlowdedVersions.add(bibleVersions.get(i));
				} 
			}
			if (downlowdedVersions!=null && downlowdedVersions.size()>0){
				Collections.sort(downlowdedVersions, new BibleVersionComparator());
			}
		}
		return downlowdedVersions;
	}
	
	/**
	 * Gives the position of the first entry whose code equals versionCode; a missing code also
	 * yields 0, the same as a match at the first entry.
	 */
	public int getVersionIndex(String versionCode) {
		int result = 0;
		// Reads the cached field directly, so it finds nothing until getDownloadedVersions or the
		// setter has filled it.
		if (downlowdedVersions!=null && downlowdedVersions.size()>0){
			for(int i=0; i<downlowdedVersions.size(); i++){
				if (versionCode.equals(downlowdedVersions.get(i).getCode())){
					result=i;
					break;
				}
			}
		}
		
		return result;
	}


	public void setDownloadedVersions(ArrayList<BibleVersionItem> downlowdedVersions) {
		this.downlowdedVersions = downlowdedVersions;
	}


	public String getPublishVersion() {
		return publishVersion;
	}


	public void setPublishVersion(String publishVersion) {
		this.publishVersion = publishVersion;
	}


	public ArrayList<BibleVersionItem> getBibleVersions() {
		return bibleVersions;
	}


	public void setBibleVersions(ArrayList<BibleVersionItem> bibleVersions) {
		this.bibleVersions = bibleVersions;
	}
	

}
