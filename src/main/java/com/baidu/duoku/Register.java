/*
 * Registration screen that checks the id and password locally, sends them to postService.register,
 * and handles the JSON reply the way the login screen does. The id must be 4 to 14 characters and
 * must not start with 0, and an all-digit id that starts with 1 may be at most 10 characters long.
 * The password must be 6 to 16 characters. On access_token it sets Register.token, fires
 * callback.LoginOk, saves the credentials under the same storage keys Login fills from, and
 * closes. Codes 106, 107 and 108 only show a toast, and any other failure goes to the static
 * callback, which must be set first.
 */
package com.baidu.duoku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mirorix.bird.baidu.R;
import com.mirorix.bird.baidu.postService;
import com.mirorix.util.SysFunc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

	// 注册提交按钮
	private ImageButton button;
	private ImageButton button_r;
	private EditText loginId;
	private EditText password;
	/**
	 * Token from the last successful registration; it is separate from Login.token.
	 */
	public static String token;

	public static CallbackBaiduLogin callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		loginId = (EditText) findViewById(R.id.LoginID);
		password = (EditText) findViewById(R.id.PassWord);
		button = (ImageButton) findViewById(R.id.c);
		button_r = (ImageButton) findViewById(R.id.a);
		button.setOnClickListener(new ButtonClickListener());
		button_r.setOnClickListener(new ButtonClickListenerLogin());

	}

	/**
	 * 注册按钮监听接口
	 */
	@SuppressLint("ParserError")
	private final class ButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {

			String id = loginId.getText().toString();
			String passWord = password.getText().toString();
			// Example: id "abc" (3 characters) or password "12345" (5 characters) fails this range
			// check and drops to the length toasts in the else branch.
			if (id != null && id.length() >= 4 && id.length() <= 14 && passWord != null
					&& passWord.length() > 0 && passWord.length() <= 16
					&& passWord.length() >= 6) {
				
				// indexOf(...) == 0 is a starts-with test, so "0abc" is rejected here.
				if (id.indexOf("0") == 0) {
					Toast.makeText(getApplicationContext(), "用户名开头不能取0",
							Toast.LENGTH_SHORT).show();
				} else {
					
					
					Pattern pattern = Pattern.compile("[0-9]+"); 
			        Matcher matcher = pattern.matcher(id); 
			        boolean isNum = matcher.matches(); 
					// Rejects ids such as "13800001234": all digits, starting with 1, and longer
					// than 10. With the 14-character cap, that means 11 to 14 digits. "1234567890"
					// (10 digits) passes.
					if (id.indexOf("1") == 0 && (id.length()>10) && isNum) {
						Toast.makeText(getApplicationContext(),
								"用户名开头不能取1的连续11位数字",
								Toast.LENGTH_SHORT).show();
					} else {

					String data = postService.register(id, passWord);
					// A missing reply is reported through LoginError with no toast.
					if ((data == null || data == "")) {
						callback.LoginError();
						return;
					}
					String cont;
					try {

						JSONObject json = new JSONObject(data);
						if (!json.has("access_token")) {
							if (json.has("error_code")) {
								String code = json.getString("error_code");
								// A non-numeric error_code throws NumberFormatException, which the
								// JSONException catch does not cover.
								Integer codeId = Integer.parseInt(code);
								// Codes other than 106, 107 and 108 return with no message and no
								// callback.
								if (106 == codeId) {
									Toast.makeText(getApplicationContext(),
											"用户名已注册", Toast.LENGTH_SHORT)
											.show();
								}
								if (107 == codeId) {
									Toast.makeText(getApplicationContext(),
											"用户名不符合规则", Toast.LENGTH_SHORT)
											.show();
								}
								if (108 == codeId) {
									Toast.makeText(getApplicationContext(),
											"密码不符合规则", Toast.LENGTH_SHORT)
											.show();
								}
								return;

							} else {

								callback.LoginError();
								return;
							}
						} else {
							cont = json.getString("access_token");
							if (cont == null) {
								callback.LoginError();
								return;
							}
						}

					} catch (JSONException e) {

						callback.LoginError();
						return;
					}

					// The token is set before LoginOk, so it is in place when the callback runs.
					token = cont;
					callback.LoginOk();
					// Same storage group and keys that Login reads to fill its fields, so a new
					// account appears there next time.
					SysFunc.storageSet(Register.this, "passWord", "id", id);
					SysFunc.storageSet(Register.this, "passWord", "password", passWord);
					Register.this.finish();
					}
				}
			} else {
				// These checks are independent, so an empty id shows both the empty toast and the
				// length toast, because length 0 is below 4.
				if (id == null || id.length() <= 0) {
					Toast.makeText(getApplicationContext(), "用户名不能为空",
							Toast.LENGTH_SHORT).show();
				}
				if (id.length() > 14 || id.length() < 4 ) {
					Toast.makeText(getApplicationContext(), "用户名长度错误",
							Toast.LENGTH_SHORT).show();
				}
				
				if (passWord == null || passWord.length() <= 0) {
					Toast.makeText(getApplicationContext(), "密码不能为空",
							Toast.LENGTH_SHORT).show();
				}
				// Example: a 20-character password skips the empty toast and shows only the length
				// toast.
				if (passWord.length() > 16 || passWord.length() < 6) {
					Toast.makeText(getApplicationContext(), "密码长度错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 返回登陆按钮监听接口
	 */
	private final class ButtonClickListenerLogin implements
			View.OnClickListener {

		public void onClick(View v) {
			// Goes back to Login and finishes this screen, mirroring Login's register button.
			Intent intent = new Intent(Register.this, Login.class);
			Register.this.startActivity(intent); // 启动登陆界面
			Register.this.finish();
		}
	}
}
