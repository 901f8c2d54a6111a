/*
 * Tests the interpreter's entry points and grammar. The entry points covered are eval with and
 * without unwrapping, evalForMultiPass, evalExpr on text or a parsed expression, evalTokenList and
 * split. The grammar tests cover syntax error messages, precedence, statement forms, literal
 * types, break scoping and some built-ins. The eval helper passes a new empty map on every call,
 * so no context carries over between its calls.
 */
package kd.bos.kscript.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.kscript.ParserException;
import kd.bos.kscript.parser.ExprParser;
import kd.bos.kscript.parser.Lexer;
import kd.bos.kscript.parser.Source;
import kd.bos.kscript.parser.TokenList;

public class InterpreterTest
{
	private Interpreter interpreter = new Interpreter();

	private Object eval(String text) throws Exception
	{
		return this.interpreter.eval(text, new HashMap());
	}

	@Test
	public void evalRunsAScriptAndKeepsOnlyAssignedNames() throws Exception
	{
		// The odd values of i are summed: 1 + 3 + 5 = 9.
		assertEquals(9, eval("var s = 0; for (var i = 1; i <= 5; i++) { if (i % 2 == 0) continue; s += i; } return s;"));
		assertEquals(7, eval("1 + 2 * 3"));
		Map context = new HashMap();
		context.put("price", 3);
		context.put("qty", 4);
		// tmp is declared with var and stays local, while the plain assignment to total is written
		// back into the context.
		this.interpreter.eval("var tmp = price * qty;\ntotal = tmp", context);
		assertEquals(12, context.get("total"));
		assertFalse(context.containsKey("tmp"));
	}

	@Test
	public void evalCanKeepPrimitiveValues() throws Exception
	{
		// Passing false keeps the result as a PrimitiveInt, which equals another one with the same
		// value.
		assertEquals(new PrimitiveInt(3), this.interpreter.eval("1 + 2", new HashMap(), false));
	}

	@Test
	public void evalForMultiPassParsesAgainEachTime() throws Exception
	{
		Map context = new HashMap();
		context.put("n", 1);
		String text = "var k = n * 2; n = k; return k;";
		// The first run turns n from 1 into 2 and returns 2. The second run sees n = 2 and returns
		// 4, so context changes persist between runs.
		assertEquals(2, this.interpreter.evalForMultiPass(text, context));
		assertEquals(4, this.interpreter.evalForMultiPass(text, context));
	}

	@Test
	public void evalExprAndEvalTokenList() throws Exception
	{
		Map context = new HashMap();
		// The comma expression runs from left to right and yields its last value, and a = 3 stays
		// in the context.
		assertEquals(6, this.interpreter.evalExpr("a = 3, a * 2", context));
		assertEquals(3, context.get("a"));
		context.put("x", 41);
		assertEquals(42, this.interpreter.evalExpr(new ExprParser("x + 1").expr(), context));
		TokenList tokens = new TokenList(new Lexer(new Source("var y = 2;\nreturn y + 3;")));
		assertEquals(5, this.interpreter.evalTokenList(tokens, new HashMap()));
	}

	@Test
	public void syntaxErrorsNameTheLine() throws Exception
	{
		// The cases are a declaration with no name, an unclosed string, a missing parenthesis and
		// an assignment to a sum.
		String[] scripts = { "var a = 1;\nvar = 3;", "var a = 1;\ns = \"open", "a = (1 + 2;", "1 + 2 = 3" };
		String[] lines = { "line 2", "line 2", "line 1", "line 1" };
		for (int i = 0; i < scripts.length; i++) {
			try {
				eval(scripts[i]);
				fail(scripts[i]);
			}
			catch (ParserException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(lines[i]) && e.getMessage().contains(scripts[i]));
			}
		}
	}

	@Test
	public void splitGivesThePartsOfADottedExpression() throws Exception
	{
		List parts = new ArrayList();
		// Splits a dotted chain into its segments, keeping the call arguments with the last
		// segment.
		this.interpreter.split(new ExprParser("a.b.c(1, x)").expr(), parts);
		assertEquals(Arrays.asList("a", "b", "c(1, x)"), parts);
	}

	@Test
	public void precedenceAndAssociativity() throws Exception
	{
		assertEquals(20, eval("(2 + 3) * 4"));
		// Subtraction associates to the left: (10 - 5) - 4 = 1.
		assertEquals(1, eval("10 - 5 - 4"));
		assertEquals(2, eval("16 / 4 / 2"));
		assertEquals(true, eval("1 + 1 == 2 && 3 > 2 || false"));
		// + binds tighter than <<, which binds tighter than |: 1 << 3 = 8, and 8 | 5 = 13.
		assertEquals(13, eval("1 << 2 + 1 | 5"));
		// & binds tighter than ^, which binds tighter than |: 12 & 7 = 4, 4 ^ 3 = 7, and 7 | 0 =
		// 7.
		assertEquals(7, eval("12 & 7 ^ 3 | 0"));
		assertEquals(-7, eval("-3 - 4"));
		assertEquals(-6, eval("var x = 3; return -x * 2;"));
		assertEquals("b", eval("1 > 2 ? \"a\" : 2 > 1 ? \"b\" : \"c\""));
		Map context = new HashMap();
		this.interpreter.eval("a = b = 5", context);
		assertEquals(5, context.get("a"));
		// Printing the expression keeps only the parentheses that the precedence needs.
		assertEquals("a - (b - c) * d", new ExprParser("a - (b - c) * d").expr().toString());
	}

	@Test
	public void statementForms() throws Exception
	{
		assertEquals("b", eval("var x = 2; if (x == 1) return \"a\"; else if (x == 2) { return \"b\"; } else return \"c\";"));
		assertEquals("c", eval("var x = 3; if (x == 1) return \"a\"; else if (x == 2) return \"b\"; else return \"c\";"));
		assertEquals(10, eval("var i = 0; do { i += 5; } while (i < 10); return i;"));
		assertEquals(3, eval("var i = 0; while (true) { i++; if (i == 3) break; } return i;"));
		// Without break, case 2 falls through into default.
		assertEquals("two-default", eval("var r = \"\"; switch (2) { case 1: r += \"one\"; case 2: r += \"two\"; default: r += \"-default\"; } return r;"));
		assertEquals("none", eval("var r = \"\"; switch (5) { case 1: r = \"one\"; break; default: r = \"none\"; } return r;"));
		assertEquals(6, eval("/* block */ function mul(a, b) { return a * b; } var r; { r = mul(2, 3); } return r; // end"));
		assertEquals(4, eval("var n = 0; for (;;) { if (++n == 4) return n; }"));
		assertEquals(6, eval("var s = 0; for (var i = 0, j = 3; i < j; i++, j--) s += i + j; return s;"));
		// An empty statement is allowed, and a bare return yields null.
		assertNull(eval("var a = 1;; return;"));
	}

	@Test
	public void literalKinds() throws Exception
	{
		assertEquals(Integer.valueOf(2147483647), eval("2147483647"));
		// An integer literal too big for int becomes a Long, and one beyond long becomes a
		// BigDecimal.
		assertEquals(Long.valueOf(2147483648L), eval("2147483648"));
		assertEquals(new BigDecimal("9223372036854775808"), eval("9223372036854775808"));
		assertEquals(Long.valueOf(5), eval("5L"));
		assertEquals(Double.valueOf(1.5), eval("15e-1"));
		assertEquals(Double.valueOf(2), eval("2D"));
		assertEquals(Float.valueOf(2.5f), eval("2.5F"));
		assertEquals(new BigDecimal("0.1"), eval("0.1M"));
		assertEquals(Character.valueOf('\n'), eval("'\\n'"));
		assertEquals("a\tb\"c\u00e9\\", eval("\"a\\tb\\\"c\\u00e9\\\\\""));
		// Identifiers may be non-ASCII letters.
		assertEquals(6, eval("var 价格 = 3; return 价格 * 2;"));
	}

	@Test
	public void breakEndsOnlyTheSwitchOrLoop() throws Exception
	{
		assertEquals(21, eval("var r = 0; switch (2) { case 1: r = 10; break; case 2: r = 20; break; } r = r + 1; return r;"));
		assertEquals(3, eval("var n = 0; for (var i = 0; i < 10; i++) { if (i == 3) break; n++; } return n;"));
		// A break inside the switch leaves only the switch, so n still counts all three
		// iterations.
		assertEquals(3, eval("var n = 0; for (var i = 0; i < 3; i++) { switch (i) { case 0: break; } n++; } return n;"));
	}

	@Test
	public void uniqueAllAndGetByIndex() throws Exception
	{
		// Repeats are dropped and first-seen order is kept.
		assertEquals("[3, 1]", eval("uniqueAll(List(3, 3, 1, 3, 3))").toString());
		// Runs twice to assert that a second evaluation gives the same result as the first.
		for (int i = 0; i < 2; i++) {
			assertEquals(6, eval("getByIndex(List(5, 6, 7), 1)"));
			assertEquals(2, eval("conditional_count(List(1, 2, 3, 4), \"_KS_VALUE > 2\")"));
		}
	}
}
