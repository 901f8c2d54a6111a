/*
 * return statement; expr holds a NullExpr when no value is given.
 */
package kd.bos.kscript.dom.stmt;

import kd.bos.kscript.dom.Position;
import kd.bos.kscript.dom.expr.CodeExpr;

public class ReturnStmt extends CodeStmt
{
	public CodeExpr expr;

	public ReturnStmt(Position position)
	{
		super(position);
	}
}
