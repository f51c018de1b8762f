/*
 * Converts every string entering a Swing document through StringUtil.toPlainLowerCase before
 * handing it on, so the document only ever holds converted text; a null string is passed through
 * unconverted.
 */
package com.jalvelio.platform.app.ui.util.table;

import com.jalvelio.platform.util.StringUtil;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Filtro que converte o texto digitado ou colado com StringUtil.toPlainLowerCase.
 */
class PlainLowerCaseTextFilter extends DocumentFilter {

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
            throws BadLocationException {
        super.insertString(fb, offset, (string == null) ? null : StringUtil.toPlainLowerCase(string), attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        // Typing over a selection and pasting reach the document through replace, not
        // insertString, so both paths need the conversion.
        super.replace(fb, offset, length, (text == null) ? null : StringUtil.toPlainLowerCase(text), attrs);
    }

}
