// Stand-in for the old Sina Weibo share SDK (com.sina.weibo.sdk), which is not served.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Util {

	/** A new unique id for a shared object. */
	public static String generateId() {
		return UUID.randomUUID().toString();
	}
}
