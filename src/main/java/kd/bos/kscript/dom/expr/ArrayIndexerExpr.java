/*
 * Indexing node target[index], holding both expressions and printing them back in that form.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class ArrayIndexerExpr extends CodeExpr
{
	public CodeExpr targetObjExpr;
	public CodeExpr indexExpr;

	public ArrayIndexerExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		this.targetObjExpr.output(buff);
		buff.append("[");
		this.indexExpr.output(buff);
		buff.append("]");
	}
}
