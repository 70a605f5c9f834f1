/*
 * Returns a new empty HashMap whose key and value types the caller infers.
 */
package com.landenia.app.base;

import java.util.HashMap;
import java.util.Map;

public class BaseRequestParameter {

	public static <K, V> Map<K, V> getMap() {
		return new HashMap<K, V>();
	}
}
