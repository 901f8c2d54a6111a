/*
 * Picks a public constructor or method for given runtime argument types, in the style of Java
 * overload resolution. Candidates are gathered by name, or all constructors are taken. choose then
 * tries an exact parameter match, then candidates that accept the arguments without boxing, then
 * with boxing. The result is the first most specific candidate, or null when nothing fits or no
 * candidate is most specific.
 */
package kd.bos.kscript.runtime;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectionUtils
{
	/**
	 * The two arrays run in parallel. PRIMITIVES is ordered so that widens can compare positions:
	 * char sits at index 2 and boolean at index 7.
	 */
	private static final Class[] PRIMITIVES = { byte.class, short.class, char.class, int.class, long.class, float.class, double.class, boolean.class };
	private static final Class[] BOXES = { Byte.class, Short.class, Character.class, Integer.class, Long.class, Float.class, Double.class, Boolean.class };

	public static Constructor getConstructor(Class type, Class[] argTypes)
	{
		Constructor[] constructors = type.getConstructors();
		List paramTypes = new ArrayList();
		for (int i = 0; i < constructors.length; i++) {
			paramTypes.add(constructors[i].getParameterTypes());
		}
		int index = choose(paramTypes, argTypes);
		return index < 0 ? null : constructors[index];
	}

	public static Method getMethod(Class type, String name, Class[] argTypes)
	{
		Method[] all = type.getMethods();
		List methods = new ArrayList();
		List paramTypes = new ArrayList();
		// bridge methods last, so that of two with the same parameters the real one is chosen
		for (int bridge = 0; bridge < 2; bridge++) {
			for (int i = 0; i < all.length; i++) {
				if (all[i].getName().equals(name) && all[i].isBridge() == (bridge == 1)) {
					methods.add(all[i]);
					paramTypes.add(all[i].getParameterTypes());
				}
			}
		}
		int index = choose(paramTypes, argTypes);
		// methods and paramTypes are filled in step, so the chosen index maps back to its Method.
		return index < 0 ? null : (Method) methods.get(index);
	}

	// Java's overload resolution: exact match, else without boxing, else with boxing; then the most specific
	private static int choose(List paramTypes, Class[] argTypes)
	{
		for (int i = 0; i < paramTypes.size(); i++) {
			// Uses Arrays.equals on class arrays, so an argument list containing null never
			// matches exactly here.
			if (Arrays.equals((Class[]) paramTypes.get(i), argTypes)) {
				return i;
			}
		}
		// Boxing is considered only when no candidate fits without it. For an int argument,
		// f(long) wins over f(Integer).
		for (int boxing = 0; boxing < 2; boxing++) {
			List fitting = new ArrayList();
			for (int i = 0; i < paramTypes.size(); i++) {
				if (fitsAll((Class[]) paramTypes.get(i), argTypes, boxing == 1)) {
					fitting.add(Integer.valueOf(i));
				}
			}
			if (fitting.size() > 0) {
				return mostSpecific(paramTypes, fitting);
			}
		}
		return -1;
	}

	private static int mostSpecific(List paramTypes, List fitting)
	{
		// Returns the first candidate whose parameter types every fitting candidate's parameters
		// accept. With f(Object) and f(String) and a String argument, f(String) is chosen. With
		// f(Integer, Object) and f(Object, Integer) and two Integers, it returns -1, and choose
		// passes that on without trying boxing.
		for (int i = 0; i < fitting.size(); i++) {
			Class[] candidate = (Class[]) paramTypes.get(((Integer) fitting.get(i)).intValue());
			boolean best = true;
			for (int j = 0; j < fitting.size() && best; j++) {
				best = fitsAll((Class[]) paramTypes.get(((Integer) fitting.get(j)).intValue()), candidate, false);
			}
			if (best) {
				return ((Integer) fitting.get(i)).intValue();
			}
		}
		return -1;
	}

	private static boolean fitsAll(Class[] paramTypes, Class[] argTypes, boolean boxing)
	{
		if (paramTypes.length != argTypes.length) {
			return false;
		}
		for (int i = 0; i < argTypes.length; i++) {
			if (!fits(paramTypes[i], argTypes[i], boxing)) {
				return false;
			}
		}
		return true;
	}

	private static boolean fits(Class paramType, Class argType, boolean boxing)
	{
		// A null argument type fits any reference parameter but no primitive one.
		if (argType == null) {
			return !paramType.isPrimitive();
		}
		// Covers subclasses and interfaces as well as primitive widening; an int argument fits a
		// double parameter.
		if (paramType.isAssignableFrom(argType) || widens(argType, paramType)) {
			return true;
		}
		if (!boxing) {
			return false;
		}
		// With boxing, a primitive argument fits its wrapper or any supertype of it, so int fits
		// Integer, Number or Object.
		if (argType.isPrimitive()) {
			return paramType.isAssignableFrom(BOXES[indexOf(PRIMITIVES, argType)]);
		}
		// A wrapper argument fits a primitive parameter after unboxing and widening, so Integer
		// fits long but not short.
		int unboxed = indexOf(BOXES, argType);
		return paramType.isPrimitive() && unboxed >= 0 && widens(PRIMITIVES[unboxed], paramType);
	}

	// primitive identity or widening conversion: byte < short < int < long < float < double, char < int
	private static boolean widens(Class from, Class to)
	{
		int i = indexOf(PRIMITIVES, from);
		int j = indexOf(PRIMITIVES, to);
		// Positions 0 to 6 run in widening order, and j != 2 stops anything widening to char. Byte
		// to char fails, char to int passes because 3 > 2, and char to short fails because 1 < 2.
		return i >= 0 && j >= 0 && (i == j || (i < 7 && j < 7 && j > i && j != 2));
	}

	private static int indexOf(Class[] types, Class type)
	{
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				return i;
			}
		}
		return -1;
	}
}
