/*
 * Character literal node holding one decoded char, printed between single quotes.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class CharExpr extends CodeExpr
{
	public char val;

	public CharExpr(Position position, char val)
	{
		super(position);
		this.val = val;
	}

	public void output(StringBuffer buff)
	{
		buff.append("'").append(this.val).append("'");
	}
}
