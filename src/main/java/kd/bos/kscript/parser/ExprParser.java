/*
 * Recursive-descent parser that turns a token list into expression and statement nodes. One index
 * walks the tokens: peek looks ahead, while accept and expect advance on operator or keyword text.
 * Every node gets a Position from its first token to the last token read. Expressions descend
 * through assignment (expr), conditional, ten binary levels, unary, postfix and primary. statement
 * handles one statement and calls expr for the expressions inside it.
 */
package kd.bos.kscript.parser;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.kscript.ParserException;
import kd.bos.kscript.dom.Function;
import kd.bos.kscript.dom.Position;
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
import kd.bos.kscript.dom.stmt.DefaultCaseItem;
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
import kd.bos.kscript.util.TypeUtils;

public class ExprParser
{
	/**
	 * Position 0 builds an ASSIGN node, and any later position i gives code ADD_ASSIGN + i - 1, so
	 * "-=" at 2 gives 29, matching the BinaryOpType names.
	 */
	private static final String[] ASSIGN_OPS = { "=", "+=", "-=", "*=", "/=", "%=", "<<=", ">>=", ">>>=", "&=", "|=", "^=" };

	/**
	 * BINARY_OPS, BINARY_CODES and BINARY_LEVELS are parallel and must keep the same length and
	 * order. Level 0 binds loosest (||) and level 9 tightest (* / %).
	 */
	private static final String[] BINARY_OPS = { "||", "&&", "|", "^", "&", "==", "!=", "<", "<=", ">", ">=", "instanceof", "like", "<<", ">>", ">>>",
			"+", "-", "*", "/", "%" };

	private static final int[] BINARY_CODES = { BinaryOpType.BOOLEAN_OR, BinaryOpType.BOOLEAN_AND, BinaryOpType.BITWISE_OR, BinaryOpType.BITWISE_XOR,
			BinaryOpType.BITWISE_AND, BinaryOpType.EQUALITY, BinaryOpType.INEQUALITY, BinaryOpType.LESS_THAN, BinaryOpType.LESS_THAN_OR_EQUAL,
			BinaryOpType.GREATER_THAN, BinaryOpType.GREATER_THAN_OR_EQUAL, BinaryOpType.INSTANCE_OF, BinaryOpType.LIKE, BinaryOpType.LEFT_SHIFT,
			BinaryOpType.RIGHT_SHIFT, BinaryOpType.UNSIGNED_RIGHT_SHIFT, BinaryOpType.ADD, BinaryOpType.SUBTRACT, BinaryOpType.MULTIPLY,
			BinaryOpType.DIVIDE, BinaryOpType.MODULUS };

	private static final int[] BINARY_LEVELS = { 0, 1, 2, 3, 4, 5, 5, 6, 6, 6, 6, 6, 6, 7, 7, 7, 8, 8, 9, 9, 9 };

	/**
	 * Level at which the two-token "not like" is recognised alongside the single-token relational
	 * operators.
	 */
	private static final int RELATIONAL_LEVEL = 6;

	/**
	 * Past this level, binary(int) hands over to unary().
	 */
	private static final int TOP_LEVEL = 9;

	/**
	 * Parallel to UNARY_CODES; unary() handles a leading '-' before it consults this table.
	 */
	private static final String[] UNARY_OPS = { "!", "+", "++", "--", "~" };

	private static final int[] UNARY_CODES = { UnaryExpr.NOT, UnaryExpr.PLUS, UnaryExpr.PRE_INCREMENT, UnaryExpr.PRE_DECREMENT, UnaryExpr.TILDE };

	private TokenList tokens;
	/**
	 * Index of the next unread token; it is protected so subclasses can read it, and lambda
	 * parsing rewinds it.
	 */
	protected int index;
	/**
	 * namespaces and classMap are used only to resolve array element classes in newExpr.
	 */
	private List namespaces;
	private Map classMap;

	public ExprParser(String text) throws ParserException
	{
		this(new TokenList(new Lexer(new Source(text))), new ArrayList(), new HashMap());
	}

	public ExprParser(TokenList tokens, List namespaces, Map classMap)
	{
		this.tokens = tokens;
		this.namespaces = namespaces;
		this.classMap = classMap;
	}

	/**
	 * Fails with "end of input expected" if tokens remain after the list, as for a b, which stops
	 * at b.
	 */
	public void exprList(List list) throws ParserException
	{
		do {
			list.add(expr());
		} while (accept(","));
		if (!atEnd()) {
			throw error(peek(0), "end of input expected");
		}
	}

	/**
	 * Assignment is right-associative: a = b = 1 becomes a = (b = 1). Only identifiers, properties
	 * and indexers can be assigned, so a + b = 1 fails with "cannot assign to 'a + b'".
	 */
	public CodeExpr expr() throws ParserException
	{
		int start = this.index;
		CodeExpr left = conditional();
		for (int i = 0; i < ASSIGN_OPS.length; i++) {
			if (is(0, ASSIGN_OPS[i])) {
				if (!(left instanceof IdentifierExpr) && !(left instanceof PropertyExpr) && !(left instanceof ArrayIndexerExpr)) {
					throw error(peek(0), "cannot assign to '" + left + "'");
				}
				next();
				return binary(start, left, i == 0 ? BinaryOpType.ASSIGN : BinaryOpType.ADD_ASSIGN + i - 1, expr());
			}
		}
		return left;
	}

	// statements live here too, because a function expression has a statement block
	protected void statement(List list) throws ParserException
	{
		// A lone ';' adds nothing, and a named function declaration goes to declareFunction rather
		// than into list. Other nodes start with a null position, which is set at the end and so
		// includes the ';' that endStmt consumed.
		int start = this.index;
		CodeStmt stmt;
		if (accept(";")) {
			return;
		}
		else if (is(0, "{")) {
			stmt = new BlockStmt(null);
			block(((BlockStmt) stmt).stmtList);
		}
		else if (is(0, "var")) {
			stmt = varDecl();
			endStmt();
		}
		else if (accept("if")) {
			IfStmt ifStmt = new IfStmt(null);
			ifStmt.testExpr = condition();
			body(ifStmt.trueStmtList);
			// else binds to the nearest if: in if (a) if (b) x; else y; the inner statement's own
			// loop takes the else first.
			while (accept("else")) {
				if (!accept("if")) {
					body(ifStmt.elseStmtList);
					break;
				}
				ElseIfItem item = new ElseIfItem();
				item.testExpr = condition();
				body(item.stmtList);
				ifStmt.elseIfList.add(item);
			}
			stmt = ifStmt;
		}
		else if (accept("while")) {
			WhileStmt whileStmt = new WhileStmt(null);
			whileStmt.testExpr = condition();
			body(whileStmt.stmtList);
			stmt = whileStmt;
		}
		else if (accept("do")) {
			DoStmt doStmt = new DoStmt(null);
			body(doStmt.stmtList);
			expect("while");
			doStmt.testExpr = condition();
			endStmt();
			stmt = doStmt;
		}
		else if (accept("for")) {
			stmt = forStmt();
		}
		else if (accept("switch")) {
			stmt = switchStmt();
		}
		else if (accept("break")) {
			stmt = new BreakStmt(null);
			endStmt();
		}
		else if (accept("continue")) {
			stmt = new ContinueStmt(null);
			endStmt();
		}
		else if (accept("return")) {
			// With no value before ';', '}' or end of input, the return value is a NullExpr
			// spanning the return keyword.
			stmt = new ReturnStmt(null);
			((ReturnStmt) stmt).expr = is(0, ";") || is(0, "}") || atEnd() ? new NullExpr(pos(start)) : expr();
			endStmt();
		}
		else if (is(0, "function") && peek(1).kind == Token.IDENT) {
			Token token = next();
			Function function = new Function();
			function.name = next().text;
			functionBody(function);
			declareFunction(function, token);
			return;
		}
		else {
			stmt = exprStmt();
			endStmt();
		}
		stmt.position = pos(start);
		list.add(stmt);
	}

	/**
	 * Overridable hook; here every named function declaration is rejected at its function token.
	 */
	protected void declareFunction(Function function, Token token) throws ParserException
	{
		throw error(token, "function declaration not allowed here");
	}

	protected boolean atEnd()
	{
		return peek(0).kind == Token.EOF;
	}

	private void block(List list) throws ParserException
	{
		expect("{");
		while (!accept("}")) {
			if (atEnd()) {
				throw error(peek(0), "'}' expected");
			}
			statement(list);
		}
	}

	/**
	 * A body is either a braced block or exactly one statement, added to the same list.
	 */
	private void body(List list) throws ParserException
	{
		if (is(0, "{")) {
			block(list);
		}
		else {
			statement(list);
		}
	}

	/**
	 * ';' may be left out before '}' or at end of input, so { x = 1 } parses.
	 */
	private void endStmt() throws ParserException
	{
		if (!accept(";") && !is(0, "}") && !atEnd()) {
			throw error(peek(0), "';' expected");
		}
	}

	private CodeExpr condition() throws ParserException
	{
		expect("(");
		CodeExpr expr = expr();
		expect(")");
		return expr;
	}

	private VarDeclStmt varDecl() throws ParserException
	{
		int start = this.index;
		expect("var");
		VarDeclStmt stmt = new VarDeclStmt(null);
		do {
			VarDeclItem item = new VarDeclItem();
			item.name = name();
			if (accept("=")) {
				item.initExpr = expr();
			}
			stmt.varDeclList.add(item);
		} while (accept(","));
		stmt.position = pos(start);
		return stmt;
	}

	/**
	 * A comma after the first expression switches to an ExprListStmt, so i++, j-- yields two
	 * expressions.
	 */
	private CodeStmt exprStmt() throws ParserException
	{
		int start = this.index;
		CodeExpr expr = expr();
		CodeStmt stmt;
		if (is(0, ",")) {
			stmt = new ExprListStmt(null);
			((ExprListStmt) stmt).exprList.add(expr);
			while (accept(",")) {
				((ExprListStmt) stmt).exprList.add(expr());
			}
		}
		else {
			stmt = new ExprStmt(null);
			((ExprStmt) stmt).expr = expr;
		}
		stmt.position = pos(start);
		return stmt;
	}

	/**
	 * An omitted part is filled in and positioned at the single token that follows it, so for (;;)
	 * gets an empty init list, a true test and an empty increment.
	 */
	private ForStmt forStmt() throws ParserException
	{
		ForStmt stmt = new ForStmt(null);
		expect("(");
		stmt.initStmt = is(0, "var") ? varDecl() : is(0, ";") ? new ExprListStmt(pos(this.index)) : exprStmt();
		expect(";");
		stmt.testExpr = is(0, ";") ? new BoolExpr(pos(this.index), true) : expr();
		expect(";");
		stmt.incrementStmt = is(0, ")") ? new ExprStmt(pos(this.index)) : exprStmt();
		expect(")");
		body(stmt.stmtList);
		return stmt;
	}

	/**
	 * A second default fails the defaultCaseItem check and raises "'case', 'default' or '}'
	 * expected"; the default item is also added in order to caseItemList.
	 */
	private SwitchStmt switchStmt() throws ParserException
	{
		SwitchStmt stmt = new SwitchStmt(null);
		stmt.testExpr = condition();
		expect("{");
		while (!accept("}")) {
			int start = this.index;
			AbstractCaseItem item;
			if (accept("case")) {
				item = new CaseItem(null);
				((CaseItem) item).valueExpr = expr();
			}
			else if (stmt.defaultCaseItem == null && accept("default")) {
				item = stmt.defaultCaseItem = new DefaultCaseItem(null);
			}
			else {
				throw error(peek(0), "'case', 'default' or '}' expected");
			}
			expect(":");
			while (!is(0, "case") && !is(0, "default") && !is(0, "}")) {
				statement(item.stmtList);
			}
			item.position = pos(start);
			stmt.caseItemList.add(item);
		}
		return stmt;
	}

	/**
	 * names() consumes the closing ')' before the braced block is read.
	 */
	private void functionBody(Function function) throws ParserException
	{
		expect("(");
		names(function.paramList);
		block(function.stmtList);
	}

	/**
	 * The true branch is a full expr and may hold an assignment. The false branch recurses into
	 * conditional, so a ? b : c ? d : e nests to the right. An '=' after the false branch reaches
	 * expr(), which rejects the conditional as a target.
	 */
	private CodeExpr conditional() throws ParserException
	{
		int start = this.index;
		CodeExpr test = binary(0);
		if (!accept("?")) {
			return test;
		}
		ConditionExpr expr = new ConditionExpr(null);
		expr.testExpr = test;
		expr.trueExpr = expr();
		expect(":");
		expr.falseExpr = conditional();
		return at(expr, start);
	}

	/**
	 * Operands come from the next tighter level and results fold left: for a - b - c at level 8,
	 * left is a, then (a - b), then ((a - b) - c). The right side of instanceof is a dotted type
	 * name in an IdentifierExpr, not an expression.
	 */
	private CodeExpr binary(int level) throws ParserException
	{
		if (level > TOP_LEVEL) {
			return unary();
		}
		int start = this.index;
		CodeExpr left = binary(level + 1);
		while (true) {
			int op = -1;
			// next() consumes 'not', which skips the table loop, and the shared next() below then
			// consumes 'like'.
			if (level == RELATIONAL_LEVEL && is(0, "not") && is(1, "like")) {
				next();
				op = BinaryOpType.NOT_LIKE;
			}
			for (int i = 0; op < 0 && i < BINARY_OPS.length; i++) {
				if (BINARY_LEVELS[i] == level && is(0, BINARY_OPS[i])) {
					op = BINARY_CODES[i];
				}
			}
			if (op < 0) {
				return left;
			}
			next();
			CodeExpr right;
			if (op == BinaryOpType.INSTANCE_OF) {
				int typeStart = this.index;
				right = new IdentifierExpr(null, dottedName());
				at(right, typeStart);
			}
			else {
				right = binary(level + 1);
			}
			left = binary(start, left, op, right);
		}
	}

	private CodeExpr binary(int start, CodeExpr left, int op, CodeExpr right)
	{
		BinaryOpExpr expr = new BinaryOpExpr(null);
		expr.left = left;
		expr.operator = op;
		expr.right = right;
		return at(expr, start);
	}

	/**
	 * A '-' before a number token makes a negative literal, so -2147483648 becomes an IntExpr
	 * rather than a LongExpr. Before anything else, -x becomes x * -1. Other prefix operators
	 * nest, as in !!a.
	 */
	private CodeExpr unary() throws ParserException
	{
		int start = this.index;
		if (accept("-")) {
			if (peek(0).kind == Token.NUMBER) {
				return postfix(start, number(next(), "-", start));
			}
			Position minus = pos(start);
			CodeExpr expr = unary();
			return binary(start, expr, BinaryOpType.MULTIPLY, new IntExpr(minus, -1));
		}
		for (int i = 0; i < UNARY_OPS.length; i++) {
			if (accept(UNARY_OPS[i])) {
				UnaryExpr expr = new UnaryExpr(null);
				expr.operator = UNARY_CODES[i];
				expr.expr = unary();
				return at(expr, start);
			}
		}
		return postfix(start, primary());
	}

	/**
	 * Each postfix form wraps the previous node and spans from start, so a.b[0].c() becomes a call
	 * on an indexer on a property. After '.', a keyword may serve as the name.
	 */
	private CodeExpr postfix(int start, CodeExpr expr) throws ParserException
	{
		while (true) {
			if (accept(".")) {
				Token token = next();
				if (token.kind != Token.IDENT && token.kind != Token.KEYWORD) {
					throw error(token, "identifier expected");
				}
				if (is(0, "(")) {
					MethodInvokeExpr invoke = new MethodInvokeExpr(null);
					invoke.owner = expr;
					invoke.methodName = token.text;
					args(invoke.paramList);
					expr = at(invoke, start);
				}
				else {
					PropertyExpr prop = new PropertyExpr(null);
					prop.owner = expr;
					prop.propName = token.text;
					expr = at(prop, start);
				}
			}
			else if (accept("[")) {
				ArrayIndexerExpr indexer = new ArrayIndexerExpr(null);
				indexer.targetObjExpr = expr;
				indexer.indexExpr = expr();
				expect("]");
				expr = at(indexer, start);
			}
			else if (is(0, "++") || is(0, "--")) {
				UnaryExpr unary = new UnaryExpr(null);
				unary.operator = next().text.equals("++") ? UnaryExpr.POST_INCREMENT : UnaryExpr.POST_DECREMENT;
				unary.expr = expr;
				expr = at(unary, start);
			}
			else {
				return expr;
			}
		}
	}

	/**
	 * An identifier followed by '->' rewinds index so lambda() rereads it as the parameter, and
	 * one followed by '(' becomes a call with no owner. A parenthesised expression returns the
	 * inner node without a wrapper.
	 */
	private CodeExpr primary() throws ParserException
	{
		int start = this.index;
		Token token = next();
		String text = token.text;
		switch (token.kind) {
			case Token.NUMBER:
				return number(token, "", start);
			case Token.STRING:
				return new StringExpr(pos(start), text.substring(1, text.length() - 1));
			case Token.CHAR:
				String value = StringExpr.unescape(text.substring(1, text.length() - 1));
				// A character literal must decode to exactly one char, so 'ab' fails.
				if (value.length() != 1) {
					throw error(token, "invalid character literal");
				}
				return new CharExpr(pos(start), value.charAt(0));
			case Token.IDENT:
				if (is(0, "->")) {
					this.index = start;
					return lambda();
				}
				if (is(0, "(")) {
					MethodInvokeExpr invoke = new MethodInvokeExpr(null);
					invoke.methodName = text;
					args(invoke.paramList);
					return at(invoke, start);
				}
				return new IdentifierExpr(pos(start), text);
			case Token.EOF:
				throw error(token, "expression expected");
		}
		if (text.equals("true") || text.equals("false")) {
			return new BoolExpr(pos(start), text.equals("true"));
		}
		if (text.equals("null")) {
			return new NullExpr(pos(start));
		}
		if (text.equals("(")) {
			if (isLambda()) {
				this.index = start;
				return lambda();
			}
			CodeExpr expr = expr();
			expect(")");
			return expr;
		}
		if (text.equals("[")) {
			VectorCreateExpr vector = new VectorCreateExpr(null);
			list(vector.paramList, "]");
			return at(vector, start);
		}
		if (text.equals("new")) {
			return newExpr(start);
		}
		if (text.equals("function")) {
			NewFunctionExpr expr = new NewFunctionExpr(null);
			expr.function = new Function();
			functionBody(expr.function);
			return at(expr, start);
		}
		throw error(token, "expression expected");
	}

	private CodeExpr newExpr(int start) throws ParserException
	{
		ObjectCreateExpr expr = new ObjectCreateExpr(null);
		String type = dottedName();
		if (accept("[")) {
			Class cls = TypeUtils.classForName(this.namespaces, this.classMap, type);
			expr.objType = cls == null ? "[L" + type + ";" : Array.newInstance(cls, 0).getClass().getName();
			if (accept("]")) {
				expect("{");
				list(expr.initExprList, "}");
			}
			else {
				expr.paramList.add(expr());
				expect("]");
			}
		}
		else {
			expr.objType = type;
			args(expr.paramList);
		}
		return at(expr, start);
	}

	private CodeExpr lambda() throws ParserException
	{
		int start = this.index;
		LambdaExpr expr = new LambdaExpr(null);
		if (accept("(")) {
			names(expr.paramList);
		}
		else {
			expr.paramList.add(name());
		}
		expect("->");
		expr.expr = expr();
		return at(expr, start);
	}

	// called just after '(': "()", "(a)" or "(a, b, ...)" followed by "->"
	private boolean isLambda()
	{
		// Looks ahead without consuming: for (a, b) -> it reaches i = 3 and finds ')' and then
		// '->', while (a + b) stops at '+' and returns false.
		int i = 0;
		while (peek(i).kind == Token.IDENT && is(i + 1, ",")) {
			i += 2;
		}
		if (peek(i).kind == Token.IDENT) {
			i++;
		}
		return is(i, ")") && is(i + 1, "->");
	}

	/**
	 * Strips an L, F, D or M suffix in either case, so 10L is a long, 1.5F a float and 3M a
	 * BigDecimal. A D suffix, '.', 'e' or 'E' makes a double. A plain integer gets the narrowest
	 * of int, long and BigDecimal, so 3000000000 becomes a LongExpr.
	 */
	private CodeExpr number(Token token, String sign, int start) throws ParserException
	{
		String text = sign + token.text;
		Position position = pos(start);
		char suffix = Character.toUpperCase(text.charAt(text.length() - 1));
		String digits = "LFDM".indexOf(suffix) >= 0 ? text.substring(0, text.length() - 1) : text;
		try {
			if (suffix == 'L') {
				return new LongExpr(position, Long.parseLong(digits));
			}
			if (suffix == 'F') {
				return new FloatExpr(position, Float.parseFloat(digits));
			}
			if (suffix == 'M') {
				return new BigDecimalExpr(position, new BigDecimal(digits));
			}
			if (suffix == 'D' || digits.indexOf('.') >= 0 || digits.indexOf('e') >= 0 || digits.indexOf('E') >= 0) {
				return new DoubleExpr(position, Double.parseDouble(digits));
			}
			BigDecimal value = new BigDecimal(digits);
			if (value.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) >= 0 && value.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
				return new IntExpr(position, value.intValue());
			}
			if (value.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) >= 0 && value.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0) {
				return new LongExpr(position, value.longValue());
			}
			return new BigDecimalExpr(position, value);
		}
		catch (NumberFormatException e) {
			throw error(token, "invalid number");
		}
	}

	private void args(List list) throws ParserException
	{
		expect("(");
		list(list, ")");
	}

	/**
	 * An immediate close gives an empty list, as in f().
	 */
	private void list(List list, String close) throws ParserException
	{
		if (!accept(close)) {
			do {
				list.add(expr());
			} while (accept(","));
			expect(close);
		}
	}

	private void names(List list) throws ParserException
	{
		if (!accept(")")) {
			do {
				list.add(name());
			} while (accept(","));
			expect(")");
		}
	}

	private String dottedName() throws ParserException
	{
		String name = name();
		while (accept(".")) {
			name += "." + name();
		}
		return name;
	}

	/**
	 * Only IDENT tokens qualify, so a keyword cannot be declared as a name.
	 */
	private String name() throws ParserException
	{
		if (peek(0).kind != Token.IDENT) {
			throw error(peek(0), "identifier expected");
		}
		return next().text;
	}

	private Token peek(int offset)
	{
		return this.tokens.get(this.index + offset);
	}

	private Token next()
	{
		return this.tokens.get(this.index++);
	}

	/**
	 * Only operator and keyword tokens match, so an identifier with the same text never counts.
	 */
	private boolean is(int offset, String text)
	{
		Token token = peek(offset);
		return (token.kind == Token.OP || token.kind == Token.KEYWORD) && token.text.equals(text);
	}

	private boolean accept(String text)
	{
		if (is(0, text)) {
			this.index++;
			return true;
		}
		return false;
	}

	private Token expect(String text) throws ParserException
	{
		if (!is(0, text)) {
			throw error(peek(0), "'" + text + "' expected");
		}
		return next();
	}

	// from the token at start to the last token read
	private Position pos(int start)
	{
		// Math.max covers a node that has read no token since start; its span is then the start
		// token alone.
		Token begin = this.tokens.get(start);
		Token end = this.tokens.get(Math.max(start, this.index - 1));
		return new Position(begin.beginLine, begin.beginColumn, end.endLine, end.endColumn);
	}

	private CodeExpr at(CodeExpr expr, int start)
	{
		expr.position = pos(start);
		return expr;
	}

	private ParserException error(Token token, String message)
	{
		String found = token.kind == Token.EOF ? "end of input" : "'" + token.text + "'";
		return new ParserException("line " + token.beginLine + ", column " + token.beginColumn + ": " + message + ", found " + found);
	}
}
