/*
 * Shows fixed-width text lines in a monospaced pane and lets the user mark field boundaries by
 * clicking between characters; each boundary is drawn as a '|' in the text. setFileLines must run
 * first: it pads the lines to one length, copies the starting boundaries and draws the pane. Each
 * left click maps the caret back to a raw column and toggles a boundary there, and updateTextPane
 * then redraws everything. Boundaries are stored as column indexes into the raw lines; the '|'
 * characters exist only in the display. getSeparators, getLineLength and getLineValues read the
 * result.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import com.jalvelio.platform.app.ui.AppException;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class VisualTextFieldConfigurationPanel extends javax.swing.JPanel {

    private JTextPane textPane;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;

    /** Creates new form VisualTextFieldConfigurationPanel */
    public VisualTextFieldConfigurationPanel() {
        initComponents();
        this.separators = null;
        this.lineLength = 0;
        // Returning false stops the pane from wrapping to the viewport width, so long lines scroll
        // sideways; with the monospaced font set next, the characters of every line stay aligned
        // in columns.
        textPane = new JTextPane() {

            @Override
            public boolean getScrollableTracksViewportWidth() {
                return false;
            }
        };
        textPane.setFont(new Font("Courier New", Font.PLAIN, 11));
        textPane.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                // Right and middle clicks are ignored. The handler needs setFileLines to have run,
                // because lines and separators are unset before that.
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                // Maps the caret offset back to a column in the raw line. The document holds each
                // "\r\n" as one newline, so a displayed line spans length + separators + 1
                // offsets. The loop finds the line holding the caret and subtracts that line's
                // start. A caret below the last line is past every line, so it maps to column 0
                // and is ignored below.
                int pos = textPane.getCaretPosition();
                int count = 0;
                for (String line : lines) {
                    if (count + line.length() + separators.size() + 1 > pos) {
                        break;
                    }
                    count += line.length() + separators.size() + 1;
                }
                pos -= count;
                // Each '|' drawn before the caret shifts display offsets by one, so this loop
                // counts the separators whose drawn position lies before the caret and subtracts
                // them. E.g. ABCDEF with separators {2} displays AB|CDEF; a caret at offset 4
                // passes separator 2 and gives column 3.
                int separatorCount = 0;
                for (Integer separator : separators) {
                    if (separator + separatorCount >= pos) {
                        break;
                    }
                    separatorCount++;
                }
                int separator = pos - separatorCount;
                // Column 0 and lineLength are the ends of the line itself and never become
                // separators.
                if (separator == 0 || separator == lineLength) {
                    return;
                }
                // A click on either side of an existing bar removes it. With separators {3},
                // ABC|DEF is shown: caret offset 2 gives column 2 and removes 3, and offset 4
                // gives column 3 and also removes 3. Any other column becomes a new boundary.
                if (separators.contains(separator)) {
                    separators.remove(separator);
                } else if (separators.contains(separator + 1)) {
                    separators.remove(separator + 1);
                } else {
                    separators.add(separator);
                }
                updateTextPane();
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }
        });
        jScrollPane1.setViewportView(textPane);
        jScrollPane1.setPreferredSize(new Dimension(500, 400));
        jScrollPane1.setMinimumSize(new Dimension(250, 200));
    }

    public void setFileLines(String[] fileLines, SortedSet<Integer> initialSeparators) throws AppException {
        try {
            this.lines = fileLines;
            int count = 0;
            for (String line : this.lines) {
                if (line != null) {
                    // The first non-null line fixes lineLength. A later, longer line is rejected
                    // with its 1-based number, and a shorter one is padded with spaces, e.g. ABC
                    // at length 10 gets seven spaces. The padding is written into the caller's
                    // array, since lines is that same array.
                    if (lineLength == 0) {
                        lineLength = line.length();
                    } else if (line.length() != lineLength) {
                        if (line.length() > lineLength) {
                            throw new AppException("A linha #" + (count + 1) + " possui tamanho maior do que as linhas anteriores.");
                        } else {
                            StringBuilder strb = new StringBuilder();
                            strb.append(line);
                            for (int i = 0; i < lineLength - line.length(); i++) {
                                strb.append(' ');
                            }
                            this.lines[count] = strb.toString();
                        }
                    }
                }
                count++;
            }
            // Copied so that clicks never change the caller's set.
            this.separators = new TreeSet<Integer>(initialSeparators);
            updateTextPane();
        } catch (AppException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new AppException("Erro na leitura, verifique se o formato do arquivo est\u00e1 correto.", ex);
        }
    }

    public SortedSet<Integer> getSeparators() {
        // Read-only view backed by the current set. setFileLines replaces that set, so a view
        // taken earlier keeps showing the old one.
        return Collections.unmodifiableSortedSet(separators);
    }

    public int getLineLength() {
        return lineLength;
    }

    public List<String> getLineValues(int lineIndex) {
        // Cuts the line at every separator and trims each piece, giving one more value than there
        // are separators; e.g. "AB  CDEF" with {4} gives AB and CDEF. Every separator must lie
        // within the line's length.
        List<String> values = new ArrayList<String>();
        String line = lines[lineIndex];
        int start = 0;
        for (Integer separator : separators) {
            String value = line.substring(start, separator).trim();
            values.add(value);
            start = separator;
        }
        values.add(line.substring(start).trim());
        return values;
    }

    public int getLineCount() {
        return lines.length;
    }

    private void updateTextPane() {
        // Rebuilds the whole text with a '|' before each separator column and "\r\n" after each
        // line, then restores the caret, moving it to the last character when the new text is
        // shorter than the old position.
        int pos = textPane.getCaretPosition();
        StringBuilder strb = new StringBuilder();
        for (String line : lines) {
            int start = 0;
            for (Integer index : separators) {
                strb.append(line.substring(start, index));
                strb.append('|');
                start = index;
            }
            strb.append(line.substring(start));
            strb.append("\r\n");
        }
        textPane.setText(strb.toString());
        if (pos < textPane.getText().length()) {
            textPane.setCaretPosition(pos);
        } else {
            textPane.setCaretPosition(textPane.getText().length() - 1);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());
        add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setText("Clique nas posi\u00e7\u00f5es lim\u00edtrofes dos campos:");
        jPanel1.add(jLabel1);

        add(jPanel1, java.awt.BorderLayout.PAGE_START);
    }

    private String[] lines;
    /**
     * Sorted ascending so that getLineValues and the drawing loops cut each line from left to
     * right; null until setFileLines runs.
     */
    private SortedSet<Integer> separators;
    /**
     * Stays 0 until the first non-null line sets it; after that it is the padded length of every
     * line.
     */
    private int lineLength;
}
