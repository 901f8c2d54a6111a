/*
 * One declared name with its initializer, which is null when no '=' follows.
 */
package kd.bos.kscript.dom.stmt;

import kd.bos.kscript.dom.expr.CodeExpr;

public class VarDeclItem
{
	public String name;
	public CodeExpr initExpr;
}
