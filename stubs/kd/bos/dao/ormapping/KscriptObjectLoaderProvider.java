/*
 * Stand-in for the platform ORM's KScript object loader (kd.bos.dao.ormapping.KscriptObjectLoaderProvider),
 * which is not part of KScript. It is compiled with the tests and the example only, never into the library jar.
 * A java.util.Map is a business object (its keys are its properties), a java.util.List is a collection of them,
 * the context object is kept as it is, and there is nothing to load lazily.
 */
package kd.bos.dao.ormapping;

import java.util.List;
import java.util.Map;

import kd.bos.kscript.IObjectLoaderProvider;
import kd.bos.kscript.dom.expr.PropertyExpr;

public class KscriptObjectLoaderProvider implements IObjectLoaderProvider
{
	private Object context;

	public void setContext(Object context)
	{
		this.context = context;
	}

	public Object getContext()
	{
		return this.context;
	}

	public void lazyLoadFillValue(Object value)
	{
	}

	public boolean isObjectValue(Object value)
	{
		return value instanceof Map;
	}

	public boolean isObjectCollection(Object value)
	{
		return value instanceof List;
	}

	public Object lazyLoadGetProperty(Object value, String propName, PropertyExpr propExpr)
	{
		return null;
	}

	public boolean isObjectValueContainPropName(Object value, String propName)
	{
		return ((Map) value).containsKey(propName);
	}

	public Object getObjectValuePropValueByName(Object value, String propName)
	{
		return ((Map) value).get(propName);
	}

	public Object getObjectCollectionChildByIndex(Object value, int index)
	{
		return ((List) value).get(index);
	}

	public int getObjectCollectionSize(Object value)
	{
		return ((List) value).size();
	}

	public void setObjectValuePropValue(Object value, String propName, Object propValue)
	{
		((Map) value).put(propName, propValue);
	}
}
