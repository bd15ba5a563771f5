// Stand-in for Apache Cordova's org.apache.cordova.CordovaActivity (the old 2.x/3.x API is not
// served): the activity that reads config.xml, holds the web view (appView) and loads pages into
// it. Preferences and properties live in the intent's extras. It shows no loading spinner.
package org.apache.cordova;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class CordovaActivity extends Activity {
	public CordovaWebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.init(this);
	}

	public void init() {
		CordovaWebView webView = new CordovaWebView(this);
		init(webView, new CordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
	}

	public void init(CordovaWebView webView, CordovaWebViewClient webViewClient,
			CordovaChromeClient webChromeClient) {
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.setBackgroundColor(getIntent().getIntExtra("backgroundColor", Color.BLACK));
		appView = webView;
		setContentView(webView);
	}

	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public String getStringProperty(String name, String defaultValue) {
		String value = getIntent().getStringExtra(name);
		return value == null ? defaultValue : value;
	}

	/** Shows the errorUrl page when it is set and allowed, else a dialog that closes the app. */
	public void onReceivedError(int errorCode, String description, final String failingUrl) {
		final String errorUrl = getStringProperty("errorUrl", null);
		if (errorUrl != null && (errorUrl.startsWith("file://") || Config.isUrlWhiteListed(errorUrl))
				&& !failingUrl.equals(errorUrl)) {
			appView.showWebPage(errorUrl, false, true, null);
			return;
		}
		appView.setVisibility(View.GONE);
		new AlertDialog.Builder(this).setTitle("Application Error")
				.setMessage(description + " (" + failingUrl + ")").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}

	public void clearCache() {
		if (appView != null) {
			appView.clearCache(true);
		}
	}

	/** Goes back one page in the web view; false when there is none. */
	public boolean backHistory() {
		if (appView != null && appView.canGoBack()) {
			appView.goBack();
			return true;
		}
		return false;
	}

	/**
	 * Empty here; Cordova's version dismisses its loading spinner.
	 */
	public void spinnerStop() {
	}

	public Activity getActivity() {
		return this;
	}

	public Context getContext() {
		return this;
	}
}
