// Stand-in for the UnionPay payment client (com.unionpay.UPPayAssistEx), a payment service that is
// not served. It never pays: it starts the UnionPay control (package com.unionpay.uppay) for a
// result, and the result (extra "pay_result") only ever comes back from that control.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class UPPayAssistEx {
	private static final String UPPAY_PACKAGE = "com.unionpay.uppay";

	/** Returns -1 when the control is not installed, else starts it and returns 0. */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		try {
			activity.getPackageManager().getPackageInfo(UPPAY_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
		Intent intent = new Intent("com.unionpay.uppay.PAY").setPackage(UPPAY_PACKAGE);
		intent.putExtra("spId", spId).putExtra("sysProvider", sysProvider).putExtra("tn", tn)
				.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return 0;
	}

	public static void installUPPayPlugin(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + UPPAY_PACKAGE))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
