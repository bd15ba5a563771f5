/*
 * Script-facing bridge that reports a production, non-test phone and routes share calls from the
 * page to the WeChat, Sina Weibo and QQ plugins. The plugins are injected through setters after
 * construction. Each share method dereferences its plugin, so the matching setter must have run
 * first or the call throws NullPointerException.
 */
package com.dortelio.hubei.shiyan.jiaojing.js;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.dortelio.hubei.shiyan.jiaojing.qqshare.QQHaoYouSharePlugin;
import com.dortelio.hubei.shiyan.jiaojing.wxapi.WXEntryActivity;
import com.dortelio.hubei.shiyan.jiaojing.xlweiboapi.SinaWeiboPlugin;
import com.dortelio.mobile.js.JavascriptProxy;

import org.apache.cordova.CordovaActivity;

public class JMJavascriptProxy extends JavascriptProxy {
	private WXEntryActivity wxEntryActivity;
	private SinaWeiboPlugin sinaWeiboPlugin;
	private QQHaoYouSharePlugin qqHaoYouSharePlugin;

	public JMJavascriptProxy(CordovaActivity droidGap, Handler mHandler) {
		super(droidGap, mHandler);
	}
	
	@Override
	@JavascriptInterface
	public boolean isTest() {
		// Fixed answers: pages always see a production phone, never a test build.
		return false;
	}

	@Override
	@JavascriptInterface
	public boolean isProductPhone() {
		return true;
	}
	
	//================================ 第三方分享的接口定义 ==========================================================//
	public void setWxEntryActivity(WXEntryActivity wxEntryActivity) {
		this.wxEntryActivity = wxEntryActivity;
	}

	public void setSinaWeiboPlugin(SinaWeiboPlugin sinaWeiboPlugin) {
		this.sinaWeiboPlugin = sinaWeiboPlugin;
	}

	public void setQqHaoYouSharePlugin(QQHaoYouSharePlugin qqHaoYouSharePlugin) {
		this.qqHaoYouSharePlugin = qqHaoYouSharePlugin;
	}

	@Override
	@JavascriptInterface
	public void sendToWX(String title, String pic, String url,boolean isTimeline) {
		wxEntryActivity.sendMessage(title, pic, url,isTimeline);
	}

	@JavascriptInterface
	@Override
	public void shareToSinaWeibo(String txt) {
		// Both txt here and msg below use the title#picture#url format that the plugins split,
		// with the literal text null marking an absent part.
		sinaWeiboPlugin.sendRequest(txt);
	}

	@JavascriptInterface
	@Override
	public void shareTOQQHY(String msg) {
		qqHaoYouSharePlugin.sendRequest(msg);
	}

}
