/*
 * Braced statement block holding its statements in source order.
 */
package kd.bos.kscript.dom.stmt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;

public class BlockStmt extends CodeStmt
{
	public List stmtList = new ArrayList();

	public BlockStmt(Position position)
	{
		super(position);
	}
}
