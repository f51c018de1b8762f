/*
 * Edits one ConditionPart in place. The condition has a primary field, which can be wrapped in a
 * function whose spec carries the singleInput tag, and a comparison operator. Its compared side is
 * a literal value, a wildcard or regex pattern, or another field that can also be wrapped in such
 * a function. showOkDialog loads the condition into the widgets while the loading flag is set, so
 * item listeners stay quiet while the combos are filled. After that the listeners keep the
 * operator list, the compared-type list and the visible widgets in step: the primary field or
 * function decides the operators, and the operator decides the compared types. On OK the form is
 * checked, the parts are rebuilt, and the node's own validation decides whether the dialog closes
 * or the old parts are put back.
 */
package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.IconifiableListRenderer;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.lang.ConditionPart;
import com.jalvelio.platform.core.node.lang.FieldPart;
import com.jalvelio.platform.core.node.lang.Function;
import com.jalvelio.platform.core.node.lang.FunctionPart;
import com.jalvelio.platform.core.node.lang.InputDefinition;
import com.jalvelio.platform.core.node.lang.Operator;
import com.jalvelio.platform.core.node.lang.Part;
import com.jalvelio.platform.core.node.lang.PatternPart;
import com.jalvelio.platform.core.node.lang.RegexPart;
import com.jalvelio.platform.core.node.lang.ValuePart;
import com.jalvelio.platform.core.node.lang.WildcardPart;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Edição de parte de condição
 */
public class ConditionPartEditDialog extends OkDialog {

    /** Tipo de valor comparado */
    public enum ComparedType {

        /** Valor */
        VALUE {
            // The compared-type combo holds the enum constants themselves, so each constant's
            // toString gives the label the combo shows; the constructor adds them in declaration
            // order.
            @Override
            public String toString() {
                return "Valor";
            }
        },

        /** Campo */
        FIELD {
            @Override
            public String toString() {
                return "Campo";
            }
        },

        /** Expressão coringa */
        WILDCARD {
            @Override
            public String toString() {
                return "Expressão coringa";
            }
        },

        /** Expressão regular */
        REGEX {
            @Override
            public String toString() {
                return "Expressão regular";
            }
        }
    }

    /**
     * The node being edited. setConditionPart stores it, and the OK handler changes its parts
     * directly, so the caller's object carries the result.
     */
    private ConditionPart condition;
    /**
     * Function for the primary side, built as a fresh default instance from the spec picked in its
     * combo; null means the primary side is a plain field. When set, its result type is used in
     * place of the field's own type when operators, compared types and the value widget are
     * chosen.
     */
    private Function primaryFunction;
    /**
     * Same role for the compared side. The OK handler reads it only when the compared type is
     * FIELD, and setConditionPart loads it only from a FunctionPart secondary.
     */
    private Function secondaryFunction;
    /**
     * Whether the primary function row is on; enablePrimaryFunction keeps it in step with the
     * widgets and the toggle button flips it.
     */
    private boolean functionEnabled;
    /**
     * Whether the compared function row is on; configureSecondaryComponents reads it in FIELD mode
     * to decide whether the compared function label and combo appear.
     */
    private boolean comparedFunctionEnabled;
    /**
     * True while code fills or selects combo items. Every item, focus and key handler checks it
     * and returns at once, so changes made by code don't cascade through the reconfigure methods.
     */
    private boolean loading;

    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JButton jButtonTogglePrimaryFunction;
    private JButton jButtonToggleSecondaryFunction;
    private JComboBox jComboBoxComparedType;
    private JComboBox jComboBoxComparizonOperator;
    private JComboBox jComboBoxPrimaryField;
    private JComboBox jComboBoxPrimaryFunction;
    private JComboBox jComboBoxSecondaryBooleanValue;
    private JComboBox jComboBoxSecondaryField;
    private JComboBox jComboBoxSecondaryFunction;
    private JLabel jLabelComparedFunction;
    private JLabel jLabelComparedType;
    private JLabel jLabelField;
    private JLabel jLabelFunction;
    private JLabel jLabelIncompatiblePrimaryFunction;
    private JLabel jLabelIncompatibleSecondaryFunction;
    private JLabel jLabelMessage;
    private JLabel jLabelOperator;
    private JPanel jPanelButtons;
    private JPanel jPanelComparedData;
    private JPanel jPanelComparedType;
    private JPanel jPanelData;
    private JPanel jPanelFiller;
    private JPanel jPanelMain;
    private JPanel jPanelOperation;
    private JTextField jTextFieldSecondaryValue;

    /**
     * Construtor
     * @param owner
     */
    public ConditionPartEditDialog(Window owner) {
        super(owner);
        // initComponents creates every widget and registers the listeners first, so all widget
        // fields used below are non-null.
        initComponents();
        jLabelMessage.setVisible(false);
        condition = null;
        // Set before any addItem: adding the first item to an empty JComboBox selects it and fires
        // item events, which the handlers must ignore during setup.
        loading = true;
        functionEnabled = false;
        comparedFunctionEnabled = false;
        try {
            jComboBoxPrimaryField.setRenderer(new IconifiableListRenderer());
            jComboBoxPrimaryFunction.setRenderer(new IconifiableListRenderer());
            jComboBoxSecondaryField.setRenderer(new IconifiableListRenderer());
            jComboBoxSecondaryFunction.setRenderer(new IconifiableListRenderer());
            // Boolean choices are stored as 1 then 0, so index 0 means true and index 1 means
            // false; setConditionPart selects by these indexes and the OK handler writes the
            // selected item's text, "1" or "0".
            jComboBoxSecondaryBooleanValue.addItem(1);
            jComboBoxSecondaryBooleanValue.addItem(0);
            jComboBoxSecondaryBooleanValue.setVisible(false);
            // A leading null entry is the "no function" choice; selecting it makes the function
            // handler set primaryFunction to null.
            jComboBoxPrimaryFunction.addItem(null);

            // Only function specs tagged singleInput are offered. The OK handler sets just the
            // first input definition of a function, which is the selected field, and the
            // incompatibility checks look only at a function's first input.
            ListMap<Spec> allFunctionSpecs = SpecRegistry.get(FunctionPart.class).getEditableChildSpecs("CHILD_GROUP_FUNCTIONS");
            ListMap<Spec> singleInputFunctionSpecs = new ArrayListMap<>();
            for(Spec functionSpec : allFunctionSpecs) {
                if(functionSpec.getTags().contains("singleInput")) {
                    singleInputFunctionSpecs.add(functionSpec);
                }
            }

            // The primary and compared function combos get the same filtered list, each after its
            // own null entry.
            GuiHelper.fillComboBox(jComboBoxPrimaryFunction, singleInputFunctionSpecs);
            // Called after filling so the row starts hidden with nothing selected and
            // primaryFunction null; it also builds a first operator list from no field and no
            // function.
            enablePrimaryFunction(false);
            jComboBoxSecondaryFunction.addItem(null);
            GuiHelper.fillComboBox(jComboBoxSecondaryFunction, singleInputFunctionSpecs);
            enableSecondaryFunction(false);
            // The full enum goes in here; configureComparedTypes later rebuilds the list with a
            // null entry and only the types the operator allows.
            for(ComparedType comparedValue : ComparedType.values()) {
                jComboBoxComparedType.addItem(comparedValue);
            }
            // Enter pressed in the dialog triggers the OK button.
            getRootPane().setDefaultButton(jButtonOk);
        }
        finally {
            // Reset in finally so an exception during setup still leaves the listeners working.
            loading = false;
        }
        // Packed after the combos are filled so preferred sizes include the item widths.
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * @param condition
     */
    private void setConditionPart(ConditionPart condition) {
        // Listeners stay quiet for the whole load. Instead, the reconfigure methods are called
        // below in the order their inputs become ready.
        loading = true;
        try {
            this.condition = condition;
            // Only a FieldPart or FunctionPart primary is accepted. Anything else throws a
            // RuntimeException that showOkDialog does not catch, so the dialog is not shown.
            if(condition.getPrimaryPart() == null) {
                throw new RuntimeException("The primary part cannot be null.");
            }
            if(!(condition.getPrimaryPart() instanceof FieldPart)
                    && !(condition.getPrimaryPart() instanceof FunctionPart)) {
                throw new RuntimeException("Unsupported primary part type: " + condition.getPrimaryPart().getClass().getSimpleName());
            }

            // The closest fields for this condition fill both field combos, each after a null
            // entry that means nothing is chosen.
            ListMap<? extends Field> possibleFields = FieldProviderUtil.getClosestFields(condition);
            jComboBoxPrimaryField.removeAllItems();
            jComboBoxPrimaryField.addItem(null);
            GuiHelper.fillComboBox(jComboBoxPrimaryField, possibleFields);
            Field primaryField = null;
            // For a function primary, the field is the one in the first input definition. A
            // function with no input definitions leaves the field combo at null.
            if(condition.getPrimaryPart() instanceof FieldPart) {
                primaryField = ((FieldPart)condition.getPrimaryPart()).getField();
            }
            else if(condition.getPrimaryPart() instanceof FunctionPart) {
                FunctionPart functionPart = (FunctionPart)condition.getPrimaryPart();
                if(!functionPart.getInputDefinitions().isEmpty()) {
                    primaryField = functionPart.getInputDefinitions().getFirst().getField();
                }
            }
            if(primaryField != null) {
                // The field is picked in the combo through its id, not through the field object
                // held by the part.
                GuiHelper.selectComboBoxItemById(jComboBoxPrimaryField, primaryField.getId());
            }
            else {
                jComboBoxPrimaryField.setSelectedItem(null);
            }

            // enablePrimaryFunction(true) clears primaryFunction, so the part's function must be
            // assigned after it; with the two steps swapped the loaded function would be lost.
            if(condition.getPrimaryPart() instanceof FunctionPart) {
                enablePrimaryFunction(true);
                FunctionPart functionPart = (FunctionPart)condition.getPrimaryPart();
                primaryFunction = functionPart.getFunction();
                if(primaryFunction != null) {
                    // The combo holds specs, so the function's spec is selected. Because loading
                    // is true, the combo handler does not replace primaryFunction with a new
                    // default instance, and the loaded function keeps its settings.
                    jComboBoxPrimaryFunction.setSelectedItem(primaryFunction.getSpec());
                }
            }
            else {
                enablePrimaryFunction(false);
            }

            // The order matters here. The incompatibility label and the operator list need the
            // field and function set above, the operator can only be selected once its list is
            // rebuilt, and the compared-type list depends on that operator.
            configurePrimaryFunctionIncompatibility();
            configureComparizonOperator();
            jComboBoxComparizonOperator.setSelectedItem(condition.getComparizonOperator());
            configureComparedTypes();

            // Tipo do valor comparado
            ComparedType comparedType = null;
            // Maps the secondary part's class to a compared type. A null secondary part leaves the
            // type null, which is how this dialog saves IS_NULL and IS_NOT_NULL conditions.
            if(condition.getSecondaryPart() instanceof ValuePart) {
                comparedType = ComparedType.VALUE;
            }
            else if(condition.getSecondaryPart() instanceof FieldPart
                    || condition.getSecondaryPart() instanceof FunctionPart) {
                comparedType = ComparedType.FIELD;
                jComboBoxComparedType.setSelectedItem(ComparedType.FIELD);
            }
            else if(condition.getSecondaryPart() instanceof RegexPart) {
                comparedType = ComparedType.REGEX;
            }
            else if(condition.getSecondaryPart() instanceof WildcardPart) {
                comparedType = ComparedType.WILDCARD;
            }
            else if(condition.getSecondaryPart() != null) {
                throw new RuntimeException("Unsupported secondary part type: " + condition.getSecondaryPart().getClass().getSimpleName());
            }
            jComboBoxComparedType.setSelectedItem(comparedType);
            // Called once both the compared type and the operator are selected, since it decides
            // which widgets are visible from the two of them.
            configureSecondaryComponents();

            // The compared field list is refilled and both value widgets are reset before values
            // are loaded, so nothing from an earlier condition remains in them.
            jComboBoxSecondaryField.removeAllItems();
            jComboBoxSecondaryField.addItem(null);
            GuiHelper.fillComboBox(jComboBoxSecondaryField, possibleFields);
            jComboBoxSecondaryBooleanValue.setSelectedIndex(0);
            jTextFieldSecondaryValue.setText("");

            if(comparedType != null) {
                switch(comparedType) {
                case VALUE: {
                    ValuePart secondaryValuePart = (ValuePart)condition.getSecondaryPart();
                    // Boolean values map to combo indexes. For example, a stored null, "" or "1"
                    // selects index 0, the true entry; "0" selects index 1. Any other text, such
                    // as "true", also lands on index 1.
                    if(condition.getSecondaryPart().getResultType() == FieldType.BOOLEAN) {
                        if(secondaryValuePart.getValue() == null || secondaryValuePart.getValue().isEmpty() || secondaryValuePart.getValue().equals("1")) {
                            jComboBoxSecondaryBooleanValue.setSelectedIndex(0);
                        }
                        else {
                            jComboBoxSecondaryBooleanValue.setSelectedIndex(1);
                        }
                    }
                    else {
                        jTextFieldSecondaryValue.setText(secondaryValuePart.getValue());
                    }
                    break;
                }
                // WildcardPart and RegexPart both expose their text through PatternPart, so one
                // branch fills the text field for both types.
                case WILDCARD:
                case REGEX: {
                    PatternPart secondaryPatternPart = (PatternPart)condition.getSecondaryPart();
                    jTextFieldSecondaryValue.setText(secondaryPatternPart.getPattern());
                    break;
                }
                // Works like the primary side: a FieldPart gives its field, and a FunctionPart
                // gives its first input's field. A function with no input definitions leaves the
                // compared field at null.
                case FIELD: {
                    Field secondaryField = null;
                    if(condition.getSecondaryPart() instanceof FieldPart) {
                        secondaryField = ((FieldPart)condition.getSecondaryPart()).getField();
                    }
                    else if(condition.getSecondaryPart() instanceof FunctionPart) {
                        FunctionPart functionPart = (FunctionPart)condition.getSecondaryPart();
                        if(!functionPart.getInputDefinitions().isEmpty()) {
                            secondaryField = functionPart.getInputDefinitions().getFirst().getField();
                        }
                    }
                    else {
                        throw new RuntimeException("Unsupported secondary type for compared type FIELD: " + condition.getSecondaryPart().getClass().getSimpleName());
                    }
                    if(secondaryField != null) {
                        GuiHelper.selectComboBoxItemById(jComboBoxSecondaryField, secondaryField.getId());
                    }
                    break;
                }
                // Reached only if ComparedType gets a constant that this switch does not handle.
                default:
                    throw new RuntimeException("Unsupported ComparedType: " + comparedType);
                }
            }

            // Function do valor comparado
            if(comparedType == ComparedType.FIELD && condition.getSecondaryPart() instanceof FunctionPart) {
                enableSecondaryFunction(true);
                FunctionPart secondaryFunctionPart = (FunctionPart)condition.getSecondaryPart();
                if(secondaryFunctionPart.getFunction() != null) {
                    secondaryFunction = secondaryFunctionPart.getFunction();
                    jComboBoxSecondaryFunction.setSelectedItem(secondaryFunction.getSpec());
                }
            }
            else {
                enableSecondaryFunction(false);
            }

            // Runs last because it needs both the selected compared field and secondaryFunction.
            configureSecondaryFunctionIncompatibility();
        }
        finally {
            loading = false;
        }
    }

    /**
     * @param condition
     * @return
     */
    public boolean showOkDialog(ConditionPart condition) {
        // Loads the condition into the widgets before OkDialog shows them. The OK button passes
        // true to closeOkDialog only after the node has validated, and Cancel passes false.
        setConditionPart(condition);
        return super.showOkDialog();
    }

    /**
     * Configura o operador
     */
    private void configureComparizonOperator() {
        // Read before removeAllItems, which clears the selection.
        Operator currentComparizonOperator = (Operator)jComboBoxComparizonOperator.getSelectedItem();
        jComboBoxComparizonOperator.removeAllItems();
        Field primaryField = (Field)jComboBoxPrimaryField.getSelectedItem();
        // The type that selects operators comes from the primary function when one is set, else
        // from the field; with neither it stays null, and ConditionPart decides what null allows.
        FieldType primaryResultType = null;
        if(primaryFunction != null) {
            primaryResultType = primaryFunction.getResultType();
        }
        else if(primaryField != null) {
            primaryResultType = primaryField.getFieldType();
        }
        List<Operator> possibleOperators = ConditionPart.getPossibleComparizonOperators(primaryResultType);
        GuiHelper.fillComboBox(jComboBoxComparizonOperator, possibleOperators);
        // Keeps the earlier operator when the new list still has it. For example, LESS_THAN
        // survives a change between two fields of the same type; otherwise the selection becomes
        // null, and validateData then asks for an operator.
        if(possibleOperators.contains(currentComparizonOperator)) {
            jComboBoxComparizonOperator.setSelectedItem(currentComparizonOperator);
        }
        else {
            jComboBoxComparizonOperator.setSelectedItem(null);
        }
    }

    /**
     * Configura os componentes referentes ao parte de comparação
     */
    private void configureSecondaryComponents() {
        // Decides which compared-side widgets are visible; at most one of the text field, boolean
        // combo and field combo is shown at a time.
        ComparedType comparedType = (ComparedType)jComboBoxComparedType.getSelectedItem();
        Operator comparizonOperator = (Operator)jComboBoxComparizonOperator.getSelectedItem();
        // With no compared type, no operator, or a null check that takes no operand, every
        // compared-side widget listed here is hidden.
        if(comparedType == null || comparizonOperator == null || comparizonOperator == Operator.IS_NULL || comparizonOperator == Operator.IS_NOT_NULL) {
            jTextFieldSecondaryValue.setVisible(false);
            jComboBoxSecondaryBooleanValue.setVisible(false);
            jComboBoxSecondaryField.setVisible(false);
            jButtonToggleSecondaryFunction.setVisible(false);
            jLabelComparedType.setVisible(false);
            jLabelComparedFunction.setVisible(false);
        }
        else {
            switch(comparedType) {
            case VALUE: {
                jLabelComparedType.setVisible(true);
                jComboBoxSecondaryField.setVisible(false);
                jLabelComparedFunction.setVisible(false);
                jComboBoxSecondaryFunction.setVisible(false);
                jButtonToggleSecondaryFunction.setVisible(false);

                // In VALUE mode the input widget follows the primary side's type. For example, a
                // BOOLEAN field with no function shows the 1/0 combo, but the same field under a
                // function with a STRING result shows the text field. With no field selected, the
                // text field is used even when a function is set.
                Field field = (Field)jComboBoxPrimaryField.getSelectedItem();
                if(field != null) {
                    FieldType fieldType = (primaryFunction == null) ? field.getFieldType() : primaryFunction.getResultType();
                    if(fieldType == FieldType.BOOLEAN) {
                        jComboBoxSecondaryBooleanValue.setVisible(true);
                        jTextFieldSecondaryValue.setVisible(false);
                    }
                    else {
                        jComboBoxSecondaryBooleanValue.setVisible(false);
                        jTextFieldSecondaryValue.setVisible(true);
                    }
                }
                else {
                    jTextFieldSecondaryValue.setVisible(true);
                    jComboBoxSecondaryBooleanValue.setVisible(false);
                }
                break;
            }

            case WILDCARD:
            case REGEX: {
                jLabelComparedType.setVisible(true);
                jTextFieldSecondaryValue.setVisible(true);
                jComboBoxSecondaryField.setVisible(false);
                jComboBoxSecondaryBooleanValue.setVisible(false);
                jLabelComparedFunction.setVisible(false);
                jComboBoxSecondaryFunction.setVisible(false);
                jButtonToggleSecondaryFunction.setVisible(false);
                break;
            }

            case FIELD: {
                // FIELD mode shows the field combo and the function toggle; the compared function
                // label and combo appear only while comparedFunctionEnabled is on.
                jLabelComparedType.setVisible(true);
                jTextFieldSecondaryValue.setVisible(false);
                jComboBoxSecondaryBooleanValue.setVisible(false);
                jComboBoxSecondaryField.setVisible(true);
                jButtonToggleSecondaryFunction.setVisible(true);
                if(comparedFunctionEnabled) {
                    jLabelComparedFunction.setVisible(true);
                    jComboBoxSecondaryFunction.setVisible(true);
                }
                else {
                    jLabelComparedFunction.setVisible(false);
                    jComboBoxSecondaryFunction.setVisible(false);
                }
                break;
            }

            default:
                // Reached only if ComparedType gets a constant that this switch does not handle.
                throw new RuntimeException("Unsupported ConditionPart.ComparedType: " + comparedType);
            }
        }

        // Visibility changes alter the grid, so the dialog is laid out and painted again.
        validate();
        repaint();
    }

    /** Retorna os tipos de valor comparado possíveis */
    private static List<ComparedType> getPossibleComparedTypes(Field field, Function function, Operator operator) {
        // Null checks take no operand, so no compared type applies. Collections.emptyList is
        // immutable, and callers only read it.
        if(operator == Operator.IS_NULL || operator == Operator.IS_NOT_NULL) {
            return Collections.emptyList();
        }

        // VALUE and FIELD are offered for every operator that reaches this point.
        List<ComparedType> possibleComparedTypes = new ArrayList<>();
        possibleComparedTypes.add(ComparedType.VALUE);
        possibleComparedTypes.add(ComparedType.FIELD);

        // With no operator chosen, or NONE, every type is offered so the user can pick one first.
        if(operator == null || operator == Operator.NONE) {
            possibleComparedTypes.add(ComparedType.WILDCARD);
            possibleComparedTypes.add(ComparedType.REGEX);
        }
        else {
            // Patterns are allowed only for equality tests on text. For example, EQUALS on a
            // STRING field gives VALUE, FIELD, WILDCARD and REGEX, while EQUALS on any other type
            // gives just VALUE and FIELD. The function's result type takes precedence over the
            // field's type.
            switch(operator) {
            case EQUALS:
            case NOT_EQUALS: {
                FieldType fieldType = null;
                if(function != null) {
                    fieldType = function.getResultType();
                }
                else if(field != null) {
                    fieldType = field.getFieldType();
                }
                if(fieldType == FieldType.STRING) {
                    possibleComparedTypes.add(ComparedType.WILDCARD);
                    possibleComparedTypes.add(ComparedType.REGEX);
                }
                break;
            }

            // Ordering comparisons keep only VALUE and FIELD.
            case GREATER_THAN:
            case GREATER_THAN_OR_EQUALS:
            case LESS_THAN:
            case LESS_THAN_OR_EQUALS: {
                break;
            }

            default:
                // Any operator not listed here throws, so a new Operator constant must be added to
                // this switch before it can be chosen.
                throw new RuntimeException("Unsupported Operator: " + operator);
            }
        }

        return possibleComparedTypes;
    }

    /**
     * Configura os tipos de valor comparado a ser comparado possíveis
     */
    private void configureComparedTypes() {
        Operator comparizonOperator = (Operator)jComboBoxComparizonOperator.getSelectedItem();
        // Null-check operators hide the whole chooser. Its selection is left as it is, and the OK
        // handler ignores it for these operators.
        if(comparizonOperator == Operator.IS_NULL || comparizonOperator == Operator.IS_NOT_NULL) {
            jComboBoxComparedType.setVisible(false);
        }
        else {
            Field field = (Field)jComboBoxPrimaryField.getSelectedItem();
            List<ComparedType> comparedTypes = getPossibleComparedTypes(field, primaryFunction, comparizonOperator);

            // Remembered before removeAllItems clears the selection.
            ComparedType currentComparedType = (ComparedType)jComboBoxComparedType.getSelectedItem();
            jComboBoxComparedType.removeAllItems();
            jComboBoxComparedType.addItem(null);
            GuiHelper.fillComboBox(jComboBoxComparedType, comparedTypes);
            // Keeps the earlier type when it is still allowed. For example, switching from EQUALS
            // on a STRING field to GREATER_THAN removes WILDCARD and REGEX, so a selected REGEX
            // becomes null.
            if(comparedTypes.contains(currentComparedType)) {
                jComboBoxComparedType.setSelectedItem(currentComparedType);
            }
            else {
                jComboBoxComparedType.setSelectedItem(null);
            }
            jComboBoxComparedType.setVisible(true);
        }

        validate();
        repaint();
    }

    /** Se a função secundária é incompatível com o campo, exibe um label avisando */
    private void configureSecondaryFunctionIncompatibility() {
        // Reads only the function's first input, the slot the compared field goes into on OK. The
        // label is a warning; validateData does not check it.
        Field comparedField = (Field)jComboBoxSecondaryField.getSelectedItem();
        if(comparedField == null || secondaryFunction == null) {
            jLabelIncompatibleSecondaryFunction.setVisible(false);
        }
        else {
            // Se a função não aceita o tipo de campo selecionado, exibe aviso
            if(secondaryFunction.getInputs().get(0).getValidTypes().contains(comparedField.getFieldType())) {
                jLabelIncompatibleSecondaryFunction.setVisible(false);
            }
            else {
                jLabelIncompatibleSecondaryFunction.setVisible(true);
            }
        }
    }

    /** Se a função primária é incompatível com o campo, exibe um label avisando */
    private void configurePrimaryFunctionIncompatibility() {
        // Same check for the primary side: the selected field's type must be in the first input's
        // valid types, otherwise the red label shows.
        Field field = (Field)jComboBoxPrimaryField.getSelectedItem();
        if(field == null || primaryFunction == null) {
            jLabelIncompatiblePrimaryFunction.setVisible(false);
        }
        else {
            // Se a função não aceita o tipo de campo selecionado, exibe aviso
            if(primaryFunction.getInputs().get(0).getValidTypes().contains(field.getFieldType())) {
                jLabelIncompatiblePrimaryFunction.setVisible(false);
            }
            else {
                jLabelIncompatiblePrimaryFunction.setVisible(true);
            }
        }
    }

    /**
     * Valida o preenchimento do formulário
     */
    private boolean validateData() {
        // Checks run in this order and stop at the first failure with a warning. The primary field
        // is required even when a function is set, because it becomes that function's input.
        if(jComboBoxPrimaryField.getSelectedItem() == null) {
            GuiHelper.showWarning(this, "Selecione um campo.");
            return false;
        }

        if(jComboBoxComparizonOperator.getSelectedItem() == null) {
            GuiHelper.showWarning(this, "Selecione um operador.");
            return false;
        }

        // The text field counts only while shown, and text that is empty after trim, such as
        // spaces alone, is rejected.
        if(jTextFieldSecondaryValue.isEnabled() && jTextFieldSecondaryValue.isVisible() && jTextFieldSecondaryValue.getText().trim().equals("")) {
            GuiHelper.showWarning(this, "Preencha a valor a ser comparado.");
            return false;
        }

        // The compared field is required only while FIELD mode shows its combo.
        if(jComboBoxSecondaryField.isEnabled() && jComboBoxSecondaryField.isVisible() && jComboBoxSecondaryField.getSelectedItem() == null) {
            GuiHelper.showWarning(this, "Selecione um campo a ser comparado.");
            return false;
        }

        return true;
    }

    /**
     * Ativa/desativa a função
     */
    private void toggleFunction() {
        // Flips the primary function row using the state held in functionEnabled.
        enablePrimaryFunction(!functionEnabled);
    }

    /**
     * @param enable
     */
    private void enablePrimaryFunction(boolean enable) {
        // Turning the row on or off both drop any chosen function and clear the combo, so a toggle
        // always starts with no function.
        primaryFunction = null;
        jLabelFunction.setVisible(enable);
        jComboBoxPrimaryFunction.setVisible(enable);
        jComboBoxPrimaryFunction.setSelectedItem(null);
        if(enable) {
            jButtonTogglePrimaryFunction.setIcon(AppUiIcons.REMOVE);
        }
        else {
            jButtonTogglePrimaryFunction.setIcon(AppUiIcons.ADD);
        }
        jLabelIncompatiblePrimaryFunction.setVisible(false);
        functionEnabled = enable;
        // Operators are recomputed last, because dropping the function changes the primary type
        // back to the field's own type.
        configureComparizonOperator();
    }

    /**
     * Ativa/desativa a função
     */
    private void toggleComparedFunction() {
        enableSecondaryFunction(!comparedFunctionEnabled);
    }

    /**
     * @param enable
     */
    private void enableSecondaryFunction(boolean enable) {
        // Unlike the primary side, nothing is recomputed here, because operators and compared
        // types depend only on the primary side.
        secondaryFunction = null;
        jLabelComparedFunction.setVisible(enable);
        jComboBoxSecondaryFunction.setVisible(enable);
        jComboBoxSecondaryFunction.setSelectedItem(null);
        if(enable) {
            jButtonToggleSecondaryFunction.setIcon(AppUiIcons.REMOVE);
        }
        else {
            jButtonToggleSecondaryFunction.setIcon(AppUiIcons.ADD);
        }
        jLabelIncompatibleSecondaryFunction.setVisible(false);
        comparedFunctionEnabled = enable;
    }

    /** This method is called from within the constructor to initialize the form. */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanelMain = new JPanel();
        jPanelData = new JPanel();
        jLabelField = new JLabel();
        jPanelComparedData = new JPanel();
        jTextFieldSecondaryValue = new JTextField();
        jComboBoxSecondaryBooleanValue = new JComboBox<>();
        jComboBoxSecondaryField = new JComboBox<>();
        jLabelOperator = new JLabel();
        jComboBoxPrimaryField = new JComboBox<>();
        jComboBoxPrimaryFunction = new JComboBox<>();
        jComboBoxSecondaryFunction = new JComboBox<>();
        jPanelFiller = new JPanel();
        jLabelMessage = new JLabel();
        jButtonTogglePrimaryFunction = new JButton();
        jLabelFunction = new JLabel();
        jLabelComparedFunction = new JLabel();
        jButtonToggleSecondaryFunction = new JButton();
        jLabelComparedType = new JLabel();
        jPanelOperation = new JPanel();
        jComboBoxComparizonOperator = new JComboBox<>();
        jPanelComparedType = new JPanel();
        jComboBoxComparedType = new JComboBox<>();
        jLabelIncompatibleSecondaryFunction = new JLabel();
        jLabelIncompatiblePrimaryFunction = new JLabel();
        jPanelButtons = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        // Closing through the window frame disposes the dialog without calling closeOkDialog.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The bundle is loaded directly by path for the labels here, while the key and focus
        // handlers read their warning text through AppUiBundle.
        ResourceBundle bundle = ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle"); // NOI18N
        setTitle(bundle.getString("ConditionPartsEditDialog_TITLE")); // NOI18N
        setMinimumSize(new Dimension(450, 360));

        jPanelMain.setLayout(new BorderLayout());

        jPanelData.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // jPanelData uses column 0 for labels and columns 1 and 2 for inputs. Its rows are: 0
        // field, 1 function, 2 function toggle and warning, 3 operator with compared type, 4
        // compared value, 5 compared function, 6 its toggle and warning, and 7 a filler holding
        // the message.
        jPanelData.setLayout(new GridBagLayout());

        jLabelField.setText(bundle.getString("ConditionPartsEditDialog_LABEL_FIELD")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelData.add(jLabelField, gridBagConstraints);

        jPanelComparedData.setLayout(new GridBagLayout());

        // Focus loss and key release both rerun the wildcard-character check on the text; key
        // typed has an empty handler.
        jTextFieldSecondaryValue.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                jTextFieldSecondaryValueFocusLost(evt);
            }
        });
        jTextFieldSecondaryValue.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTextFieldSecondaryValueKeyTyped(evt);
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                jTextFieldSecondaryValueKeyReleased(evt);
            }
        });
        // The text field, boolean combo and field combo share row 0 of jPanelComparedData in
        // columns 0 to 2, each with weightx 1.0. configureSecondaryComponents keeps at most one of
        // them visible.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelComparedData.add(jTextFieldSecondaryValue, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelComparedData.add(jComboBoxSecondaryBooleanValue, gridBagConstraints);

        jComboBoxSecondaryField.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxSecondaryFieldItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelComparedData.add(jComboBoxSecondaryField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelData.add(jPanelComparedData, gridBagConstraints);

        jLabelOperator.setText(bundle.getString("ConditionPartsEditDialog_LABEL_OPERATOR")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The 24-pixel top and bottom insets set the operator row apart from the field rows above
        // and below it; the operator combo uses the same insets.
        gridBagConstraints.insets = new Insets(24, 4, 24, 4);
        jPanelData.add(jLabelOperator, gridBagConstraints);

        jComboBoxPrimaryField.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxPrimaryFieldItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelData.add(jComboBoxPrimaryField, gridBagConstraints);

        jComboBoxPrimaryFunction.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxPrimaryFunctionItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelData.add(jComboBoxPrimaryFunction, gridBagConstraints);

        jComboBoxSecondaryFunction.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxSecondaryFunctionItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelData.add(jComboBoxSecondaryFunction, gridBagConstraints);

        jPanelFiller.setLayout(new BorderLayout());

        jLabelMessage.setForeground(Color.red);
        // Placeholder text only: the constructor hides this label, and the key and focus handlers
        // set the real warning text before showing it.
        jLabelMessage.setText("jLabelMessage");
        jPanelFiller.add(jLabelMessage, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // weighty 1.0 lets this filler take all spare height, so the rows above stay at the top
        // and the message sits below them.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 7, 0, 0);
        jPanelData.add(jPanelFiller, gridBagConstraints);

        // Starts with the ADD icon; the two enable methods swap it between ADD and REMOVE.
        jButtonTogglePrimaryFunction.setIcon(AppUiIcons.ADD);
        jButtonTogglePrimaryFunction.setText(bundle.getString("ConditionPartsEditDialog_BUTTON_FUNCTION")); // NOI18N
        jButtonTogglePrimaryFunction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonTogglePrimaryFunctionActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelData.add(jButtonTogglePrimaryFunction, gridBagConstraints);

        jLabelFunction.setText(bundle.getString("ConditionPartsEditDialog_LABEL_FUNCTION")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelData.add(jLabelFunction, gridBagConstraints);

        jLabelComparedFunction.setText(bundle.getString("ConditionPartsEditDialog_LABEL_FUNCTION")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelData.add(jLabelComparedFunction, gridBagConstraints);

        // No icon is set here; the constructor's call to enableSecondaryFunction(false) gives this
        // button the ADD icon.
        jButtonToggleSecondaryFunction.setText(bundle.getString("ConditionPartsEditDialog_BUTTON_FUNCTION")); // NOI18N
        jButtonToggleSecondaryFunction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonToggleSecondaryFunctionActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelData.add(jButtonToggleSecondaryFunction, gridBagConstraints);

        jLabelComparedType.setText(bundle.getString("ConditionPartsEditDialog_LABEL_VALUE")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelData.add(jLabelComparedType, gridBagConstraints);

        jPanelOperation.setLayout(new GridBagLayout());

        jComboBoxComparizonOperator.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxComparizonOperatorItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(24, 4, 24, 4);
        jPanelOperation.add(jComboBoxComparizonOperator, gridBagConstraints);

        jPanelComparedType.setLayout(new BorderLayout());

        jComboBoxComparedType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxComparedTypeItemStateChanged(evt);
            }
        });
        jPanelComparedType.add(jComboBoxComparedType, BorderLayout.CENTER);

        // No gridx or gridy is set, so GridBagConstraints.RELATIVE places the compared-type panel
        // right after the operator combo in the same row, and weightx 1.0 gives it the spare
        // width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        jPanelOperation.add(jPanelComparedType, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        jPanelData.add(jPanelOperation, gridBagConstraints);

        jLabelIncompatibleSecondaryFunction.setForeground(Color.red);
        jLabelIncompatibleSecondaryFunction.setText(bundle.getString("ConditionPartsEditDialog_LABEL_INCOMPATIBLE_FUNCTION")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new Insets(0, 8, 4, 4);
        jPanelData.add(jLabelIncompatibleSecondaryFunction, gridBagConstraints);

        jLabelIncompatiblePrimaryFunction.setForeground(Color.red);
        jLabelIncompatiblePrimaryFunction.setText(bundle.getString("ConditionPartsEditDialog_LABEL_INCOMPATIBLE_FUNCTION")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Shares row 2 with the primary toggle button in column 2, so the warning appears beside
        // the button.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(4, 8, 4, 4);
        jPanelData.add(jLabelIncompatiblePrimaryFunction, gridBagConstraints);

        jPanelMain.add(jPanelData, BorderLayout.CENTER);

        jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jButtonOk.setText(bundle.getString("ACTION_OK")); // NOI18N
        jButtonOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonOk);

        jButtonCancel.setText(bundle.getString("ACTION_CANCEL")); // NOI18N
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonCancel);

        jPanelMain.add(jPanelButtons, BorderLayout.PAGE_END);

        getContentPane().add(jPanelMain, BorderLayout.CENTER);

        pack();
    }

    /**
     * Cancela as alterações
     * @param evt
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // Nothing has been written to the condition before OK, so closing with false leaves it as
        // it was loaded.
        closeOkDialog(false);
    }

    /**
     * Aceita as alterações
     * @param evt
     */
    private void jButtonOkActionPerformed(ActionEvent evt) {
        // Any exception from the checks or from rebuilding the parts is shown as an error, and the
        // dialog stays open.
        try {
            if(validateData()) {
                // Copies of the condition as it was, put back if the edited condition fails
                // validation, so Cancel still leaves it unchanged.
                Part oldPrimaryPart = NodeUtil.clone(condition.getPrimaryPart());
                // The primary part is cloned without a null check because setConditionPart refuses
                // a null primary; the secondary part can be null for null-check conditions.
                Part oldSecondaryPart = condition.getSecondaryPart() == null ? null : NodeUtil.clone(condition.getSecondaryPart());
                Operator oldComparizonOperator = condition.getComparizonOperator();

                // Configura a parte primária
                Field primaryField = (Field)jComboBoxPrimaryField.getSelectedItem();
                // A part of the needed class is reused, and only its function and first input are
                // changed, so further input definitions on an existing FunctionPart stay.
                // Otherwise a new empty part replaces it. For example, a FieldPart primary with a
                // function now chosen becomes a new FunctionPart whose first input is the selected
                // field.
                if(primaryFunction != null) {
                    if(!(condition.getPrimaryPart() instanceof FunctionPart)) {
                        condition.setPrimaryPart(new FunctionPart());
                    }
                    FunctionPart primaryFunctionPart = (FunctionPart)condition.getPrimaryPart();
                    primaryFunctionPart.setFunction(primaryFunction);
                    if(primaryFunctionPart.getInputDefinitions().isEmpty()) {
                        primaryFunctionPart.getInputDefinitions().add(new InputDefinition(primaryField));
                    }
                    else {
                        primaryFunctionPart.getInputDefinitions().set(0, new InputDefinition(primaryField));
                    }
                    condition.setPrimaryPart(primaryFunctionPart);
                }
                else {
                    if(!(condition.getPrimaryPart() instanceof FieldPart)) {
                        condition.setPrimaryPart(new FieldPart());
                    }
                    FieldPart primaryFieldPart = (FieldPart)condition.getPrimaryPart();
                    primaryFieldPart.setField(primaryField);
                }

                Operator comparizonOperator = (Operator)jComboBoxComparizonOperator.getSelectedItem();
                condition.setComparizonOperator(comparizonOperator);

                // Configura o valor a ser comparado
                if(comparizonOperator == Operator.IS_NULL || comparizonOperator == Operator.IS_NOT_NULL) {
                    condition.setSecondaryPart(null);
                }
                else {
                    // With a binary operator but no compared type selected, the switch is skipped
                    // and the secondary part keeps its current value.
                    ComparedType comparedType = (ComparedType)jComboBoxComparedType.getSelectedItem();
                    if(comparedType != null) {
                        switch(comparedType) {
                        case VALUE: {
                            if(!(condition.getSecondaryPart() instanceof ValuePart)) {
                                condition.setSecondaryPart(new ValuePart());
                            }
                            ValuePart secondaryValuePart = (ValuePart)condition.getSecondaryPart();
                            // The value part takes the primary part's result type. This is why the
                            // primary side is built first: the type already reflects a function
                            // set above.
                            secondaryValuePart.setFieldType(condition.getPrimaryPart().getResultType());
                            // The visible widget supplies the value: the text field, else the
                            // boolean combo, giving "1" or "0". If neither is visible, the stored
                            // value is left unchanged.
                            if(jTextFieldSecondaryValue.isVisible()) {
                                secondaryValuePart.setValue(jTextFieldSecondaryValue.getText());
                            }
                            else if(jComboBoxSecondaryBooleanValue.isVisible()) {
                                secondaryValuePart.setValue(jComboBoxSecondaryBooleanValue.getSelectedItem().toString());
                            }
                            break;
                        }

                        // Wildcard and regex parts store the raw text as typed; whether it is a
                        // valid pattern is left to condition.validate below.
                        case WILDCARD: {
                            if(!(condition.getSecondaryPart() instanceof WildcardPart)) {
                                condition.setSecondaryPart(new WildcardPart());
                            }
                            WildcardPart secondaryWildcardPart = (WildcardPart)condition.getSecondaryPart();
                            secondaryWildcardPart.setPattern(jTextFieldSecondaryValue.getText());
                            break;
                        }

                        case REGEX: {
                            if(!(condition.getSecondaryPart() instanceof RegexPart)) {
                                condition.setSecondaryPart(new RegexPart());
                            }
                            RegexPart secondaryRegexPart = (RegexPart)condition.getSecondaryPart();
                            secondaryRegexPart.setPattern(jTextFieldSecondaryValue.getText());
                            break;
                        }

                        case FIELD: {
                            Field secondaryField = (Field)jComboBoxSecondaryField.getSelectedItem();
                            // The compared side is built like the primary side. With a function
                            // set, the selected field becomes the first input of a reused or new
                            // FunctionPart; without one, a plain FieldPart holds the field.
                            if(secondaryFunction != null) {
                                if(!(condition.getSecondaryPart() instanceof FunctionPart)) {
                                    condition.setSecondaryPart(new FunctionPart());
                                }
                                FunctionPart secondaryFunctionPart = (FunctionPart)condition.getSecondaryPart();
                                secondaryFunctionPart.setFunction(secondaryFunction);
                                if(secondaryFunctionPart.getInputDefinitions().isEmpty()) {
                                    secondaryFunctionPart.getInputDefinitions().add(new InputDefinition(secondaryField));
                                }
                                else {
                                    secondaryFunctionPart.getInputDefinitions().set(0, new InputDefinition(secondaryField));
                                }
                                condition.setSecondaryPart(secondaryFunctionPart);
                            }
                            else {
                                if(!(condition.getSecondaryPart() instanceof FieldPart)) {
                                    condition.setSecondaryPart(new FieldPart());
                                }
                                FieldPart secondaryFieldPart = (FieldPart)condition.getSecondaryPart();
                                secondaryFieldPart.setField(secondaryField);
                            }
                            break;
                        }

                        default:
                            throw new RuntimeException("Unsupported ComparedType: " + comparedType);
                        }
                    }
                }

                try {
                    // The condition has already been edited in place when this runs. A validation
                    // failure puts the previous parts and operator back, shows a warning and keeps
                    // the dialog open with the edits in its widgets. Any other exception is
                    // reported as an error.
                    condition.validate();
                }
                catch(InvalidNodeException ex) {
                    condition.setPrimaryPart(oldPrimaryPart);
                    condition.setSecondaryPart(oldSecondaryPart);
                    condition.setComparizonOperator(oldComparizonOperator);
                    GuiHelper.showWarning(this, ex.getMessage());
                    return;
                }

                // Se chegou aqui é porque está tudo OK
                closeOkDialog(true);
            }
        }
        catch(Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }

    /**
     * Configura os tipos de valores a comparar possíveis
     * @param evt
     */
    private void jComboBoxComparizonOperatorItemStateChanged(ItemEvent evt) {
        // Only the SELECTED event acts, so the DESELECTED event that comes with each change does
        // not rerun the setup. The widgets are laid out first and then the compared-type list is
        // rebuilt; if that clears the compared type, the compared-type handler lays them out
        // again.
        if(!loading) {
            try {
                if(evt.getStateChange() == ItemEvent.SELECTED) {
                    configureSecondaryComponents();
                    configureComparedTypes();
                }
            }
            catch(Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }

    /**
     * Configura os operadores possíveis para o campo selecionado
     * @param evt
     */
    private void jComboBoxPrimaryFieldItemStateChanged(ItemEvent evt) {
        // Runs on both SELECTED and DESELECTED events. It rebuilds the operators for the new
        // field's type and rechecks the primary function against it.
        if(!loading) {
            configureComparizonOperator();
            configurePrimaryFunctionIncompatibility();
        }
    }

    /**
     * The wildcard message depends on the compared type, so it is hidden here and shown again at
     * the next key release or focus loss if it still applies.
     */
    private void jComboBoxComparedTypeItemStateChanged(ItemEvent evt) {
        if(!loading) {
            configureSecondaryComponents();
            jLabelMessage.setVisible(false);
        }
    }

    /**
     * Each selection creates a fresh default instance from the chosen spec, so settings of a
     * function loaded from the condition are not carried over. The null entry and DESELECTED
     * events both clear primaryFunction before the operators and warning are recomputed.
     */
    private void jComboBoxPrimaryFunctionItemStateChanged(ItemEvent evt) {
        if(!loading) {
            if(evt.getStateChange() == ItemEvent.SELECTED) {
                Spec functionSpec = (Spec)jComboBoxPrimaryFunction.getSelectedItem();
                if(functionSpec != null) {
                    primaryFunction = (Function)NodeBuilder.createDefaultInstance(functionSpec);
                }
                else {
                    primaryFunction = null;
                }
            }
            else if(evt.getStateChange() == ItemEvent.DESELECTED) {
                primaryFunction = null;
            }
            configureComparizonOperator();
            configurePrimaryFunctionIncompatibility();
        }
    }

    /**
     * The compared function affects only its own warning label; operators and compared types come
     * from the primary side alone.
     */
    private void jComboBoxSecondaryFunctionItemStateChanged(ItemEvent evt) {
        if(!loading) {
            if(evt.getStateChange() == ItemEvent.SELECTED) {
                Spec functionSpec = (Spec)jComboBoxSecondaryFunction.getSelectedItem();
                if(functionSpec != null) {
                    secondaryFunction = (Function)NodeBuilder.createDefaultInstance(functionSpec);
                }
                else {
                    secondaryFunction = null;
                }
            }
            else if(evt.getStateChange() == ItemEvent.DESELECTED) {
                secondaryFunction = null;
            }
            configureSecondaryFunctionIncompatibility();
        }
    }

    private void jButtonTogglePrimaryFunctionActionPerformed(ActionEvent evt) {
        toggleFunction();
    }

    private void jButtonToggleSecondaryFunctionActionPerformed(ActionEvent evt) {
        toggleComparedFunction();
    }

    /**
     * Configura a compatibilidade do campo de comparação com a função aplicada
     * @param evt
     */
    private void jComboBoxSecondaryFieldItemStateChanged(ItemEvent evt) {
        // A new compared field can match or break the chosen compared function's first input, so
        // the warning is checked again.
        if(!loading) {
            configureSecondaryFunctionIncompatibility();
        }
    }

    private void jTextFieldSecondaryValueKeyTyped(KeyEvent evt) {
    }

    /**
     * Warns when the text holds * or ? while the compared type is VALUE or FIELD, since those
     * characters act as patterns only under WILDCARD. For example, "ab*" with VALUE shows the
     * message, and the same text with WILDCARD or REGEX hides it. With no compared type selected,
     * the label keeps its state.
     */
    private void jTextFieldSecondaryValueFocusLost(FocusEvent evt) {
        if(!loading) {
            if(jTextFieldSecondaryValue != null) {
                String value = jTextFieldSecondaryValue.getText();
                Object selected = jComboBoxComparedType.getSelectedItem();
                if(selected != null) {
                    ComparedType comparedType = (ComparedType)selected;
                    if(comparedType == ComparedType.WILDCARD || comparedType == ComparedType.REGEX) {
                        jLabelMessage.setVisible(false);
                    }
                    else {
                        if(value.indexOf("*") >= 0 || value.indexOf("?") >= 0) {
                            jLabelMessage.setText(AppUiBundle.getString("ConditionPartsEditDialog_LABEL_WILDCARD_CHAR_WARNING"));
                            jLabelMessage.setVisible(true);
                        }
                        else {
                            jLabelMessage.setVisible(false);
                        }
                    }
                }
            }
            else {
                jLabelMessage.setVisible(false);
            }
        }
    }

    /**
     * Runs the same check as focus loss on every key release, so the warning follows the text
     * while it is being typed.
     */
    private void jTextFieldSecondaryValueKeyReleased(KeyEvent evt) {
        if(!loading) {
            if(jTextFieldSecondaryValue != null) {
                String value = jTextFieldSecondaryValue.getText();
                Object selected = jComboBoxComparedType.getSelectedItem();
                if(selected != null) {
                    ComparedType comparedType = (ComparedType)selected;
                    if(comparedType == ComparedType.WILDCARD || comparedType == ComparedType.REGEX) {
                        jLabelMessage.setVisible(false);
                    }
                    else {
                        if(value.indexOf("*") >= 0 || value.indexOf("?") >= 0) {
                            jLabelMessage.setText(AppUiBundle.getString("ConditionPartsEditDialog_LABEL_WILDCARD_CHAR_WARNING"));
                            jLabelMessage.setVisible(true);
                        }
                        else {
                            jLabelMessage.setVisible(false);
                        }
                    }
                }
            }
            else {
                jLabelMessage.setVisible(false);
            }
        }
    }
}
