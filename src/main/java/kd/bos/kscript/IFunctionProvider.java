/*
 * Lets a caller ask whether a function name is known and evaluate that function by name with a
 * parameter list.
 */
package kd.bos.kscript;

import java.util.List;

public interface IFunctionProvider
{
	boolean existFunction(String name);

	Object evalFunction(String name, List params);
}
