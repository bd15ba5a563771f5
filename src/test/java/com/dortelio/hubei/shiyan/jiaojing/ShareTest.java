/*
 * Robolectric tests of the WeChat, Sina Weibo and QQ shares as a page calls them through JsProxy.
 * Each share is first tried with its app absent, to check the warning toast, and then a package of
 * the expected name is installed in the shadow package manager and the extras of the outgoing
 * intent are inspected. WeChat also needs the signature that its SDK checks, which the test reads
 * from the SDK by reflection. A "null" argument makes each share fall back to SHARE_URL, the app's
 * default share address.
 */
package com.dortelio.hubei.shiyan.jiaojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.dortelio.mobile.js.JavascriptProxy;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The WeChat, Sina Weibo and QQ shares, as a page calls them through JsProxy. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * The app's configured share address, which every share uses when a page passes "null" as the
	 * URL.
	 */
	private static final String SHARE_URL = "http://app-host.example/html/share.html";
	private ActivityController<HuBeiShiYanJiaojingApp> controller;
	private HuBeiShiYanJiaojingApp app;
	private JavascriptProxy jsProxy;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(HuBeiShiYanJiaojingApp.class).setup();
		app = controller.get();
		jsProxy = (JavascriptProxy) shadowOf(app.appView).getJavascriptInterface("JsProxy");
	}

	/**
	 * Registers a fake installed app so the share code's installed check passes and its intent can
	 * be started.
	 */
	private void install(String packageName, Signature... signatures) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = signatures;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void weChat() throws Exception {
		jsProxy.sendToWX("Title", "null", "null", true);
		assertEquals("您未安装微信，请先安装微信，谢谢！", ShadowToast.getTextOfLatestToast());

		// Read from the SDK's private constant so the fake WeChat carries exactly the signature
		// the SDK accepts.
		Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		sign.setAccessible(true);
		install("com.tencent.mm", new Signature((String) sign.get(null)));
		// An explicit URL is kept; true selects the timeline, which is sent as scene 1.
		jsProxy.sendToWX("Title", "null", "http://app-host.example/news/1.html", true);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		assertEquals("Title", sent.getStringExtra("_wxobject_title"));
		assertEquals("http://app-host.example/news/1.html", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
		assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

		// With false, the share goes to a chat as scene 0, and the "null" URL falls back to the
		// default address.
		jsProxy.sendToWX("Title", "null", "null", false);
		sent = shadowOf(app).getNextStartedActivity();
		assertEquals(SHARE_URL, sent.getStringExtra("_wxwebpageobject_webpageUrl"));
		assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
	}

	@Test
	public void sinaWeibo() {
		// The page passes text, picture and URL in one string joined by '#'.
		jsProxy.shareToSinaWeibo("text#null#null");
		assertEquals("您未安装新浪微博，请先安装新浪微博，谢谢！", ShadowToast.getTextOfLatestToast());

		install("com.sina.weibo");
		jsProxy.shareToSinaWeibo("hello#null#null");
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("hello", sent.getStringExtra("_weibo_message_text"));
		assertEquals(SHARE_URL, sent.getStringExtra("_weibo_message_action_url"));

		// takeScreenShot writes the share picture that "localPic" refers to.
		jsProxy.takeScreenShot(0);
		jsProxy.shareToSinaWeibo("look#localPic#null");
		sent = shadowOf(app).getNextStartedActivity();
		assertTrue(sent.getByteArrayExtra("_weibo_message_image").length > 0);

		// A Weibo response arrives through a new intent, and error code 1 produces the
		// cancelled-share toast.
		controller.newIntent(new Intent().putExtra("_weibo_resp_errcode", 1));
		assertEquals("您取消新浪微博分享！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qq() {
		jsProxy.takeScreenShot(0);
		File pic = new File(Environment.getExternalStorageDirectory(), "dortelio/jiaojing/sharePic.jpg");
		assertTrue(pic.exists());
		// Without QQ installed, the share shows a toast and also deletes the share picture.
		jsProxy.shareTOQQHY("title#localPic#null");
		assertEquals("未安装QQ，请先安装QQ", ShadowToast.getTextOfLatestToast());
		assertFalse(pic.exists());

		install("com.tencent.mobileqq");
		jsProxy.shareTOQQHY("title#null#null");
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		// The QQ intent carries req_type 1, the title as its summary, and the default share
		// address.
		assertEquals(1, sent.getIntExtra("req_type", 0));
		assertEquals("title", sent.getStringExtra("summary"));
		assertEquals(SHARE_URL, sent.getStringExtra("targetUrl"));
	}
}
