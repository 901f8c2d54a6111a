/*
 * A lexed token: its kind (one of the constants below), its exact source text, and the 1-based
 * line and column of its first and last characters.
 */
package kd.bos.kscript.parser;

public class Token
{
	/**
	 * The lexer gives EOF empty text and makes its end position equal to its start.
	 */
	public static final int EOF = 0;
	public static final int IDENT = 1;
	public static final int KEYWORD = 2;
	public static final int NUMBER = 3;
	public static final int STRING = 4;
	public static final int CHAR = 5;
	public static final int OP = 6;

	public int kind;
	public String text;
	public int beginLine;
	public int beginColumn;
	public int endLine;
	public int endColumn;

	public Token(int kind, String text, int beginLine, int beginColumn, int endLine, int endColumn)
	{
		this.kind = kind;
		this.text = text;
		this.beginLine = beginLine;
		this.beginColumn = beginColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
	}
}
