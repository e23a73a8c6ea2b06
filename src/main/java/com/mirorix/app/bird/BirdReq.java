/*
 * A plain mutable holder for the URL, request body and method of one page call that waits its
 * turn; each field is null until its setter runs.
 */
package com.mirorix.app.bird;

/**
 * 排队中的页面请求
 */
public class BirdReq {
	private String url;
	private String data;
	private String method;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
