/*
 * Abstract base of statement nodes; it adds nothing to CodeObject.
 */
package kd.bos.kscript.dom.stmt;

import kd.bos.kscript.dom.CodeObject;
import kd.bos.kscript.dom.Position;

public abstract class CodeStmt extends CodeObject
{
	protected CodeStmt(Position position)
	{
		super(position);
	}
}
