/*
 * Anonymous function expression node; output prints the parameter names but abbreviates the body
 * as {...}, so the printed text does not reparse to the same function.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Function;
import kd.bos.kscript.dom.Position;

public class NewFunctionExpr extends CodeExpr
{
	public Function function;

	public NewFunctionExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		buff.append("function (");
		for (int i = 0; i < this.function.paramList.size(); i++) {
			buff.append(i == 0 ? "" : ", ").append(this.function.paramList.get(i));
		}
		buff.append(") {...}");
	}
}
