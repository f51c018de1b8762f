/*
 * Offers fixed date and time masks in a list, each shown by a sample rendering, plus an optional
 * time-zone suffix chosen from a combo box. Selecting an example, ticking the checkbox or picking
 * a zone all lead to updateMask. updateMask joins the chosen mask with the zone and reports it to
 * the change listener when one is set. The constructor replaces the placeholder models built by
 * initComponents, so initComponents must run first.
 */
package com.jalvelio.platform.app.ui.util.displayformat;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

public class DateHourMaskSubpanel extends MaskEditSubpanel {

    private JCheckBox jCheckBoxAddGmt;
    private JComboBox jComboBoxGmt;
    private JLabel jLabel1;
    private JList jListExamples;
    private JScrollPane jScrollPane1;

    public DateHourMaskSubpanel() {
        initComponents();
        // The list shows each example's sample text through toString, while updateMask reads the
        // paired mask.
        MaskExampleListModel listModel = new MaskExampleListModel();

        MaskExample example = new MaskExample();
        example.setExample("22/10/1988");
        example.setMask("DD/MM/YYYY");
        listModel.addExample(example);

        example = new MaskExample();
        example.setExample("22/10/88");
        example.setMask("DD/MM/YY");
        listModel.addExample(example);

        example = new MaskExample();
        example.setExample("1988-10-22");
        example.setMask("YYYY-MM-DD");
        listModel.addExample(example);

        example = new MaskExample();
        example.setExample("22/10/1988 19:36:22");
        example.setMask("DD/MM/YYYY HH:NN:SS");
        listModel.addExample(example);

        jListExamples.setModel(listModel);
        // Selecting the first entry fires the selection listener, so the mask becomes "DD/MM/YYYY"
        // before any change listener is attached; the null check in updateMask lets that call
        // pass.
        jListExamples.setSelectedIndex(0);

        // Clears the placeholder items, then fills 25 zones in order: GMT-12 down to GMT-1, plain
        // GMT, then GMT+1 up to GMT+12.
        jComboBoxGmt.removeAllItems();
        for (int i = 12; i > 0; i--) {
            jComboBoxGmt.addItem("GMT-"+i);
        }
        jComboBoxGmt.addItem("GMT");
        for (int i = 1; i <= 12; i++) {
            jComboBoxGmt.addItem("GMT+"+i);
        }
        // Stays disabled until the checkbox is ticked, but disabling keeps its selection, so
        // unticking and reticking restores the earlier zone.
        jComboBoxGmt.setEnabled(false);
    }

    @Override
    void updateMask() {
        // With nothing selected in the list, the mask and listener are left as they were.
        if (jListExamples.getSelectedValue() != null) {
            String newMask = "";
            MaskExample selectedExample = (MaskExample) jListExamples.getSelectedValue();
            newMask = selectedExample.getMask();
            // Example: "DD/MM/YYYY HH:NN:SS" with GMT+3 chosen becomes "DD/MM/YYYY HH:NN:SS;
            // timezone: GMT+3"; with the box unticked the plain mask is kept.
            if (jCheckBoxAddGmt.isSelected()) {
                String selectedGmt = (String) jComboBoxGmt.getSelectedItem();
                newMask += "; timezone: "+selectedGmt;
            }
            setMask(newMask);
            if (getChangeListener() != null) {
                getChangeListener().stateChanged(new ChangeEvent(this));
            }
        }
    }

  @SuppressWarnings("unchecked")
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jListExamples = new JList<>();
        jCheckBoxAddGmt = new JCheckBox();
        jComboBoxGmt = new JComboBox<>();

        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWidths = new int[] {0, 5, 0};
        // Rows 1 and 3 are 5-pixel spacers between the label, the list and the zone row; the list
        // spans all three columns.
        layout.rowHeights = new int[] {0, 5, 0, 5, 0};
        setLayout(layout);

        jLabel1.setText("Formatos:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(jLabel1, gridBagConstraints);

        // Placeholder model, replaced in the constructor.
        jListExamples.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jListExamples.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                jListExamplesValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jListExamples);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(jScrollPane1, gridBagConstraints);

        jCheckBoxAddGmt.setText("Adicionar fuso hor\u00e1rio:");
        jCheckBoxAddGmt.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxAddGmtItemStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weighty = 1.0;
        add(jCheckBoxAddGmt, gridBagConstraints);

        // Placeholder items, cleared in the constructor.
        jComboBoxGmt.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxGmt.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxGmtItemStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        add(jComboBoxGmt, gridBagConstraints);
    }

    private void jListExamplesValueChanged(ListSelectionEvent evt) {
        updateMask();
    }

    private void jCheckBoxAddGmtItemStateChanged(ItemEvent evt) {
        // The combo follows the checkbox, and the mask is rebuilt in both states so adding or
        // dropping the zone takes effect at once.
        jComboBoxGmt.setEnabled(jCheckBoxAddGmt.isSelected());
        updateMask();
    }

    /**
     * Item events arrive for both the deselected and the newly selected zone, so the mask is
     * rebuilt twice per change with the same final result.
     */
    private void jComboBoxGmtItemStateChanged(ItemEvent evt) {
        updateMask();
    }
}
