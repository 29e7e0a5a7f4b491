/*
 * Contract that every log appender implements: one method per level, of which only error receives
 * a throwable, plus open and close for the output target.
 */
package com.jalralor.lib.log;

/**
 * Log记录器接口
 */
public interface PinLogInterface {
	
	void error(String tag, String message, Throwable err);
	
	void info(String tag, String message);
	
	void debug(String tag, String message);
	
	void warn(String tag, String message);
	
	void open(String filepath);
	
	void close();
}
