/*
 * Login screen that fills the id and password fields from the stored "passWord" values. On submit
 * it sends them to postService.login and parses the reply as JSON. A reply with access_token
 * stores the token, fires callback.LoginOk, saves both fields and closes the screen. Error codes
 * 12 and 13 only show a toast, and every other failure goes to callback.LoginError, so the static
 * callback must be set before the login button is pressed. The register button replaces this
 * screen with Register, and the third button just closes it.
 */
package com.baidu.duoku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mirorix.bird.baidu.R;
import com.mirorix.bird.baidu.postService;
import com.mirorix.util.SysFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	// 登陆验证按钮
	private ImageButton button;
	private ImageButton button_d;
	private ImageButton button_r;
	private EditText loginId;
	private EditText password;
	/**
	 * Holds the access_token from the last successful login and is left unchanged on any failure.
	 */
	public static String token;

	public static CallbackBaiduLogin callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		loginId = (EditText) findViewById(R.id.LoginID);
		password = (EditText) findViewById(R.id.PassWord);

		// Fills the field from storage only when it is empty, so text already in it is kept.
		if (loginId.getText() == null || loginId.getText().length() <= 0) {
			loginId.setText(SysFunc.storageGet(this, "passWord", "id"));
		}

		if (password.getText() == null || password.getText().length() <= 0) {
			// Switches to masked text input before the stored password is put in.
			password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setText(SysFunc.storageGet(this, "passWord", "password"));
		}
		button = (ImageButton) findViewById(R.id.c);
		button_r = (ImageButton) findViewById(R.id.a);
		button_d = (ImageButton) findViewById(R.id.d);

		button.setOnClickListener(new ButtonClickListener());
		button_r.setOnClickListener(new ButtonClickListenerRegister());
		button_d.setOnClickListener(new ButtonClickListenerFinish());

	}

	/**
	 * 登陆按钮监听接口
	 */
	private final class ButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			String id = loginId.getText().toString();
			String passWord = password.getText().toString();
			if (id != null && id.length() > 0 && passWord != null
					&& passWord.length() > 0) {

				String data = postService.login(id, passWord);
				// A missing reply is reported through LoginError with no toast.
				if ((data == null || data == "")) {
					callback.LoginError();
					return;
				}
				String cont;
				try {

					JSONObject json = new JSONObject(data);
					// Without access_token, a reply that has error_code only shows a toast and
					// returns without touching the callback, and any other reply counts as
					// LoginError.
					if (!json.has("access_token")) {
						if (json.has("error_code")) {
							String code = json.getString("error_code");
							// A non-numeric error_code makes parseInt throw NumberFormatException,
							// which is not a JSONException, so it is not caught below.
							Integer codeId = Integer.parseInt(code);
							// Codes other than 12 and 13 end the click with no message and no
							// callback.
							if (12 == codeId) {
								Toast.makeText(getApplicationContext(), "密码错误",
										Toast.LENGTH_SHORT).show();
							}
							if (13 == codeId) {
								Toast.makeText(getApplicationContext(),
										"用户名不存在", Toast.LENGTH_SHORT).show();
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

				// The token is set before LoginOk, so it is already in place when the callback
				// runs.
				token = cont;
				callback.LoginOk();
				// Credentials are saved only after success, and these are the values onCreate
				// fills in next time.
				SysFunc.storageSet(Login.this, "passWord", "id", id);
				SysFunc.storageSet(Login.this, "passWord", "password", passWord);
				Login.this.finish();
			} else {

				// Both checks run, so an empty id and an empty password show two toasts one after
				// the other.
				if (id == null || id.length() <= 0) {
					Toast.makeText(getApplicationContext(), "用户名不能为空",
							Toast.LENGTH_SHORT).show();
				}
				if (passWord == null || passWord.length() <= 0) {
					Toast.makeText(getApplicationContext(), "密码不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 退出按钮监听接口
	 */
	private final class ButtonClickListenerFinish implements
			View.OnClickListener {

		public void onClick(View v) {
			Login.this.finish();
		}

	}

	/**
	 * 帐号注册按钮监听接口
	 */
	private final class ButtonClickListenerRegister implements
			View.OnClickListener {

		public void onClick(View v) {
			// Finishing here means Back from Register does not return to this screen.
			Intent intent = new Intent(Login.this, Register.class);
			Login.this.startActivity(intent); // 启动注册界面
			Login.this.finish();
		}
	}

}
