/*
 * Mutable holder of the share defaults: the app name, the fallback share address and the app
 * folder path, each null until its setter is called.
 */
package com.dortelio.mobile.model;

/**
 * 分享基础参数：应用名称、分享地址、应用文件路径
 * 
 */
public class ShareBaseParams {
	private String app_Name = null;
	private String app_share_url = null;
	private String app_path = null;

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
