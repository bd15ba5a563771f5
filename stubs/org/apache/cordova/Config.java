// Stand-in for Apache Cordova's org.apache.cordova.Config (the old 2.x/3.x API is not served):
// reads res/xml/config.xml: the start page (<content src>), the allowed origins (<access origin>)
// and the preferences (<preference name value>), which go to the activity's intent extras.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Config {
	private static String startUrl = null;
	private static final List<String> origins = new ArrayList<String>();

	static void init(Activity activity) {
		startUrl = null;
		origins.clear();
		int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
		XmlResourceParser xml = activity.getResources().getXml(id);
		try {
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				if ("content".equals(xml.getName())) {
					startUrl = xml.getAttributeValue(null, "src");
				} else if ("access".equals(xml.getName())) {
					origins.add(xml.getAttributeValue(null, "origin"));
				} else if ("preference".equals(xml.getName())) {
					activity.getIntent().putExtra(xml.getAttributeValue(null, "name"),
							xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception ex) {
			Log.e("Config", "config.xml cannot be read", ex);
		} finally {
			xml.close();
		}
	}

	public static String getStartUrl() {
		return startUrl;
	}

	/** True when the URL's scheme and host are those of an allowed origin, or "*" is allowed. */
	public static boolean isUrlWhiteListed(String url) {
		Uri uri = Uri.parse(url);
		for (String origin : origins) {
			Uri allowed = Uri.parse(origin);
			// Subdomain wildcards such as *.example.com match no host here, unlike Cordova's
			// whitelist.
			if ("*".equals(origin) || (allowed.getScheme() != null && allowed.getHost() != null
					&& allowed.getScheme().equalsIgnoreCase(uri.getScheme())
					&& allowed.getHost().equalsIgnoreCase(uri.getHost()))) {
				return true;
			}
		}
		return false;
	}
}
