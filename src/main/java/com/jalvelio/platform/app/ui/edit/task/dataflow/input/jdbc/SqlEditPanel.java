/*
 * Holds a SQL editor under a toolbar and keeps a JDBC data input's query in step with the editor
 * text. The mediator given to setMediator supplies the data input, its connection (used for
 * keyword and function highlighting) and the model context. It must be set before refreshData or
 * any toolbar action runs, since those use it without a null check. A document listener copies
 * every insertion or removal back to the data input, while refreshData loads the stored query with
 * that copying switched off. The toolbar offers table-based SQL generation through
 * SqlBuilderDialog and, for JdbcDataSearch inputs, insertion of {{field}} parameters taken from
 * the previous step's fields.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.jdbc;

import com.jalvelio.platform.app.ui.edit.FieldsSelectionDialog;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.sqleditor.DefaultSqlSyntaxCallback;
import com.jalvelio.platform.app.ui.util.sqleditor.SqlEditorPane;
import com.jalvelio.platform.app.ui.util.sqleditor.SqlSyntaxCallback;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataSearch;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** Painel o editor de SQL. */
class SqlEditPanel extends JPanel {

    /**
     * Null until setMediator is called. The syntax callback and the document listener check for
     * null; the other methods do not.
     */
    private JdbcDataInputDetailsMediator mediator;
    private final JScrollPane scrollPane;
    private SqlEditorPane sqlEditorPane;
    /**
     * True only while refreshData sets the editor text, so the listener does not write the text it
     * just loaded back into the data input.
     */
    private boolean loadingQuery;
    /**
     * Created on first need, so repeated setMediator calls add the parameter button to the toolbar
     * at most once.
     */
    private ActionAddParameter actionAddParameter;
    private JToolBar jToolBar;
    
    /** Ação para adicionar um parâmetro. */
    private class ActionAddParameter extends AbstractAction {

        public ActionAddParameter() {
            super(AppUiBundle.getString("SqlEditPanel_ActionAvailableParameters_PARAMETERS"));
            putValue(Action.SMALL_ICON, AppUiIcons.LIST_PARAMETERS);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            selectParameterActionPerformed();
        }
    }    
    
    /** Ação para gerar o SQL a partir das tabelas da conexão. */
    private class ActionGenerateSqlFromTable extends AbstractAction {

        public ActionGenerateSqlFromTable() {
            super("Tabelas...");
            putValue(Action.SMALL_ICON, AppUiIcons.VIEW_TABLES);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            generateSqlFromTable();
        }
    }    
    
    public SqlEditPanel() {
        initComponents();

        //Tool bar
        jToolBar.add(GuiBuilder.createToolBarButton(new ActionGenerateSqlFromTable(), false));
        // The table action is added before the toolbar is configured, so it is the first button.
        GuiBuilder.configureToolBar(jToolBar);
        
        //SqlEditorPane
        mediator = null;
        // Reserved-word checks go to the data input's JDBC connection when one can be reached, so
        // highlighting follows that connection's reserved words. Before a mediator or connection
        // exists, the default lists are used.
        SqlSyntaxCallback sqlSyntaxCallback = new DefaultSqlSyntaxCallback() {
            @Override
            public boolean isReservedFunction(String word) {
                if (mediator != null && mediator.getJdbcDataInput().getJdbcConnection() != null)
                    return mediator.getJdbcDataInput().getJdbcConnection().isReservedFunction(word);
                else
                    return super.isReservedFunction(word);
            }
            @Override
            public boolean isReservedKeyword(String word) {
                if (mediator != null && mediator.getJdbcDataInput().getJdbcConnection() != null)
                    return mediator.getJdbcDataInput().getJdbcConnection().isReservedKeyword(word);
                else
                    return super.isReservedKeyword(word);
            }            
        };
        sqlEditorPane = new SqlEditorPane(sqlSyntaxCallback);
        sqlEditorPane.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Copies the editor text into the model on every change to the text, so the data
                // input follows typing without an explicit save. Nothing is written before a
                // mediator is set, or while the query is loaded.
                if (mediator != null && !loadingQuery)
                    mediator.getJdbcDataInput().setSqlQuery(sqlEditorPane.getText());                
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // Deletions are copied to the model in the same way as insertions.
                insertUpdate(e);
            }

            // Attribute-only changes do not alter the text, so nothing is copied.
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        
        //scrollPane
        scrollPane = GuiBuilder.createScrollPane(sqlEditorPane);
        // The editor fills the centre below the toolbar, which initComponents placed at
        // PAGE_START.
        add(scrollPane, BorderLayout.CENTER);
    }

    private void showAddParameterAction() {
        if (actionAddParameter == null) {
            actionAddParameter = new ActionAddParameter();
            // The button is appended after the table button that the constructor added.
            jToolBar.add(GuiBuilder.createToolBarButton(actionAddParameter, false));
        }
    }
    
    /**
     * Define o mediator.
     * 
     * @param mediator The mediator.
     */
    public void setMediator(JdbcDataInputDetailsMediator mediator) {
        this.mediator = mediator;
        if (mediator.getJdbcDataInput() instanceof JdbcDataSearch)
            showAddParameterAction(); //permitido adicionar parâmetros somente na pesquisa
    }

    /** Atualiza os dados do painel. */
    public void refreshData() {
        loadingQuery = true;
        try {
            // Throws if no mediator has been set.
            sqlEditorPane.setText(mediator.getJdbcDataInput().getSqlQuery());
        } finally {
            // Clearing the flag in finally keeps later edits flowing to the model even if setText
            // throws.
            loadingQuery = false;
        }
        // Resets the caret, so a loaded query is shown from its first character.
        sqlEditorPane.setCaretPosition(0);
    }

    /** Selecionar parâmetro. */
    private void selectParameterActionPerformed() {

        //Não tem componentes de entrada
        if (mediator.getJdbcDataInput().getInputSteps().isEmpty()) {
            // Parameters come from the fields of earlier steps, so without an input step there is
            // nothing to choose from.
            GuiHelper.showWarning(this, "É necessário definir um componente de entrada para este componente primeiro.");
            return;
        }
        
        FieldsSelectionDialog<Field> dlg = new FieldsSelectionDialog<>(SwingUtilities.getWindowAncestor(this));
        // The available fields are those of the previous steps, and none are preselected.
        if (dlg.showOkDialog(
                mediator.getJdbcDataInput().getPreviousStepFields(), //Campos disponíveis
                null,    //Campos selecionados
                "Seleção de Parâmetros", 
                "Selecione os parâmetros a serem adicionados na query:",
                "Parâmetro",
                true)) {
            
            List<Field> selectedFields = dlg.getSelectedNodes();
            // 1-based position of the current field, used to tell whether it is the last one.
            int i = 1;
            for (Field field : selectedFields) {
                try {
                    // Each field becomes a {{name}} placeholder. Every field except the last gets
                    // a line separator after it, so fields A and B give {{A}}, a line break and
                    // {{B}}, each inserted at the current caret.
                    String param = "{{"+field.getName()+ "}}";

                    //Se mais de um parâmetro, adiciona um line break
                    if (selectedFields.size() > 1 && i < selectedFields.size())
                        param += System.getProperty("line.separator");
                    
                    Document doc = sqlEditorPane.getDocument();
                    // Inserting through the document fires the listener, so the data input's query
                    // is updated just as for typed text.
                    doc.insertString(sqlEditorPane.getCaretPosition(), param, null);
                } catch (BadLocationException ex) {
                    // A failed insert is reported and the loop goes on with the next field.
                    GuiHelper.showError(this, "Erro selecionando parâmetros.", ex);
                }
                
                i++;
            }
        }
    }
    
    /** 
     * Gera o SQL a partir das tabelas da conexão.
     * 
     * @see SqlBuilderDialog 
     */
    private void generateSqlFromTable() {
        
        //Não tem conexão definida
        if (mediator.getJdbcDataInput().getJdbcConnection() == null) {
            // The message names the connection property by its display name, looked up through its
            // id "jdbcConnectionId".
            GuiHelper.showWarning(this, 
                    "É necessário definir a propriedade '" + 
                    mediator.getJdbcDataInput().getProperties().getById("jdbcConnectionId").getName() 
                    + "'.");
            return;
        }
        
        try {
            // A wait cursor is shown while the dialog loads the connection's tables, and the
            // finally block restores the default cursor.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            SqlBuilderDialog dlg = new SqlBuilderDialog(SwingUtilities.getWindowAncestor(this));
            // The dialog writes the new query into the data input itself, so the editor only has
            // to reload it.
            if (dlg.showOkDialog(mediator.getModelContext(), mediator.getJdbcDataInput())) {
                refreshData();
            }
        } catch (Exception ex) {
            // Errors from loading the tables or building the dialog end up here instead of
            // reaching the caller.
            GuiHelper.showError(this, "Erro na visualização das tabelas da conexão.", ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }        
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jToolBar = new JToolBar();

        setLayout(new BorderLayout());

        jToolBar.setRollover(true);
        // The toolbar goes at the top, and the constructor puts the editor's scroll pane in the
        // centre.
        add(jToolBar, BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents
}
