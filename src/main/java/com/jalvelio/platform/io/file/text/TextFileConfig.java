/*
 * Holds the text-format options shared by the text configs, while each subclass stores its own
 * file. The defaults set here are no field-name line, whitespace trimming on, no skipped first or
 * last line, and no charset.
 */
package com.jalvelio.platform.io.file.text;

import com.jalvelio.platform.io.file.FileConfig;

import java.io.Serializable;

public abstract class TextFileConfig implements FileConfig, Serializable {
    
    private boolean hasFirstLineFieldNames;
    private boolean trimWhiteSpaces;
    private boolean skipFirstLine;
    private boolean skipLastLine;
    /**
     * Holds a charset name. When creating files, null means the platform default, and a name that
     * cannot be resolved makes TextFileCreator.open fail.
     */
    private String charset;
    
    public TextFileConfig() {
        super();
        hasFirstLineFieldNames = false;
        trimWhiteSpaces = true;
        skipFirstLine = false;
        skipLastLine = false;
        charset = null;
    }

    public boolean hasFirstLineFieldNames() {
        return hasFirstLineFieldNames;
    }

    public void setHasFirstLineFieldNames(boolean hasFirstLineFieldNames) {
        this.hasFirstLineFieldNames = hasFirstLineFieldNames;
    }
    
    public boolean getTrimWhiteSpaces() {
        return trimWhiteSpaces;
    }

    public void setTrimWhiteSpaces(boolean trimWhiteSpaces) {
        this.trimWhiteSpaces = trimWhiteSpaces;
    }
    
    public boolean isSkipFirstLine() {
        return skipFirstLine;
    }

    public void setSkipFirstLine(boolean skipFirstLine) {
        this.skipFirstLine = skipFirstLine;
    }

    public boolean isSkipLastLine() {
        return skipLastLine;
    }

    public void setSkipLastLine(boolean skipLastLine) {
        this.skipLastLine = skipLastLine;
    }
    
    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
    
}
