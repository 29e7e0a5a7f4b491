/*
 * Appender that writes each message as a timestamped line to a file opened in append mode. When
 * the existing file exceeds one megabyte, it is first renamed aside. Every write is flushed and
 * serialized on the instance. The inner StdIOThread can redirect System.err or System.out through
 * a pipe into the same file while echoing to the original stream. The constructor calls open; if
 * opening fails, logfile stays null and later messages are dropped.
 */
package com.jalralor.lib.log;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * Pin 文件log记录器
 */

public class PinFileCat implements PinLogInterface {
	
	/**
	 * Type 0 captures System.err and any other value captures System.out. This thread reads the
	 * pipe while other threads write to the replaced stream; a writer blocks whenever the pipe's
	 * buffer is full.
	 */
	class StdIOThread extends Thread {
		private PrintStream sys_io;
		private int sys_type;
		
		public StdIOThread(int output) {
			sys_type = output;
		}
		@Override
		public void run() {
			PipedOutputStream pos = new PipedOutputStream();
			PipedInputStream pis = null;
			try {
				pis = new PipedInputStream(pos);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			InputStreamReader ir = null;
			try {
				if (sys_type == 0) {
					sys_io = System.err;
					System.setErr(new PrintStream(pos));
				} else {
					sys_io = System.out;
					System.setOut(new PrintStream(pos));
				}
				
				ir = new InputStreamReader(pis);
				BufferedReader reader = new BufferedReader(ir);
				String l = "";
				
				while((l = reader.readLine()) != null){
					// Each captured line goes to the file with tag "System.err" for both stream
					// types, then to the saved original stream so console output continues.
					addLogMessage((sys_type == 0) ? "ERROR" : "OUT", "System.err", l, null);
					sys_io.println(l);
				}
			} catch (Exception e) {
			}  finally {
				try {
					if (ir != null) {
						ir.close();
					}
				} catch (IOException e) {
				}
				// Restores the saved stream when the pipe ends or reading fails.
				if (sys_io != null) {
					if (sys_type == 0) {
						System.setErr(sys_io);	
					} else {
						System.setOut(sys_io);
					}
				}
				sys_io = null;
			}
		}
	};
	
	private FileWriter logfile;	
	
	public PinFileCat(String filename) {
		open(filename);
		
	}
	//error
	@Override
	public void error(String tag, String message, Throwable err) {
		addLogMessage("ERROR", tag, message, err);
	}

	//info
	@Override
	public void info(String tag, String message) {
		addLogMessage("", tag, message, null);	
	}
	
	//debug
	@Override
	public void debug(String tag, String message) {
		addLogMessage("DEBUG", tag, message, null);	
	}

	//warn
	@Override
	public void warn(String tag, String message) {
		addLogMessage("WARN", tag, message, null);
	}
	
	private  synchronized void addLogMessage(String level, String tag, String message, Throwable err) {
		if (logfile != null) {
			String msg = (message == null) ? "" : message;
			if (err != null) {
				msg += "\n" + Log.getStackTraceString(err);
			}
			try {
				Date now = new Date();
				// Only argument 1 (the date) and argument 4 (the message) appear in the pattern,
				// so a line reads year/month/day hour:minute followed by the message; level and
				// tag are not written. A throwable's stack trace is appended after a newline.
				logfile.append(String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM %4$s\r\n", now, level, tag, msg));
				logfile.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 释放log记录器
	 */
	@Override
	public void close() {
		if (logfile != null) {
			try {
				logfile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false when src does not exist, when renameTo fails, or when it throws.
	 */
	public static boolean moveFile(File src, File dest) {
		boolean success = false;
		if (src.exists()) {
			try {
				success = src.renameTo(dest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return success;
	}
	
	@Override
	public void open(String filename) {
		try {
			// The "HH" pattern is the 24-hour clock, so morning and afternoon hours differ.
			SimpleDateFormat sd = new SimpleDateFormat("yyyy.MM.dd.HH");
        	String stamp = sd.format(new Date());
			File f = new File(filename);
			// Example: a 2 MB file is renamed to its absolute path with the stamp appended, and a
			// new empty file is then opened. A missing file has length 0 and is simply created.
			if (f.length() > 1024*1024) {
				moveFile(f, new File(f.getAbsolutePath() + stamp));
			}
			logfile = new FileWriter(filename, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
