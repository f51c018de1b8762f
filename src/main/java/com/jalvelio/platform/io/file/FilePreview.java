/*
 * Reads up to a given number of records from any FileLoader and keeps the values of its enabled
 * fields in memory for display. load opens the loader, collects the enabled fields, copies each
 * record's enabled values into a row array in field order, then closes the loader. The getters
 * work only after a load has reached its end, and throw IllegalStateException before that.
 */
package com.jalvelio.platform.io.file;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FilePreview implements Serializable {
    
    private static final Logger logger = Logger.getLogger(FilePreview.class.getName());
    
    /**
     * Holds one array per record read, each holding only enabled field values, in the same order
     * as fields.
     */
    private List<Object[]> values = null;
    private List<FileField> fields = null;
    /**
     * Becomes true only when load reaches its last step without throwing.
     */
    private boolean loaded = false;
    
    public FilePreview() {
    }
    
    private void checkLoaded() {
        if (!loaded) {
            throw new IllegalStateException("The file preview is not loaded.");
        }
    }
    
    public boolean isLoaded() {
        return loaded;
    }
    
    public void load(FileLoader fileLoader, FileConfig fileConfig, int maxLines) throws IOException {
        // Reset first, so a new load never appends to rows from an earlier one.
        values = new ArrayList<>();
        try {
            fileLoader.open(fileConfig);
        } catch (Exception ex) {
            throw new IOException("Erro na abertura do arquivo.", ex);
        }
        try {
            int fileFieldCount = fileLoader.getFieldCount();
            fields = new ArrayList<>();
            // Only enabled fields count: with five loader fields of which fields 1 and 3 are
            // disabled, the preview has three columns.
            for (int i = 0; i < fileFieldCount; i++) {
                FileField field = fileLoader.getField(i);
                if (field.isEnabled()) {
                    fields.add(field);
                }
            }
            try {
                while (fileLoader.readNext()) {
                    Object[] objValues = new Object[fields.size()];
                    int fieldIndex = 0;
                    // fieldIndex walks the enabled columns only: with fields 1 and 3 disabled,
                    // loader indexes 0, 2 and 4 land in row slots 0, 1 and 2.
                    for (int i = 0; i < fileFieldCount; i++) {
                        if (fileLoader.getField(i).isEnabled()) {
                            objValues[fieldIndex] = fileLoader.getFieldValue(i);
                            fieldIndex++;
                        }
                    }
                    values.add(objValues);
                    // Checked after the add, so a maxLines of 10 keeps at most 10 rows, and a
                    // maxLines of zero or less still keeps the first record if there is one.
                    if (values.size() >= maxLines) {
                        break;
                    }
                }
            } catch (Exception ex) {
                throw new IOException("Erro na leitura da linha #" + fileLoader.getCurrentIndex() + " do arquivo.", ex);
            }
            try {
                // Closing here lets a close failure surface as IOException; the finally block then
                // finds the loader closed and does nothing.
                fileLoader.close();
            } catch (Exception ex) {
                throw new IOException("Erro no fechamento do arquivo.", ex);
            }
        } finally {
            try {
                // Also reached after any failure above; a close error here is only logged, so it
                // does not replace the exception already in flight.
                if (fileLoader.isOpen()) {
                    fileLoader.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Erro no fechamento do arquivo.", ex);
            }
        }
        loaded = true;
    }
    
    public Object getValue(int lineIndex, int fieldIndex) {
        checkLoaded();
        return values.get(lineIndex)[fieldIndex];
    }
    
    public int getLineCount() {
        checkLoaded();
        return values.size();
    }
    
    public int getFieldCount() {
        checkLoaded();
        return fields.size();
    }
    
    public String getFieldName(int fieldIndex) {
        checkLoaded();
        return fields.get(fieldIndex).getName();
    }
    
}
