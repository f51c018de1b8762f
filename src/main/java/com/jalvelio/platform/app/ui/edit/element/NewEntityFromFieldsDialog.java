/*
 * Dialog for extracting a new entity from fields of an existing one. showOkDialog fills a
 * selection table with the fields the entity's field group allows to be removed, clears the name
 * and opens the dialog. The Ok button closes it only after validateData accepts a non-blank name
 * and at least one selected field; Cancel closes it without checks. Callers then read the name,
 * the selected fields and the remove-original flag through the getters. Those getters rely on a
 * model that exists only after showOkDialog has been called.
 */
package com.jalvelio.platform.app.ui.edit.element;

import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.TableMarkUnmarkHelper;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * Diálogo para extrair uma nova entidade a partir de campos de uma entidade existente. O usuário
 * informa o nome da nova entidade, seleciona os campos e indica se os campos originais devem ser
 * removidos.
 */
public class NewEntityFromFieldsDialog extends OkDialog {

    private PropertyTable table;
    /**
     * Created in each showOkDialog call, so getSelectedEntityFields before the first call would
     * dereference null.
     */
    private ElementFieldsSelectionTableModel fieldsSelectionTableModel;
    /**
     * Bound to column 0, the check-box column that mark and unmark act on.
     */
    private TableMarkUnmarkHelper markUnmarkHelper;
    private JTextField jTextFieldEntityName;
    private JCheckBox jCheckBoxRemoveOriginalFields;
    private JToolBar jToolBar;

    public NewEntityFromFieldsDialog(Window owner) {
        super(owner);
        setTitle("Extra\u00e7\u00e3o de Entidade");
        initComponents();
        setLocationRelativeTo(owner);
    }

    /**
     * Lista os campos que podem sair do grupo de campos da entidade (não a data de atualização),
     * nenhum selecionado.
     */
    public boolean showOkDialog(Entity entity) {
        ListMap<ElementField> fields = new ArrayListMap<>();
        for (ElementField field : entity.getFieldGroup()) {
            // Fields the children collection rejects as removable are left out of the table
            // entirely, so they can never be selected.
            if (entity.getFieldGroup().getChildren().isRemoveable(field)) {
                fields.add(field);
            }
        }
        // A new model per call discards the selections of any earlier opening.
        fieldsSelectionTableModel = new ElementFieldsSelectionTableModel(fields);
        table.setModel(fieldsSelectionTableModel);
        // Widths are set after setModel so they apply to the columns of the new model. Column 0 is
        // the narrow check-box column and column 1 the name.
        table.getColumnModel().getColumn(0).setPreferredWidth(25);
        table.getColumnModel().getColumn(1).setPreferredWidth(300);
        jTextFieldEntityName.setText("");
        jTextFieldEntityName.requestFocus();
        // The result comes from OkDialog; it reflects the flag passed to closeOkDialog by the Ok
        // or Cancel button.
        return super.showOkDialog();
    }

    public String getEntityName() {
        // Trimmed, so a name of only spaces counts as empty in validateData.
        return jTextFieldEntityName.getText().trim();
    }

    public boolean isRemoveOriginalFields() {
        return jCheckBoxRemoveOriginalFields.isSelected();
    }

    public ListMap<ElementField> getSelectedEntityFields() {
        return fieldsSelectionTableModel.getSelectedFields();
    }

    /**
     * The name is checked first; with both missing, only the name warning is shown.
     */
    private boolean validateData() {
        if (getEntityName().isEmpty()) {
            GuiHelper.showWarning(this, "O nome da nova entidade deve ser preenchido.");
            return false;
        }
        if (getSelectedEntityFields().isEmpty()) {
            GuiHelper.showWarning(this, "Pelo menos 1 campo deve ser selecionado.");
            return false;
        }
        return true;
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        JPanel jPanelName = new JPanel(new BorderLayout(0, 4));
        jPanelName.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 4, 8));
        jPanelName.add(new JLabel("Nome da nova Entidade:"), BorderLayout.NORTH);
        jTextFieldEntityName = new JTextField();
        jPanelName.add(jTextFieldEntityName, BorderLayout.CENTER);
        jPanelName.add(new JLabel("Campos da nova Entidade:"), BorderLayout.SOUTH);
        getContentPane().add(jPanelName, BorderLayout.NORTH);

        table = new PropertyTable();
        // With automatic resizing off, the preferred widths set in showOkDialog hold and a wide
        // table scrolls horizontally.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jToolBar = new JToolBar();
        GuiBuilder.configureToolBar(jToolBar);
        markUnmarkHelper = new TableMarkUnmarkHelper(table, 0);
        jToolBar.add(GuiBuilder.createTableMarkToolBarPopupButton(markUnmarkHelper));

        JPanel jPanelTable = new JPanel(new BorderLayout());
        jPanelTable.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 8, 4, 8));
        jPanelTable.setPreferredSize(new java.awt.Dimension(400, 300));
        jPanelTable.add(jToolBar, BorderLayout.NORTH);
        JScrollPane scrollPane = GuiBuilder.createScrollPane(table);
        jPanelTable.add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(jPanelTable, BorderLayout.CENTER);

        JPanel jPanelBottom = new JPanel(new BorderLayout());
        jCheckBoxRemoveOriginalFields = new JCheckBox("Remover os campos da entidade original");
        // Removing the original fields is the default answer.
        jCheckBoxRemoveOriginalFields.setSelected(true);
        jPanelBottom.add(jCheckBoxRemoveOriginalFields, BorderLayout.WEST);

        JPanel jPanelButtons = new JPanel();
        JButton jButtonOk = new JButton("Ok");
        jButtonOk.addActionListener(evt -> {
            // Invalid data shows a warning and keeps the dialog open with its current input.
            if (validateData()) {
                closeOkDialog(true);
            }
        });
        jPanelButtons.add(jButtonOk);
        JButton jButtonCancel = new JButton("Cancelar");
        jButtonCancel.addActionListener(evt -> closeOkDialog(false));
        jPanelButtons.add(jButtonCancel);
        jPanelBottom.add(jPanelButtons, BorderLayout.EAST);
        getContentPane().add(jPanelBottom, BorderLayout.SOUTH);

        pack();
    }
}
