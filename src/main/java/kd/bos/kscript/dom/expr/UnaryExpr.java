/*
 * Prefix and postfix unary node; output puts the symbol before or after the operand and brackets
 * binary, conditional or lambda operands, as in !(a && b) or (a + b)++.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class UnaryExpr extends CodeExpr
{
	public static final int NOT = 0;
	public static final int PLUS = 1;
	public static final int PRE_INCREMENT = 3;
	public static final int POST_INCREMENT = 4;
	public static final int PRE_DECREMENT = 5;
	public static final int POST_DECREMENT = 6;
	public static final int TILDE = 7;

	/**
	 * Indexed by operator code; slot 2 has no operator, and both increment codes share "++" and
	 * both decrement codes share "--".
	 */
	private static final String[] NAMES = { "!", "+", null, "++", "++", "--", "--", "~" };

	public int operator;
	public CodeExpr expr;

	public UnaryExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		boolean postfix = this.operator == POST_INCREMENT || this.operator == POST_DECREMENT;
		boolean paren = (this.expr instanceof BinaryOpExpr) || (this.expr instanceof ConditionExpr) || (this.expr instanceof LambdaExpr);
		buff.append(postfix ? "" : NAMES[this.operator]).append(paren ? "(" : "");
		this.expr.output(buff);
		buff.append(paren ? ")" : "").append(postfix ? NAMES[this.operator] : "");
	}
}
