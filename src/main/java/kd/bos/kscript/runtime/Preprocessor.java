/*
 * Returns the script text unchanged and ignores the context.
 */
package kd.bos.kscript.runtime;

import java.util.Map;

public class Preprocessor
{
	public static String handler(String text, Map context)
	{
		return text;
	}
}
