/*
 * Binary operator node whose output prints source text with only the parentheses that precedence
 * requires. The precedence table equals the parser's level plus two, running from || at 2 to * / %
 * at 11. Every other operator, assignments included, gets 0.
 */
package kd.bos.kscript.dom.expr;

import kd.bos.kscript.dom.Position;

public class BinaryOpExpr extends CodeExpr
{
	public CodeExpr left;
	public int operator;
	public CodeExpr right;

	public BinaryOpExpr(Position position)
	{
		super(position);
	}

	public void output(StringBuffer buff)
	{
		int prec = precedence(this.operator);
		output(this.left, prec, buff);
		buff.append(" ").append(BinaryOpType.getName(this.operator)).append(" ");
		// The right operand needs one level more, so equal precedence on the right is bracketed: a
		// - (b - c) keeps its parentheses, while (a - b) - c prints as a - b - c. At precedence 0,
		// as in a = b = c, nothing is bracketed.
		output(this.right, prec == 0 ? 0 : prec + 1, buff);
	}

	private static void output(CodeExpr expr, int minPrec, StringBuffer buff)
	{
		// Conditionals and lambdas are bracketed under any operator of nonzero precedence, as in
		// (x ? 1 : 2) + 3.
		boolean paren = (expr instanceof BinaryOpExpr) ? precedence(((BinaryOpExpr) expr).operator) < minPrec
				: minPrec > 0 && ((expr instanceof ConditionExpr) || (expr instanceof LambdaExpr));
		buff.append(paren ? "(" : "");
		expr.output(buff);
		buff.append(paren ? ")" : "");
	}

	private static int precedence(int op)
	{
		switch (op) {
			case BinaryOpType.BOOLEAN_OR:
				return 2;
			case BinaryOpType.BOOLEAN_AND:
				return 3;
			case BinaryOpType.BITWISE_OR:
				return 4;
			case BinaryOpType.BITWISE_XOR:
				return 5;
			case BinaryOpType.BITWISE_AND:
				return 6;
			case BinaryOpType.EQUALITY:
			case BinaryOpType.INEQUALITY:
				return 7;
			case BinaryOpType.LESS_THAN:
			case BinaryOpType.LESS_THAN_OR_EQUAL:
			case BinaryOpType.GREATER_THAN:
			case BinaryOpType.GREATER_THAN_OR_EQUAL:
			case BinaryOpType.INSTANCE_OF:
			case BinaryOpType.LIKE:
			case BinaryOpType.NOT_LIKE:
				return 8;
			case BinaryOpType.LEFT_SHIFT:
			case BinaryOpType.RIGHT_SHIFT:
			case BinaryOpType.UNSIGNED_RIGHT_SHIFT:
				return 9;
			case BinaryOpType.ADD:
			case BinaryOpType.SUBTRACT:
				return 10;
			case BinaryOpType.MULTIPLY:
			case BinaryOpType.DIVIDE:
			case BinaryOpType.MODULUS:
				return 11;
			default:
				return 0;
		}
	}
}
