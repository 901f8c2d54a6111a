/*
 * Script function with its name, left null for function expressions, its parameter names and its
 * statement list.
 */
package kd.bos.kscript.dom;

import java.util.ArrayList;
import java.util.List;

public class Function
{
	public String name;
	public List paramList = new ArrayList();
	public List stmtList = new ArrayList();
}
