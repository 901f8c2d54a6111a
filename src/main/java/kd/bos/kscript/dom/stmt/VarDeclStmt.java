/*
 * var statement holding its declared items, as in var a = 1, b.
 */
package kd.bos.kscript.dom.stmt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;

public class VarDeclStmt extends CodeStmt
{
	public List varDeclList = new ArrayList();

	public VarDeclStmt(Position position)
	{
		super(position);
	}
}
