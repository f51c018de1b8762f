/*
 * Lays out content under a title bar that is created the first time any title, icon or secondary
 * title is set, and then updated in place. Until then the getters return empty text or null.
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.platform.app.ui.util.TitlePanel;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.Icon;

public class MainPanel extends javax.swing.JPanel {

  private TitlePanel titlePanel = null;

  public MainPanel() {
    setLayout(new BorderLayout());
  }

  public void setTitle(String title) {
    // Whichever setter runs first builds the TitlePanel with only its own value filled in; later
    // setters update that same panel.
    if (titlePanel == null) {
      titlePanel = new TitlePanel(title);
      add(titlePanel, BorderLayout.NORTH);
    } else {
      titlePanel.setTitle(title);
    }
  }

  public void setTitleIcon(Icon icon) {
    if (titlePanel == null) {
      titlePanel = new TitlePanel("", icon);
      add(titlePanel, BorderLayout.NORTH);
    } else {
      titlePanel.setTitleIcon(icon);
    }
  }

  public void setSecondaryTitle(String title) {
    if (titlePanel == null) {
      titlePanel = new TitlePanel("", null, title);
      add(titlePanel, BorderLayout.NORTH);
    } else {
      titlePanel.setSecondaryTitle(title);
    }
  }

  public void setSecondaryTitle(Action titleAction) {
    if (titlePanel == null) {
      titlePanel = new TitlePanel("", null, titleAction);
      add(titlePanel, BorderLayout.NORTH);
    } else {
      titlePanel.setSecondaryTitle(titleAction);
    }
  }

  public String getTitle() {

    if (titlePanel == null) {
      return "";
    }

    return titlePanel.getTitle();
  }

  public Icon getTitleIcon() {

    if (titlePanel == null) {
      return null;
    }

    return titlePanel.getTitleIcon();
  }

  public String getSecondaryTitle() {

    if (titlePanel == null) {
      return "";
    }

    return titlePanel.getSecondaryTitle();
  }

  public void setCloseListener(MouseListener mouseListener) {
    // Needs the title panel to exist, so one of the title setters must be called before this.
    titlePanel.setCloseListener(mouseListener);
  }
}
