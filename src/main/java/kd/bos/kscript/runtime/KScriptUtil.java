/*
 * Helpers for reflection and iteration. They treat null, arrays, iterables, iterators and single
 * objects uniformly as something to iterate. They find JavaBean-style getters and setters by
 * property name. They also invoke a method through a public declaring type when the one found
 * belongs to a non-public class.
 */
package kd.bos.kscript.runtime;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class KScriptUtil
{
	public static boolean isCollection(Object obj)
	{
		// Arrays of any component type count, primitive arrays included; null does not.
		return obj instanceof Collection || (obj != null && obj.getClass().isArray());
	}

	public static Iterator getIterator(Object obj)
	{
		if (obj == null) {
			return Collections.EMPTY_LIST.iterator();
		}
		if (obj instanceof Iterable) {
			return ((Iterable) obj).iterator();
		}
		if (obj instanceof Iterator) {
			return (Iterator) obj;
		}
		// The array is copied into a list, so primitive elements come back boxed.
		if (obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			List list = new ArrayList(length);
			for (int i = 0; i < length; i++) {
				list.add(Array.get(obj, i));
			}
			return list.iterator();
		}
		// Any other object is iterated once, as itself.
		return Collections.singletonList(obj).iterator();
	}

	public static Method findGetMethod(Class type, String prop)
	{
		// Tries getX first and falls back to isX; for example, property "name" looks up getName,
		// then isName. Only public no-argument methods are found, inherited ones included.
		Method method = getMethod(type, "get" + capitalize(prop), new Class[0]);
		if (method != null) {
			return method;
		}
		method = getMethod(type, "is" + capitalize(prop), new Class[0]);
		// An isX method returning the Boolean wrapper is rejected.
		return method != null && method.getReturnType() == boolean.class ? method : null;
	}

	public static Method findSetMethod(Class type, String prop)
	{
		String name = "set" + capitalize(prop);
		Method[] methods = type.getMethods();
		// Returns the first public one-argument setX in getMethods order, which Java does not
		// specify. With overloaded setters, which one wins therefore does not depend on the
		// value's type.
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == 1) {
				return methods[i];
			}
		}
		return null;
	}

	public static Object evalJavaMethod(Object owner, Method method, Object[] params) throws Exception
	{
		// Reflection refuses to invoke a public method through a non-public declaring class. In
		// that case the same signature is looked up on a public superclass or interface of the
		// owner's runtime class. A null owner, as for static calls, skips this lookup.
		if (owner != null && !Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
			Method pub = accessibleMethod(owner.getClass(), method.getName(), method.getParameterTypes());
			if (pub != null) {
				method = pub;
			}
		}
		return method.invoke(owner, params);
	}

	// the same method as declared by a public class or interface the owner's class extends
	private static Method accessibleMethod(Class type, String name, Class[] paramTypes)
	{
		// Walks up the superclass chain. At each class it tries that class's own public method
		// first, then searches the class's interfaces recursively, depth first.
		for (Class c = type; c != null; c = c.getSuperclass()) {
			Method method = Modifier.isPublic(c.getModifiers()) ? getMethod(c, name, paramTypes) : null;
			// getMethod can return a method inherited from a non-public ancestor, so the declaring
			// class is checked again.
			if (method != null && Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
				return method;
			}
			Class[] interfaces = c.getInterfaces();
			for (int i = 0; i < interfaces.length; i++) {
				method = accessibleMethod(interfaces[i], name, paramTypes);
				if (method != null) {
					return method;
				}
			}
		}
		return null;
	}

	private static Method getMethod(Class type, String name, Class[] paramTypes)
	{
		try {
			// Looks only at public methods, inherited ones included; when none matches it returns
			// null instead of throwing.
			return type.getMethod(name, paramTypes);
		}
		catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static String capitalize(String prop)
	{
		// Only the first character changes: "url" becomes "Url", and "" stays "".
		return prop.length() == 0 ? prop : Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
	}
}
