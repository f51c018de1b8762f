/*
 * A modal OK/Cancel dialog that lists SQL columns, each with a tick box, and returns the ones the
 * user ticked. The constructor first builds the Swing frame in initComponents. It then places a
 * PropertyTable backed by JdbcColumnSelectorTableModel in the centre, and a mark/unmark popup
 * button tied to column 0 in the toolbar. Ok copies the ticked columns into selectedColumnsList
 * and closes with true, but only when at least one is ticked. Cancel closes with false. Callers
 * run showOkDialog and then read getSelectedColumns.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.output.jdbc;

import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.TableMarkUnmarkHelper;
import com.jalvelio.platform.core.runtime.connection.jdbc.SqlColumn;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

public class JdbcColumnSelectorDialog extends OkDialog {

    private final PropertyTable table;
    private final TableMarkUnmarkHelper markUnmarkHelper;
    private final JPopupButton markPopupButton;
    private List<SqlColumn> selectedColumnsList;

    public JdbcColumnSelectorDialog(Window owner, List<SqlColumn> columnsList) {
        super(owner);
        // initComponents must run first, because it creates jPanel1 and jToolBar1, which the lines
        // below fill in.
        initComponents();
        // Starts empty, so getSelectedColumns gives an empty list rather than null after Cancel or
        // a window close.
        selectedColumnsList = new ArrayList<SqlColumn>();

        table = new PropertyTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setModel(new JdbcColumnSelectorTableModel(columnsList));
        JScrollPane scrollPane = GuiBuilder.createScrollPane(table);
        jPanel1.add(scrollPane, BorderLayout.CENTER);
        // Column 0 holds the tick flag and column 1 the column name, matching the table model's
        // layout. Both widths must be set after setModel.
        table.getColumnModel().getColumn(0).setPreferredWidth(50);
        table.getColumnModel().getColumn(1).setPreferredWidth(320);
        // The helper is bound to column 0, so the popup's mark and unmark commands flip the tick
        // flags.
        markUnmarkHelper = new TableMarkUnmarkHelper(table, 0);
        markPopupButton = GuiBuilder.createTableMarkToolBarPopupButton(markUnmarkHelper);
        jToolBar1.add(markPopupButton);
        GuiBuilder.configureToolBar(jToolBar1);

        // Packs again now that the table and toolbar button exist, so the dialog size takes them
        // into account. It is then centred on the owner.
        pack();
        this.setLocationRelativeTo(owner);
    }

    @Override
    public boolean showOkDialog() {
        return super.showOkDialog();
    }

    public List<SqlColumn> getSelectedColumns() {
        return selectedColumnsList;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jToolBar1 = new JToolBar();
        jPanelButtons = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The minimum size keeps the column list and buttons usable if pack would otherwise make
        // the dialog smaller.
        setMinimumSize(new java.awt.Dimension(400, 369));

        jPanel1.setLayout(new java.awt.BorderLayout());
        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jToolBar1.setRollover(true);
        getContentPane().add(jToolBar1, java.awt.BorderLayout.PAGE_START);

        jPanelButtons.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonOk);

        jButtonCancel.setText("Cancelar");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonCancel);

        getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
        JdbcColumnSelectorTableModel model = (JdbcColumnSelectorTableModel) table.getModel();
        // With nothing ticked the click is ignored and the dialog stays open. So a true result
        // always comes with a non-empty list.
        if (!model.getSelectedColumns().isEmpty()) {
            // The model builds a new list on each call, so this stores a snapshot of the ticks at
            // the moment Ok was pressed.
            selectedColumnsList = model.getSelectedColumns();
            closeOkDialog(true);
        }
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        closeOkDialog(false);
    }

    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JPanel jPanel1;
    private JPanel jPanelButtons;
    private JToolBar jToolBar1;

}
