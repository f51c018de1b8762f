/*
 * Swing panel that lists a Lookup's sources in a PropertyTable under a toolbar with add, remove,
 * move-up and move-down buttons. Each refreshData call replaces the table model with a fresh
 * LookupSourcesTableModel, so columns and widths are rebuilt from the current sources. setLookup
 * must run before refreshData or selectLookupSource, since both read the lookup or its model.
 * Toolbar actions go through the model or NodeListMapTableHelper, and column setup is re-run when
 * the table moves between empty and non-empty, because the model's columns depend on whether a
 * first source exists.
 */
package com.jalvelio.platform.app.ui.edit.element.calculation;

import com.jalvelio.platform.app.ui.edit.NodeListMapTableHelper;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.node.element.calculation.Lookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

class LookupSourcesPanel extends JPanel { 

    private PropertyTable table;
    private JScrollPane scrollPane;
    /**
     * Replaced on each refreshData; the toolbar handlers and selectLookupSource act on whichever
     * instance is current.
     */
    private LookupSourcesTableModel tableModel;
    /**
     * Null until setLookup is called.
     */
    private Lookup lookup;

    public LookupSourcesPanel() {
        // Creates jPanelMain and the toolbar, which the table and scroll pane below are added
        // into.
        initComponents();
        
        table = new PropertyTable();
        // Auto-resize is off so columns keep the widths set in configureTable instead of being
        // fitted to the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Multiple intervals let the remove and move actions work on several rows at once.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        scrollPane = GuiBuilder.createScrollPane(table);
        jPanelMain.add(scrollPane, BorderLayout.CENTER);

        GuiBuilder.configureToolBar(jToolBarMain);
    }

    public void setLookup(Lookup lookup) {
        this.lookup = lookup;

        refreshData();
    }

    public void refreshData() {
        // A new model is built rather than the old one reloaded, so its column list is derived
        // again from the lookup's current first source.
        tableModel = new LookupSourcesTableModel(lookup);
        table.setModel(tableModel);
        
        configureTable();
    }
    
    private void configureTable() {
        // The model reports either zero columns or at least two, so widths are set only when
        // property columns exist; for example, three properties give widths 30, 190, 190, 190.
        if (table.getColumnCount() > 1) {
            table.getColumnModel().getColumn(0).setPreferredWidth(30);
            for (int i = 1; i < table.getColumnCount(); i++) {
                table.getColumnModel().getColumn(i).setPreferredWidth(190);
            }
        }

        // Lays out and redraws the panel after the column model has changed.
        validate();
        repaint();
    }

    public void selectLookupSource(LookupSource lookupSource) {
        // The position in the model's source list equals the table row, because the model reads
        // rows from that same list by index; -1 means the source is not listed.
        int index = tableModel.getLookup().getSources().indexOf(lookupSource);

        if (index >= 0) {
            // Scrolls the row into view before selecting it.
            table.scrollCellToVisible(index, 0);
            table.setRowSelectionInterval(index, index);
        } else {
            table.clearSelection();
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanelMain = new JPanel();
        jToolBarMain = new JToolBar();
        jButtonAddSource = new JButton();
        jButtonRemoveSource = new JButton();
        jSeparator1 = new JToolBar.Separator();
        jButtonMoveUp = new JButton();
        jButtonMoveDown = new JButton();

        setToolTipText("");
        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(100, 200));
        setLayout(new java.awt.BorderLayout());

        jPanelMain.setOpaque(false);
        jPanelMain.setLayout(new java.awt.BorderLayout());

        jButtonAddSource.setIcon(AppUiIcons.ADD);
        // Supplies the localized tooltips for all four buttons.
        ResourceBundle bundle =ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle");
        jButtonAddSource.setToolTipText(bundle.getString("ACTION_ADD"));
        jButtonAddSource.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddSourceActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonAddSource);

        jButtonRemoveSource.setIcon(AppUiIcons.REMOVE);
        jButtonRemoveSource.setToolTipText(bundle.getString("ACTION_REMOVE"));
        jButtonRemoveSource.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveSourceActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonRemoveSource);
        jToolBarMain.add(jSeparator1);

        jButtonMoveUp.setIcon(AppUiIcons.ARROW_1_UP);
        jButtonMoveUp.setToolTipText(bundle.getString("ACTION_MOVE_UP"));
        jButtonMoveUp.setFocusable(false);
        jButtonMoveUp.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonMoveUp.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonMoveUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveUpActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonMoveUp);

        jButtonMoveDown.setIcon(AppUiIcons.ARROW_1_DOWN);
        jButtonMoveDown.setToolTipText(bundle.getString("ACTION_MOVE_DOWN"));
        jButtonMoveDown.setFocusable(false);
        jButtonMoveDown.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonMoveDown.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonMoveDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMoveDownActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonMoveDown);

        jPanelMain.add(jToolBarMain, java.awt.BorderLayout.PAGE_START);

        add(jPanelMain, java.awt.BorderLayout.CENTER);
    }

    private void jButtonRemoveSourceActionPerformed(java.awt.event.ActionEvent evt) {
        // If the last row is removed, column setup is re-run so the emptied column layout is laid
        // out and redrawn.
        NodeListMapTableHelper.removeSelectedItems(table, tableModel);
        if (table.getRowCount() == 0) {
            configureTable();
        }
    }

    private void jButtonAddSourceActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // An open editor is committed first so the pending edit is written to its row before a
            // new row is inserted.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }

            // Returns the index of the appended row.
            int row = tableModel.addSource();
            
            table.setRowSelectionInterval(row, row);
            table.scrollCellToVisible(row, 0);
            // Row 0 means the list was empty and the model has just rebuilt its columns, so widths
            // must be set again; later rows keep the existing columns.
            if(row == 0) configureTable(); 
        } catch (Exception ex) {
            // Any exception from committing the edit or adding the source goes to
            // GuiHelper.showError with this panel.
            GuiHelper.showError(this, ex);
        }
    }

    private javax.swing.JButton jButtonAddSource;
    private javax.swing.JButton jButtonMoveDown;
    private javax.swing.JButton jButtonMoveUp;
    private javax.swing.JButton jButtonRemoveSource;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar jToolBarMain;

    private void jButtonMoveUpActionPerformed(java.awt.event.ActionEvent evt) {
        // Both move actions delegate to the helper with the current table and model.
        NodeListMapTableHelper.moveSelectedItemsUp(table, tableModel);
    }

    private void jButtonMoveDownActionPerformed(java.awt.event.ActionEvent evt) {
        NodeListMapTableHelper.moveSelectedItemsDown(table, tableModel);
    }
}
