/*
 * A fixed JLabel showing the initial-activity icon with the caption "Início" centered above it,
 * aligned to the center so it lines up inside a vertical Box.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class UmlActivityInitial extends JLabel
{
    public UmlActivityInitial()
    {
        super("Início");
        setIcon(AppUiIcons.UML_ACTIVITY_INITIAL);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.TOP);
        setAlignmentX(Component.CENTER_ALIGNMENT);
    }
}
