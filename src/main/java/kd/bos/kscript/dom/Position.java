/*
 * Source span of a node, as begin and end line and column taken from its first and last tokens;
 * nullStart gives a zero-width span at the begin point.
 */
package kd.bos.kscript.dom;

public class Position
{
	public int beginLine;
	public int beginColumn;
	public int endLine;
	public int endColumn;

	public Position(int beginLine, int beginColumn, int endLine, int endColumn)
	{
		this.beginLine = beginLine;
		this.beginColumn = beginColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
	}

	public Position nullStart()
	{
		return new Position(this.beginLine, this.beginColumn, this.beginLine, this.beginColumn);
	}
}
