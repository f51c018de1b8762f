/*
 * Modal picker that lets the user browse a remote file repository and choose a directory, or a
 * directory plus a file name or mask. showOkDialog stores the engine service, model and mode,
 * splits the initial value into path and pattern, lists that path, then blocks in OkDialog until
 * Ok or Cancel. Listing goes through refreshFiles, which runs a FileRepositoryListOperation on the
 * service and feeds the returned FileInfo list into one inner table model that is reused across
 * refreshes. Table clicks fill the pattern field or descend into folders, and the parent button
 * climbs up. Afterwards getSelectedPathPattern reads the two text fields.
 */
package com.jalvelio.platform.app.ui.util.repository;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.app.ui.util.table.AbstractPropertyTableModel;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.repository.PathPatternUtil;
import com.jalvelio.platform.core.resource.CoreIcons;
import com.jalvelio.platform.core.runtime.repository.FileInfo;
import com.jalvelio.platform.core.runtime.repository.FileRepositoryListOperation;
import com.jalvelio.platform.core.runtime.repository.FileRepositoryListResult;
import com.jalvelio.platform.util.PropertyType;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class SelectPathPatternDialog extends OkDialog {

    /**
     * Turns table clicks into pattern edits, folder navigation and, in file mode, confirmation.
     */
    private class MouseClickedListener extends MouseAdapter {

        /**
         * Swing delivers a double-click as a count-1 event followed by a count-2 event, so
         * processClick runs twice for a double-click with the same result. The selected view row
         * is mapped to a model index because the auto-created row sorter can reorder rows.
         * Double-clicking a folder replaces the path with its child path and relists.
         * Double-clicking a file in file mode closes the dialog with a true result; in
         * directories-only mode it does nothing more.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e) && table.getSelectedRow() >= 0) {
                FileInfo fileInfo = tableModel.getFileInfo(table.convertRowIndexToModel(table.getSelectedRow()));

                if (e.getClickCount() == 1) {
                    processClick(fileInfo);
                } else if (e.getClickCount() == 2) {
                    processClick(fileInfo);

                    if (fileInfo.isDirectory()) {
                        String newPath = PathPatternUtil.getChildPath(jTextFieldPath.getText(), fileInfo.getName());
                        jTextFieldPath.setText(newPath);
                        refreshFiles();
                    } else {
                        if (!directoriesOnly) {
                            closeOkDialog(true);
                        }
                    }
                }
            }
        }

        /**
         * Acts only in file mode: a file puts its name in the pattern field and a folder clears
         * it, so the pattern never names a folder.
         */
        private void processClick(FileInfo fileInfo) {
            if (!directoriesOnly) {
                if (!fileInfo.isDirectory()) {
                    jTextFieldPattern.setText(fileInfo.getName());
                }
                else {
                    jTextFieldPattern.setText(null);
                }
            }
        }
    }

    private final PropertyTable table;
    /**
     * Created on the first listing and reused afterwards; it stays null until showOkDialog
     * triggers a refresh.
     */
    private FileInfosTableModel tableModel;
    /**
     * Set by showOkDialog and read by every listing, so these fields must be set before
     * refreshFiles runs.
     */
    private EngineService service;
    private Model model;
    /**
     * When true, the pattern label and field are hidden and getSelectedPathPattern returns only
     * the path.
     */
    private boolean directoriesOnly;

    /**
     * initComponents must run first because it creates jScrollPane1 and the buttons used below. Ok
     * becomes the root pane's default button, so Enter confirms.
     */
    public SelectPathPatternDialog(Window owner) {
        super(owner);

        initComponents();
        GuiBuilder.configureScrollPane(jScrollPane1);

        table = new PropertyTable();
        table.setShowGrid(false);
        // Lets the column headers sort rows, which is why view indices must be converted before
        // the model is read.
        table.setAutoCreateRowSorter(true);
        // With resizing off, the widths set after the first listing are kept instead of the
        // columns being stretched to the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jScrollPane1.setViewportView(table);

        table.addMouseListener(new MouseClickedListener());

        getRootPane().setDefaultButton(jButtonOk);

        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * The fields are assigned before refreshFiles because the listing reads service, model and
     * directoriesOnly. A null or empty initial value starts at the root "/" with an empty pattern;
     * otherwise PathPatternUtil splits it into path and pattern. Focus goes to Ok for directories
     * or to the pattern field for files. Returns the boolean from the inherited showOkDialog().
     */
    public boolean showOkDialog(EngineService service, Model model, String initialPathPattern, boolean directoriesOnly) {
        this.service = service;
        this.model = model;
        this.directoriesOnly = directoriesOnly;

        if (directoriesOnly) {
            setTitle("Seleção de diretório");
        }
        else {
            setTitle("Seleção de arquivo/máscara");
        }

        jLabelFileNamePattern.setVisible(!directoriesOnly);
        jTextFieldPattern.setVisible(!directoriesOnly);

        if (initialPathPattern == null || initialPathPattern.isEmpty()) {
            jTextFieldPath.setText("/");
            jTextFieldPattern.setText("");
        }
        else {
            jTextFieldPath.setText(PathPatternUtil.getPath(initialPathPattern));
            jTextFieldPattern.setText(PathPatternUtil.getPattern(initialPathPattern));
        }

        refreshFiles();

        if (directoriesOnly) {
            jButtonOk.requestFocus();
        }
        else {
            jTextFieldPattern.requestFocus();
        }

        return showOkDialog();
    }

    /**
     * Lists the path shown in jTextFieldPath under a wait cursor. Any exception, including runtime
     * ones, triggers a fallback: the error and a warning are shown, both fields reset to root, and
     * "/" is listed. If that also fails, the dialog closes with a false result. The finally block
     * restores the default cursor in every case, including after the fallback.
     */
    private void refreshFiles() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            listRemoteRepositoryFiles(jTextFieldPath.getText());
        }
        catch (Exception ex) {
            GuiHelper.showError(this, "Erro na listagem dos arquivos.", ex);
            GuiHelper.showWarning(this, "O diretório raíz será listado.");

            jTextFieldPath.setText("/");
            jTextFieldPattern.setText("");

            try {
                listRemoteRepositoryFiles("/");
            }
            catch (Exception innerEx) {
                GuiHelper.showError(this, "Não foi possível listar o diretório raíz.", innerEx);
                closeOkDialog(false);
            }
        }
        finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Runs a listing for the model's id and the given path through the engine service and casts
     * the result to FileRepositoryListResult. The first call builds the table model, then sets
     * column widths of 300 and 100; this happens after setModel because a new model rebuilds the
     * columns. Later calls only swap the list. An EngineException from the service propagates
     * before the table is touched.
     */
    private void listRemoteRepositoryFiles(String pathToList) throws EngineException {
        FileRepositoryListOperation operation = new FileRepositoryListOperation(model.getId(), pathToList);
        FileRepositoryListResult result = (FileRepositoryListResult) service.executeOperation(operation);

        if (tableModel == null) {
            tableModel = new FileInfosTableModel(result.getFileInfos());
            table.setModel(tableModel);
            table.getColumnModel().getColumn(0).setPreferredWidth(300);
            table.getColumnModel().getColumn(1).setPreferredWidth(100);
        } else {
            tableModel.setFileInfos(result.getFileInfos());
            // setFileInfos fires no event itself, so this call is what makes the table repaint and
            // the sorter re-sort, while the columns and their widths stay in place.
            tableModel.fireTableDataChanged();
        }
    }

    public String getSelectedPathPattern() {
        if (!directoriesOnly) {
            return jTextFieldPath.getText() + jTextFieldPattern.getText();
        }
        else {
            return jTextFieldPath.getText();
        }
    }

    /**
     * Builds three stacked rows in a GridBagLayout. The top row holds the path label, the
     * read-only path field and the parent-folder button. The middle row is the file table, which
     * takes all extra space. The bottom row holds the pattern label and field with the Ok and
     * Cancel buttons.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTextFieldPath = new JTextField();
        jButtonPreviousPath = new JButton();
        jScrollPane1 = new JScrollPane();
        jPanel2 = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();
        jLabelFileNamePattern = new JLabel();
        jTextFieldPattern = new JTextField();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        jPanel1.setLayout(new GridBagLayout());

        jLabel1.setText("Caminho:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(8, 8, 8, 8);
        jPanel1.add(jLabel1, gridBagConstraints);

        // Read-only, so the path changes only through folder double-clicks, the parent button and
        // the fallback to root.
        jTextFieldPath.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(8, 0, 8, 4);
        jPanel1.add(jTextFieldPath, gridBagConstraints);

        jButtonPreviousPath.setIcon(AppUiIcons.PARENT_FOLDER);
        jButtonPreviousPath.setMargin(new Insets(2, 2, 2, 2));
        jButtonPreviousPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPreviousPathActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanel1.add(jButtonPreviousPath, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(jPanel1, gridBagConstraints);

        // Minimum and preferred sizes of 420 by 200 keep the table usable when the dialog is
        // packed or shrunk.
        jScrollPane1.setMinimumSize(new Dimension(420, 200));
        jScrollPane1.setPreferredSize(new Dimension(420, 200));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jScrollPane1, gridBagConstraints);

        jPanel2.setLayout(new GridBagLayout());

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // The weightx on Ok absorbs the panel's spare width, and with EAST anchoring this pushes
        // both buttons to the right.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanel2.add(jButtonOk, gridBagConstraints);

        jButtonCancel.setText("Cancelar");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanel2.add(jButtonCancel, gridBagConstraints);

        jLabelFileNamePattern.setText("Arquivo/máscara:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(8, 8, 8, 8);
        jPanel2.add(jLabelFileNamePattern, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(8, 0, 8, 8);
        jPanel2.add(jTextFieldPattern, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(jPanel2, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Confirms with a true result whatever is selected; the caller reads getSelectedPathPattern
     * afterwards.
     */
    private void jButtonOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
        closeOkDialog(true);
    }//GEN-LAST:event_jButtonOkActionPerformed

    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        closeOkDialog(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Moves up one level by applying PathPatternUtil.getParentPath to the current path, then
     * relists; the pattern field is left unchanged.
     */
    private void jButtonPreviousPathActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPreviousPathActionPerformed
        String parentPath = PathPatternUtil.getParentPath(jTextFieldPath.getText());
        jTextFieldPath.setText(parentPath);
        refreshFiles();
    }//GEN-LAST:event_jButtonPreviousPathActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JButton jButtonPreviousPath;
    private JLabel jLabel1;
    private JLabel jLabelFileNamePattern;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JTextField jTextFieldPath;
    private JTextField jTextFieldPattern;
    // End of variables declaration//GEN-END:variables

    private class FileInfosTableModel extends AbstractPropertyTableModel implements PropertyTableModel {

        /**
         * Column 0 shows the name with a folder or file icon and column 1 the size in kilobytes;
         * the array length sets the column count.
         */
        private String[] columnNames = {"Nome", "Tamanho (KB)"};
        /**
         * Replaced as a whole on each refresh; it must not be null because getRowCount reads its
         * size.
         */
        private List<FileInfo> fileInfos;

        public FileInfosTableModel(List<FileInfo> fileInfos) {
            this.fileInfos = fileInfos;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return fileInfos.size();
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * Tells PropertyTable how to treat each cell: text for names, number for sizes, and null
         * for any other column index.
         */
        @Override
        public PropertyType getCellPropertyType(int row, int column) {
            if (column == 0) {
                return PropertyType.TEXT;
            } else if (column == 1) {
                return PropertyType.NUMBER;
            } else {
                return null;
            }
        }

        /**
         * Reports Long for the size column and String for every other index.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 1) {
                return Long.class;
            } else {
                return String.class;
            }
        }

        /**
         * Sizes are divided by 1024, so 2048 bytes shows as 2. Folders, and any column past 1,
         * give null.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            FileInfo fileInfo = fileInfos.get(rowIndex);
            if (columnIndex == 0) {
                return fileInfo.getName();
            } else if (columnIndex == 1) {
                if (!fileInfo.isDirectory()) {
                    return fileInfo.getSize() / 1024;
                }
            }

            return null;
        }

        /**
         * Only the name column gets an icon, chosen by isDirectory; other columns defer to the
         * base class.
         */
        @Override
        public Icon getCellIcon(int row, int column) {
            if (column == 0) {
                FileInfo fileInfo = fileInfos.get(row);
                if (fileInfo.isDirectory()) {
                    return CoreIcons.FOLDER;
                }
                else {
                    return CoreIcons.FILE;
                }
            } else {
                return super.getCellIcon(row, column);
            }
        }

        /**
         * Expects a model index, so callers holding a view row must convert it first, as the mouse
         * listener does.
         */
        public FileInfo getFileInfo(int row) {
            return fileInfos.get(row);
        }

        /**
         * Does not notify listeners, so the caller must fire a table event afterwards.
         */
        public void setFileInfos(List<FileInfo> fileInfos) {
            this.fileInfos = fileInfos;
        }
    }

}
