/*
 * A Cordova web view client that adds no behaviour; its constructor accepts only the app's own
 * activity type and passes both arguments up unchanged.
 */
package com.dortelio.mobile;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * 页面加载客户端，加载错误交由 DortelioAppActivity.onReceivedError 处理
 */
public class MyCordovaWebViewClient extends CordovaWebViewClient {

	public MyCordovaWebViewClient(DortelioAppActivity activity, CordovaWebView view) {
		super(activity, view);
	}
}
