/*
 * Turns source text into tokens, one per call to next. Each call skips whitespace and comments,
 * then reads an identifier or keyword, a number, a quoted literal, or an operator. It tracks the
 * 1-based line and column of the token's first and last characters. Once the text is exhausted,
 * next returns an EOF token with empty text, and further calls keep returning EOF. Lexical errors
 * are ParserExceptions that name the line and column where the bad token began.
 */
package kd.bos.kscript.parser;

import kd.bos.kscript.ParserException;

public class Lexer
{
	/**
	 * Keywords are padded with spaces so the lookup of " word " matches whole words only: "var"
	 * matches, but "va" does not.
	 */
	private static final String KEYWORDS = " var if else while do for switch case default break continue return function new true false null instanceof like not ";

	/**
	 * Each longer operator comes before its own prefixes, so the first match is the longest; for
	 * example ">>>=" is tried before ">>>" and ">>".
	 */
	private static final String[] OPERATORS = { ">>>=", ">>>", "<<=", ">>=", "==", "!=", "<=", ">=", "&&", "||", "++", "--", "+=", "-=", "*=", "/=", "%=",
			"&=", "|=", "^=", "<<", ">>", "->" };

	private static final String SINGLE_OPERATORS = "+-*/%=<>!~?:;,.()[]{}&|^";

	/**
	 * charAt returns this past the end of the text, so lookahead needs no bounds checks.
	 */
	private static final char END = '\uffff';

	private Source source;
	private String text;
	private int pos;
	private int line = 1;
	private int column = 1;
	/**
	 * Position of the last consumed character, used as the token's end.
	 */
	private int lastLine = 1;
	private int lastColumn = 1;

	public Lexer(Source source)
	{
		this.source = source;
		this.text = source.getText();
	}

	public Source getSource()
	{
		return this.source;
	}

	public Token next() throws ParserException
	{
		skipSpace();
		int start = this.pos;
		int beginLine = this.line;
		int beginColumn = this.column;
		if (start >= this.text.length()) {
			return new Token(Token.EOF, "", beginLine, beginColumn, beginLine, beginColumn);
		}
		char ch = this.text.charAt(start);
		int kind = Token.OP;
		if (Character.isJavaIdentifierStart(ch)) {
			while (this.pos < this.text.length() && Character.isJavaIdentifierPart(charAt(0))) {
				advance();
			}
			// For example, "return" becomes KEYWORD, while "returns" becomes IDENT because "
			// returns " is not in the list.
			kind = KEYWORDS.indexOf(" " + this.text.substring(start, this.pos) + " ") >= 0 ? Token.KEYWORD : Token.IDENT;
		}
		else if (isDigit(ch) || ch == '.' && isDigit(charAt(1))) {
			kind = Token.NUMBER;
			digits();
			if (charAt(0) == '.' && isDigit(charAt(1))) {
				advance();
				digits();
			}
			// An exponent is consumed only when digits follow, with an optional sign. "1e5" and
			// "1e-5" are single tokens, but in "1e" the number ends at "1" and 'e' starts a
			// separate identifier.
			if ((charAt(0) == 'e' || charAt(0) == 'E') && (isDigit(charAt(1)) || (charAt(1) == '+' || charAt(1) == '-') && isDigit(charAt(2)))) {
				advance();
				advance();
				digits();
			}
			// At most one type suffix letter is taken.
			if ("LlFfDdMm".indexOf(charAt(0)) >= 0) {
				advance();
			}
		}
		else if (ch == '"' || ch == '\'') {
			kind = ch == '"' ? Token.STRING : Token.CHAR;
			advance();
			// Scans to the next quote of the same kind; the token text keeps both quotes and any
			// escapes unchanged.
			while (charAt(0) != ch) {
				if (charAt(0) == END || charAt(0) == '\n') {
					throw error(beginLine, beginColumn, ch == '"' ? "unclosed string" : "unclosed character literal");
				}
				// A backslash skips the following character, so an escaped quote does not close
				// the literal. Before a newline or the end of text it is not treated as an escape,
				// so the unclosed check still fires.
				if (charAt(0) == '\\' && charAt(1) != '\n' && charAt(1) != END) {
					advance();
				}
				advance();
			}
			advance();
		}
		else {
			// A single-character operator gives length 1, but a matching multi-character operator
			// found below overrides it.
			int length = SINGLE_OPERATORS.indexOf(ch) >= 0 ? 1 : 0;
			for (int i = 0; i < OPERATORS.length; i++) {
				if (this.text.startsWith(OPERATORS[i], start)) {
					length = OPERATORS[i].length();
					break;
				}
			}
			if (length == 0) {
				throw error(beginLine, beginColumn, "unexpected character '" + ch + "'");
			}
			for (int i = 0; i < length; i++) {
				advance();
			}
		}
		// The end line and column are those of the token's last character, recorded by advance.
		return new Token(kind, this.text.substring(start, this.pos), beginLine, beginColumn, this.lastLine, this.lastColumn);
	}

	private void skipSpace() throws ParserException
	{
		while (this.pos < this.text.length()) {
			char ch = charAt(0);
			if (Character.isWhitespace(ch)) {
				advance();
			}
			else if (ch == '/' && charAt(1) == '/') {
				// The loop stops before the newline, which the whitespace branch then consumes.
				while (this.pos < this.text.length() && charAt(0) != '\n') {
					advance();
				}
			}
			else if (ch == '/' && charAt(1) == '*') {
				int end = this.text.indexOf("*/", this.pos + 2);
				if (end < 0) {
					throw error(this.line, this.column, "unclosed comment");
				}
				while (this.pos < end + 2) {
					advance();
				}
			}
			else {
				break;
			}
		}
	}

	private void digits()
	{
		while (isDigit(charAt(0))) {
			advance();
		}
	}

	private static boolean isDigit(char ch)
	{
		return ch >= '0' && ch <= '9';
	}

	private char charAt(int offset)
	{
		int index = this.pos + offset;
		return index < this.text.length() ? this.text.charAt(index) : END;
	}

	private void advance()
	{
		this.lastLine = this.line;
		this.lastColumn = this.column;
		// Only '\n' starts a new line, so the '\r' of a "\r\n" pair just advances the column.
		if (this.text.charAt(this.pos++) == '\n') {
			this.line++;
			this.column = 1;
		}
		else {
			this.column++;
		}
	}

	private static ParserException error(int line, int column, String message)
	{
		return new ParserException("line " + line + ", column " + column + ": " + message);
	}
}
