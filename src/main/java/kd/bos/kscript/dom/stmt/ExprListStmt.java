/*
 * Comma-separated expression statement such as i++, j--; the list is empty when a for loop omits
 * its init part.
 */
package kd.bos.kscript.dom.stmt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;

public class ExprListStmt extends CodeStmt
{
	public List exprList = new ArrayList();

	public ExprListStmt(Position position)
	{
		super(position);
	}
}
