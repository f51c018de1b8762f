/*
 * Exercises the fixed-width and delimited text readers and the delimited writer against small
 * UTF-8 files in a temporary directory. Each test builds a config, opens the loader or creator
 * with it inside try-with-resources, and calls readNext before reading field values by position;
 * readNext returns false once the lines run out. The last test writes a file and reads it back
 * with a fresh config, so it checks that writer and reader agree.
 */
package com.jalvelio.platform.io.file.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextFileLoaderTest {

    @TempDir
    Path dir;

    private File write(String text) throws IOException {
        // Every call writes the same file name, so a second call in one test would overwrite the
        // first.
        Path file = dir.resolve("dados.txt");
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return file.toFile();
    }

    private static FixedTextFileField fixedField(String name, int offset, int size) {
        FixedTextFileField field = new FixedTextFileField(name);
        field.setOffset(offset);
        field.setSize(size);
        return field;
    }

    @Test
    void fixedLoaderCutsFieldsByZeroBasedOffset() throws IOException {
        FixedTextFileConfig config = new FixedTextFileConfig();
        // ABC occupies offsets 0 to 2 and 12345 offsets 5 to 9, so the two spaces at 3 and 4
        // belong to no field.
        config.setFile(write("ABC  12345\nXY\n"));
        config.setCharset("UTF-8");
        config.getFields().add(fixedField("codigo", 0, 3));
        config.getFields().add(fixedField("numero", 5, 5));

        try (FixedTextFileLoader loader = new FixedTextFileLoader()) {
            loader.open(config);
            assertTrue(loader.readNext());
            assertEquals("ABC", loader.getFieldValue(0));
            assertEquals("12345", loader.getFieldValue(1));
            // A short line gives what remains of it, and nothing past its end.
            assertTrue(loader.readNext());
            assertEquals("XY", loader.getFieldValue(0));
            assertEquals("", loader.getFieldValue(1));
            assertFalse(loader.readNext());
        }
    }

    @Test
    void variableLoaderReadsHeaderNamesAndQuotedValues() throws IOException {
        // The semicolon inside the quotes must not split the value, and the header line supplies
        // both field names, so no fields are configured by hand.
        VariableTextFileConfig config = new VariableTextFileConfig(write("nome;\"cidade\"\nAna;\"São Paulo; SP\"\n"));
        config.setCharset("UTF-8");
        config.setHasFirstLineFieldNames(true);

        try (VariableTextFileLoader loader = new VariableTextFileLoader()) {
            loader.open(config);
            assertEquals(2, loader.getFieldCount());
            assertEquals("cidade", loader.getField(1).getName());
            assertTrue(loader.readNext());
            assertEquals("Ana", loader.getFieldValue(0));
            assertEquals("São Paulo; SP", loader.getFieldValue(1));
            assertFalse(loader.readNext());
        }
    }

    @Test
    void variableCreatorOutputIsReadBackWithQuotationAndDelimiterInValues() throws IOException {
        VariableTextFileConfig config = new VariableTextFileConfig(dir.resolve("saida.txt").toFile());
        config.setCharset("UTF-8");
        config.setHasFirstLineFieldNames(true);
        config.getFields().add(new VariableTextFileField("nome"));
        VariableTextFileField codigo = new VariableTextFileField("codigo");
        // Quoting is off for this field, yet the value 12;5 below contains the delimiter and the
        // read-back expects it whole.
        codigo.setQuotable(false);
        config.getFields().add(codigo);
        try (VariableTextFileCreator creator = new VariableTextFileCreator()) {
            creator.open(config);
            // The value holds both a quote character and the delimiter; the read-back below checks
            // that both survive.
            creator.setFieldValue(0, "Tubo 3/4\"; PVC");
            creator.setFieldValue(1, "12;5");
            creator.write();
        }

        // A new config with no fields makes the loader take the names from the header line the
        // creator wrote.
        VariableTextFileConfig readConfig = new VariableTextFileConfig(config.getFile());
        readConfig.setCharset("UTF-8");
        readConfig.setHasFirstLineFieldNames(true);
        try (VariableTextFileLoader loader = new VariableTextFileLoader()) {
            loader.open(readConfig);
            assertTrue(loader.readNext());
            assertEquals("Tubo 3/4\"; PVC", loader.getFieldValue(0));
            assertEquals("12;5", loader.getFieldValue(1));
            assertFalse(loader.readNext());
        }
    }
}
