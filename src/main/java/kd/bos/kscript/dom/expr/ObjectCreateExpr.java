/*
 * Node for new T(args), new T[n] and new T[] {items}. objType holds a plain type name for objects
 * and a JVM array class name starting with '[' for arrays. output turns that name back into source
 * form.
 */
package kd.bos.kscript.dom.expr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.dom.Position;

public class ObjectCreateExpr extends CodeExpr
{
	private static final String PRIMITIVE_CODES = "ZBCSIJFD";

	private static final String[] PRIMITIVE_NAMES = { "boolean", "byte", "char", "short", "int", "long", "float", "double" };

	public String objType;
	public List paramList = new ArrayList();
	public List initExprList = new ArrayList();

	public ObjectCreateExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		buff.append("new ");
		if (!this.objType.startsWith("[")) {
			buff.append(this.objType).append("(");
			outputList(this.paramList, buff);
			buff.append(")");
			return;
		}
		String elemType = this.objType.substring(1);
		// The length check matters: "[IJ" gives "IJ", which indexOf finds at 4 even though it is
		// not a primitive. "[I" prints as int, "[Ljava.lang.String;" prints as java.lang.String,
		// and any other form is printed unchanged.
		int code = PRIMITIVE_CODES.indexOf(elemType);
		if (code >= 0 && elemType.length() == 1) {
			elemType = PRIMITIVE_NAMES[code];
		}
		else if (elemType.startsWith("L") && elemType.endsWith(";")) {
			elemType = elemType.substring(1, elemType.length() - 1);
		}
		buff.append(elemType).append("[");
		outputList(this.paramList, buff);
		buff.append("]");
		if (this.paramList.isEmpty()) {
			buff.append(" {");
			outputList(this.initExprList, buff);
			buff.append("}");
		}
	}
}
