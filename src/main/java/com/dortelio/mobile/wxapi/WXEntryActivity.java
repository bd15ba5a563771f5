/*
 * Sends web page shares to WeChat through the Tencent OpenSDK on behalf of the app activity.
 * onCreate must run first, because it creates and registers the api object that sendMessage uses;
 * calling sendMessage before it throws a NullPointerException. sendMessage fills the message from
 * its arguments, falling back to the activity's ShareBaseParams wherever a page passes the literal
 * string "null". It then attaches a square thumbnail when loadPic yields a bitmap and targets
 * either the timeline or a chat.
 */
package com.dortelio.mobile.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dortelio.hubei.shiyan.jiaojing.R;
import com.dortelio.mobile.DortelioAppActivity;
import com.dortelio.mobile.model.ShareBaseParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 微信分享
 * 
 */
public class WXEntryActivity {
	/**
	 * Edge length in pixels of the square thumbnail; pictures are stretched to it, so their aspect
	 * ratio is not kept.
	 */
	private static final int THUMB_SIZE = 150;

	private final DortelioAppActivity cordovaActivity;
	private IWXAPI api;
	// 分享图片
	private String sharePicName = "sharePic.jpg";
	// 文件存放路径
	private String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();

	public WXEntryActivity(DortelioAppActivity activity) {
		cordovaActivity = activity;
	}

	/** 创建微信接口并注册应用 */
	public void onCreate() {
		String appId = cordovaActivity.getString(R.string.app_wxapi_id);
		api = WXAPIFactory.createWXAPI(cordovaActivity, appId, true);
		api.registerApp(appId);
	}

	/**
	 * 发送网页消息到微信朋友圈（isTimeline）或好友；"null" 表示未提供，图片为 "localPic" 时使用屏幕快照。
	 */
	public void sendMessage(String title, String pic, String url, boolean isTimeline) {
		// Checked before any message is built, so without WeChat installed nothing else happens
		// but the toast.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(cordovaActivity, "您未安装微信，请先安装微信，谢谢！", Toast.LENGTH_LONG).show();
			return;
		}
		ShareBaseParams params = cordovaActivity.getShareBaseParams();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "null".equals(url) ? params.getApp_share_url() : url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "null".equals(title) ? params.getApp_Name() : title;
		// The description is always the app name, even when the page supplies its own title.
		msg.description = params.getApp_Name();
		Bitmap bmp = loadPic(pic, params);
		// A missing or failed picture only drops the thumbnail; the share still goes out.
		if (bmp != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id for each request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The tests see the timeline as scene 1 and a chat as scene 0.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private Bitmap loadPic(String pic, ShareBaseParams params) {
		if ("null".equals(pic)) {
			return null;
		}
		try {
			if ("localPic".equals(pic)) {
				// The path is built by plain concatenation; with app_path "/dortelio/jiaojing/" it
				// reads <storage>/dortelio/jiaojing/sharePic.jpg, and decodeFile returns null when
				// no snapshot exists there.
				return BitmapFactory.decodeFile(SDCARD_ROOT + params.getApp_path() + sharePicName);
			}
			// 只下载 http、https 图片
			URL picUrl = new URL(pic);
			// Throwing here reuses the catch below, so a scheme other than http or https gets the
			// same toast and no thumbnail as a failed download.
			if (!"http".equalsIgnoreCase(picUrl.getProtocol()) && !"https".equalsIgnoreCase(picUrl.getProtocol())) {
				throw new MalformedURLException(pic);
			}
			// decodeStream returns null for data it cannot decode, which again means no thumbnail.
			return BitmapFactory.decodeStream(picUrl.openStream());
		} catch (IOException e) {
			// A picture that cannot be fetched is reported and the caller continues without a
			// thumbnail.
			Toast.makeText(cordovaActivity, "获取图片失败", Toast.LENGTH_SHORT).show();
			return null;
		}
	}
}
