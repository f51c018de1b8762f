package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

/**
 * A user defined expression, that can have many parts.
 */
public abstract class MultipartExpression<P extends Part> extends AbstractExpression implements Node {

	@ChildNode(Part.class)
	private ListMap<P> parts;
	private ListMap<? extends Field> cachedRequiredFields;

	@Override
	protected void initOptimized() {
		super.initOptimized();
		cachedRequiredFields = null;
	}

	public ListMap<P> getParts() {
		return parts;
	}

	@Override
	public void validate() throws InvalidNodeException {
		super.validate();

		setValid(false);

		FieldProviderUtil.validadeFieldProviderNode(this);
		
		// Make sure this expression has at least one part.
		if (getParts().isEmpty()) {
			throw new InvalidNodeException(this, getEmptyPartsInvalidNodeExceptionMsg());			
		} else {
		
			// Make sure there are no parts between the first part and the last one, with
			// operator equals NONE.
			if (!getParts().isEmpty()) {
				
				// The loop stops before the last part. Every other part's operator joins it to the
				// next part, so none of them may be NONE. The last part may be NONE because
				// nothing follows it.
				for (int i = 0; i < parts.size() - 1; i++) {
					Part part = parts.get(i);
					if (part.getOperator() == Operator.NONE) {
						throw new InvalidNodeException(part, getMissingPartOperatorInvalidNodeExceptionMsg());						
					}
				}
			
			// The operator check runs first, so a missing operator is reported as such. Otherwise
			// it would show up as an invalid operator for the next part.
			validatePartsType();
			validateGrouping();

			}

		}
		
		setValid(true);
		
	}
		
	private void validatePartsType() throws InvalidNodeException {

		// Make sure there are no invalid types sequences, like this:
		// STRING AND STRING
		// TRUE + 1
		if (!parts.isEmpty()) {

			for (int i = 0; i < parts.size(); i++) {

				Part part = parts.get(i);
				
				// A date time part must be alone.
				if ((part.getResultType() == FieldType.DATE_TIME)  && (parts.size() > 1)) {
					throw new InvalidNodeException(part, CoreBundle.getString("Expression_MESSAGE_DATE_TIME_PART_MUST_BE_ALONE"));
				}
				
				// A string part must be first or preceded by a string part.
				if (part.getResultType() == FieldType.STRING) {
					// The first part is checked against the second, and every later part against
					// the one before it. "a" + 1 fails at part 0, and 1 + "a" fails at the second
					// part.
					if (i == 0) {
						if (parts.size() > 1) {
							if (parts.get(1).getResultType() != FieldType.STRING) {
								throw new InvalidNodeException(part, CoreBundle.getString("Expression_MESSAGE_STRING_PART_REQUIRES_ALL_STRINGS"));								
							}
						} 						
					} else {
						if (parts.get(i-1).getResultType() != FieldType.STRING) {
							throw new InvalidNodeException(part, CoreBundle.getString("Expression_MESSAGE_STRING_PART_REQUIRES_ALL_STRINGS"));
						}
					}
				}

			}

			// Make sure the previous parts are compatible, type and operators, with the parts.
			for (int i = 1; i < parts.size(); i++) {

				Part part = parts.get(i);
				Part previousPart = parts.get(i-1);
				
				// The previous part's operator joins it to this part. BOOLEAN needs AND or OR,
				// numeric types need an arithmetic operator, and STRING needs SUM (concatenation).
				// Other types are not checked here.
				if (part.getResultType() == FieldType.BOOLEAN) {
					if (previousPart.getOperator() != Operator.AND && previousPart.getOperator() != Operator.OR) {
						throw new InvalidNodeException(part, CoreBundle.getString("Expression_MESSAGE_INVALID_PREVIOUS_OPERATOR_FOR_PART"));												
					}
				} else if (FieldUtil.isNumericType(part.getResultType())) {
					switch (previousPart.getOperator()) {
					case DIVIDE:
					case MULTIPLY:
					case SUBTRACT:
					case SUM:
						// OK. operator is numeric.
						break;						
					default:
						throw new InvalidNodeException(part, CoreBundle.getString("Expression_MESSAGE_INVALID_PREVIOUS_OPERATOR_FOR_PART"));
					}					
				} else if (part.getResultType() == FieldType.STRING) {					
					if (previousPart.getOperator() != Operator.SUM) {
						throw new InvalidNodeException(part, CoreBundle.getString("Expression_MESSAGE_INVALID_PREVIOUS_OPERATOR_FOR_PART"));
					}
				}

			}

		}
		
	}

	private void validateGrouping() throws InvalidNodeException {
		
		// These are running counts over the parts in order. If closings exceed openings at any
		// point, a group was closed before it was opened. Parts with (start, end) of (0,1) then
		// (1,0) fail at part 1 even though the totals balance.
		int conditionIndex = 0;
		int startGroupCount  = 0;
		int endGroupCount  = 0;
		
		for (Part part : getParts()) {

			conditionIndex++;
			startGroupCount += part.getStartGroup();
			endGroupCount += part.getEndGroup();

			// Make sure a group is not turned off before been turned on.
			if (endGroupCount > startGroupCount) {
				throw new InvalidNodeException(this, 
						"O agrupamento da expressão está incorreto, a parte " + conditionIndex + " está fechando um grupo que não foi aberto.");
			}
			
		}
		
		// Make sure all start grouping markers have a correspondent end grouping marker.
		if (startGroupCount > endGroupCount) {
			throw new InvalidNodeException(this, 
					"O agrupamento da expressão está incorreto, existem mais abeturas de grupo do que fechamentos.");
		}

		// Make sure all end grouping markers have a correspondent start grouping marker.
		if (endGroupCount > startGroupCount) {
			throw new InvalidNodeException(this, 
					"O agrupamento da expressão está incorreto, existem mais fechamentos de grupo do que aberturas.");
		}

	}

	@Override
	public FieldType getResultType() {
		
		if (!parts.isEmpty()) {
			// One part gives its own type, and no parts gives UNDEFINED. With a numeric first
			// part, any DIVIDE operator or NUMBER part gives NUMBER, otherwise BIGINT: 3 * 2 is
			// BIGINT, 3 / 2 is NUMBER. A non-numeric first part gives its own type.
			Part firstPart = parts.getFirst();
			
			if (parts.size() == 1) {

				return firstPart.getResultType();
				
			} else {
				// First verify if there is any division, or if any part has decimal places.
				if (FieldUtil.isNumericType(firstPart.getResultType())) {
					
					// Checks every part, including the last part's operator.
					for (Part part : parts) {
						if (part.getOperator() == Operator.DIVIDE) {
							// Number, with decimal places.
							return FieldType.NUMBER;
						} else if (part.getResultType() == FieldType.NUMBER) {
							return FieldType.NUMBER;
						}

					}
					
					return FieldType.BIGINT;
					
				} else {

					return firstPart.getResultType();
					
				}
				
			}
			
		} else {
			return FieldType.UNDEFINED;			
		}
		
	}

	@Override
	protected ListMap<? extends Field> doGetRequiredFields() {
		
		ListMap<Field> requiredFields = new ArrayListMap<Field>();
		
		for (Part part : getParts()) {
			// Each part adds its fields to the same shared list.
			part.getRequiredFields(requiredFields);
		}

		return requiredFields;

	}
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Node upgradeChildNode(Node childNode) {
		
		// Verifies if we need to upgrade childNode.
		if (childNode instanceof FunctionPart) {
			
			FunctionPart functionPart = (FunctionPart)childNode;
			
			if (functionPart.getFunction() != null) {
				Class mainClass = functionPart.getFunction().getSpec().getMainClass();
				
				// The check uses ==, so subclasses of these functions are not converted.
				if (mainClass == ValueFunction.class) {
					
					// Upgrades a FunctionPart with ValueFunction as function node, to a ValuePart.
	
					ValueFunction valueFunction = (ValueFunction)functionPart.getFunction();
	
					ValuePart valuePart = new ValuePart();
					valuePart.setId(functionPart.getId());
					valuePart.setValue(valueFunction.getValue());
					valuePart.setFieldType(valueFunction.getFieldType());
					valuePart.setStartGroup(functionPart.getStartGroup());
					valuePart.setEndGroup(functionPart.getEndGroup());
					valuePart.setOperator(functionPart.getOperator());
	
					return valuePart;
	
				} else if (mainClass == FieldFunction.class) {
	
					// Upgrades a FunctionPart with FieldFunction as function node, to a FieldPart.
	
					FieldFunction fieldFunction = (FieldFunction)functionPart.getFunction();

					FieldPart fieldPart = new FieldPart();
					fieldPart.setId(functionPart.getId());
					// Copies the raw field id value, not a resolved Field, so the reference
					// carries over unchanged.
					fieldPart.getProperties().getById(FieldPart.PROP_FIELD_ID).setValue(fieldFunction.getProperties().getById(FieldFunction.PROP_FIELD_ID).getValue());
					fieldPart.setStartGroup(functionPart.getStartGroup());
					fieldPart.setEndGroup(functionPart.getEndGroup());
					fieldPart.setOperator(functionPart.getOperator());
					
					return fieldPart;
					
				}
				
			}

		}
		
		// Every other child is returned as it is.
		return childNode;
		
	}
		
	protected abstract String getEmptyPartsInvalidNodeExceptionMsg();
	protected abstract String getMissingPartOperatorInvalidNodeExceptionMsg();
	
}
