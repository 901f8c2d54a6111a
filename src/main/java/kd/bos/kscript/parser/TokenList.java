/*
 * Runs the lexer to the end of the text at construction time, storing every token up to and
 * including the final EOF, so parsers can read tokens at any index.
 */
package kd.bos.kscript.parser;

import java.util.ArrayList;
import java.util.List;

import kd.bos.kscript.ParserException;

public class TokenList
{
	private Source source;
	private List tokens = new ArrayList();

	public TokenList(Lexer lexer) throws ParserException
	{
		this.source = lexer.getSource();
		Token token;
		do {
			token = lexer.next();
			this.tokens.add(token);
		} while (token.kind != Token.EOF);
	}

	public Source getSource()
	{
		return this.source;
	}

	public Token get(int index)
	{
		// Indices past the end are clamped to the last token, which is EOF, so lookahead beyond
		// the input keeps returning EOF instead of throwing.
		return (Token) this.tokens.get(Math.min(index, this.tokens.size() - 1));
	}
}
