/*
 * Call node. owner is null for a bare call such as f(x) and set for obj.f(x), and the arguments
 * print comma-separated.
 */
package kd.bos.kscript.dom.expr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;

public class MethodInvokeExpr extends CodeExpr
{
	public CodeExpr owner;
	public String methodName;
	public List paramList = new ArrayList();

	public MethodInvokeExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		if (this.owner != null) {
			this.owner.output(buff);
			buff.append(".");
		}
		buff.append(this.methodName).append("(");
		outputList(this.paramList, buff);
		buff.append(")");
	}
}
