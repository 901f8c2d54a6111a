/*
 * Wraps a char for the script runtime, boxing it to Character and comparing by value.
 */
package kd.bos.kscript.runtime;

public class PrimitiveCharacter implements PrimitiveValue
{
	private final char value;

	public PrimitiveCharacter(char value)
	{
		this.value = value;
	}

	public Object getBoxValue()
	{
		return Character.valueOf(value);
	}

	public Class getUnBoxType()
	{
		return char.class;
	}

	public boolean equals(Object obj)
	{
		return obj instanceof PrimitiveCharacter && ((PrimitiveCharacter) obj).value == value;
	}

	public int hashCode()
	{
		// The hash is the char's code, e.g. 'A' hashes to 65, which stays consistent with equals.
		return value;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
