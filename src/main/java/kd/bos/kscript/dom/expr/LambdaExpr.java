/*
 * Lambda node with parameter names and a single body expression, printed as (a, b) -> body;
 * parentheses are printed even around a single parameter.
 */
package kd.bos.kscript.dom.expr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;

public class LambdaExpr extends CodeExpr
{
	public List paramList = new ArrayList();
	public CodeExpr expr;

	public LambdaExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		buff.append("(");
		for (int i = 0; i < this.paramList.size(); i++) {
			buff.append(i == 0 ? "" : ", ").append(this.paramList.get(i));
		}
		buff.append(") -> ");
		this.expr.output(buff);
	}
}
