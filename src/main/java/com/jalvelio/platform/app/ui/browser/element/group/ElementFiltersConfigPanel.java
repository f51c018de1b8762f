/*
 * Holds a growing column of combo boxes, each offering an empty entry plus the element's filters,
 * so any number of filters can be picked. The add button appends a combo. setElement rebuilds the
 * column and restores earlier picks by id when the element id is unchanged.
 * purgeUnselectedFilterComboBoxes drops empty combos but keeps one, and getSelectedFilters returns
 * the non-empty picks in combo order. The comboBoxes list and the children of jPanelComboBoxes are
 * added to and removed from together.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.IconifiableListRenderer;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Element filters configuration form.
 */
public class ElementFiltersConfigPanel extends JPanel {

    /** Creates the panel. */
    public ElementFiltersConfigPanel() {
        initComponents();
        jButtonAdd.setIcon(AppUiIcons.ADD);
        GuiBuilder.configureToolBarButton(jButtonAdd);
        // Combos are added only after setElement, which is a precondition for addFilterComboBox
        // because it reads the element's filters.
        comboBoxes = new ArrayList<>();
    }
    
    private void addFilterComboBox() {
        JComboBox comboBox = new JComboBox<>();
        comboBox.setRenderer(new IconifiableListRenderer());
        comboBox.setMinimumSize(new Dimension(100, 27));
        // The null first entry means a new combo starts with nothing chosen, and
        // getSelectedFilters skips it.
        comboBox.addItem(null);
        if (!element.getFilters().isEmpty()) {
            GuiHelper.fillComboBox(comboBox, element.getFilters());
        }
        comboBoxes.add(comboBox);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // A RELATIVE row places each new combo below the one added before it.
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        jPanelComboBoxes.add(comboBox, gridBagConstraints);
        this.revalidate();
}
    
    public void setElement(Element element) {
        ListMap<Filter> previousSelectedFilters = null;
        // Earlier picks are kept only when the new element has the same id, and they must be read
        // before the combos are cleared below.
        if (this.element != null && this.element.getId().equals(element.getId())) {
            previousSelectedFilters = getSelectedFilters();
        }
        this.element = element;
        comboBoxes.clear();
        jPanelComboBoxes.removeAll();
        addFilterComboBox();
        if (previousSelectedFilters != null) {
            // The first combo already exists, so combo i is created only when missing. For
            // example, with two earlier picks, f1 goes into combo 0, then a combo 1 is added for
            // f2.
            for (int i = 0; i < previousSelectedFilters.size(); i++) {
                Filter previousSelectedFilter = previousSelectedFilters.get(i);
                if (comboBoxes.size() - 1 < i) {
                    addFilterComboBox();
                }
                GuiHelper.selectComboBoxItemById(comboBoxes.get(i), previousSelectedFilter.getId());
            }
        }
        purgeUnselectedFilterComboBoxes();
    }
    
    public Element getElement() {
        return element;
    }
    
    public void purgeUnselectedFilterComboBoxes() {
        // With one combo or none there is nothing to purge, so at least one combo is always left.
        if (comboBoxes.size() <= 1) {
            return;
        }
        // Empty combos are collected first and removed in a second pass, so the list is not
        // changed while it is being iterated.
        List<JComboBox> unselectedComboBoxes = new ArrayList<>();
        for (JComboBox comboBox : comboBoxes) {
            if (comboBox.getSelectedItem() == null) {
                unselectedComboBoxes.add(comboBox);
            }
        }
        for (JComboBox comboBox : unselectedComboBoxes) {
            // This stops once one combo remains. For example, with three empty combos, the first
            // two are removed and the last is kept.
            if (comboBoxes.size() == 1) {
                break;
            }
            comboBoxes.remove(comboBox);
            jPanelComboBoxes.remove(comboBox);
        }
        if (!unselectedComboBoxes.isEmpty()) {
            this.revalidate();
        }
    }
    
    /**
     * The combo order gives the order of the result.
     */
    public ListMap<Filter> getSelectedFilters() {
        ListMap<Filter> selectedFilters = new ArrayListMap<>();
        for (JComboBox comboBox : comboBoxes) {
            if (comboBox.getSelectedItem() != null) {
                selectedFilters.add((Filter) comboBox.getSelectedItem());
            }
        }
        return selectedFilters;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelComboBoxes = new JPanel();
        jLabelFilter = new JLabel();
        jButtonAdd = new JButton();

        // The label and the add button share row 0 at the left and right. The combo panel spans
        // both columns on row 1.
        setLayout(new GridBagLayout());

        jPanelComboBoxes.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(jPanelComboBoxes, gridBagConstraints);

        jLabelFilter.setFont(jLabelFilter.getFont().deriveFont(jLabelFilter.getFont().getStyle() | Font.BOLD));
        jLabelFilter.setText("Filtros:");
        jLabelFilter.setMaximumSize(new Dimension(50, 14));
        jLabelFilter.setMinimumSize(new Dimension(50, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(8, 4, 4, 4);
        add(jLabelFilter, gridBagConstraints);

        jButtonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        add(jButtonAdd, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
        addFilterComboBox();
    }//GEN-LAST:event_jButtonAddActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonAdd;
    private JLabel jLabelFilter;
    private JPanel jPanelComboBoxes;
    // End of variables declaration//GEN-END:variables

    private final List<JComboBox> comboBoxes;
    /**
     * Reused by setElement to compare ids, and read by addFilterComboBox to fill each new combo.
     */
    private Element element;
}
