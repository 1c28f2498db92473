/*
 * Holds GenObject instances in a Vector and releases them, all together or one at a time.
 * release() calls release on every item before emptying the list, and finalize does the same at
 * collection.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.api.GenObject;

import java.util.Enumeration;
import java.util.Vector;

public class GenVector
{
	Vector items;

	//Constructor
	public GenVector()
	{
		items = new Vector();
	}
	public GenVector(int initialCapacity)
	{
		items = new Vector(initialCapacity);
	}
	public GenVector(int initialCapacity, int capacityIncrement)
	{
		items = new Vector(initialCapacity, capacityIncrement);
	}

	public GenObject add(GenObject obj)
	{
		// Null is not stored but is still returned to the caller.
		if (obj != null)
		{
			items.addElement(obj);
		}
		return obj;
	}

	////////////////////////////////////////////////////
	// Object Methods
	////////////////////////////////////////////////////
	protected void finalize() throws Throwable
	{
		release();
	}

	public void release()
	{
		Enumeration e = items.elements();
		while (e.hasMoreElements())
		{
			 ((GenObject) (e.nextElement())).release();
		}
		items.removeAllElements();
	}

	public void release(GenObject obj)
	{
		if (obj != null)
		{
			// The object is released even when it was never in this list.
			obj.release();
			items.removeElement(obj);
		}
	}
}
