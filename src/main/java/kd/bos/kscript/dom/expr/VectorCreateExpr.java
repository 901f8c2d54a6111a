/*
 * List literal node [a, b]; the parser builds it from a '[' found where an expression starts.
 */
package kd.bos.kscript.dom.expr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;

public class VectorCreateExpr extends CodeExpr
{
	public List paramList = new ArrayList();

	public VectorCreateExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		buff.append("[");
		outputList(this.paramList, buff);
		buff.append("]");
	}
}
