package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class UnaryExpr extends CodeExpr
{
	public static final int Not = 0;
	public static final int Plus = 1;
	public static final int PreIncrement = 3;
	public static final int PostIncrement = 4;
	public static final int PreDecrement = 5;
	public static final int PostDecrement = 6;
	public static final int Tilde = 7;

	private static final String[] NAMES = { "!", "+", null, "++", "++", "--", "--", "~" };

	public int operator;
	public CodeExpr expr;

	public UnaryExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		boolean postfix = this.operator == PostIncrement || this.operator == PostDecrement;
		boolean paren = (this.expr instanceof BinaryOpExpr) || (this.expr instanceof ConditionExpr) || (this.expr instanceof LambdaExpr);
		buff.append(postfix ? "" : NAMES[this.operator]).append(paren ? "(" : "");
		this.expr.output(buff);
		buff.append(paren ? ")" : "").append(postfix ? NAMES[this.operator] : "");
	}
}
