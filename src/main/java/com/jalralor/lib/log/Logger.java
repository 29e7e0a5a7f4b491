/*
 * Static front end that routes tagged debug, info, warn and error messages to a list of
 * PinLogInterface appenders. The list starts with one PinLogCat and grows through add_appender.
 * Before dispatch, null tags become "JALRALOR" and null messages become the text "null". Nothing
 * is sent unless PinApplication.isDebug() is true at the time of the call. Adding, dispatching and
 * closing all lock on the Logger class, so the list never changes during iteration.
 */
package com.jalralor.lib.log;

import com.jalralor.lib.app.PinApplication;

import java.util.ArrayList;

/** 
 * Pin 统一Log记录系统，只在调试模式才有效
 */

public final class Logger {
	
	/**
	 * These internal codes are used only by the switch in addLogMessage to pick the appender
	 * method.
	 */
	private static final byte LOG_ERROR = 0x00;
	private static final byte LOG_INFO = 0x01;
	private static final byte LOG_DEBUG = 0x02;
	private static final byte LOG_WARN = 0x03;
	
	private static final String DEF_TAG = "JALRALOR";
	
	/**
	 * Never cleared, so each appender stays registered for the life of the process, even after
	 * close.
	 */
	private static ArrayList<PinLogInterface> appenders = new ArrayList<PinLogInterface>(1);
	
	
	static {
		PinLogCat lg = new PinLogCat();
		appenders.add(lg);
	}
	
	/**
	 * 添加附加记录器
	 */
	public static synchronized void add_appender(PinLogInterface appender) {
		if (appender != null) {
			appenders.add(appender);
		}
	}
	//debug
	public static void d(String message) {
		addLogMessage(LOG_DEBUG, DEF_TAG, (message == null) ? "null" : message, null);
	}	
	public static void d(String tag, String message) {
		addLogMessage(LOG_DEBUG, (tag == null) ? DEF_TAG : tag, (message == null) ? "null" : message, null);
	}
	public static void d(String tag, String message, Throwable e ) {
		addLogMessage(LOG_DEBUG, (tag == null) ? DEF_TAG : tag, (message == null) ? "null" : message, e);
	}	
	//info
	public static void i(String message) {
		addLogMessage(LOG_INFO, DEF_TAG, (message == null) ? "null" : message, null);
	}
	public static void i(String tag, String message) {
		addLogMessage(LOG_INFO, (tag == null) ? DEF_TAG : tag, (message == null) ? "null" : message, null);
	}	
	public static void i(String tag, String message, Throwable e) {
		addLogMessage(LOG_INFO, (tag == null) ? DEF_TAG : tag, (message == null) ? "null" : message, e);
	}
	//warn
	public static void w(String message) {
		addLogMessage(LOG_WARN, DEF_TAG, (message == null) ? "null" : message, null);
	}
	public static void w(String tag, String message) {
		addLogMessage(LOG_WARN, (tag == null) ? DEF_TAG : tag, (message == null) ? "null" : message, null);
	}	
	public static void w(String tag, String message, Throwable e) {
		addLogMessage(LOG_WARN, (tag == null) ? DEF_TAG : tag, (message == null) ? "null" : message, e);
	}
	//error
	public static void e(String message) {
		addLogMessage(LOG_ERROR, DEF_TAG, (message == null) ? "null" : message, null);
	}
	public static void e(String message, Throwable e) {
		addLogMessage(LOG_ERROR, DEF_TAG, (message == null) ? "null" : message, e);
	}
	
	public static void e(Throwable e) {
		// This resolves to e(String, Throwable), so it logs under the default tag with message
		// "null" plus the throwable.
		e(null, e);
	}
	
	public static void e(String tag, String message) {
		addLogMessage(LOG_ERROR, (tag == null) ? DEF_TAG : tag, (message == null) ? "null" : message, null);
	}	
	public static void e(String tag, String message, Throwable e) {
		addLogMessage(LOG_ERROR, (tag == null) ? DEF_TAG : tag, (message == null) ? "null" : message, e);
	}
	
	/**
	 * Only error passes the throwable on; info, debug and warn drop it. An exception from an
	 * appender is caught outside the loop, so the remaining appenders miss that one message.
	 */
	private synchronized static void addLogMessage(byte level, String tag, String message, Throwable err) {
		if (PinApplication.isDebug()) {
			try {
				for(PinLogInterface ap : appenders) {
					switch (level) {
					case LOG_ERROR:
						ap.error(tag, message, err);
						break;
					case LOG_INFO:
						ap.info(tag, message);
						break;
					case LOG_DEBUG:
						ap.debug(tag, message);
						break;
					case LOG_WARN:
						ap.warn(tag, message);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 释放log记录器
	 */
	public static synchronized void close() {
		// Closes every appender but keeps them in the list, so later messages still reach them.
		for(PinLogInterface ap : appenders) {
			ap.close();
		}
	}
	
}
