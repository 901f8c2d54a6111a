/*
 * Base of statement, case and expression nodes; the parser builds nodes with a null position and
 * fills this public field once the node's tokens are read.
 */
package kd.bos.kscript.dom;

public abstract class CodeObject
{
	public Position position;

	protected CodeObject(Position position)
	{
		this.position = position;
	}
}
