package kd.bos.kscript.dom.expr;

public class BinaryOpType
{
	public static final int Add = 0;
	public static final int Assign = 2;
	public static final int BitwiseAnd = 3;
	public static final int BitwiseOr = 5;
	public static final int BitwiseXor = 6;
	public static final int BooleanAnd = 7;
	public static final int BooleanOr = 8;
	public static final int Divide = 9;
	public static final int Equality = 10;
	public static final int GreaterThan = 11;
	public static final int GreaterThanOrEqual = 12;
	public static final int InstanceOf = 13;
	public static final int LessThan = 14;
	public static final int LessThanOrEqual = 15;
	public static final int LeftShift = 17;
	public static final int Like = 18;
	public static final int RightShift = 19;
	public static final int Modulus = 21;
	public static final int Multiply = 22;
	public static final int Inequality = 23;
	public static final int Subtract = 26;
	public static final int UnsignedRightShift = 27;
	public static final int AddAssign = 28;
	public static final int XorAssign = 38;
	public static final int NotLike = 39;

	private static final String[] NAMES = { "+", null, "=", "&", null, "|", "^", "&&", "||", "/", "==", ">", ">=", "instanceof", "<", "<=", null,
			"<<", "like", ">>", null, "%", "*", "!=", null, null, "-", ">>>", "+=", "-=", "*=", "/=", "%=", "<<=", ">>=", ">>>=", "&=", "|=", "^=",
			"not like" };

	public static String getName(int op)
	{
		return op >= 0 && op < NAMES.length ? NAMES[op] : null;
	}
}
