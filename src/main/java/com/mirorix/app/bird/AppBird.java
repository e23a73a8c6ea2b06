/*
 * Static host that runs a web game in one WebView attached to the given activity. It picks a
 * narrow "wap" layout or a landscape full-screen one from the screen width, and bridges page
 * JavaScript to native code. init must run first, because every other method reads the activity,
 * screen size, spinner and callback it stores, and initWebview must run before anything touches
 * mWebView. Page script reaches native code through ssdObj, which plays sounds, forwards platform
 * actions to the BirdCallback and queues HTTP posts. Native code answers by loading javascript:
 * URLs, most of them posted to mHandler. All state is static, so there is one game view per
 * process.
 */
package com.mirorix.app.bird;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirorix.util.HttpPoster;
import com.mirorix.util.SysFunc;
import com.mirorix.util.bean.ScreenSize;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class AppBird {

	private static Activity context;
	private static WebView mWebView;
	/**
	 * snsAjax adds one entry here and posts one runnable that polls one entry, so adds and polls
	 * stay equal in number.
	 */
	private static Queue<BirdReq> queue = new ConcurrentLinkedQueue<BirdReq>();
	/**
	 * Set by loadImage and read later by its posted runnable.
	 */
	private static String url = "";
	/**
	 * Prefix a link must start with to stay in the WebView, and the base of the login and portal
	 * URLs.
	 */
	private static String gameurl;
	private static ProgressDialog mSpinner;

	/**
	 * Defaults until init sets platform and channel; version is replaced by SysFunc.version.
	 */
	public static int platform = 18;// 平台id
	public static String channel = "0";// 渠道id
	public static String version = "0";// 版本号
	public static String os = "android";// 系统
	/**
	 * Put into the login URL and the servers script by gameLogin; this class never assigns it, so
	 * callers set it before gameLogin.
	 */
	public static String token = "";
	private static ScreenSize size;
	/**
	 * Two players, so a looping background track and a one-shot effect can sound at the same time.
	 */
	private static MediaPlayer mpBg = new MediaPlayer();
	private static MediaPlayer mpAction = new MediaPlayer();
	/**
	 * Name of the current background track, kept so musicResume can restart it; it is null after
	 * musicBgStop.
	 */
	private static String mpFile = null;
	private static Handler mHandler = new Handler();
	private static BirdCallback birdCallback;

	public static void musicBgPlay(String file) {
		try {
			mpBg.reset();
			AssetFileDescriptor fd = context.getAssets().openFd("sound/" + file+ ".mp3");
			mpBg.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),fd.getLength());
			fd.close();
			mpBg.prepare();
			mpBg.start();
			mpBg.setLooping(true);
			// Recorded only after start succeeds, so a failed load keeps the previous name.
			mpFile = file;
		} catch (Exception e) {

		}
	}

	/**
	 * Restarts the track from the beginning, not from where it paused, because musicBgPlay resets
	 * the player.
	 */
	public static void musicResume() {
		if (mpFile != null) {
			musicBgPlay(mpFile);
		}
	}

	public static void musicPause() {
		try {
			mpBg.pause();
		} catch (Exception e) {

		}
	}

	/**
	 * Pauses rather than stops, and clears mpFile so a later musicResume does nothing.
	 */
	public static void musicBgStop() {
		try {
			mpBg.pause();
			mpFile=null;
		} catch (Exception e) {

		}
	}

	/**
	 * Each call resets mpAction, which cuts off any effect still playing.
	 */
	public static void musicAction(String file) {
		try {
			mpAction.reset();
			AssetFileDescriptor fd = context.getAssets().openFd("sound/" + file+ ".mp3");
			mpAction.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
					fd.getLength());
			fd.close();
			mpAction.prepare();
			mpAction.start();
		} catch (Exception e) {

		}
	}

	/**
	 * Must run before the activity sets its content, because requestWindowFeature is called here.
	 */
	public static void init(Activity activity, int plat, String src,String gameUrl, BirdCallback callback) {

		context = activity;
		platform = plat;
		birdCallback = callback;
		channel = src;
		gameurl = gameUrl;
		mSpinner = new ProgressDialog(context);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		version = SysFunc.version(context);
		context.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕不灭屏
		// isWap reads size, so size must be set before the branch below.
		size = SysFunc.getScreenSize(context);

		// Narrow screens keep a window progress feature; wide ones go landscape and full screen
		// with no title.
		if (isWap()) {
			context.requestWindowFeature(Window.FEATURE_PROGRESS);
		} else {
			context.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏显示
			context.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
		}
	}

	public static void initWebview() {

		// Builds the view only once; later calls do nothing while mWebView is set.
		if (mWebView == null) {
			LinearLayout webViewContainer = new LinearLayout(context);
			if (isWap()) {
				mWebView = new WebView(context);
			} else {
				mWebView = new WebView(context);
			}

			// 启用javascript
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setDomStorageEnabled(true);// 支持localstorage
				mWebView.getSettings().setAllowFileAccess(true);
				// 设置数据库缓存路径
				mWebView.getSettings().setDatabasePath("/data/data/"+mWebView.getContext().getPackageName() + "/databases/");
				mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				if (!isWap()) {
					mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				}
				// 取消滚动条白边效果
				mWebView.setScrollbarFadingEnabled(true);
				mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				mWebView.setWebChromeClient(new WebChromeClient() {
							public void onProgressChanged(WebView view,int progress) {
								// WebView progress runs 0 to 100 and the window progress bar 0 to
								// 10000, so 45 becomes 4500.
								context.setProgress(progress * 100);
							}
						});
				mWebView.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view,String url) {
						// 游戏以外的链接交给浏览器打开,不带ssdObj
						if (!url.startsWith(gameurl) && !url.startsWith("file:///android_asset/")) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							return true;
						}
						if (isWap()) {
							// In wap mode these two paths are handled natively instead of being
							// loaded.
							if (url.indexOf("/go/plat.do") >= 0) {
								gameHome();
								return true;
							}
							if (url.indexOf("/pay/renren.do") >= 0) {
								// Fetches the order from the client api path and pays at price
								// 0.01 with amount times 100 as the quantity, so amount 5 gives
								// 500. Any fetch or parse error is ignored.
								String data = HttpPoster.get(url.replace("/pay/renren.do", "/api/pay/renrenclient.do"));
								try {
									JSONObject obj = new JSONObject(data);
									String orderid = obj.getString("orderId");
									Integer amount = obj.getInt("amount");
									birdCallback.snsPay(orderid, 0.01,amount*100);
								} catch (Exception e) {
								}
								return true;
							}
						}
						// Every other allowed link loads in this same WebView.
						view.loadUrl(url);
						return true;
					}
				});

				// 注册一个名为"ssdObj"的对象,供网页中的js调用
				mWebView.addJavascriptInterface(new Object() {
					// 设置背景音乐
					public void musicBgStart(String file) {
						musicBgPlay(file);
					}
					
					// 停止背景音乐
					public void musicBgStop() {
						AppBird.musicBgStop();
					}

					// 设置动作音乐
					public void musicAction(String file) {
						AppBird.musicAction(file);
					}

					// 登陆接口
					public void snsLogin() {
						birdCallback.snsLogin();
					}

					// 退出登陆
					public void snsLogout() {
						birdCallback.snsLogout();
					}

					// 注册接口
					public void snsReg() {
						birdCallback.snsReg();
					}

					// 退出游戏
					public void snsExit() {
						// gameExit only shows a confirm dialog, so birdCallback.snsExit runs
						// before the user chooses.
						gameExit();
						birdCallback.snsExit();
					}

					// 重新加载
					public void snsReload() {
						gameReLoad();
						birdCallback.snsReload();
					}

					// 首页
					public void snsHome() {
						birdCallback.snsHome();
					}

					// 检查版本
					public void snsVersion() {
						checkVersion();
						birdCallback.snsVersion();
					}

					// 下载
					public void snsDownload(String url) {
						birdCallback.snsDownload(url);
					}

					// 支付接口
					public void snsPay(String orderId, double goodsPrice,long goodsQuantity) {
						birdCallback.snsPay(orderId, goodsPrice, goodsQuantity);
					}

					// 支付wap
					public void snsWapPay(String url) {
						// The reply must contain orderId. It is paid as one item at 0.01, and any
						// error is ignored.
						String data = HttpPoster.get(url);
						try {
							JSONObject obj = new JSONObject(data);
							String orderid = obj.getString("orderId");
							this.snsPay(orderid, 0.01, 1);
						} catch (Exception e) {
						}
					}

					// 分享接口
					public void snsFeed(String words, String title,String content, String url, String img,String linkName, String link) {
						birdCallback.snsFeed(words, title, content, url, img,linkName, link);
					}

					// 上传用户信息
					public void snsUpload(String type, String appid, String sso) {
						birdCallback.snsUpload(type, appid, sso);
					}

					// 推送
					public void snsNotify(String tick, String content) {
						birdCallback.snsNotify(tick, content);
					}

					public void snsPrefecture() {
						birdCallback.snsPrefecture();
					}

					// 横竖屏切换
					public void snsSetscreen() {
						setScreen();
						System.out.println("---------------------");
					}

					// 排队发送请求,结果通过birdapi回调给网页
					public void snsAjax(String url, String data,String method) {
						// The arguments are copied into a queue entry because the actual post runs
						// later on mHandler.
						BirdReq req = new BirdReq();
						req.setUrl(url);
						req.setData(data);
						req.setMethod(method);
						queue.add(req);

						mHandler.post(new Runnable() {
							@Override
							public void run() {

								// Polls the head, which may not be the entry added by this call,
								// but each post removes exactly one entry.
								BirdReq req = queue.poll();
								String url = req.getUrl();
								String data = req.getData();
								if (data == null) {
									data = "";
								}
								String method = req.getMethod();
								// Sent as UTF-8 form data with 10000 as the timeout argument; a
								// null data becomes an empty body.
								String ret = HttpPoster.post(url, data,"application/x-www-form-urlencoded;charset=UTF-8","UTF-8", true, 10000);
								if (ret != null && ret.length() > 0) {
									// The reply is inserted as a raw JavaScript literal. For
									// example, method "list" with reply {"a":1} gives
									// birdapi.cbsuccess('list',{"a":1}). An empty reply calls
									// cberror with {}.
									mWebView.loadUrl("javascript:birdapi.cbsuccess('"+ method + "'," + ret + ")");
								} else {
									mWebView.loadUrl("javascript:birdapi.cberror('"+ method+ "',{})");
								}
							}
						});
					}
				}, "ssdObj");

				// Initial scale is one eighth of the screen width, so a width of 480 gives 60;
				// gameReLoad computes it the same way.
				int scale = size.getWidth() / 8;
				mWebView.setInitialScale(scale);

			webViewContainer.addView(mWebView);
			// Added on top of whatever content the activity already shows.
			context.addContentView(webViewContainer, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

	}

	// 进入游戏
	public static void gameLogin() {
		// Wap mode logs in through the server and loads the portal page; the wide mode drives the
		// already loaded page by script.
		if (isWap()) {
			mSpinner.show();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The reply must have an sso field, which goes into the portal URL together
					// with vp=2 and the channel.
					String data = HttpPoster.get(gameurl
							+ "api/login/platform.do?platform=" + platform
							+ "&token=" + token + "&src=" + channel);
					if (data != null && data.length() > 0) {

						try {
							JSONObject obj = new JSONObject(data);
							String url = gameurl + "portal.do?vp=2&sso="
									+ obj.getString("sso") + "&src=" + channel;
							mWebView.loadUrl(url);
						} catch (Exception e) {
							Toast.makeText(context, "登陆失败,请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
						// The spinner is dismissed on every path, so it does not stay on screen
						// after a failure.
						mSpinner.dismiss();
					} else {
						Toast.makeText(context, "登陆失败,请稍后再试",
								Toast.LENGTH_SHORT).show();
						mSpinner.dismiss();
					}

				}
			});
		} else {
			// initData posts its seed script first, and the handler runs posts in order, so the
			// data is in place before the servers call.
			initData();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:birdbiz.game.servers('"+ platform + "','" + token + "','" + version+ "')");
				}
			});

		}
	}

	// 重新加载
	public static void gameReLoad() {
		// Wap mode just reloads the bundled wap page; the wide mode also recomputes the scale and
		// reposts the client config.
		if (isWap()) {
			mWebView.loadUrl("file:///android_asset/wap.html");
		} else {
			size = SysFunc.getScreenSize(context);
			int scale = size.getWidth() / 8;
			mWebView.setInitialScale(scale);
			mWebView.loadUrl("file:///android_asset/html5.html");
			// initClient only posts its script, so the config call is queued right after loadUrl
			// starts the page.
			initClient();
		}

	}

	// 加载菜单
	public static void gameMenu() {
		if (!isWap()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:birdbiz.game.menu(" + platform+ ")");
				}
			});

		}
	}

	// 加载首页
	public static void gameHome() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:birdbiz.user.detail({})");
			}
		});
	}

	// 游戏退出
	public static void gameExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Kills the whole process instead of only finishing the activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});

		builder.create().show();
	}

	// 屏幕宽度小于600时按wap模式处理
	public static boolean isWap() {
		// Example: a width of 480 is wap, while 600 and 800 are not.
		if (size.getWidth() < 600)
			return true;
		return false;
	}

	// 等待框
	public static void processShow() {
		mSpinner.show();
	}

	public static void processHide() {
		mSpinner.dismiss();
	}

	/**
	 * load head image;
	 * */
	public static void loadImage(String u) {
		url = u;
		mHandler.post(new Runnable() {
			public void run() {
				Log.v("js", "javascript:birdbiz.user.head('" + url + "')");
				mWebView.loadUrl("javascript:birdbiz.user.head('" + url + "')");
			}
		});
	}

	private static void checkVersion() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:birdbiz.game.version(" + platform + ",'" + version + "')");
			}
		});
	}

	private static void initClient() {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:config.initClient(" + platform + ",'"+ channel + "','" + version + "','"+ os + "')");
			}
		});
	}

	private static void initData() {
		// The stored flag makes this a first-run step: once it is set, later logins skip
		// data.json.
		String first = SysFunc.storageGet(context, "mg_token", "initdata");
		if (first == null) {
			// The flag is written before the script runs, so a failed load is not tried again.
			SysFunc.storageSet(context, "mg_token", "initdata", "true");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String json = SysFunc.readAssetsFile(context, "data.json");
					mWebView.loadUrl("javascript:game.initdata(" + json + ")");
				}
			});
		}
	}

	/**
	 * 分享成功反馈
	 * */
	public static void feedReward() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:birdbiz.feed.success()");
			}
		});
	}

	/**
	 * 横屏全屏显示
	 * */
	public static void setScreen() {
		// Posted to mHandler because snsSetscreen reaches here from page script.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏显示
				context.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
						LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
			}
		});
	}

}
