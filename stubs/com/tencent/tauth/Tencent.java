// Stand-in for the QQ open SDK (com.tencent.tauth), which is not served: shareToQQ hands the
// share parameters to the QQ app (package com.tencent.mobileqq) with an intent when QQ is
// installed; when it is not, the listener's onError says so. QQ's own answer would come back from
// QQ, which this stand-in does not receive, so it calls no other outcome.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError("未安装QQ，请先安装QQ"));
			return;
		}
		activity.startActivity(new Intent("com.tencent.mobileqq.action.SHARE").setPackage(QQ_PACKAGE)
				.putExtra("appId", appId).putExtras(params));
	}
}
