/*
 * default label of a switch; the parser accepts only one per switch.
 */
package kd.bos.kscript.dom.stmt;

import kd.bos.kscript.dom.Position;

public class DefaultCaseItem extends AbstractCaseItem
{
	public DefaultCaseItem(Position position)
	{
		super(position);
	}
}
