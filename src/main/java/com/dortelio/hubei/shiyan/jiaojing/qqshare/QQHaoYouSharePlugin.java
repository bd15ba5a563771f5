/*
 * Shares a title, picture and link to QQ friends through the Tencent SDK. The constructor fixes
 * the local picture path from the activity's share parameters. init creates the SDK instance, and
 * sendRequest creates it first if init was skipped, then parses a '#'-separated message into a
 * share bundle. Every SDK callback deletes the local picture when one was used.
 */
package com.dortelio.hubei.shiyan.jiaojing.qqshare;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dortelio.hubei.shiyan.jiaojing.R;
import com.dortelio.mobile.DortelioAppActivity;
import com.dortelio.mobile.model.ShareBaseParams;

import java.io.File;

/**
 * QQ好友分享
 * 
 */
public class QQHaoYouSharePlugin {

	private final Activity cordovaActivity;
	private Tencent mTencent;
	private ShareBaseParams qqhyParams;
	private String sharePicName = "sharePic.jpg";
	private String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
	private String sharePicPath = null;

	public QQHaoYouSharePlugin(DortelioAppActivity cordovaActivity) {
		this.cordovaActivity = cordovaActivity;
		this.qqhyParams = cordovaActivity.getShareBaseParams();
		// Plain concatenation, so app_path must carry its own separators, e.g. root + "/dir/" +
		// "sharePic.jpg".
		sharePicPath = SDCARD_ROOT+qqhyParams.getApp_path()+sharePicName;
	}

	
	public void init() {
		// 创建Tencent实例
		mTencent = Tencent.createInstance(cordovaActivity.getString(R.string.app_qqapp_id),cordovaActivity.getApplicationContext());
	}

	public void sendRequest(String msg) {
		if (mTencent == null) {
			init();
		}

		final Activity activity = this.cordovaActivity;
		// Three parts are needed, and String.split drops trailing empty strings, so "a#b#" yields
		// two parts and msgs[2] throws; use the literal null for an absent part.
		String msgs[] = msg.split("#");
		final String title = msgs[0].trim();
		final String picurl = msgs[1].trim();
		final String url = msgs[2].trim();

		final Bundle params = new Bundle();
		params.putString("appName", qqhyParams.getApp_Name());
		params.putString("title", qqhyParams.getApp_Name() + "分享");
		params.putString("targetUrl", url.equals("null")?qqhyParams.getApp_share_url():url);

		// 分享纯文本、本地图片或网络图片
		if (!title.equals("null") && picurl.equals("null")) {
			params.putInt("req_type", 1);
			params.putString("summary", title);
		} else {
			if (!picurl.equals("null")) {
				if ("localPic".equals(picurl)) {
					params.putInt("req_type", 5);
					params.putString("imageLocalUrl", sharePicPath);
				} else {
					params.putInt("req_type", 1);
					params.putString("imageUrl", picurl);
					params.putString("summary", title);
				}
			}
		}

		mTencent.shareToQQ(activity, params, new IUiListener() {

			@Override
			public void onError(UiError ue) {
				delSharePic(picurl);
				Toast.makeText(activity, ue.errorMessage, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Object object) {
				delSharePic(picurl);
			}

			@Override
			public void onCancel() {
				delSharePic(picurl);
			}
		});
	}

	private void delSharePic(String picurl) {
		if ("localPic".equals(picurl)) {
			new File(sharePicPath).delete();
		}
	}
}
