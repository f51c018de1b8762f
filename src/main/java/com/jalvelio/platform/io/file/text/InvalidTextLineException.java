/*
 * An IOException for a text line that could not be parsed, carrying the raw line so the exact text
 * can be reported along with the message.
 */
package com.jalvelio.platform.io.file.text;

import java.io.IOException;

public class InvalidTextLineException extends IOException {
    
    private String textLine;

    public InvalidTextLineException(String message, String textLine) {
        super(message);
        this.textLine = textLine;
    }

    public InvalidTextLineException(String message, String textLine, Throwable cause) {
        super(message, cause);
        this.textLine = textLine;
    }

    public String getTextLine() {
        return textLine;
    }
    
}
