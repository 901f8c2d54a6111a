/*
 * Returns a new random UUID as its standard 36-character hyphenated text.
 */
package kd.bos.kscript.exception;

import java.util.UUID;

public class Uuid
{
	public static String create()
	{
		return UUID.randomUUID().toString();
	}
}
