/*
 * Long literal node printed with an L suffix, so a small value such as 5L does not reparse as an
 * IntExpr.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class LongExpr extends CodeExpr
{
	private long value;

	public LongExpr(Position position, long value)
	{
		super(position);
		this.value = value;
	}

	public long longValue()
	{
		return this.value;
	}

	public void output(StringBuffer buff)
	{
		buff.append(this.value).append("L");
	}
}
