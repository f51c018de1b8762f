/*
 * Converts between Integer values and text for a formatted field. A document filter strips every
 * character other than digits and '-' from typed or pasted text. Blank text maps to null and null
 * maps to empty text, so the field can hold no value.
 */
package com.jalvelio.platform.app.ui.util.table;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Formatador de números inteiros: texto vazio é null, e só dígitos e o sinal de menos podem ser
 * digitados.
 */
class IntegerTextFormatter extends JFormattedTextField.AbstractFormatter {

    private final DocumentFilter filter = new DocumentFilter() {

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
                throws BadLocationException {
            super.insertString(fb, offset, digits(string), attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                throws BadLocationException {
            super.replace(fb, offset, length, digits(text), attrs);
        }

        private String digits(String text) {
            // Pasting "1 234,5" inserts "12345". A '-' is kept in any position, so "1-2" can be
            // typed and is then rejected by stringToValue.
            return (text == null) ? null : text.replaceAll("[^0-9-]", "");
        }
    };

    public IntegerTextFormatter() {
    }

    @Override
    protected DocumentFilter getDocumentFilter() {
        return filter;
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            // Values beyond int range, such as "3000000000", and a lone "-" make valueOf throw,
            // which is turned into a ParseException.
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException ex) {
            // The error offset is always 0.
            throw new ParseException("Número inválido: " + text, 0);
        }
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        return (value == null) ? "" : value.toString();
    }

}
