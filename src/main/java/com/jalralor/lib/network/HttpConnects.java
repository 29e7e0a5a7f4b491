/*
 * Sends a byte payload as an HTTP POST, optionally passing it through AESCoder.encrypt first. The
 * response body always goes through AESCoder.decrypt before a response parser turns it into the
 * result. PinApplication.getApp() must be non-null here, so onCreate must have run.
 */
package com.jalralor.lib.network;

import android.content.Context;

import com.jalralor.lib.app.PinApplication;
import com.jalralor.lib.log.Logger;
import com.jalralor.lib.network.parser.DefaultResponseParser;
import com.jalralor.lib.network.parser.PinResponseParser;

import java.io.IOException;

public class HttpConnects {
	 
	public static HttpResult getData(String urlPath, byte[] request, PinResponseParser parser) throws IOException {
		// This overload turns request encryption on by default.
		return getData(urlPath, request, true, parser);
	}
	
	public static HttpResult getData(String urlPath, byte[] request, boolean isInputEncrypt, PinResponseParser parser) throws IOException {
		
		Context c = PinApplication.getApp().getApplicationContext();
		
		// With encryption off, a null request makes newHttpRequest throw IllegalArgumentException,
		// since a POST needs a body.
		byte[] post = isInputEncrypt ? AESCoder.encrypt(request) : request;
		PinRequest req = PinRequest.newHttpRequest(urlPath, PinRequest.RequestMethod.POST, post);
		PinResponse response = PinHttpConnection.httpDownloadFile(c, req);
		Logger.d("response:" + response.toString());
		
		byte[] data = AESCoder.decrypt(response.getData());
		
		// A null parser falls back to DefaultResponseParser.
		PinResponseParser dataParser = (parser == null) ? new DefaultResponseParser() : parser;
		return dataParser.parse(data);
	}
}
