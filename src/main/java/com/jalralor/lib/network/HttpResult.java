/*
 * Plain holder for a parsed reply; toString gives "[code] message", such as "[0] ok", and adds the
 * data on a new line when data is set.
 */
package com.jalralor.lib.network;

public class HttpResult {
	public int code;
	public String message;
	public Object data;

	@Override
	public String toString() {
		String msg = "[" + code + "] " + message;
		if (data != null)
			msg += "\n  --> data: " + data.toString();

		return msg;
	}
}
