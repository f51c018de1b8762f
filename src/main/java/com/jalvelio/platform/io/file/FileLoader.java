/*
 * Contract for reading a file record by record: open with a config, inspect fields by index, call
 * readNext until it returns false, read each value by index, then close. Extracting fields from
 * the file itself is optional, and canExtractFields reports whether it is offered.
 */
package com.jalvelio.platform.io.file;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface FileLoader<T extends FileConfig> extends Closeable {

    void open(T fileConfig) throws IOException;
    
    T getFileConfig();

    int getFieldCount();

    FileField getField(int index);
    
    @Override
    void close() throws IOException;

    boolean isOpen();

    boolean readNext() throws IOException;

    Object getFieldValue(int index) throws IOException;
    
    boolean canExtractFields();
    
    List<FileField> extractFields(T fileConfig) throws IOException;
    
    int getCurrentIndex();
    
}
