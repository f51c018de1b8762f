/*
 * Shows each part of a MultipartExpression as one table row with four columns: opening
 * parentheses, description, closing parentheses and operator. Each part stores its group counts as
 * integers, and the model shows them as strings of that many parentheses and turns a chosen string
 * back into its count. The add methods append a new part of one kind to the expression's parts
 * list, fire an insert event, and return the part for the caller to fill in. Rows are read
 * straight from the expression on every call.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.edit.NodeListMapPropertyTableModel;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.lang.ConditionPart;
import com.jalvelio.platform.core.node.lang.FieldPart;
import com.jalvelio.platform.core.node.lang.FunctionPart;
import com.jalvelio.platform.core.node.lang.MultipartExpression;
import com.jalvelio.platform.core.node.lang.Operator;
import com.jalvelio.platform.core.node.lang.Part;
import com.jalvelio.platform.core.node.lang.ValuePart;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;

import java.util.Arrays;
import java.util.List;

/**
 * Modelo de tabela para edição de expressões compostas que operam em múltiplas partes ({@link Part})
 */
public class MultipartExpressionTableModel<P extends Part> extends NodeListMapPropertyTableModel implements PropertyTableModel {
    private MultipartExpression<P> expression;
    /**
     * Entry i holds i parentheses, so counts 0 to 5 map to "" through "(((((" or ")))))", and
     * indexOf maps them back.
     */
    private final List<String> startGroups;
    private final List<String> endGroups;
    /**
     * The group columns use literal parentheses as headers, while the description and operator
     * headers come from the resource bundle.
     */
    private final String[] columnNames = {"(",
            AppUiBundle.getString("PartsTableModel_DESCRIPTION_COLUMN_NAME"),
            ")",
            AppUiBundle.getString("PartsTableModel_OPERATOR_COLUMN_NAME")};

    public MultipartExpressionTableModel(MultipartExpression<P> expression) {
        // The superclass is given the same parts list that the row methods read here.
        super(expression.getParts());
        this.expression = expression;
        startGroups= Arrays.asList("", "(", "((", "(((", "((((", "(((((");
        endGroups= Arrays.asList("", ")", "))", ")))", "))))", ")))))");
    }

    // TableModel

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return expression.getParts().size();
    }

    /**
     * The group and operator columns are chosen from the lists given by getCellPossibleValues. The
     * description column is text and is read-only according to isCellEditable.
     */
    public PropertyType getCellPropertyType(int row, int column) {
        if (column == 0 || column == 2 || column == 3 ) {
            return PropertyType.ENUMERATION;
        }
        return PropertyType.TEXT;
    }

    public List getCellPossibleValues(int row, int column) {
        if (column == 0) {
            return startGroups;
        }
        if (column == 2) {
            return endGroups;
        }
        if (column == 3) {
            // The operator choices come from each row's part, so different rows may offer
            // different operators.
            return expression.getParts().get(row).getPossibleOperators();
        }
        return null;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Part part = expression.getParts().get(rowIndex);
        if (columnIndex == 0) {
            // For example, a start group of 2 shows "((". A count above 5 is outside the list, and
            // get would throw IndexOutOfBoundsException.
            return startGroups.get(part.getStartGroup());
        }
        if (columnIndex == 1) {
            return part.getDescription();
        }
        if (columnIndex == 2) {
            return endGroups.get(part.getEndGroup());
        }
        if (columnIndex == 3) {
            return part.getOperator();
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Part part = expression.getParts().get(rowIndex);
        if (columnIndex == 0) {
            // Stores the position of the chosen string, so choosing "((" sets a start group of 2.
            // Edits to the description column are ignored.
            part.setStartGroup(startGroups.indexOf(aValue));
        } else if (columnIndex == 2) {
            part.setEndGroup(endGroups.indexOf(aValue));
        } else if (columnIndex == 3) {
            part.setOperator((Operator) aValue);
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0: return true;
            case 2: return true;
            case 3: return true;
            default: return false;
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    // Other

    public MultipartExpression<P> getExpression() {
        return expression;
    }

    public FunctionPart addFunctionPart() {
        // Taken before the add, this size is the index of the new last row, which is the index
        // reported in the insert event.
        int index = expression.getParts().size();
        FunctionPart item = new FunctionPart();
        ((ListMap) expression.getParts()).add(item);
        fireTableRowsInserted(index, index);
        return item;
    }

    public ValuePart addValuePart() {
        int index = expression.getParts().size();
        ValuePart item = new ValuePart();
        ((ListMap) expression.getParts()).add(item);
        fireTableRowsInserted(index, index);
        return item;
    }

    public FieldPart addFieldPart() {
        int index = expression.getParts().size();
        FieldPart item = new FieldPart();
        ((ListMap) expression.getParts()).add(item);
        fireTableRowsInserted(index, index);
        return item;
    }

    public ConditionPart addConditionPart() {
        int index = expression.getParts().size();
        ConditionPart item = new ConditionPart();
        ((ListMap) expression.getParts()).add(item);
        fireTableRowsInserted(index, index);
        return item;
    }
}
