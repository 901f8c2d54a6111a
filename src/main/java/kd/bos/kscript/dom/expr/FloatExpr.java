/*
 * Float literal node printed with an F suffix, which the parser maps back to a FloatExpr, as in
 * 1.5F.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class FloatExpr extends CodeExpr
{
	private float value;

	public FloatExpr(Position position, float value)
	{
		super(position);
		this.value = value;
	}

	public float floatValue()
	{
		return this.value;
	}

	public void output(StringBuffer buff)
	{
		buff.append(this.value).append("F");
	}
}
