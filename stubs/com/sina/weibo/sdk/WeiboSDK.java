// Stand-in for the old Sina Weibo share SDK (com.sina.weibo.sdk), which is not served: the share
// is handed to the Weibo app (package com.sina.weibo) with an intent when that app is installed,
// and the Weibo app's reply intent is read back into a BaseResponse.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboSDK {
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboAPI(context, appKey);
	}

	private static class WeiboAPI implements IWeiboAPI {
		private final Context context;
		private final String appKey;

		WeiboAPI(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			if (!isWeiboAppInstalled()) {
				return false;
			}
			context.sendBroadcast(new Intent("com.sina.weibo.sdk.Intent.ACTION_WEIBO_REGISTER")
					.setPackage(WEIBO_PACKAGE).putExtra("_weibo_appKey", appKey)
					.putExtra("_weibo_appPackage", context.getPackageName()));
			return true;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			// This stub treats support as the same as installation, while the real SDK also checks
			// that the installed Weibo app supports this share API.
			return isWeiboAppInstalled();
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			if (!isWeiboAppInstalled()) {
				return false;
			}
			WeiboMultiMessage message = request.multiMessage;
			Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY")
					.setPackage(WEIBO_PACKAGE).putExtra("_weibo_appKey", appKey)
					.putExtra("_weibo_appPackage", activity.getPackageName())
					.putExtra("_weibo_transaction", request.transaction);
			if (message.textObject != null) {
				intent.putExtra("_weibo_message_text", message.textObject.text);
				intent.putExtra("_weibo_message_action_url", message.textObject.actionUrl);
			}
			if (message.imageObject != null) {
				intent.putExtra("_weibo_message_image", message.imageObject.imageData);
				intent.putExtra("_weibo_message_image_title", message.imageObject.title);
			}
			activity.startActivity(intent);
			return true;
		}

		@Override
		public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
			response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
			handler.onResponse(response);
			return true;
		}
	}
}
