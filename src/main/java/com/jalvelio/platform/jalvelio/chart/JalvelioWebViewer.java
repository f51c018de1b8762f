/*
 * Embeds a JavaFX web view inside a Swing panel. The constructor creates the JFXPanel, queues
 * scene creation on the JavaFX thread and adds the panel to the center of the layout, and
 * loadContent later queues HTML on that same thread. Both steps run as queued JavaFX tasks, so the
 * engine field is written and read only on the JavaFX thread.
 */
package com.jalvelio.platform.jalvelio.chart;

import java.awt.BorderLayout;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JPanel;

/**
 * Painel Swing que exibe um documento HTML num WebView do JavaFX. Todo acesso ao WebEngine passa
 * por Platform.runLater, pois o engine pertence à thread do JavaFX.
 */
public class JalvelioWebViewer extends JPanel {

    private final JFXPanel jfxPanel;
    private WebEngine webEngine;

    public JalvelioWebViewer() {
        super(new BorderLayout());

        // Creating a JFXPanel starts the JavaFX runtime, which must happen before the Platform
        // calls below. Platform.runLater throws IllegalStateException if the toolkit is not
        // running.
        jfxPanel = new JFXPanel();
        // Disable implicit exit to prevent the runtime being shutdown
        // when the last JavaFX window is closed.
        Platform.setImplicitExit(false);
        // Asynchronous; a later loadContent task runs after this one, so it sees webEngine set.
        createScene();
        add(jfxPanel, BorderLayout.CENTER);
    }

    private void createScene() {
        Platform.runLater(() -> {
            WebView webView = new WebView();
            webEngine = webView.getEngine();

            Scene scene = new Scene(webView);
            jfxPanel.setScene(scene);
        });
    }

    /**
     * Carrega o conteúdo HTML informado.
     *
     * @param html o documento HTML
     */
    public void loadContent(final String html) {
        // Each call replaces the page shown. The html is captured by the lambda and loaded when
        // the JavaFX thread reaches the task.
        Platform.runLater(() -> webEngine.loadContent(html));
    }
}
