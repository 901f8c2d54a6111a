/*
 * Wraps a float as a Number and a PrimitiveValue, boxing it to Float.
 */
package kd.bos.kscript.runtime;

public class PrimitiveFloat extends Number implements PrimitiveValue
{
	private final float value;

	public PrimitiveFloat(float value)
	{
		this.value = value;
	}

	public int intValue()
	{
		return (int) value;
	}

	public long longValue()
	{
		return (long) value;
	}

	public float floatValue()
	{
		return value;
	}

	public double doubleValue()
	{
		// Widening to double keeps the float's exact binary value, so 0.1f becomes
		// 0.10000000149011612 rather than 0.1.
		return value;
	}

	public Object getBoxValue()
	{
		return Float.valueOf(value);
	}

	public Class getUnBoxType()
	{
		return float.class;
	}

	public boolean equals(Object obj)
	{
		// Uses Float.equals semantics: NaN equals itself, and 0.0f differs from -0.0f.
		return obj instanceof PrimitiveFloat && getBoxValue().equals(((PrimitiveFloat) obj).getBoxValue());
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
