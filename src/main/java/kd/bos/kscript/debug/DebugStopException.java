/*
 * Interpreter exception that each IDebugTracer hook is declared to throw.
 */
package kd.bos.kscript.debug;

import kd.bos.kscript.runtime.InterpreterException;

public class DebugStopException extends InterpreterException
{
	public DebugStopException(String message)
	{
		super(message);
	}
}
