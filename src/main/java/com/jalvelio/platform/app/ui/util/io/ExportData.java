package com.jalvelio.platform.app.ui.util.io;

import com.jalvelio.platform.core.node.FieldType;

/**
 * Provides a generic interface to form a source data to 
 * export data to a file.
 *
 */
public interface ExportData {
    
    /**
     * Returns the initial name of the file.
     * @return the initial name of the file.
     */
    String getInitialFileName();
    
    /**
     * Returns the count of data fields.
     * @return count of fields.
     */
    int getFieldCount();
    
    /**
     * Returns the field name for a given field index.
     * @param index field index from the set.
     * @return field name.
     */
    String getFieldName(int index);
    
    /**
     * Returns the field type for a given field index.
     * @param index field index from the set.
     * @return field type.
     */
    FieldType getFieldType(int index);
    
    /**
     * Returns the field value for a given field index.
     * @param index field index from the set.
     * @return field value.
     */
    Object getFieldValue(int index);
    
    /**
     * Advances the position for the next set of values.
     * @return true if there is another set, otherwise false.
     */
    boolean next();
    
    /**
     * Returns the current index of progress of transaction.
     * @return index of progress.
     */
    int getProgress();
    
}
