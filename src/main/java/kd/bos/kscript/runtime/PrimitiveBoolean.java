/*
 * Represents script booleans as two shared instances, obtained through getPrimitiveBoolean, that
 * box to Boolean and report boolean as their unboxed type.
 */
package kd.bos.kscript.runtime;

// only TRUE and FALSE exist, so identity equals/hashCode compare by value
public class PrimitiveBoolean implements PrimitiveValue
{
	public static final PrimitiveBoolean TRUE = new PrimitiveBoolean(true);
	public static final PrimitiveBoolean FALSE = new PrimitiveBoolean(false);

	private final boolean value;

	private PrimitiveBoolean(boolean value)
	{
		this.value = value;
	}

	public static PrimitiveBoolean getPrimitiveBoolean(boolean value)
	{
		// Callers always receive one of the shared instances, so == compares values.
		return value ? TRUE : FALSE;
	}

	public boolean getValue()
	{
		return value;
	}

	public Object getBoxValue()
	{
		return Boolean.valueOf(value);
	}

	public Class getUnBoxType()
	{
		return boolean.class;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
