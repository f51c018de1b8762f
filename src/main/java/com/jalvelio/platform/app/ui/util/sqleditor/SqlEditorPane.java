/*
 * A text pane whose document re-colours the whole text after every insert or removal: keywords
 * blue and bold, functions purple, everything else plain. The document asks the callback given to
 * the constructor about each word it scans, skipping single-quoted runs and tokens that start with
 * a digit. It ignores any attributes a caller passes in, so the highlighting always comes from the
 * text alone.
 */
package com.jalvelio.platform.app.ui.util.sqleditor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Editor de SQL que destaca as palavras-chave e as funções reservadas segundo o callback. Texto
 * entre aspas simples não é destacado.
 */
public class SqlEditorPane extends JTextPane {

    /**
     * Consulted for every word on every edit, and a word that is both a keyword and a function
     * gets the keyword style.
     */
    private final SqlSyntaxCallback sqlSyntaxCallback;

    private final SimpleAttributeSet normalStyle = new SimpleAttributeSet();

    private final SimpleAttributeSet keywordStyle = new SimpleAttributeSet();

    private final SimpleAttributeSet functionStyle = new SimpleAttributeSet();

    public SqlEditorPane(SqlSyntaxCallback sqlSyntaxCallback) {
        this.sqlSyntaxCallback = sqlSyntaxCallback;
        StyleConstants.setForeground(keywordStyle, Color.BLUE);
        StyleConstants.setBold(keywordStyle, true);
        StyleConstants.setForeground(functionStyle, new Color(128, 0, 128));
        // Keeps the current font size but switches to a monospaced face.
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
        // Installed last because every insert runs highlight, which needs the callback and the
        // styles set above.
        setDocument(new SqlDocument());
    }

    private class SqlDocument extends DefaultStyledDocument {

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            // Caller attributes are dropped and normalStyle is used, so pasted styled text is
            // restyled by highlight.
            super.insertString(offs, str, normalStyle);
            highlight();
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            highlight();
        }

        private void highlight() throws BadLocationException {
            String text = getText(0, getLength());
            // Resets everything to plain first, with replace set to true, so a word that is no
            // longer reserved after an edit loses its old colour.
            setCharacterAttributes(0, text.length(), normalStyle, true);
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (c == '\'') {
                    // For "WHERE a = 'select'" the scan jumps from the opening quote to just past
                    // the closing one, so select stays plain. An unclosed quote leaves the rest of
                    // the text plain.
                    int end = text.indexOf('\'', i + 1);
                    i = (end < 0) ? text.length() : end + 1;
                } else if (Character.isLetter(c) || c == '_') {
                    int start = i;
                    // A word starts with a letter or underscore and continues through letters,
                    // digits and underscores, so "max_1" is checked as a whole and does not match
                    // MAX.
                    while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
                        i++;
                    }
                    String word = text.substring(start, i);
                    if (sqlSyntaxCallback.isReservedKeyword(word)) {
                        setCharacterAttributes(start, word.length(), keywordStyle, true);
                    } else if (sqlSyntaxCallback.isReservedFunction(word)) {
                        setCharacterAttributes(start, word.length(), functionStyle, true);
                    }
                } else if (Character.isDigit(c)) {
                    // A token led by a digit swallows the letters that follow it, so in "2FROM"
                    // the FROM is never checked.
                    while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) {
                        i++;
                    }
                } else {
                    i++;
                }
            }
        }
    }

}
