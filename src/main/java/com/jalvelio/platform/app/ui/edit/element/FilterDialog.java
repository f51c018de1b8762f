/*
 * An OK/cancel dialog for editing a Filter in a multipart expression panel limited to
 * ConditionPart. showOkDialog works on a clone of the given filter, so the caller's object is not
 * edited; the result comes from getFilter. OK turns a filter with no parts into null, validates
 * any other, and closes with true only if validation succeeds; a failure shows an error and keeps
 * the dialog open. Cancel closes with false.
 */
package com.jalvelio.platform.app.ui.edit.element;

import com.jalvelio.platform.app.ui.edit.lang.MultipartExpressionPanel;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.lang.ConditionPart;
import com.jalvelio.platform.core.node.lang.Filter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * A simple dialog that shows a filter editor panel.
 */
public class FilterDialog extends OkDialog {

    private final MultipartExpressionPanel expressionPanel;
    private Filter filter;
    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JPanel jPanelButtons;


    /**
     * Creates a new instance of <code>FilterDialog</code>.
     *
     * @param owner the dialog owner.
     */
    public FilterDialog(Window owner) {
        super(owner);

        setTitle("Edição de Filtro");

        initComponents();

        // Added after initComponents, so it fills the centre while the button row built there
        // holds the bottom; pack runs again to size both.
        expressionPanel = new MultipartExpressionPanel(ConditionPart.class);
        add(expressionPanel, BorderLayout.CENTER);
        expressionPanel.setPreferredSize(new Dimension(600, 400));

        pack();
        setLocationRelativeTo(owner);
    }

    public boolean showOkDialog(Filter filter) {
        // The expression panel edits this clone, not the caller's filter. The original's field
        // provider is set on the clone before the panel receives it.
        this.filter = NodeUtil.clone(filter);
        this.filter.setFieldProvider(filter.getFieldProvider());

        expressionPanel.setExpression(this.filter);

        return super.showOkDialog();
    }

    /**
     * Null before any showOkDialog call. After OK it is the validated clone, or null when every
     * part was removed. After cancel it is the clone as the user left it.
     */
    public Filter getFilter() {
        return filter;
    }

    private void initComponents() {

        jPanelButtons = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

        ResourceBundle bundle = ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle"); // NOI18N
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

        getContentPane().add(jPanelButtons, BorderLayout.PAGE_END);

        pack();
    }

    private void jButtonOkActionPerformed(ActionEvent evt) {
        try {
            // An empty filter skips validation and becomes null, which means no filter at all.
            if (filter.getParts().isEmpty()) {
                // Force no filter.
                filter = null;
            } else {
                filter.validate();
            }
            closeOkDialog(true);
        } catch (InvalidNodeException ex) {
            GuiHelper.showError(this, "Filtro inválido.", ex);
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na validação do filtro.", ex);
        }
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // Closing with false leaves the caller's filter untouched.
        closeOkDialog(false);
    }
}
