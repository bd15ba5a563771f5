/*
 * Shares text, a saved local picture or a downloaded web picture to the Sina Weibo client. init
 * must run before sendRequest or onNewIntent: it creates the API object, registers the activity as
 * response handler for the launch intent and fixes the local picture path. sendRequest checks that
 * the client is installed and supports the API, builds a multi-message from a '#'-separated string
 * and sends it. onNewIntent passes later intents back so the activity receives results.
 */
package com.dortelio.hubei.shiyan.jiaojing.xlweiboapi;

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

/**
 * 新浪微博插件
 * 
 */
public class SinaWeiboPlugin {

	/**
	 * Must implement IWeiboHandler.Response, because init and onNewIntent cast it and would throw
	 * ClassCastException otherwise.
	 */
	private final Activity cordovaActivity;
	private IWeiboAPI mWeiboAPI = null;
	private String sharePicName = "sharePic.jpg";
	private String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
	private String sharePicPath = null;

	public SinaWeiboPlugin(Activity cordovaActivity) {
		this.cordovaActivity = cordovaActivity;
	}

	public void init() {
		mWeiboAPI = WeiboSDK.createWeiboAPI(cordovaActivity, cordovaActivity.getString(R.string.app_wbapp_id));
		mWeiboAPI.responseListener(cordovaActivity.getIntent(),(IWeiboHandler.Response) cordovaActivity);
		// Same concatenation as the QQ plugin but with app_path from resources; both use the same
		// file name, so they share one picture file when the paths agree.
		sharePicPath = SDCARD_ROOT+cordovaActivity.getString(R.string.app_path)+sharePicName;
	}

	public void sendRequest(String txt) {
		mWeiboAPI.registerApp();
		if (!mWeiboAPI.isWeiboAppInstalled()) {
			Toast.makeText(cordovaActivity, "您未安装新浪微博，请先安装新浪微博，谢谢！", Toast.LENGTH_LONG).show();
		} else {
			if (mWeiboAPI.isWeiboAppSupportAPI()) {
				// Same three-part format as the QQ plugin; fewer than three non-empty parts make
				// msgs[1] or msgs[2] throw.
				String msgs[] = txt.split("#");

				String msg = msgs[0].trim();
				String picurl = msgs[1].trim();
				String url = msgs[2].trim();
				WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
				
				// Example: "Hi#null#null" sends text only, linked to the app share URL. With both
				// msg and picurl null, the message is sent with no object set.
				if (!msg.equals("null") && picurl.equals("null")) {
					TextObject textObject = new TextObject();
					textObject.text = msg;
					textObject.actionUrl = cordovaActivity.getString(R.string.app_share_url);
					weiboMultiMessage.textObject = textObject;
				} else {
					if (!picurl.equals("null")) {
						try {
							Bitmap bmp = null;
							ImageObject imageObject = null;

							// "localPic" reads the saved file; a file that cannot be decoded is
							// reported as a failed image load.
							if ("localPic".equals(picurl)) {
								File file = new File(sharePicPath);
								FileInputStream input = new FileInputStream(file);
								bmp = BitmapFactory.decodeStream(input); 
								input.close();
								if (bmp == null) {
									throw new IOException(sharePicPath);
								}
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								imageObject = new ImageObject();
								imageObject.identify = Util.generateId();
								imageObject.description = msg;
								imageObject.title = msg;
								imageObject.setImageObject(bmp);
								TextObject textObject = new TextObject();
								// Local pictures always link to the app share URL; the url part is
								// ignored here.
								textObject.actionUrl = cordovaActivity.getString(R.string.app_share_url);
								textObject.text = msg;
								weiboMultiMessage.imageObject = imageObject;
								weiboMultiMessage.textObject = textObject;
							} else {
								// Only http and https pass; any other scheme goes to the
								// MalformedURLException handler, like an address that cannot be
								// parsed.
								URL url2 = new URL(picurl);
								String protocol = url2.getProtocol();
								if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
									throw new MalformedURLException(picurl);
								}
								// openStream blocks the calling thread until the picture is
								// fetched.
								InputStream stream = url2.openStream();
								bmp = BitmapFactory.decodeStream(stream);
								stream.close();

								imageObject = new ImageObject();
								imageObject.identify = Util.generateId();
								imageObject.description = msg;
								imageObject.title = msg;
								imageObject.setImageObject(bmp);
								TextObject textObject = new TextObject();
								// With url given as null, the post links to the picture address
								// itself.
								textObject.actionUrl = url.equals("null") ? picurl : url;
								textObject.text = msg;
								weiboMultiMessage.imageObject = imageObject;
								weiboMultiMessage.textObject = textObject;
							}
						}catch (MalformedURLException e) {
							// After an image failure no request is sent.
							Toast.makeText(cordovaActivity, "获取图片失败", Toast.LENGTH_SHORT).show();
							return;
						} catch (IOException e) {
							Toast.makeText(cordovaActivity, "获取图片失败", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
				// The current time in milliseconds, as a decimal string, tags the request as its
				// transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.multiMessage = weiboMultiMessage;
				mWeiboAPI.sendRequest(cordovaActivity, req);

			} else {
				Toast.makeText(cordovaActivity, "当前微博版本不支持SDK分享", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Throws NullPointerException if init has not run, since mWeiboAPI starts null.
	 */
	public void onNewIntent(Intent intent) {
		// 接收微博客户端返回的数据
		mWeiboAPI.responseListener(intent,(IWeiboHandler.Response) cordovaActivity);
	}

	/**
	 * Constants for Weibo authorization: app key, redirect page, a comma-separated scope list and
	 * the request parameter names.
	 */
	public interface ConstantS {
		String APP_KEY = "YOUR_WEIBO_APP_KEY";
		// 授权回调页
		String REDIRECT_URL = "http://www.sina.com";
		// 授权范围，多个权限用逗号分隔
		public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write";

		public static final String RESPONSE_TYPE = "response_type";
		public static final String CLIENT_ID = "client_id";
		public static final String USER_REDIRECT_URL = "redirect_uri";
		public static final String USER_SCOPE = "scope";
		public static final String DISPLAY = "display";

		public static final String KEY_HASH = "key_hash";
		public static final String PACKAGE_NAME = "packagename";
	}

}
