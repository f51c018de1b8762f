/*
 * Contract for writing a file record by record: open with a config, set values by index, write
 * each record, clear values between records, then close.
 */
package com.jalvelio.platform.io.file;

import java.io.Closeable;
import java.io.IOException;

public interface FileCreator<T extends FileConfig> extends Closeable {

    void open(T fileConfig) throws IOException;
    
    @Override
    void close() throws IOException;
    
    T getFileConfig();
    
    boolean isOpen();
    
    void setFieldValue(int index, Object value) throws IOException;
    
    void clearFieldValues();
    
    void write() throws IOException;
    
}
