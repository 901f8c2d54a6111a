/*
 * Runs scripts end to end through the interpreter and checks the boxed Java results. The tests
 * cover numeric promotion, exact BigDecimal arithmetic, equality and ordering, like patterns,
 * operators and assignments, Java interop, built-in and aggregate functions, script functions and
 * lambdas, the default object, and error text. Values put into the context map are visible to
 * scripts by name. JUnit builds a new instance for each test, so every test starts with a fresh
 * interpreter and context.
 */
package kd.bos.kscript.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class EvaluationTest
{
	/**
	 * Has a public field, name, and a private field, age, that only getAge and setAge reach. The
	 * tests read and write both fields from scripts as p.name and p.age.
	 */
	public static class Person
	{
		public String name;
		private int age;

		public Person(String name, int age)
		{
			this.name = name;
			this.age = age;
		}

		public int getAge()
		{
			return this.age;
		}

		public void setAge(int age)
		{
			this.age = age;
		}
	}

	private Interpreter interpreter = new Interpreter();

	private Map context = new HashMap();

	/**
	 * Results are compared with assertEquals(Object, Object), so each assertion also pins the
	 * boxed type: a Long 3 would not equal the Integer 3.
	 */
	private Object eval(String text) throws Exception
	{
		return this.interpreter.eval(text, this.context);
	}

	/**
	 * Passes only when an InterpreterException's message contains the fragment. The AssertionError
	 * from fail is not caught here, so a script that does not throw still fails the test.
	 */
	private void assertFails(String text, String messagePart) throws Exception
	{
		try {
			eval(text);
			fail(text);
		}
		catch (InterpreterException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(messagePart));
		}
	}

	@Test
	public void arithmeticFollowsJavaPromotion() throws Exception
	{
		assertEquals(3, eval("7 / 2"));
		assertEquals(3.5, eval("7 / 2.0"));
		assertEquals("n=5", eval("\"n=\" + 5"));
		assertEquals("null!", eval("null + \"!\""));
		assertEquals(1, eval("7 % 3"));
		// Int addition wraps as in Java, and the L suffix makes the sum a Long instead.
		assertEquals(Integer.MIN_VALUE, eval("2147483647 + 1"));
		assertEquals(2147483648L, eval("2147483647L + 1"));
		// 'a' is 97, so the sum is the int 99.
		assertEquals(99, eval("'a' + 2"));
		assertEquals(3.5f, eval("1.5F + 2"));
		// The error message carries the failing source text.
		assertFails("10 / 0", "10 / 0");
		assertFails("\"a\" - 1", "\"a\" - 1");
	}

	@Test
	public void bigDecimalStaysExact() throws Exception
	{
		this.context.put("price", new BigDecimal("0.1"));
		// 0.1 times 3 stays exactly 0.3 with scale 1, and BigDecimal.equals checks the scale too.
		assertEquals(new BigDecimal("0.3"), eval("price * 3"));
		assertEquals(new BigDecimal("0.2"), eval("price + 0.1M"));
		assertEquals(BigDecimal.ONE.divide(new BigDecimal(3), MathContext.DECIMAL128), eval("1M / 3"));
	}

	@Test
	public void equalityAndComparisonAcrossTypes() throws Exception
	{
		this.context.put("d", new BigDecimal("2.50"));
		// d holds 2.50 yet equals 2.5, so numeric equality ignores scale.
		assertEquals(true, eval("1 == 1.0 && 2L == 2 && d == 2.5 && null == null && 'a' == 'a'"));
		// The string "1" is not coerced to a number for ==.
		assertEquals(false, eval("1 == null || \"1\" == 1"));
		assertEquals(true, eval("\"abc\" < \"abd\" && 3 >= 2.5 && d > 2 && 2 <= 2L"));
		assertEquals(true, eval("\"a\" != \"b\""));
	}

	@Test
	public void likePatterns() throws Exception
	{
		assertEquals(true, eval("\"ABC\" like \"A%\" && \"ABC\" like \"_B_\" && \"A.C\" like \"A.C\" && \"ABC\" like \"%\""));
		// In like patterns, . and ( are literal characters, and a null value never matches.
		assertEquals(false, eval("\"ABC\" like \"_B\" || \"ABC\" like \"A.C\" || \"A(C\" like \"A(\" || null like \"%\""));
		assertEquals(true, eval("\"ABC\" not like \"B%\""));
	}

	@Test
	public void logicBitsShiftsAndAssignments() throws Exception
	{
		// The right-hand comparisons are never reached, because the left operand already decides
		// || and &&.
		assertEquals(true, eval("!(1 > 2) && (true || nothing.there > 1)"));
		assertEquals(false, eval("false && nothing.there > 1"));
		assertEquals(true, eval("true ^ false"));
		assertEquals(15, eval("-1 >>> 28"));
		assertEquals(-4, eval("-16 >> 2"));
		assertEquals(-6, eval("~5"));
		// a goes 10, 7, 14, 2, 2, 16, 17, 18, 9, and finally 9 & 13 = 9.
		assertEquals(9, eval("var a = 10; a -= 3; a *= 2; a /= 7; a %= 3; a <<= 3; a |= 1; a ^= 3; a >>= 1; a &= 13; return a;"));
		// i++ yields 5 and leaves i at 6. ++i then yields 7, so j = 12 and the result is 127.
		assertEquals(127, eval("var i = 5; var j = i++ + ++i; return j * 10 + i;"));
		// i-- yields 5 and leaves i at 4. --i then yields 3, so j = 2 and the result is 23.
		assertEquals(23, eval("var i = 5; var j = i-- - --i; return j * 10 + i;"));
		assertEquals(true, eval("\"s\" instanceof java.lang.String && List(1) instanceof java.util.List"));
		assertEquals(false, eval("1 instanceof String"));
	}

	@Test
	public void javaFromScripts() throws Exception
	{
		assertEquals("a1", eval("new StringBuilder(\"a\").append(1).toString()"));
		assertEquals(1, eval("var l = new java.util.ArrayList(); l.add(\"x\"); return l.size();"));
		assertEquals(3, ((int[]) eval("new int[3]")).length);
		assertArrayEquals(new String[] { "a", "b" }, (Object[]) eval("new String[] {\"a\", \"b\"}"));
		assertEquals(3.5, eval("Math.max(2, 3.5)"));
		assertEquals("5", eval("String.valueOf(5)"));
		assertEquals(Integer.MAX_VALUE, eval("java.lang.Integer.MAX_VALUE"));
		this.context.put("list", Arrays.asList(3, 9, 4));
		assertEquals(9, eval("java.util.Collections.max(list)"));
		assertEquals("x", eval("Collections.unmodifiableList(List(\"x\")).get(0)"));
		// m copies the context before m itself is added, so it holds one key fewer.
		this.context.put("m", new HashMap(this.context));
		assertEquals(this.context.size() - 1, eval("m.keySet().size()"));
		this.context.put("p", new Person("ann", 30));
		assertEquals(31, eval("p.age = p.age + 1; p.name = \"bob\"; return p.age;"));
		assertEquals("bob", eval("p.name"));
		// Adding the namespace lets the unqualified name BigDecimal resolve.
		this.interpreter.namespaces.add("java.math");
		assertEquals(new BigDecimal("1.5"), eval("new BigDecimal(\"1.5\")"));
		assertEquals("null", eval("new java.util.concurrent.atomic.AtomicReference(null).toString()"));
		assertEquals(ArrayList.class, this.interpreter.ClassForName("ArrayList"));
	}

	@Test
	public void builtInFunctions() throws Exception
	{
		this.context.put("arr", new String[] { "a", "b" });
		assertEquals(5, eval("abs(-5)"));
		assertEquals(2.5, eval("Math.abs(-2.5)"));
		// 3 list items, 2 array items and 4 characters add up to 9.
		assertEquals(9, eval("len(List(1, 2, 3)) + len(arr) + len(\"abcd\")"));
		assertEquals(36, ((String) eval("newid()")).length());
		assertEquals(42, eval("parseInt(\"42\")"));
		assertEquals(1.5f, eval("parseFloat(\"1.5\")"));
		assertEquals(2, ((Set) eval("Set(1, 1, 2)")).size());
		assertEquals("[1, a]", eval("List(1, \"a\")").toString());
		assertEquals(3, eval("eval(\"1 + 2\")"));
	}

	@Test
	public void aggregatesOverListsArraysAndProperties() throws Exception
	{
		this.context.put("nums", Arrays.asList(4, 1, 3));
		this.context.put("arr", new int[] { 2, 5 });
		this.context.put("people", Arrays.asList(new Person("a", 30), new Person("b", 40)));
		// The sum runs over both sources: 4 + 1 + 3 + 2 + 5 = 15.
		assertEquals(15, eval("sum(nums, arr)"));
		// people.age collects each person's age, giving 30 + 40 = 70.
		assertEquals(70, eval("sum(people.age)"));
		assertEquals(35, eval("avg(people.age)"));
		assertEquals(3, eval("count(nums)"));
		assertEquals(5, eval("max(nums, arr)"));
		assertEquals(1, eval("min(nums)"));
		assertEquals(4, eval("first(nums)"));
		assertEquals(3, eval("last(nums)"));
		// With several sources, the test expects the last element of the final source, which is 5.
		assertEquals(5, eval("last(nums, arr)"));
		assertEquals(Arrays.asList(4, 1, 3), eval("all(nums)"));
		// _KS_VALUE names each element in the condition string. Only 4 and 3 pass, so the sum is
		// 7, the average is asserted as 3, the max is 4 and the min is 3.
		assertEquals(7, eval("conditional_sum(nums, \"_KS_VALUE > 2\")"));
		assertEquals(3, eval("conditional_avg(nums, \"_KS_VALUE > 2\")"));
		assertEquals(4, eval("conditional_max(nums, \"_KS_VALUE > 2\")"));
		assertEquals(3, eval("conditional_min(nums, \"_KS_VALUE > 2\")"));
		// _KS_OWNER refers to the person each age came from, so only the age-30 owner passes.
		assertEquals(30, eval("conditional_max(people.age, \"_KS_OWNER.age < 35\")"));
	}

	@Test
	public void functionsFunctionValuesAndLambdas() throws Exception
	{
		assertEquals(5, eval("function add(a, b) { return a + b; } return add(2, 3);"));
		assertEquals(10, eval("function second(a, b) { return b; } var a = 10; return second(1, a);"));
		assertEquals(6, eval("var f = function (a) { return a * 2; }; var g = function (h, x) { return h(x); }; return g(f, 3);"));
		// The function value reads k from the enclosing script: 2 * 3 = 6.
		assertEquals(6, eval("var k = 3; var f = function (a) { return a * k; }; return f(2);"));
		assertEquals(8, eval("var g = (x) -> x * 2; return g(4);"));
		assertEquals(7, eval("var h = x -> x + 1; return h(6);"));
	}

	@Test
	public void defaultObjectServesUnknownNamesAndCalls() throws Exception
	{
		// Names and calls the script does not define are served by this Person's field and
		// methods.
		this.interpreter.setDefaultObject(new Person("ann", 30));
		assertEquals("ann!", eval("name + \"!\""));
		assertEquals(31, eval("getAge() + 1"));
	}

	@Test
	public void errorsNameTheLineAndItsCode() throws Exception
	{
		this.context.put("p", new Person("ann", 30));
		// The message gives the failing line's number and its source text.
		assertFails("var a = 1;\nreturn p.fly(a);", "line 2: return p.fly(a);");
		assertFails("p.wings", "p.wings");
		// By default, a property of a missing owner evaluates to null. Once the flag is turned
		// off, the same expression fails.
		assertNull(eval("nothing.name"));
		this.interpreter.setProperyExprOwnerNullIgore(false);
		assertFails("nothing.name", "nothing.name");
	}
}
