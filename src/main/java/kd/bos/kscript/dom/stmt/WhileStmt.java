/*
 * while loop node holding the parenthesised test and the body statements.
 */
package kd.bos.kscript.dom.stmt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;
import kd.bos.kscript.dom.expr.CodeExpr;

public class WhileStmt extends CodeStmt
{
	public CodeExpr testExpr;
	public List stmtList = new ArrayList();

	public WhileStmt(Position position)
	{
		super(position);
	}
}
