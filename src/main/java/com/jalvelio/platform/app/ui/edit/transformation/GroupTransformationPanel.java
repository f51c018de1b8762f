/*
 * Builds a Swing editor for a GroupTransformation: a split pane with the grouped fields list on
 * the left and, on the right, tabs for measures (with the count-field checkbox) and for calculated
 * fields. The constructor creates the empty layout and sub-panels, and setGroupTransformation then
 * binds them to one transformation's lists. setGroupTransformation must run before the checkbox is
 * used, since its handler writes straight to that transformation. selectChildNode lets outside
 * code reveal a given child node, and opens the shared calculated field dialog when the node is a
 * calculated field or lies inside one.
 */
package com.jalvelio.platform.app.ui.edit.transformation;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.edit.NodeReferencesEditPanel;
import com.jalvelio.platform.app.ui.edit.NodesEditPanel;
import com.jalvelio.platform.app.ui.edit.lang.CalculatedFieldEditDialog;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.lang.CalculatedField;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.node.transformation.GroupedField;
import com.jalvelio.platform.core.node.transformation.Measure;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class GroupTransformationPanel extends JPanel {

	/**
	 * Set only by setGroupTransformation and null until then; the grouped-field callback and the
	 * checkbox handler both read it.
	 */
	private GroupTransformation groupTransformation;
	private NodeReferencesEditPanel groupedFieldsPanel;
	private NodesEditPanel measuresPanel;
	private NodesEditPanel calculatedFieldsPanel;
	private CalculatedFieldEditDialog calculatedFieldEditDialog;

	/**
	 * Passed to the calculated fields list so that its edit action opens the shared dialog; the
	 * cast assumes that list only holds CalculatedField nodes.
	 */
	private class EditCalculatedFieldCallback implements NodesEditPanel.EditCallback {
		@Override
		public void onEditNode(Node node) {
			calculatedFieldEditDialog.showDialog((CalculatedField) node);
		}
	}

	public GroupTransformationPanel() {
		// Must run first, because it creates the container panels that the sub-panels below are
		// added to.
		initComponents();

		GuiBuilder.configureSplitPane(jSplitPane);

		groupedFieldsPanel = new NodeReferencesEditPanel();
		jPanelLeftContent.add(groupedFieldsPanel, BorderLayout.CENTER);

		measuresPanel = new NodesEditPanel();
		jPanelMeasuresList.add(measuresPanel, BorderLayout.CENTER);

		calculatedFieldsPanel = new NodesEditPanel();
		jPanelCalculatedFields.add(calculatedFieldsPanel, BorderLayout.CENTER);

		// One dialog instance is reused for every edit action and for selectChildNode.
		calculatedFieldEditDialog = new CalculatedFieldEditDialog(SwingUtilities.getWindowAncestor(this));
	}

	public void setGroupTransformation(GroupTransformation groupTransformation) {
		this.groupTransformation = groupTransformation;

		// Converts between source fields and the GroupedField wrappers held by the transformation:
		// picking a field wraps it, and showing a reference unwraps it back to its source field.
		NodeReferencesEditPanel.Callback callback = new NodeReferencesEditPanel.Callback() {
			@Override
			public Node newNodeReferenceInstance(Node node) {
				return new GroupedField((Field) node);
			}

			@Override
			public Node getNodeFromReference(Node nodeReference) {
				return ((GroupedField)nodeReference).getSourceField();
			}

			@Override
			public ListMap<? extends Node> getPossibleNodes() {
				// Reads the field through the outer instance at call time, so it always follows
				// whichever transformation was set last.
				return GroupTransformationPanel.this.groupTransformation.getPossibleSourceFields();
			}
		};

		groupedFieldsPanel.init(groupTransformation, groupTransformation.getGroupedFields(), callback, "Campo");

		measuresPanel.setup(groupTransformation, SpecRegistry.get(Measure.class), groupTransformation.getMeasures());

		calculatedFieldsPanel.setup(groupTransformation,
				SpecRegistry.get(CalculatedField.class),
				groupTransformation.getCalculatedFields(),
				new EditCalculatedFieldCallback());

		// Replaces the placeholder text set in initComponents with the display name of the
		// countFieldEnabled property, then mirrors the property's current value.
		jCheckBoxCountFieldEnabled.setText(groupTransformation.getProperties().getById("countFieldEnabled").getName());
		jCheckBoxCountFieldEnabled.setSelected(groupTransformation.isCountFieldEnabled());

		// Resets the divider each time a transformation is bound, so an earlier drag is not kept.
		jSplitPane.setDividerLocation(AppUiConstants.DEFAULT_HORIZONTAL_DIVIDER_LOCATION);
	}

	public void selectChildNode(Node childNode) {
		if (childNode instanceof GroupedField) {
			jTabbedPane1.setSelectedComponent(jPanelMeasures);
			groupedFieldsPanel.selectNodeReference(childNode);
		} else if (childNode instanceof Measure) {
			jTabbedPane1.setSelectedComponent(jPanelMeasures);
			measuresPanel.setSelectedNode(childNode);
		} else if (childNode instanceof CalculatedField) {
			jTabbedPane1.setSelectedComponent(jPanelCalculatedFields);
			calculatedFieldsPanel.setSelectedNode(childNode);
			// Selecting a calculated field also opens its editor dialog right away.
			calculatedFieldEditDialog.showDialog((CalculatedField) childNode);
		} else {
			// the node may belong to the expression of a calculated field
			for (CalculatedField calculatedField : groupTransformation.getCalculatedFields()) {
				// Checks calculated fields in list order; the first whose subtree contains the
				// node is selected, and the dialog opens focused on that node. If none matches,
				// nothing changes.
				if (NodeUtil.isDescendant(calculatedField, childNode)) {
					jTabbedPane1.setSelectedComponent(jPanelCalculatedFields);
					calculatedFieldsPanel.setSelectedNode(calculatedField);
					calculatedFieldEditDialog.showDialog(calculatedField, childNode);
					return;
				}
			}
		}
	}

	private void initComponents() {
		jSplitPane = new JSplitPane();
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jPanelLeftContent = new JPanel();
		jPanel2 = new JPanel();
		jTabbedPane1 = new JTabbedPane();
		jPanelMeasures = new JPanel();
		jCheckBoxCountFieldEnabled = new JCheckBox();
		jPanelMeasuresList = new JPanel();
		jPanelCalculatedFields = new JPanel();

		setLayout(new BorderLayout());

		jPanel1.setLayout(new GridBagLayout());

		// Keeps the label's existing style and only adds bold.
		jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD));
		jLabel1.setText("Campos Agrupados:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(8, 8, 8, 8);
		jPanel1.add(jLabel1, gridBagConstraints);

		jPanelLeftContent.setLayout(new BorderLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// Row 1 takes all extra space, so the grouped fields list fills the left side below the
		// fixed header label.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanel1.add(jPanelLeftContent, gridBagConstraints);

		jSplitPane.setLeftComponent(jPanel1);

		jPanel2.setLayout(new BorderLayout());

		jPanelMeasures.setLayout(new GridBagLayout());

		// Placeholder only; setGroupTransformation overwrites it with the property name.
		jCheckBoxCountFieldEnabled.setText("PROP_COUNT_FIELD_ENABLED");
		jCheckBoxCountFieldEnabled.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxCountFieldEnabledActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(4, 4, 8, 4);
		jPanelMeasures.add(jCheckBoxCountFieldEnabled, gridBagConstraints);

		jPanelMeasuresList.setLayout(new BorderLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// Row 1 stretches, so the measures list fills the tab below the checkbox.
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanelMeasures.add(jPanelMeasuresList, gridBagConstraints);

		jTabbedPane1.addTab("Campos Sumarizados", jPanelMeasures);

		jPanelCalculatedFields.setLayout(new BorderLayout());
		jTabbedPane1.addTab("Campos Calculados", jPanelCalculatedFields);

		jPanel2.add(jTabbedPane1, BorderLayout.CENTER);

		jSplitPane.setRightComponent(jPanel2);

		add(jSplitPane, BorderLayout.CENTER);
	} 

	private JCheckBox jCheckBoxCountFieldEnabled;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanelCalculatedFields;
	private JPanel jPanelLeftContent;
	private JPanel jPanelMeasures;
	private JPanel jPanelMeasuresList;
	private JSplitPane jSplitPane;
	private JTabbedPane jTabbedPane1;

	private void jCheckBoxCountFieldEnabledActionPerformed(ActionEvent evt) {
		// Writes the checkbox state straight to the model, so groupTransformation must already be
		// set.
		groupTransformation.setCountFieldEnabled(jCheckBoxCountFieldEnabled.isSelected());
	}
}
