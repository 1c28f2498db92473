// Stands in for the host admin tool, which is not available: its properties that keep their order.
package com.livesoftware.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties whose entries come back, and are stored, in the order they were first put.
 */
public class OrderedProperties extends Properties
{
	private final List<Object> order = new ArrayList<>();

	public synchronized Object put(Object key, Object value)
	{
		Object old = super.put(key, value);
		if (old == null)
			order.add(key);
		return old;
	}

	public synchronized Set<Map.Entry<Object, Object>> entrySet()
	{
		Map<Object, Object> ordered = new LinkedHashMap<>();
		for (Object key : order)
		{
			Object value = get(key);
			if (value != null)
				ordered.put(key, value);
		}
		return ordered.entrySet();
	}
}
