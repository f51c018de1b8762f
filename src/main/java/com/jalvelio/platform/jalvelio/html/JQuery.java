/*
 * Injects bundled jQuery scripts and styles into an HtmlDocument's head as inline script and style
 * elements. The resource files are read once, when the class is first loaded; a missing file makes
 * readResourceFile throw, which fails class initialization.
 */
package com.jalvelio.platform.jalvelio.html;

/**
 * Classe com os códigos JQuery e recursos associados
 */
public class JQuery {

    private static final String jQueryJs = HtmlDocument.readResourceFile("/com/jalvelio/platform/jalvelio/html/jquery", "jquery-2.1.4.min.js");
    private static final String jQueryUIJs = HtmlDocument.readResourceFile("/com/jalvelio/platform/jalvelio/html/jquery", "jquery-ui.min.js");
    private static final String jQueryUICss = HtmlDocument.readResourceFile("/com/jalvelio/platform/jalvelio/html/jquery", "jquery-ui.min.css");
    private static final String jQueryTabsJs = HtmlDocument.readResourceFile("/com/jalvelio/platform/jalvelio/html/jquery", "jqueryTabs.js");
    private static final String uuidJs = HtmlDocument.readResourceFile("/com/jalvelio/platform/jalvelio/html/jquery", "UUID.js");

    private final HtmlDocument htmlDocument;

    /**
     * jQuery is always added before UUID.js, and anything added later by addJQueryUI or
     * addJQueryUITabs is appended after both in the head.
     */
    public JQuery(HtmlDocument htmlDocument) {
        this.htmlDocument = htmlDocument;

        this.htmlDocument.addScript(jQueryJs);
        this.htmlDocument.addScript(uuidJs);
    }

    public void addJQueryUI() {
        htmlDocument.addScript(jQueryUIJs);
        htmlDocument.addStyle(jQueryUICss);
    }

    public void addJQueryUITabs() {
        htmlDocument.addScript(jQueryTabsJs);
    }
}
