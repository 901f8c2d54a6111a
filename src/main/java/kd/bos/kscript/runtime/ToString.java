/*
 * Converts a value to a string. Arrays, nested and primitive ones included, are shown element by
 * element as "[a, b]"; everything else, null included, goes through String.valueOf.
 */
package kd.bos.kscript.runtime;

import java.lang.reflect.Array;

public class ToString
{
	public static String toString(Object obj)
	{
		if ((obj == null) || (!obj.getClass().isArray())) {
			return String.valueOf(obj);
		}
		StringBuffer buff = new StringBuffer("[");
		for (int i = 0; i < Array.getLength(obj); i++) {
			// The recursion also renders nested arrays, so {1, {2, 3}} becomes "[1, [2, 3]]".
			buff.append(i == 0 ? "" : ", ").append(toString(Array.get(obj, i)));
		}
		return buff.append("]").toString();
	}
}
