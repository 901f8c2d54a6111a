/*
 * Boolean literal node, printed as true or false.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class BoolExpr extends CodeExpr
{
	public boolean val;

	public BoolExpr(Position position, boolean val)
	{
		super(position);
		this.val = val;
	}

	public void output(StringBuffer buff)
	{
		buff.append(this.val);
	}
}
