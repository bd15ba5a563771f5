/*
 * Places the shared WeChat share code under this app's package, handing the given activity
 * straight to it.
 */
package com.dortelio.hubei.shiyan.jiaojing.wxapi;

import com.dortelio.mobile.DortelioAppActivity;

/**
 * 微信分享
 * 
 */
public class WXEntryActivity extends com.dortelio.mobile.wxapi.WXEntryActivity {

	public WXEntryActivity(DortelioAppActivity activity) {
		super(activity);
	}
}
