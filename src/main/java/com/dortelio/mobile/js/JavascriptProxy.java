/*
 * Exposes native Android features to page script in a WebView: each @JavascriptInterface method is
 * callable from JavaScript and either answers directly, forwards to a share plugin, the media
 * recorder or a system service, or posts work to the UI thread. The activity and a Handler come in
 * through the constructor, while the WebView and the share plugins are injected by setters and
 * must be set before the methods that use them are called. Results go back to the page through
 * loadUrl with javascript: URLs. Snapshots and recordings live under external-storage folders
 * built from string resources, and the delete methods only act inside those folders.
 */
package com.dortelio.mobile.js;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.dortelio.hubei.shiyan.jiaojing.R;
import com.dortelio.mobile.MediaManager;
import com.dortelio.mobile.MyCordovaWebView;
import com.dortelio.mobile.UpdateManager;
import com.dortelio.mobile.DortelioAppActivity;
import com.dortelio.mobile.qqshare.QQHaoYouSharePlugin;
import com.dortelio.mobile.wxapi.WXEntryActivity;
import com.dortelio.mobile.xlweiboapi.SinaWeiboPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.FutureTask;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;
import org.json.JSONObject;

/**
 * javascript与android Java交互类
 * 
 */
public class JavascriptProxy {
	/**
	 * Read by script through isAllowBack and changed through setHistoryBack; nothing else in this
	 * class acts on it.
	 */
	private boolean allowBack = true; // 是否允许页面回退功能
	private WXEntryActivity wxEntryActivity; // 微信分享插件
	private SinaWeiboPlugin sinaWeiboPlugin; // 新浪微博分享插件
	private QQHaoYouSharePlugin qqHaoYouSharePlugin; // QQ 好友分享
	private LocationManager locationManager;
	private MediaManager mediaManager; // 录音类插件
	private CordovaActivity droidGap;
	private WebView appView;
	private Handler mHandler;

	// 分享图片
	private String sharePicName = "sharePic.jpg";
	// 文件存放路径
	private String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
	/**
	 * Snapshot folder, set in the constructor from the app_path resource; sharePicName is appended
	 * with no separator, so the resource string has to end with one.
	 */
	private String saveSharePicPath = null;

	public JavascriptProxy(CordovaActivity droidGap, Handler handler) {
		this.droidGap = droidGap;
		this.mHandler = handler;
		saveSharePicPath = SDCARD_ROOT + droidGap.getString(R.string.app_path);
		mediaManager = new MediaManager(droidGap);
	}

	public void setWxEntryActivity(WXEntryActivity wxEntryActivity) {
		this.wxEntryActivity = wxEntryActivity;
	}

	/**
	 * 新浪微博插件
	 * 
	 * @param sinaWeiboPlugin
	 */
	public void setSinaWeiboPlugin(SinaWeiboPlugin sinaWeiboPlugin) {
		this.sinaWeiboPlugin = sinaWeiboPlugin;
	}

	/**
	 * qq好友分享
	 * 
	 * @param qqHaoYouSharePlugin
	 */
	public void setQqHaoYouSharePlugin(QQHaoYouSharePlugin qqHaoYouSharePlugin) {
		this.qqHaoYouSharePlugin = qqHaoYouSharePlugin;
	}

	public void setAppView(WebView appView) {
		this.appView = appView;
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public boolean isDortelioPhone() {
		return true;
	}
	
	@JavascriptInterface
	public boolean isProductPhone() {
		return true;
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public boolean getKeyboardStatus() {
		// Only a MyCordovaWebView can report keyboard state; any other view, or no view set yet,
		// yields false because instanceof is false for null.
		if (appView instanceof MyCordovaWebView) {
			return ((MyCordovaWebView) appView).getKeyboardStatus();
		}
		return false;
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void clearCache() {
		// The background step does nothing; the task only serves to run clearCache in
		// onPostExecute, which AsyncTask delivers on the main thread.
		AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				droidGap.clearCache();
			};
		};
		at.execute();
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void setHistoryBack(boolean allow) {
		allowBack = allow;
		Log.i("setHistoryBack", allow + "");
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public boolean isAllowBack() {
		return allowBack;
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void requestFocus() {
		// Bridge calls arrive off the UI thread, so WebView and keyboard work is posted to it; the
		// page's focusSelected() runs first so an input holds focus before the soft keyboard is
		// requested for the WebView.
		droidGap.runOnUiThread(new Runnable() {
			public void run() {
				appView.loadUrl("javascript:focusSelected();");
				InputMethodManager mgr = (InputMethodManager) droidGap
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(appView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void openDefaultBrowser(String url) {
		if (url != null && url.trim().length() > 0) {
			// A url containing '@' is not opened but split into two parts for UpdateManager, e.g.
			// 'x@y' passes 'x' and 'y'; anything else goes to whichever activity handles
			// ACTION_VIEW, and when none exists the error is only logged.
			if (url.indexOf("@") != -1) {
				String[] array = url.split("@");
				new UpdateManager(droidGap, array[0], array[1]).update();
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					droidGap.getActivity().startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					LOG.e("JavascriptProxy", "Error dialing " + url + ": "
							+ e.toString());
				}
			}
		}
	}

	/**
	 * 支付方法
	 * 
	 * @param tn
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void doUpPay(String tn) {
		// The payment token goes to the activity's Handler as msg.obj with the default what of 0,
		// so the Handler decides how to start payment on its own thread.
		Message msg = mHandler.obtainMessage();
		msg.obj = tn;
		mHandler.sendMessage(msg);
	}

	/**
	 * 支付回调
	 * 
	 * @param result
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void firePayCallbackEvent(final String result) {
		droidGap.runOnUiThread(new Runnable() {
			public void run() {
				// JSONObject.quote turns the result into an escaped JSON string literal so quotes
				// in it cannot break the script; the try/catch ignores a page that lacks the
				// function.
				appView.loadUrl("javascript:try{firePayCallbackEvent(" + JSONObject.quote(result)
						+ ")}catch(e){};");
			}
		});
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void setJPushAlias(String userName) {
		Log.i("alias:", userName);
		JPushInterface.setAliasAndTags(droidGap.getApplicationContext(),
				userName, null);
	}

	/**
	 * 发送微信
	 * 
	 * @param title
	 * @param pic
	 * @param url
	 * @param isTimeLine
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void sendToWX(String title, String pic, String url, boolean isTimeLine) {
		// Needs setWxEntryActivity to have run first, since the field is used directly; the same
		// holds for the two share methods below and their setters.
		wxEntryActivity.sendMessage(title, pic, url, isTimeLine);
	}
	
	/**
	 * 微博分享
	 * 
	 * @param txt
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void shareToSinaWeibo(String txt) {
		sinaWeiboPlugin.sendRequest(txt);
	}

	/**
	 * QQ好友分享
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void shareTOQQHY(String msg) {
		qqHaoYouSharePlugin.sendRequest(msg);
	}

	/**
	 * 开始录音
	 * 
	 * @return 文件名称
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public String startRecord() {
		return mediaManager.startRecord();
	}

	/**
	 * 停止录音
	 * 
	 * @return 录音文件名称
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public String stopRecord() {
		System.out.println("停止录音");
		return mediaManager.stopRecord();
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public String getVolume() {
		String sample = null;
		// Returns null when there is no MediaManager; otherwise the recorder's microphone status
		// string is passed through unchanged.
		if (mediaManager != null) {
			sample = mediaManager.getMicStatus();
		}
		return sample;
	}

	/**
	 * 屏幕快照分享
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void takeScreenShot(int shareNetType) {
		// 截屏在UI线程进行，保存完成后才返回，页面随后的分享可读到快照
		FutureTask<Void> shot = new FutureTask<Void>(new Runnable() {
			public void run() {
				// Any earlier snapshot is removed first; delete simply returns false when the file
				// is absent.
				File oldShareFile = new File(saveSharePicPath + sharePicName);
				if (null != oldShareFile) {
					oldShareFile.delete();
				}
				View dView = droidGap.getWindow().getDecorView();
				dView.setDrawingCacheEnabled(true);
				dView.buildDrawingCache();
				Bitmap bmp = dView.getDrawingCache();
				Rect frame = new Rect();
				droidGap.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				// frame.top is the status bar height and that many rows are cut from the top, e.g.
				// a 1080x1920 cache with top 72 becomes a 1080x1848 bitmap.
				int statusBarHeight = frame.top;
				Bitmap dbmp = Bitmap.createBitmap(bmp, 0, statusBarHeight, bmp.getWidth(),
						bmp.getHeight() - statusBarHeight);
				dView.destroyDrawingCache();
				saveSharePic(dbmp);
			}
		}, null);
		droidGap.runOnUiThread(shot);
		try {
			// get() blocks the calling thread until the UI thread has saved the file, so the page
			// can share it right after this returns; errors thrown inside run arrive here wrapped
			// and are only logged.
			shot.get();
		} catch (Exception e) {
			Log.e("takeScreenShot", e.getMessage(), e);
		}
	}

	/**
	 * 快照保存
	 */
	public void saveSharePic(Bitmap bitmap) {
		// Creates the folder if needed and writes the bitmap as JPEG at quality 100 over any
		// earlier snapshot; finally closes the stream even when compress throws, and any error is
		// only logged.
		try {
			File tempFile = new File(saveSharePicPath);
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}
			String filePath = saveSharePicPath + sharePicName;
			FileOutputStream fos = new FileOutputStream(filePath);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Log.e("saveSharePic", e.getMessage(), e);
		}
	}

	/**
	 * 获取GPS打开状态
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public boolean gpsEnabled() {
		// The LocationManager is fetched once and cached for later calls.
		if (locationManager == null) {
			locationManager = (LocationManager) droidGap.getActivity()
					.getSystemService(Context.LOCATION_SERVICE);

		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void openGPS() {
		// Only opens the system location settings; whether the user turns GPS on is not reported
		// back.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		droidGap.getActivity().startActivity(intent);
	}

	/**
	 * GPS坐标系：bd09ll为百度坐标 ，wgs84为国际地图
	 * @return
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	public String gpsCoorType() {
		return "bd09ll";
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void keepScreenOn(boolean keepOn) {
		// Only a DortelioAppActivity supports keep-screen-on; with any other activity the call
		// does nothing.
		if (droidGap instanceof DortelioAppActivity) {
			((DortelioAppActivity) droidGap).setKeepScreenOn(keepOn);
		}
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) droidGap.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a window token, so nothing happens when no view has focus; the two later
		// calls repeat the hide with the other flags.
		if (imm.isActive() && droidGap.getCurrentFocus() != null) {
			// 用当前焦点视图的窗口Token隐藏软键盘
			imm.hideSoftInputFromWindow(droidGap.getCurrentFocus().getWindowToken(), 0);
			imm.hideSoftInputFromWindow(droidGap.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			imm.hideSoftInputFromWindow(droidGap.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void delFile(String filefullpath) {
		if(filefullpath != null) {
			try {
				Uri uri = Uri.parse(filefullpath);
				String filePath = uri.getEncodedPath();
				File file = new File(filePath);
				String recordPath = SDCARD_ROOT + droidGap.getString(R.string.app_record_path);
				// The file is deleted only when its canonical path lies inside the recording
				// folder or the snapshot folder; any exception, including one from resolving
				// paths, is swallowed.
				if(file != null && file.exists()
						&& (isInsideFolder(file, recordPath) || isInsideFolder(file, saveSharePicPath))) {
					file.delete();
				}
			} catch(Exception e) {
			
			}
		}
	}
	
	/**
	 * Canonical paths resolve '..' and links, so '/a/rec/../x' is not inside '/a/rec'; the
	 * trailing separator stops a sibling such as '/a/recX' from matching '/a/rec'.
	 */
	private boolean isInsideFolder(File file, String folder) throws IOException {
		String base = new File(folder).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void delAllMediaFile() {
		// Removes every entry inside the recording folder but keeps the folder itself; if list()
		// yields null the resulting exception is swallowed.
		String recordPath = SDCARD_ROOT + droidGap.getString(R.string.app_record_path);
		File folder = new File(recordPath);
		try{
			if(folder != null && folder.exists() && folder.isDirectory()) {
				for(String fn : folder.list()) {
					delAllFile(recordPath+"/"+fn);
				}
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * Deletes depth-first: a directory's children go before the directory because File.delete
	 * fails on a non-empty one; errors are ignored, so part of a tree can remain.
	 */
	public void delAllFile(String filepath) {
		if(filepath != null){
		try {
			File f = new File(filepath);
			if (f != null && f.exists() && f.isDirectory()) {
				for (String file : f.list()) {
					delAllFile(filepath + "/" + file);
				}
			}
			f.delete();
		} catch (Exception e) {
		}
		}
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public boolean isTest() {
		return false;
	}
	
	/**
	 * 缩放图片
	 * @param bitMap
	 * @return Bitmap 
	 */
	public Bitmap createBitmapThumbnail(Bitmap bitMap) {
	    // Null in gives null out.
	    if (bitMap == null) {
	        return null;
	    }
	    int dwidth = bitMap.getWidth();
	    int dheight = bitMap.getHeight();// 取得图片的高和宽
        int dw = 0;
        int dh = 0;
	    // Targets exactly 768x1024 for portrait, else 1024x768 (squares included), scaling each
	    // axis separately, so aspect ratio is not kept: 1080x1920 gets scales 0.711 and 0.533.
	    if (dheight > dwidth) {
	        dw = 768;
	        dh = 1024;
	    } else {
	        dw = 1024;
	        dh = 768;
	    }
	    float scaleWidth = ((float) dw / dwidth);
	    float scaleHeight = ((float) dh / dheight);
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    Bitmap newbmp = Bitmap.createBitmap(bitMap, 0, 0, dwidth, dheight, matrix, true);
	    return newbmp;
	}
	   /**
  * 获得设备ID
  * 
  * @return 设备ID
  */
	@SuppressWarnings("unused")
	@JavascriptInterface
   public String getSDKDevice() {
       // Returns whatever identifier TelephonyManager.getDeviceId reports, without any fallback.
       TelephonyManager mTelephonyMgr = (TelephonyManager) droidGap
               .getContext().getSystemService(Context.TELEPHONY_SERVICE);
       return mTelephonyMgr.getDeviceId();
   }

}
