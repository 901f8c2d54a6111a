/*
 * for loop with its init statement, test, increment statement and body; for omitted parts the
 * parser stores an empty list statement, a true literal and an empty expression statement.
 */
package kd.bos.kscript.dom.stmt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;
import kd.bos.kscript.dom.expr.CodeExpr;

public class ForStmt extends CodeStmt
{
	public CodeStmt initStmt;
	public CodeExpr testExpr;
	public CodeStmt incrementStmt;
	public List stmtList = new ArrayList();

	public ForStmt(Position position)
	{
		super(position);
	}
}
