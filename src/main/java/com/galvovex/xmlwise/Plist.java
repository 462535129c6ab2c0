package com.galvovex.xmlwise;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Property list reading. The parsing is handed on to dd-plist; the result is turned into plain
 * Java objects: array -> List, dict -> Map&lt;String, Object&gt;, string -> String.
 */
public final class Plist {

	private Plist() {
	}

	/**
	 * Reads a property list file (XML, binary or ASCII) and returns its root as plain Java objects.
	 *
	 * @throws IOException when the file cannot be read or is not a property list
	 */
	public static Object loadObject(File file) throws IOException {
		NSObject root;
		try {
			root = PropertyListParser.parse(file);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("not a property list: " + file + " (" + e.getMessage() + ")", e);
		}
		if (root == null) {
			throw new IOException("empty property list: " + file);
		}
		return toJava(root);
	}

	private static Object toJava(NSObject object) {
		if (object == null) {
			return null;
		}
		if (object instanceof NSArray) {
			NSObject[] items = ((NSArray) object).getArray();
			List<Object> list = new ArrayList<Object>(items.length);
			for (NSObject item : items) {
				list.add(toJava(item));
			}
			return list;
		}
		if (object instanceof NSDictionary) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
				map.put(entry.getKey(), toJava(entry.getValue()));
			}
			return map;
		}
		if (object instanceof NSString) {
			return ((NSString) object).getContent();
		}
		return object.toJavaObject();
	}
}
