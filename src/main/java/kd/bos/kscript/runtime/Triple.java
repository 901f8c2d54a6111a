/*
 * Declares an empty class that adds no fields or methods.
 */
package kd.bos.kscript.runtime;

public class Triple
{
}
