// Stand-in for the JPush push client (cn.jpush.android.api.JPushInterface), which is not served:
// there is no push service here, so each call only logs what it is given under the tag "JPush".
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPush";
	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName() + (debugMode ? " (debug)" : ""));
	}

	public static void activityStarted(Activity activity) {
		Log.i(TAG, "activityStarted " + activity.getLocalClassName());
	}

	public static void activityStopped(Activity activity) {
		Log.i(TAG, "activityStopped " + activity.getLocalClassName());
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		Log.i(TAG, "alias " + alias + " tags " + tags);
	}
}
