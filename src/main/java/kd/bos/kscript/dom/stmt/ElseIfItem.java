/*
 * else if branch with its test and statements; it carries no position.
 */
package kd.bos.kscript.dom.stmt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.expr.CodeExpr;

public class ElseIfItem
{
	public CodeExpr testExpr;
	public List stmtList = new ArrayList();
}
