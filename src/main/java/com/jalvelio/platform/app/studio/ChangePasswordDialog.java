/*
 * A Swing dialog for changing a user's password through an EngineService. showOkDialog stores the
 * service and fills in the user name, then opens the inherited dialog. Pressing Ok validates the
 * input locally and checks the new password with UserPasswordValidator. It then logs in with the
 * current credentials to confirm them, and only then calls updateUserPassword. On success the
 * UserInfo returned by login stays available through getUserInfo and the dialog closes with true;
 * Cancel closes with false.
 */
package com.jalvelio.platform.app.studio;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.security.auth.InvalidPasswordException;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserLogin;
import com.jalvelio.platform.core.security.auth.UserPasswordValidator;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class ChangePasswordDialog extends OkDialog {

    /**
     * Null until showOkDialog(EngineService, String) supplies it; if the dialog is opened any
     * other way, the Ok handler fails on the login call and only shows the generic failure
     * message.
     */
    private EngineService service;
    
    /**
     * Reset to null on every Ok press and then set from login, so it is non-null only after the
     * current credentials were accepted.
     */
    private UserInfo userInfo;

    public ChangePasswordDialog(Window owner) {
        super(owner);

        this.initComponents();

        this.service = null;
        this.userInfo = null;

        // Pressing Enter in any field triggers the Ok handler.
        this.getRootPane().setDefaultButton(this.jButtonOk);
        this.setLocationRelativeTo(owner);
    }

    /**
     * The user field stays editable, so the trimmed text present when Ok is pressed, not this
     * argument, is what gets logged in and updated.
     */
    public boolean showOkDialog(EngineService service, String user) {
        this.service = service;
        this.jTextFieldUser.setText(user);

        return super.showOkDialog();
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * Two GridBag panels sit in content-pane rows 0 and 1 with the buttons in row 2; in each panel
     * the labels go in column 0, anchored west, and the fields in column 1 with weightx 1, so only
     * the fields stretch.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanelInput1 = new JPanel();
        jLabelUser = new JLabel();
        jTextFieldUser = new JTextField();
        jLabelCurrentPassword = new JLabel();
        jPasswordFieldCurrent = new JPasswordField();
        jPanelInput2 = new JPanel();
        jLabelNewPassword = new JLabel();
        jLabelNewPassword2 = new JLabel();
        jPasswordFieldNew = new JPasswordField();
        jPasswordFieldNew2 = new JPasswordField();
        jPanelButtons = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        // Closing through the window frame disposes the dialog without running
        // jButtonCancelActionPerformed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Alteração de Senha");
        setMinimumSize(new java.awt.Dimension(350, 230));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jPanelInput1.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanelInput1.setLayout(new java.awt.GridBagLayout());

        jLabelUser.setText("Usuário:");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelInput1.add(jLabelUser, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelInput1.add(jTextFieldUser, gridBagConstraints);

        jLabelCurrentPassword.setText("Senha atual:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelInput1.add(jLabelCurrentPassword, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelInput1.add(jPasswordFieldCurrent, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // HORIZONTAL fill with weightx 1 lets the input panels widen with the dialog, while the
        // button panel added at row 2 has no weight.
        getContentPane().add(jPanelInput1, gridBagConstraints);

        jPanelInput2.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanelInput2.setLayout(new java.awt.GridBagLayout());

        jLabelNewPassword.setText("Nova senha:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelInput2.add(jLabelNewPassword, gridBagConstraints);

        jLabelNewPassword2.setText("Conf. nova senha:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelInput2.add(jLabelNewPassword2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelInput2.add(jPasswordFieldNew, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelInput2.add(jPasswordFieldNew2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jPanelInput2, gridBagConstraints);

        jPanelButtons.setLayout(new FlowLayout(java.awt.FlowLayout.RIGHT));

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

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(jPanelButtons, gridBagConstraints);

        pack();
    }

    /**
     * Checks run in a fixed order, and each one shows a warning, focuses the offending field and
     * returns: user not blank, current password not empty, new password not empty, new equal to
     * confirmation, new different from current. For example, current "abc" with new and
     * confirmation both "abc" passes the match check and is rejected by the last one. Only then do
     * the validator, the login and the update run.
     */
    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {
        userInfo = null;
        try {
            // Trimmed, so a name of only spaces counts as empty.
            if (jTextFieldUser.getText().trim().isEmpty()) {
                GuiHelper.showWarning(this, "A identificação deve ser preenchida.");
                jTextFieldUser.requestFocus();
                return;
            }
            if (jPasswordFieldCurrent.getPassword().length == 0) {
                GuiHelper.showWarning(this, "A senha atual deve ser preenchida.");
                jPasswordFieldCurrent.requestFocus();
                return;
            }
            if (jPasswordFieldNew.getPassword().length == 0) {
                GuiHelper.showWarning(this, "A nova senha deve ser preenchida.");
                jPasswordFieldNew.requestFocus();
                return;
            } else if (!Arrays.equals(jPasswordFieldNew.getPassword(), jPasswordFieldNew2.getPassword())) {
                GuiHelper.showWarning(this, "As novas senhas informadas não conferem.");
                jPasswordFieldNew.requestFocus();
                return;
            } else if (Arrays.equals(jPasswordFieldCurrent.getPassword(), jPasswordFieldNew.getPassword())) {
                GuiHelper.showWarning(this, "A nova senha não pode ser igual à senha atual.");
                jPasswordFieldNew.requestFocus();
                return;
            }

            // The finally block restores the default cursor on every exit from the try, including
            // the early returns made before this point.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // validation.
            String newPassword = new String(jPasswordFieldNew.getPassword());
            try {
                // A rule failure shows the validator's own message as a warning and returns before
                // any call to the service.
                UserPasswordValidator.validatePassword(newPassword);
            } catch (InvalidPasswordException ex) {
                GuiHelper.showWarning(this, ex.getMessage());
                jPasswordFieldNew.requestFocus();
                return;
            }

            // does login (for validating current password state).
            String user = jTextFieldUser.getText().trim();
            String currentPassword = new String(jPasswordFieldCurrent.getPassword());
            UserLogin userLogin = new UserLogin(user, currentPassword);
            // Logging in with the current password confirms it before anything changes; a null
            // result means the credentials were rejected, and the dialog stays open with userInfo
            // null.
            this.userInfo = service.login(userLogin);
            if (this.userInfo == null) {
                GuiHelper.showWarning(this, "Usuário/senha inválidos.");
            } else {
                // Reached only after login returned non-null, and it uses the same trimmed user
                // name that was used to log in.
                service.updateUserPassword(user, newPassword);

                GuiHelper.showInformation(this, "Senha alterada com sucesso.");

                closeOkDialog(true);
            }
        } catch (Exception ex) {
            // Any exception from login or updateUserPassword is shown as an error and leaves the
            // dialog open.
            GuiHelper.showError(this, "Falha na alteração de senha.", ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * userInfo is not cleared here, so it still holds whatever the last Ok press left.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        closeOkDialog(false);
    }

    // Variables declaration
    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JLabel jLabelCurrentPassword;
    private JLabel jLabelNewPassword;
    private JLabel jLabelNewPassword2;
    private JLabel jLabelUser;
    private JPanel jPanelButtons;
    private JPanel jPanelInput1;
    private JPanel jPanelInput2;
    private JPasswordField jPasswordFieldCurrent;
    private JPasswordField jPasswordFieldNew;
    private JPasswordField jPasswordFieldNew2;
    private JTextField jTextFieldUser;
    // End of variables declaration

}
