/*
 * Int literal node printed as plain digits; the parser yields one for any integer literal inside
 * the int range.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class IntExpr extends CodeExpr
{
	private int value;

	public IntExpr(Position position, int value)
	{
		super(position);
		this.value = value;
	}

	public int intValue()
	{
		return this.value;
	}

	public void output(StringBuffer buff)
	{
		buff.append(this.value);
	}
}
