/*
 * Ternary node test ? true : false; output adds no parentheses itself, and BinaryOpExpr and
 * UnaryExpr bracket it when it is their operand.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class ConditionExpr extends CodeExpr
{
	public CodeExpr testExpr;
	public CodeExpr trueExpr;
	public CodeExpr falseExpr;

	public ConditionExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		this.testExpr.output(buff);
		buff.append(" ? ");
		this.trueExpr.output(buff);
		buff.append(" : ");
		this.falseExpr.output(buff);
	}
}
