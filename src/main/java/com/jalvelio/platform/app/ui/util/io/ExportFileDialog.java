package com.jalvelio.platform.app.ui.util.io;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JCenteredDialog;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.io.file.text.VariableTextFileConfig;
import com.jalvelio.platform.io.file.text.VariableTextFileCreator;
import com.jalvelio.platform.io.file.text.VariableTextFileField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Diálogo de exportação de dados para um arquivo texto delimitado local. O usuário escolhe o
 * arquivo, o delimitador, as aspas, a codificação e se a primeira linha terá os nomes dos campos.
 * Campos texto são escritos entre aspas.
 * <p>
 * Os valores são lidos na thread de eventos, em blocos, pois a origem pode ser uma tabela; o
 * arquivo é escrito em segundo plano, com progresso e cancelamento.
 */
public class ExportFileDialog extends JCenteredDialog {

    /** Linhas lidas da origem a cada passagem pela thread de eventos. */
    private static final int ROWS_PER_READ = 500;

    private static final String[] DELIMITERS = { ";", ",", "Tabulação", "|" };

    private static final String[] QUOTATIONS = { "\"", "'", "Nenhuma" };

    private static final String[] CHARSETS = { "UTF-8", "ISO-8859-1", "windows-1252" };

    private final ExportData exportData;

    private final JFileChooser fileChooser;

    private final JComboBox<String> jComboBoxDelimiter;

    private final JComboBox<String> jComboBoxQuotation;

    private final JComboBox<String> jComboBoxCharset;

    private final JCheckBox jCheckBoxFieldNames;

    /**
     * @param owner Janela pai.
     * @param exportData Dados a exportar.
     */
    public ExportFileDialog(Window owner, ExportData exportData) {
        super(owner, "Exportar dados", ModalityType.APPLICATION_MODAL);
        this.exportData = exportData;

        jComboBoxDelimiter = new JComboBox<>(DELIMITERS);
        jComboBoxQuotation = new JComboBox<>(QUOTATIONS);
        jComboBoxCharset = new JComboBox<>(CHARSETS);
        jCheckBoxFieldNames = new JCheckBox("Primeira linha com os nomes dos campos", true);

        JPanel jPanelOptions = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanelOptions.add(new JLabel("Delimitador:"));
        jPanelOptions.add(jComboBoxDelimiter);
        jPanelOptions.add(new JLabel("Aspas:"));
        jPanelOptions.add(jComboBoxQuotation);
        jPanelOptions.add(new JLabel("Codificação:"));
        jPanelOptions.add(jComboBoxCharset);
        JPanel jPanelFormat = new JPanel(new BorderLayout());
        jPanelFormat.setBorder(BorderFactory.createTitledBorder("Formato"));
        jPanelFormat.add(jPanelOptions, BorderLayout.CENTER);
        jPanelFormat.add(jCheckBoxFieldNames, BorderLayout.SOUTH);

        fileChooser = new JFileChooser();
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setSelectedFile(new File(exportData.getInitialFileName()));
        fileChooser.setApproveButtonText("Exportar");
        fileChooser.addActionListener((ActionEvent e) -> {
            if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
                export(fileChooser.getSelectedFile());
            } else {
                dispose();
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jPanelFormat, BorderLayout.NORTH);
        getContentPane().add(fileChooser, BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Inicia a exportação para o arquivo. O diálogo fecha quando ela termina.
     */
    private void export(File file) {
        if (file.exists() && !GuiHelper.showConfirmation(this, "O arquivo já existe, deseja sobrescrever?")) {
            return;
        }

        VariableTextFileConfig fileConfig = new VariableTextFileConfig(file);
        String delimiter = (String) jComboBoxDelimiter.getSelectedItem();
        fileConfig.setFieldDelimiter(delimiter.equals("Tabulação") ? '\t' : delimiter.charAt(0));
        String quotation = (String) jComboBoxQuotation.getSelectedItem();
        fileConfig.setFieldQuotation(quotation.equals("Nenhuma") ? null : quotation.charAt(0));
        fileConfig.setCharset((String) jComboBoxCharset.getSelectedItem());
        fileConfig.setHasFirstLineFieldNames(jCheckBoxFieldNames.isSelected());
        for (int i = 0; i < exportData.getFieldCount(); i++) {
            VariableTextFileField field = new VariableTextFileField(exportData.getFieldName(i));
            field.setQuotable(exportData.getFieldType(i) == FieldType.STRING);
            fileConfig.getFields().add(field);
        }

        fileChooser.setEnabled(false);
        new ExportWorker(fileConfig).execute();
    }

    /**
     * Escreve o arquivo em segundo plano.
     */
    private class ExportWorker extends SwingWorker<Boolean, Void> {

        private final VariableTextFileConfig fileConfig;

        private final ProgressMonitor progressMonitor;

        public ExportWorker(VariableTextFileConfig fileConfig) {
            this.fileConfig = fileConfig;
            progressMonitor = new ProgressMonitor(ExportFileDialog.this, "Exportando dados...", null, 0, 100);
            addPropertyChangeListener(evt -> {
                if ("progress".equals(evt.getPropertyName())) {
                    progressMonitor.setProgress((Integer) evt.getNewValue());
                }
            });
        }

        /**
         * @return false se o usuário cancelou.
         */
        @Override
        protected Boolean doInBackground() throws Exception {
            final int fieldCount = fileConfig.getFields().size();
            final List<String[]> rows = new ArrayList<>();
            final boolean[] state = new boolean[2]; // fim dos dados, cancelado
            final int[] progress = new int[1];
            VariableTextFileCreator fileCreator = new VariableTextFileCreator();
            fileCreator.open(fileConfig);
            try {
                while (!state[0] && !state[1]) {
                    rows.clear();
                    SwingUtilities.invokeAndWait(() -> {
                        while (rows.size() < ROWS_PER_READ) {
                            if (progressMonitor.isCanceled()) {
                                state[1] = true;
                                return;
                            }
                            if (!exportData.next()) {
                                state[0] = true;
                                return;
                            }
                            String[] values = new String[fieldCount];
                            for (int i = 0; i < fieldCount; i++) {
                                values[i] = FieldUtil.toStringValue(exportData.getFieldType(i), exportData.getFieldValue(i));
                            }
                            rows.add(values);
                            progress[0] = exportData.getProgress();
                        }
                    });
                    for (String[] values : rows) {
                        fileCreator.clearFieldValues();
                        for (int i = 0; i < fieldCount; i++) {
                            fileCreator.setFieldValue(i, values[i]);
                        }
                        fileCreator.write();
                    }
                    setProgress(Math.max(0, Math.min(100, progress[0])));
                }
            } finally {
                fileCreator.close();
            }
            if (state[1]) {
                // Um arquivo incompleto não fica no disco.
                fileConfig.getFile().delete();
            }
            return !state[1];
        }

        @Override
        protected void done() {
            progressMonitor.close();
            try {
                if (get()) {
                    GuiHelper.showInformation(ExportFileDialog.this, "Dados exportados com sucesso.");
                } else {
                    GuiHelper.showInformation(ExportFileDialog.this, "Exportação cancelada.");
                }
            } catch (InterruptedException | ExecutionException ex) {
                Throwable cause = (ex.getCause() != null) ? ex.getCause() : ex;
                GuiHelper.showError(ExportFileDialog.this, "Erro na exportação dos dados.", cause);
            }
            // Os dados já lidos não voltam ao início, então o diálogo fecha em todos os casos.
            dispose();
        }
    }

}
