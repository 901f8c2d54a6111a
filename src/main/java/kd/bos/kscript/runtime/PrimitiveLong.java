/*
 * Wraps one immutable long as a script runtime value. It reports long as its unboxed type, and it
 * equals and hashes through the boxed Long, so a PrimitiveInt with the same number is not equal to
 * it.
 */
package kd.bos.kscript.runtime;

public class PrimitiveLong extends Number implements PrimitiveValue
{
	private final long value;

	public PrimitiveLong(long value)
	{
		this.value = value;
	}

	public int intValue()
	{
		// Keeps only the low 32 bits, so 2147483648L gives Integer.MIN_VALUE.
		return (int) value;
	}

	public long longValue()
	{
		return value;
	}

	public float floatValue()
	{
		return value;
	}

	public double doubleValue()
	{
		return value;
	}

	public Object getBoxValue()
	{
		return Long.valueOf(value);
	}

	public Class getUnBoxType()
	{
		return long.class;
	}

	public boolean equals(Object obj)
	{
		return obj instanceof PrimitiveLong && getBoxValue().equals(((PrimitiveLong) obj).getBoxValue());
	}

	public int hashCode()
	{
		return getBoxValue().hashCode();
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
