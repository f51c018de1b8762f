/*
 * Contract for a field descriptor that exposes its name and whether it is enabled.
 */
package com.jalvelio.platform.io.file;

public interface FileField {
    
    String getName();
    
    boolean isEnabled();
    
}
