/*
 * Contract for a configuration object that names the file to read or write.
 */
package com.jalvelio.platform.io.file;

import java.io.File;

public interface FileConfig {
    
    File getFile();
    
    void setFile(File file);
    
}
