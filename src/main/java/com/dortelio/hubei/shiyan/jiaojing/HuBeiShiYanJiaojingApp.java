/*
 * Wires the web-app activity to three share integrations: it installs a JMJavascriptProxy whose
 * handler wraps upPayCallback, then initShare creates the WeChat, Sina Weibo and QQ friend plugins
 * and hands each to that proxy so page script can reach them. New intents go to the Weibo plugin,
 * which delivers share results.
 */
package com.dortelio.hubei.shiyan.jiaojing;

import android.content.Intent;
import android.os.Handler;

import com.dortelio.hubei.shiyan.jiaojing.js.JMJavascriptProxy;
import com.dortelio.hubei.shiyan.jiaojing.qqshare.QQHaoYouSharePlugin;
import com.dortelio.hubei.shiyan.jiaojing.wxapi.WXEntryActivity;
import com.dortelio.hubei.shiyan.jiaojing.xlweiboapi.SinaWeiboPlugin;
import com.dortelio.mobile.DortelioAppActivity;

public class HuBeiShiYanJiaojingApp extends DortelioAppActivity {
	WXEntryActivity wxEntryActivity = null;
	QQHaoYouSharePlugin qqHaoYouSharePlugin = null;
	final SinaWeiboPlugin sinaWeiboPlugin = new SinaWeiboPlugin(this);

	@Override
	public boolean ignoreReceivedErrorUrl(String failingUrl) {
		return  "http://app-host.example/html/ip.html".equalsIgnoreCase(failingUrl);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// sinaWeiboPlugin.onNewIntent uses the plugin's API object, which exists only after
		// initShare has run sinaWeiboPlugin.init().
		super.onNewIntent(intent);
		// 新浪微博客户端返回的分享结果
		sinaWeiboPlugin.onNewIntent(intent);
	}

	@Override
	protected void initJavascriptProxy() {
		jsProxy = new JMJavascriptProxy(this, new Handler(upPayCallback));
	}

	@Override
	public void initShare() {
		// 微信插件
		wxEntryActivity = new WXEntryActivity(this);
		// onCreate is called by hand because this object is built with new, not started by the
		// system.
		wxEntryActivity.onCreate();
		// Each instanceof guard skips wiring when a different proxy is installed; the plugin is
		// still created but script cannot reach it.
		if (jsProxy instanceof JMJavascriptProxy) {
			((JMJavascriptProxy) jsProxy).setWxEntryActivity(wxEntryActivity);
		}
		// 新浪微博插件
		sinaWeiboPlugin.init();
		if (jsProxy instanceof JMJavascriptProxy) {
			((JMJavascriptProxy) jsProxy).setSinaWeiboPlugin(sinaWeiboPlugin);
		}
		// QQ好友分享插件
		qqHaoYouSharePlugin = new QQHaoYouSharePlugin(this);
		qqHaoYouSharePlugin.init();
		if (jsProxy instanceof JMJavascriptProxy) {
			((JMJavascriptProxy) jsProxy).setQqHaoYouSharePlugin(qqHaoYouSharePlugin);
		}
	}
}
