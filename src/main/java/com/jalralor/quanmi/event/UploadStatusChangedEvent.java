/*
 * Immutable notice that a file's upload status changed, keyed by the file path and carrying an
 * optional url; a receiver calls isValidFor to act only on its own file.
 */
package com.jalralor.quanmi.event;

/**
 * An event which shows that the upload status of a file changed
 *
 */
public class UploadStatusChangedEvent {
	private String mFilePath;
	private int mStatus;
	private String mUrl;
	
	public UploadStatusChangedEvent(String filePath, int status) {
		this(filePath, status, null);
	}
	
	public UploadStatusChangedEvent(String filePath, int status, String url) {
		mFilePath = filePath;
		mStatus = status;
		mUrl = url;
	}
	
	/**
	 * Compares by string equality, so it throws NullPointerException if the event was built with a
	 * null filePath.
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
