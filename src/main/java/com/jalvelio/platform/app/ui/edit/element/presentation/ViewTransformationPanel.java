/*
 * Lets the user choose between no transformation and a group transformation for a transformable
 * node, and embeds a group transformation editor for the second case. setTransformableNode aligns
 * the radio buttons and the embedded editor with the node's current transformation. The radio
 * handlers then write into the node, setting its transformation to null or to a fresh default
 * group transformation, and swap the editor to match. setTransformableNode must therefore run
 * before either radio is clicked. Both paths share the jPanelTranformation container and the
 * groupTransformationPanel field.
 */
package com.jalvelio.platform.app.ui.edit.element.presentation;

import com.jalvelio.platform.app.ui.edit.transformation.GroupTransformationPanel;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.node.transformation.TransformableNode;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Painel de definição de transformação de visão.
 */
public class ViewTransformationPanel extends JPanel {
    /**
     * Nodo transformável.
     */
    private TransformableNode transformableNode;

    /**
     * Grupo dos botões de seleção de transformação.
     */
    private ButtonGroup radioButtonGroup;

    /**
     * Painel de transformação de agrupamento.
     */
    private GroupTransformationPanel groupTransformationPanel;

    private JPanel jPanelOptions;
    /**
     * BorderLayout container whose center holds the current group transformation editor, or stays
     * empty when there is no transformation.
     */
    private JPanel jPanelTranformation;
    private JRadioButton jRadioButtonGroupTransformation;
    private JRadioButton jRadioButtonNoTranformation;

    /**
     * Construtor.
     */
    public ViewTransformationPanel() {
        initComponents();
        // The group is built after initComponents because the radios are created there. It makes
        // the two radios exclusive.
        radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(jRadioButtonNoTranformation);
        radioButtonGroup.add(jRadioButtonGroupTransformation);
    }

    /**
     * Atualiza a visão transformável editada no painel.
     * @param transformableNode Nodo transformável.
     */
    public void setTransformableNode(TransformableNode transformableNode) {
        this.transformableNode = transformableNode;
        // Clears the previous node's editor so editors do not pile up when the panel is reused for
        // another node.
        jPanelTranformation.removeAll();
        // Any other transformation, null included, falls to the else branch and is shown as no
        // transformation.
        if (transformableNode.getTransformation() instanceof GroupTransformation) {
            groupTransformationPanel = new GroupTransformationPanel();
            groupTransformationPanel.setGroupTransformation((GroupTransformation) transformableNode.getTransformation());
            jPanelTranformation.add(groupTransformationPanel, BorderLayout.CENTER);
            // A programmatic setSelected does not fire ActionListeners, so loading a node never
            // replaces its existing transformation.
            jRadioButtonGroupTransformation.setSelected(true);
        } else {
            jRadioButtonNoTranformation.setSelected(true);
        }
    }

    /**
     * Seleciona um nodo filho para edição.
     * @param childNode Nodo.
     */
    public void selectChildNode(Node childNode) {
        // Precondition: a group transformation must have been shown, since only then is
        // groupTransformationPanel assigned.
        groupTransformationPanel.selectChildNode(childNode);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanelOptions = new JPanel();
        jRadioButtonNoTranformation = new JRadioButton();
        jRadioButtonGroupTransformation = new JRadioButton();
        jPanelTranformation = new JPanel();

        // The outer grid puts the options in row 0 and the transformation container in row 1.
        setLayout(new GridBagLayout());

        jPanelOptions.setLayout(new GridBagLayout());

        jRadioButtonNoTranformation.setText("Campos da entidade");
        jRadioButtonNoTranformation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonNoTranformationActionPerformed(evt);
            }
        });
        // The first radio takes the default grid cell, and the second is placed at gridx 0, gridy
        // 1 below it. Both get a 2-pixel inset.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelOptions.add(jRadioButtonNoTranformation, gridBagConstraints);

        jRadioButtonGroupTransformation.setText("Agrupar campos");
        jRadioButtonGroupTransformation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonGroupTransformationActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelOptions.add(jRadioButtonGroupTransformation, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        add(jPanelOptions, gridBagConstraints);

        jPanelTranformation.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Fill BOTH with weights of 1.0 gives all extra space to the editor row. The options row
        // has zero weights and keeps its natural size.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelTranformation, gridBagConstraints);

    }//GEN-END:initComponents

    private void jRadioButtonNoTranformationActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonNoTranformationActionPerformed
        try {
            jPanelTranformation.removeAll();
            // Validate and repaint are needed because the container is already on screen when its
            // child is removed.
            jPanelTranformation.validate();
            jPanelTranformation.repaint();
            // Discards the node's current transformation, including any group definition built so
            // far.
            transformableNode.setTransformation(null);
        } catch (Exception ex) {
            // Failures are reported in an error dialog instead of propagating out of the event
            // handler.
            GuiHelper.showError(this, "Erro na definição da transformação.", ex);
        }
    }//GEN-LAST:event_jRadioButtonNoTranformationActionPerformed

    private void jRadioButtonGroupTransformationActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonGroupTransformationActionPerformed
        try {
            jPanelTranformation.removeAll();
            // A click always creates a new default transformation. Clicking the already-selected
            // radio again also fires this handler and replaces the existing group transformation
            // with a blank one.
            GroupTransformation groupTransformation = NodeBuilder.createDefaultInstance(GroupTransformation.class);
            GroupTransformationPanel panel = new GroupTransformationPanel();
            // Updating the field keeps selectChildNode pointed at the editor that is actually
            // displayed.
            groupTransformationPanel = panel;
            panel.setGroupTransformation(groupTransformation);
            transformableNode.setTransformation(groupTransformation);
            jPanelTranformation.add(panel, BorderLayout.CENTER);
            jPanelTranformation.validate();
            jPanelTranformation.repaint();
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na definição da transformação.", ex);
        }
    }//GEN-LAST:event_jRadioButtonGroupTransformationActionPerformed

}
