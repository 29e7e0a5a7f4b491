package com.jalralor.quanmi.event;

/**
 * An event which shows that one of the tabs has found a record
 * that need upload.
 *
 */
public class SwitchTabEvent {
	private String mFilePath;
	private int mStatus;
	private String mUrl;
	
	/**
	 * Leaves the url null; callers must allow for a missing url.
	 */
	public SwitchTabEvent(String filePath, int status) {
		this(filePath, status, null);
	}
	
	public SwitchTabEvent(String filePath, int status, String url) {
		mFilePath = filePath;
		mStatus = status;
		mUrl = url;
	}
	
	/**
	 * Throws a NullPointerException when the event was built with a null file path.
	 */
	public boolean isValidFor(String filePath) {
		return mFilePath.equals(filePath);
	}
	
	public String getFilePath() {
		return mFilePath;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	public String getUrl() {
		return mUrl;
	}
}
