/*
 * Defines how script code reaches host objects. An implementation carries a context object and
 * tells object values apart from object collections. It reads and sets properties by name, gives a
 * collection's size and its children by index, and loads properties lazily. Both lazy calls may
 * throw InterpreterException.
 */
package kd.bos.kscript;

import kd.bos.kscript.dom.expr.PropertyExpr;
import kd.bos.kscript.runtime.InterpreterException;

public interface IObjectLoaderProvider
{
	void setContext(Object context);

	Object getContext();

	void lazyLoadFillValue(Object value) throws InterpreterException;

	boolean isObjectValue(Object value);

	boolean isObjectCollection(Object value);

	Object lazyLoadGetProperty(Object value, String propName, PropertyExpr propExpr) throws InterpreterException;

	boolean isObjectValueContainPropName(Object value, String propName);

	Object getObjectValuePropValueByName(Object value, String propName);

	Object getObjectCollectionChildByIndex(Object value, int index);

	int getObjectCollectionSize(Object value);

	void setObjectValuePropValue(Object value, String propName, Object propValue);
}
