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
		output(this.right, prec == 0 ? 0 : prec + 1, buff);
	}

	private static void output(CodeExpr expr, int minPrec, StringBuffer buff)
	{
		boolean paren = (expr instanceof BinaryOpExpr) ? precedence(((BinaryOpExpr) expr).operator) < minPrec
				: minPrec > 0 && ((expr instanceof ConditionExpr) || (expr instanceof LambdaExpr));
		buff.append(paren ? "(" : "");
		expr.output(buff);
		buff.append(paren ? ")" : "");
	}

	private static int precedence(int op)
	{
		switch (op) {
			case BinaryOpType.BooleanOr:
				return 2;
			case BinaryOpType.BooleanAnd:
				return 3;
			case BinaryOpType.BitwiseOr:
				return 4;
			case BinaryOpType.BitwiseXor:
				return 5;
			case BinaryOpType.BitwiseAnd:
				return 6;
			case BinaryOpType.Equality:
			case BinaryOpType.Inequality:
				return 7;
			case BinaryOpType.LessThan:
			case BinaryOpType.LessThanOrEqual:
			case BinaryOpType.GreaterThan:
			case BinaryOpType.GreaterThanOrEqual:
			case BinaryOpType.InstanceOf:
			case BinaryOpType.Like:
			case BinaryOpType.NotLike:
				return 8;
			case BinaryOpType.LeftShift:
			case BinaryOpType.RightShift:
			case BinaryOpType.UnsignedRightShift:
				return 9;
			case BinaryOpType.Add:
			case BinaryOpType.Subtract:
				return 10;
			case BinaryOpType.Multiply:
			case BinaryOpType.Divide:
			case BinaryOpType.Modulus:
				return 11;
			default:
				return 0;
		}
	}
}
