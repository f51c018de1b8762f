package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.app.ui.AppException;

import java.awt.Window;

/**
 * Caixa de diálogo genérica para editar o nome de um item.
 */
public class NameInputDialog extends javax.swing.JDialog {

    /** Indica se a edição foi confirmada. */
    private boolean okResult;

    /** Nome do item que pode ser alterado. */
    private String name;

    /**
     * Construtor padrão da classe.
     * @param owner Janela-pai da caixa de texto. Necessário para que a caixa de texto
     * seja centralizada em relação à essa janela.
     */
    public NameInputDialog(Window owner) {
        // Application-modal, so setVisible(true) in internalShowDialog blocks until Ok, Cancel or
        // closing the window hides the dialog.
        super(owner, ModalityType.APPLICATION_MODAL);
        initComponents();
        init();
        // Centered on the owner. A null owner centers it on the screen.
        this.setLocationRelativeTo(owner);
    }

    /** Inicializa os valores dos componentes. */
    private void init() {
        okResult = false;
        name = "";
        // Pressing Enter in the text field triggers Ok.
        this.getRootPane().setDefaultButton(jButtonOk);
    }

    /**
     * Solicita a entrada do nome, exibe uma janela de diálogo e retorna o resultado.
     * @param defaultName Nome corrente do item. Será utilizado como valor inicial para a caixa de texto.
     * @return Novo nome do item fornecido e validado pelo usuário, ou null, caso a operação tenha sido cancelada.
     */
    public String showDialog(String defaultName) {
        // Both title and label are reset on every call, because one instance may be shown several
        // times with different texts.
        this.setTitle("Definição do Nome");
        this.jLabelName.setText("Nome:");
        return internalShowDialog(defaultName);
    }

    /**
     * Solicita a entrada do nome, exibe uma janela de diálogo e retorna o resultado.
     * @param title Título da janela.
     * @param labelName Rótulo para a entrada de nome.
     * @param defaultName Nome corrente do item. Será utilizado como valor inicial para a caixa de texto.
     * @return Novo nome do item fornecido e validado pelo usuário, ou null, caso a operação tenha sido cancelada.
     */
    public String showDialog(String title, String labelName, String defaultName) {
        this.setTitle(title);
        this.jLabelName.setText(labelName);
        return internalShowDialog(defaultName);
    }

    /**
     * Executa a exibição e o gerenciamento do diálogo. Usado internamente pelas sobrecargas
     * do método showDialog.
     * @param defaultName Valor padrão a ser exibido no parâmetro em edição.
     * @return Novo nome do item fornecido e validado pelo usuário, ou null, caso a operação tenha sido cancelada.
     */
    private String internalShowDialog(String defaultName) {
        name = defaultName;
        jTextFieldName.setText(defaultName);
        jTextFieldName.requestFocus();
        jTextFieldName.selectAll();
        // Reset before each show so a previous confirmation does not carry over. Only the Ok
        // handler sets it to true.
        okResult = false;
        this.setVisible(true);
        if(okResult)
            return name;
        // Cancel or closing the window leaves okResult false, which returns null.
        return null;
    }

    /**
     * Valida o nome do item fornecido ao diálogo.
     * @param name Novo nome do item a ser validado.
     * @throws AppException No caso de algum erro de validação.
     * Para correção, podem ser utilizadas as mensagens contidas na exceção.
     */
    private void validateName(String name) throws AppException {
        // The Ok handler trims the name before calling this, so whitespace-only input fails here
        // too.
        if(name.length() == 0)
            throw new AppException("O nome não pode ser vazio.");
    }

    /**
     * Constrói os componentes visuais.
     */
    private void initComponents() { // GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jLabelName = new javax.swing.JLabel();
        jTextFieldName = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        jButtonOk = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // Closing by the window control disposes the dialog without touching okResult, so
        // showDialog returns null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(300, 120));
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jLabelName.setText("Nome:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 4, 8);
        getContentPane().add(jLabelName, gridBagConstraints);

        jTextFieldName.setFocusCycleRoot(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(4, 8, 4, 8);
        getContentPane().add(jTextFieldName, gridBagConstraints);

        jPanel1.setOpaque(false);

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });

        jPanel1.add(jButtonOk);

        jButtonCancel.setText("Cancelar");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jPanel1.add(jButtonCancel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    } // GEN-END:initComponents

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_jButtonCancelActionPerformed
        okResult = false;
        jTextFieldName.requestFocus();
        this.setVisible(false);
    } //GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_jButtonOkActionPerformed
        try {
            jTextFieldName.requestFocus();
            // The trimmed value is both validated and returned, so leading and trailing spaces
            // never reach the caller.
            name = jTextFieldName.getText().trim();
            validateName(name);
            okResult = true;
            this.setVisible(false);
        }
        catch(AppException ex) {
            // Validation failures only show a warning and keep the dialog open, so the user can
            // correct the name.
            GuiHelper.showWarning(this, ex.getMessage());
        }
        catch(Exception ex) {
            // Any other exception also leaves the dialog open and okResult unchanged.
            GuiHelper.showError(this, ex.getMessage());
        }
    } //GEN-LAST:event_jButtonOkActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JLabel jLabelName;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTextField jTextFieldName;
    // End of variables declaration//GEN-END:variables
}
