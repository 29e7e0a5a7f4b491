/*
 * Describes one HTTP request whose fields PinHttpConnection reads directly. Instances come only
 * from newHttpRequest, which checks the URL and the body. Headers keep their insertion order, and
 * a repeated key replaces the earlier value.
 */
package com.jalralor.lib.network;

import java.util.ArrayList;

/**
 * 网络访问请求类, POST方法必须提供post数据，否则抛出参数错误异常
 */
public final class PinRequest {
	public enum RequestMethod {
		GET, POST, HEAD
	};
	/*url辅助串*/
	String url = null;
	/*发送的POST数组*/
	byte[] post = null;
	/*http头*/
	ArrayList<PinMap<String, String>> headers = null;
	/*http请求方式*/
	RequestMethod method = RequestMethod.GET;
	
	/**
	 * @param url 网址
	 * @param method 方式
	 * @param post 发送的数据
	 */
	private PinRequest(String url, RequestMethod method, byte[] post) {
		this.url = url;
		this.method = method;
		if (post != null) {
			// The body is copied, so later changes to the caller's array do not affect the
			// request.
			this.post = new byte[post.length];
			System.arraycopy(post, 0, this.post, 0, this.post.length);
			// Supplying a body turns GET into POST; HEAD with a body stays HEAD.
			if (this.method == RequestMethod.GET) {
				this.method = RequestMethod.POST;
			}
		}
	}
	
	/**
	 * 生成一个新的请求
	 */
	public static PinRequest newHttpRequest(final String url, final RequestMethod method, final byte[] post) {
		if (url == null) {
			throw new IllegalArgumentException("URL is null");
		}
		if ((method == RequestMethod.POST) && post == null) {
			throw new IllegalArgumentException("Http Method is POST but post is null");
		}
		return new PinRequest(url, method, post);
	}
	
	public void addRequestHeader(String key, String value) {
		checkHeaderisNull();
		addPairToList(new PinMap<String, String>(key, value));
	}
	
	public void setRequestReferer(String referer) {
		checkHeaderisNull();
		addPairToList(new PinMap<String, String>("Referer", referer));
	}
	
	public void setCookie(String cookie) {
		checkHeaderisNull();
		addPairToList(new PinMap<String, String>("cookie", cookie));
	}
	
	private void addPairToList(PinMap<String, String> p) {
		// Keys compare case-sensitively, so "cookie" from setCookie and "Cookie" from
		// addRequestHeader become separate entries. Once the list holds any entry, the new key
		// must be non-null.
		for(PinMap<String, String> pp : headers) {
			if (p.key.equals(pp.key)) {
				pp.value = p.value;
				return;
			}
		}
		headers.add(p);
	}
	
	private void checkHeaderisNull() {
		if (headers == null) {
			headers = new ArrayList<PinMap<String, String>>(3);
		}
	}

	public void release() {
		// After release the request has no body or headers; adding a header afterwards starts a
		// new list.
		if (headers != null) headers.clear();
		headers = null;
		post = null;
	}
	
}
