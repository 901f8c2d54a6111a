/*
 * Property node owner.propName; the name may be a keyword, because the parser accepts a keyword
 * after '.'.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class PropertyExpr extends CodeExpr
{
	public CodeExpr owner;
	public String propName;

	public PropertyExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		this.owner.output(buff);
		buff.append(".").append(this.propName);
	}
}
