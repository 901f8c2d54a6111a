/*
 * Tests the interpreter's extension points. These are function providers, both per interpreter and
 * in the static publicFuncProviderList, and function names starting with __BOT or __DYNBOT, which
 * receive extra leading arguments and run once per distinct call. The tests also cover Maps read
 * and written as objects, and debug tracers that observe, replace or stop evaluation.
 * RecordingProvider and RecordingTracer log every call so the assertions can inspect the order and
 * the arguments.
 */
package kd.bos.kscript.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.kscript.IFunctionProvider;
import kd.bos.kscript.debug.DebugStopException;
import kd.bos.kscript.debug.IDebugEnv;
import kd.bos.kscript.debug.IDebugTracer;
import kd.bos.kscript.dom.CodeObject;
import kd.bos.kscript.dom.Function;
import kd.bos.kscript.dom.expr.CodeExpr;
import kd.bos.kscript.dom.expr.MethodInvokeExpr;
import kd.bos.kscript.parser.Source;
import kd.bos.kscript.util.Context;

public class ExtensionTest
{
	/**
	 * Claims every name starting with "my" or "__". Each call returns the name plus the running
	 * call count, so a repeated number in a result shows that a call was not repeated.
	 */
	private static class RecordingProvider implements IFunctionProvider
	{
		List calls = new ArrayList();

		public boolean existFunction(String name)
		{
			return name.startsWith("my") || name.startsWith("__");
		}

		public Object evalFunction(String name, List params)
		{
			// Copies the parameters, so any later change to the passed list cannot alter what was
			// recorded.
			this.calls.add(new ArrayList(params));
			return name + this.calls.size();
		}
	}

	/**
	 * Logs each hook as a string. When a logged event equals stopAt, it throws DebugStopException,
	 * which lets a test halt evaluation at a chosen point.
	 */
	private static class RecordingTracer implements IDebugTracer
	{
		List events = new ArrayList();
		String stopAt;

		private void record(String event) throws DebugStopException
		{
			this.events.add(event);
			if (event.equals(this.stopAt)) {
				throw new DebugStopException("stopped at " + event);
			}
		}

		public void evalEnter(Interpreter interpreter, Source source, Map context) throws DebugStopException
		{
			record("enter");
		}

		/**
		 * The value returned here replaces the script's result, which is why
		 * tracerSeesTheEvaluation gets "replaced" instead of 5.
		 */
		public Object evalLeave(Interpreter interpreter, Source source, Map context, Object result) throws DebugStopException
		{
			record("leave " + result);
			return "replaced";
		}

		public void evalCode(Interpreter interpreter, CodeObject code, Map context) throws DebugStopException
		{
			record("code " + code.getClass().getSimpleName() + " line " + code.position.beginLine);
		}

		public void evalError(Interpreter interpreter, CodeExpr expr, Map context, Throwable error) throws DebugStopException
		{
			record("error " + expr);
		}

		public void print(Object value) throws DebugStopException
		{
			record("print " + value);
		}

		public void println(Object value) throws DebugStopException
		{
			record("println " + value);
		}

		public void evalFuncEnter(Interpreter interpreter, Function function, MethodInvokeExpr expr, Map context) throws DebugStopException
		{
			record("funcEnter " + function.name);
		}

		public Object evalFuncLeave(Interpreter interpreter, Function function, MethodInvokeExpr expr, Map context, Object result) throws DebugStopException
		{
			record("funcLeave " + function.name + " " + result);
			return result;
		}
	}

	@Test
	public void functionProvidersGetPlainJavaValues() throws Exception
	{
		RecordingProvider provider = new RecordingProvider();
		Interpreter interpreter = new Interpreter();
		interpreter.addFunctionProvider(provider);
		assertEquals("myFunc1", interpreter.eval("myFunc(1, \"a\")", new HashMap()));
		assertEquals(Arrays.asList(Integer.valueOf(1), "a"), provider.calls.get(0));
		// The list is static and shared by every interpreter, so the provider is removed in
		// finally to keep it out of other tests.
		Interpreter.publicFuncProviderList.add(provider);
		try {
			assertEquals("myOther2", new Interpreter().eval("myOther()", null));
		}
		finally {
			Interpreter.publicFuncProviderList.remove(provider);
		}
	}

	@Test
	public void botFunctionsGetTheContextFirstAndAreCached() throws Exception
	{
		RecordingProvider provider = new RecordingProvider();
		Interpreter interpreter = new Interpreter("bosCtx");
		interpreter.addFunctionProvider(provider);
		Map context = new HashMap();
		context.put("cacheId", "c1");
		// Each function appears twice in the script, yet the provider runs only twice in total,
		// once per distinct call, as asserted below.
		interpreter.eval("a = __BOTGetProperty(\"x\") + __BOTGetProperty(\"x\"); b = __DYNBOTCalc(7) + __DYNBOTCalc(7);", context);
		assertEquals("__BOTGetProperty1__BOTGetProperty1", context.get("a"));
		assertEquals("__DYNBOTCalc2__DYNBOTCalc2", context.get("b"));
		assertEquals(2, provider.calls.size());
		// A __BOT call gets the constructor's BOS context, then the context's cacheId, then the
		// script's own arguments.
		assertEquals(Arrays.asList("bosCtx", "c1", "x"), provider.calls.get(0));
		// A __DYNBOT call gets the BOS context, the context map itself, the interpreter's provider
		// list, and then the arguments.
		List dynParams = (List) provider.calls.get(1);
		assertEquals("bosCtx", dynParams.get(0));
		assertSame(context, dynParams.get(1));
		assertSame(interpreter.funcProviderList, dynParams.get(2));
		assertEquals(7, dynParams.get(3));
	}

	@Test
	public void mapsAreServedAsBusinessObjects() throws Exception
	{
		Map order = new HashMap();
		order.put("customer", "acme");
		order.put("lines", Arrays.asList(Collections.singletonMap("amount", 5), Collections.singletonMap("amount", 7)));
		Map context = new HashMap();
		context.put("order", order);
		Interpreter interpreter = new Interpreter();
		assertEquals("acme", interpreter.eval("order.customer", context));
		// lines[1].amount is 7, and the test expects order.lines.amount to contribute 5 here, so
		// the difference is 2. The sum over all amounts is 12.
		assertEquals(2, interpreter.eval("order.lines[1].amount - order.lines.amount", context));
		assertEquals(12, interpreter.eval("sum(order.lines.amount)", context));
		// Assigning a property writes the key straight into the Map.
		interpreter.eval("order.note = \"x\"", context);
		assertEquals("x", order.get("note"));
		interpreter.setBOSContext("ctx");
		assertEquals("ctx", interpreter.getBOSContext());
	}

	@Test
	public void tracerSeesTheEvaluation() throws Exception
	{
		RecordingTracer tracer = new RecordingTracer();
		Interpreter interpreter = new Interpreter();
		interpreter.setTracer(tracer);
		Object result = interpreter.eval("function twice(a) {\n return a * 2;\n}\nprint(1);\nprintln(twice(2));\nreturn 5;", new HashMap());
		assertEquals("replaced", result);
		assertEquals(Arrays.asList("enter", "code ExprStmt line 4", "code MethodInvokeExpr line 4", "code IntExpr line 4", "print 1"),
				tracer.events.subList(0, 5));
		List events = tracer.events;
		assertTrue(events.toString(), events.containsAll(Arrays.asList("funcEnter twice", "code ReturnStmt line 2", "funcLeave twice 4",
				"println 4", "leave 5")));
		try {
			// evalError records the failing expression, and the InterpreterException still reaches
			// the caller.
			interpreter.eval("1 / 0", null);
			fail();
		}
		catch (InterpreterException e) {
			assertTrue(events.toString(), events.contains("error 1 / 0"));
		}
	}

	@Test
	public void debugStopReachesTheCaller() throws Exception
	{
		RecordingTracer tracer = new RecordingTracer();
		// Stops when f is entered, and the test expects the exception to reach the caller as a
		// DebugStopException.
		tracer.stopAt = "funcEnter f";
		Interpreter interpreter = new Interpreter();
		interpreter.setTracer(tracer);
		try {
			interpreter.eval("function f() { return 1; } var a = 2; return a + f();", new HashMap());
			fail();
		}
		catch (DebugStopException e) {
			assertEquals("stopped at funcEnter f", e.getMessage());
		}
	}

	@Test
	public void debugEnvInstallsItsTracer() throws Exception
	{
		final RecordingTracer tracer = new RecordingTracer();
		// The test expects the tracer returned by createTracer to receive the script's print
		// output.
		Interpreter interpreter = new Interpreter(new Context(), true);
		interpreter.setDebugEnv(new IDebugEnv()
		{
			public IDebugTracer createTracer(Interpreter target)
			{
				return tracer;
			}
		});
		interpreter.eval("print(\"hi\")", null);
		assertTrue(tracer.events.contains("print hi"));
	}
}
