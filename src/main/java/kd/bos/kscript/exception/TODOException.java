/*
 * Unchecked exception, created with or without a message.
 */
package kd.bos.kscript.exception;

public class TODOException extends RuntimeException
{
	public TODOException()
	{
		super();
	}

	public TODOException(String message)
	{
		super(message);
	}
}
