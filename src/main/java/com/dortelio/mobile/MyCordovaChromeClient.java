/*
 * A Cordova chrome client with no overrides of its own; the constructor only narrows the activity
 * argument to the app's activity type.
 */
package com.dortelio.mobile;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;

public class MyCordovaChromeClient extends CordovaChromeClient {

	public MyCordovaChromeClient(DortelioAppActivity activity, CordovaWebView view) {
		super(activity, view);
	}
}
