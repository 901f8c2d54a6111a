/*
 * Checked exception for script parse errors; the wrapping constructor appends "\nscript: " and the
 * script text to the cause's message and keeps the cause.
 */
package kd.bos.kscript;

public class ParserException extends Exception
{
	public ParserException(String message)
	{
		super(message);
	}

	public ParserException(String text, ParserException cause)
	{
		super(cause.getMessage() + "\nscript: " + text, cause);
	}
}
