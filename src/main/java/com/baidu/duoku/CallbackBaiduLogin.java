/*
 * Contract the login and register screens call once an attempt succeeds or fails.
 */
package com.baidu.duoku;

public interface CallbackBaiduLogin {
	public  void  LoginOk();
	public  void  LoginError();
	
}
