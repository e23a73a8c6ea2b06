/*
 * Runs the game inside this Activity and connects it to login, upload and Weibo feed services.
 * onCreate registers AppBird callbacks that open the Login screen, show the upload dialog and post
 * feeds. It also registers MGCenter, Login and Register callbacks, then loads the game webview.
 * Back and menu keys, pause/resume and activity results go to AppBird or MGUpload. A feed goes
 * through feedSendWeibo: with a stored token it uploads through StatusesAPI, otherwise it opens
 * authorization, whose listener saves the new token and calls feedSendWeibo again. The static
 * fields sso, cont, img and accessToken carry callback values into Runnables posted on the static
 * handler.
 */
package com.mirorix.bird.baidu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.duoku.CallbackBaiduLogin;
import com.baidu.duoku.Login;
import com.baidu.duoku.Register;
import com.mirorix.app.bird.AppBird;
import com.mirorix.app.bird.BirdCallback;
import com.mirorix.mgcenter.MGCallback;
import com.mirorix.mgcenter.MGCenter;
import com.mirorix.mgcenter.MGUpload;
import com.mirorix.util.SysFunc;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BirdActivity extends Activity {
	/**
	 * The no-argument Handler binds to the Looper of the thread that initialises this class, and
	 * every Runnable posted here runs on that thread.
	 */
	private static Handler handler = new Handler();
	final String gameurl = "http://game.example/", appidWX = ""; 
	private final int platform = 21;
	private MGCenter sdk;  
	/**
	 * Static so the Runnable posted by snsUpload can read it after the callback returns.
	 */
	private static String sso = "";
	final Activity context = this;
	private Weibo weibo;
	private IWXAPI feedWX;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channel = SysFunc.getResString(context, R.string.app_channel); 
        
        // MGCenter.getInstance below reads AppBird.channel and AppBird.isWap(), so it is called
        // after this init.
        AppBird.init(this, platform, channel, gameurl, new BirdCallback() {
			@Override
			public void snsVersion() {
			}

			@Override
			public void snsDownload(String downloadurl) {
			}

			@Override
			public void snsHome() {

			}

			@Override
			public void snsExit() {

			}

			@Override
			public void snsReg() {

			}

			@Override
			public void snsLogin() {

				// The Login activity is started from a posted Runnable rather than directly, so it
				// starts on the handler's thread whatever thread calls snsLogin.
				handler.post(new Runnable(){
					@Override
					public void run()
					{
						Intent intent =new Intent(context, Login.class);
						startActivity(intent);
					}
				});
			}

			@Override
			public void snsLogout() {

			}

			@Override
			public void snsReload() {

			}

			@Override
			public void snsNotify(String title, String message) {

			}

			@Override
			public void snsPay(String orderId, double price, long quantity) {

			}

			@Override
			public void snsPrefecture() {

			}

			@Override
			public void snsUpload(String type, String appid, String userSso) {
				// If snsUpload is called twice before the first Runnable runs, both dialogs read
				// the second value, because the Runnable reads the shared field and not a captured
				// copy.
				sso = userSso;
				
				handler.post(new Runnable(){
					@Override
					public void run()
					{
						MGUpload.showDialog("http://files.example", "bird", sso);
					}
				});
			}
			
			@Override
			public void snsFeed(String words, String caption, String describe, String mediaurl,
					String imageurl, String linkName, String link) {
				// Only describe and mediaurl make up the text, joined by one space, so describe
				// "Hi" and mediaurl "m" give "Hi m". The words, caption, linkName and link
				// arguments are not used.
				cont = describe + " " +mediaurl;
				img = imageurl;
				feedSendWeibo();
			}
		});
        
        // The last argument is true exactly when AppBird.isWap() returns false.
        sdk =  MGCenter.getInstance("YOUR_APP_ID", "", gameurl,
        		new MGCallback(){
        	@Override
        	public void LoginOk()
        	{
        		
        	}
        	
        	@Override
        	public void LoginError()
        	{
        		
        	}

        	@Override
        	public void PayOk() {
        		
        	}

        	@Override
        	public void PayError() {
        		
        	}

        	@Override
        	public void UploadReturn(int code, String imageurl) {
        		// The image URL is loaded whatever the result code is.
        		AppBird.loadImage(imageurl);
        	}  
        }, this, AppBird.channel, !AppBird.isWap());   
        
        CallbackBaiduLogin baiduback = new CallbackBaiduLogin()
        {
			@Override
			public void LoginOk() {
				// The token the Login screen left in its static field is copied before gameLogin,
				// so gameLogin sees the new value.
				AppBird.token = Login.token;
				AppBird.gameLogin();
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void LoginError() {
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}
        };
        // Login and Register keep their callbacks in static fields, so these handlers stay in
        // place until something assigns new ones.
        Login.callback = baiduback;
        
        CallbackBaiduLogin baidubackregister = new CallbackBaiduLogin()
        {
			@Override
			public void LoginOk() {
				// Same flow as the login handler, but the token is read from Register.
				AppBird.token = Register.token;
				AppBird.gameLogin();
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void LoginError() {
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}
        };
        Register.callback = baidubackregister;
        
        weibo = Weibo.getInstance("", "http://weibo-callback.example/");
        
        // The webview is initialised before gameReLoad.
        AppBird.initWebview();
        AppBird.gameReLoad();     
        
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	// A cancelled result is not passed to MGUpload, but super.onActivityResult runs in every
    	// case.
    	if(resultCode != RESULT_CANCELED)
    	{
    		MGUpload.onActivityResult(requestCode, resultCode, data);
    	}
    	
        super.onActivityResult(requestCode, resultCode, data);  
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A true result consumes the key, so first presses of back and menu never reach the
		// default Activity handling.
		boolean result = true;
		
		// Only the first event of a press counts: holding back gives repeat count 0, which calls
		// gameExit, and later auto-repeat events with counts 1, 2 and so on go to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppBird.gameExit();
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			AppBird.gameMenu();
        } else {
			result = super.onKeyDown(keyCode, event);
		}
         
        return result;
		
	}
    
    /**
     * Static so snsFeed's values survive the authorization round trip and are still there when
     * feedSendWeibo is called again from AuthDialogListener.
     */
    private static String cont, img;
    private void feedSendWeibo()
    {
    	// The stored token is read again on each call and replaces the static accessToken.
    	accessToken = AccessTokenKeeper.readAccessToken(context);
    	// Only null or an empty token string sends the flow to authorization; expiry is not
    	// checked here.
    	if(accessToken != null && !"".equals(accessToken.getToken()))
    	{//有效Token--发送微博
    		handler.post(new Runnable(){
    			@Override
				public void run()
				{
    				// Orientation is forced to landscape before the upload, as it is before
    				// authorization below.
    				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
    				StatusesAPI statusesAPI = new StatusesAPI(accessToken);
    				statusesAPI.uploadUrlText(cont, img,null,null,requestListener);
				}
    		});
    		
    		
    	}
    	else
    	{//无效Token--授权微博
    		handler.post(new Runnable(){
    			@Override
				public void run()
				{
    				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
    				// After authorization succeeds, AuthDialogListener saves the token and calls
    				// feedSendWeibo again, which then takes the upload branch.
    				weibo.authorize(context, new AuthDialogListener());
				}
    		});
    	}

    }
    
    public static Oauth2AccessToken accessToken;
    /**
     * An inner class so it can use the Activity's context and getApplicationContext.
     */
    class AuthDialogListener implements WeiboAuthListener{
        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            // When isSessionValid is false nothing is saved or posted, and no message is shown.
            accessToken = new Oauth2AccessToken(token, expires_in);
            if (accessToken.isSessionValid()) {
                // The formatted expiry string is built and then thrown away.
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(accessToken
                        .getExpiresTime()));
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                
                
                AccessTokenKeeper.keepAccessToken(context, accessToken);
                //发微博
                feedSendWeibo();
                
                
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
    
    /**
     * feedReward is called only from onComplete; I/O and Weibo errors give no reward and no
     * message.
     */
    private RequestListener requestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
        	AppBird.feedReward();
        }

        @Override
        public void onIOException(IOException e) {
        }

        @Override
        public void onError(WeiboException e) {
        }
    };
    
    @Override
    protected void onPause() {
    	// Music is paused before super.onPause, and resumed before super.onResume below.
    	AppBird.musicPause();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	AppBird.musicResume();
        super.onResume();
    }

}
