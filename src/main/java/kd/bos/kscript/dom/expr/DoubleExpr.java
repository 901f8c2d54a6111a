/*
 * Double literal node printed without a suffix; Double.toString of a finite value always contains
 * '.' or 'E', so the text reparses as a double.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class DoubleExpr extends CodeExpr
{
	private double value;

	public DoubleExpr(Position position, double value)
	{
		super(position);
		this.value = value;
	}

	public double doubleValue()
	{
		return this.value;
	}

	public void output(StringBuffer buff)
	{
		buff.append(this.value);
	}
}
