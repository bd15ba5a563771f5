// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewClient (the old 2.x/3.x API is
// not served): hands the web view's load errors to the activity.
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	private final CordovaActivity cordova;

	public CordovaWebViewClient(CordovaActivity cordova, CordovaWebView view) {
		this.cordova = cordova;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		cordova.onReceivedError(errorCode, description, failingUrl);
	}
}
