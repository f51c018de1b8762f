/*
 * Base writer for text files: it opens a writer on the configured file in the configured charset,
 * writes one line per write call and ends every line with CR LF. Subclasses build the content
 * through getFieldNamesLine and getTextLine. This class decides when the field-name line goes out:
 * before the first record, or at close when no line was written at all.
 */
package com.jalvelio.platform.io.file.text;

import com.jalvelio.platform.io.file.FileCreator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.Charset;

public abstract class TextFileCreator<T extends TextFileConfig> implements FileCreator<T>, Serializable {
    
    private boolean open;
    private String textLine;
    /**
     * Counts the lines written since open, the field-name line included; zero means nothing has
     * been written yet.
     */
    private int lineNumber;
    private OutputStreamWriter outputStreamWriter;
    private TextFileConfig textFileConfig;

    public TextFileCreator() {
        super();
        textLine = null;
        open = false;
        lineNumber = 0;
    }
    
    @Override
    public void open(T fileConfig) throws IOException {
        // Null is rejected here too, because null fails the instanceof test.
        if (!(fileConfig instanceof TextFileConfig)) {
            throw new IllegalArgumentException("The fileConfig must be a TextFileConfig.");
        }
        textFileConfig = fileConfig;
        Charset charset = Charset.defaultCharset();
        // With no charset set, the platform default is kept; a name that Charset.forName rejects
        // becomes IllegalArgumentException.
        if (fileConfig.getCharset() != null) {
            try {
                charset = Charset.forName(fileConfig.getCharset());
            } catch (Exception ex) {
                throw new IllegalArgumentException("Codificação de texto não suportada: " + fileConfig.getCharset());
            }
        }
        try {
            lineNumber = 0;
            // FileOutputStream creates the file or truncates an existing one; open is set only
            // once the writer exists.
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(fileConfig.getFile()), charset);
            open = true;
        } catch (FileNotFoundException ex) {
            throw new IOException("O arquivo '" + fileConfig.getFile().getAbsolutePath() + "' não foi encontrado.", ex);
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void close() throws IOException {
        if (open) {
            // An export with no records still gets its field-name line when that option is on.
            if ((lineNumber == 0) && textFileConfig.hasFirstLineFieldNames()) {
                writeLine(getFieldNamesLine());
            }
            lineNumber = 0;
            outputStreamWriter.close();
            open = false;
        }
    }

    protected void checkOpen() throws IllegalArgumentException {
        if (!isOpen()) {
            throw new IllegalArgumentException("Not oppened.");
        }
    }
    
    @Override
    public void write() throws IOException {
        checkOpen();  
        if ((lineNumber == 0) && textFileConfig.hasFirstLineFieldNames()) {
            writeLine(getFieldNamesLine());
        }
        writeLine(getTextLine());
    }
    
    private void writeLine(String line) throws IOException {
        outputStreamWriter.write(line);
        outputStreamWriter.write("\r\n");
        lineNumber++;
    }
    
    protected abstract String getFieldNamesLine();
    
    protected abstract String getTextLine();
    
}
