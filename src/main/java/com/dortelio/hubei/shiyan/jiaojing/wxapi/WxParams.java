/*
 * Share parameters extended with a WeChat app id that stays null until set.
 */
package com.dortelio.hubei.shiyan.jiaojing.wxapi;

import com.dortelio.mobile.model.ShareBaseParams;

/**
 * 微信分享参数
 * 
 */
public class WxParams extends ShareBaseParams {

	private String app_ID_WX = null;

	public String getApp_ID_WX() {
		return app_ID_WX;
	}

	public void setApp_ID_WX(String app_ID_WX) {
		this.app_ID_WX = app_ID_WX;
	}
}
