/*
 * The common contract for runtime value wrappers: the boxed Java object, and the primitive class
 * it unboxes to.
 */
package kd.bos.kscript.runtime;

public interface PrimitiveValue
{
	Object getBoxValue();

	Class getUnBoxType();
}
