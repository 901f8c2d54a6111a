/*
 * case label holding its value expression and the statements that follow it.
 */
package kd.bos.kscript.dom.stmt;

import kd.bos.kscript.dom.Position;
import kd.bos.kscript.dom.expr.CodeExpr;

public class CaseItem extends AbstractCaseItem
{
	public CodeExpr valueExpr;

	public CaseItem(Position position)
	{
		super(position);
	}
}
