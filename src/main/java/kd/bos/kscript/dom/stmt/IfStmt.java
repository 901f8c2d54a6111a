/*
 * if statement with its test, its true branch, its ordered else-if branches and its final else
 * branch, which stays empty when there is no else.
 */
package kd.bos.kscript.dom.stmt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;
import kd.bos.kscript.dom.expr.CodeExpr;

public class IfStmt extends CodeStmt
{
	public CodeExpr testExpr;
	public List trueStmtList = new ArrayList();
	public List elseIfList = new ArrayList();
	public List elseStmtList = new ArrayList();

	public IfStmt(Position position)
	{
		super(position);
	}
}
