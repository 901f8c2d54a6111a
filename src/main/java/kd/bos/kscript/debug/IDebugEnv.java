/*
 * Factory that creates the debug tracer for one interpreter; DebugFactory.initializeInterpreter
 * installs what it returns.
 */
package kd.bos.kscript.debug;

import kd.bos.kscript.runtime.Interpreter;

public interface IDebugEnv
{
	IDebugTracer createTracer(Interpreter interpreter);
}
