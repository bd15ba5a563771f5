/*
 * Robolectric tests of the calls a page makes on the JsProxy interface, and of how the web view
 * client reacts to load errors. Each test gets a freshly set-up activity from start(), with the
 * proxy read from the web view's JavaScript interfaces. Work that the app hands to background
 * threads or posts to the main looper is awaited with waitFor, which alternates short sleeps with
 * draining the main looper. Two nested shadows make Robolectric behave like a device where its
 * stock shadows are looser: an input method manager that is always active, and a media recorder
 * that enforces its state order. Tests opt into these shadows with @Config.
 */
package com.dortelio.hubei.shiyan.jiaojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;

import com.dortelio.mobile.js.JavascriptProxy;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;

/** The page jobs of JsProxy, and the web view's load errors, from the started app. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
	/**
	 * Set again before every test by start(), so no state carries over between tests.
	 */
	private ActivityController<HuBeiShiYanJiaojingApp> controller;
	private HuBeiShiYanJiaojingApp app;
	private JavascriptProxy jsProxy;
	private ShadowWebView web;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(HuBeiShiYanJiaojingApp.class).setup();
		app = controller.get();
		web = shadowOf(app.appView);
		jsProxy = (JavascriptProxy) web.getJavascriptInterface("JsProxy");
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 20 ms, about two seconds; idling the main looper runs the
		// runnables that background threads have posted to it.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Rechecked after the loop so that a timeout fails with a plain assertion.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void loadErrors() {
		WebViewClient client = web.getWebViewClient();
		// A host lookup failure for the ip page is expected to show no dialog at all.
		client.onReceivedError(app.appView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "http://app-host.example/html/ip.html");
		assertNull(ShadowDialog.getLatestDialog());

		// For a timeout, the dialog message is the error description followed by the failing URL
		// in parentheses.
		client.onReceivedError(app.appView, WebViewClient.ERROR_TIMEOUT, "timeout", "http://app-host.example/html/a.html");
		assertEquals("timeout (http://app-host.example/html/a.html)", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		// A connection error shows a fixed network message with the error code, which is -6 for
		// ERROR_CONNECT, hides the web view, and finishes the activity once OK is pressed.
		client.onReceivedError(app.appView, WebViewClient.ERROR_CONNECT, "connect", "http://app-host.example/html/a.html");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("网络异常，请查看网络连接。 (-6)", shadowOf(dialog).getMessage());
		assertEquals(View.GONE, app.appView.getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click handler that was posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void loadErrorShowsErrorUrl() {
		// With an errorUrl extra in the launch intent, a load error loads that page instead of
		// showing a dialog.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("errorUrl", "http://app-host.example/html/error.html");
		HuBeiShiYanJiaojingApp app = Robolectric.buildActivity(HuBeiShiYanJiaojingApp.class, intent).setup().get();
		shadowOf(app.appView).getWebViewClient().onReceivedError(app.appView, WebViewClient.ERROR_FILE_NOT_FOUND,
				"missing", "http://app-host.example/html/a.html");
		assertEquals("http://app-host.example/html/error.html", shadowOf(app.appView).getLastLoadedUrl());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pageQueriesAndBackControl() throws Exception {
		assertTrue(jsProxy.isDortelioPhone());
		assertTrue(jsProxy.isProductPhone());
		assertFalse(jsProxy.isTest());
		assertEquals("bd09ll", jsProxy.gpsCoorType());
		// After turning history back off, the page must read isAllowBack as false.
		jsProxy.setHistoryBack(false);
		assertFalse(jsProxy.isAllowBack());

		// A height that drops from 800 to 500 reads as the keyboard opening; growing back still
		// reports true at first and turns false only later, hence the waitFor.
		sizeChanged(500, 800);
		assertTrue(jsProxy.getKeyboardStatus());
		sizeChanged(800, 500);
		assertTrue(jsProxy.getKeyboardStatus());
		waitFor(() -> !jsProxy.getKeyboardStatus());
	}

	/** What the web view's frame change reports on a device; Robolectric's WebView keeps no frame. */
	private void sizeChanged(int h, int oldh) throws Exception {
		// onSizeChanged is protected, so reflection calls it; the width stays 480 and only the
		// height varies.
		Method onSizeChanged = View.class.getDeclaredMethod("onSizeChanged", int.class, int.class, int.class, int.class);
		onSizeChanged.setAccessible(true);
		onSizeChanged.invoke(app.appView, 480, h, 480, oldh);
	}

	/** Robolectric's input method manager is never active; a device's is while the keyboard serves a view. */
	@Implements(InputMethodManager.class)
	public static class ActiveInputMethodManager extends ShadowInputMethodManager {
		@Implementation
		@Override
		protected boolean isActive() {
			// Lets the manager show and hide the soft keyboard as it would on a device.
			return true;
		}
	}

	@Test
	@Config(shadows = ActiveInputMethodManager.class)
	public void keyboardAndCache() throws Exception {
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Robolectric's activity reports the focus that a test sets: on a device the page's web view has it.
		shadowOf(app).setCurrentFocus(app.appView);
		// requestFocus runs the page's focusSelected() script and also opens the soft keyboard.
		jsProxy.requestFocus();
		assertEquals("javascript:focusSelected();", web.getLastLoadedUrl());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		jsProxy.closeKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());

		// The cache is cleared asynchronously, so the test polls until the web view records the
		// call.
		jsProxy.clearCache();
		waitFor(web::wasClearCacheCalled);
	}

	@Test
	public void jpushAlias() {
		jsProxy.setJPushAlias("zhangsan");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPush");
		// The alias is expected to appear in the last JPush log line, with the tags shown as null.
		assertEquals("alias zhangsan tags null", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void recording() throws Exception {
		// Returns the path of a new .amr file inside the record folder under app_path.
		String path = jsProxy.startRecord();
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/dortelio/jiaojing/record/"));
		assertTrue(path.endsWith(".amr"));
		ShadowMediaRecorder recorder = Shadow.extract(recorderOf(jsProxy));
		// The recorder is started later rather than inside startRecord, so the test waits for the
		// recording state.
		waitFor(() -> recorder.getState() == ShadowMediaRecorder.STATE_RECORDING);
		// The volume reads "0" while recording here, and null once recording has stopped.
		assertEquals("0", jsProxy.getVolume());

		byte[] sound = { 1, 2, 3, 4, 5 };
		// Known bytes are written over the recording so that stopRecord's Base64 result can be
		// predicted exactly.
		Files.write(new File(path).toPath(), sound);
		assertEquals(Base64.encodeToString(sound, Base64.DEFAULT), jsProxy.stopRecord());
		assertNull(jsProxy.getVolume());
	}

	/** A device's recorder starts only once prepared and stops only while recording; Robolectric's takes both in any state. */
	@Implements(MediaRecorder.class)
	public static class DeviceMediaRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			// As on a device, start() is refused unless prepare() has run first.
			if (getState() != STATE_PREPARED) {
				throw new IllegalStateException();
			}
			super.start();
		}

		@Implementation
		@Override
		protected void stop() {
			// As on a device, stop() is refused unless recording is under way.
			if (getState() != STATE_RECORDING) {
				throw new IllegalStateException();
			}
			super.stop();
		}
	}

	@Test
	@Config(shadows = DeviceMediaRecorder.class)
	public void recordingStopsWhenRecorderFails() throws Exception {
		// Stopped at once, before the deferred start has run.
		jsProxy.startRecord();
		ShadowMediaRecorder first = Shadow.extract(recorderOf(jsProxy));
		jsProxy.stopRecord();
		// Even when stopped before it ever started, the recorder must end up released.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());

		// The next recording starts, then the recorder reports an error and the user stops it.
		jsProxy.startRecord();
		MediaRecorder media = recorderOf(jsProxy);
		ShadowMediaRecorder second = Shadow.extract(media);
		waitFor(() -> second.getState() == ShadowMediaRecorder.STATE_RECORDING);
		// The error listener is fired by hand, as a failing recorder would report it.
		second.getErrorListener().onError(media, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		jsProxy.stopRecord();
		// Stopping after the error must still release the recorder and clear the volume.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, second.getState());
		assertNull(jsProxy.getVolume());
	}

	private static MediaRecorder recorderOf(JavascriptProxy jsProxy) throws Exception {
		// Reads the proxy's mediaManager and then its mediarecorder field, so calling it after
		// each startRecord gives the recorder of that recording.
		Field media = JavascriptProxy.class.getDeclaredField("mediaManager");
		media.setAccessible(true);
		Object manager = media.get(jsProxy);
		Field recorder = manager.getClass().getDeclaredField("mediarecorder");
		recorder.setAccessible(true);
		return (MediaRecorder) recorder.get(manager);
	}

	@Test
	public void gps() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Toggling the GPS provider through the shadow controls what gpsEnabled reports.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(jsProxy.gpsEnabled());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(jsProxy.gpsEnabled());
		jsProxy.openGPS();
		// openGPS is expected to open the system's location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void keepScreenOn() {
		jsProxy.keepScreenOn(true);
		// keepScreenOn(true) acquires a wake lock, which the activity lets go on pause and takes
		// back on resume.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());
		jsProxy.keepScreenOn(false);
		assertFalse(lock.isHeld());
	}

	@Test
	public void fileCleanup() throws Exception {
		File records = new File(Environment.getExternalStorageDirectory(), "dortelio/jiaojing/record");
		File inside = new File(records, "a.amr");
		File nested = new File(records, "day/b.amr");
		File outside = new File(Environment.getExternalStorageDirectory(), "other.amr");
		nested.getParentFile().mkdirs();
		for (File f : new File[] { inside, nested, outside }) {
			f.createNewFile();
		}
		// A path outside the record folder is refused, both given directly and reached by climbing
		// out of the folder with "..".
		jsProxy.delFile(outside.getPath());
		jsProxy.delFile(records.getPath() + "/../../../other.amr");
		assertTrue(outside.exists());
		jsProxy.delFile("file://" + inside.getPath());
		assertFalse(inside.exists());

		// Deletes everything inside the record folder, nested folders included, but keeps the
		// folder itself.
		jsProxy.delAllMediaFile();
		assertTrue(records.exists());
		assertEquals(0, records.list().length);
	}

	@Test
	public void deviceId() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Whatever the telephony manager reports as the device id is what getSDKDevice returns.
		shadowOf(tm).setDeviceId("860000000000001");
		assertEquals("860000000000001", jsProxy.getSDKDevice());
	}
}
