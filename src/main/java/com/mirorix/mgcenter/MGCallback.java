/*
 * Receives the outcomes of platform-center login, payment and avatar upload, with one method per
 * result.
 */
package com.mirorix.mgcenter;

/**
 * 平台中心的回调
 */
public interface MGCallback {
	public void LoginOk();

	public void LoginError();

	public void PayOk();

	public void PayError();

	// 头像上传结果:code为0时imageurl为图片地址
	public void UploadReturn(int code, String imageurl);
}
