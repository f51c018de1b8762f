/*
 * Lets the user choose how an element is loaded: as a list of chosen fields, handled by
 * FieldsToDisplayPanel, or, for Entity elements only, through one of the entity's presentations
 * picked in a combo box. Two radio buttons in one ButtonGroup switch modes, and their item
 * listeners show or hide the field list and enable or disable the combo. setElement must run
 * before updateModel, which re-resolves the element by id in a new model and reloads the
 * presentations while keeping the current pick. Results are read through getSelectedFields and
 * getSelectedPresentation.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.IconifiableListRenderer;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ElementExibitionConfigPanel extends javax.swing.JPanel {
    /**
     * Creates new form ElementExibitionConfigPanel
     */
    public ElementExibitionConfigPanel() {
        // initComponents must run first because it creates every component used below.
        initComponents();
        // The group makes the two radios exclusive. Selecting one therefore fires DESELECTED on
        // the other, which drives the item handlers.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(jRadioButtonPresentation);
        buttonGroup.add(jRadioButtonListView);
        jRadioButtonListView.setSelected(true);
        // This clears the placeholder items that the generated form puts in the combo.
        jComboBoxPresentation.removeAllItems();
        jComboBoxPresentation.setRenderer(new IconifiableListRenderer());
        // The combo stays disabled until the presentation radio is selected.
        jComboBoxPresentation.setEnabled(false);
        fieldsToDisplayPanel = new FieldsToDisplayPanel();
        // Placed in the BorderLayout centre of the list-view panel, so hiding that panel hides the
        // field chooser.
        jPanelListViewConfig.add(fieldsToDisplayPanel);
    }
    
    /**
     * Each call resets the panel to the element's default display fields and to list mode,
     * discarding earlier choices.
     */
    public void setElement(Element element) {
        this.element = element;
        
        fieldsToDisplayPanel.setElement(element);
        fieldsToDisplayPanel.setSelectedFields(ElementFieldUtil.getDefaultElementFieldsForDisplay(element));
        jRadioButtonListView.setSelected(true);
        
        // Only entities have presentations. For them the mode choice is shown and the field list
        // is indented 32 pixels to sit under its radio. For other elements only the field list is
        // shown.
        if (element instanceof Entity) {
            jPanelExibitionConfig.setVisible(true);
            loadPresentationComboBox(null);
            jLabelTitle.setText("Carregar:");
            jPanelListViewConfig.setBorder(BorderFactory.createEmptyBorder(0, 32, 0, 0));
        } else {
            jPanelExibitionConfig.setVisible(false);
            jComboBoxPresentation.removeAllItems();
            jLabelTitle.setText("Campos a serem carregados:");
            jPanelListViewConfig.setBorder(null);
        }

    }
    
    /**
     * The precondition is that element is an Entity, because of the cast. The combo is cleared and
     * refilled, and the given id is reselected when it is not null. The presentation radio is
     * disabled when nothing is loaded. Otherwise the combo is enabled only while that radio is
     * selected.
     */
    private void loadPresentationComboBox(String selectedPresentationId) {
        jComboBoxPresentation.removeAllItems();
        ListMap<Presentation> presentations = ((Entity) element).getPresentations();
        if (presentations.size() > 0) {
            GuiHelper.fillComboBox(jComboBoxPresentation, presentations);
            if (selectedPresentationId != null) {
                GuiHelper.selectComboBoxItemById(jComboBoxPresentation, selectedPresentationId);
            }
        }
        if (jComboBoxPresentation.getItemCount() == 0) {
            jRadioButtonPresentation.setEnabled(false);
            jComboBoxPresentation.setEnabled(false);
        } else {
            jRadioButtonPresentation.setEnabled(true);
            jComboBoxPresentation.setEnabled(jRadioButtonPresentation.isSelected());
        }
    }
    
    /**
     * The element is looked up by its current id in the new model, and a RuntimeException is
     * thrown if it is gone.
     */
    public void updateModel(Model model) {
        Element newElement = (Element) model.getNodeRegistry().getNode(element.getId());
        if (newElement == null) {
            throw new RuntimeException("The element does not exists in new model.");
        }
        element = newElement;
        fieldsToDisplayPanel.updateModel(model);
        if (element instanceof Entity) {
            // The pick must be read before loadPresentationComboBox clears the combo, so it can be
            // restored by id from the new model's presentations.
            Presentation selectedPresentation =
                (Presentation) jComboBoxPresentation.getSelectedItem();
            loadPresentationComboBox(selectedPresentation == null ? null : selectedPresentation.getId());
        }
    }
        
    public ListMap<ElementField> getSelectedFields() {
        return fieldsToDisplayPanel.getSelectedFields();
    }
    
    /**
     * This returns null in list mode, and also in presentation mode when the combo has no item
     * selected.
     */
    public Presentation getSelectedPresentation() {
        if (jRadioButtonPresentation.isSelected()) {
            return (Presentation) jComboBoxPresentation.getSelectedItem();
        }
        return null;
    }
    
    /**
     * Selecting the radio fires its handler, which enables the combo, and deselects list mode,
     * which hides the field list. Only then is the item chosen by id.
     */
    public void setSelectedPresentation(String presentationId) {
        jRadioButtonPresentation.setSelected(true);
        GuiHelper.selectComboBoxItemById(jComboBoxPresentation, presentationId);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelTop = new JPanel();
        jLabelTitle = new JLabel();
        jPanelExibitionConfig = new JPanel();
        jComboBoxPresentation = new JComboBox<>();
        jRadioButtonListView = new JRadioButton();
        jRadioButtonPresentation = new JRadioButton();
        jPanelListViewConfig = new JPanel();

        setLayout(new BorderLayout());

        jPanelTop.setLayout(new BorderLayout());

        jLabelTitle.setFont(jLabelTitle.getFont().deriveFont(jLabelTitle.getFont().getStyle() | Font.BOLD));
        jLabelTitle.setText("Carregar:");
        jLabelTitle.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanelTop.add(jLabelTitle, BorderLayout.PAGE_START);

        jPanelExibitionConfig.setLayout(new GridBagLayout());

        // These placeholder items are removed in the constructor.
        jComboBoxPresentation.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxPresentation.setMinimumSize(new Dimension(100, 27));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelExibitionConfig.add(jComboBoxPresentation, gridBagConstraints);

        jRadioButtonListView.setText("Listagem com os seguintes campos:");
        jRadioButtonListView.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jRadioButtonListViewItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelExibitionConfig.add(jRadioButtonListView, gridBagConstraints);

        jRadioButtonPresentation.setText("Apresentação:");
        jRadioButtonPresentation.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jRadioButtonPresentationItemStateChanged(evt);
            }
        });
        // The presentation radio and combo share row 1, in columns 0 and 1. The list radio spans
        // both columns on row 2, under them.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 2, 2, 0);
        jPanelExibitionConfig.add(jRadioButtonPresentation, gridBagConstraints);

        jPanelTop.add(jPanelExibitionConfig, BorderLayout.CENTER);

        add(jPanelTop, BorderLayout.PAGE_START);

        jPanelListViewConfig.setLayout(new BorderLayout());
        add(jPanelListViewConfig, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * This shows the field list only while list mode is selected.
     */
    private void jRadioButtonListViewItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jRadioButtonListViewItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            jPanelListViewConfig.setVisible(true);
        } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
            jPanelListViewConfig.setVisible(false);
        }
    }//GEN-LAST:event_jRadioButtonListViewItemStateChanged

    /**
     * This keeps the combo usable only while presentation mode is selected.
     */
    private void jRadioButtonPresentationItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jRadioButtonPresentationItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            jComboBoxPresentation.setEnabled(true);
        } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
            jComboBoxPresentation.setEnabled(false);
        }
    }//GEN-LAST:event_jRadioButtonPresentationItemStateChanged


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox jComboBoxPresentation;
    private JLabel jLabelTitle;
    private JPanel jPanelExibitionConfig;
    private JPanel jPanelListViewConfig;
    private JPanel jPanelTop;
    private JRadioButton jRadioButtonListView;
    private JRadioButton jRadioButtonPresentation;
    // End of variables declaration//GEN-END:variables

    private final ButtonGroup buttonGroup;
    private final FieldsToDisplayPanel fieldsToDisplayPanel;
    /**
     * Read by updateModel and loadPresentationComboBox; it is null until setElement is first
     * called.
     */
    private Element element;
}
