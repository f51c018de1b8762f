/*
 * Read-only HTML preview of an HtmlView, rendered by the HtmlViewManager that ManagerFactory
 * creates for it. A needsRefresh flag records whether the shown HTML may be out of date.
 * setHtmlVisualization and invalidateHtml set the flag, and refreshHtml rebuilds the text pane
 * only while it is set, then clears it.
 */
package com.jalvelio.platform.app.ui.edit.element.html;

import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.element.html.HtmlView;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.element.html.HtmlViewManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class HtmlViewPreviewPanel extends JPanel {

    private HtmlView htmlPresnetation;
    /**
     * Dirty flag. It starts true so the first refreshHtml renders.
     */
    private boolean needsRefresh;
    private JScrollPane jScrollPane1;
    private JTextPane jTextPane1;

    public HtmlViewPreviewPanel() {
        initComponents();
        GuiBuilder.configureScrollPane(jScrollPane1);
        needsRefresh = true;
    }

    public void setHtmlVisualization(HtmlView htmlVisualization) {
        this.htmlPresnetation = htmlVisualization;
        needsRefresh = true;
        refreshHtml();
    }

    public void invalidateHtml() {
        needsRefresh = true;
    }

    public void refreshHtml() {
        if (needsRefresh) {
            try {
                // A new manager is created for each render, from the view's current state.
                HtmlViewManager htmlVisualizationManager = (HtmlViewManager) ManagerFactory.newInstance(htmlPresnetation);

                StringBuilder html = new StringBuilder();
                // The manager adds only body content; this wrapper makes the string a whole
                // document for the text/html pane.
                html.append("<html><body>");
                htmlVisualizationManager.appendHtml(html);
                html.append("</body></html>");
                jTextPane1.setText(html.toString());
                // Moving the caret to the start makes the viewport show the top of the new
                // content.
                jTextPane1.setCaretPosition(0);

                validate();
                repaint();

            } catch (Exception ex) {
                // On failure the error is shown and the flag is still cleared below, so the same
                // content is not retried until the view is invalidated again.
                GuiHelper.showError(this, ex);
            }

            needsRefresh = false;
        }

    }

    public HtmlView getHtmlVisualization() {
        return htmlPresnetation;
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();

        setLayout(new java.awt.BorderLayout());

        // Makes setText parse the string as HTML instead of showing the markup.
        jTextPane1.setContentType("text/html"); // NOI18N
        jTextPane1.setEditable(false);
        jScrollPane1.setViewportView(jTextPane1);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }

}
