/*
 * Wraps a JdbcConnectionTablesPanel in an OK dialog that has a single close button. The
 * constructor lays out the frame, then inserts the panel and packs again. showOkDialog sets the
 * title from the connection name, fills the panel, and only then hands over to the base class, so
 * a failure while loading tables throws before the dialog is shown. The close button ends the
 * dialog with false.
 */
package com.jalvelio.platform.app.ui.edit.connection;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class JdbcConnectionTablesDialog extends OkDialog {

	private JdbcConnectionTablesPanel tablesPanel;
    private JButton jButtonClose;
    private JPanel jPanelButtons;
    private JPanel jPanelMain;

    /**
     * The tables panel is added after initComponents has already packed once, so pack is repeated
     * to size the dialog around it; centring on the owner comes last, once the size is known.
     */
    public JdbcConnectionTablesDialog(Window owner) {
    	super(owner);
    	initComponents();
    	this.tablesPanel = new JdbcConnectionTablesPanel();
    	jPanelMain.add(tablesPanel, BorderLayout.CENTER);
    	pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Returns whatever the base showOkDialog returns; the title and the tables are both set before
     * that call.
     */
    public boolean showOkDialog(ModelContext modelContext, JdbcConnection jdbcConnection) {
    	setTitle("Tabelas - " + jdbcConnection.getName());
    	tablesPanel.load(modelContext, jdbcConnection);
    	return super.showOkDialog();
    }

    private void initComponents() {
        jPanelMain = new JPanel();
        jPanelButtons = new JPanel();
        jButtonClose = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The main panel holds the tables panel in the centre and the button row at PAGE_END;
        // 600x400 is the preferred size pack works from.
        jPanelMain.setMinimumSize(new java.awt.Dimension(150, 150));
        jPanelMain.setPreferredSize(new java.awt.Dimension(600, 400));
        jPanelMain.setLayout(new BorderLayout());

        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // The close label is looked up by key; a missing bundle or key throws
        // MissingResourceException out of the constructor.
        ResourceBundle bundle = ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle"); // NOI18N
        jButtonClose.setText(bundle.getString("ACTION_CLOSE")); // NOI18N
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jPanelButtons.add(jButtonClose);

        jPanelMain.add(jPanelButtons, BorderLayout.PAGE_END);

        getContentPane().add(jPanelMain, BorderLayout.CENTER);

        pack();
    }

    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
    	// False is the only result this dialog's own button produces.
    	closeOkDialog(false);
    }

}
