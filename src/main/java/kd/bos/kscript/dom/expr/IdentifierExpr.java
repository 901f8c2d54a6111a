/*
 * Name node for a variable reference; the parser also stores the dotted type name after instanceof
 * in it.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class IdentifierExpr extends CodeExpr
{
	public String value;

	public IdentifierExpr(Position position, String value)
	{
		super(position);
		this.value = value;
	}

	public void output(StringBuffer buff)
	{
		buff.append(this.value);
	}
}
