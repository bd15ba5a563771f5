/*
 * Shares a message to QQ friends through the Tencent SDK. sendRequest creates the Tencent instance
 * on first use, splits a '#'-separated string into title, picture and link, builds the share
 * Bundle from those parts and the app's ShareBaseParams, and deletes the local snapshot in every
 * listener outcome when that snapshot was the picture.
 */
package com.dortelio.mobile.qqshare;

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
 */
public class QQHaoYouSharePlugin {

	private Tencent mTencent;
	private final Activity cordovaActivity;
	private ShareBaseParams qqhyParams;
	// 分享图片
	private String sharePicName = "sharePic.jpg";
	// 文件存放路径
	private String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
	private String sharePicPath = null;
	
	public QQHaoYouSharePlugin(DortelioAppActivity activity) {
		cordovaActivity = activity;
		qqhyParams = activity.getShareBaseParams();
		// Full path of the snapshot; the app path from ShareBaseParams must end in a separator for
		// the name to join correctly.
		sharePicPath = SDCARD_ROOT + qqhyParams.getApp_path() + sharePicName;
	}
	
	/** 初始化action */
	public void init() {
		mTencent = Tencent.createInstance(cordovaActivity.getString(R.string.app_qqapp_id),cordovaActivity.getApplicationContext());
	}
	
	/** 发出分享信息 */
	public void sendRequest(String msg) {
		if (mTencent == null) {
			init();
		}
		// msg needs at least three '#'-separated parts, and the literal 'null' marks an empty one,
		// e.g. 'Hi#localPic#null' shares the local snapshot with the default share URL.
		String[] msgs = msg.split("#");
		String title = msgs[0].trim();
		final String picurl = msgs[1].trim();
		String url = msgs[2].trim();
		final Bundle params = new Bundle();
		params.putString("appName", qqhyParams.getApp_Name());
		params.putString("title", title);
		if(url.equals("null")) {
			url = qqhyParams.getApp_share_url();
		}
		params.putString("targetUrl", url);
		// Text without picture sends req_type 1 with the title as summary; 'localPic' sends
		// req_type 5 with the snapshot path; any other picture is sent as imageUrl; when title and
		// picture are both 'null' no req_type is set.
		if (!title.equals("null") && picurl.equals("null")) {
			params.putInt("req_type", 1);
			params.putString("summary", title);
		} else if(!picurl.equals("null")){
			if("localPic".equals(picurl)) {
				params.putInt("req_type", 5);
				params.putString("imageLocalUrl", sharePicPath);
			} else {
				params.putInt("req_type", 1);
				params.putString("imageUrl", picurl);
				params.putString("summary", title);
			}
		}
		mTencent.shareToQQ(cordovaActivity, params, new IUiListener() {
			@Override
			public void onError(UiError ue) {
				delSharePic(picurl);
				Toast.makeText(cordovaActivity, ue.errorMessage, Toast.LENGTH_LONG).show();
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
	
	/**
	 * Only the local snapshot is deleted; a remote image URL leaves nothing on disk.
	 */
	private void delSharePic(String picurl) {
		if ("localPic".equals(picurl)) {
			new File(sharePicPath).delete();
		}
	}
}
