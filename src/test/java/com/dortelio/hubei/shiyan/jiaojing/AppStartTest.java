/*
 * Runs the launcher activity through create, start and resume and checks how it wires up the page.
 * It checks that the web view is the app's own type, loaded the index page, and exposes under
 * "JsProxy" the same proxy object the activity returns. Reflection then reads the proxy's private
 * share fields to prove they are the very instances the activity holds. Finally it pauses and
 * stops the activity and looks for lifecycle lines logged under the JPush tag.
 */
package com.dortelio.hubei.shiyan.jiaojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.dortelio.hubei.shiyan.jiaojing.js.JMJavascriptProxy;
import com.dortelio.mobile.MyCordovaWebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Starts the launcher activity as Android does (create, start, resume): the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsAndRegistersJsProxy() throws Exception {
		// setup() drives create, start, post-create, resume and visible, as a real launch would.
		ActivityController<HuBeiShiYanJiaojingApp> controller = Robolectric.buildActivity(HuBeiShiYanJiaojingApp.class).setup();
		HuBeiShiYanJiaojingApp app = controller.get();
		ShadowWebView web = shadowOf(app.appView);
		// "JsProxy" is the name under which the page's scripts reach the proxy.
		Object jsProxy = web.getJavascriptInterface("JsProxy");
		System.out.println("Loaded page: " + web.getLastLoadedUrl());
		System.out.println("JsProxy: " + jsProxy.getClass().getName());

		assertTrue(app.appView instanceof MyCordovaWebView);
		assertEquals("http://app-host.example/html/index.html", web.getLastLoadedUrl());
		assertSame(app.getJavascriptProxy(), jsProxy);
		assertTrue(jsProxy instanceof JMJavascriptProxy);
		// assertSame checks identity, so the proxy must share the activity's objects rather than
		// build copies.
		assertSame(app.wxEntryActivity, field(jsProxy, "wxEntryActivity"));
		assertSame(app.sinaWeiboPlugin, field(jsProxy, "sinaWeiboPlugin"));
		assertSame(app.qqHaoYouSharePlugin, field(jsProxy, "qqHaoYouSharePlugin"));
		// The update and share files are placed under this path, and the other tests rely on its
		// value.
		assertEquals("/dortelio/jiaojing/", app.getString(R.string.app_path));

		// Pause must come before stop, because Robolectric enforces the lifecycle order.
		controller.pause().stop();
		assertTrue(logged("activityStarted"));
		assertTrue(logged("activityStopped"));
	}

	private static Object field(Object proxy, String name) throws Exception {
		// getDeclaredField sees only fields declared in JMJavascriptProxy itself, not ones
		// inherited from a superclass.
		Field f = JMJavascriptProxy.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(proxy);
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
			// Matching on level and prefix lets the message carry trailing details after the
			// expected word.
			if (item.type == Log.INFO && item.msg.startsWith(text)) {
				return true;
			}
		}
		return false;
	}
}
