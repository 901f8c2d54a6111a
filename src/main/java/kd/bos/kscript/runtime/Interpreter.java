/*
 * Evaluates KScript source against a caller-supplied Map that doubles as the variable store. Text
 * is parsed into statement and expression trees, then walked by evalStmt, evalBlockStmtList and
 * evalExprInternal. Statements report completion through the NoneReturnValue sentinels, which
 * loops, switches and function calls consume. Literals and arithmetic yield PrimitiveValue
 * wrappers, which the public entry points unbox in the result and in every context entry before
 * returning. Calls resolve in a fixed order: built-in names, script functions, callable context
 * values, function providers, the default object, then reflective overload matching. Public entry
 * points are synchronized because caches, tracer and current source are shared instance state.
 */
package kd.bos.kscript.runtime;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.kscript.IFunctionProvider;
import kd.bos.kscript.IObjectLoaderProvider;
import kd.bos.kscript.ParserException;
import kd.bos.kscript.debug.DebugFactory;
import kd.bos.kscript.debug.DebugStopException;
import kd.bos.kscript.debug.IDebugEnv;
import kd.bos.kscript.debug.IDebugTracer;
import kd.bos.kscript.dom.Function;
import kd.bos.kscript.dom.expr.ArrayIndexerExpr;
import kd.bos.kscript.dom.expr.BigDecimalExpr;
import kd.bos.kscript.dom.expr.BinaryOpExpr;
import kd.bos.kscript.dom.expr.BinaryOpType;
import kd.bos.kscript.dom.expr.BoolExpr;
import kd.bos.kscript.dom.expr.CharExpr;
import kd.bos.kscript.dom.expr.CodeExpr;
import kd.bos.kscript.dom.expr.ConditionExpr;
import kd.bos.kscript.dom.expr.DoubleExpr;
import kd.bos.kscript.dom.expr.FloatExpr;
import kd.bos.kscript.dom.expr.IdentifierExpr;
import kd.bos.kscript.dom.expr.IntExpr;
import kd.bos.kscript.dom.expr.LambdaExpr;
import kd.bos.kscript.dom.expr.LongExpr;
import kd.bos.kscript.dom.expr.MethodInvokeExpr;
import kd.bos.kscript.dom.expr.NewFunctionExpr;
import kd.bos.kscript.dom.expr.NullExpr;
import kd.bos.kscript.dom.expr.ObjectCreateExpr;
import kd.bos.kscript.dom.expr.PropertyExpr;
import kd.bos.kscript.dom.expr.StringExpr;
import kd.bos.kscript.dom.expr.UnaryExpr;
import kd.bos.kscript.dom.expr.VectorCreateExpr;
import kd.bos.kscript.dom.stmt.AbstractCaseItem;
import kd.bos.kscript.dom.stmt.BlockStmt;
import kd.bos.kscript.dom.stmt.BreakStmt;
import kd.bos.kscript.dom.stmt.CaseItem;
import kd.bos.kscript.dom.stmt.CodeStmt;
import kd.bos.kscript.dom.stmt.ContinueStmt;
import kd.bos.kscript.dom.stmt.DoStmt;
import kd.bos.kscript.dom.stmt.ElseIfItem;
import kd.bos.kscript.dom.stmt.ExprListStmt;
import kd.bos.kscript.dom.stmt.ExprStmt;
import kd.bos.kscript.dom.stmt.ForStmt;
import kd.bos.kscript.dom.stmt.IfStmt;
import kd.bos.kscript.dom.stmt.ReturnStmt;
import kd.bos.kscript.dom.stmt.SwitchStmt;
import kd.bos.kscript.dom.stmt.VarDeclItem;
import kd.bos.kscript.dom.stmt.VarDeclStmt;
import kd.bos.kscript.dom.stmt.WhileStmt;
import kd.bos.kscript.exception.TODOException;
import kd.bos.kscript.exception.Uuid;
import kd.bos.kscript.parser.ExprParser;
import kd.bos.kscript.parser.KScriptParser;
import kd.bos.kscript.parser.Lexer;
import kd.bos.kscript.parser.Source;
import kd.bos.kscript.parser.TokenList;
import kd.bos.kscript.util.Context;
import kd.bos.kscript.util.TypeUtils;

import org.apache.log4j.Logger;

public class Interpreter
{
	private static Logger log = Logger.getLogger("kd.bos.kscript.runtime.Interpreter");

	/**
	 * Context key that every public entry point fills with getBOSContext() when the caller's map
	 * lacks it or maps it to null. A non-null value the caller already supplied is left in place.
	 */
	public static final String BOS_CONTEXT_KEY = "__bosContext";

	/**
	 * Context key under which the current tracer is published to scripts before evaluation. It is
	 * set only when a tracer is attached and is not removed afterwards.
	 */
	private static final String DEBUGGER = "debuger";

	private static final String UNSUPPORTED_STATEMENT = "UNSUPPORTED_STATEMENT";
	
	private static final String ERROR_MSG_NOTFOUND_IDENTIFIER = "Systax Err.Can't find indentifier in context.";

	private static final String ERROR_MSG_EXP_ISNOT_IDENTIFIER = "Systax Err. The expression is not an Identifier.";

	private static final String COST = " COST:";

	private static final String EVALFUNCTION = "[evalFunction] Function:";

	/**
	 * Temporary identifier name used to route unresolved identifiers and calls to _defaultObject.
	 * The default object is bound under this key in a context map, and a synthesized owner
	 * expression refers to it.
	 */
	private static final String DEFAULT_OBJECT = "__defaultObject__";

	private static final String ILLEGAL = "IllegalArgumentException";

	/**
	 * Packages that TypeUtils.classForName tries when resolving a bare type name; starts with
	 * java.lang and java.util. The same list object is handed to each parser built by eval, so
	 * adding a package affects later parses and runtime lookups alike.
	 */
	public List namespaces = new ArrayList();

	/**
	 * Maps primitive and primitive-array type names to their Class objects for the same resolver.
	 * Arrays are listed both in the "int[]" form and in the JVM descriptor form such as "[I".
	 */
	private Map classMap = new HashMap();

	/**
	 * Script function declarations keyed by name. Every parser created by eval and
	 * evalForMultiPass is pointed at this map, so a function declared in one evaluation stays
	 * callable in later ones on the same instance. Owner-less calls consult it before context
	 * values and providers.
	 */
	private Map funcDeclMap = new HashMap();

	/**
	 * Parsers keyed by raw script text, used only by evalForMultiPass; unlike parseCache, its
	 * entries are parsed again on every call.
	 */
	private Map codeDomCache = new HashMap();

	/**
	 * Fallback target: identifiers and owner-less calls that resolve nowhere else are tried as a
	 * property or method of this object.
	 */
	private Object _defaultObject;

	/**
	 * Function providers searched in order for owner-less calls. The constructor copies the static
	 * list in first, so providers added later with addFunctionProvider are consulted after those.
	 */
	public List funcProviderList = new ArrayList();
	/**
	 * Shared providers copied into each interpreter at construction; adding to this list does not
	 * reach interpreters already built.
	 */
	public static final List publicFuncProviderList = new ArrayList();

	/**
	 * Names treated as built-ins when called without an identifier owner. isInternalFunction
	 * checks this list before script functions, so a script function with one of these names is
	 * never reached by a plain call.
	 */
	private static List internalFunctionList = new ArrayList();

	/**
	 * When true, evalPropExpr first looks up the whole property expression text, such as "a.b", as
	 * a context key and returns that value without evaluating the owner.
	 */
	private boolean forBot = false;

	/**
	 * When true, ordinary instance method calls run while holding the receiver's monitor.
	 */
	private boolean synchronizedCallMethod = false;

	/**
	 * Defaults to true. A property read or owner-less call whose owner resolves to null then
	 * yields null (with an error logged for calls) instead of throwing.
	 */
	private boolean properyExprOwnerNullIgore = true;

	/**
	 * Keys under which fetchElements exposes the current element value and its owner while a
	 * conditional aggregate's criteria expression is evaluated.
	 */
	public static final String KS_COLLECT_VALUE = "_KS_VALUE";
	public static final String KS_COLLECT_OWNER = "_KS_OWNER";
	public static final String KS_COLLECT_SIZE = "_KS_SIZE";
	/**
	 * Getter lookups keyed as class name + "_GET_" + property name. A null result is stored too,
	 * and since get returns null both for a stored null and for a miss, classes without a getter
	 * are searched again on each access.
	 */
	private Map methodCache = new HashMap();

	private static final String METHOD_GET = "_GET_";
	private static final String METHOD_SET = "_SET_";

	private static final String CONDITIONAL_SUM = "conditional_sum";

	/**
	 * Parsed scripts for eval, keyed by the preprocessed text and parsed only once. The trees are
	 * reused across calls, which is why the aggregate helpers copy parameter lists before removing
	 * items.
	 */
	private Map parseCache = new HashMap();

	/**
	 * Source of the script most recently evaluated; exceptions attach its text through
	 * setErrorLineCode(getSource()). A nested eval, such as the built-in eval function, replaces
	 * it and does not restore it.
	 */
	private Source source = null;
	public Source getSource() {
		return source;
	}

	/**
	 * Optional debug hook. When set, it is notified on entry and exit of each evaluation, before
	 * every statement and expression, and on errors. It also receives print/println output and may
	 * replace results through evalLeave and evalFuncLeave.
	 */
	private IDebugTracer tracer = null;

	public IDebugTracer getTracer() {
		return this.tracer;
	}

	public void setTracer(IDebugTracer tracer) {
		this.tracer = tracer;
	}

	private IDebugEnv debugEnv = null;

	public IDebugEnv getDebugEnv() {
		return this.debugEnv;
	}

	/**
	 * Registration with DebugFactory happens only if debugging is already enabled. The support
	 * flag must therefore be set, through the constructor or setSupportDebug, before this call.
	 */
	public void setDebugEnv(IDebugEnv debugEnv) {
		this.debugEnv = debugEnv;
		if (isSupportDebug()) {
			DebugFactory.initializeInterpreter(debugEnv, this);
		}
	}

	private boolean isSupportDebug = false;

	public boolean isSupportDebug() {
		return this.isSupportDebug;
	}

	public void setSupportDebug(boolean isSupportDebug) {
		this.isSupportDebug = isSupportDebug;
	}

	private IObjectLoaderProvider bizObjectProvider = null;

	/**
	 * Fills the built-in name list, then tries to create the default function provider
	 * reflectively by class name. If that class is missing or cannot be instantiated, a debug
	 * message is logged and the shared provider list stays empty.
	 */
	static
	{
		internalFunctionList.add("abs");
		internalFunctionList.add("avg");
		internalFunctionList.add("count");
		internalFunctionList.add("eval");
		internalFunctionList.add("len");
		internalFunctionList.add("max");
		internalFunctionList.add("min");
		internalFunctionList.add("newid");
		internalFunctionList.add("parseInt");
		internalFunctionList.add("parseFloat");
		internalFunctionList.add("print");
		internalFunctionList.add("println");
		internalFunctionList.add("Set");
		internalFunctionList.add("List");
		internalFunctionList.add("sum");
		internalFunctionList.add("first");
		internalFunctionList.add("last");
		internalFunctionList.add("uniqueAll");
		internalFunctionList.add("all");
		internalFunctionList.add("getByIndex");
		internalFunctionList.add(CONDITIONAL_SUM);
		internalFunctionList.add("conditional_avg");
		internalFunctionList.add("conditional_max");
		internalFunctionList.add("conditional_min");
		internalFunctionList.add("conditional_count");

		try
		{
			IFunctionProvider defaultFuncProvider = (IFunctionProvider) Class.forName("kd.bos.service.formula.api.BaseFormulaFunctions").newInstance();
			publicFuncProviderList.add(defaultFuncProvider);
		}
		catch (InstantiationException e)
		{
			log.debug("cannot registe defaultFuncProvider[kd.bos.service.formula.api.BaseFormulaFunctions]. Because : InstantiationException");
		}
		catch (IllegalAccessException e)
		{
			log.debug("cannot registe defaultFuncProvider[kd.bos.service.formula.api.BaseFormulaFunctions]. Because : IllegalAccessException");
		}
		catch (ClassNotFoundException e)
		{
			log.debug("cannot registe defaultFuncProvider[kd.bos.service.formula.api.BaseFormulaFunctions]. Because : ClassNotFoundException");
		}
	}
	/**
	 * Sentinel completion markers, compared by identity. NoneReturn means a statement finished
	 * without a value; Break and Continue travel up through blocks until a loop or switch consumes
	 * them. The private constructor keeps these three the only instances.
	 */
	private static class NoneReturnValue
	{
		private String name;
		static NoneReturnValue NoneReturn = new NoneReturnValue("NoneReturn");
		static NoneReturnValue Continue = new NoneReturnValue("Continue");
		static NoneReturnValue Break = new NoneReturnValue("Break");

		private NoneReturnValue(String name)
		{
			this.name = name;
		}
        @Override
		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * Appends after the shared providers copied at construction. Since the first provider whose
	 * existFunction answers true wins, an added provider cannot override a shared one for the same
	 * name.
	 */
	public void addFunctionProvider(IFunctionProvider funcProvider)
	{
		this.funcProviderList.add(funcProvider);
	}

	public Interpreter(Context context, boolean supportDebug)
	{
		this((Object) context, supportDebug);
	}

	/**
	 * Builds the type tables, tries to load the default object loader provider reflectively,
	 * copies the shared function providers, and hands the context to the loader provider if one
	 * was created. Without that provider, getBOSContext returns null and each provider hook below
	 * falls back to false, null or -1.
	 */
	public Interpreter(Object context, boolean supportDebug)
	{
		this.namespaces.add("java.lang");
		this.namespaces.add("java.util");

		classMap.put("boolean", boolean.class);
		classMap.put("boolean[]", boolean[].class);
		classMap.put("char", char.class);
		classMap.put("char[]", char[].class);
		classMap.put("[C", char[].class);
		classMap.put("byte", byte.class);
		classMap.put("byte[]", byte[].class);
		classMap.put("[B", byte[].class);
		classMap.put("short", short.class);
		classMap.put("short[]", short[].class);
		classMap.put("[S", short[].class);
		classMap.put("int", int.class);
		classMap.put("int[]", int[].class);
		classMap.put("[I", int[].class);
		classMap.put("long", long.class);
		classMap.put("long[]", long[].class);
		classMap.put("[J", long[].class);
		classMap.put("float", float.class);
		classMap.put("float[]", float[].class);
		classMap.put("[F", float[].class);
		classMap.put("double", double.class);
		classMap.put("double[]", double[].class);
		classMap.put("[D", double[].class);

		try
		{
			this.bizObjectProvider = ((IObjectLoaderProvider) Class.forName("kd.bos.dao.ormapping.KscriptObjectLoaderProvider").newInstance());
		}
		catch (InstantiationException e)
		{
			log.warn("cannot registe defaultObjectLoaderProvider[kd.bos.dao.ormapping.KscriptObjectLoaderProvider]. Because : InstantiationException");
		}
		catch (IllegalAccessException e)
		{
			log.warn("cannot registe defaultObjectLoaderProvider[kd.bos.dao.ormapping.KscriptObjectLoaderProvider]. Because : IllegalAccessException");
		}
		catch (ClassNotFoundException e)
		{
			log.warn("cannot registe defaultObjectLoaderProvider[kd.bos.dao.ormapping.KscriptObjectLoaderProvider]. Because : ClassNotFoundException");
		}

		// The copy is a snapshot of the shared list at this moment.
		int publicFuncProviderListSize = publicFuncProviderList.size();
		for (int i = 0; i < publicFuncProviderListSize; i++)
		{
			this.funcProviderList.add(publicFuncProviderList.get(i));
		}

		if (this.bizObjectProvider != null) {
			this.bizObjectProvider.setContext(context);
		}
		this.isSupportDebug = supportDebug;
	}

	/**
	 * Replacing the provider does not carry the context over; the new provider keeps whatever
	 * context it already holds, so setBOSContext may be needed afterwards.
	 */
	public void setBizObjectProvider(IObjectLoaderProvider bizObjectProvider)
	{
		this.bizObjectProvider = bizObjectProvider;
	}

	public IObjectLoaderProvider getBizObjectProvider()
	{
		return this.bizObjectProvider;
	}

	public Interpreter(Object bosContext)
	{
		this(bosContext, false);
	}

	public Interpreter(Context bosContext)
	{
		this(bosContext, false);
	}

	public Interpreter()
	{
		this(null, false);
	}

	public void setDefaultObject(Object obj)
	{
		this._defaultObject = obj;
	}

	public Object getDefaultObject()
	{
		return this._defaultObject;
	}

	/**
	 * Returns null when no loader provider is present.
	 */
	public Object getBOSContext()
	{
		if (this.bizObjectProvider != null) {
			return this.bizObjectProvider.getContext();
		}
		return null;
	}

	public void setBOSContext(Context ctx)
	{
		setBOSContext((Object) ctx);
	}

	/**
	 * Does nothing without a loader provider.
	 */
	public void setBOSContext(Object ctx)
	{
		if (this.bizObjectProvider != null)
			this.bizObjectProvider.setContext(ctx);
	}

	/**
	 * Resolves a type name against namespaces and classMap, the same lookup used to treat
	 * identifiers and dotted owners as classes.
	 */
	public Class ClassForName(String typeName)
	{
		return TypeUtils.classForName(this.namespaces, this.classMap, typeName);
	}

	/**
	 * Variant of eval that differs in four ways. It skips Preprocessor and caches the parser by
	 * raw text in codeDomCache, but still calls parse() on every call. It does not rewrap
	 * ParserException with the text, and it always unboxes the result and the context.
	 */
	public synchronized Object evalForMultiPass(String text, Map context) throws InterpreterException,ParserException
	{
		Object rtnValue = null;
		// A null context gets a fresh map, so variables the script sets are not visible to the
		// caller.
		if (context == null) {
			context = new HashMap();
		}
		if ((!context.containsKey(BOS_CONTEXT_KEY)) || (context.get(BOS_CONTEXT_KEY) == null)) {
			context.put(BOS_CONTEXT_KEY, getBOSContext());
		}
		if (this.tracer != null) {
			context.put(DEBUGGER, this.tracer);
		}
		KScriptParser parser = (KScriptParser) this.codeDomCache.get(text);
		if (parser == null)
		{
			parser = new KScriptParser(text, this.namespaces, this.classMap);
			parser.functionDeclMap = this.funcDeclMap;
			this.codeDomCache.put(text, parser);
		}

		// parse() runs even when the parser came from the cache; stmtList and source are read from
		// it afterwards.
		parser.parse();

		// Installs this interpreter's tracer as current and keeps the previous one. The finally
		// block restores it, so a nested evaluation leaves the outer tracer in place.
		IDebugTracer oldTracer = DebugFactory.setCurrentTracer(this.tracer);
		try {
			if (this.tracer != null) {
				this.tracer.evalEnter(this, parser.source, context);
			}
			this.source = parser.source;
			List stmtList = parser.stmtList;
			// A script that is exactly one expression statement returns that expression's value,
			// so "a + 1" yields the sum. Any other script runs as a block with initVarFlag true,
			// where a declaration without initializer keeps a value the caller already put in the
			// context.
			if ((stmtList.size() == 1) && ((stmtList.get(0) instanceof ExprStmt)))
			{
				CodeExpr expr = ((ExprStmt) stmtList.get(0)).expr;
				rtnValue = evalExprInternal(expr, context);
			}
			else {
				rtnValue = evalBlockStmtList(stmtList, context, true);
			}
			// A script that never returns ends with NoneReturn, which callers see as null.
			if (rtnValue == NoneReturnValue.NoneReturn) {
				rtnValue = null;
			}

			if ((rtnValue instanceof PrimitiveValue)) {
				rtnValue = ((PrimitiveValue) rtnValue).getBoxValue();
			}

			// Keys are copied to an array first so entries can be rewritten while walking. Every
			// PrimitiveValue left in the context, for example a counter the script incremented, is
			// replaced by its boxed value.
			Object[] keyArray = context.keySet().toArray();
			for (int i = 0; i < keyArray.length; i++) {
				Object val = context.get(keyArray[i]);
				if ((val instanceof PrimitiveValue)) {
					val = ((PrimitiveValue) val).getBoxValue();
					context.put(keyArray[i], val);
				}
			}
			if (this.tracer != null)
				rtnValue = this.tracer.evalLeave(this, parser.source, context, rtnValue);
			return rtnValue;
		}
		catch (DebugStopException ex) {
			if (this.tracer != null) {
				this.tracer.evalLeave(this, parser.source, context, ex);
			}
			throw ex;
		} finally {
			DebugFactory.setCurrentTracer(oldTracer);
		}
	}

	public Object eval(String text, Map context) throws InterpreterException,ParserException
	{
		return eval(text, context, true);
	}

	/**
	 * Runs Preprocessor on the text with the context first, so parseCache is keyed by the
	 * preprocessed text. The same source expanding differently under different contexts therefore
	 * gets separate entries. Parsed trees are reused, parse errors are rethrown wrapped with the
	 * text, and unboxValue controls the final unboxing pass.
	 */
	public synchronized Object eval(String text, Map context, boolean unboxValue) throws InterpreterException,ParserException
	{
		try {
			text = Preprocessor.handler(text, context);

			Object rtnValue = null;
			if (context == null) {
				context = new HashMap();
			}
			if ((!context.containsKey(BOS_CONTEXT_KEY)) || (context.get(BOS_CONTEXT_KEY) == null)) {
				context.put(BOS_CONTEXT_KEY, getBOSContext());
			}
			if (this.tracer != null) {
				context.put(DEBUGGER, this.tracer);
			}

			KScriptParser parser = (KScriptParser) this.parseCache.get(text);
			if (parser == null)
			{
				parser = new KScriptParser(text, this.namespaces, this.classMap);
				parser.functionDeclMap = this.funcDeclMap;
				parser.parse();
				this.parseCache.put(text, parser);
			}

			IDebugTracer oldTracer = DebugFactory.setCurrentTracer(this.tracer);
			try {
				if (this.tracer != null) {
					this.tracer.evalEnter(this, parser.source, context);
				}
				List stmtList = parser.stmtList;
				this.source = parser.source;
				if ((stmtList.size() == 1) && ((stmtList.get(0) instanceof ExprStmt)))
				{
					CodeExpr expr = ((ExprStmt) stmtList.get(0)).expr;
					rtnValue = evalExprInternal(expr, context);
				}
				else {
					rtnValue = evalBlockStmtList(stmtList, context, true);
				}
				if (rtnValue == NoneReturnValue.NoneReturn) {
					rtnValue = null;
				}
				// With unboxValue false, the caller receives PrimitiveValue wrappers exactly as
				// produced internally, and context entries stay wrapped.
				if (unboxValue)
				{
					if ((rtnValue instanceof PrimitiveValue)) {
						rtnValue = ((PrimitiveValue) rtnValue).getBoxValue();
					}

					Object[] keyArray = context.keySet().toArray();
					for (int i = 0; i < keyArray.length; i++) {
						Object val = context.get(keyArray[i]);
						if ((val instanceof PrimitiveValue)) {
							val = ((PrimitiveValue) val).getBoxValue();
							context.put(keyArray[i], val);
						}
					}
				}

				if (this.tracer != null) {
					rtnValue = this.tracer.evalLeave(this, parser.source, context, rtnValue);
				}
			}
			catch (DebugStopException ex) {
				if (this.tracer != null) {
					this.tracer.evalLeave(this, parser.source, context, ex);
				}
				throw ex;
			}
			finally {
				DebugFactory.setCurrentTracer(oldTracer);
			}

			return rtnValue;
		}
		catch (InterpreterException ex)
		{
			throw ex;
		}
		catch (ParserException ex)
		{
			// The rewrap adds the preprocessed script text to the parse error.
			throw new ParserException(text, ex);
		}
	}

	private String getContext(Map context) {
		return "Context:=" + ToString.toString(context);
	}

	/**
	 * Evaluates an already tokenized script with a new parser on each call. That parser gets an
	 * empty namespace list and an empty class map instead of this instance's, and its function map
	 * is not pointed at funcDeclMap. No tracer is installed and source is not updated; result and
	 * context are always unboxed.
	 */
	public synchronized Object evalTokenList(TokenList tokenList, Map context)
			throws InterpreterException,ParserException
	{
		Object rtnValue = null;
		if (context == null) {
			context = new HashMap();
		}
		if ((!context.containsKey(BOS_CONTEXT_KEY)) || (context.get(BOS_CONTEXT_KEY) == null)) {
			context.put(BOS_CONTEXT_KEY, getBOSContext());
		}

		KScriptParser parser = new KScriptParser(tokenList, new ArrayList(), new HashMap());

		parser.parse();

		List stmtList = parser.stmtList;
		if ((stmtList.size() == 1) && ((stmtList.get(0) instanceof ExprStmt)))
		{
			CodeExpr expr = ((ExprStmt) stmtList.get(0)).expr;
			rtnValue = evalExprInternal(expr, context);
		}
		else {
			rtnValue = evalBlockStmtList(stmtList, context, true);
		}

		if (rtnValue == NoneReturnValue.NoneReturn) {
			rtnValue = null;
		}
		if ((rtnValue instanceof PrimitiveValue)) {
			rtnValue = ((PrimitiveValue) rtnValue).getBoxValue();
		}
		Object[] keyArray = context.keySet().toArray();
		for (int i = 0; i < keyArray.length; i++) {
			Object val = context.get(keyArray[i]);
			if ((val instanceof PrimitiveValue)) {
				val = ((PrimitiveValue) val).getBoxValue();
				context.put(keyArray[i], val);
			}
		}

		return rtnValue;
	}

	private Object evalBlockStmtList(List stmtList, Map context) throws InterpreterException {
		return evalBlockStmtList(stmtList, context, false);
	}

	/**
	 * Runs statements in order, doing block scoping on the shared context map. Each declared name
	 * is recorded and any outer value under that name is saved; after the loop, declared names are
	 * removed and saved values put back. Example: with {x=1}, a block declaring x = 5 sees 5
	 * inside, and x is 1 again afterwards; if x was absent, it is removed. Assignments to
	 * undeclared names are not recorded and persist. The first statement result other than
	 * NoneReturn (a return value, Break or Continue) stops the block and is returned.
	 */
	private Object evalBlockStmtList(List stmtList, Map context, boolean initVarFlag) throws InterpreterException
	{
		Object rtnValue = NoneReturnValue.NoneReturn;
		List localVarList = new ArrayList();
		Map replacedVarMap = new HashMap();

		Iterator iter = stmtList.iterator();

		while (iter.hasNext())
		{
			CodeStmt stmt = (CodeStmt) iter.next();
			if ((stmt instanceof VarDeclStmt))
			{
				VarDeclStmt varDeclStmt = (VarDeclStmt) stmt;

				Iterator varItemIter = varDeclStmt.varDeclList.iterator();

				while (varItemIter.hasNext())
				{
					VarDeclItem varItem = (VarDeclItem) varItemIter.next();
					// Declaring the same name twice in one block is an error, except for __src and
					// __desc. Their repeated declarations are skipped entirely, initializer
					// included.
					if (localVarList.contains(varItem.name)) {
						if ((varItem.name.equals("__src")) || (varItem.name.equals("__desc")))
						{
							continue;
						}
						throw new InterpreterException("local variant already declared. variant's name is '" + varItem.name + "'", stmt)
								.setInfoId("LOCAL_VAR_ALREADY_DECLARED")
								.addArg(varItem.name.toString())
								.addArg(stmt.toString())
								.setErrorLineCode(getSource());
					}

					localVarList.add(varItem.name);
					// Only values present before the declaration are saved, so names new to the
					// context are simply removed at the end.
					if (context.containsKey(varItem.name)) {
						replacedVarMap.put(varItem.name, context.get(varItem.name));
					}
					if (varItem.initExpr == null)
					{
						// At the top level of a script, an uninitialized declaration keeps any
						// value the caller supplied, or creates the key with null. Nested blocks
						// always start the variable at null.
						if (initVarFlag) {
							context.put(varItem.name, context.get(varItem.name));
						}
						else
						{
							context.put(varItem.name, null);
						}
					}
					else
					{
						Object initValue = evalExprInternal(varItem.initExpr, context);
						context.put(varItem.name, initValue);
					}
				}

			}
			else
			{
				rtnValue = evalStmt(stmt, context);
				if (rtnValue != NoneReturnValue.NoneReturn) {
					break;
				}
			}
		}

		// The loop above ends with break, not return, so scope is restored even when a statement
		// produced a return value, Break or Continue.
		for (int i = 0; i < localVarList.size(); i++) {
			context.remove(localVarList.get(i));
		}
		iter = replacedVarMap.entrySet().iterator();

		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			context.put(entry.getKey(), entry.getValue());
		}

		return rtnValue;
	}

	/**
	 * Dispatches one statement. The tracer sees it before the null check, and a null statement
	 * counts as an empty one. Expression statements discard their value, return statements yield
	 * the expression's value, and break/continue yield the matching sentinel.
	 */
	private Object evalStmt(CodeStmt stmt, Map context) throws InterpreterException
	{
		if (this.tracer != null) {
			this.tracer.evalCode(this, stmt, context);
		}
		if (stmt == null) {
			return NoneReturnValue.NoneReturn;
		}

		if ((stmt instanceof ExprStmt))
		{
			ExprStmt exprStmt = (ExprStmt) stmt;
			evalExprInternal(exprStmt.expr, context);
			return NoneReturnValue.NoneReturn;
		}

		if ((stmt instanceof ExprListStmt))
		{
			ExprListStmt exprListStmt = (ExprListStmt) stmt;

			Iterator iter = exprListStmt.exprList.iterator();

			while (iter.hasNext()) {
				CodeExpr expr = (CodeExpr) iter.next();
				evalExprInternal(expr, context);
			}
			return NoneReturnValue.NoneReturn;
		}

		if ((stmt instanceof ReturnStmt))
		{
			ReturnStmt rtnStmt = (ReturnStmt) stmt;

			// A return whose value evaluates to null yields null, which is not NoneReturn, so the
			// enclosing block still stops there.
			return evalExprInternal(rtnStmt.expr, context);
		}
		if ((stmt instanceof BreakStmt))
		{
			return NoneReturnValue.Break;
		}
		if ((stmt instanceof ContinueStmt)) {
			return NoneReturnValue.Continue;
		}

		if ((stmt instanceof IfStmt))
		{
			IfStmt ifStmt = (IfStmt) stmt;

			Object testValue = evalExprInternal(ifStmt.testExpr, context);
			if ((testValue instanceof PrimitiveValue)) {
				testValue = ((PrimitiveValue) testValue).getBoxValue();
			}
			boolean flag = false;
			Object rtnValue = NoneReturnValue.NoneReturn;
			// Only a value equal to Boolean.TRUE after unboxing selects a branch. Anything else,
			// for example the number 1, counts as false, while a null condition throws from the
			// equals call. Else-if tests are evaluated in order until one is TRUE, and the else
			// list runs only if none matched.
			if (testValue.equals(Boolean.TRUE))
			{
				rtnValue = evalBlockStmtList(ifStmt.trueStmtList, context);
				flag = true;
			}
			else
			{
				Iterator iter = ifStmt.elseIfList.iterator();

				while (iter.hasNext()) {
					ElseIfItem elseIf = (ElseIfItem) iter.next();
					testValue = evalExprInternal(elseIf.testExpr, context);
					if ((testValue instanceof PrimitiveValue)) {
						testValue = ((PrimitiveValue) testValue).getBoxValue();
					}
					if (testValue.equals(Boolean.TRUE)) {
						rtnValue = evalBlockStmtList(elseIf.stmtList, context);
						flag = true;
						break;
					}
				}
				if (!flag) {
					rtnValue = evalBlockStmtList(ifStmt.elseStmtList, context);
				}
			}

			return rtnValue;
		}

		if ((stmt instanceof DoStmt))
		{
			DoStmt doStmt = (DoStmt) stmt;
			return evalDoStmt(doStmt, context);
		}
		if ((stmt instanceof WhileStmt))
		{
			WhileStmt whileStmt = (WhileStmt) stmt;
			return evalWhileStmt(whileStmt, context);
		}
		if ((stmt instanceof ForStmt))
		{
			ForStmt forStmt = (ForStmt) stmt;
			return evalForStmt(forStmt, context);
		}

		if ((stmt instanceof SwitchStmt))
		{
			SwitchStmt switchStmt = (SwitchStmt) stmt;
			return evalSwitchStmt(switchStmt, context);
		}
		if ((stmt instanceof BlockStmt))
		{
			BlockStmt blockStmt = (BlockStmt) stmt;
			return evalBlockStmtList(blockStmt.stmtList, context);
		}

		throw new InterpreterException("UNSUPPORT. stmt's class is : " + stmt.getClass().getName(), stmt)
				.setInfoId(UNSUPPORTED_STATEMENT)
				.addArg(stmt.getClass().getName())
				.addArg(stmt.toString())
				.setErrorLineCode(getSource());
	}

	/**
	 * Evaluates the test once and compares it with each case value in list order, using identity,
	 * equals or TypeUtils.equal. After the first match, the bodies of the following items run too,
	 * whatever their values, until one returns something other than NoneReturn. Example: with
	 * cases 1, 2 and 3, where only case 3 ends in break, switching on 2 runs the bodies of 2 and
	 * 3. Break ends the switch and becomes NoneReturn, Continue is an error, and a return value
	 * propagates.
	 */
	private Object evalSwitchStmt(SwitchStmt switchStmt, Map context) throws InterpreterException {
		Object testValue = evalExprInternal(switchStmt.testExpr, context);
		boolean flag = false;

		Iterator iter = switchStmt.caseItemList.iterator();
		Object rtnValue = NoneReturnValue.NoneReturn;
		while (iter.hasNext())
		{
			AbstractCaseItem abstractCaseItem = (AbstractCaseItem) iter.next();
			// Once a case has matched, later items are executed without evaluating their case
			// values.
			if (flag)
			{
				rtnValue = evalBlockStmtList(abstractCaseItem.stmtList, context);
			}
			else if ((abstractCaseItem instanceof CaseItem)) {
				CaseItem caseItem = (CaseItem) abstractCaseItem;

				Object cmpValue = evalExprInternal(caseItem.valueExpr, context);

				if ((testValue == cmpValue) || ((testValue != null) && (testValue.equals(cmpValue))) || (TypeUtils.equal(testValue, cmpValue)))
				{
					flag = true;

					rtnValue = evalBlockStmtList(caseItem.stmtList, context);
				}

			}

			if (rtnValue == NoneReturnValue.NoneReturn)
				continue;
			if (rtnValue == NoneReturnValue.Continue) {
				throw new InterpreterException("Error. can't set Continue here", abstractCaseItem)
						.setInfoId("CONTINUE_POS_ERROR").addArg(abstractCaseItem.toString()).setErrorLineCode(getSource());
			}

			if (rtnValue == NoneReturnValue.Break) {
				rtnValue = NoneReturnValue.NoneReturn;
			}
			break;
		}

		// The default item runs only when no case matched, after all cases, whatever its position
		// in the source; a matched case that ran off the end of the list does not continue into
		// it.
		if ((!flag) && (switchStmt.defaultCaseItem != null)) {
			rtnValue = evalBlockStmtList(switchStmt.defaultCaseItem.stmtList, context);
		}

		if (rtnValue != NoneReturnValue.NoneReturn) {
			if (rtnValue == NoneReturnValue.Continue) {
				throw new InterpreterException("Error. can't set Continue here", switchStmt)
						.setInfoId("CONTINUE_POS_ERROR").addArg(switchStmt.toString()).setErrorLineCode(getSource());
			}
			if (rtnValue == NoneReturnValue.Break) {
				rtnValue = NoneReturnValue.NoneReturn;
			}
		}
		return rtnValue;
	}

	/**
	 * Runs the body before the first test. Continue skips to the test, while Break and return
	 * values leave the loop. Break is turned into NoneReturn here so it does not escape further. A
	 * missing test expression is rejected before the body runs.
	 */
	private Object evalDoStmt(DoStmt doStmt, Map context) throws InterpreterException {
		if (doStmt.testExpr == null)
		{
			throw new InterpreterException("whileStmt's testExpr is null.", doStmt)
					.setInfoId("WHILE_NO_CODITION_EX").addArg(doStmt.toString()).setErrorLineCode(getSource());
		}

		Object rtnValue = NoneReturnValue.NoneReturn;
		do
		{
			rtnValue = evalBlockStmtList(doStmt.stmtList, context);
			if (rtnValue != NoneReturnValue.NoneReturn) {
				if (rtnValue != NoneReturnValue.Continue) {
					break;
				}
				rtnValue = NoneReturnValue.NoneReturn;
			}

			Object testValue = evalExprInternal(doStmt.testExpr, context);
			if ((testValue instanceof PrimitiveValue)) {
				testValue = ((PrimitiveValue) testValue).getBoxValue();
			}
			// Same rule as if: only Boolean.TRUE continues the loop, and a null test value throws.
			if (!testValue.equals(Boolean.TRUE))
				break;
		}
		while (true);
		if (rtnValue == NoneReturnValue.Break) {
			rtnValue = NoneReturnValue.NoneReturn;
		}

		return rtnValue;
	}

	/**
	 * Tests before each pass. Body results are handled as in evalDoStmt, so a return value inside
	 * the loop propagates out unchanged, while Break stops only this loop.
	 */
	private Object evalWhileStmt(WhileStmt whileStmt, Map context) throws InterpreterException {
		if (whileStmt.testExpr == null)
		{
			throw new InterpreterException("whileStmt's testExpr is null.", whileStmt)
					.setInfoId("WHILE_NO_CODITION_EX").addArg(whileStmt.toString()).setErrorLineCode(getSource());
		}

		Object rtnValue = NoneReturnValue.NoneReturn;
		while (true)
		{
			Object testValue = evalExprInternal(whileStmt.testExpr, context);
			if ((testValue instanceof PrimitiveValue)) {
				testValue = ((PrimitiveValue) testValue).getBoxValue();
			}
			if (!testValue.equals(Boolean.TRUE))
				break;
			rtnValue = evalBlockStmtList(whileStmt.stmtList, context);
			if (rtnValue == NoneReturnValue.NoneReturn)
				continue;
			if (rtnValue != NoneReturnValue.Continue)
				break;
			rtnValue = NoneReturnValue.NoneReturn;
		}

		if (rtnValue == NoneReturnValue.Break) {
			rtnValue = NoneReturnValue.NoneReturn;
		}
		return rtnValue;
	}

	/**
	 * Declarations in the init clause are scoped to the loop the same way block declarations are:
	 * names recorded, outer values saved, and both undone after the loop. Unlike
	 * evalBlockStmtList, repeated names are not checked, and missing initializers always start at
	 * null. A non-declaration init runs as an ordinary statement. Each pass tests, runs the body,
	 * then runs the increment; Continue still reaches the increment.
	 */
	private Object evalForStmt(ForStmt forStmt, Map context) throws InterpreterException {
		List localVarList = new ArrayList();
		Map replacedVarMap = new HashMap();

		if ((forStmt.initStmt instanceof VarDeclStmt))
		{
			VarDeclStmt varDeclStmt = (VarDeclStmt) forStmt.initStmt;

			Iterator varItemIter = varDeclStmt.varDeclList.iterator();

			while (varItemIter.hasNext())
			{
				VarDeclItem varItem = (VarDeclItem) varItemIter.next();
				localVarList.add(varItem.name);
				if (context.containsKey(varItem.name)) {
					replacedVarMap.put(varItem.name, context.get(varItem.name));
				}
				if (varItem.initExpr == null)
				{
					context.put(varItem.name, null);
				}
				else
				{
					Object initValue = evalExprInternal(varItem.initExpr, context);
					context.put(varItem.name, initValue);
				}
			}

		}
		else
		{
			evalStmt(forStmt.initStmt, context);
		}
		Object rtnValue = NoneReturnValue.NoneReturn;
		while (true)
		{
			Object testValue = evalExprInternal(forStmt.testExpr, context);
			if ((testValue instanceof PrimitiveValue)) {
				testValue = ((PrimitiveValue) testValue).getBoxValue();
			}
			if (!testValue.equals(Boolean.TRUE))
				break;
			rtnValue = evalBlockStmtList(forStmt.stmtList, context);
			if (rtnValue != NoneReturnValue.NoneReturn) {
				if (rtnValue != NoneReturnValue.Continue)
					break;
				rtnValue = NoneReturnValue.NoneReturn;
			}

			// An empty increment clause appears as an expression statement with a null expression.
			// It is skipped, since evalExprInternal rejects null.
			if (((forStmt.incrementStmt instanceof ExprStmt)) && 
				(((ExprStmt) forStmt.incrementStmt).expr == null))
			{
				continue;
			}

			evalStmt(forStmt.incrementStmt, context);
		}
		if (rtnValue == NoneReturnValue.Break) {
			rtnValue = NoneReturnValue.NoneReturn;
		}

		for (int i = 0; i < localVarList.size(); i++) {
			context.remove(localVarList.get(i));
		}
		Iterator iter = replacedVarMap.entrySet().iterator();

		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			context.put(entry.getKey(), entry.getValue());
		}

		return rtnValue;
	}

	/**
	 * Parses text as a comma-separated expression list on every call, with no cache. Each
	 * expression is annotated by typeCheck and evaluated in order, and the last value is returned.
	 * Unlike eval, statements are not accepted, and the source field is left unchanged. The result
	 * and context are unboxed before the tracer's evalLeave can adjust the result.
	 */
	public synchronized Object evalExpr(String text, Map context)
			throws InterpreterException,ParserException
	{
		if (context == null) {
			context = new HashMap();
		}
		if ((!context.containsKey(BOS_CONTEXT_KEY)) || (context.get(BOS_CONTEXT_KEY) == null)) {
			context.put(BOS_CONTEXT_KEY, getBOSContext());
		}
		if (this.tracer != null) {
			context.put(DEBUGGER, this.tracer);
		}
		Object rtnValue = null;

		Source source = new Source(text);

		IDebugTracer oldTracer = DebugFactory.setCurrentTracer(this.tracer);
		try {
			if (this.tracer != null) {
				this.tracer.evalEnter(this, source, context);
			}
			rtnValue = evalExprInternal(source, context);
			if ((rtnValue instanceof PrimitiveValue)) {
				rtnValue = ((PrimitiveValue) rtnValue).getBoxValue();
			}
			Object[] keyArray = context.keySet().toArray();
			for (int i = 0; i < keyArray.length; i++) {
				Object val = context.get(keyArray[i]);
				if ((val instanceof PrimitiveValue)) {
					val = ((PrimitiveValue) val).getBoxValue();
					context.put(keyArray[i], val);
				}
			}

			// A bare print call, or a function without return, yields a NoneReturnValue, which is
			// reported as null.
			if ((rtnValue instanceof NoneReturnValue)) {
				rtnValue = null;
			}

			if (this.tracer != null)
				rtnValue = this.tracer.evalLeave(this, source, context, rtnValue);
			return rtnValue;
		}
		catch (DebugStopException ex) {
			if (this.tracer != null) {
				this.tracer.evalLeave(this, source, context, ex);
			}
			throw ex;
		} finally {
			DebugFactory.setCurrentTracer(oldTracer);
		}
	}

	/**
	 * Evaluates a prepared tree with no tracer setup and no change to source. fetchElements uses
	 * it on a separate interpreter for criteria; because the map passed in is the caller's, this
	 * also unboxes every entry of that map.
	 */
	public synchronized Object evalExpr(CodeExpr expr, Map context) throws InterpreterException
	{
		if (context == null) {
			context = new HashMap();
		}
		if ((!context.containsKey(BOS_CONTEXT_KEY)) || (context.get(BOS_CONTEXT_KEY) == null)) {
			context.put(BOS_CONTEXT_KEY, getBOSContext());
		}
		Object rtnValue = evalExprInternal(expr, context);

		if ((rtnValue instanceof PrimitiveValue)) {
			rtnValue = ((PrimitiveValue) rtnValue).getBoxValue();
		}
		Object[] keyArray = context.keySet().toArray();
		for (int i = 0; i < keyArray.length; i++) {
			Object val = context.get(keyArray[i]);
			if ((val instanceof PrimitiveValue)) {
				val = ((PrimitiveValue) val).getBoxValue();
				context.put(keyArray[i], val);
			}
		}

		if ((rtnValue instanceof NoneReturnValue)) {
			return null;
		}
		return rtnValue;
	}

	/**
	 * Builds lexer, tokens and parser directly from the source, so only ExprParser's expression
	 * grammar applies here.
	 */
	private Object evalExprInternal(Source source, Map context)
			throws InterpreterException,ParserException
	{
		Lexer lexer = new Lexer(source);
		TokenList tokList = new TokenList(lexer);
		ExprParser parser = new ExprParser(tokList, this.namespaces, this.classMap);

		List exprList = new ArrayList();

		parser.exprList(exprList);
		Object rtnValue = null;
		for (int i = 0; i < exprList.size(); i++) {
			CodeExpr expr = (CodeExpr) exprList.get(i);

			typeCheck(expr, context);
			rtnValue = evalExprInternal(expr, context);
		}
		return rtnValue;
	}

	/**
	 * Fills in static classes on expressions that have none. Identifiers take the runtime class of
	 * their current context value, comparison and logical operators become boolean, and arithmetic
	 * takes the operand class ranked higher by getClassIdentNumber, with the left class winning
	 * ties. Example: int (rank 3) + double (rank 6) gives double; String (10) + long (4) gives
	 * String. If either operand class is still unknown, the expression is left unannotated.
	 */
	private void typeCheck(CodeExpr expr, Map context)
	{
		Class exprClass = expr.getExprClass();

		if (exprClass != null) {
			return;
		}
		// An identifier whose context value is null or missing stays without a class.
		if ((expr instanceof IdentifierExpr))
		{
			IdentifierExpr identExpr = (IdentifierExpr) expr;
			Object identObj = context.get(identExpr.value);

			if (identObj != null)
				identExpr.setExprClass(identObj.getClass());
		}
		else if ((expr instanceof BinaryOpExpr))
		{
			BinaryOpExpr binaryOpExpr = (BinaryOpExpr) expr;
			typeCheck(binaryOpExpr.left, context);
			typeCheck(binaryOpExpr.right, context);
			if ((binaryOpExpr.operator == BinaryOpType.BOOLEAN_AND) || (binaryOpExpr.operator == BinaryOpType.BOOLEAN_OR) || (binaryOpExpr.operator == BinaryOpType.EQUALITY) || (binaryOpExpr.operator == BinaryOpType.INEQUALITY) || (binaryOpExpr.operator == BinaryOpType.GREATER_THAN) || (binaryOpExpr.operator == BinaryOpType.GREATER_THAN_OR_EQUAL) || (binaryOpExpr.operator == BinaryOpType.LESS_THAN) || (binaryOpExpr.operator == BinaryOpType.LESS_THAN_OR_EQUAL))
			{
				binaryOpExpr.setExprClass(Boolean.TYPE);
				return;
			}

			Class leftClass = binaryOpExpr.left.getExprClass();
			Class rightClass = binaryOpExpr.right.getExprClass();
			if ((leftClass == null) || (rightClass == null)) {
				return;
			}
			int leftNumber = getClassIdentNumber(leftClass);
			int rightNumber = getClassIdentNumber(rightClass);
			if (rightNumber > leftNumber)
			{
				binaryOpExpr.setExprClass(rightClass);
			} else {
				binaryOpExpr.setExprClass(leftClass);
			}
		}
		else if ((expr instanceof ConditionExpr))
		{
			ConditionExpr conditionExpr = (ConditionExpr) expr;
			if (conditionExpr.testExpr.getExprClass() != null) {
				conditionExpr.testExpr.setExprClass(Boolean.TYPE);
			}

			typeCheck(conditionExpr.trueExpr, context);
			typeCheck(conditionExpr.falseExpr, context);
			Class leftClass = conditionExpr.trueExpr.getExprClass();
			Class rightClass = conditionExpr.falseExpr.getExprClass();
			if ((leftClass == null) || (rightClass == null)) {
				return;
			}
			int leftNumber = getClassIdentNumber(leftClass);
			int rightNumber = getClassIdentNumber(rightClass);
			if (rightNumber > leftNumber)
			{
				conditionExpr.setExprClass(rightClass);
			} else
				conditionExpr.setExprClass(leftClass);
		}
	}

	/**
	 * Ranks classes for result typing: byte 1, short 2, int 3, long 4, float 5, double 6, String
	 * 10. Everything else gets 0, including the boxed classes such as Integer, since only the
	 * primitive TYPE objects are compared.
	 */
	private int getClassIdentNumber(Class exprClass)
	{
		if (exprClass.equals(Byte.TYPE))
			return 1;
		if (exprClass.equals(Byte.TYPE))
			return -1;
		if (exprClass.equals(Short.TYPE))
			return 2;
		if (exprClass.equals(Short.TYPE))
			return -2;
		if (exprClass.equals(Integer.TYPE))
			return 3;
		if (exprClass.equals(Integer.TYPE))
			return -3;
		if (exprClass.equals(Long.TYPE))
			return 4;
		if (exprClass.equals(Long.TYPE))
			return -4;
		if (exprClass.equals(Float.TYPE))
			return 5;
		if (exprClass.equals(Float.TYPE))
			return -5;
		if (exprClass.equals(Double.TYPE))
			return 6;
		if (exprClass.equals(Double.TYPE))
			return -6;
		if (exprClass.equals(String.class)) {
			return 10;
		}
		return 0;
	}

	/**
	 * Central expression dispatcher. A null tree is rejected with IllegalArgumentException before
	 * the error handler below applies. Numeric, char and boolean literals become PrimitiveValue
	 * wrappers, BigDecimal and String literals are returned as they are, and compound kinds go to
	 * their eval methods.
	 */
	private Object evalExprInternal(CodeExpr expr, Map context)
			throws InterpreterException
	{
		if (expr == null) {
			throw new IllegalArgumentException();
		}
		if (this.tracer != null) {
			this.tracer.evalCode(this, expr, context);
		}
		try
		{
			Object rtnValue = null;

			if ((expr instanceof BinaryOpExpr))
			{
				// Non-interpreter failures inside a binary operation, such as a ClassCastException
				// from TypeUtils, are turned by doEvalOPError into an InterpreterException whose
				// infoId names the operator family.
				try
				{
					rtnValue = evalBinaryOpExpr((BinaryOpExpr) expr, context);
				}
				catch (Exception ex) {
					if ((ex instanceof InterpreterException)) {
						throw ex;
					}
					doEvalOPError(ex, ((BinaryOpExpr) expr).operator, (BinaryOpExpr) expr);
				}
				return rtnValue;
			}
			if ((expr instanceof IdentifierExpr))
			{
				return evalIdentExpr((IdentifierExpr) expr, context);
			}
			if ((expr instanceof ConditionExpr))
			{
				return evalConditionExpr((ConditionExpr) expr, context);
			}
			if ((expr instanceof PropertyExpr))
			{
				return evalPropExpr((PropertyExpr) expr, context);
			}

			if ((expr instanceof MethodInvokeExpr))
			{
				return evalMethodInvokeExpr((MethodInvokeExpr) expr, context);
			}

			if ((expr instanceof ObjectCreateExpr))
			{
				return evalObjectCreateExpr((ObjectCreateExpr) expr, context);
			}
			if ((expr instanceof BoolExpr))
			{
				// Boolean literals reuse the shared PrimitiveBoolean constants instead of new
				// objects.
				return ((BoolExpr) expr).val ? PrimitiveBoolean.TRUE : PrimitiveBoolean.FALSE;
			}
			if ((expr instanceof CharExpr))
			{
				return new PrimitiveCharacter(((CharExpr) expr).val);
			}

			if ((expr instanceof NullExpr))
			{
				return null;
			}

			if ((expr instanceof IntExpr))
			{
				return new PrimitiveInt(((IntExpr) expr).intValue());
			}

			if ((expr instanceof LongExpr))
			{
				return new PrimitiveLong(((LongExpr) expr).longValue());
			}
			if ((expr instanceof FloatExpr))
			{
				return new PrimitiveFloat(((FloatExpr) expr).floatValue());
			}
			if ((expr instanceof DoubleExpr))
			{
				return new PrimitiveDouble(((DoubleExpr) expr).doubleValue());
			}
			if ((expr instanceof BigDecimalExpr))
			{
				return ((BigDecimalExpr) expr).value;
			}
			if ((expr instanceof StringExpr))
			{
				return ((StringExpr) expr).getJavaString();
			}

			if ((expr instanceof UnaryExpr))
			{
				return evalUnaryExpr((UnaryExpr) expr, context);
			}

			if ((expr instanceof ArrayIndexerExpr))
			{
				return evalArrayIndexerExpr((ArrayIndexerExpr) expr, context);
			}
			if ((expr instanceof VectorCreateExpr))
			{
				return evalVectorCreateExpr((VectorCreateExpr) expr, context);
			}

			if ((expr instanceof LambdaExpr))
			{
				return evalLambdaExpr((LambdaExpr) expr, context);
			}

			if ((expr instanceof NewFunctionExpr))
			{
				return evalNewFuncExpr((NewFunctionExpr) expr, context);
			}

			throw new InterpreterException("UNSUPPORT, expr class : " + expr.getClass().getName(), expr)
					.setInfoId(UNSUPPORTED_STATEMENT).addArg(expr.getClass().getName()).addArg(expr.toString()).setErrorLineCode(getSource());
		}
		catch (Throwable ex) {
			// DebugStopException passes through untouched, so a debugger stop is not reported as a
			// script error. Other failures go to the tracer first. An InterpreterException without
			// a line number gets this expression's begin line; since every nested expression
			// passes through here, the innermost one with a position sets the line first and outer
			// levels keep it. Anything else is wrapped together with the current source.
			if ((ex instanceof DebugStopException)) {
				throw ((DebugStopException) ex);
			}
			if (this.tracer != null) {
				this.tracer.evalError(this, expr, context, ex);
			}
			if ((ex instanceof InterpreterException)) {
				InterpreterException interEx = (InterpreterException) ex;
				if ((interEx.getErrorLineNum() == 0) && (expr != null) && (expr.position != null))
				{
					interEx.setErrorLineNum(expr.position.beginLine);
					interEx.setErrorLineCode(getSource());
				}
				throw interEx;
			}

			throw new InterpreterException(ex.toString(), expr, ex).setErrorLineCode(getSource());
		}
	}

	/**
	 * Creates a callable from a nested function expression together with the current context map;
	 * evalFunctionObject later copies that map as the starting scope of each call.
	 */
	private FunctionObject evalNewFuncExpr(NewFunctionExpr expr, Map context) {
		return new FunctionObject(expr, context);
	}

	/**
	 * Captures by value: the context entries are copied into the lambda's own map now. Later
	 * changes to outer variables are not seen, and the lambda's assignments cannot reach them.
	 */
	private LambdaObject evalLambdaExpr(LambdaExpr expr, Map context)
	{
		LambdaObject rtnObj = new LambdaObject();
		rtnObj.lambdaExpr = expr;
		Iterator iter = context.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			rtnObj.context.put(entry.getKey(), entry.getValue());
		}
		return rtnObj;
	}

	/**
	 * Evaluates each element in order into a new ArrayList; elements keep their PrimitiveValue
	 * wrappers.
	 */
	private Object evalVectorCreateExpr(VectorCreateExpr expr, Map context) throws InterpreterException
	{
		ArrayList rtnValue = new ArrayList();
		Iterator iter = expr.paramList.iterator();
		while (iter.hasNext()) {
			CodeExpr pramExpr = (CodeExpr) iter.next();
			Object pramVal = evalExprInternal(pramExpr, context);
			rtnValue.add(pramVal);
		}
		return rtnValue;
	}

	/**
	 * Reads an element by index from an array, a List, or a collection recognized by the loader
	 * provider. The index value must be a Number and is truncated by intValue. A null target or
	 * index fails with a runtime exception, which evalExprInternal wraps.
	 */
	private Object evalArrayIndexerExpr(ArrayIndexerExpr expr, Map context) throws InterpreterException {
		Object targetObj = evalExprInternal(expr.targetObjExpr, context);
		Object indexerObj = evalExprInternal(expr.indexExpr, context);
		int index = ((Number) indexerObj).intValue();

		if (targetObj.getClass().isArray()) {
			return Array.get(targetObj, index);
		}
		if ((targetObj instanceof List)) {
			return ((List) targetObj).get(index);
		}
		if (isObjectCollection(targetObj)) {
			return getObjectCollectionChildByIndex(targetObj, index);
		}
		throw new InterpreterException("assign to array error. target must be array or list or IObjectCollection", expr)
				.setInfoId("INDEX_EXPR_ERROR")
				.addArg(expr.toString())
				.addArg(targetObj.toString())
				.addArg(targetObj.getClass().getName())
				.addArg(getContext(context))
				.setErrorLineCode(getSource());
	}

	private Object evalUnaryExpr(UnaryExpr unaryExpr, Map context) throws InterpreterException
	{
		if (unaryExpr.operator == UnaryExpr.PLUS) {
			return evalExprInternal(unaryExpr.expr, context);
		}

		// Increment and decrement apply only to identifiers already present in the context. Pre
		// forms store and return the new value; post forms store the new value but return the old
		// one. Example: with i = 3, ++i stores 4 and returns 4, while i++ stores 4 and returns 3.
		// The operand is evaluated before the identifier check, so a non-identifier operand runs
		// once before the error.
		if (unaryExpr.operator == UnaryExpr.PRE_INCREMENT)
		{
			Object rtnValue = evalExprInternal(unaryExpr.expr, context);
			rtnValue = TypeUtils.add(rtnValue, new PrimitiveInt(1));
			if ((unaryExpr.expr instanceof IdentifierExpr))
			{
				IdentifierExpr identExpr = (IdentifierExpr) unaryExpr.expr;

				if (!context.containsKey(identExpr.value)) {
					throw new InterpreterException(ERROR_MSG_NOTFOUND_IDENTIFIER, identExpr)
							.setInfoId("SELFIncrement_NO_IDENTIFIER")
							.addArg(unaryExpr.toString())
							.addArg(identExpr.toString())
							.addArg(getContext(context))
							.setErrorLineCode(getSource());
				}

				context.put(identExpr.value, rtnValue);
			}
			else
			{
				throw new InterpreterException(ERROR_MSG_EXP_ISNOT_IDENTIFIER, unaryExpr.expr)
						.setInfoId("SELFIncrement_NOT_IDENTIFIER")
						.addArg(unaryExpr.toString())
						.addArg(unaryExpr.expr.toString())
						.setErrorLineCode(getSource());
			}

			return rtnValue;
		}
		if (unaryExpr.operator == UnaryExpr.POST_INCREMENT)
		{
			Object rtnValue = evalExprInternal(unaryExpr.expr, context);
			Object postValue = TypeUtils.add(rtnValue, new PrimitiveInt(1));
			if ((unaryExpr.expr instanceof IdentifierExpr))
			{
				IdentifierExpr identExpr = (IdentifierExpr) unaryExpr.expr;

				if (!context.containsKey(identExpr.value)) {
					throw new InterpreterException(ERROR_MSG_NOTFOUND_IDENTIFIER, identExpr)
							.setInfoId("SELFIncrement_NO_IDENTIFIER").addArg(unaryExpr.toString()).addArg(identExpr.toString())
							.addArg(getContext(context))
							.setErrorLineCode(getSource());
				}

				context.put(identExpr.value, postValue);
			}
			else
			{
				throw new InterpreterException(ERROR_MSG_EXP_ISNOT_IDENTIFIER, unaryExpr.expr)
						.setInfoId("SELFIncrement_NOT_IDENTIFIER")
						.addArg(unaryExpr.toString())
						.addArg(unaryExpr.expr.toString())
						.setErrorLineCode(getSource());
			}

			return rtnValue;
		}
		if (unaryExpr.operator == UnaryExpr.PRE_DECREMENT)
		{
			Object rtnValue = evalExprInternal(unaryExpr.expr, context);
			rtnValue = TypeUtils.sub(rtnValue, new PrimitiveInt(1));
			if ((unaryExpr.expr instanceof IdentifierExpr))
			{
				IdentifierExpr identExpr = (IdentifierExpr) unaryExpr.expr;

				if (!context.containsKey(identExpr.value)) {
					throw new InterpreterException(ERROR_MSG_NOTFOUND_IDENTIFIER, identExpr)
							.setInfoId("SELFDecrement_NO_IDENTIFIER")
							.addArg(unaryExpr.toString())
							.addArg(identExpr.toString())
							.addArg(getContext(context))
							.setErrorLineCode(getSource());
				}

				context.put(identExpr.value, rtnValue);
			}
			else
			{
				throw new InterpreterException(ERROR_MSG_EXP_ISNOT_IDENTIFIER, unaryExpr.expr)
						.setInfoId("SELFDecrement_NOT_IDENTIFIER").addArg(unaryExpr.toString())
						.addArg(unaryExpr.expr.toString())
						.setErrorLineCode(getSource());
			}

			return rtnValue;
		}
		if (unaryExpr.operator == UnaryExpr.POST_DECREMENT)
		{
			Object rtnValue = evalExprInternal(unaryExpr.expr, context);
			Object postValue = TypeUtils.sub(rtnValue, new PrimitiveInt(1));
			if ((unaryExpr.expr instanceof IdentifierExpr))
			{
				IdentifierExpr identExpr = (IdentifierExpr) unaryExpr.expr;

				if (!context.containsKey(identExpr.value)) {
					throw new InterpreterException(ERROR_MSG_NOTFOUND_IDENTIFIER, identExpr)
							.setInfoId("SELFDecrement_NO_IDENTIFIER")
							.addArg(unaryExpr.toString())
							.addArg(identExpr.toString())
							.addArg(getContext(context))
							.setErrorLineCode(getSource());
				}

				context.put(identExpr.value, postValue);
			}
			else
			{
				throw new InterpreterException(ERROR_MSG_EXP_ISNOT_IDENTIFIER, unaryExpr.expr)
						.setInfoId("SELFDecrement_NOT_IDENTIFIER").addArg(unaryExpr.toString())
						.addArg(unaryExpr.expr.toString())
						.setErrorLineCode(getSource());
			}

			return rtnValue;
		}
		// Any Number is accepted, but the result is computed on intValue, so a long operand is
		// narrowed to int first.
		if (unaryExpr.operator == UnaryExpr.TILDE)
		{
			Object exprVal = evalExprInternal(unaryExpr.expr, context);
			if ((exprVal instanceof Number)) {
				return new PrimitiveInt(~((Number) exprVal).intValue());
			}

			throw new InterpreterException("Systax Err. operator ~ only use for integer.", unaryExpr.expr)
					.setInfoId("Tilde_EXPR_ERROR")
					.addArg(unaryExpr.toString())
					.addArg(exprVal.toString())
					.addArg(exprVal.getClass().getName())
					.addArg(getContext(context))
					.setErrorLineCode(getSource());
		}

		// Logical not needs a Boolean or PrimitiveBoolean and always answers with a
		// PrimitiveBoolean constant.
		if (unaryExpr.operator == UnaryExpr.NOT)
		{
			Object tempValue = evalExprInternal(unaryExpr.expr, context);
			if ((tempValue instanceof Boolean)) {
				return ((Boolean) tempValue).booleanValue() ? PrimitiveBoolean.FALSE : PrimitiveBoolean.TRUE;
			}

			if ((tempValue instanceof PrimitiveBoolean)) {
				return ((PrimitiveBoolean) tempValue).getValue() ? PrimitiveBoolean.FALSE : PrimitiveBoolean.TRUE;
			}

			throw new InterpreterException("Systax Err. operator ~ only use for integer.", unaryExpr.expr)
					.setInfoId("Not_EXPR_ERROR")
					.addArg(unaryExpr.toString())
					.addArg(tempValue.toString())
					.addArg(tempValue.getClass().getName())
					.addArg(getContext(context))
					.setErrorLineCode(getSource());
		}

		throw new InterpreterException("UNSUPPORT", unaryExpr).setInfoId(UNSUPPORTED_STATEMENT)
				.addArg(unaryExpr.getExprClass().getName()).addArg(unaryExpr.toString()).setErrorLineCode(getSource());
	}

	/**
	 * Creates a one-dimensional array from a type name starting with "[", resolved through
	 * classForName; the element type is the resolved array's component type. Leading '['
	 * characters count the dimensions, and more than one is rejected. The length comes from the
	 * first parameter if given, else from the initializer count: "[I" with initializers {1, 2, 3}
	 * and no size gives an int[3]. Initializer values are unboxed and stored by position, so a
	 * size smaller than the initializer count fails at the first excess item.
	 */
	private Object evalArrayCreate(ObjectCreateExpr expr, Map context) throws InterpreterException {
		String typeName = expr.objType;
		Class arrayType = TypeUtils.classForName(this.namespaces, this.classMap, typeName);
		if (arrayType == null) {
			throw new InterpreterException("ClassNotFoundException, " + typeName, expr)
					.setInfoId("ARRAY_CREATE_NO_CLS").addArg(expr.toString()).addArg(typeName).setErrorLineCode(getSource());
		}
		Class componentType = arrayType.getComponentType();
		int dim = 0;
		for (int i = 0; i < typeName.length(); i++) {
			char ch = typeName.charAt(i);
			if (ch != '[') {
				break;
			}
			dim++;
		}
		if (dim > 1) {
			throw new InterpreterException("TODO", expr);
		}
		int arrayLength;
		if (expr.paramList.size() == 0) {
			arrayLength = expr.initExprList.size();
		}
		else {
			CodeExpr pramExpr = (CodeExpr) expr.paramList.get(0);
			Object pramValue = evalExprInternal(pramExpr, context);
			if ((pramValue instanceof PrimitiveValue)) {
				pramValue = ((PrimitiveValue) pramValue).getBoxValue();
			}
			arrayLength = ((Number) pramValue).intValue();
		}
		Object rtnValue = Array.newInstance(componentType, arrayLength);
		for (int i = 0; i < expr.initExprList.size(); i++) {
			CodeExpr itemExpr = (CodeExpr) expr.initExprList.get(i);
			Object itemValue = evalExprInternal(itemExpr, context);
			if ((itemValue instanceof PrimitiveValue)) {
				itemValue = ((PrimitiveValue) itemValue).getBoxValue();
			}
			Array.set(rtnValue, i, itemValue);
		}
		return rtnValue;
	}

	/**
	 * Type names beginning with "[" are array creations. Otherwise the class is resolved and each
	 * argument is evaluated, recording its class for constructor matching. PrimitiveValue
	 * arguments record the type from getUnBoxType and are passed boxed, while null arguments leave
	 * their class slot null. Exceptions thrown by the constructor are wrapped with
	 * OBJECT_construct_error.
	 */
	private Object evalObjectCreateExpr(ObjectCreateExpr expr, Map context) throws InterpreterException
	{
		String typeName = expr.objType;
		if (typeName.startsWith("[")) {
			return evalArrayCreate(expr, context);
		}
		Class type = TypeUtils.classForName(this.namespaces, this.classMap, typeName);
		if (type == null) {
			throw new InterpreterException("ClassNotFoundException, " + typeName, expr)
					.setInfoId("OBJECT_CREATE_NO_CLS").addArg(expr.toString()).addArg(typeName).setErrorLineCode(getSource());
		}

		Object[] pramValueArray = new Object[expr.paramList.size()];
		Class[] pramClassArray = new Class[pramValueArray.length];
		for (int i = 0; i < pramValueArray.length; i++)
		{
			pramValueArray[i] = evalExprInternal((CodeExpr) expr.paramList.get(i), context);
			if ((pramValueArray[i] instanceof PrimitiveValue)) {
				pramClassArray[i] = ((PrimitiveValue) pramValueArray[i]).getUnBoxType();
				pramValueArray[i] = ((PrimitiveValue) pramValueArray[i]).getBoxValue();
			} else if (pramValueArray[i] != null) {
				pramClassArray[i] = pramValueArray[i].getClass();
			}
		}
		Constructor constructor = ReflectionUtils.getConstructor(type, pramClassArray);
		if (constructor == null) {
			throw new InterpreterException("not match constructor. " + type.getName(), expr)
					.setInfoId("OBJECT_CREATE_NO_CONSTRUCTOR").addArg(expr.toString())
					.addArg(type.getName()).setErrorLineCode(getSource());
		}
		try
		{
			return constructor.newInstance(pramValueArray);
		}
		catch (Exception e2) {
			throw new InterpreterException("object new instance error", e2).setInfoId("OBJECT_construct_error")
					.addArg(expr.toString())
					.addArg(constructor.getName())
					.addArg(e2.getMessage())
					.addArg(getContext(context))
					.setErrorLineCode(getSource());
		}
	}

	/**
	 * Decides whether a call is a built-in. Without an identifier owner, only the name is checked
	 * against internalFunctionList. That includes calls whose owner is a property or call
	 * expression, such as a.b.sum(x), so such an owner is ignored. With an identifier owner, only
	 * Math with a name ending in "abs" qualifies.
	 */
	private boolean isInternalFunction(MethodInvokeExpr methodInvokeExpr)
	{
		CodeExpr ownerExpr = methodInvokeExpr.owner;
		String methodName = methodInvokeExpr.methodName;
		String ownerStr = null;

		if ((ownerExpr instanceof IdentifierExpr)) {
			ownerStr = ((IdentifierExpr) ownerExpr).value;
		}
		if (ownerStr == null) {
			return internalFunctionList.contains(methodName);
		}
		if ((ownerStr.equals("Math")) && (methodName.endsWith("abs"))) {
			return true;
		}
		return false;
	}

	/**
	 * Runs a built-in on the copy of the caller's context made by evalMethodInvokeExpr.
	 * Assignments made by arguments, by an evaluated script or by the criteria bookkeeping
	 * therefore do not reach the caller's variables.
	 */
	private Object evalInternalFunction(MethodInvokeExpr methodInvokeExpr, Map context) throws InterpreterException
	{
		String methodName = methodInvokeExpr.methodName;
		// eval needs a string literal argument and re-enters the public eval on that text. That
		// call replaces the source field and returns an unboxed value.
		if (methodName.equals("eval"))
		{
			CodeExpr pramExpr = (CodeExpr) methodInvokeExpr.paramList.get(0);
			if ((pramExpr instanceof StringExpr)) {
				String pramExprStr = ((StringExpr) pramExpr).text;
				try
				{
					return eval(pramExprStr, context);
				} catch (ParserException e) {
					throw new InterpreterException("Sytax Error.", pramExpr, e).setInfoId("PARSE_ERROR")
							.addArg(pramExpr.toString()).addArg(e.getMessage()).setErrorLineCode(getSource());
				}
			}

			throw new InterpreterException("Sytax Error. expression must be a String", pramExpr)
					.setInfoId("EVAL_PARAM_NOT_STRING").addArg(methodInvokeExpr.toString())
					.addArg(pramExpr == null ? "null" : pramExpr.toString()).setErrorLineCode(getSource());
		}

		// abs returns non-negative numbers unchanged and multiplies negative ones by -1 through
		// TypeUtils; a null or non-Number argument is an error.
		if (methodName.equals("abs")) {
			CodeExpr pramExpr = (CodeExpr) methodInvokeExpr.paramList.get(0);
			Object pram = evalExprInternal(pramExpr, context);
			if ((pram == null) || (!(pram instanceof Number))) {
				throw new InterpreterException("abs's parameter must be Number, but it is" + pram, methodInvokeExpr)
						.setInfoId("ABS_PARAM_NOT_NUM").addArg(methodInvokeExpr.toString())
						.addArg(pram == null ? "null" : pram.toString())
						.addArg(pram == null ? "null" : pram.getClass().getName()).setErrorLineCode(getSource());
			}

			Number num = (Number) pram;
			if (num.doubleValue() >= 0.0D) {
				return num;
			}

			return TypeUtils.multi(num, Integer.valueOf(-1));
		}

		// len returns the size of a Collection, the length of an array, or the length of a String.
		// A null argument fails on getClass, and the caller wraps that failure.
		if (methodName.equals("len"))
		{
			CodeExpr pramExpr = (CodeExpr) methodInvokeExpr.paramList.get(0);
			Object pram = evalExprInternal(pramExpr, context);
			if ((pram instanceof Collection)) {
				return new PrimitiveInt(((Collection) pram).size());
			}

			if (pram.getClass().isArray()) {
				return new PrimitiveInt(Array.getLength(pram));
			}
			if ((pram instanceof String)) {
				return new PrimitiveInt(((String) pram).length());
			}

			throw new InterpreterException(
					"len function err. parameter type not support. it should be a collection or array or String, but find" + pram.getClass().getName(), methodInvokeExpr)
					.setInfoId("LEN_PARAM_NOT_SUIT")
					.addArg(methodInvokeExpr.toString())
					.addArg(pram.toString())
					.addArg(pram.getClass().getName())
					.setErrorLineCode(getSource());
		}

		if (methodName.equals("newid")) {
			return Uuid.create();
		}

		// parseInt parses Strings, truncates Numbers via intValue (3.9 gives 3), and parses the
		// toString of anything else. parseFloat follows the same three cases.
		if (methodName.equals("parseInt"))
		{
			CodeExpr pramExpr = (CodeExpr) methodInvokeExpr.paramList.get(0);
			Object pram = evalExprInternal(pramExpr, context);
			if ((pram instanceof String))
				return new PrimitiveInt(Integer.parseInt((String) pram));
			if ((pram instanceof Number)) {
				return new PrimitiveInt(((Number) pram).intValue());
			}
			return new PrimitiveInt(Integer.parseInt(pram.toString()));
		}

		if (methodName.equals("parseFloat"))
		{
			CodeExpr pramExpr = (CodeExpr) methodInvokeExpr.paramList.get(0);
			Object pram = evalExprInternal(pramExpr, context);
			if ((pram instanceof String))
				return new PrimitiveFloat(Float.parseFloat((String) pram));
			if ((pram instanceof Number)) {
				return new PrimitiveFloat(((Number) pram).floatValue());
			}
			return new PrimitiveFloat(Float.parseFloat(pram.toString()));
		}

		// print and println only forward to the tracer; with no tracer, the value is evaluated and
		// discarded. Both yield NoneReturn.
		if (methodName.equals("print"))
		{
			CodeExpr pramExpr = (CodeExpr) methodInvokeExpr.paramList.get(0);
			Object pram = evalExprInternal(pramExpr, context);
			if (this.tracer != null) {
				this.tracer.print(pram);
			}
			return NoneReturnValue.NoneReturn;
		}

		if (methodName.equals("println"))
		{
			CodeExpr pramExpr = (CodeExpr) methodInvokeExpr.paramList.get(0);
			Object pram = evalExprInternal(pramExpr, context);
			if (this.tracer != null) {
				this.tracer.println(pram);
			}
			return NoneReturnValue.NoneReturn;
		}
		// Set and List collect every evaluated argument as it is, PrimitiveValue wrappers
		// included; Set drops values equal to one already added.
		if (methodName.equals("Set"))
		{
			HashSet set = new HashSet();
			Iterator iter = methodInvokeExpr.paramList.iterator();
			while (iter.hasNext()) {
				CodeExpr pramExpr = (CodeExpr) iter.next();
				Object pram = evalExprInternal(pramExpr, context);
				set.add(pram);
			}
			return set;
		}
		if (methodName.equals("List"))
		{
			List list = new ArrayList();
			Iterator iter = methodInvokeExpr.paramList.iterator();
			while (iter.hasNext()) {
				CodeExpr pramExpr = (CodeExpr) iter.next();
				Object pram = evalExprInternal(pramExpr, context);
				list.add(pram);
			}
			return list;
		}

		// Some aggregate names are compared ignoring case. isInternalFunction already requires an
		// exact entry in internalFunctionList, though, so only the listed spellings reach these
		// branches.
		if (methodName.equalsIgnoreCase("sum")) {
			return evalIMSum(methodInvokeExpr, context, null);
		}
		if (methodName.equalsIgnoreCase("first")) {
			return evalIMFirst(methodInvokeExpr, context, null);
		}
		if (methodName.equalsIgnoreCase("last")) {
			return evalIMLast(methodInvokeExpr, context, null);
		}
		if (methodName.equalsIgnoreCase("all")) {
			return evalIMAll(methodInvokeExpr, context, null);
		}
		if (methodName.equals("uniqueAll")) {
			return evalIMUniqueAll(methodInvokeExpr, context, null);
		}
		if (methodName.equalsIgnoreCase("getByIndex")) {
			return evalIMGetByIndex(methodInvokeExpr, context, null);
		}
		if (methodName.equalsIgnoreCase("avg")) {
			return evalIMAvg(methodInvokeExpr, context, null);
		}
		if (methodName.equalsIgnoreCase("count")) {
			return evalIMCount(methodInvokeExpr, context, null);
		}
		if (methodName.equals("max")) {
			return evalIMMax(methodInvokeExpr, context, null);
		}
		if (methodName.equals("min")) {
			return evalIMMin(methodInvokeExpr, context, null);
		}
		if (methodName.startsWith("conditional_")) {
			if (methodInvokeExpr.paramList.size() < 2) {
				throw new InterpreterException("syntax error 'conditional_sum', there must be 2 parameters", methodInvokeExpr).setErrorLineCode(getSource());
			}
			// The copy keeps the cached parse tree intact; removing from the original list would
			// drop the criteria argument for every later evaluation of the same script.
			methodInvokeExpr = copyParamList(methodInvokeExpr);
			CodeExpr connStrExpr = (CodeExpr) methodInvokeExpr.paramList.remove(methodInvokeExpr.paramList.size() - 1);
			if ((connStrExpr instanceof StringExpr)) {
				String connStr = ((StringExpr) connStrExpr).text;
				try {
					ExprParser parser = new ExprParser(connStr);
					CodeExpr connExpr = parser.expr();
					if (methodName.equalsIgnoreCase(CONDITIONAL_SUM)) {
						return evalIMSum(methodInvokeExpr, context, connExpr);
					}
					if (methodName.equalsIgnoreCase("conditional_avg")) {
						return evalIMAvg(methodInvokeExpr, context, connExpr);
					}
					if (methodName.equalsIgnoreCase("conditional_max")) {
						return evalIMMax(methodInvokeExpr, context, connExpr);
					}
					if (methodName.equalsIgnoreCase("conditional_min")) {
						return evalIMMin(methodInvokeExpr, context, connExpr);
					}
					if (methodName.equalsIgnoreCase("conditional_count")) {
						return evalIMCount(methodInvokeExpr, context, connExpr);
					}
					throw new InterpreterException("method name must be 'conditional_sum' or 'conditional_avg' or 'conditional_max' or 'conditional_min' or 'conditional_count'", connStrExpr)
							.setErrorLineCode(getSource());
				} catch (ParserException e) {
					throw new InterpreterException("syntax error 'conditional_sum'", connStrExpr, e).setInfoId("PARSE_ERROR")
							.addArg(connStrExpr.toString()).addArg(e.toString()).setErrorLineCode(getSource());
				}

			}

			throw new TODOException(CONDITIONAL_SUM);
		}

		throw new InterpreterException("UNSUPPORT, unkonw method.methodName is" + methodName, methodInvokeExpr);
	}

	/**
	 * Collects values for the aggregate built-ins. For a property expression whose owner evaluates
	 * to a collection, the property is read from each element (items.amount over each item);
	 * otherwise the owner's property value is itself iterated. Any other expression is evaluated
	 * and iterated directly. Null values are skipped. With criteria, a value is kept only if the
	 * criteria evaluates to Boolean.TRUE with _KS_VALUE, and for property forms _KS_OWNER, set in
	 * the context.
	 */
	private List fetchElements(CodeExpr paramExpr, Map context, CodeExpr criteria) throws InterpreterException {
		Interpreter botInter = null;
		// The criteria interpreter is built with the no-argument constructor. It therefore lacks
		// this instance's added namespaces, added providers, function declarations and default
		// object.
		if (criteria != null) {
			botInter = new Interpreter();
		}
		List list = new ArrayList();

		if ((paramExpr instanceof PropertyExpr)) {
			PropertyExpr propExpr = (PropertyExpr) paramExpr;
			Object param = evalExprInternal(propExpr.owner, context);
			if (KScriptUtil.isCollection(param)) {
				Iterator valIter = KScriptUtil.getIterator(param);
				while (valIter.hasNext()) {
					Object owner = valIter.next();
					Object value = getProperty(owner, propExpr.propName);
					if (value == null) {
						continue;
					}
					if (botInter != null) {
						context.put(KS_COLLECT_OWNER, owner);
						context.put(KS_COLLECT_VALUE, value);
						Object cond = botInter.evalExpr(criteria, context);
						if (Boolean.TRUE.equals(cond)) {
							list.add(value);
						}
					}
					else {
						list.add(value);
					}
				}
			}
			else {
				Object owner = param;
				param = getProperty(param, propExpr.propName);
				Iterator valIter = KScriptUtil.getIterator(param);
				while (valIter.hasNext()) {
					Object value = valIter.next();
					if (value == null) {
						continue;
					}
					if (botInter != null) {
						context.put(KS_COLLECT_VALUE, value);
						context.put(KS_COLLECT_OWNER, owner);
						Object cond = botInter.evalExpr(criteria, context);
						if (Boolean.TRUE.equals(cond))
							list.add(value);
					}
					else {
						list.add(value);
					}
				}
			}
		}
		else {
			// In this branch _KS_OWNER is not updated, so it keeps any value left from an earlier
			// criteria evaluation in the same context.
			Object param = evalExprInternal(paramExpr, context);

			Iterator valIter = KScriptUtil.getIterator(param);

			while (valIter.hasNext()) {
				Object value = valIter.next();
				if (value == null) {
					continue;
				}
				if (botInter != null) {
					context.put(KS_COLLECT_VALUE, value);
					Object cond = botInter.evalExpr(criteria, context);
					if (Boolean.TRUE.equals(cond)) {
						list.add(value);
					}
				}
				else {
					list.add(value);
				}
			}
		}
		return list;
	}

	/**
	 * Concatenates the values from each parameter in order. With minSize above zero, collection
	 * stops after the parameter that brings the total to minSize or more, so the list can exceed
	 * minSize. first passes 1, and getByIndex passes index + 1.
	 */
	private List fetchAllElements(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria, int minSize) throws InterpreterException {
		List list = new ArrayList();
		Iterator iter = methodInvokeExpr.paramList.iterator();

		while (iter.hasNext()) {
			CodeExpr expr = (CodeExpr) iter.next();
			list.addAll(fetchElements(expr, context, criteria));
			if ((minSize > 0) && (list.size() >= minSize)) {
				break;
			}
		}
		return list;
	}

	public void split(CodeExpr expr, List exprList) {
		if (expr == null) {
			return;
		}
		if ((expr instanceof PropertyExpr)) {
			PropertyExpr propExpr = (PropertyExpr) expr;
			exprList.add(0, propExpr.propName);
			split(propExpr.owner, exprList);
		}
		else if ((expr instanceof MethodInvokeExpr)) {
			MethodInvokeExpr methodInvokeExpr = (MethodInvokeExpr) expr;
			StringBuffer buff = new StringBuffer();
			buff.append(methodInvokeExpr.methodName);
			buff.append("(");
			int i = 0;

			for (Iterator iter = methodInvokeExpr.paramList.iterator(); iter.hasNext(); i++) {
				if (i != 0)
					buff.append(", ");
				CodeExpr pramExpr = (CodeExpr) iter.next();
				pramExpr.output(buff);
			}

			buff.append(")");
			exprList.add(0, buff.toString());
			split(methodInvokeExpr.owner, exprList);
		}
		else if ((expr instanceof IdentifierExpr)) {
			exprList.add(0, expr.toString());
		} else {
			throw new TODOException();
		}
	}

	/**
	 * Folds the collected values left to right with TypeUtils.add, starting from the first; no
	 * values yields Integer 0.
	 */
	private Object evalIMSum(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria) throws InterpreterException
	{
		List list = evalIMAll(methodInvokeExpr, context, criteria);
		if (list.isEmpty()) {
			return Integer.valueOf(0);
		}

		Object sumVal = list.get(0);

		for (int i = 1; i < list.size(); i++) {
			sumVal = TypeUtils.add(sumVal, list.get(i));
		}
		return sumVal;
	}

	/**
	 * Same fold as evalIMSum, except that no values yields null.
	 */
	private Object evalIMAppend(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria) throws InterpreterException
	{
		List list = evalIMAll(methodInvokeExpr, context, criteria);
		if (list.isEmpty()) {
			return null;
		}
		Object appendVal = list.get(0);
		for (int i = 1; i < list.size(); i++) {
			appendVal = TypeUtils.add(appendVal, list.get(i));
		}
		return appendVal;
	}

	/**
	 * Calls a script function. Each declared parameter gets the matching entry of pramValueArray
	 * when one is given, otherwise the matching call argument evaluated in the caller's context.
	 * Missing arguments bind null, and extra arguments are not evaluated. Parameter names shadow
	 * outer values for the body and are restored afterwards, like block declarations. A body
	 * without return yields NoneReturn, which is passed on as the call's value.
	 */
	private Object evalFunction(Function funcObj, MethodInvokeExpr methodInvokeExpr, Map context, Object[] pramValueArray) throws InterpreterException {
		long t = System.currentTimeMillis();

		List localVarList = new ArrayList();
		Map replacedVarMap = new HashMap();
		Map pramValueMap = new HashMap();
		for (int i = 0; i < funcObj.paramList.size(); i++) {
			String pram = (String) funcObj.paramList.get(i);
			localVarList.add(pram);
			Object pramValue;
			if (pramValueArray != null) {
				pramValue = i < pramValueArray.length ? pramValueArray[i] : null;
			}
			else if (i < methodInvokeExpr.paramList.size()) {
				CodeExpr pramExpr = (CodeExpr) methodInvokeExpr.paramList.get(i);
				pramValue = evalExprInternal(pramExpr, context);
			}
			else {
				pramValue = null;
			}
			if (context.containsKey(pram)) {
				replacedVarMap.put(pram, context.get(pram));
			}
			pramValueMap.put(pram, pramValue);
		}
		// Bindings go in only after every argument is evaluated. A call f(b, a) to a function with
		// parameters (a, b) therefore reads the outer a and b, not half-bound parameters.
		context.putAll(pramValueMap);

		if (this.tracer != null) {
			this.tracer.evalFuncEnter(this, funcObj, methodInvokeExpr, context);
		}

		Object rtnValue = evalBlockStmtList(funcObj.stmtList, context);

		for (int i = 0; i < localVarList.size(); i++) {
			context.remove(localVarList.get(i));
		}

		Iterator iter = replacedVarMap.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			context.put(entry.getKey(), entry.getValue());
		}

		log.debug(EVALFUNCTION + funcObj.name + ", MethodName:" + methodInvokeExpr.methodName + COST + (System.currentTimeMillis() - t));
		if (this.tracer != null) {
			rtnValue = this.tracer.evalFuncLeave(this, funcObj, methodInvokeExpr, context, rtnValue);
		}
		return rtnValue;
	}

	/**
	 * Each call starts from a fresh copy of the context captured at creation. Arguments are
	 * evaluated in the caller's context and bound both in that copy and through pramValueArray. A
	 * call with more arguments than declared parameters fails on paramList.get.
	 */
	private Object evalFunctionObject(FunctionObject funcObj, MethodInvokeExpr methodInvokeExpr, Map context) throws InterpreterException
	{
		Map evalContext = new HashMap(funcObj.context);
		Object[] pramValueArray = new Object[methodInvokeExpr.paramList.size()];

		for (int i = 0; i < pramValueArray.length; i++) {
			pramValueArray[i] = evalExprInternal((CodeExpr) methodInvokeExpr.paramList.get(i), context);
			String argName = (String) funcObj.functionExpr.function.paramList.get(i);
			evalContext.put(argName, pramValueArray[i]);
		}

		return evalFunction(funcObj.functionExpr.function, methodInvokeExpr, evalContext, pramValueArray);
	}

	/**
	 * Binds the arguments into a copy of the captured context and evaluates the lambda's single
	 * body expression there. Assignments inside affect neither the captured map nor the caller. As
	 * with function objects, every argument needs a declared parameter.
	 */
	private Object evalLambdaObject(LambdaObject lambdaObj, MethodInvokeExpr methodInvokeExpr, Map context) throws InterpreterException
	{
		Map evalContext = new HashMap(lambdaObj.context);

		Object[] pramValueArray = new Object[methodInvokeExpr.paramList.size()];

		for (int i = 0; i < pramValueArray.length; i++) {
			pramValueArray[i] = evalExprInternal((CodeExpr) methodInvokeExpr.paramList.get(i), context);
			String argName = (String) lambdaObj.lambdaExpr.paramList.get(i);
			evalContext.put(argName, pramValueArray[i]);
		}

		return evalExprInternal(lambdaObj.lambdaExpr.expr, evalContext);
	}

	/**
	 * Resolves and runs a call. Built-ins go first, on a copied context. Otherwise the owner is
	 * resolved and, if present, evaluated. When there is no owner, or it evaluates to null, the
	 * name is looked up in funcDeclMap, then among callable context values, then the providers,
	 * then the default object. Otherwise arguments are evaluated, findMethod picks the method on
	 * the owner's class (or on the Class itself), and it is invoked.
	 */
	private Object evalMethodInvokeExpr(MethodInvokeExpr methodInvokeExpr, Map context) throws InterpreterException
	{
		if (isInternalFunction(methodInvokeExpr)) {
			Map tempCont = new HashMap();
			tempCont.putAll(context);
			return evalInternalFunction(methodInvokeExpr, tempCont);
		}
		long t = System.currentTimeMillis();
		Object ownerValue = null;
		// Only a dotted property owner, such as java.util.Collections, is first tried as a class
		// name, which makes the call static. An identifier owner such as Math goes through
		// evaluation, where evalIdentExpr also resolves class names.
		if (methodInvokeExpr.owner != null) {
			if ((methodInvokeExpr.owner instanceof PropertyExpr))
			{
				String ownerExprStr = methodInvokeExpr.owner.toString();
				ownerValue = TypeUtils.classForName(this.namespaces, this.classMap, ownerExprStr);
			}

			if (ownerValue == null) {
				ownerValue = evalExprInternal(methodInvokeExpr.owner, context);
			}
		}

		if (ownerValue == null)
		{
			Function funcObj = (Function) this.funcDeclMap.get(methodInvokeExpr.methodName);
			if (funcObj != null) {
				return evalFunction(funcObj, methodInvokeExpr, context, null);
			}

			// A Function, LambdaObject or FunctionObject stored in the context under the called
			// name can be called like a declared function. Lambdas and function objects run in
			// their own copied scopes.
			Object contextVal = context.get(methodInvokeExpr.methodName);
			Object returnObj = null;
			if ((contextVal instanceof LambdaObject))
				returnObj = evalLambdaObject((LambdaObject) contextVal, methodInvokeExpr, context);
			else if ((contextVal instanceof Function))
				returnObj = evalFunction((Function) contextVal, methodInvokeExpr, context, null);
			else if ((contextVal instanceof FunctionObject))
			{
				returnObj = evalFunctionObject((FunctionObject) contextVal, methodInvokeExpr, context);
			}

			// A callable context value whose result is null counts as unhandled, so resolution
			// continues to the providers and the default object.
			if (returnObj != null) {
				log.debug("[evalFunction] MethodName:" + methodInvokeExpr.methodName + COST + (System.currentTimeMillis() - t));
				return returnObj;
			}

			// cacheId is read from the context only to pass it to __BOTGetProperty.
			Object cacheId = context.get("cacheId");
			Iterator funcProviderIter;
			for (funcProviderIter = this.funcProviderList.iterator(); funcProviderIter.hasNext();) {
				IFunctionProvider funcProvider = (IFunctionProvider) funcProviderIter.next();

				// The first provider that claims the name handles the call. Names starting with
				// __BOT go through a CachedFunctionProvider and get the provider context
				// prepended, plus a String cacheId for __BOTGetProperty. Names starting with
				// __DYNBOT get the provider context, the live context map and the provider list
				// prepended. User arguments follow, unboxed. Any failure is wrapped with
				// EXEC_PROVIDER_ERROR.
				if (funcProvider.existFunction(methodInvokeExpr.methodName)) {
					List pramList = new ArrayList(methodInvokeExpr.paramList.size());

					int len = methodInvokeExpr.paramList.size();

					if (methodInvokeExpr.methodName.startsWith("__BOT")) {
						funcProvider = new CachedFunctionProvider(funcProvider, "__BOT");

						pramList.add(getBOSContext());

						if ((cacheId != null) && ((cacheId instanceof String)) && (methodInvokeExpr.methodName.equalsIgnoreCase("__BOTGetProperty")))
							pramList.add(cacheId);
					}
					else if (methodInvokeExpr.methodName.startsWith("__DYNBOT"))
					{
						funcProvider = new CachedFunctionProvider(funcProvider, "__DYNBOT");

						pramList.add(getBOSContext());
						pramList.add(context);
						pramList.add(this.funcProviderList);
					}

					for (int i = 0; i < len; i++) {
						CodeExpr pramExpr = (CodeExpr) methodInvokeExpr.paramList.get(i);
						Object pramVal = evalExprInternal(pramExpr, context);
						if ((pramVal instanceof PrimitiveValue)) {
							pramVal = ((PrimitiveValue) pramVal).getBoxValue();
						}
						pramList.add(pramVal);
					}
					try {
						Object obj = funcProvider.evalFunction(methodInvokeExpr.methodName, pramList);
						log.debug("[evalFunction] MethodName:" + methodInvokeExpr.methodName + COST + (System.currentTimeMillis() - t));
						return obj;
					}
					catch (Throwable e) {
						throw new InterpreterException("eval function provider error. " + methodInvokeExpr.toString(), methodInvokeExpr, e)
								.setInfoId("EXEC_PROVIDER_ERROR")
								.addArg(funcProvider.getClass())
								.addArg(methodInvokeExpr.methodName)
								.addArg(e.getMessage())
								.addArg(getContext(context))
								.setErrorLineCode(getSource());
					}
				}
			}

			// Retries the call with the default object as owner. The default object is bound under
			// __defaultObject__ in the caller's context for the nested call, and the key is
			// removed afterwards.
			if (this._defaultObject != null) {
				MethodInvokeExpr defaultMethodInvokeExpr = new MethodInvokeExpr(methodInvokeExpr.position);
				defaultMethodInvokeExpr.methodName = methodInvokeExpr.methodName;
				defaultMethodInvokeExpr.paramList = new ArrayList(methodInvokeExpr.paramList);

				defaultMethodInvokeExpr.owner = new IdentifierExpr(methodInvokeExpr.position.nullStart(), DEFAULT_OBJECT);

				context.put(DEFAULT_OBJECT, this._defaultObject);

				Object rtnValue = evalMethodInvokeExpr(defaultMethodInvokeExpr, context);
				context.remove(DEFAULT_OBJECT);
				log.debug("[evalFunction] MethodName:" + methodInvokeExpr.methodName + COST + (System.currentTimeMillis() - t));
				return rtnValue;
			}

			String msg = "MethodInvokeExpr's owner is null. method name is : '" + methodInvokeExpr.methodName + "'";
			InterpreterException ex = new InterpreterException(msg, methodInvokeExpr).setErrorLineCode(getSource());
			// With the ignore option on, which is the default, an unresolvable owner-less call
			// logs an error and yields null.
			if (!isProperyExprOwnerNullIgore())
				throw ex;
			log.error(msg + " ,but the option(properyExprOwnerNullIgore) set ignore current error. ", ex);
			return null;
		}

		// PrimitiveValue arguments record the type from getUnBoxType for overload matching but are
		// passed boxed. Null arguments leave a null class, which findMethod accepts for any
		// parameter.
		Object[] pramValueArray = new Object[methodInvokeExpr.paramList.size()];
		Class[] pramClassArray = new Class[pramValueArray.length];

		for (int i = 0; i < pramValueArray.length; i++) {
			pramValueArray[i] = evalExprInternal((CodeExpr) methodInvokeExpr.paramList.get(i), context);
			if ((pramValueArray[i] instanceof PrimitiveValue)) {
				pramClassArray[i] = ((PrimitiveValue) pramValueArray[i]).getUnBoxType();
				pramValueArray[i] = ((PrimitiveValue) pramValueArray[i]).getBoxValue();
			}
			else if (pramValueArray[i] != null) {
				pramClassArray[i] = pramValueArray[i].getClass();
			}
		}

		Class type;
		// When the owner resolved to a Class, that class's methods are searched and the Class
		// object is passed as receiver, which static methods ignore.
		if ((ownerValue instanceof Class))
			type = (Class) ownerValue;
		else {
			type = ownerValue.getClass();
		}
		Method method = findMethod(type, methodInvokeExpr.methodName, pramClassArray);

		if (method == null) {
			throw new InterpreterException("method not found. method name is: " + methodInvokeExpr.methodName, methodInvokeExpr)
					.setInfoId("EXEC_METHOD_NotFound")
					.addArg(type)
					.addArg(methodInvokeExpr.methodName)
					.addArg(pramClassArray)
					.addArg(getContext(context))
					.setErrorLineCode(getSource());
		}

		Object rtnVal = invokMethod(method, ownerValue, pramValueArray);
		log.debug("[evalFunction] MethodName:" + methodInvokeExpr.methodName + COST + (System.currentTimeMillis() - t));
		return rtnVal;
	}

	/**
	 * Picks one overload among same-arity candidates. A candidate applies if each non-null
	 * argument class is assignable to its parameter, and it wins if it is the only one. If none
	 * applies and there is exactly one argument, the first candidate taking a String is chosen;
	 * otherwise the method is reported not found. If several apply, the ones where some argument
	 * before the first null has exactly the parameter's class are preferred. If that still leaves
	 * several, the most specific one is chosen position by position.
	 */
	private static Method findMethod(String methodName, List methodList, Class[] pramClassArray) throws InterpreterException
	{
		List resultList = new ArrayList();
		for (int i = 0; i < methodList.size(); i++) {
			Method method = (Method) methodList.get(i);

			// When getUnBoxType reports a primitive class such as int.class, it is assignable only
			// to the same primitive parameter type, so an Integer or Object parameter does not
			// apply for it here.
			boolean flag = true;
			for (int j = 0; j < pramClassArray.length; j++) {
				Class methodPramType = method.getParameterTypes()[j];
				if ((pramClassArray[j] != null) && (!methodPramType.isAssignableFrom(pramClassArray[j]))) {
					flag = false;
					break;
				}
			}
			if (flag) {
				resultList.add(method);
			}
		}

		if (resultList.size() == 1) {
			return (Method) resultList.get(0);
		}

		// The String fallback relies on invokMethod, which converts the argument with
		// TypeUtils.castObject.
		if (resultList.size() == 0) {
			if (pramClassArray.length == 1) {
				for (int i = 0; i < methodList.size(); i++) {
					Method method = (Method) methodList.get(i);
					if (method.getParameterTypes()[0].equals(String.class)) {
						return method;
					}
				}
			}
			throw new InterpreterException("method not found. method is : " + methodName).setInfoId("EXEC_METHOD_NotFound").addArg(methodName).addArg("...").addArg(pramClassArray).addArg("...");
		}

		// Example: an ArrayList argument against foo(Object) and foo(ArrayList) keeps only
		// foo(ArrayList). Against foo(Collection) and foo(List), neither matches exactly, so the
		// next step decides.
		List fList = new ArrayList();
		for (int mi = 0; mi < resultList.size(); mi++) {
			Method m = (Method) resultList.get(mi);
			for (int pi = 0; pi < pramClassArray.length; pi++) {
				Class tCls = pramClassArray[pi];
				if (tCls == null) {
					break;
				}
				if (tCls == m.getParameterTypes()[pi]) {
					fList.add(m);
					break;
				}
			}
		}
		if (fList.size() == 1) {
			return (Method) fList.get(0);
		}

		if (fList.size() == 0) {
			fList = resultList;
		}

		// For each parameter position, the scan moves to a candidate whose type at that position
		// is a subclass of the current best. If two types at the position are unrelated, it gives
		// up on that position and tries the next; the first position that yields a candidate
		// decides. Example: foo(Collection) versus foo(List) at position 0 picks foo(List). With
		// no arguments, nothing is scanned and the call is reported as ambiguous.
		Method method = null;
		boolean breakMethod = false;
		for (int pi = 0; pi < pramClassArray.length; pi++) {
			breakMethod = false;
			method = null;
			for (int mio = 0; mio < fList.size() - 1; mio++) {
				Class cls = ((Method) fList.get(mio)).getParameterTypes()[pi];
				method = (Method) fList.get(mio);
				for (int mi = mio + 1; mi < fList.size(); mi++) {
					Class aCls = ((Method) fList.get(mi)).getParameterTypes()[pi];
					if (cls == aCls) {
						continue;
					}
					if (cls.isAssignableFrom(aCls)) {
						cls = aCls;
						method = (Method) fList.get(mi);
						continue;
					}
					if (aCls.isAssignableFrom(cls)) {
						continue;
					}
					breakMethod = true;
					method = null;

					break;
				}

				if (breakMethod) {
					break;
				}

			}

			if (method != null) {
				break;
			}

		}

		if (method != null) {
			return method;
		}
		throw new InterpreterException("multi method found. method is : " + methodName).setInfoId("EXEC_METHOD_FoundMulti").addArg("...").addArg(methodName).addArg(pramClassArray).addArg("...");
	}

	/**
	 * Adapts argument values to the chosen method's declared parameters. Instances of the
	 * parameter type are passed as they are, other non-null values go through
	 * TypeUtils.castObject, and missing or null values become null; extra values are dropped.
	 * Since isInstance is false for every primitive class, an Integer bound for an int parameter
	 * always goes through castObject.
	 */
	private Object invokMethod(Method method, Object ownerObj, Object[] pramValueArray) throws InterpreterException
	{
		Class[] pramClassArray = method.getParameterTypes();
		Object[] objArray = new Object[pramClassArray.length];
		for (int i = 0; i < pramClassArray.length; i++)
		{
			if ((i < pramValueArray.length) && (pramValueArray[i] != null))
			{
				if (pramClassArray[i].isInstance(pramValueArray[i])) {
					objArray[i] = pramValueArray[i];
				}
				else {
					objArray[i] = TypeUtils.castObject(pramClassArray[i], pramValueArray[i]);
				}
			}
			else objArray[i] = null;

		}

		return invokeMethod(ownerObj, method, objArray);
	}

	/**
	 * Static methods get a null receiver. Results of instance calls, except notify, notifyAll and
	 * wait, pass through lazyLoadFillValue. Failures go to doWithInvokeException, which always
	 * throws, so the return below is reached only on success.
	 */
	private Object invokeMethod(Object ownerObj, Method method, Object[] params) throws InterpreterException
	{
		Object rtnObj = null;
		try
		{
			if (Modifier.isStatic(method.getModifiers())) {
				rtnObj = KScriptUtil.evalJavaMethod(null, method, params);
			}
			else if ((method.getName().equals("notify")) || (method.getName().equals("notifyAll")) || (method.getName().equals("wait")))
			{
				// notify, notifyAll and wait run while holding the receiver's monitor, which Java
				// requires for them.
				synchronized (ownerObj) {
					rtnObj = KScriptUtil.evalJavaMethod(ownerObj, method, params);
				}

			}
			else if (this.synchronizedCallMethod) {
				// Other instance calls lock the receiver only when synchronizedCallMethod is set.
				synchronized (ownerObj) {
					rtnObj = KScriptUtil.evalJavaMethod(ownerObj, method, params);
				}
				lazyLoadFillValue(rtnObj);
			}
			else
			{
				rtnObj = KScriptUtil.evalJavaMethod(ownerObj, method, params);
				lazyLoadFillValue(rtnObj);
			}
		}
		catch (Exception e)
		{
			doWithInvokeException(e, ownerObj, method.getName(), params, null);
		}
		return rtnObj;
	}

	/**
	 * Reads a property. With forBot, a context key equal to the whole expression text wins. The
	 * owner text is then tried as a class name, so Integer.MAX_VALUE reads a static field of
	 * java.lang.Integer; otherwise the owner is evaluated. A null owner yields null unless the
	 * ignore option is off. Then, in order: length of an array, a cached or newly found getter, a
	 * loader-provider object value, the first child of a provider collection, and finally any
	 * field, made accessible first.
	 */
	private Object evalPropExpr(PropertyExpr propExpr, Map context) throws InterpreterException
	{
		if ((isForBot()) && (context.containsKey(propExpr.toString()))) {
			return context.get(propExpr.toString());
		}
		String ownerExprStr = propExpr.owner.toString();

		Object ownerValue = TypeUtils.classForName(this.namespaces, this.classMap, ownerExprStr);

		if (ownerValue == null) {
			ownerValue = evalExprInternal(propExpr.owner, context);
		}
		if (ownerValue == null) {
			if (!this.properyExprOwnerNullIgore) {
				log.error("properExpr's owner is null. expr is : " + propExpr.toString());
				throw new InterpreterException("properExpr's owner is null. expr is : " + propExpr.toString(), propExpr).setInfoId("EVAL_PROP_OWNER_NULL").addArg(ownerExprStr).addArg(propExpr).setErrorLineCode(getSource());
			}
			return null;
		}
		Class type;
		if ((ownerValue instanceof Class))
			type = (Class) ownerValue;
		else {
			type = ownerValue.getClass();
		}
		if ((type.isArray()) && (propExpr.propName.equals("length"))) {
			return new PrimitiveInt(Array.getLength(ownerValue));
		}
		// The provider's lazy load runs first and its result is discarded; the value is read
		// afterwards through the getter or provider lookup.
		lazyLoadGetProperty(ownerValue, propExpr.propName, propExpr);
		Field field = null;
		String key = type.getName() + METHOD_GET + propExpr.propName;
		Method method = (Method) this.methodCache.get(key);
		if (method != null) {
			return invokeMethod(ownerValue, method, null);
		}

		method = KScriptUtil.findGetMethod(type, propExpr.propName);
		this.methodCache.put(key, method);

		if (method != null) {
			return invokeMethod(ownerValue, method, null);
		}

		if (isObjectValue(ownerValue)) {
			if (isObjectValueContainPropName(ownerValue, propExpr.propName)) {
				return getObjectValuePropValueByName(ownerValue, propExpr.propName);
			}
			return lazyLoadGetProperty(ownerValue, propExpr.propName, propExpr);
		}
		// For a provider collection, the property is read from its first child, so items.amount on
		// a collection gives the first item's amount, and an empty collection gives null. A child
		// that is itself a provider object value is re-evaluated through a one-entry context
		// holding it under the name item.
		if (isObjectCollection(ownerValue))
		{
			if (getObjectCollectionSize(ownerValue) <= 0) {
				return null;
			}
			ownerValue = getObjectCollectionChildByIndex(ownerValue, 0);
			if (ownerValue == null) {
				throw new NullPointerException("properExpr's owner is null.");
			}
			if ((ownerValue instanceof Class))
				type = (Class) ownerValue;
			else {
				type = ownerValue.getClass();
			}
			lazyLoadGetProperty(ownerValue, propExpr.propName, propExpr);

			key = type.getName() + METHOD_GET + propExpr.propName;
			method = (Method) this.methodCache.get(key);
			if (method != null) {
				return invokeMethod(ownerValue, method, null);
			}

			method = KScriptUtil.findGetMethod(type, propExpr.propName);
			this.methodCache.put(key, method);

			if (method != null) {
				return invokeMethod(ownerValue, method, null);
			}

			if (isObjectValue(ownerValue)) {
				PropertyExpr itemPropExpr = new PropertyExpr(propExpr.position);
				itemPropExpr.owner = new IdentifierExpr(propExpr.position.nullStart(), "item");
				itemPropExpr.propName = propExpr.propName;
				Map itemCtx = new HashMap();
				itemCtx.put("item", ownerValue);
				return evalPropExpr(itemPropExpr, itemCtx);
			}

			field = TypeUtils.findField(type, propExpr.propName);
			if (field != null) {
				try {
					return field.get(ownerValue);
				} catch (Exception e) {
					doWithInvokeException(e, ownerValue, propExpr.propName, null, context);
				}
			}

			throw new InterpreterException("eval properExpr error. not such field or getMethod.", propExpr).setInfoId("EVAL_PROP_NO_PROP").addArg(ownerValue).addArg(ownerValue.getClass()).addArg(propExpr).addArg(getContext(context))
					.setErrorLineCode(getSource());
		}

		// The field is made accessible before reading, so non-public fields are readable here.
		field = TypeUtils.findField(type, propExpr.propName);
		if (field != null) {
			try {
				field.setAccessible(true);
				return field.get(ownerValue);
			}
			catch (Exception e) {
				doWithInvokeException(e, ownerValue, propExpr.propName, null, context);
			}
		}

		throw new InterpreterException("expr is : " + propExpr.toString(), propExpr, null).setErrorLineCode(getSource());
	}

	/**
	 * Property read used by fetchElements. It works like evalPropExpr, but without the forBot and
	 * class-name shortcuts, with fields tried before getters, and with null owners giving null
	 * whatever the ignore option says. Arrays answer length, provider collections defer to their
	 * first child, and provider object values defer to the provider.
	 */
	private Object getProperty(Object ownerValue, String property) throws InterpreterException
	{
		if (ownerValue == null) {
			return null;
		}

		Class type;
		if ((ownerValue instanceof Class))
			type = (Class) ownerValue;
		else {
			type = ownerValue.getClass();
		}
		if ((type.isArray()) && (property.equals("length"))) {
			return new PrimitiveInt(Array.getLength(ownerValue));
		}
		lazyLoadGetProperty(ownerValue, property, null);

		Field field = TypeUtils.findField(type, property);
		Exception ex = null;
		if (field == null)
		{
			String key = type.getName() + METHOD_GET + property;
			Method method = (Method) this.methodCache.get(key);
			if (method == null) {
				method = KScriptUtil.findGetMethod(type, property);
				this.methodCache.put(key, method);
			}
			if (method != null) {
				return invokeMethod(ownerValue, method, null);
			}

			if (isObjectValue(ownerValue)) {
				if (isObjectValueContainPropName(ownerValue, property)) {
					return getObjectValuePropValueByName(ownerValue, property);
				}
				return lazyLoadGetProperty(ownerValue, property, null);
			}
			if (isObjectCollection(ownerValue)) {
				if (getObjectCollectionSize(ownerValue) <= 0) {
					return null;
				}
				ownerValue = getObjectCollectionChildByIndex(ownerValue, 0);
				if (ownerValue == null) {
					throw new NullPointerException("properExpr's owner is null.");
				}
				if ((ownerValue instanceof Class))
					type = (Class) ownerValue;
				else {
					type = ownerValue.getClass();
				}
				lazyLoadGetProperty(ownerValue, property, null);
				field = TypeUtils.findField(type, property);
				if (field == null) {
					key = type.getName() + METHOD_GET + property;
					method = (Method) this.methodCache.get(key);
					if (method == null) {
						method = KScriptUtil.findGetMethod(type, property);
						this.methodCache.put(key, method);
					}
					if (method != null) {
						return invokeMethod(ownerValue, method, null);
					}
					if (isObjectValue(ownerValue)) {
						PropertyExpr itemPropExpr = new PropertyExpr(null);
						itemPropExpr.owner = new IdentifierExpr(null, "item");
						itemPropExpr.propName = property;
						Map itemCtx = new HashMap();
						itemCtx.put("item", ownerValue);
						return evalPropExpr(itemPropExpr, itemCtx);
					}

					throw new InterpreterException("eval properExpr error. not such field or getMethod.").setErrorLineCode(getSource());
				}

				try {
					return field.get(ownerValue);
				}
				catch (Exception e) {
					throw new InterpreterException("get property " + property + " error", e).setErrorLineCode(getSource());
				}
			}

			throw new InterpreterException("expr is : " + property, ex).setErrorLineCode(getSource());
		}

		try
		{
			field.setAccessible(true);
			return field.get(ownerValue);
		}
		catch (Exception e) {
			throw new InterpreterException("get property " + property + " error", e).setErrorLineCode(getSource());
		}
	}

	/**
	 * Always throws. The failed operator is sorted into the bitwise, boolean, shift or other
	 * family to choose the infoId, and the message arguments carry the operator name and both
	 * operands with their types.
	 */
	private void doEvalOPError(Throwable ex, int op, BinaryOpExpr expr) throws InterpreterException
	{
		String infoId = null;
		if ((op == BinaryOpType.BITWISE_AND) || (op == 4) || (op == 36) || (op == BinaryOpType.BITWISE_OR) || (op == 37) || (op == BinaryOpType.BITWISE_XOR) || (op == 38)) {
			infoId = "bitwise_OP_ERROR";
		}
		else if ((op == BinaryOpType.BOOLEAN_AND) || (op == BinaryOpType.BOOLEAN_OR)) {
			infoId = "BOOL_OP_ERROR";
		}
		else if ((op == BinaryOpType.RIGHT_SHIFT) || (op == 34) || (op == BinaryOpType.LEFT_SHIFT) || (op == 33)) {
			infoId = "SHIFT_OP_ERROR";
		}
		else {
			infoId = "EXEC_OP_ERROR";
		}

		throw new InterpreterException("invoke operator error", expr, ex).setInfoId(infoId)
				.addArg(BinaryOpType.getName(expr.operator))
				.addArg(expr.left.toString())
				.addArg(expr.left.typename())
				.addArg(expr.right.toString())
				.addArg(expr.right.typename())
				.setErrorLineCode(getSource());
	}

	/**
	 * Always throws. The target exception of an InvocationTargetException is unwrapped, and a
	 * DebugStopException or InterpreterException raised inside the called code is rethrown
	 * unchanged, so its details survive. Other failures are wrapped with an infoId chosen from the
	 * outer exception's kind. For an InvocationTargetException, its cause is kept as the original
	 * exception if none was set.
	 */
	private void doWithInvokeException(Throwable ex, Object ownerObj, String methodName, Object objArray, Map context) throws InterpreterException
	{
		Throwable ex1 = ex;
		if ((ex instanceof InvocationTargetException)) {
			ex1 = ((InvocationTargetException) ex).getTargetException();
		}
		if ((ex1 instanceof DebugStopException)) {
			throw ((DebugStopException) ex1);
		}
		if ((ex1 instanceof InterpreterException)) {
			throw ((InterpreterException) ex1);
		}
		String infoId = null;
		if ((ex instanceof IllegalArgumentException))
			infoId = "EXEC_METHOD_IllegalArgument";
		else if ((ex instanceof IllegalAccessException)) {
			infoId = "EXEC_METHOD_IllegalAccess";
		}
		else if ((ex instanceof InvocationTargetException)) {
			infoId = "EXEC_METHOD_InvocationTarget";
		}

		InterpreterException ne = new InterpreterException("invoke method error", ex).setInfoId(infoId).addArg(ownerObj).addArg(methodName).addArg(objArray).addArg(getContext(context)).addArg(ex.getMessage()).setErrorLineCode(getSource());

		if (((ex instanceof InvocationTargetException)) && (ne.getOrigException() == null)) {
			InvocationTargetException ite = (InvocationTargetException) ex;
			ne.setOrigException(ite.getCause());
		}
		throw ne;
	}

	/**
	 * Only the selected branch is evaluated. The test must yield a Boolean or PrimitiveBoolean;
	 * anything else, null included, is an error.
	 */
	private Object evalConditionExpr(ConditionExpr expr, Map context) throws InterpreterException
	{
		Object rtnValue = evalExprInternal(expr.testExpr, context);

		if ((rtnValue instanceof Boolean)) {
			if (rtnValue.equals(Boolean.TRUE)) {
				return evalExprInternal(expr.trueExpr, context);
			}
			return evalExprInternal(expr.falseExpr, context);
		}

		if ((rtnValue instanceof PrimitiveBoolean))
		{
			if (rtnValue.equals(PrimitiveBoolean.TRUE)) {
				return evalExprInternal(expr.trueExpr, context);
			}
			return evalExprInternal(expr.falseExpr, context);
		}

		throw new InterpreterException("expr result is not boolean, it's :" + (expr != null ? expr.getClass().getName() : "null"), expr).setErrorLineCode(getSource());
	}

	/**
	 * A context key wins even when its value is null. Otherwise the name is tried as a class, so
	 * String yields java.lang.String for static calls, and then as a property of the default
	 * object. With neither, the result is null rather than an error.
	 */
	private Object evalIdentExpr(IdentifierExpr expr, Map context) throws InterpreterException
	{
		Object rtnValue = null;
		String ident = expr.value;

		if (context.containsKey(ident)) {
			rtnValue = context.get(expr.value);
		}
		else
		{
			rtnValue = TypeUtils.classForName(this.namespaces, this.classMap, ident);

			if ((rtnValue == null) && (this._defaultObject != null))
			{
				PropertyExpr propExpr = new PropertyExpr(expr.position);

				propExpr.propName = expr.value;

				propExpr.owner = new IdentifierExpr(expr.position.nullStart(), DEFAULT_OBJECT);

				Map tempContext = new HashMap(1);

				tempContext.put(DEFAULT_OBJECT, this._defaultObject);

				rtnValue = evalPropExpr(propExpr, tempContext);
			}
		}

		return rtnValue;
	}

	/**
	 * Compound assignments are rewritten into the plain operation plus assign, so x += y runs
	 * assign(x, x + y). The left operand's subexpressions are thus evaluated once inside the
	 * rebuilt operation and again by assign.
	 */
	private Object evalBinaryOpExpr(BinaryOpExpr expr, Map context) throws InterpreterException
	{
		if (expr.operator == BinaryOpType.ASSIGN)
		{
			return assign(expr.left, expr.right, context);
		}

		if (expr.operator == BinaryOpType.ADD_ASSIGN)
		{
			BinaryOpExpr addExpr = new BinaryOpExpr(expr.position);
			addExpr.left = expr.left;
			addExpr.operator = BinaryOpType.ADD;
			addExpr.right = expr.right;

			return assign(expr.left, addExpr, context);
		}

		if (expr.operator == 29)
		{
			BinaryOpExpr subExpr = new BinaryOpExpr(expr.position);
			subExpr.left = expr.left;
			subExpr.operator = BinaryOpType.SUBTRACT;
			subExpr.right = expr.right;

			return assign(expr.left, subExpr, context);
		}

		if (expr.operator == 30)
		{
			BinaryOpExpr mulExpr = new BinaryOpExpr(expr.position);
			mulExpr.left = expr.left;
			mulExpr.operator = BinaryOpType.MULTIPLY;
			mulExpr.right = expr.right;

			return assign(expr.left, mulExpr, context);
		}

		if (expr.operator == 31)
		{
			BinaryOpExpr divExpr = new BinaryOpExpr(expr.position);
			divExpr.left = expr.left;
			divExpr.operator = BinaryOpType.DIVIDE;
			divExpr.right = expr.right;

			return assign(expr.left, divExpr, context);
		}

		if (expr.operator == 32)
		{
			BinaryOpExpr modExpr = new BinaryOpExpr(expr.position);
			modExpr.left = expr.left;
			modExpr.operator = BinaryOpType.MODULUS;
			modExpr.right = expr.right;

			return assign(expr.left, modExpr, context);
		}

		if (expr.operator == 33)
		{
			BinaryOpExpr leftShiftExpr = new BinaryOpExpr(expr.position);
			leftShiftExpr.left = expr.left;
			leftShiftExpr.operator = BinaryOpType.LEFT_SHIFT;
			leftShiftExpr.right = expr.right;

			return assign(expr.left, leftShiftExpr, context);
		}

		if (expr.operator == 34)
		{
			BinaryOpExpr rightShiftExpr = new BinaryOpExpr(expr.position);
			rightShiftExpr.left = expr.left;
			rightShiftExpr.operator = BinaryOpType.RIGHT_SHIFT;
			rightShiftExpr.right = expr.right;

			return assign(expr.left, rightShiftExpr, context);
		}

		if (expr.operator == 35)
		{
			BinaryOpExpr unsignedRightShiftExpr = new BinaryOpExpr(expr.position);
			unsignedRightShiftExpr.left = expr.left;
			unsignedRightShiftExpr.operator = BinaryOpType.UNSIGNED_RIGHT_SHIFT;
			unsignedRightShiftExpr.right = expr.right;

			return assign(expr.left, unsignedRightShiftExpr, context);
		}

		if (expr.operator == 36)
		{
			BinaryOpExpr andExpr = new BinaryOpExpr(expr.position);
			andExpr.left = expr.left;
			andExpr.operator = BinaryOpType.BITWISE_AND;
			andExpr.right = expr.right;

			return assign(expr.left, andExpr, context);
		}

		if (expr.operator == 37)
		{
			BinaryOpExpr orExpr = new BinaryOpExpr(expr.position);
			orExpr.left = expr.left;
			orExpr.operator = BinaryOpType.BITWISE_OR;
			orExpr.right = expr.right;

			return assign(expr.left, orExpr, context);
		}

		if (expr.operator == 38)
		{
			BinaryOpExpr xorExpr = new BinaryOpExpr(expr.position);
			xorExpr.left = expr.left;
			xorExpr.operator = BinaryOpType.BITWISE_XOR;
			xorExpr.right = expr.right;

			return assign(expr.left, xorExpr, context);
		}

		// && and || short-circuit. A false left operand makes && return FALSE, and a true one
		// makes || return TRUE, without evaluating the right operand. A left operand that is not
		// boolean falls through, and both sides go to TypeUtils.
		Object leftValue = evalExprInternal(expr.left, context);
		if (expr.operator == BinaryOpType.BOOLEAN_AND) {
			if (((leftValue instanceof Boolean)) && 
				(!((Boolean) leftValue).booleanValue())) {
				return PrimitiveBoolean.FALSE;
			}

			if (((leftValue instanceof PrimitiveBoolean)) && 
				(!((PrimitiveBoolean) leftValue).getValue())) {
				return PrimitiveBoolean.FALSE;
			}

		}
		else if (expr.operator == BinaryOpType.BOOLEAN_OR) {
			if (((leftValue instanceof Boolean)) && 
				(((Boolean) leftValue).booleanValue())) {
				return PrimitiveBoolean.TRUE;
			}

			if (((leftValue instanceof PrimitiveBoolean)) && 
				(((PrimitiveBoolean) leftValue).getValue())) {
				return PrimitiveBoolean.TRUE;
			}

		}

		Object rightValue = evalExprInternal(expr.right, context);

		Object rtnVal = null;
		// Comparison and LIKE results are returned as shared PrimitiveBoolean constants.
		// Arithmetic, bitwise and shift results come back from TypeUtils as produced there.
		switch (expr.operator) {
			case BinaryOpType.BITWISE_AND:
				rtnVal = TypeUtils.bitwiseAnd(leftValue, rightValue);
				break;
			case BinaryOpType.BITWISE_OR:
				rtnVal = TypeUtils.bitwiseOr(leftValue, rightValue);
				break;
			case BinaryOpType.BITWISE_XOR:
				rtnVal = TypeUtils.bitwiseXor(leftValue, rightValue);
				break;
			case BinaryOpType.ADD:
				rtnVal = TypeUtils.add(leftValue, rightValue);
				break;
			case BinaryOpType.SUBTRACT:
				rtnVal = TypeUtils.sub(leftValue, rightValue);

				break;
			case BinaryOpType.MULTIPLY:
				rtnVal = TypeUtils.multi(leftValue, rightValue);
				break;
			case BinaryOpType.DIVIDE:
				rtnVal = TypeUtils.div(leftValue, rightValue);

				break;
			case BinaryOpType.RIGHT_SHIFT:
				rtnVal = TypeUtils.rightShift(leftValue, rightValue);
				break;
			case BinaryOpType.LEFT_SHIFT:
				rtnVal = TypeUtils.leftShift(leftValue, rightValue);
				break;
			case BinaryOpType.MODULUS:
				rtnVal = TypeUtils.mod(leftValue, rightValue);

				break;
			case BinaryOpType.UNSIGNED_RIGHT_SHIFT:
				rtnVal = TypeUtils.rightUnsignShift(leftValue, rightValue);
				break;
			case BinaryOpType.BOOLEAN_AND:
				rtnVal = TypeUtils.booleanAnd(leftValue, rightValue);
				break;
			case BinaryOpType.LIKE:
				boolean boolVal = TypeUtils.Like(leftValue, rightValue);
				rtnVal = PrimitiveBoolean.getPrimitiveBoolean(boolVal);
				break;
			case BinaryOpType.NOT_LIKE:
				boolVal = !TypeUtils.Like(leftValue, rightValue);
				rtnVal = PrimitiveBoolean.getPrimitiveBoolean(boolVal);
				break;
			case BinaryOpType.INEQUALITY:
				boolVal = TypeUtils.equal(leftValue, rightValue);

				rtnVal = PrimitiveBoolean.getPrimitiveBoolean(!boolVal);
				break;
			case BinaryOpType.EQUALITY:
				boolVal = TypeUtils.equal(leftValue, rightValue);

				rtnVal = PrimitiveBoolean.getPrimitiveBoolean(boolVal);
				break;
			case BinaryOpType.GREATER_THAN:
				boolVal = TypeUtils.greaterThan(leftValue, rightValue);

				rtnVal = PrimitiveBoolean.getPrimitiveBoolean(boolVal);
				break;
			case BinaryOpType.GREATER_THAN_OR_EQUAL:
				boolVal = TypeUtils.greaterThanOrEqual(leftValue, rightValue);

				rtnVal = PrimitiveBoolean.getPrimitiveBoolean(boolVal);
				break;
			case BinaryOpType.LESS_THAN:
				boolVal = TypeUtils.lessThan(leftValue, rightValue);

				rtnVal = PrimitiveBoolean.getPrimitiveBoolean(boolVal);
				break;
			case BinaryOpType.LESS_THAN_OR_EQUAL:
				boolVal = TypeUtils.lessThanOrEqual(leftValue, rightValue);

				rtnVal = PrimitiveBoolean.getPrimitiveBoolean(boolVal);
				break;
			case BinaryOpType.BOOLEAN_OR:
				rtnVal = TypeUtils.booleanOr(leftValue, rightValue);
				break;
			case BinaryOpType.INSTANCE_OF:
				rtnVal = TypeUtils.evalInstanceOf(leftValue, rightValue);
				break;
			case 1:
			case BinaryOpType.ASSIGN:
			case 4:
			case 16:
			case 20:
			case 24:
			case 25:
			default:
				throw new InterpreterException("no suport. operator is : " + expr.operator, expr).setErrorLineCode(getSource());
		}

		return rtnVal;
	}

	/**
	 * Evaluates the right side before anything on the left. Identifiers are written straight into
	 * the context, keeping PrimitiveValue wrappers, and need no declaration. Array and List
	 * elements receive the unboxed value. For properties, the owner must not be null: a field is
	 * set if one exists, then a setter, then a provider object value. Left forms other than these
	 * three are not written to and just yield the value.
	 */
	private Object assign(CodeExpr left, CodeExpr right, Map context) throws InterpreterException
	{
		Object rightValue = evalExprInternal(right, context);

		if ((left instanceof IdentifierExpr)) {
			IdentifierExpr identExpr = (IdentifierExpr) left;
			String ident = identExpr.value;
			context.put(ident, rightValue);
		}
		else if ((left instanceof ArrayIndexerExpr)) {
			ArrayIndexerExpr arrayIndexerExpr = (ArrayIndexerExpr) left;
			Object targetObj = evalExprInternal(arrayIndexerExpr.targetObjExpr, context);
			Object indexerObj = evalExprInternal(arrayIndexerExpr.indexExpr, context);
			int index = ((Number) indexerObj).intValue();
			Object value;
			if ((rightValue instanceof PrimitiveValue))
				value = ((PrimitiveValue) rightValue).getBoxValue();
			else {
				value = rightValue;
			}

			if (targetObj.getClass().isArray()) {
				Array.set(targetObj, index, value);
			}
			else if ((targetObj instanceof List)) {
				((List) targetObj).set(index, value);
			}
			else {
				throw new InterpreterException("assign to array error. target object is not an array or a list", left)
						.setInfoId("ASSIGN_ARRAY_TO_NO_ARRAY").addArg(left.toString()).addArg(right.toString()).addArg(getContext(context)).setErrorLineCode(getSource());
			}

		}
		else if ((left instanceof PropertyExpr))
		{
			PropertyExpr propExpr = (PropertyExpr) left;
			Object ownerValue = evalExprInternal(propExpr.owner, context);

			Exception ex = null;
			Class type = ownerValue.getClass();
			Field field = TypeUtils.findField(type, propExpr.propName);
			if ((rightValue instanceof PrimitiveValue)) {
				rightValue = ((PrimitiveValue) rightValue).getBoxValue();
			}
			// The right value has been unboxed above, so property targets store and return the
			// boxed form, while identifier and array targets return the value as evaluated.
			// field.set runs without setAccessible, so an inaccessible field is reported as an
			// error rather than falling back to a setter.
			if (field != null)
			{
				try {
					field.set(ownerValue, rightValue);
				}
				catch (IllegalArgumentException e) {
					log.error(ILLEGAL, e);
					throw new InterpreterException(ILLEGAL, propExpr, e).setErrorLineCode(getSource());
				} catch (IllegalAccessException e) {
					log.error(ILLEGAL, e);
					throw new InterpreterException("IllegalAccessException", propExpr, e).setErrorLineCode(getSource());
				}
			}
			else
			{
				Method method = KScriptUtil.findSetMethod(type, propExpr.propName);

				if (method != null)
				{
					invokeMethod(ownerValue, method, new Object[] { rightValue });
				}
				else if (isObjectValue(ownerValue)) {
					setObjectValuePropValue(ownerValue, propExpr.propName, rightValue);
				}
				else if (ex != null) {
					log.error("An error occur.", ex);
					throw new InterpreterException("An error occur." + ex.getMessage(), left, ex).setErrorLineCode(getSource());
				}
				else {
					throw new InterpreterException("assign error.", left).setErrorLineCode(getSource());
				}
			}
		}

		return rightValue;
	}

	/**
	 * Considers public methods only, inherited ones included. A single method with the name is
	 * returned without checking arity, since invokMethod pads or drops arguments. Otherwise
	 * candidates are filtered by argument count, ReflectionUtils.getMethod is tried for an exact
	 * signature, and the static findMethod settles the rest. No match by name or count returns
	 * null, and the caller reports it.
	 */
	private Method findMethod(Class c, String methodName, Class[] pramClassArray) throws InterpreterException
	{
		Method[] methodArray = c.getMethods();

		ArrayList list_byName = new ArrayList();
		for (int i = 0; i < methodArray.length; i++) {
			if (!methodArray[i].getName().equals(methodName)) {
				continue;
			}
			list_byName.add(methodArray[i]);
		}

		if (list_byName.size() == 0) {
			return null;
		}
		if (list_byName.size() == 1) {
			return (Method) list_byName.get(0);
		}

		ArrayList list_byLength = new ArrayList(list_byName.size());
		for (int i = 0; i < list_byName.size(); i++) {
			Method method = (Method) list_byName.get(i);
			Class[] pramTypeArray = method.getParameterTypes();
			if (pramTypeArray.length != pramClassArray.length) {
				continue;
			}
			list_byLength.add(method);
		}

		if (list_byLength.size() == 0) {
			return null;
		}
		if (list_byLength.size() == 1) {
			return (Method) list_byLength.get(0);
		}

		Method rtnValue = ReflectionUtils.getMethod(c, methodName, pramClassArray);
		if (rtnValue != null) {
			return rtnValue;
		}
		return findMethod(methodName, list_byLength, pramClassArray);
	}

	/**
	 * Ignores both arguments and returns a new Triple.
	 */
	public static Triple convertType(Object left, Object right) {
		return new Triple();
	}

	public boolean isForBot()
	{
		return this.forBot;
	}

	public void setForBot(boolean forBot) {
		this.forBot = forBot;
	}

	public boolean isProperyExprOwnerNullIgore()
	{
		return this.properyExprOwnerNullIgore;
	}

	public void setProperyExprOwnerNullIgore(boolean properyExprOwnerNullIgore) {
		this.properyExprOwnerNullIgore = properyExprOwnerNullIgore;
	}

	public boolean isSynchronizedCallMethod() {
		return this.synchronizedCallMethod;
	}

	public void setSynchronizedCallMethod(boolean synchronizedCallMethod) {
		this.synchronizedCallMethod = synchronizedCallMethod;
	}

	/**
	 * Stops collecting once a parameter yields a value, and returns the first value, or null if
	 * none.
	 */
	private Object evalIMFirst(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria)
			throws InterpreterException
	{
		List list = fetchAllElements(methodInvokeExpr, context, criteria, 1);
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * Collects from every parameter and returns the last value, or null if none.
	 */
	private Object evalIMLast(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria) throws InterpreterException {
		List list = fetchAllElements(methodInvokeExpr, context, criteria, 0);
		if (list.isEmpty()) {
			return null;
		}
		return list.get(list.size() - 1);
	}

	private List evalIMAll(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria) throws InterpreterException {
		return fetchAllElements(methodInvokeExpr, context, criteria, 0);
	}

	/**
	 * Keeps the first occurrence of each value. Walking from the end, each value is removed and
	 * put back only if no equal value remains in the list. Example: [a, b, a] loses the trailing a
	 * and gives [a, b].
	 */
	private List evalIMUniqueAll(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria) throws InterpreterException {
		List list = evalIMAll(methodInvokeExpr, context, criteria);
		if (list.isEmpty()) {
			return list;
		}

		for (int i = list.size() - 1; i >= 0; i--) {
			Object value = list.remove(i);
			if (!list.contains(value)) {
				list.add(i, value);
			}
		}

		return list;
	}

	/**
	 * The last argument is the index. An Integer is used directly, other values are parsed from
	 * their text, and null is an error. Values are collected until index + 1 exist, and an index
	 * past the end gives null. Example: getByIndex(list1, list2, 2) returns the third non-null
	 * value across both lists. A negative index fails on list.get.
	 */
	private Object evalIMGetByIndex(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria) throws InterpreterException {
		methodInvokeExpr = copyParamList(methodInvokeExpr);
		CodeExpr expr = (CodeExpr) methodInvokeExpr.paramList.remove(methodInvokeExpr.paramList.size() - 1);
		// evalExpr also unboxes every entry of the context passed here, which is the built-in's
		// private copy.
		Object value = evalExpr(expr, context);
		int index = 0;
		if ((value instanceof Integer))
			index = ((Integer) value).intValue();
		else if (value == null) {
			throw new InterpreterException("param[expr(" + expr + ") is null ] is error!");
		}
		else {
			index = Integer.parseInt(value.toString());
		}
		List list = fetchAllElements(methodInvokeExpr, context, criteria, index + 1);
		if (list.size() <= index) {
			return null;
		}
		return list.get(index);
	}

	/**
	 * Copies only the name and the parameter list, into a fresh list, so callers can remove items
	 * without altering the parsed tree that parseCache reuses; the owner is not copied.
	 */
	private MethodInvokeExpr copyParamList(MethodInvokeExpr methodInvokeExpr) {
		MethodInvokeExpr rtnExpr = new MethodInvokeExpr(methodInvokeExpr.position);
		rtnExpr.methodName = methodInvokeExpr.methodName;
		rtnExpr.paramList = new ArrayList(methodInvokeExpr.paramList);
		return rtnExpr;
	}

	/**
	 * Empty input gives Integer 0. Otherwise the first value is kept until a later one compares
	 * strictly smaller through TypeUtils, so ties keep the earliest. evalIMMax mirrors this with
	 * greaterThan.
	 */
	private Object evalIMMin(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria) throws InterpreterException {
		List list = evalIMAll(methodInvokeExpr, context, criteria);
		if (list.isEmpty()) {
			return Integer.valueOf(0);
		}
		Object minVal = list.get(0);
		for (int i = 1; i < list.size(); i++) {
			if (TypeUtils.lessThan(list.get(i), minVal)) {
				minVal = list.get(i);
			}
		}
		return minVal;
	}

	private Object evalIMMax(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria) throws InterpreterException {
		List list = evalIMAll(methodInvokeExpr, context, criteria);
		if (list.isEmpty()) {
			return Integer.valueOf(0);
		}
		Object maxValue = list.get(0);
		for (int i = 1; i < list.size(); i++) {
			if (TypeUtils.greaterThan(list.get(i), maxValue)) {
				maxValue = list.get(i);
			}
		}
		return maxValue;
	}

	/**
	 * Counts the values that are non-null and, when criteria is given, pass it.
	 */
	private Object evalIMCount(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria) throws InterpreterException {
		List list = evalIMAll(methodInvokeExpr, context, criteria);
		return Integer.valueOf(list.size());
	}

	/**
	 * Empty input gives Integer 0. Otherwise the values are summed with TypeUtils.add and divided
	 * by the count through TypeUtils.div, so [2, 4, 9] gives div(15, 3). A null quotient is
	 * reported as 0.
	 */
	private Object evalIMAvg(MethodInvokeExpr methodInvokeExpr, Map context, CodeExpr criteria) throws InterpreterException {
		List list = evalIMAll(methodInvokeExpr, context, criteria);
		if (list.isEmpty()) {
			return Integer.valueOf(0);
		}
		Object sumValue = list.get(0);
		for (int i = 1; i < list.size(); i++) {
			sumValue = TypeUtils.add(list.get(i), sumValue);
		}
		Object avgValue = TypeUtils.div(sumValue, Integer.valueOf(list.size()));
		return avgValue == null ? Integer.valueOf(0) : avgValue;
	}

	/**
	 * The hooks below delegate to the loader provider and fall back when it is absent: false for
	 * the checks, null for values, -1 for a size, and nothing for the writers. Without a provider,
	 * no object is treated as provider-managed.
	 */
	private void lazyLoadFillValue(Object value) throws InterpreterException {
		if (this.bizObjectProvider != null)
			this.bizObjectProvider.lazyLoadFillValue(value);
	}

	private boolean isObjectValue(Object value)
	{
		if (this.bizObjectProvider != null) {
			return this.bizObjectProvider.isObjectValue(value);
		}
		return false;
	}

	private boolean isObjectCollection(Object value)
	{
		if (this.bizObjectProvider != null) {
			return this.bizObjectProvider.isObjectCollection(value);
		}
		return false;
	}

	private Object lazyLoadGetProperty(Object objValue, String propName, PropertyExpr propExpr)
			throws InterpreterException
	{
		if (this.bizObjectProvider != null) {
			return this.bizObjectProvider.lazyLoadGetProperty(objValue, propName, propExpr);
		}
		return null;
	}

	private boolean isObjectValueContainPropName(Object value, String propName)
	{
		if (this.bizObjectProvider != null) {
			return this.bizObjectProvider.isObjectValueContainPropName(value, propName);
		}
		return false;
	}

	private Object getObjectValuePropValueByName(Object value, String propName)
	{
		if (this.bizObjectProvider != null) {
			return this.bizObjectProvider.getObjectValuePropValueByName(value, propName);
		}
		return null;
	}

	private Object getObjectCollectionChildByIndex(Object value, int index)
	{
		if (this.bizObjectProvider != null) {
			return this.bizObjectProvider.getObjectCollectionChildByIndex(value, index);
		}
		return null;
	}

	private int getObjectCollectionSize(Object value)
	{
		if (this.bizObjectProvider != null) {
			return this.bizObjectProvider.getObjectCollectionSize(value);
		}
		return -1;
	}

	private void setObjectValuePropValue(Object value, String propName, Object val)
	{
		if (this.bizObjectProvider != null)
			this.bizObjectProvider.setObjectValuePropValue(value, propName, val);
	}
}
