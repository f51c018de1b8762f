/*
 * Evaluates a group of sub-blocks whose kind is set by the first block's result type. Boolean
 * groups fold the blocks left to right, skipping any block that cannot change the result, and
 * string groups concatenate the non-null values. Numeric groups pair each value with the operator
 * that follows it and reduce the pairs by operator weight. The group's own operator is its last
 * block's operator, which links the group to the next block in an enclosing group.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.lang.Operator;
import com.jalvelio.platform.core.runtime.Data;

import java.util.ArrayList;
import java.util.List;

public class GroupBlock implements Block {

	// Utilizado para armazenar o valor resultante do bloco.
	private static final class NumberOperator {
		// Armazena o valor do bloco.
		private Number number;
		// Armazena o valor do operador do bloco.
		private Operator operator;
		// Determina o peso do operador para processamento do bloco.
		private int operatorWeight;

		public NumberOperator(Number number, Operator operator) {
			super();
			setNumber(number);
			setOperator(operator);
		}

		public Number getNumber() {
			return number;
		}

		public Operator getOperator() {
			return operator;
		}

		public int getOperatorWeight() {
			return operatorWeight;
		}

		public void setNumber(Number number) {
			this.number = number;
		}

		/**
		 * Weights order the reduction in evaluateNumericData: multiply and divide (4) bind before
		 * sum and subtract (3), which come before comparisons (2), AND/OR (1) and equality (0).
		 * NONE (-1), the operator of the last block, ranks lowest.
		 */
		public void setOperator(Operator operator) {
			this.operator = operator;
			switch (operator) {
			case SUM:
			case SUBTRACT:
				operatorWeight = 3;
				break;
			case MULTIPLY:
			case DIVIDE:
				operatorWeight = 4;
				break;
			case EQUALS:
			case NOT_EQUALS:
				operatorWeight = 0;
				break;
			case GREATER_THAN:
			case GREATER_THAN_OR_EQUALS:
			case LESS_THAN:
			case LESS_THAN_OR_EQUALS:
				operatorWeight = 2;
				break;
			case AND:
			case OR:
				operatorWeight = 1;
				break;
			case NONE:
				operatorWeight = -1;
				break;
			default:
				throw new RuntimeException("Unsupported ExpressionOperator: " + operator.toString());
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Construtor e métodos para acessar os dados utilizados pelo manager
	// //////////////////////////////////////////////////////////////////////////////////////////
	private final List<Block> blocks;

	public GroupBlock() {
		blocks = new ArrayList<Block>();
	}

	public List<Block> getBlocks() {
		return blocks;
	}

	public FieldType getResultType() {
		// Only the first block decides the type; an empty group throws IndexOutOfBoundsException
		// here, and any numeric subtype is reported as NUMBER.
		Block firstBlock = blocks.get(0);
		if (firstBlock.getResultType() == FieldType.BOOLEAN)
			return FieldType.BOOLEAN;
		else if (firstBlock.getResultType() == FieldType.STRING)
			return FieldType.STRING;
		else if (firstBlock.getResultType() == FieldType.DATE_TIME)
			return FieldType.DATE_TIME;
		else if (FieldUtil.isNumericType(firstBlock.getResultType()))
			return FieldType.NUMBER;
		else
			throw new RuntimeException("Invalid block result type: " + firstBlock.getResultType());
	}

	public Operator getOperator() {
		if (!blocks.isEmpty())
			return blocks.get(blocks.size() - 1).getOperator();
		else
			return Operator.NONE;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método de avalicação do bloco.
	// //////////////////////////////////////////////////////////////////////////////////////////
	public Object evaluate(Data data, long referenceTime) {
		FieldType resultType = getResultType();
		if (resultType == FieldType.BOOLEAN) {
			return evaluateBooleanData(data, referenceTime);
		} else if (FieldUtil.isNumericType(resultType)) {
			return evaluateNumericData(data, referenceTime);
		} else if (resultType == FieldType.STRING) {
			return evaluateStringData(data, referenceTime);
		} else {
			throw new RuntimeException("Unsupported result type: " + resultType.toString());
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método utilizado para avaliar blocos boleanos.
	// //////////////////////////////////////////////////////////////////////////////////////////
	private Object evaluateBooleanData(Data data, long referenceTime) {
		Boolean eval = Boolean.FALSE;
		boolean skipNext = false;
		for (int i = 0; i < blocks.size(); i++) {
			Block block = blocks.get(i);
			// A skipped block keeps the previous value, yet its operator still decides whether the
			// next block is skipped. For true OR x AND false, x is skipped, AND then sets skipNext
			// to false, and the result is false.
			if (!skipNext)
				eval = (Boolean) block.evaluate(data, referenceTime);
			if (i == blocks.size() - 1)
				return eval;
			else {
				// The operators are applied left to right with no precedence between AND and OR.
				// The next block is skipped when it cannot change the value so far.
				if (block.getOperator() == Operator.OR) {
					skipNext = Boolean.TRUE.equals(eval);
				} else if (block.getOperator() == Operator.AND) {
					skipNext = !Boolean.TRUE.equals(eval);
				} else {
					throw new RuntimeException("Unsupported Operator: " + block.getOperator());
				}
			}
		}
		return eval;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método utilizado para avaliar blocos alfanuméricos.
	// //////////////////////////////////////////////////////////////////////////////////////////
	private Object evaluateStringData(Data data, long referenceTime) {
		StringBuilder result = new StringBuilder();
		for (Block block : blocks) {
			Object value = block.evaluate(data, referenceTime);
			// Null values add nothing and operators are ignored, so "ab", null, "c" yields "abc".
			if (value != null)
				result.append(value.toString());
		}
		return result.toString();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// Método utilizado para avaliar blocos numéricos.
	// //////////////////////////////////////////////////////////////////////////////////////////
	private Object evaluateNumericData(Data data, long referenceTime) {
		List<NumberOperator> numberOperators = new ArrayList<NumberOperator>();
		for (Block block : blocks) {
			Object value = block.evaluate(data, referenceTime);
			// Any null value makes the whole group null at once, before the later blocks are
			// evaluated.
			if (value != null)
				numberOperators.add(new NumberOperator((Number) value, block.getOperator()));
			else
				return null;
		}
		// Each pass merges two neighbours into one entry, so the list shrinks by one until a
		// single value remains. Only the first two weights are compared. For 2 + 3 * 4 the entries
		// are (2,SUM), (3,MULTIPLY), (4,NONE); MULTIPLY outweighs SUM, so 3 * 4 is merged first
		// into (12,NONE), and then 2 + 12 gives 14.
		while (numberOperators.size() != 1) {
			if (numberOperators.size() > 2) {
				NumberOperator block1 = numberOperators.get(0);
				NumberOperator block2 = numberOperators.get(1);
				// Equal weights merge the left pair first, keeping left-to-right order: 8 - 3 + 1
				// becomes 5 + 1, which gives 6.
				if (block1.getOperatorWeight() >= block2.getOperatorWeight()) {
					processTwoNumbers(numberOperators, 0, 1);
				} else if (block2.getOperatorWeight() > block1.getOperatorWeight()) {
					processTwoNumbers(numberOperators, 1, 2);
				}
			} else if (numberOperators.size() == 2) {
				processTwoNumbers(numberOperators, 0, 1);
			}
		}
		// The result is a Double from the arithmetic or, for a single block, that block's own
		// Number; it can be null after a division by zero.
		return numberOperators.get(0).getNumber();
	}

	private void processTwoNumbers(List<NumberOperator> numberOperators, int index1, int index2) {
		Number result = null;
		Number number1 = numberOperators.get(index1).getNumber();
		Number number2 = numberOperators.get(index2).getNumber();
		// A null on either side, such as from an earlier division by zero, skips the arithmetic
		// and carries null forward into the merged entry.
		if ((number1 != null) && (number2 != null)) {
			double double1 = number1.doubleValue();
			double double2 = number2.doubleValue();
			// The operator applied is the one stored with the left entry, which is the operator
			// between the two numbers; comparison and logical operators are rejected here.
			switch (numberOperators.get(index1).getOperator()) {
			case SUM:
				result = double1 + double2;
				break;
			case SUBTRACT:
				result = double1 - double2;
				break;
			case MULTIPLY:
				result = double1 * double2;
				break;
			case DIVIDE:
				// Division by zero gives null instead of infinity or NaN.
				if (double2 != 0) {
					result = double1 / double2;
				} else {
					result = null;
				}
				break;
			default:
				throw new RuntimeException("Invalid operator: " + numberOperators.get(index1).getOperator());
			}
		}
		numberOperators.get(index1).setNumber(result);
		// The merged entry inherits the right entry's operator, so it still links to whatever
		// followed the right value.
		numberOperators.get(index1).setOperator(numberOperators.get(index2).getOperator());
		numberOperators.remove(index2);
	}
}
