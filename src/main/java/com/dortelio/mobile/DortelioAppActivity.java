/*
 * Hosts the Cordova web app and connects native features to it through one JavascriptProxy.
 * onCreate builds the proxy, hands it to the payment callback, loads the start URL and then
 * attaches the share plugins to it. The page reaches all of them through the object it sees as
 * "JsProxy". Payment results come back in onActivityResult and are passed to the page through the
 * same proxy. A screen-bright wake lock is held only while keepScreenOn is set and the activity is
 * resumed. Lookup, connect and missing-file load errors go either to a configured error page or to
 * a dialog that closes the activity.
 */
package com.dortelio.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.dortelio.hubei.shiyan.jiaojing.R;
import com.dortelio.mobile.js.JavascriptProxy;
import com.dortelio.mobile.model.ShareBaseParams;
import com.dortelio.mobile.qqshare.QQHaoYouSharePlugin;
import com.dortelio.mobile.uppay.UpPayCallback;
import com.dortelio.mobile.wxapi.WXEntryActivity;
import com.dortelio.mobile.xlweiboapi.SinaWeiboPlugin;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class DortelioAppActivity extends CordovaActivity implements IWeiboHandler.Response {
	/**
	 * Static handle to the most recently constructed instance, set in the constructor;
	 * getCordovaWebView reads appView through it rather than through this.
	 */
	public static DortelioAppActivity app = null;
	
	/**
	 * The payment callback also serves as the Handler.Callback of the proxy's Handler, and it
	 * receives the proxy itself in onCreate.
	 */
	protected final UpPayCallback upPayCallback = new UpPayCallback(this);
	private ShareBaseParams shareBaseParams = null;
	/**
	 * Static, so it outlives the instance; it is cleared in onDestroy.
	 */
	public static String remindUrl = null;
	
	WXEntryActivity wxEntryActivity = null;//微信分享实现
	final SinaWeiboPlugin sinaWeiboPlugin = new SinaWeiboPlugin(this);
	QQHaoYouSharePlugin qqHaoYouSharePlugin = null;
	
	protected JavascriptProxy jsProxy = null;
	PowerManager powerManager=null;
	/**
	 * Created in onCreate but never acquired there; only onResume and setKeepScreenOn acquire it.
	 */
	WakeLock wakeLock =null;
	
	private boolean keepScreenOn = false;//保持屏幕唤醒
	/**
	 * Records whether wakeLock is currently held, so that every acquire is matched by exactly one
	 * release however often the lifecycle methods and setKeepScreenOn run.
	 */
	private boolean isScreenOn = false;//屏幕唤醒标记
	
	public DortelioAppActivity(){
		super();
		app = this;
	}
	
	/**
	 * Reads the app name, share URL and path from string resources; getShareBaseParams returns
	 * null until onCreate has run this.
	 */
	private void initShareBaseParams(){
		shareBaseParams = new ShareBaseParams();
		shareBaseParams.setApp_Name(this.getString(R.string.app_name));
		shareBaseParams.setApp_share_url( this.getString(R.string.app_share_url));
		shareBaseParams.setApp_path( this.getString(R.string.app_path));
	}
	
	public CordovaWebView getCordovaWebView(){
		return app.appView;
	}
	
    /**
     * Called when the activity is first created.
     */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setIntegerProperty("backgroundColor", 0xffe5e5e5);
        // Must run before init(), which dereferences jsProxy, and before initShare, which hands
        // each plugin to it.
        initJavascriptProxy();
        upPayCallback.setJsProxy(jsProxy);
        super.loadUrl(Config.getStartUrl());
        
        initShareBaseParams();
        
        initShare();
        
        initJPush();
        
		// The lock is only created here; it stays unheld until resume or setKeepScreenOn(true).
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Lock");
    }
	
	
	/**
	 * Each plugin is initialised before it is handed to the proxy, so page calls never reach an
	 * uninitialised plugin.
	 */
	public void initShare(){
		wxEntryActivity = new WXEntryActivity(this);
    	wxEntryActivity.onCreate();
    	jsProxy.setWxEntryActivity(wxEntryActivity);
        
        sinaWeiboPlugin.init();
        jsProxy.setSinaWeiboPlugin(sinaWeiboPlugin);
        
        qqHaoYouSharePlugin = new QQHaoYouSharePlugin(this);
        qqHaoYouSharePlugin.init();
        jsProxy.setQqHaoYouSharePlugin(qqHaoYouSharePlugin);
	}
	
	@Override
	public void init() {
		// Uses the custom view so that keyboard visibility can be tracked from resizes.
		MyCordovaWebView cv = new MyCordovaWebView(this);
		cv.getSettings().setAppCacheEnabled(true);
		
		// The page sees the proxy as window.JsProxy; the proxy also keeps the view so it can call
		// back into it.
		cv.addJavascriptInterface(jsProxy, "JsProxy");
        jsProxy.setAppView(cv);
        
		init(cv, new MyCordovaWebViewClient(this, cv), new MyCordovaChromeClient(this, cv));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static URL so that a later instance does not inherit it.
		remindUrl = null;
		clearCache();
	}
	
	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * 
	 * 银联支付返回接口
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no data, no extras or a blank pay_result go to Cordova's handler; only a
		// non-blank pay_result is consumed here and is never passed to super.
		if(data == null ){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		Log.i("uppay", "requestCode:"+requestCode+" resultCode:"+resultCode);
		String msg = "";
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		if (data.getExtras() == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		String str = data.getExtras().getString("pay_result");
		if(str == null || str.trim().length() == 0){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// The match ignores case, and msg is only logged. For example "Cancel" logs the cancel
		// message, while an unknown value logs an empty message. In both cases the raw string is
		// still sent to the page.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		Log.i("payResult", msg);
		getJavascriptProxy().firePayCallbackEvent(str);
	}
	
	private void initJPush(){
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(getApplicationContext());     		// 初始化 JPush
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The push library is notified of each start and stop so it can track the visible
		// activity.
		JPushInterface.activityStarted(this);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		JPushInterface.activityStopped(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Releases on pause so the screen can sleep in the background; keepScreenOn is left alone,
		// so onResume takes the lock again.
		if(wakeLock != null && isScreenOn){
			wakeLock.release();
			isScreenOn = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if(wakeLock != null && !isScreenOn && keepScreenOn){
			wakeLock.acquire();
			isScreenOn = true;
		}
	}
	
	protected void initJavascriptProxy(){
		jsProxy = new JavascriptProxy(this, new Handler(upPayCallback));
	}
	
	public JavascriptProxy getJavascriptProxy(){
		return this.jsProxy;
	}
	
	/**
	 * Only this one URL, compared ignoring case, is skipped; null or any other URL gives false.
	 */
	public boolean ignoreReceivedErrorUrl(String failingUrl){
		if("http://portal.example/html/ip.html".equalsIgnoreCase(failingUrl)){
			return true;
		}
		return false;
	}
	
	@Override
	public void onReceivedError(final int errorCode, final String description,
			final String failingUrl) {
		Log.d("DortelioAppActivity", "onReceivedError:"+errorCode+" "+description+" "+failingUrl);
		if(ignoreReceivedErrorUrl(failingUrl)){
			return ;
		}
		// Only these three codes are handled here; every other code falls through to Cordova's
		// default handling.
		switch(errorCode){
		case WebViewClient.ERROR_HOST_LOOKUP:  //-2
		case WebViewClient.ERROR_CONNECT:    //-6
		case WebViewClient.ERROR_FILE_NOT_FOUND:   //-14
		
			final String errorUrl = this.getStringProperty("errorUrl", null);
			// The error page must be a file URL or whitelisted, and must differ from the failing
			// URL, so a failing error page does not reload itself endlessly.
			if(errorUrl != null && (errorUrl.startsWith("file://") || Config.isUrlWhiteListed(errorUrl))
					&& !failingUrl.equals(errorUrl)){
				final DortelioAppActivity activity = this;
				this.runOnUiThread(new Runnable() {
					public void run() {
						activity.spinnerStop();
						activity.appView.showWebPage(errorUrl, false, true, null);
					}
				});
			}else{
				final DortelioAppActivity activity = this;
				this.runOnUiThread(new Runnable() {
					public void run() {
						// The web view is hidden so that the dialog shows over an empty screen,
						// and exit=true closes the activity when it is confirmed.
						activity.appView.setVisibility(View.GONE);
						displayErrorMySelf("网络异常", "网络异常，请查看网络连接。 (" + errorCode + ")", "确定", true);
					}
				});
			}
			break;
		default:
			super.onReceivedError(errorCode, description, failingUrl);
		}
	}
	
	/**
	 * Shows a non-cancelable dialog on the UI thread, so only its button dismisses it. If building
	 * or showing the dialog throws, the activity is finished instead.
	 */
	public void displayErrorMySelf(final String title,
			final String message,final String button,final boolean exit) {
		this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							AlertDialog.Builder dlg = new AlertDialog.Builder(
									DortelioAppActivity.this);
							dlg.setMessage(message);
							dlg.setTitle(title);
							dlg.setCancelable(false);
							dlg.setPositiveButton(button,
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											if(exit){
												finish();
											}
										}
									});
							dlg.create();
							dlg.show();
						} catch (Exception e) {
							finish();
						}
					}
				});
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only codes 0, 1 and 2 show a toast; any other code is ignored silently.
		switch (baseResp.errCode) {
		case 0: // 成功
			Toast.makeText(this, "发送新浪微博分享成功！", Toast.LENGTH_LONG).show();
			break;
		case 1: // 取消
			Toast.makeText(this, "您取消新浪微博分享！", Toast.LENGTH_LONG).show();
			break;
		case 2: // 失败
			Toast.makeText(this, "发送新浪微博失败！"+baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public ShareBaseParams getShareBaseParams(){
		return this.shareBaseParams;
	}

	public boolean isKeepScreenOn() {
		return keepScreenOn;
	}

	/**
	 * Takes effect at once: the lock is acquired or released immediately. A repeated call with the
	 * same value does nothing, because isScreenOn already matches it.
	 */
	public void setKeepScreenOn(boolean keepScreenOn) {
		this.keepScreenOn = keepScreenOn;
		if(wakeLock != null && keepScreenOn && !isScreenOn){
			wakeLock.acquire();
			isScreenOn = true;
		}else if(wakeLock != null && !keepScreenOn && isScreenOn){
			wakeLock.release();
			isScreenOn = false;
		}
	}
}
