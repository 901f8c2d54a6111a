/*
 * Holds the script text, treating null as empty, and splits it into lines so that errors can quote
 * a 1-based line without its trailing carriage return.
 */
package kd.bos.kscript.parser;

public class Source
{
	private String text;
	private String[] lines;

	public Source(String text)
	{
		this.text = text == null ? "" : text;
		// The -1 limit keeps trailing empty strings, so text ending in a newline has a final empty
		// line.
		this.lines = this.text.split("\n", -1);
	}

	public String getText()
	{
		return this.text;
	}

	public String getLine(int line)
	{
		if (line < 1 || line > this.lines.length) {
			return null;
		}
		String lineText = this.lines[line - 1];
		return lineText.endsWith("\r") ? lineText.substring(0, lineText.length() - 1) : lineText;
	}
}
