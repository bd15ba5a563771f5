/*
 * Robolectric tests of the UnionPay flow as a page drives it: doUpPay through JsProxy, the check
 * for the installed payment control, and the result delivered back into the page as a JavaScript
 * call. pay() calls doUpPay, drains the main looper so that posted dialogs appear, and returns the
 * latest dialog. The first test runs with no control installed and follows the install prompt and
 * the back navigation. The second installs a package with the control's name, version and
 * certificate, so the app starts the payment activity and hands its result to the page.
 */
package com.dortelio.hubei.shiyan.jiaojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.dortelio.mobile.js.JavascriptProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** UnionPay payment: doUpPay through JsProxy, the control check, and the result back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/** The UnionPay control's certificate that UpPayCallback accepts. */
	private static final String UPPAY_CERT = "30820267308201d0a00302010202044ecb7d98300d06092a864886f70d01010505003078310b30090603550406130238"
			+ "363111300f060355040813085368616e676861693111300f060355040713085368616e6768616931173015060355040a"
			+ "130e4368696e6120556e696f6e50617931173015060355040b130e4368696e6120556e696f6e5061793111300f060355"
			+ "04031308556e696f6e506179301e170d3131313132323130343634385a170d3336313131353130343634385a3078310b"
			+ "30090603550406130238363111300f060355040813085368616e676861693111300f060355040713085368616e676861"
			+ "6931173015060355040a130e4368696e6120556e696f6e50617931173015060355040b130e4368696e6120556e696f6e"
			+ "5061793111300f06035504031308556e696f6e50617930819f300d06092a864886f70d010101050003818d0030818902"
			+ "818100c42e6236d5054ffccaaa430ecd929d562b1ff56cef0e21c87260c63ce3ca868bf5974c14d9255940da7b6cd074"
			+ "83f4b4243fd1825b270508eb9b5c67474d027fa03ce35109b11604083ab6bb4df2c46240f879f8cc1d6ed5e1b2cc0048"
			+ "9215aec3fc2eac008e767b0215981cb5ee94ddc285669ec06b8a405dd4341eac4ea7030203010001300d06092a864886"
			+ "f70d0101050500038181001a3e74c601e3beb1b7ae4f9ab2872a0aaf1dbc2cba89c7528cd54aa526e7a37d8ba2311a1d"
			+ "3d2ab79b3fbeaf3ebb9e7da9e7cdd9be1ae5a53595f47b1fdf62b0f540fca5458b063af9354925a6c3505a18ff164b6b"
			+ "195f6e517eaee1fb78364c2f89fdffa16729c9779f99562bc189d2ce4722ba0faedb11aa22d0d9db228fda";
	/**
	 * Each test gets a fresh activity, together with its proxy and web view shadow.
	 */
	private HuBeiShiYanJiaojingApp app;
	private JavascriptProxy jsProxy;
	private ShadowWebView web;

	@Before
	public void start() {
		app = Robolectric.buildActivity(HuBeiShiYanJiaojingApp.class).setup().get();
		jsProxy = (JavascriptProxy) shadowOf(app.appView).getJavascriptInterface("JsProxy");
		web = shadowOf(app.appView);
	}

	private AlertDialog pay(String tn) {
		jsProxy.doUpPay(tn);
		// doUpPay posts its dialogs to the main looper, so they exist only after it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void withoutControlOffersInstallAndGoesBack() {
		// Robolectric's web view can go back only when told it can, so goBack here is counted
		// rather than ignored.
		web.setCanGoBack(true);
		// Back is turned off here so the test can see the install prompt turn it on again.
		jsProxy.setHistoryBack(false);
		// An empty trade number yields the network failure dialog and nothing more, which the
		// shown-dialog count checks.
		AlertDialog error = pay("");
		assertEquals("网络连接失败,请重试!", shadowOf(error).getMessage());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// A non-empty trade number with no control installed leads to the install prompt instead.
		AlertDialog install = pay("TN123");
		assertEquals("银联安全支付控件未被正确安装，检查并重新安装？", shadowOf(install).getMessage());

		// Accepting opens the market page for the control, allows back again, and goes back
		// exactly once.
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.unionpay.uppay", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(jsProxy.isAllowBack());
		assertEquals(1, web.getGoBackInvocations());
	}

	@Test
	public void controlStartsPaymentAndResultReachesPage() {
		PackageInfo control = new PackageInfo();
		control.packageName = "com.unionpay.uppay";
		control.versionCode = 53;
		control.signatures = new Signature[] { new Signature(UPPAY_CERT) };
		// The control is described by package name, version code and the certificate constant, all
		// of which the app checks before it starts a payment.
		shadowOf(app.getPackageManager()).installPackage(control);

		pay("TN123");
		// Started for a result, carrying the trade number as "tn" and a "mode" of "00".
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals("TN123", started.getStringExtra("tn"));
		assertEquals("00", started.getStringExtra("mode"));

		// A cancelled payment reloads the index page rather than calling the page's callback.
		shadowOf(app).receiveResult(started, Activity.RESULT_CANCELED, new Intent());
		assertEquals("http://app-host.example/html/index.html", web.getLastLoadedUrl());
		// A successful result's pay_result value is passed to firePayCallbackEvent in the page.
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		assertEquals("javascript:try{firePayCallbackEvent(\"success\")}catch(e){};", web.getLastLoadedUrl());
		// The value is placed inside a double-quoted script string, so a single quote passes
		// through unchanged.
		jsProxy.firePayCallbackEvent("it's");
		assertEquals("javascript:try{firePayCallbackEvent(\"it's\")}catch(e){};", web.getLastLoadedUrl());
	}
}
