/*
 * Integer codes for binary operators and their printed symbols; getName indexes NAMES by code and
 * returns null for codes outside 0 to 39 and for slots that hold null.
 */
package kd.bos.kscript.dom.expr;

public class BinaryOpType
{
	public static final int ADD = 0;
	public static final int ASSIGN = 2;
	public static final int BITWISE_AND = 3;
	public static final int BITWISE_OR = 5;
	public static final int BITWISE_XOR = 6;
	public static final int BOOLEAN_AND = 7;
	public static final int BOOLEAN_OR = 8;
	public static final int DIVIDE = 9;
	public static final int EQUALITY = 10;
	public static final int GREATER_THAN = 11;
	public static final int GREATER_THAN_OR_EQUAL = 12;
	public static final int INSTANCE_OF = 13;
	public static final int LESS_THAN = 14;
	public static final int LESS_THAN_OR_EQUAL = 15;
	public static final int LEFT_SHIFT = 17;
	public static final int LIKE = 18;
	public static final int RIGHT_SHIFT = 19;
	public static final int MODULUS = 21;
	public static final int MULTIPLY = 22;
	public static final int INEQUALITY = 23;
	public static final int SUBTRACT = 26;
	public static final int UNSIGNED_RIGHT_SHIFT = 27;
	public static final int ADD_ASSIGN = 28;
	public static final int NOT_LIKE = 39;

	/**
	 * Slots 29 to 38 have no named constant. ExprParser derives them as ADD_ASSIGN + i - 1 from
	 * its assignment table, so "-=" is 29 and "^=" is 38. These slots must stay aligned with that
	 * table.
	 */
	private static final String[] NAMES = { "+", null, "=", "&", null, "|", "^", "&&", "||", "/", "==", ">", ">=", "instanceof", "<", "<=", null,
			"<<", "like", ">>", null, "%", "*", "!=", null, null, "-", ">>>", "+=", "-=", "*=", "/=", "%=", "<<=", ">>=", ">>>=", "&=", "|=", "^=",
			"not like" };

	public static String getName(int op)
	{
		return op >= 0 && op < NAMES.length ? NAMES[op] : null;
	}
}
