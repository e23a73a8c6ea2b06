/*
 * Declares the platform operations a game page can trigger through ssdObj, from account and
 * navigation actions to payment, avatar upload and feed sharing; an implementer receives each page
 * call with the page's raw arguments.
 */
package com.mirorix.app.bird;

/**
 * 游戏页面通过ssdObj发起的平台调用
 */
public interface BirdCallback {
	public void snsVersion();

	public void snsDownload(String downloadurl);

	public void snsHome();

	public void snsExit();

	public void snsReg();

	public void snsLogin();

	public void snsLogout();

	public void snsReload();

	public void snsNotify(String title, String message);

	public void snsPay(String orderId, double price, long quantity);

	public void snsPrefecture();

	public void snsUpload(String type, String appid, String sso);

	public void snsFeed(String words, String caption, String describe, String mediaurl,
			String imageurl, String linkName, String link);
}
