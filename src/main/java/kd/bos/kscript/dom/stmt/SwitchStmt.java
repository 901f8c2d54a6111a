/*
 * switch statement. caseItemList holds case and default items in source order, and defaultCaseItem
 * also points at the default item, or is null when there is none.
 */
package kd.bos.kscript.dom.stmt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;
import kd.bos.kscript.dom.expr.CodeExpr;

public class SwitchStmt extends CodeStmt
{
	public CodeExpr testExpr;
	public List caseItemList = new ArrayList();
	public DefaultCaseItem defaultCaseItem;

	public SwitchStmt(Position position)
	{
		super(position);
	}
}
