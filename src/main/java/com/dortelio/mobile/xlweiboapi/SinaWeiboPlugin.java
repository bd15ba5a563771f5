/*
 * Shares text and images to Weibo through the Weibo SDK for a host Activity that must implement
 * IWeiboHandler.Response. init creates the API object, registers the activity as the response
 * listener and builds the local share-picture path. init must run before sendRequest or
 * onNewIntent, because both use mWeiboAPI. sendRequest parses a '#'-delimited string into a
 * WeiboMultiMessage and sends it, and onNewIntent passes later intents to the same listener.
 * ConstantS groups OAuth settings and request parameter names.
 */
package com.dortelio.mobile.xlweiboapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Util;
import com.dortelio.hubei.shiyan.jiaojing.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class SinaWeiboPlugin {
	
	/**
	 * Stays null until init runs.
	 */
	private IWeiboAPI mWeiboAPI = null;
	private String sharePicName = "sharePic.jpg";
	/**
	 * Read once, when the object is constructed.
	 */
	private String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
	/**
	 * Built in init by plain concatenation of SDCARD_ROOT, the app_path resource and sharePicName,
	 * so app_path must supply the separators on both sides.
	 */
	private String sharePicPath = null;
	private final Activity cordovaActivity;

	public SinaWeiboPlugin(Activity cordovaActivity) {
		this.cordovaActivity = cordovaActivity;
	}
	
	/**
	 * 初始化微博
	 */
	public void init() {
		mWeiboAPI = WeiboSDK.createWeiboAPI(cordovaActivity, cordovaActivity.getString(R.string.app_wbapp_id));
		// The cast throws ClassCastException if the activity does not implement
		// IWeiboHandler.Response.
		mWeiboAPI.responseListener(cordovaActivity.getIntent(), (IWeiboHandler.Response)cordovaActivity);
		sharePicPath = SDCARD_ROOT + cordovaActivity.getString(R.string.app_path) + sharePicName;
	}

	/**
	 * 分享内容格式为 "文字#图片地址#链接"，未提供的部分写作 "null"；图片地址为 "localPic" 时使用本地分享图片。
	 */
	public void sendRequest(String txt){
		// The app is registered again on every send, before any installation or support check.
		mWeiboAPI.registerApp();
		
		if (!mWeiboAPI.isWeiboAppInstalled()) {
			Toast.makeText(cordovaActivity, "\u951f\u65a4\u62f7\u672a\u951f\u65a4\u62f7\u88c5\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5fae\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u997a\u5e2e\u62f7\u88c5\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5fae\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u8c22\u8c22\u951f\u65a4\u62f7", Toast.LENGTH_LONG).show();
		} else if (mWeiboAPI.isWeiboAppSupportAPI()) {
			
			// "Hi#localPic#null" gives msg "Hi", picurl "localPic" and url "null". split drops
			// trailing empty parts, so all three fields must be present, with "null" for a missing
			// one.
			String[] msgs = txt.split("#");
			String msg = msgs[0].trim();
			String picurl = msgs[1].trim();
			String url = msgs[2].trim();
			WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
			
			// Text-only share, linked to the app_share_url resource. If both msg and picurl are
			// "null", no object is attached, yet the empty message is still sent.
			if (!msg.equals("null") && picurl.equals("null")) {
				TextObject textObject = new TextObject();
				textObject.text = msg;
				textObject.actionUrl = cordovaActivity.getString(R.string.app_share_url);
				weiboMultiMessage.textObject = textObject;
			} else if (!picurl.equals("null")) {
				try {
					if ("localPic".equals(picurl)) {
						File file = new File(sharePicPath);
						FileInputStream input = new FileInputStream(file);
						Bitmap bmp = BitmapFactory.decodeStream(input);
						input.close();
						// decodeStream returns null for unreadable data; raising IOException sends
						// this case to the shared failure toast, and nothing is sent.
						if (bmp == null) {
							throw new IOException(sharePicPath);
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The compressed bytes in baos are never read; the bitmap itself is
						// attached.
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						// The message text is used as the image's title, its description and the
						// attached text.
						ImageObject imageObject = new ImageObject();
						imageObject.identify = Util.generateId();
						imageObject.description = msg;
						imageObject.title = msg;
						imageObject.setImageObject(bmp);
						TextObject textObject = new TextObject();
						textObject.actionUrl = cordovaActivity.getString(R.string.app_share_url);
						textObject.text = msg; 
						weiboMultiMessage.imageObject = imageObject;
						weiboMultiMessage.textObject = textObject;
					} else {
						// The remote picture is downloaded on the calling thread before the
						// message is built.
						InputStream stream = new URL(picurl).openStream();
						Bitmap bmp = BitmapFactory.decodeStream(stream);
						stream.close();
						ImageObject imageObject = new ImageObject();
						imageObject.identify = Util.generateId();
						imageObject.description = msg;
						imageObject.title = msg;
						imageObject.setImageObject(bmp);
						TextObject textObject = new TextObject();
						if (!url.equals("null")) {
							picurl = url;
						}
						textObject.actionUrl = picurl;
						textObject.text = msg; 
						weiboMultiMessage.imageObject = imageObject;
						weiboMultiMessage.textObject = textObject;
					}
				} catch (MalformedURLException e) {
					// MalformedURLException is a subtype of IOException; both handlers show a
					// toast and return before any request is built.
					Toast.makeText(cordovaActivity, "\u951f\u65a4\u62f7\u53d6\u56fe\u7247\u5931\u951f\u65a4\u62f7", Toast.LENGTH_SHORT).show();
					return;
				} catch (IOException e) {
					Toast.makeText(cordovaActivity, "\u951f\u65a4\u62f7\u53d6\u56fe\u7247\u5931\u951f\u65a4\u62f7", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the request's transaction id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMultiMessage;
			mWeiboAPI.sendRequest(cordovaActivity, request);
		} else {
			Toast.makeText(cordovaActivity, "\u951f\u65a4\u62f7\u524d\u5fae\u951f\u65a4\u62f7\u951f\u82a5\u672c\u951f\u65a4\u62f7\u652f\u951f\u65a4\u62f7SDK\u951f\u65a4\u62f7\u951f\u65a4\u62f7", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * @see {@link Activity#onNewIntent}
	 */
	public void onNewIntent(Intent intent) {
		// Responses that arrive through a new intent reach the same activity listener that init
		// registered.
		mWeiboAPI.responseListener(intent, (IWeiboHandler.Response)cordovaActivity);
	}

	/**
	 * OAuth settings, plus the parameter names used in authorization requests.
	 */
	public interface ConstantS {
		String APP_KEY = "YOUR_APP_KEY"; // 应用的APP_KEY
		String REDIRECT_URL = "http://www.sina.com";
		/**
		 * OAuth2.0 授权时申请的权限，多个权限用逗号分隔。
		 */
		String SCOPE = "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write";

		public static final String USER_REDIRECT_URL = "redirect_uri";
		public static final String USER_SCOPE = "scope";

		public static final String CLIENT_ID = "client_id";
		public static final String RESPONSE_TYPE = "response_type";
		public static final String DISPLAY = "display";
		public static final String PACKAGE_NAME = "packagename";
		public static final String KEY_HASH = "key_hash";
	}
}
