/*
 * Checks that pressing the mouse in the panel's text pane, with the caret already at the very end
 * of the loaded lines, leaves the set of column separators empty. The test reaches the private
 * text pane by reflection, moves the caret, then hands a synthetic left-button press only to the
 * mouse listeners declared inside the panel class, and finally reads the separators back from the
 * panel.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.input.file;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TreeSet;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

class VisualTextFieldConfigurationPanelTest {

    /**
     * A click below the last line leaves the caret at the end of the text, where no column is;
     * the separators stay as they were.
     */
    @Test
    void clickBelowLastLineAddsNoSeparator() throws Exception {
        VisualTextFieldConfigurationPanel panel = new VisualTextFieldConfigurationPanel();
        panel.setFileLines(new String[] {"abcdef", "ghijkl"}, new TreeSet<Integer>());
        // The pane is a private field, so renaming it breaks this lookup at run time rather than
        // at compile time.
        java.lang.reflect.Field textPaneField = VisualTextFieldConfigurationPanel.class.getDeclaredField("textPane");
        textPaneField.setAccessible(true);
        JTextPane textPane = (JTextPane) textPaneField.get(panel);
        textPane.setCaretPosition(textPane.getDocument().getLength());

        MouseEvent press = new MouseEvent(textPane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 0, 0, 1, false, MouseEvent.BUTTON1);
        for (MouseListener listener : textPane.getMouseListeners()) {
            // Only listeners whose enclosing class is the panel receive the press, so listeners
            // installed by Swing itself do not act on it.
            if (listener.getClass().getEnclosingClass() == VisualTextFieldConfigurationPanel.class) {
                listener.mousePressed(press);
            }
        }
        assertTrue(panel.getSeparators().isEmpty());
    }
}
