/*
 * Shared base of switch case and default items, holding the statements after the label up to the
 * next label or '}'.
 */
package kd.bos.kscript.dom.stmt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.CodeObject;
import kd.bos.kscript.dom.Position;

public abstract class AbstractCaseItem extends CodeObject
{
	public List stmtList = new ArrayList();

	protected AbstractCaseItem(Position position)
	{
		super(position);
	}
}
