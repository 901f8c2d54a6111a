/*
 * Continue statement node; it carries only its position.
 */
package kd.bos.kscript.dom.stmt;

import kd.bos.kscript.dom.Position;

public class ContinueStmt extends CodeStmt
{
	public ContinueStmt(Position position)
	{
		super(position);
	}
}
