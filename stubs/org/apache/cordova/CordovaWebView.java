// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebView (the old 2.x/3.x API is not
// served): the app's WebView, with the one Cordova call the app makes.
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;

public class CordovaWebView extends WebView {

	public CordovaWebView(Context context) {
		super(context);
	}

	/** Loads the page here, or in the browser when openExternal. */
	public void showWebPage(String url, boolean openExternal, boolean clearHistory,
			HashMap<String, Object> params) {
		if (clearHistory) {
			clearHistory();
		}
		// Unlike Cordova, URLs off the whitelist still load in-app here.
		if (openExternal) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			loadUrl(url);
		}
	}
}
