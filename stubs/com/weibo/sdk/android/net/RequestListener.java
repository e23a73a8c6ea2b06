// Stand-in for the Weibo SDK's RequestListener: the outcome of a Weibo API request.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	public void onComplete(String response);

	public void onIOException(IOException e);

	public void onError(WeiboException e);
}
