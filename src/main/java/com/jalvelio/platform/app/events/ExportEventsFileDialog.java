/*
 * Lets the user pick a JSON file and writes a snapshot of each selected event to it. A
 * JFileChooser is embedded in a modal dialog, and its action listener drives the flow. Approving
 * calls export, which asks before overwriting an existing file. It then fetches one snapshot per
 * header from the engine service, serializes them all with Gson and reports the outcome. The
 * dialog closes on a successful export or on cancel. It stays open when the user refuses to
 * overwrite or the export fails, so another file can be chosen.
 */
package com.jalvelio.platform.app.events;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvelio.platform.app.main.EngineContext;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JCenteredDialog;
import com.jalvelio.platform.core.runtime.EventHeader;
import com.jalvelio.platform.core.runtime.EventSnapshot;
import com.jalvelio.platform.core.runtime.task.TaskLog;
import com.jalvelio.platform.core.runtime.task.TaskLogJsonSerializer;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Diálogo de escolha do arquivo para onde os eventos selecionados são exportados, em formato JSON.
 */
public class ExportEventsFileDialog extends JCenteredDialog {

    /**
     * Source of the engine service queried for each event's snapshot at export time, not at
     * construction.
     */
    private final EngineContext engineContext;
    /**
     * Headers whose tickets are looked up; their iteration order becomes the order of the JSON
     * array.
     */
    private final ListMap<EventHeader> eventHeaders;
    private final JFileChooser fileChooser;

    /**
     * @param owner Janela pai.
     * @param engineContext Contexto do motor, de onde são lidos os eventos.
     * @param eventHeaders Eventos a exportar.
     */
    public ExportEventsFileDialog(Window owner, EngineContext engineContext, ListMap<EventHeader> eventHeaders) {
        // APPLICATION_MODAL blocks input to every other window of the application until the dialog
        // is disposed.
        super(owner, "Exportar eventos", ModalityType.APPLICATION_MODAL);
        this.engineContext = engineContext;
        this.eventHeaders = eventHeaders;

        fileChooser = new JFileChooser();
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setFileFilter(new FileNameExtensionFilter("Arquivos JSON", "json"));
        // Suggested name only, with no directory; the chooser resolves it against its current
        // directory.
        fileChooser.setSelectedFile(new File("eventos.json"));
        fileChooser.setApproveButtonText("Exportar");
        // The chooser fires APPROVE_SELECTION for the Exportar button and another command, such as
        // cancel, otherwise; every non-approve command closes the dialog.
        fileChooser.addActionListener((ActionEvent e) -> {
            if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
                // A false result leaves the dialog open with the chooser still showing, so the
                // user can retry with another file.
                if (export(fileChooser.getSelectedFile())) {
                    dispose();
                }
            } else {
                dispose();
            }
        });

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fileChooser, BorderLayout.CENTER);
        // Closing the window frame disposes the dialog, the same as cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Grava os eventos no arquivo.
     * @return Verdadeiro se o arquivo foi gravado.
     */
    private boolean export(File file) {
        // Only an existing file prompts; answering No or closing the prompt returns false without
        // touching the file.
        if (file.exists()) {
            int result = JOptionPane.showConfirmDialog(this, "O arquivo já existe, deseja sobrescrever?",
                    "Arquivo já existente", JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        try {
            // All snapshots are fetched before the file is opened, so a lookup failure reaches the
            // catch block without creating or truncating the file.
            List<EventSnapshot> snapshots = new ArrayList<>();
            for (EventHeader eventHeader : eventHeaders) {
                snapshots.add(engineContext.getEngineService().getEventSnapshot(eventHeader.getTicket()));
            }
            // Only @Expose-annotated fields are written, TaskLog values go through
            // TaskLogJsonSerializer, and the output is indented.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(TaskLog.class, new TaskLogJsonSerializer())
                    .setPrettyPrinting()
                    .create();
            // Files.newOutputStream with no options creates the file or truncates an existing one.
            // try-with-resources closes the writer, which flushes the JSON, before success is
            // reported.
            try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
                gson.toJson(snapshots, writer);
            }
            GuiHelper.showInformation(this, "Eventos exportados com sucesso.");
            return true;
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro ao exportar eventos.", ex);
            return false;
        }
    }
}
