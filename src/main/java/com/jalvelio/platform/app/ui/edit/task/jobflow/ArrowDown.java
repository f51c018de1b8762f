/*
 * Label showing a down-arrow icon, centred horizontally within a vertical box.
 */
package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * Seta para baixo entre dois trabalhos executados em sequência.
 */
class ArrowDown extends JLabel
{
    public ArrowDown()
    {
        super(AppUiIcons.UML_ARROW_DOWN);
        setAlignmentX(Component.CENTER_ALIGNMENT);
    }
}
