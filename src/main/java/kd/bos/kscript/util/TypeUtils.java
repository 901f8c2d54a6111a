/*
 * Implements the script's operators and class lookup over runtime values. Every operand is first
 * unwrapped from a PrimitiveValue to its boxed form. It is then ranked by kind, so mixed operands
 * widen to the higher rank as Java promotion does, with BigDecimal and BigInteger above double.
 * The operator entry points pass their work to arith, and the comparisons use compare and
 * compareNumbers. Type errors are IllegalArgumentExceptions whose text is built by describe.
 */
package kd.bos.kscript.util;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.List;
import java.util.Map;

import kd.bos.kscript.runtime.PrimitiveBoolean;
import kd.bos.kscript.runtime.PrimitiveDouble;
import kd.bos.kscript.runtime.PrimitiveFloat;
import kd.bos.kscript.runtime.PrimitiveInt;
import kd.bos.kscript.runtime.PrimitiveLong;
import kd.bos.kscript.runtime.PrimitiveValue;

public class TypeUtils
{
	/**
	 * The ranks are ordered so that Math.max picks the wider type. BIG sits above DOUBLE, so a
	 * single BigDecimal or BigInteger operand makes the whole operation BigDecimal.
	 */
	private static final int INT = 0, LONG = 1, FLOAT = 2, DOUBLE = 3, BIG = 4;
	/**
	 * arith depends on this order: SHL to USHR are contiguous, op >= AND picks only AND, OR and
	 * XOR, and op >= SHL picks every integral-only operator.
	 */
	private static final int ADD = 0, SUB = 1, MUL = 2, DIV = 3, MOD = 4, SHL = 5, SHR = 6, USHR = 7, AND = 8, OR = 9, XOR = 10;
	/**
	 * Indexed by the operator codes, so this array must stay in the same order as those codes.
	 */
	private static final String[] SYMBOLS = { "+", "-", "*", "/", "%", "<<", ">>", ">>>", "&", "|", "^" };

	/**
	 * Looks in the map first, then tries the bare name, then each namespace prefix in list order,
	 * and the first class found wins. For example, "ArrayList" with namespaces ["java.util"] tries
	 * "ArrayList" and then "java.util.ArrayList". Returns null when nothing matches.
	 */
	public static Class classForName(List namespaces, Map classMap, String name)
	{
		Class type = (Class) classMap.get(name);
		if (type != null) {
			return type;
		}
		type = loadClass(name);
		for (int i = 0; type == null && i < namespaces.size(); i++) {
			type = loadClass(namespaces.get(i) + "." + name);
		}
		return type;
	}

	/**
	 * A missing class and one that fails with NoClassDefFoundError both become null, so the caller
	 * moves on to the next candidate.
	 */
	private static Class loadClass(String name)
	{
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			return null;
		}
		catch (NoClassDefFoundError e) {
			return null;
		}
	}

	/**
	 * getField sees only public fields, inherited ones included. A missing field gives null.
	 */
	public static Field findField(Class type, String name)
	{
		try {
			return type.getField(name);
		}
		catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Non-numbers, null and Character included, come back unwrapped but otherwise unchanged.
	 * Narrowing uses Number's xxxValue methods, so it truncates: 3.9 cast to int gives 3, and the
	 * long 4294967301 cast to int gives 5. A target that is not listed returns the unwrapped
	 * number as it is.
	 */
	public static Object castObject(Class target, Object value)
	{
		value = unwrap(value);
		if (!(value instanceof Number)) {
			return value;
		}
		Number n = (Number) value;
		if (target == int.class || target == Integer.class) {
			return Integer.valueOf(n.intValue());
		}
		if (target == long.class || target == Long.class) {
			return Long.valueOf(n.longValue());
		}
		if (target == short.class || target == Short.class) {
			return Short.valueOf(n.shortValue());
		}
		if (target == byte.class || target == Byte.class) {
			return Byte.valueOf(n.byteValue());
		}
		if (target == float.class || target == Float.class) {
			return Float.valueOf(n.floatValue());
		}
		if (target == double.class || target == Double.class) {
			return Double.valueOf(n.doubleValue());
		}
		return target == BigDecimal.class ? toBigDecimal(n) : value;
	}

	/**
	 * If either unwrapped side is a String, the result is a concatenation and null prints as
	 * "null", so null + "!" gives "null!". Otherwise the operands go to numeric addition.
	 */
	public static Object add(Object left, Object right)
	{
		Object a = unwrap(left);
		Object b = unwrap(right);
		if (a instanceof String || b instanceof String) {
			return String.valueOf(a) + String.valueOf(b);
		}
		return arith(ADD, a, b);
	}

	/**
	 * These wrappers pass the raw operands on, because arith unwraps them itself.
	 */
	public static Object sub(Object left, Object right)
	{
		return arith(SUB, left, right);
	}

	public static Object multi(Object left, Object right)
	{
		return arith(MUL, left, right);
	}

	public static Object div(Object left, Object right)
	{
		return arith(DIV, left, right);
	}

	public static Object mod(Object left, Object right)
	{
		return arith(MOD, left, right);
	}

	public static Object leftShift(Object left, Object right)
	{
		return arith(SHL, left, right);
	}

	public static Object rightShift(Object left, Object right)
	{
		return arith(SHR, left, right);
	}

	public static Object rightUnsignShift(Object left, Object right)
	{
		return arith(USHR, left, right);
	}

	public static Object bitwiseAnd(Object left, Object right)
	{
		return arith(AND, left, right);
	}

	public static Object bitwiseOr(Object left, Object right)
	{
		return arith(OR, left, right);
	}

	public static Object bitwiseXor(Object left, Object right)
	{
		return arith(XOR, left, right);
	}

	/**
	 * Both operands are already evaluated by the time this runs. Java's && only skips the type
	 * check on the right side, so booleanAnd(false, 5) returns false without an error.
	 */
	public static Object booleanAnd(Object left, Object right)
	{
		return PrimitiveBoolean.getPrimitiveBoolean(toBoolean(left, "&&") && toBoolean(right, "&&"));
	}

	public static Object booleanOr(Object left, Object right)
	{
		return PrimitiveBoolean.getPrimitiveBoolean(toBoolean(left, "||") || toBoolean(right, "||"));
	}

	/**
	 * null equals only null. Any two numeric kinds compare by value, so Integer 1 equals Double
	 * 1.0, BigDecimal 2.50 equals 2.5, and 'a' equals 97.
	 */
	public static boolean equal(Object left, Object right)
	{
		Object a = unwrap(left);
		Object b = unwrap(right);
		if (a == null || b == null) {
			return a == b;
		}
		if (kind(a) >= 0 && kind(b) >= 0) {
			return compareNumbers(a, b) == 0;
		}
		return a.equals(b);
	}

	public static boolean greaterThan(Object left, Object right)
	{
		// The symbol is passed only so that error messages can name it.
		return compare(left, right, ">") > 0;
	}

	public static boolean greaterThanOrEqual(Object left, Object right)
	{
		return compare(left, right, ">=") >= 0;
	}

	public static boolean lessThan(Object left, Object right)
	{
		return compare(left, right, "<") < 0;
	}

	public static boolean lessThanOrEqual(Object left, Object right)
	{
		return compare(left, right, "<=") <= 0;
	}

	/**
	 * Matches SQL-like wildcards: % matches any run of characters, including an empty one, and _
	 * matches exactly one character. Every other character is literal. A null on either side gives
	 * false.
	 */
	public static boolean Like(Object value, Object pattern)
	{
		value = unwrap(value);
		pattern = unwrap(pattern);
		if (value == null || pattern == null) {
			return false;
		}
		String s = value.toString();
		String p = pattern.toString();
		// star holds the position of the last % seen, and mark holds the last text position that %
		// is assumed to cover.
		int si = 0, pi = 0, star = -1, mark = 0;
		while (si < s.length()) {
			if (pi < p.length() && p.charAt(pi) == '%') {
				star = pi++;
				mark = si;
			} else if (pi < p.length() && (p.charAt(pi) == '_' || p.charAt(pi) == s.charAt(si))) {
				si++;
				pi++;
			} else if (star >= 0) {
				// On a mismatch, the last % takes one more character and matching retries right
				// after it.
				pi = star + 1;
				si = ++mark;
			} else {
				// With no % to fall back on, a mismatch fails. For "ABC" like "_B", the pattern
				// runs out while C is left, so the result is false.
				return false;
			}
		}
		// Trailing % can match nothing, so "AB" like "AB%%" ends with pi at 4, which equals the
		// pattern length.
		while (pi < p.length() && p.charAt(pi) == '%') {
			pi++;
		}
		return pi == p.length();
	}

	/**
	 * The right side must already be a Class. The value is unwrapped, so a PrimitiveInt is tested
	 * as an Integer, and a null value gives false.
	 */
	public static Object evalInstanceOf(Object value, Object type)
	{
		if (!(type instanceof Class)) {
			throw new IllegalArgumentException("instanceof needs a class on its right side, not " + describe(type));
		}
		return PrimitiveBoolean.getPrimitiveBoolean(((Class) type).isInstance(unwrap(value)));
	}

	private static Object arith(int op, Object left, Object right)
	{
		Object a = unwrap(left);
		Object b = unwrap(right);
		// Bitwise operators on two Booleans act as non-short-circuit logic.
		if (op >= AND && a instanceof Boolean && b instanceof Boolean) {
			boolean p = ((Boolean) a).booleanValue();
			boolean q = ((Boolean) b).booleanValue();
			return PrimitiveBoolean.getPrimitiveBoolean(op == AND ? p & q : op == OR ? p | q : p ^ q);
		}
		int ka = kind(a);
		int kb = kind(b);
		// a shift takes the type of its left operand
		int k = op >= SHL && op <= USHR ? ka : Math.max(ka, kb);
		// Rejects non-numeric operands, null and Boolean included, and rejects shifts or bitwise
		// operators on float, double or big values. A shift distance must also be int or long. For
		// example, "a" - 1 fails because kind("a") is -1.
		if (ka < 0 || kb < 0 || (op >= SHL && (k > LONG || kb > LONG))) {
			throw new IllegalArgumentException("operator " + SYMBOLS[op] + " cannot be applied to " + describe(a) + " and " + describe(b));
		}
		// toNumber turns a char into its code, so 'a' + 2 is computed as 97 + 2 = 99.
		Number x = toNumber(a);
		Number y = toNumber(b);
		// Only ADD to MOD can reach this point, so default means MOD. Division rounds to 34
		// significant digits, so 1/3 does not throw for its endless expansion, while division by
		// zero throws ArithmeticException.
		if (k == BIG) {
			BigDecimal p = toBigDecimal(x);
			BigDecimal q = toBigDecimal(y);
			switch (op) {
				case ADD: return p.add(q);
				case SUB: return p.subtract(q);
				case MUL: return p.multiply(q);
				case DIV: return p.divide(q, MathContext.DECIMAL128);
				default: return p.remainder(q);
			}
		}
		// Float work is done in double on float values and then narrowed back to float. Dividing
		// by zero gives Infinity or NaN, not an exception.
		if (k >= FLOAT) {
			double p = k == FLOAT ? x.floatValue() : x.doubleValue();
			double q = k == FLOAT ? y.floatValue() : y.doubleValue();
			double r = op == ADD ? p + q : op == SUB ? p - q : op == MUL ? p * q : op == DIV ? p / q : p % q;
			return k == FLOAT ? new PrimitiveFloat((float) r) : new PrimitiveDouble(r);
		}
		// int arithmetic is done in long; its low 32 bits are the int result
		long p = x.longValue();
		long q = y.longValue();
		// The shift distance is masked the way Java masks it: 5 bits for int and 6 bits for long.
		// So an int 1 << 33 shifts by 1 and gives 2.
		int distance = (int) q & (k == INT ? 31 : 63);
		long r;
		switch (op) {
			case ADD: r = p + q; break;
			case SUB: r = p - q; break;
			case MUL: r = p * q; break;
			// A zero divisor throws ArithmeticException. Integer.MIN_VALUE / -1 gives 2147483648
			// in long, which narrows back to MIN_VALUE as it does in Java.
			case DIV: r = p / q; break;
			case MOD: r = p % q; break;
			case SHL: r = p << distance; break;
			case SHR: r = p >> distance; break;
			// An int is masked to its unsigned 32 bits first. -1 >>> 28 then gives 0xFFFFFFFF >>>
			// 28 = 15, whereas the unmasked long would narrow to -1.
			case USHR: r = (k == INT ? p & 0xFFFFFFFFL : p) >>> distance; break;
			case AND: r = p & q; break;
			case OR: r = p | q; break;
			default: r = p ^ q;
		}
		// Narrowing keeps int overflow: 2147483647 + 1 is 2147483648 in long, which becomes
		// Integer.MIN_VALUE.
		return k == INT ? new PrimitiveInt((int) r) : new PrimitiveLong(r);
	}

	/**
	 * Numbers compare by value, and any other pair uses Comparable, such as Strings compared in
	 * lexicographic order. A null on either side, or a ClassCastException from mismatched types,
	 * ends in the error below.
	 */
	private static int compare(Object left, Object right, String op)
	{
		Object a = unwrap(left);
		Object b = unwrap(right);
		if (kind(a) >= 0 && kind(b) >= 0) {
			return compareNumbers(a, b);
		}
		if (a instanceof Comparable && b != null) {
			try {
				return ((Comparable) a).compareTo(b);
			}
			catch (ClassCastException e) {
			}
		}
		throw new IllegalArgumentException("operator " + op + " cannot compare " + describe(a) + " and " + describe(b));
	}

	/**
	 * Both sides widen to the higher rank before comparing. A NaN on either side gives 1.
	 */
	private static int compareNumbers(Object a, Object b)
	{
		int k = Math.max(kind(a), kind(b));
		Number x = toNumber(a);
		Number y = toNumber(b);
		if (k == BIG) {
			return toBigDecimal(x).compareTo(toBigDecimal(y));
		}
		if (k >= FLOAT) {
			double p = k == FLOAT ? x.floatValue() : x.doubleValue();
			double q = k == FLOAT ? y.floatValue() : y.doubleValue();
			return p < q ? -1 : p == q ? 0 : 1;
		}
		long p = x.longValue();
		long q = y.longValue();
		return p < q ? -1 : p == q ? 0 : 1;
	}

	// the promotion rank of a numeric operand, -1 when it is not one (char counts as int)
	private static int kind(Object value)
	{
		if (value instanceof Integer || value instanceof Short || value instanceof Byte || value instanceof Character) {
			return INT;
		}
		if (value instanceof Long) {
			return LONG;
		}
		if (value instanceof Float) {
			return FLOAT;
		}
		if (value instanceof BigDecimal || value instanceof BigInteger) {
			return BIG;
		}
		// Any other Number subclass, Double included, ranks as DOUBLE.
		return value instanceof Number ? DOUBLE : -1;
	}

	private static Number toNumber(Object value)
	{
		return value instanceof Character ? Integer.valueOf(((Character) value).charValue()) : (Number) value;
	}

	/**
	 * Integral types convert exactly through longValue. Other types go through toString, so Float
	 * 0.1f becomes 0.1 and not its binary expansion. A NaN or infinite double throws
	 * NumberFormatException.
	 */
	private static BigDecimal toBigDecimal(Number n)
	{
		if (n instanceof BigDecimal) {
			return (BigDecimal) n;
		}
		if (n instanceof BigInteger) {
			return new BigDecimal((BigInteger) n);
		}
		if (n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte) {
			return BigDecimal.valueOf(n.longValue());
		}
		return new BigDecimal(n.toString());
	}

	/**
	 * Only a Boolean is accepted after unwrapping. A null or a number fails with an error that
	 * names the operator.
	 */
	private static boolean toBoolean(Object value, String op)
	{
		value = unwrap(value);
		if (!(value instanceof Boolean)) {
			throw new IllegalArgumentException("operator " + op + " needs booleans, not " + describe(value));
		}
		return ((Boolean) value).booleanValue();
	}

	/**
	 * A PrimitiveValue yields its boxed value, for example PrimitiveInt 3 becomes Integer 3.
	 * Anything else, null included, passes through.
	 */
	private static Object unwrap(Object value)
	{
		return value instanceof PrimitiveValue ? ((PrimitiveValue) value).getBoxValue() : value;
	}

	private static String describe(Object value)
	{
		return value == null ? "null" : value.getClass().getName() + " " + value;
	}
}
