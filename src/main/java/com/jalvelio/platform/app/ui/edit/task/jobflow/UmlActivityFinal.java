/*
 * A fixed JLabel showing the final-activity icon with the caption "Fim" centered below it, aligned
 * to the center so it lines up inside a vertical Box.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

class UmlActivityFinal extends JLabel
{
    public UmlActivityFinal()
    {
        super("Fim");
        setIcon(AppUiIcons.UML_ACTIVITY_FINAL);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setAlignmentX(Component.CENTER_ALIGNMENT);
    }
}
