/*
 * Null literal node; the parser also uses it as the value of a return that has no expression.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class NullExpr extends CodeExpr
{
	public NullExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		buff.append("null");
	}
}
