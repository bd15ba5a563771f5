/*
 * Share parameters extended with a QQ app id held through a plain getter and setter.
 */
package com.dortelio.hubei.shiyan.jiaojing.qqshare;

import com.dortelio.mobile.model.ShareBaseParams;

public class QQHYParams extends ShareBaseParams{

	
	private String app_ID_QQ;

	public String getApp_ID_QQ() {
		return app_ID_QQ;
	}

	public void setApp_ID_QQ(String app_ID_QQ) {
		this.app_ID_QQ = app_ID_QQ;
	}
	
}
