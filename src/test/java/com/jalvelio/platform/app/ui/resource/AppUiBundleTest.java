/*
 * Checks that the UI resource bundle resolves a constant read at class load and a message whose
 * placeholder is filled from an argument.
 */
package com.jalvelio.platform.app.ui.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AppUiBundleTest {

    /** The constants are read while the class loads: one missing key breaks every error dialog. */
    @Test
    void constantsAndFormattedMessagesResolve() {
        assertEquals("Erro", AppUiBundle.TITLE_ERROR);
        assertEquals("A propriedade \"Caminho\" precisa ser definida.",
                AppUiBundle.getString("MESSAGE_WARNING_A_PROPERTY_MUST_BE_DEFINED", "Caminho"));
    }
}
