/*
 * Starts a UnionPay payment when a Handler message arrives carrying a transaction serial number
 * string in msg.obj. handleMessage rejects an empty number with a dialog, then calls checkupmp to
 * check that the plugin is installed, correctly signed and recent enough. If that check fails, or
 * startPay reports the plugin missing or outdated, installPlugin shows an install prompt.
 * setJsProxy must be called before either prompt button is pressed, because both button handlers
 * use the proxy.
 */
package com.dortelio.mobile.uppay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPPayAssistEx;
import com.dortelio.mobile.js.JavascriptProxy;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;

/**
 * 接收交易流水号并启动银联安全支付控件，控件不可用时提示安装。
 */

public class UpPayCallback implements Handler.Callback {

	/**
	 * Activity used as dialog context, as the source of the PackageManager and as the payment
	 * host; it is also sent back in history after the install prompt.
	 */
	private final CordovaActivity droidGap;
	/**
	 * Set only through setJsProxy; handleMessage accepts null here and falls back to mode "01".
	 */
	private JavascriptProxy jsProxy;

	/**
	 * Return code of startPay that leads to the install prompt, as PLUGIN_NEED_UPGRADE does.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1; // 未安装银联安全支付插件
	private static final int PLUGIN_NEED_UPGRADE = 2; // 银联安全支付插件需要升级

	public UpPayCallback(CordovaActivity droidGap) {
		this.droidGap = droidGap;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String tn = "";
		// An empty or missing serial number only raises an error dialog; no payment is started.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(droidGap);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			return false;
		} else {
			// msg.obj must be a String; the cast in the emptiness check already throws
			// ClassCastException for any other type.
			tn = (String) msg.obj;
		}
		// Both 0 (signature mismatch or old version) and -1 (not installed) lead to the prompt, so
		// payment starts only when checkupmp returns exactly 1.
		if (checkupmp() != 1) {
			installPlugin();
		} else {
			// A proxy that reports a production phone selects "00"; a null proxy, or a false
			// result, gives "01".
			String mode = (jsProxy != null && jsProxy.isProductPhone()) ? "00" : "01";
			// mode参数说明：
			// 00- 启动银联正式环境
			// 01 - 连接银联测试环境
			int ret = UPPayAssistEx.startPay(droidGap, null, null, tn, mode);
			// startPay can still report a missing or outdated plugin after checkupmp passed; these
			// two codes reuse the same prompt, and other return values are ignored.
			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
				// 显示银联安全支付控件安装提示
				installPlugin();
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	/**
	 * 检查银联支付控件：1 可用，0 签名不符或版本过低，-1 未安装。
	 */
	private int checkupmp() {
		// A NameNotFoundException from any of the package lookups below maps to -1.
		try {
			String pkName = "com.unionpay.uppay";
			// Expected toCharsString form of the plugin's first signing certificate, matched by
			// exact string equality.
			String signCer = "30820267308201d0a00302010202044"//
					+ "ecb7d98300d06092a8"//
					+ "64886f70d01010505003078310b30090603550"//
					+ "406130238363111300f060355040813085"//
					+ "368616e676"//
					+ "861693111300f060355040713085368616e67686169311730"//
					+ "15060355040a130e4368696e6120556e696f6e50617931173015060355040b130e4"//
					+ "368696e612055"//
					+ "6e696f6e5061793111300f06035504031308556e696f6e5061"//
					+ "79301e170d3131313132323130343634385a170d333631313135313034"// 
					+ "3634385a3078310b300906035504061302383631"// 
					+ "11300f060355040813085368616e67686169311130"// 
					+ "0f060355040713085368616e676861693117"// 
					+ "3015060355040a130e4368696e6120556e696"// 
					+ "f6e50617931173015060355040b130e4368696e6120556e696"// 
					+ "f6e5061793111300f06035504031308556e696f6e50617930819f300d060"//
					+ "92a864886f70d010101050003818d0030818902818100c42e6236d5054ffccaa"//
					+ "a430ecd929d562"//
					+ "b1ff56cef0e21c87260c63ce3ca868bf5974c14"//
					+ "d9255940da7b6cd07483f4b4243fd1825b2705"//
					+ "08eb9b5c67474d027fa03ce35109b11604083ab6bb4df2c46240f879f"//
					+ "8cc1d6ed5e1b2cc00489215aec3fc2eac008e767b0215981cb5e"//
					+ "e94ddc285669ec06b8a405dd4341eac4ea7030203010001300d06092a864886f70d010105050003818"//
					+ "1001a3e74c601e3beb1b7ae4f9ab2872a0aaf1dbc2cba89c7528cd"//
					+ "54aa526e7a37d8ba2311a1d3d2ab79b3fbeaf3ebb9e7da9e7cdd9be1ae5a53595f47"//
					+ "b1fdf62b0f540fca5458b063af9354925a6c3505a18ff164b6b195f6e517eaee1fb783"//
					+ "64c2f89fdffa16729c9779f99562bc189d2ce4722ba0faedb11aa22d0d9db228fda";

			droidGap.getPackageManager().getActivityInfo(droidGap.getComponentName(),
					PackageManager.GET_META_DATA);
			// 控件未安装时抛出 NameNotFoundException
			droidGap.getPackageManager().getApplicationInfo(pkName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			// GET_SIGNATURES fills the signatures array; only its first entry is compared.
			PackageInfo pckI = droidGap.getPackageManager().getPackageInfo(pkName,
					PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
			String localSign = pckI.signatures[0].toCharsString();
			int result = 0;
			// For example, a matching signature with versionCode 52 yields 0, and the same
			// signature with 53 yields 1.
			if (localSign != null && localSign.equals(signCer) && pckI.versionCode >= 53) {
				result = 1;
			}
			LOG.i("版本检查", pckI.versionCode + "");
			LOG.i("版本检查", result + "");
			return result;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * Two-button prompt: both buttons set the proxy's history-back flag and call backHistory, and
	 * the positive button first launches the plugin installer.
	 */
	private void installPlugin() {
		DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog instanceof AlertDialog) {
					// The installer is launched before navigating back, so it starts while this
					// activity is still current.
					UPPayAssistEx.installUPPayPlugin(droidGap);
					jsProxy.setHistoryBack(true);
					droidGap.backHistory();
				}
			}
		};

		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog instanceof AlertDialog) {
					jsProxy.setHistoryBack(true);
					droidGap.backHistory();
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(droidGap);
		builder.setTitle("银联安全支付");
		builder.setMessage("银联安全支付控件未被正确安装，检查并重新安装？");
		builder.setPositiveButton("确定", ok);
		builder.setNegativeButton("取消", cancel);
		builder.create().show();
	}

	/**
	 * Must be called before the install prompt can be answered, since both of its listeners use
	 * this proxy.
	 */
	public void setJsProxy(JavascriptProxy jsProxy) {
		this.jsProxy = jsProxy;
	}

}
