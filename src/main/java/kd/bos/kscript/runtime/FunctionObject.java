/*
 * Pairs a function expression with the context map it was created in, storing both references as
 * given.
 */
package kd.bos.kscript.runtime;

import java.util.Map;

import kd.bos.kscript.dom.expr.NewFunctionExpr;

public class FunctionObject
{
	public NewFunctionExpr functionExpr;

	public Map context;

	public FunctionObject(NewFunctionExpr functionExpr, Map context)
	{
		this.functionExpr = functionExpr;
		this.context = context;
	}
}
