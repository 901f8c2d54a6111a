/*
 * Installs debug tracers. initializeInterpreter asks an IDebugEnv for a tracer bound to the
 * interpreter and sets it on that interpreter. setCurrentTracer swaps a per-thread tracer and
 * returns the previous one, so a caller can put it back afterwards.
 */
package kd.bos.kscript.debug;

import kd.bos.kscript.runtime.Interpreter;

public class DebugFactory
{
	private static final ThreadLocal currentTracer = new ThreadLocal();

	public static void initializeInterpreter(IDebugEnv debugEnv, Interpreter interpreter)
	{
		interpreter.setTracer(debugEnv.createTracer(interpreter));
	}

	public static IDebugTracer setCurrentTracer(IDebugTracer tracer)
	{
		IDebugTracer oldTracer = (IDebugTracer) currentTracer.get();
		currentTracer.set(tracer);
		return oldTracer;
	}
}
