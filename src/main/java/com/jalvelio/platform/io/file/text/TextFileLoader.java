package com.jalvelio.platform.io.file.text;

import com.jalvelio.platform.io.file.FileLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * Reads non-empty lines one line ahead, so the final line is known when it is reached and can be
 * held back.
 */
public abstract class TextFileLoader<T extends TextFileConfig> implements FileLoader<T>, Serializable {
    
    private boolean open;
    private T fileConfig;
    private String textLine;
    private String nextTextLine;
    private boolean lastLine;
    private BufferedReader bufferedReader;
    private int lineNumber;
    private int lineIncrement;
    private String skippedFirstLine;
    private String skippedLastLine;
    
    public TextFileLoader() {
        super();
        textLine = null;
        nextTextLine = null;
        lastLine = false;
        bufferedReader = null;
        open = false;
        lineNumber = 0;
        lineIncrement = 0;
        skippedFirstLine = null;
        skippedLastLine = null;
    }
    
    protected BufferedReader getBufferedReader() {
        checkOpen();
        return bufferedReader;
    }
    
    @Override
    public void open(T fileConfig) throws IOException {
        try {
            this.fileConfig = fileConfig;
            lineNumber = 0;
            lineIncrement = 0;
            skippedFirstLine = null;
            skippedLastLine = null;
            Charset charset = Charset.defaultCharset();
            if (fileConfig.getCharset() != null) {
                try {
                    charset = Charset.forName(fileConfig.getCharset());
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Codificação de texto não suportada: " + fileConfig.getCharset());
                }
            }
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileConfig.getFile()), charset));
            open = true;
        } catch (FileNotFoundException ex) {
            throw new IOException("O arquivo '" + fileConfig.getFile().getAbsolutePath() + "' não foi encontrado.", ex);
        }
    }
    
    @Override
    public T getFileConfig() {
        return fileConfig;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void close() throws IOException {
        // Resetting lineNumber makes a reopened loader handle the first line again.
        if (open) {
            lineNumber = 0;
            bufferedReader.close();
            open = false;
            skippedFirstLine = null;
            skippedLastLine = null;
        }
    }

    private void checkOpen() throws IllegalStateException {
        if (!isOpen()) {
            throw new IllegalStateException("Not oppened.");
        }
    }
    
    /**
     * Skips blank lines. lineIncrement counts the physical lines consumed, including the returned
     * one or the final null. Example: two blank lines followed by text gives 3.
     */
    private String readNextNonEmptyLine() throws IOException {
        String nextNonEmptyLine = "";
        lineIncrement = 0;
        while ((nextNonEmptyLine != null) && nextNonEmptyLine.isEmpty()) {
            nextNonEmptyLine = bufferedReader.readLine();
            lineIncrement++;
        }
        return nextNonEmptyLine;
    }
    
    @Override
    public boolean readNext() throws IOException {
        checkOpen();
        // On the first call, drop the header or skipped first line, then fill the look-ahead.
        if (lineNumber == 0) {
            if (this.getFileConfig().hasFirstLineFieldNames() || this.getFileConfig().isSkipFirstLine()) {
                skippedFirstLine = readNextNonEmptyLine();
                // A file with no non-empty lines yields no records.
                if (skippedFirstLine == null) {
                    lastLine = true;
                    return false;
                } else {
                    lineNumber += lineIncrement;
                }
            }
            nextTextLine = readNextNonEmptyLine();
        }
        textLine = nextTextLine;
        lineNumber += lineIncrement;
        if (textLine != null) {
            nextTextLine = readNextNonEmptyLine();
            if (nextTextLine == null) {
                lastLine = true;
                // With skipLastLine, the final non-empty line goes to skippedLastLine and is never
                // returned as a record.
                if (this.getFileConfig().isSkipLastLine()) {
                    skippedLastLine = textLine;
                    lineNumber += lineIncrement;
                    textLine = null;
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    
    protected boolean isLastLine() {
        return lastLine;
    }

    protected String getTextLine() {
        return textLine;
    }   
    
    @Override
    public int getCurrentIndex() {
        return lineNumber;
    }

    public String getSkippedFirstLine() {
        return skippedFirstLine;
    }

    public String getSkippedLastLine() {
        return skippedLastLine;
    }

}
