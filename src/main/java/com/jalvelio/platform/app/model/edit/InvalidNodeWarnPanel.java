/*
 * A warning strip headed "Modelo inválido:" in bold, with a thin grey line along its bottom edge.
 */
package com.jalvelio.platform.app.model.edit;

import com.jalvelio.platform.app.ui.util.WarnPanel;

import java.awt.Color;

import javax.swing.BorderFactory;

@SuppressWarnings("serial")
public class InvalidNodeWarnPanel extends WarnPanel {

	public InvalidNodeWarnPanel() {
		setMessage("<html><b>Modelo inválido:</b></html>");
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
	}
}
