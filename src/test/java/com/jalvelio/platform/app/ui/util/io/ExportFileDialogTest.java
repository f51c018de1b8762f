package com.jalvelio.platform.app.ui.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.jalvelio.platform.core.node.FieldType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportFileDialogTest {

    /** Two rows of a text field and a number field. */
    private static class RowsExportData implements ExportData {
        private final Object[][] rows = { { "ana", 7L }, { "b;c", null } };
        private int row = -1;

        public String getInitialFileName() { return "dados.txt"; }
        public int getFieldCount() { return 2; }
        public String getFieldName(int index) { return index == 0 ? "nome" : "total"; }
        public FieldType getFieldType(int index) { return index == 0 ? FieldType.STRING : FieldType.BIGINT; }
        public Object getFieldValue(int index) { return rows[row][index]; }
        public boolean next() { return ++row < rows.length; }
        public int getProgress() { return (row + 1) * 50; }
    }

    private static JFileChooser findChooser(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JFileChooser) {
                return (JFileChooser) component;
            }
            if (component instanceof Container) {
                JFileChooser chooser = findChooser((Container) component);
                if (chooser != null) {
                    return chooser;
                }
            }
        }
        return null;
    }

    /** Approving the chosen file writes the header and the rows, quoting only text fields. */
    @Test
    void exportWritesDelimitedFile(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Path file = dir.resolve("dados.txt");
        SwingUtilities.invokeAndWait(() -> {
            ExportFileDialog dialog = new ExportFileDialog(null, new RowsExportData());
            JFileChooser chooser = findChooser(dialog.getContentPane());
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
        });
        // Waits for the success message and closes it.
        JDialog message = null;
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && findOptionPane(((JDialog) window).getContentPane())) {
                    message = (JDialog) window;
                }
            }
        }
        final JDialog shown = message;
        SwingUtilities.invokeAndWait(() -> shown.setVisible(false));

        assertEquals("\"nome\";\"total\"\r\n\"ana\";7\r\n\"b;c\";\r\n",
            new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static boolean findOptionPane(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JOptionPane
                    || (component instanceof Container && findOptionPane((Container) component))) {
                return true;
            }
        }
        return false;
    }

}
