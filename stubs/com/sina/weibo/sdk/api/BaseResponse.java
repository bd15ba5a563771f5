// Stand-in for the old Sina Weibo share SDK (com.sina.weibo.sdk), which is not served: the Weibo
// app's reply (0 sent, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
