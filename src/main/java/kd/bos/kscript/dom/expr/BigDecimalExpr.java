/*
 * BigDecimal literal node; output appends the M suffix, so text such as 2.50M parses back to a
 * BigDecimalExpr.
 */
package kd.bos.kscript.dom.expr;

import java.math.BigDecimal;

import kd.bos.kscript.dom.Position;

public class BigDecimalExpr extends CodeExpr
{
	public BigDecimal value;

	public BigDecimalExpr(Position position, BigDecimal value)
	{
		super(position);
		this.value = value;
	}

	public void output(StringBuffer buff)
	{
		buff.append(this.value).append("M");
	}
}
