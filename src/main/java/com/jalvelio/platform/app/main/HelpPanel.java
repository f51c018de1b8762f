/*
 * Shows the current online help page in a JavaFX WebView embedded in a Swing panel, with toolbar
 * buttons for back, forward, a tutorial link and an about dialog. The constructor builds the Swing
 * parts, registers a listener so that any change of the current help id calls refresh, and
 * schedules the WebView's creation on the JavaFX thread. Each page load and history move is also
 * posted to the JavaFX thread, where the web engine lives. Owners must call dispose to unregister
 * the help listener.
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OnlineHelp;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class HelpPanel extends JPanel {

  public interface CloseListener {

    void close();
  }

  private static final String TUTORIAL_URL = "http://www.tutorial-site.example/goto/workbench-tutorial";

  /**
   * Kept in registration order; the same listener may be added twice, and remove drops only its
   * first occurrence.
   */
  private final List<HelpPanel.CloseListener> closeListeners;
  /**
   * The last URL read from OnlineHelp in refresh; null means the blank page is loaded instead.
   */
  private URL currentPageUrl;
  private final OnlineHelp.OnlineHelpListener onlineHelpListener;
  private final Map<String, File> cachedHelpFiles;
  private final JFXPanel jfxPanel;
  /**
   * Assigned on the JavaFX thread by createScene; later runLater tasks run after it in queue
   * order, so they see it set.
   */
  private WebEngine webEngine;

  private javax.swing.JButton jButtonNext;
  private javax.swing.JButton jButtonPrevious;
  private javax.swing.JToolBar jToolBar;

  public HelpPanel() {

    initComponents();

    GuiBuilder.configureToolBar(jToolBar);

    cachedHelpFiles = new HashMap<>();
    closeListeners = new ArrayList<>();
    currentPageUrl = null;

    // Held in a field so that dispose can remove this same instance.
    onlineHelpListener = new OnlineHelp.OnlineHelpListener() {
      @Override
      public void currentIdChanged() {
        refresh();
      }

    };

    OnlineHelp.addListener(onlineHelpListener);

    // Add actions to toolbar.
    jToolBar.add(Box.createHorizontalGlue());
    // Added after the glue, the tutorial and about buttons sit at the far right, apart from back
    // and forward.
    jToolBar.add(GuiBuilder.createToolBarButton(new ActionTutorial(), false));
    jToolBar.add(GuiBuilder.createToolBarButton(new ActionHelpAbout(), false));

    jfxPanel = new JFXPanel();
    // Disable implicit exit to prevent the runtime being shutdown
    // when the last JavaFX window is closed.
    Platform.setImplicitExit(false);
    // The scene is built asynchronously, so webEngine is still null when the constructor returns;
    // anything that touches it must also go through Platform.runLater.
    createScene();
    add(jfxPanel, BorderLayout.CENTER);
  }

  private void createScene() {

    Platform.runLater(new Runnable() {
      @Override
      public void run() {

        WebView webView = new WebView();
        webEngine = webView.getEngine();

        Scene scene = new Scene(webView);
        jfxPanel.setScene(scene);
      }
    });
  }

  /**
   * The load is only queued, so validate and repaint run right away, before the page has loaded.
   */
  public void refresh() {
    currentPageUrl = OnlineHelp.getCurrentPageUrl();
    configureTextPane();
    validate();
    repaint();
  }

  public void dispose() {
    OnlineHelp.removeListener(onlineHelpListener);
  }

  /**
   * Falls back to OnlineHelp's blank page when no current page is set, so the view is cleared
   * rather than left on the old page.
   */
  private void configureTextPane() {
    if (currentPageUrl != null) {
      loadURL(currentPageUrl);
    } else {
      loadURL(OnlineHelp.getBlankPageUrl());
    }
  }

  public void loadURL(final URL url) {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {
        // WebEngine.load takes a string, so the URL is passed in its external form.
        String tmp = url.toExternalForm();
        webEngine.load(tmp);
      }
    });
  }

  public void addCloseListener(HelpPanel.CloseListener closeListener) {
    closeListeners.add(closeListener);
  }

  public void removeCloseListener(HelpPanel.CloseListener closeListener) {
    closeListeners.remove(closeListener);
  }

  /**
   * Returns a new array, so callers can iterate over it while listeners are added or removed.
   */
  public HelpPanel.CloseListener[] getCloseListeners() {
    return closeListeners.toArray(new HelpPanel.CloseListener[]{});
  }

  public static void openWebpage(URI uri) throws IOException {
    // Without desktop support or the BROWSE action the call does nothing, and no exception is
    // thrown.
    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
      desktop.browse(uri);
    }
  }

  public static void openWebpage(URL url) throws IOException, URISyntaxException {
    // toURI throws URISyntaxException for URLs that are not valid URIs, and this overload passes
    // that exception on to the caller.
    openWebpage(url.toURI());
  }

  private class ActionHelpAbout extends AbstractAction {

    public ActionHelpAbout() {
      super("Sobre");
      putValue(SMALL_ICON, AppUiIcons.INFO);
      putValue(SHORT_DESCRIPTION, "Informações sobre a aplicação");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      // Create the dialog.
      AboutDialog aboutDialog = new AboutDialog((Frame) SwingUtilities.getWindowAncestor(HelpPanel.this));

      // Show the dialog.
      aboutDialog.setVisible(true);
    }

  }

  private class ActionTutorial extends AbstractAction {

    public ActionTutorial() {
      super("Tutorial");
      putValue(SMALL_ICON, AppUiIcons.SCHOOL);
      putValue(SHORT_DESCRIPTION, "Abrir tutorial do Jalvelio");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

      // Any failure, from a malformed URL to a browser launch error, is shown to the user and does
      // not leave the Swing event handler.
      try {
        HelpPanel.openWebpage(new URL(TUTORIAL_URL));
      } catch (Exception ex) {
        GuiHelper.showError(HelpPanel.this, "Erro na abertura da página web.", ex);
      }
    }

  }
  
  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jToolBar = new javax.swing.JToolBar();
    jButtonPrevious = new javax.swing.JButton();
    jButtonNext = new javax.swing.JButton();

    setMinimumSize(new java.awt.Dimension(150, 8));
    setPreferredSize(new java.awt.Dimension(300, 300));
    setLayout(new java.awt.BorderLayout());

    jToolBar.setFloatable(false);
    jToolBar.setRollover(true);

    jButtonPrevious.setIcon(AppUiIcons.ARROW_1_LEFT);
    jButtonPrevious.setToolTipText("Voltar");
    jButtonPrevious.setFocusable(false);
    jButtonPrevious.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    jButtonPrevious.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    jButtonPrevious.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonPreviousActionPerformed(evt);
      }
    });
    jToolBar.add(jButtonPrevious);

    jButtonNext.setIcon(AppUiIcons.ARROW_1_RIGHT);
    jButtonNext.setToolTipText("Avançar");
    jButtonNext.setFocusable(false);
    jButtonNext.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    jButtonNext.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    jButtonNext.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonNextActionPerformed(evt);
      }
    });
    jToolBar.add(jButtonNext);

    add(jToolBar, java.awt.BorderLayout.PAGE_START);
  }// </editor-fold>//GEN-END:initComponents

  private void jButtonPreviousActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPreviousActionPerformed

    // Goes back only when an earlier entry exists; at index 0, go(-1) would be out of range.
    Platform.runLater( () -> {
      final WebHistory webHistory = webEngine.getHistory();  
      if (webHistory.getCurrentIndex() > 0) {
        webHistory.go(-1);
      }
    });
  }//GEN-LAST:event_jButtonPreviousActionPerformed

  private void jButtonNextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonNextActionPerformed

    Platform.runLater( () -> {
      final WebHistory webHistory = webEngine.getHistory();  
      // Goes forward only when the current entry is not the last; with 3 entries at index 2, 2 < 2
      // is false and nothing happens.
      if (webHistory.getCurrentIndex() < webHistory.getEntries().size()-1) {
        webHistory.go(1);
      }
    });

  }//GEN-LAST:event_jButtonNextActionPerformed
}
