// Stand-in for Apache Cordova's org.apache.cordova.LOG (the old 2.x/3.x API is not served):
// only the calls this app makes, written to android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {

	public static void i(String tag, String s) {
		Log.i(tag, s);
	}

	public static void e(String tag, String s) {
		Log.e(tag, s);
	}
}
