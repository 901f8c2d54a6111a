/*
 * Single expression statement; expr is null when a for loop omits its increment.
 */
package kd.bos.kscript.dom.stmt;

import kd.bos.kscript.dom.Position;
import kd.bos.kscript.dom.expr.CodeExpr;

public class ExprStmt extends CodeStmt
{
	public CodeExpr expr;

	public ExprStmt(Position position)
	{
		super(position);
	}
}
