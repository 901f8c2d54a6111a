/*
 * Wraps one immutable int as a script runtime value. As a Number it widens to long, float and
 * double without loss, and it reports int as its unboxed type. Equality and hashing go through the
 * boxed Integer, so it equals only another PrimitiveInt holding the same number.
 */
package kd.bos.kscript.runtime;

public class PrimitiveInt extends Number implements PrimitiveValue
{
	private final int value;

	public PrimitiveInt(int value)
	{
		this.value = value;
	}

	public int intValue()
	{
		return value;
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
		return Integer.valueOf(value);
	}

	public Class getUnBoxType()
	{
		return int.class;
	}

	public boolean equals(Object obj)
	{
		return obj instanceof PrimitiveInt && getBoxValue().equals(((PrimitiveInt) obj).getBoxValue());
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
