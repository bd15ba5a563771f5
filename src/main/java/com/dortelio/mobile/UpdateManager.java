/*
 * Asks the user whether to update, then downloads a new APK over HTTP on a background thread into
 * a fixed file under external storage and hands it to the system installer. update() may be called
 * from any thread, since it posts the notice dialog to the UI thread; accepting it opens a
 * progress dialog and starts the download thread. The UI and the download thread share
 * interceptFlag, set by the cancel button and checked before each read, plus progressBar and
 * downloadDialog, which the thread reaches only through runOnUiThread. A failed download dismisses
 * the progress dialog and shows a warning toast.
 */
package com.dortelio.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dortelio.hubei.shiyan.jiaojing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CordovaActivity;

/**
 * 应用更新：提示更新，下载新版本安装包到 app_path 目录，下载完成后启动安装
 * 
 */
public class UpdateManager {
	private final CordovaActivity droidGap;
	private final String apkUrl; // 安装包地址
	private final String updateMsg; // 更新提示信息
	private final File apkFile;
	private ProgressBar progressBar;
	private Dialog downloadDialog;
	/**
	 * Volatile because the cancel button writes it on the UI thread while the download loop reads
	 * it on its own thread.
	 */
	private volatile boolean interceptFlag = false; // 取消下载

	public UpdateManager(CordovaActivity droidGap, String apkUrl, String updateMsg) {
		this.droidGap = droidGap;
		this.apkUrl = apkUrl;
		this.updateMsg = updateMsg;
		// app_path is appended as is, so it has to begin and end with a separator; with
		// "/dortelio/jiaojing/" the file becomes <storage>/dortelio/jiaojing/update.apk.
		this.apkFile = new File(Environment.getExternalStorageDirectory().toString()
				+ droidGap.getString(R.string.app_path), "update.apk");
	}

	public void update() {
		droidGap.runOnUiThread(new Runnable() {
			public void run() {
				showNoticeDialog();
			}
		});
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(droidGap);
		builder.setTitle(R.string.app_alert);
		builder.setMessage(updateMsg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(droidGap).inflate(R.layout.progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(droidGap);
		builder.setTitle("软件版本更新");
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download loop sees this before its next read, stops, and deletes the partial
				// file; the dialog is already gone, so the thread does not dismiss it.
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		new Thread(new Runnable() {
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// Returns -1 when the server sends no length, in which case the computed progress
			// stays at 0.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			// Creates the app folder on first use so the output stream can open the file.
			apkFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[1024];
			int count = 0;
			int shown = 0;
			int n;
			// The flag is tested before read(), so a cancel takes effect after at most one more
			// 1024-byte chunk.
			while (!interceptFlag && (n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
				count += n;
				// Multiplying as a long keeps count * 100 from overflowing for large files; for
				// example, 2048 of 5000 bytes gives 204800 / 5000 = 40.
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				// Posts to the UI only when the whole percentage changes, so a download causes at
				// most about a hundred UI updates however many chunks it has.
				if (progress == shown) {
					continue;
				}
				shown = progress;
				droidGap.runOnUiThread(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			fos.close();
			is.close();
			conn.disconnect();
			// A cancelled download must not reach the installer, so the partial file is removed
			// here.
			if (interceptFlag) {
				apkFile.delete();
				return;
			}
			// Dismissing and starting the installer both touch the UI, so they run on the UI
			// thread after the file is closed.
			droidGap.runOnUiThread(new Runnable() {
				public void run() {
					downloadDialog.dismiss();
					installApk();
				}
			});
		} catch (IOException e) {
			droidGap.runOnUiThread(new Runnable() {
				public void run() {
					downloadDialog.dismiss();
					Toast.makeText(droidGap, R.string.app_warning, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		droidGap.startActivity(intent);
	}
}
