/*
 * Performs one blocking request with HttpURLConnection. dealRequestHeader sets the headers, method
 * and any POST body; then the status is read. Only for 200 are the header fields and full body
 * copied into a PinResponse. Any other status raises HttpException, and the connection is
 * disconnected in every case. GZip_inflate and get_http_header_field are standalone helpers for
 * gzip bodies and case-insensitive header lookup.
 */
package com.jalralor.lib.network;

import android.content.Context;

import com.jalralor.lib.network.exception.HttpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class PinHttpConnection {
	/**
	 * Copies the stream in 4096-byte chunks until read returns -1; a null stream raises
	 * IOException.
	 */
	private static byte[] download(InputStream input ) throws IOException {

		if (input == null) throw new IOException();

		byte[] buf = new byte[4096];
		ByteArrayOutputStream os = new ByteArrayOutputStream(8192);
		while (true ) {
			int bytes = input.read(buf);
			if (bytes == -1) break;
			os.write(buf, 0, bytes);
		}
		return os.toByteArray();
	}

	public static PinResponse httpDownloadFile(Context context, PinRequest req) throws IOException {
		PinResponse response = null;
		HttpURLConnection conn = null;
		try {
			response = new PinResponse();

			URL url = new URL(req.url);
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			// Timeouts are in milliseconds: 30 s to connect and 90 s between reads.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(90000);
			// This setter is static and changes redirect handling for every HttpURLConnection in
			// the process.
			HttpURLConnection.setFollowRedirects(true);

			// Must come before getResponseCode, which connects and sends the request; properties
			// and a body set after that point would fail.
			dealRequestHeader(conn, req);

			response.responseCode = conn.getResponseCode();

			// Only 200 counts as success, so a 204 or an unfollowed redirect also throws.
			if (response.responseCode == HttpURLConnection.HTTP_OK) {
				dealHeaderFields(conn, response);
				response.data = download(conn.getInputStream());
			} else {
				throw new HttpException(response.responseCode, conn.getResponseMessage());
			}

		} finally {
			if (conn != null) conn.disconnect();
		}

		return response;
	}

	/**
	 * Matches the key ignoring case and returns the first value of the first matching header. It
	 * returns null when the key is null, absent or has no values.
	 */
	private static String get_http_header_field(String key,
			HttpURLConnection wapconn) {
		if (key == null) {
			return key;
		}

		key = key.toLowerCase();

		String rValue = null;

		Map<String, List<String>> heads = wapconn.getHeaderFields();
		for (Map.Entry<String, List<String>> h : heads.entrySet()) {
			if (h.getKey() != null && h.getKey().toLowerCase().equals(key)) {
				if (h.getValue() != null && h.getValue().size() > 0) {
					rValue = h.getValue().get(0);
				}
				break;
			}
		}

		return rValue;
	}

	/**
	 * Returns the decompressed bytes, or null if the input is not valid gzip or reading fails.
	 */
	public static byte[] GZip_inflate(byte[] data) {

		GZIPInputStream ginput = null;
		ByteArrayOutputStream baos = null;
		try {
			byte[] buf = new byte[1024];

			ginput = new GZIPInputStream(new ByteArrayInputStream(data));
			baos = new ByteArrayOutputStream(1024);

			int bytes = 0;
			while ((bytes = ginput.read(buf)) != -1) {
				baos.write(buf, 0, bytes);
			}

			data = baos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
			data = null;
		} finally {
			try {
				if (ginput != null) ginput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (baos != null) baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return data;
	}

	public static void dealHeaderFields(HttpURLConnection wapconn, PinResponse responseData) {
		
		Map<String, List<String>> heads = wapconn.getHeaderFields();
		for (Map.Entry<String, List<String>> h : heads.entrySet()) {
			// Each value list is copied. HttpURLConnection stores the status line under a null
			// key, which HashMap accepts.
			responseData.headers.put(h.getKey(), new ArrayList<String>(h.getValue()));
		}
		
		responseData.contentType = wapconn.getContentType();
		// getContentLength returns -1 when the length is unknown.
		responseData.contentLength = wapconn.getContentLength();

		String cs = responseData.contentType;
		if (cs != null) {
			int idx = cs.indexOf("charset=");
			if (idx > -1) {
				// Example: "text/html; charset=GBK" yields "GBK", but anything after the value,
				// such as "; x=y", stays in the string. Without "charset=" the charset is "utf-8",
				// and with no content type it stays null.
				cs = cs.substring(idx + 8);
				if (cs != null) {
					responseData.charset = cs;
				}
			} else {
				responseData.charset = "utf-8";
			}
		}
	}

	public static void dealRequestHeader(HttpURLConnection wapconn, PinRequest req) throws IOException {
		
		// Caller headers are applied after this and before the POST defaults, so the POST
		// Content-Length always replaces a caller value.
		wapconn.setRequestProperty("Http-version", "HTTP/1.1");
		if (req.headers != null) {
			for(PinMap<String, String> p : req.headers) {
				wapconn.setRequestProperty(p.key, p.value);
			}
		}
		
		wapconn.setRequestMethod(req.method.toString());
		
		if (req.method == PinRequest.RequestMethod.POST) {
			// A Content-Type the caller added is kept.
			if (wapconn.getRequestProperty("Content-Type") == null) {
				wapconn.setRequestProperty("Content-Type", "application/octet-stream");
			}
			// A request built through newHttpRequest always has a non-null body when its method is
			// POST, so post.length is defined here.
			wapconn.setRequestProperty("Content-Length", "" + req.post.length);
			wapconn.setDoOutput(true);
			OutputStream os = wapconn.getOutputStream();
			os.write(req.post);
			os.flush();
			os.close();
		}
	}

}
