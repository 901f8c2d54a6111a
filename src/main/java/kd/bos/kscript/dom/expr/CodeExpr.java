/*
 * Base of expression nodes. Every subclass prints itself as script text through output, and
 * toString collects that text; the parser's "cannot assign to" message uses it. An optional Class
 * can be recorded per node.
 */
package kd.bos.kscript.dom.expr;

import java.util.List;

import kd.bos.kscript.dom.CodeObject;
import kd.bos.kscript.dom.Position;

public abstract class CodeExpr extends CodeObject
{
	private Class exprClass;

	protected CodeExpr(Position position)
	{
		super(position);
	}

	public Class getExprClass()
	{
		return this.exprClass;
	}

	public void setExprClass(Class exprClass)
	{
		this.exprClass = exprClass;
	}

	/**
	 * Null while no class has been set.
	 */
	public String typename()
	{
		return this.exprClass == null ? null : this.exprClass.getName();
	}

	public abstract void output(StringBuffer buff);

	protected static void outputList(List exprList, StringBuffer buff)
	{
		for (int i = 0; i < exprList.size(); i++) {
			if (i != 0) {
				buff.append(", ");
			}
			((CodeExpr) exprList.get(i)).output(buff);
		}
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		output(buff);
		return buff.toString();
	}
}
