/*
 * Holds one version of the version list. Only localVersion, sequenceNo and downloaded can be
 * changed through setters; the other fields are read-only here.
 */
package com.zs.multiversionsbible.model;

/**
 * One Bible version of the version list, as BibleVersionsList.json holds it.
 */
public class BibleVersionItem {
	public static enum PublishStatus {PUBLISHED, STOP};

	private String code;
	private String name;
	private String publishVersion;
	private String localVersion;
	private int fileSize;
	/**
	 * The order key used by BibleVersionComparator, where lower numbers sort first.
	 */
	private int sequenceNo;
	private PublishStatus publishStatus;
	private String[] fileUrls;
	private boolean downloaded;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getPublishVersion() {
		return publishVersion;
	}

	public String getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(String localVersion) {
		this.localVersion = localVersion;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getSequenceNo() {
		return sequenceNo;
	}

	public void setSequenceNo(int sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public PublishStatus getPublishStatus() {
		return publishStatus;
	}

	public String[] getFileUrls() {
		return fileUrls;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
