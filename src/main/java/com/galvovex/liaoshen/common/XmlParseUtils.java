package com.galvovex.liaoshen.common;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.galvovex.liaoshen.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the app's menu configurations (res/xml): each element of the given tag becomes a map of
 * its attributes.
 */
public class XmlParseUtils {
	private static final String TAG = "XmlParseUtils";
	/** Written in an attribute, stands for the server_base_url setting. */
	private static final String SERVER_BASE_URL = "${server_base_url}";

	/**
	 * The attributes of every tagName element of the xml resource, in document order. An attribute
	 * that is a resource reference gives the referenced entry's name (e.g. "@drawable/icon" gives
	 * "icon") and ${server_base_url} gives that setting. Returns an empty list when the resource cannot be read.
	 */
	public static ArrayList<HashMap<String, String>> getList(Context context, int xmlId, String tagName) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		XmlResourceParser parser = null;
		try {
			// If this throws, the parser is still null, and an empty list comes back with nothing
			// to close.
			String serverBaseUrl = context.getString(R.string.server_base_url);
			parser = context.getResources().getXml(xmlId);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
					HashMap<String, String> map = new HashMap<String, String>();
					int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String name = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);
						// 0 is the fallback for an attribute that is not a resource reference, so
						// only real references get resolved.
						int resId = parser.getAttributeResourceValue(i, 0);
						if (resId != 0) {
							try {
								value = context.getResources().getResourceEntryName(resId);
							} catch (Exception e) {
								// The raw attribute text is kept when the name cannot be resolved.
								Log.i(TAG, "unknown resource " + value);
							}
						}
						// The placeholder is replaced in every value, resolved entry names
						// included.
						map.put(name, value.replace(SERVER_BASE_URL, serverBaseUrl));
					}
					list.add(map);
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getList failed: " + e);
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		return list;
	}
}
