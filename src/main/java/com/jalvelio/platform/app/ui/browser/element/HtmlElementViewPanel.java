/*
 * Element view that renders one or more prepared HTML strings in read-only text panes and turns
 * activated links into field exploration requests for the view listener. A single string fills the
 * panel directly; otherwise each string gets a tab named after the HtmlView at the same index. No
 * field selection is offered.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.browser.Browser;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.html.HtmlView;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HtmlElementViewPanel extends ElementViewPanel {

    private HyperlinkListener hyperlinkListener;
    
    public HtmlElementViewPanel(ElementViewListener listener, Browser browser,
            List<HtmlView> htmlVisializations, List<String> htmls) {
        super(listener);
        initComponents();

        // Created before any pane is built because getNewHtmlScrollPane attaches it to each one.
        // The link's description string is passed to exploreField, and failures are shown as an
        // error dialog instead of escaping the event handler.
        hyperlinkListener = new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                try {
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        getElementViewListener().exploreField(e.getDescription());
                    }
                } catch (Exception ex) {
                    GuiHelper.showError(HtmlElementViewPanel.this, ex);
                }
            }
        };

        // Adiciona os componentes para as views do elemento.
        if (htmls.size() == 1) {
            add(getNewHtmlScrollPane(htmls.get(0)), BorderLayout.CENTER);
        } else {
            JTabbedPane tabbedPane = new JTabbedPane();
            // The tabs follow htmlVisializations, so htmls needs at least as many entries, matched
            // by index.
            for (int i = 0; i < htmlVisializations.size(); i++) {
                HtmlView htmlVisualization = htmlVisializations.get(i);
                tabbedPane.addTab(htmlVisualization.getName(), getNewHtmlScrollPane(
                        htmls.get(i)));
            }
            add(tabbedPane, BorderLayout.CENTER);
        }        
    }
    
    private JScrollPane getNewHtmlScrollPane(String html) {
        JTextPane textPane = new JTextPane();
        textPane.setContentType("text/html");
        textPane.setText(html);
        textPane.addHyperlinkListener(hyperlinkListener);
        textPane.setEditable(false);
        // Exibe o documento a partir do início.
        textPane.setCaretPosition(0);
        return GuiBuilder.createScrollPane(textPane);
    }
    
    public ElementField getSelectedField() {
        return null;
    }

    public Object getSelectedFieldValue() {
        return null;
    }

    public boolean supportsSelectedField() {
        return false;
    }

    /**
     * BorderLayout holds one component per region, so the pane added later by the constructor
     * takes the center from the one placed here.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTextPane1 = new JTextPane();

        setLayout(new BorderLayout());

        jTextPane1.setContentType("text/html");
        jScrollPane1.setViewportView(jTextPane1);

        add(jScrollPane1, BorderLayout.CENTER);
    }
    private JScrollPane jScrollPane1;
    private JTextPane jTextPane1;
}
