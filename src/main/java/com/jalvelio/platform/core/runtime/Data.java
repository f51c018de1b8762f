package com.jalvelio.platform.core.runtime;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.util.InvalidValueException;

/**
 * A row of runtime data with a key and per-field values. Write methods are declared to throw
 * UnsupportedOperationException for data that does not allow writes.
 */
public interface Data {

    /**
     * The current data id. A runtime data is a row of data into a data set.
     * Each data have a key value that identify it.
     * 
     * @return null for invalid keys (like for empty data sets).
     */
    Object getKeyValue();
    
	boolean isClosed();
	
    /**
     * Check if the data set allow write operations (create or update existent)
     * 
     * @return If it allow write operations.
     */
    boolean isReadOnly();

    /**
     * Get a value of a field in the current data.
     * 
     * @param field A not null field.
     * 
     * @return The field value. It can be null.
     *  
     */
    Object getFieldValue(Field field);
    
    /**
     * Check if the current data have a value for a specified field. A data may
     * not have a field value because it is a new blank data, it was not loaded
     * or the field is not in the data set.
     * 
     * @param field A not null field.
     * 
     * @return If the current data have a value for the field.
     * 
     * @throws UnsupportedOperationException
     *             If it is executed in a data set without fields (like package
     *             data set).
     */
    boolean hasFieldValue(Field field) throws UnsupportedOperationException;
    
    /**
     * Set a new value to one field in the data.
     * 
     * @param field
     *            A not null field.
     * 
     * @param value
     *            The new field value. It can be null.
     * 
     * @exception IllegalStateException
     *                If is executed in a data set with fields but the current
     *                data is invalid (before the first or after the last data).
     * 
     * @exception UnsupportedOperationException
     *                If the data set do not allow write operations.
     * 
     * @exception InvalidValueException
     *                If The value is not valid for the specified field type
     *                (text longer than maximum size, number out of range,
     *                invalid date, etc.).
     */
    void setFieldValue(Field field, Object value) throws UnsupportedOperationException, InvalidValueException;

    /**
     * Like setFieldValue, this may be rejected on data that does not allow writes.
     */
    void setKeyValue(Object keyValue) throws UnsupportedOperationException;
    
    /**
     * Removes the field values and the key of the current data. MemoryData leaves it open for
     * reuse.
     */
    void clear() throws UnsupportedOperationException;
    
    /**
     * After close, implementations based on AbstractData throw IllegalStateException from guarded
     * methods.
     */
    void close();

}
