/*
 * Break statement node; it carries only its position.
 */
package kd.bos.kscript.dom.stmt;

import kd.bos.kscript.dom.Position;

public class BreakStmt extends CodeStmt
{
	public BreakStmt(Position position)
	{
		super(position);
	}
}
