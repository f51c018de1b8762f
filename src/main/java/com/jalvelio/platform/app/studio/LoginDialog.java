/*
 * Shows a login form for one engine host and port, and on OK opens an RMI engine connection, logs
 * the typed user in and, if the engine accepts, reads user groups and permission info over that
 * same connection before closing with a positive result. Callers pass host and port through
 * showOkDialog and read the getters afterwards, so user, groups, permissions and connection all
 * come from the one attempt that succeeded. The change-password button opens its own connection,
 * hands it to ChangePasswordDialog and copies the returned user id back into the form.
 */
package com.jalvelio.platform.app.studio;

import com.jalvelio.platform.app.main.AppEnv;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.engine.rmi.RmiEngineService;
import com.jalvelio.platform.core.security.auth.UserGroup;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserLogin;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class LoginDialog extends OkDialog {

    /**
     * Target of every connection this dialog opens; set by showOkDialog before the form is shown,
     * so both button handlers depend on that call having come first.
     */
    private String host;
    private int port;
    /**
     * Replaced by a new RmiEngineService on every OK press and every change-password press, so it
     * holds the connection of the latest attempt, not only of a successful one.
     */
    private EngineService engineService;
    /**
     * Cleared at the start of each OK press and set only when the engine accepts the credentials.
     */
    private UserInfo userInfo;
    private ListMap<UserGroup> userGroups;
    private EnginePermissionsInfo permissionsInfo;

    /**
     * Creates new form LoginDialog
     */
    public LoginDialog(Window owner) {
        super(owner);
        initComponents();
        // Two icon sizes let the platform choose the one that fits its title bar or task switcher.
        List<Image> images = new ArrayList<>();
        images.add(ResourceFactory.createImageIcon("/com/jalvelio/platform/app/resource/images/Jalvelio_Icon_White_Square_16.png").getImage());
        images.add(ResourceFactory.createImageIcon("/com/jalvelio/platform/app/resource/images/Jalvelio_Icon_White_Square_32.png").getImage());
        setIconImages(images);
        // With OK as the default button, Enter in either field submits the login.
        getRootPane().setDefaultButton(jButtonOk);
        // Runs after pack() inside initComponents, so the final size is known when centering over
        // the owner.
        setLocationRelativeTo(owner);
    }

    /**
     * Stores the target first because the OK and change-password handlers read it while the form
     * is on screen; closeOkDialog(true) is reached only after a full login, and Cancel passes
     * false.
     */
    public boolean showOkDialog(String host, int port) {
        this.host = host;
        this.port = port;
        return showIdPasswordDialog();
    }

    private boolean showIdPasswordDialog() {
        String initialId = AppEnv.getLastLoggedUser();
        // A blank or whitespace-only remembered id counts as none, so the user field gets focus;
        // otherwise the id is prefilled and the cursor goes straight to the password.
        if (initialId == null || initialId.trim().isEmpty()) {
            jTextFieldUserId.requestFocus();
        } else {
            jTextFieldUserId.setText(initialId);
            jPasswordField.requestFocus();
        }
        jButtonChangePassword.setVisible(true);
        return super.showOkDialog();
    }

    /**
     * Meaningful only after showOkDialog returned true; after a rejected or failed attempt it is
     * null.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Set only by the OK press whose login succeeded, together with the permission info.
     */
    public ListMap<UserGroup> getUserGroups() {
        return userGroups;
    }

    public EngineService getEngineService() {
        return engineService;
    }

    public EnginePermissionsInfo getPermissionsInfo() {
        return permissionsInfo;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelInput = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTextFieldUserId = new JTextField();
        jPasswordField = new JPasswordField();
        jPanelButtons = new JPanel();
        jButtonChangePassword = new JButton();
        jPanelFiller = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Autenticação");
        setMinimumSize(new Dimension(350, 140));
        getContentPane().setLayout(new GridBagLayout());

        jPanelInput.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanelInput.setLayout(new GridBagLayout());

        jLabel1.setText("Usuário:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelInput.add(jLabel1, gridBagConstraints);

        jLabel2.setText("Senha:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelInput.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelInput.add(jTextFieldUserId, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanelInput.add(jPasswordField, gridBagConstraints);

        // The input panel gets weight in both directions, so extra window space grows the fields,
        // while the button row below only stretches sideways.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        getContentPane().add(jPanelInput, gridBagConstraints);

        jPanelButtons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanelButtons.setLayout(new GridBagLayout());

        jButtonChangePassword.setText("Alterar senha...");
        jButtonChangePassword.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonChangePasswordActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanelButtons.add(jButtonChangePassword, gridBagConstraints);

        jPanelFiller.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanelFiller.setLayout(new BorderLayout());
        // The empty filler in column 1 takes all extra width, pushing change-password to the left
        // edge and OK and Cancel to the right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0D;
        jPanelButtons.add(jPanelFiller, gridBagConstraints);

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanelButtons.add(jButtonOk, gridBagConstraints);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanelButtons.add(jButtonCancel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(jPanelButtons, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
        // Reset first so an attempt that fails below never leaves the user of an earlier attempt
        // readable through getUserInfo.
        userInfo = null;
        // The id is checked after trimming, e.g. "  " gives a warning and focus returns to the
        // field; the password is checked only by length, so any typed characters pass.
        if (jTextFieldUserId.getText().trim().isEmpty()) {
            GuiHelper.showWarning(this, "A identificação deve ser preenchida.");
            jTextFieldUserId.requestFocus();
            return;
        }
        if (jPasswordField.getPassword().length == 0) {
            GuiHelper.showWarning(this, "A senha deve ser preenchida.");
            jPasswordField.requestFocus();
            return;
        }

        try {
            // The wait cursor covers connect and login; the outer finally restores it on every
            // path, including the early returns below.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // A new connection is opened on each press, so a retry after a network error
                // connects again.
                engineService = new RmiEngineService(host, port);
            } catch (Exception ex) {
                GuiHelper.showError(this, "Falha na comunicação com o servidor.", ex);
                return;
            }
            try {
                // The id is sent trimmed, while the password characters are sent exactly as typed.
                UserLogin login = new UserLogin(jTextFieldUserId.getText().trim(),
                        new String(jPasswordField.getPassword()));
                userInfo = engineService.login(login);
                // A null result means rejected credentials, reported apart from exceptions, which
                // count as authentication failures; selecting the password text lets the user
                // retype it at once.
                if (userInfo == null) {
                    GuiHelper.showError(this, "Usuário/senha inválidos.");
                    jPasswordField.selectAll();
                    return;
                }
                // Groups and permissions are read only after login succeeded and over the same
                // connection.
                userGroups = engineService.getUserGroups();
                permissionsInfo = engineService.getPermissionsInfo();
                // Remembering the id lets the next showIdPasswordDialog prefill it.
                AppEnv.setLastLoggedUser(userInfo.getId());
            } catch (Exception ex) {
                GuiHelper.showError(this, "Falha na autenticação.", ex);
                return;
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        // Reached only when no step above returned, so every failure leaves the dialog open for
        // another try.
        closeOkDialog(true);
    }//GEN-LAST:event_jButtonOkActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        closeOkDialog(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonChangePasswordActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonChangePasswordActionPerformed
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Same fresh connection as on OK, but a failure here stops before the change-password
            // dialog opens; this connection also becomes the one held in engineService.
            engineService = new RmiEngineService(host, port);
        } catch (Exception ex) {
            GuiHelper.showError(this, "Falha na comunicação com o servidor.", ex);
            return;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        ChangePasswordDialog dlg = new ChangePasswordDialog(this);
        // The trimmed id is passed in as a starting value; on success the id from the
        // change-password dialog replaces the field text and focus moves to the password so the
        // user can log in with the new one.
        if (dlg.showOkDialog(engineService, jTextFieldUserId.getText().trim())) {
            jTextFieldUserId.setText(dlg.getUserInfo().getId());
            jPasswordField.requestFocus();
        } else {
            jTextFieldUserId.requestFocus();
        }
    }//GEN-LAST:event_jButtonChangePasswordActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonChangePassword;
    private JButton jButtonOk;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanelButtons;
    private JPanel jPanelFiller;
    private JPanel jPanelInput;
    private JPasswordField jPasswordField;
    private JTextField jTextFieldUserId;
    // End of variables declaration//GEN-END:variables

}
