// Stand-in for the Weibo SDK's WeiboDialogError: an error of the sign-in dialog.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message) {
		super(message);
	}
}
