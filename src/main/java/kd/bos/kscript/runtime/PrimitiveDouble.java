/*
 * Wraps a double as both a Number and a PrimitiveValue, so it can be used numerically and boxed to
 * Double.
 */
package kd.bos.kscript.runtime;

public class PrimitiveDouble extends Number implements PrimitiveValue
{
	private final double value;

	public PrimitiveDouble(double value)
	{
		this.value = value;
	}

	public int intValue()
	{
		// Narrowing follows Java casts: the fraction is truncated toward zero, so 2.9 gives 2 and
		// -2.9 gives -2.
		return (int) value;
	}

	public long longValue()
	{
		return (long) value;
	}

	public float floatValue()
	{
		return (float) value;
	}

	public double doubleValue()
	{
		return value;
	}

	public Object getBoxValue()
	{
		return Double.valueOf(value);
	}

	public Class getUnBoxType()
	{
		return double.class;
	}

	public boolean equals(Object obj)
	{
		// Compares through Double.equals, so NaN equals NaN and 0.0 differs from -0.0, unlike ==;
		// hashCode follows the same rule.
		return obj instanceof PrimitiveDouble && getBoxValue().equals(((PrimitiveDouble) obj).getBoxValue());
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
