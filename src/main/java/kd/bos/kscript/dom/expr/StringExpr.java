/*
 * String literal node that keeps the raw text between the quotes with escapes intact, so output
 * reproduces the source while getJavaString decodes it.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class StringExpr extends CodeExpr
{
	/**
	 * Parallel tables: the letter at a position in ESCAPES becomes the char at the same position
	 * in ESCAPED, so n maps to a newline.
	 */
	private static final String ESCAPES = "btnfr\"'\\";

	private static final String ESCAPED = "\b\t\n\f\r\"'\\";

	public String text;

	public StringExpr(Position position, String text)
	{
		super(position);
		this.text = text;
	}

	public String getJavaString()
	{
		return unescape(this.text);
	}

	public static String unescape(String text)
	{
		StringBuffer buff = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch != '\\' || i + 1 >= text.length()) {
				buff.append(ch);
				continue;
			}
			ch = text.charAt(++i);
			int index = ESCAPES.indexOf(ch);
			if (index >= 0) {
				buff.append(ESCAPED.charAt(index));
			}
			else if (ch == 'u' && i + 4 < text.length()) {
				buff.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
				i += 4;
			}
			else if (ch >= '0' && ch <= '7') {
				int end = i + 1;
				// Up to three octal digits are read when the first digit is 0 to 3, and two
				// otherwise: \477 reads 47 as 39 and leaves the 7 literal.
				int maxEnd = Math.min(text.length(), i + (ch <= '3' ? 3 : 2));
				while (end < maxEnd && text.charAt(end) >= '0' && text.charAt(end) <= '7') {
					end++;
				}
				buff.append((char) Integer.parseInt(text.substring(i, end), 8));
				i = end - 1;
			}
			else {
				buff.append('\\').append(ch);
			}
		}
		return buff.toString();
	}

	public void output(StringBuffer buff)
	{
		buff.append("\"").append(this.text).append("\"");
	}
}
