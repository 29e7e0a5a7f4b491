/*
 * Result holder that PinHttpConnection fills through its package-private fields; callers read it
 * through the getters.
 */
package com.jalralor.lib.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接受http回应的数据,包装成一个类
 */
public class PinResponse {

	String url; //请求的url

	String contentType;//数据类型

	long contentLength;    //数据总长度

	ArrayList<String> cookies = new ArrayList<String>(1);

	byte[] data;        //数据包

	String errorMessage = "";//错误信息

	String charset;//字符集

	/**
	 * Stays -1 until a status code has been read.
	 */
	int responseCode = -1;//返回码

	HashMap<String, List<String>> headers = new HashMap<String, List<String>>(6);

	public byte[] getData() {
		return data;
	}

	public long getContentLength() {
		return contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	public String getCharset() {
		return charset;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getResponseCode() {
		return responseCode;

	}

	/**
	 * Returns the live map rather than a copy, so changes made by the caller alter this response.
	 */
	public final Map<String, List<String>> getHeaders() {
		return headers;
	}

	public String[] getCookies() {
		// Copies the list into a new array.
		return cookies.toArray(new String[0]);
	}

	/**
	 * Nulls cookies and headers, so afterwards getCookies throws and getHeaders returns null; call
	 * it last.
	 */
	public void release() {
		cookies.clear();
		cookies = null;
		data = null;
		if (headers != null) headers.clear();
		headers = null;
	}
	
}
