/*
 * Mutable holder for a Weibo app id, name, share URL and storage path; every field starts null and
 * is read and written only through its unchecked getter and setter.
 */
package com.dortelio.hubei.shiyan.jiaojing.xlweiboapi;

public class SinaParams {
	private String app_ID = null;
	private String app_Name = null;
	private String app_share_url = null;
	private String app_path = null;

	public String getApp_ID() {
		return app_ID;
	}

	public void setApp_ID(String appID) {
		app_ID = appID;
	}

	public String getApp_Name() {
		return app_Name;
	}

	public void setApp_Name(String appName) {
		app_Name = appName;
	}

	public String getApp_share_url() {
		return app_share_url;
	}

	public void setApp_share_url(String appShareUrl) {
		app_share_url = appShareUrl;
	}

	public String getApp_path() {
		return app_path;
	}

	public void setApp_path(String appPath) {
		app_path = appPath;
	}

}
