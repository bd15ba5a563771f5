// Stand-in for Apache Cordova's org.apache.cordova.CordovaChromeClient (the old 2.x/3.x API is
// not served): the web view's chrome client, as the app builds it.
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

	public CordovaChromeClient(CordovaActivity cordova, CordovaWebView view) {
	}
}
