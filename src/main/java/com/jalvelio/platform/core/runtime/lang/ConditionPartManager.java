/*
 * Evaluates one condition to a Boolean. setNode builds a manager for each side that is present,
 * primary and secondary, and must run before evaluate. If either side is a pattern part and the
 * other side exists, the other side's value is matched against the pattern. Otherwise both values
 * are evaluated and compared with the part's operator. Mixed boolean and numeric types are
 * converted to the wider of the two, with booleans as 1 or 0, so that equals and compareTo see
 * matching classes.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.ConditionPart;
import com.jalvelio.platform.core.node.lang.Operator;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Date;

@CompanionClass(classId = "ConditionPart", type = "Manager")
public class ConditionPartManager extends PartManager<ConditionPart> {

    /**
     * Null when the node has no primary part; the comparison then sees a null primary value.
     */
    private PartManager primaryPartManager;

    /**
     * Null when the node has no secondary part, which leaves the secondary value null.
     */
    private PartManager secondaryPartManager;

    @Override
    public void setNode(ConditionPart node) {
        super.setNode(node);

        // A missing side keeps its manager null instead of failing here.
        if (node.getPrimaryPart() != null) {
            primaryPartManager = (PartManager) ManagerFactory.newInstance(node.getPrimaryPart());
        }

        if (node.getSecondaryPart() != null) {
            secondaryPartManager = (PartManager) ManagerFactory.newInstance(node.getSecondaryPart());
        }
    }

    @Override
    public Object evaluate(Data data, long referenceTime) {
        // Primary is tested first, so when both sides are pattern parts, the primary acts as the
        // pattern and the secondary's value is matched.
        if (primaryPartManager instanceof PatternPartManager && secondaryPartManager != null) {
            return evaluatePattern((PatternPartManager) primaryPartManager, secondaryPartManager, getPart()
                    .getComparizonOperator(), data, referenceTime);

        }

        // A pattern on the secondary side matches the primary side's value; the operator is used
        // unchanged.
        if (secondaryPartManager instanceof PatternPartManager && primaryPartManager != null) {
            return evaluatePattern((PatternPartManager) secondaryPartManager, primaryPartManager, getPart()
                    .getComparizonOperator(), data, referenceTime);
        }


        // Reached when no pattern pairs with another side, including a pattern part that stands
        // alone.
        return evaluateComparizon(data, referenceTime);
    }

    /**
     * Both sides are evaluated before the operator is inspected, so IS_NULL still runs the
     * secondary part. Any exception below is rethrown wrapped with the spec and part names,
     * including a ClassCastException when a value's class does not fit its part's declared result
     * type.
     */
    private Boolean evaluateComparizon(Data data, long referenceTime) {
        try {
            Object primaryValue = null;
            if (primaryPartManager != null) {
                primaryValue = primaryPartManager.evaluate(data, referenceTime);
            }

            Object secondaryValue = null;
            if (secondaryPartManager != null) {
                secondaryValue = secondaryPartManager.evaluate(data, referenceTime);
            }

            // The null tests look only at the primary value. Every other operator yields false
            // when either value is null, so null EQUALS null and 5 NOT_EQUALS null are both false.
            if (getPart().getComparizonOperator() == Operator.IS_NULL) {
                return primaryValue == null;

            } else if (getPart().getComparizonOperator() == Operator.IS_NOT_NULL) {
                return primaryValue != null;

            } else if (primaryValue == null || secondaryValue == null) {
                return false;
            }

            Boolean primaryBooleanValue, booleanSecondaryValue;
            Short primaryShortValue, secondaryShortValue;
            Long primaryLongValue, secondaryLongValue;
            Double primaryDoubleValue, secondaryDoubleValue;
            String primaryStringValue, secondaryStringValue;
            Date primaryDateValue, secondaryDateValue;


            // Dispatch follows the declared result types of the node's parts, not the values'
            // runtime classes: BOOLEAN values must be Boolean, SMALLINT Short, BIGINT Long and
            // NUMBER Double.
            switch (getPart().getPrimaryPart().getResultType()) {
                case BOOLEAN:
                    primaryBooleanValue = (Boolean) primaryValue;

                    switch (getPart().getSecondaryPart().getResultType()) {
                        case BOOLEAN:
                            booleanSecondaryValue = (Boolean) secondaryValue;
                            return compareValues(primaryBooleanValue, booleanSecondaryValue, getPart()
                                    .getComparizonOperator());

                        // The boolean becomes a short, true as 1 and false as 0, so true EQUALS
                        // (short) 1 holds.
                        case SMALLINT:
                            primaryShortValue = (short) 0;
                            if (primaryBooleanValue) {
                                primaryShortValue = (short) 1;
                            }

                            secondaryShortValue = (Short) secondaryValue;
                            return compareValues(primaryShortValue, secondaryShortValue, getPart()
                                    .getComparizonOperator());

                        case BIGINT:
                            primaryLongValue = primaryBooleanValue == true ? 1L : 0L;
                            secondaryLongValue = (Long) secondaryValue;

                            return compareValues(primaryLongValue, secondaryLongValue, getPart()
                                    .getComparizonOperator());

                        case NUMBER:
                            // With true against 0.5, GREATER_THAN compares 1.0 with 0.5 and yields
                            // true.
                            primaryDoubleValue = primaryBooleanValue == true ? 1.0 : 0.0;
                            secondaryDoubleValue = (Double) secondaryValue;

                            return compareValues(primaryDoubleValue, secondaryDoubleValue, getPart()
                                    .getComparizonOperator());

                        // A boolean paired with STRING, DATE_TIME or OBJECT lands here; the outer
                        // catch wraps this exception.
                        default:
                            throw new RuntimeException("The secondary part has an invalid result type: "
                                    + getPart().getSecondaryPart().getResultType());
                    }


                case SMALLINT:
                    primaryShortValue = (Short) primaryValue;

                    switch (getPart().getSecondaryPart().getResultType()) {
                        case BOOLEAN:
                            // A boolean on the secondary side converts the same way, to 1 or 0.
                            secondaryShortValue = (short) 0;
                            if ((Boolean) secondaryValue) {
                                secondaryShortValue = (short) 1;
                            }

                            return compareValues(primaryShortValue, secondaryShortValue, getPart()
                                    .getComparizonOperator());

                        case SMALLINT:
                            secondaryShortValue = (Short) secondaryValue;
                            return compareValues(primaryShortValue, secondaryShortValue, getPart()
                                    .getComparizonOperator());

                        case BIGINT:
                            // Both sides widen to long, so (short) 7 LESS_THAN 10L gives true.
                            primaryLongValue = primaryShortValue.longValue();
                            secondaryLongValue = (Long) secondaryValue;

                            return compareValues(primaryLongValue, secondaryLongValue, getPart()
                                    .getComparizonOperator());

                        case NUMBER:
                            // Both widen to double, since any pairing with NUMBER is compared as
                            // Double.
                            primaryDoubleValue = primaryShortValue.doubleValue();
                            secondaryDoubleValue = (Double) secondaryValue;

                            return compareValues(primaryDoubleValue, secondaryDoubleValue, getPart()
                                    .getComparizonOperator());

                        default:
                            throw new RuntimeException("The secondary part has an invalid result type: "
                                    + getPart().getSecondaryPart().getResultType());
                    }

                case BIGINT:
                    primaryLongValue = (Long) primaryValue;

                    switch (getPart().getSecondaryPart().getResultType()) {
                        case BOOLEAN:
                            secondaryLongValue = 0L;
                            if ((Boolean) secondaryValue) {
                                secondaryLongValue = 1L;
                            }

                            return compareValues(primaryLongValue, secondaryLongValue, getPart()
                                    .getComparizonOperator());

                        case SMALLINT:
                            // The short widens to long before comparing.
                            secondaryLongValue = ((Short) secondaryValue).longValue();
                            return compareValues(primaryLongValue, secondaryLongValue, getPart()
                                    .getComparizonOperator());

                        case BIGINT:
                            secondaryLongValue = (Long) secondaryValue;
                            return compareValues(primaryLongValue, secondaryLongValue, getPart()
                                    .getComparizonOperator());

                        case NUMBER:
                            // Converting the long to double rounds magnitudes above 2^53, so two
                            // close large values may compare as equal.
                            primaryDoubleValue = primaryLongValue.doubleValue();
                            secondaryDoubleValue = (Double) secondaryValue;

                            return compareValues(primaryDoubleValue, secondaryDoubleValue, getPart()
                                    .getComparizonOperator());

                        default:
                            throw new RuntimeException("The secondary part has an invalid result type: "
                                    + getPart().getSecondaryPart().getResultType());
                    }

                // With a NUMBER primary, every secondary type is converted to double.
                case NUMBER:
                    primaryDoubleValue = (Double) primaryValue;

                    switch (getPart().getSecondaryPart().getResultType()) {
                        case BOOLEAN:
                            secondaryDoubleValue = 0.0;
                            if ((Boolean) secondaryValue) {
                                secondaryDoubleValue = 1.0;
                            }

                            return compareValues(primaryDoubleValue, secondaryDoubleValue, getPart()
                                    .getComparizonOperator());

                        case SMALLINT:
                            secondaryDoubleValue = ((Short) secondaryValue).doubleValue();
                            return compareValues(primaryDoubleValue, secondaryDoubleValue, getPart()
                                    .getComparizonOperator());

                        case BIGINT:
                            secondaryDoubleValue = ((Long) secondaryValue).doubleValue();
                            return compareValues(primaryDoubleValue, secondaryDoubleValue, getPart()
                                    .getComparizonOperator());

                        case NUMBER:
                            secondaryDoubleValue = (Double) secondaryValue;
                            Boolean b = compareValues(primaryDoubleValue, secondaryDoubleValue, getPart()
                                    .getComparizonOperator());
                            return b;

                        default:
                            throw new RuntimeException("The secondary part has an invalid result type: "
                                    + getPart().getSecondaryPart().getResultType());
                    }

                // Only the primary's declared type is checked; both values must be Strings, and
                // ordering follows String.compareTo, which is case-sensitive.
                case STRING:
                    primaryStringValue = (String) primaryValue;
                    secondaryStringValue = (String) secondaryValue;

                    return compareValues(primaryStringValue, secondaryStringValue, getPart().getComparizonOperator());


                // Both values must be Dates, ordered by their millisecond instants.
                case DATE_TIME:
                    primaryDateValue = (Date) primaryValue;
                    secondaryDateValue = (Date) secondaryValue;

                    return compareValues(primaryDateValue, secondaryDateValue, getPart().getComparizonOperator());

                // OBJECT values are compared as Longs, so both must be Long instances.
                case OBJECT:
                    primaryLongValue = (Long) primaryValue;
                    secondaryLongValue = (Long) secondaryValue;

                    return compareValues(primaryLongValue, secondaryLongValue, getPart().getComparizonOperator());

                default:
                    throw new RuntimeException("The primary part has an invalid result type: "
                            + getPart().getPrimaryPart().getResultType());
            }
        } catch (Exception ex) {
            throw new RuntimeException("Erro na avaliação de " + getPart().getSpec().getName() +
                    " '" + getPart().getName() + "'.", ex);
        }
    }

    /**
     * Callers convert both sides to one class first because equals on differing boxed classes,
     * such as Short 1 and Long 1, returns false. Ordering uses compareTo; for Booleans false sorts
     * before true, so true GREATER_THAN false holds.
     */
    @SuppressWarnings("unchecked")
    private static Boolean compareValues(Comparable value, Comparable valueToCompare, Operator comparizonOperator) {
        switch (comparizonOperator) {
            case EQUALS:
                return value.equals(valueToCompare);

            case NOT_EQUALS:
                return !value.equals(valueToCompare);

            case GREATER_THAN:
                return value.compareTo(valueToCompare) > 0;

            case GREATER_THAN_OR_EQUALS:
                return value.compareTo(valueToCompare) >= 0;

            case LESS_THAN:
                return value.compareTo(valueToCompare) < 0;

            case LESS_THAN_OR_EQUALS:
                return value.compareTo(valueToCompare) <= 0;

            // Any other operator throws, and the caller's catch wraps it.
            default:
                throw new RuntimeException("Unsupported comparizon operator for  type: " + comparizonOperator);
        }
    }

    /**
     * Only the compared side is evaluated; the pattern side's own value is never computed here,
     * and PatternPartManager.matches decides the match. Only EQUALS and NOT_EQUALS are accepted.
     * This runs outside the try in evaluateComparizon, so its exceptions propagate without the
     * part name.
     */
    private static boolean evaluatePattern(PatternPartManager patternPartManager, PartManager comparedPartManager, Operator comparizonOperator, Data elementData, long referenceTime) {
        Object value = comparedPartManager.evaluate(elementData, referenceTime);

        // A null value counts as no match: EQUALS gives false and NOT_EQUALS gives true.
        if (value == null) {
            switch (comparizonOperator) {
                case EQUALS:
                    return false;

                case NOT_EQUALS:
                    return true;

                default:
                    throw new RuntimeException("Unsupported comparizon operator for Pattern match: " + comparizonOperator);

            }
        }

        // Numbers, dates and other non-String values throw rather than being converted to text.
        if (!(value instanceof String)) {
            throw new RuntimeException("The value to match with the pattern is not a String: " + value.getClass().getSimpleName());
        }

        String stringValue = (String) value;
        boolean match = patternPartManager.matches(stringValue);

        switch (comparizonOperator) {
            case EQUALS:
                return match;

            case NOT_EQUALS:
                return !match;

            default:
                throw new RuntimeException("Unsupported comparizon operator for Pattern match: " + comparizonOperator);
        }
    }
}
