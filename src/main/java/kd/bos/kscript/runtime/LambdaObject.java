/*
 * Holds a lambda expression together with its own context map, which starts empty.
 */
package kd.bos.kscript.runtime;

import java.util.HashMap;
import java.util.Map;

import kd.bos.kscript.dom.expr.LambdaExpr;

public class LambdaObject
{
	public LambdaExpr lambdaExpr;

	public Map context = new HashMap();
}
