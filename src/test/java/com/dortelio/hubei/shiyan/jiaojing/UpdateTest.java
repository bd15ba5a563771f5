/*
 * Tests both behaviours of openDefaultBrowser: a plain URL starts a VIEW intent, while "apk
 * URL@notice" shows the update notice with the text after '@' and, once accepted, downloads the
 * APK. A JDK HttpServer on a free local port serves a 5000-byte APK. Asking for a missing path
 * must end in the warning toast, and the real path must lead to the installer intent with the
 * downloaded file matching the served bytes.
 */
package com.dortelio.hubei.shiyan.jiaojing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dortelio.mobile.js.JavascriptProxy;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** openDefaultBrowser: a plain URL opens the browser; "apk URL@notice" runs the app update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void plainUrlOpensBrowserAndApkUrlUpdates() throws Exception {
		HuBeiShiYanJiaojingApp app = Robolectric.buildActivity(HuBeiShiYanJiaojingApp.class).setup().get();
		JavascriptProxy jsProxy = (JavascriptProxy) shadowOf(app.appView).getJavascriptInterface("JsProxy");
		jsProxy.openDefaultBrowser("http://app-host.example/news.html");
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app-host.example/news.html", browser.getDataString());

		// 5000 bytes span several 1024-byte reads, so the download loop and its progress updates
		// run more than once.
		final byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			// Sending the exact length gives the downloader a Content-Length to compute progress
			// from.
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// No context serves this path, so the server answers 404 and the download fails.
			update(jsProxy, host + "/missing.apk@有新版本");
			// Polls up to 100 times at 50 ms, idling the main looper so that the downloader's
			// posted toast actually runs.
			for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(app.getString(R.string.app_warning), ShadowToast.getTextOfLatestToast());

			update(jsProxy, host + "/app.apk@有新版本");
			Intent installer = null;
			// The installer starts only after the download thread finishes, so the test polls for
			// the started activity.
			for (int i = 0; i < 100 && installer == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				installer = shadowOf(app).getNextStartedActivity();
			}
			assertEquals("application/vnd.android.package-archive", installer.getType());
			File file = new File(Environment.getExternalStorageDirectory(), "dortelio/jiaojing/update.apk");
			// The installer is handed the file under app_path, and its contents must equal the
			// served bytes exactly.
			assertEquals(file.getPath(), installer.getData().getPath());
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0);
		}
	}

	private static void update(JavascriptProxy jsProxy, String url) {
		jsProxy.openDefaultBrowser(url);
		// The notice shows only the text after '@', and pressing its positive button starts the
		// download.
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("有新版本", shadowOf(notice).getMessage());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
