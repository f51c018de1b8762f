package com.jalvelio.platform.app.ui.util;

import javax.swing.JFrame;

/**
 * Base das janelas principais da aplicação.
 */
public class JDecoratableFrame extends JFrame {

    public JDecoratableFrame() {
        super();
    }
}
