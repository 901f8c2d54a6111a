/*
 * Lexes the source text into a token list and parses it statement by statement into stmtList. It
 * also records each declared function by name in functionDeclMap. The text constructor delegates
 * to the token-list constructor, which keeps the same Source so later error lines can be quoted.
 */
package kd.bos.kscript.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.kscript.ParserException;
import kd.bos.kscript.dom.Function;

public class KScriptParser extends ExprParser
{
	public Map functionDeclMap = new HashMap();
	public Source source;
	public List stmtList = new ArrayList();

	public KScriptParser(String text, List namespaces, Map classMap) throws ParserException
	{
		this(new TokenList(new Lexer(new Source(text))), namespaces, classMap);
	}

	public KScriptParser(TokenList tokens, List namespaces, Map classMap)
	{
		super(tokens, namespaces, classMap);
		this.source = tokens.getSource();
	}

	public void parse() throws ParserException
	{
		// Resetting the inherited position lets parse run again over the same tokens. stmtList is
		// replaced only after every statement parses, so a ParserException leaves the previous
		// list in place.
		this.index = 0;
		List list = new ArrayList();
		while (!atEnd()) {
			statement(list);
		}
		this.stmtList = list;
	}

	protected void declareFunction(Function function, Token token)
	{
		// A later declaration with the same name replaces the earlier one; the token is not used
		// here.
		this.functionDeclMap.put(function.name, function);
	}
}
