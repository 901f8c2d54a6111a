/*
 * Callbacks around script evaluation: entering and leaving a Source, each code object evaluated,
 * an error at an expression, print output, and entering and leaving a script Function at its call
 * expression. Every hook may throw DebugStopException. The two leave hooks receive the result and
 * return an Object.
 */
package kd.bos.kscript.debug;

import java.util.Map;

import kd.bos.kscript.dom.CodeObject;
import kd.bos.kscript.dom.Function;
import kd.bos.kscript.dom.expr.CodeExpr;
import kd.bos.kscript.dom.expr.MethodInvokeExpr;
import kd.bos.kscript.parser.Source;
import kd.bos.kscript.runtime.Interpreter;

public interface IDebugTracer
{
	void evalEnter(Interpreter interpreter, Source source, Map context) throws DebugStopException;

	Object evalLeave(Interpreter interpreter, Source source, Map context, Object result) throws DebugStopException;

	void evalCode(Interpreter interpreter, CodeObject code, Map context) throws DebugStopException;

	void evalError(Interpreter interpreter, CodeExpr expr, Map context, Throwable error) throws DebugStopException;

	void print(Object value) throws DebugStopException;

	void println(Object value) throws DebugStopException;

	void evalFuncEnter(Interpreter interpreter, Function function, MethodInvokeExpr expr, Map context) throws DebugStopException;

	Object evalFuncLeave(Interpreter interpreter, Function function, MethodInvokeExpr expr, Map context, Object result) throws DebugStopException;
}
