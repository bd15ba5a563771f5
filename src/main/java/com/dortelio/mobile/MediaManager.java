/*
 * Records microphone audio as AMR-NB files in the app's record directory on external storage and
 * returns the finished recording as Base64 text. startRecord builds a timestamped path, prepares a
 * single reused MediaRecorder and defers start() to a main-thread callback. stopRecord stops and
 * releases that recorder, then reads back the file named by the shared recordPath. getMicStatus
 * turns the recorder's peak amplitude into a level from "0" to "4". The class is also the
 * recorder's error listener.
 */
package com.dortelio.mobile;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.dortelio.hubei.shiyan.jiaojing.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CordovaActivity;

@SuppressLint("NewApi")
public class MediaManager extends PhoneStateListener implements
		MediaRecorder.OnErrorListener {
	/**
	 * The storage root is read once, when the object is built.
	 */
	private String SDCARD_ROOT = Environment.getExternalStorageDirectory()
			.toString();
	private MediaRecorder mediarecorder = null;
	private CordovaActivity droidGap = null;
	private String recordPath = "";

	public MediaManager(CordovaActivity droidGap) {
		// Creates the record directory up front so that setOutputFile later points into an
		// existing folder.
		File file = new File(SDCARD_ROOT
				+ droidGap.getString(R.string.app_record_path));
		if (!file.exists())
			file.mkdirs();
		this.droidGap = droidGap;
	}

	@SuppressLint("SdCardPath")
	public String startRecord() {
		// The timestamp has one-second resolution, so two recordings started within the same
		// second get the same name.
		recordPath = SDCARD_ROOT
				+ droidGap.getString(R.string.app_record_path) + "/"
				+ toDateString("yyyyMMddHHmmss", new Date()) + ".amr";
		// The first call creates the recorder; later calls reset it, because a prepared or stopped
		// recorder must return to its initial state before it is configured again.
		if (mediarecorder == null) {
			mediarecorder = new MediaRecorder();
			mediarecorder.setOnErrorListener(this);
		} else
			mediarecorder.reset();
		// Source, format, encoder and output file must be set in this order, before prepare().
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediarecorder.setOutputFile(recordPath);
		try {
			mediarecorder.prepare();
			// 录音在主线程的下一次回调中开始，除非此前已停止录音
			final MediaRecorder recorder = mediarecorder;
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (recorder == mediarecorder) {
						recorder.start();
					}
				}

			};
			task.execute();
			// The path is returned before recording has actually started.
			return recordPath;
		} catch (IllegalStateException e) {
			Log.e("\u5f55\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7", "prepare() failed");
		} catch (IOException e) {
			Log.e("\u5f55\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7", "prepare() failed");
		}
		return null;
	}

	/**
	 * 停止录制
	 */
	public String stopRecord() {
		if (mediarecorder != null) {
			// The listener is detached first, so that errors raised while stopping do not reach
			// onError.
			mediarecorder.setOnErrorListener(null);
			mediarecorder.setPreviewDisplay(null);
			try {
				mediarecorder.stop();
			} catch (RuntimeException e) {
				// 录音过短、尚未开始或出错后 stop() 失败，录音器仍须释放
				Log.w("stopRecord", "stop() failed", e);
			}
			mediarecorder.release();
			mediarecorder = null;
		}
		// The file is read even if recording never began; with no file present, the read fails
		// inside getDataString and the Base64 of zero bytes is returned.
		return getDataString(recordPath);
	}

	/**
	 * 转化时间格式便于区分
	 * 
	 * @param pattern
	 *            时间格式
	 * @param date
	 *            当前时间
	 * @return 格式化后的时间
	 */
	@SuppressLint("SimpleDateFormat")
	public String toDateString(String pattern, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * 获取文件内容的Base64字符串
	 * 
	 * @param src
	 *            文件路径
	 * @return 返回Base64字符串
	 */
	public String getDataString(String src) {
		String dataString = "";
		byte[] bt = null;
		// Reads the whole file into memory in 1024-byte chunks; read or open errors are only
		// printed, and whatever bytes were read so far are still encoded.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(src));
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// noop
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					// noop
				}
			}
		}
		bt = bos.toByteArray();

		// Flag 0 is Base64.DEFAULT, which wraps lines; the output is ASCII, so decoding it as
		// UTF-8 gives the same characters.
		dataString = new String(Base64.encode(bt, 0),
				Charset.forName("UTF-8"));
		return dataString;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		// Every call state is currently ignored; recording is not paused during calls.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			break;
		}
	}

	public String getMicStatus() {
		int BASE = 1;
		String status = null;
		try {
			if (mediarecorder != null) {
				// Since BASE is 1, ratio is the raw peak since the previous call. For example, a
				// peak of 1000 gives 20*log10(1000)=60 dB, which maps to "3". A peak of 1 or less
				// gives 0 dB and "0". With no recorder, or when an exception occurs, the result is
				// null.
				double ratio = mediarecorder.getMaxAmplitude() / BASE;
				double db = 0;// 分贝
				if (ratio > 1)
					db = 20 * Math.log10(ratio);
				if (db < 10)
					status = "0";
				else if (db < 30)
					status = "1";
				else if (db < 60)
					status = "2";
				else if (db < 80)
					status = "3";
				else
					status = "4";
			}
		} catch (Exception ex) {
		}
		return status;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (mr != null) {
			try {
				// After a reset the field still refers to this recorder, so a later startRecord
				// resets it again and stopRecord's stop() failure is caught.
				mr.reset();
			} catch (IllegalStateException e) {
				Log.w("\u505c\u6b62\u5f55\u951f\u65a4\u62f7", "stopRecord", e);
			} catch (Exception e) {
				Log.w("\u505c\u6b62\u5f55\u951f\u65a4\u62f7", "stopRecord", e);
			}
		}
	}
}
