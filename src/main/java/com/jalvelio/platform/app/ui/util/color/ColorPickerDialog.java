/*
 * Modal dialog for choosing one color from a fixed swatch grid, from a row of palette swatches, or
 * from a color chooser that shows only its RGB panel. The constructor runs initComponents, then
 * fills the panels it created. All swatches share one ButtonGroup and one item listener, which
 * copies the chosen swatch's color into the large current-color button; getSelectedColor reads
 * that button. Callers pass a non-null color to showOkDialog, which seeds the current color and
 * preselects a matching swatch. A palette picked from the popup menu is written to user
 * Preferences only when OK is pressed, and the next dialog reloads it.
 */
package com.jalvelio.platform.app.ui.util.color;

import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.color.ColorBrewer;
import com.jalvelio.platform.core.color.ColorUtil;
import com.jalvelio.platform.core.color.ModernPalette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class ColorPickerDialog extends OkDialog {

    private final static Logger logger = Logger.getLogger(ColorPickerDialog.class.getName());

    private final static String PREF_KEY_LAST_USED_COLOR_PALETTE = "lastUsedColorPalette";

    /**
     * Each inner array becomes one row panel of swatches, and each int goes to new Color(int),
     * which takes the low 24 bits as RGB and makes the color opaque.
     */
    private static final int[][] COLORS = new int[][]{
        new int[]{0, 4408131, 6710886, 10066329, 12040119, 13421772, 14277081, 15724527, 15987699, 16777215},
        new int[]{9764872, 16449560, 16554018, 16776498, 3734826, 3670014, 5081318, 8955, 9839356, 16458492},
        new int[]{15055024, 15977677, 16508366, 16773838, 14346964, 13754595, 13294583, 13689586, 14275305, 15323612},
        new int[]{14319213, 15243674, 16304799, 16704669, 12113577, 10732745, 10863603, 10602215, 11774165, 13936317},
        new int[]{13189163, 14509672, 16036208, 16701549, 9814911, 7906734, 7315689, 7514586, 9272769, 12614816},
        new int[]{10689291, 13172752, 14979136, 15778112, 7186259, 4751757, 4160214, 4294340, 6705317, 10767993},
        new int[]{8593169, 9830408, 11689494, 12488475, 3962146, 1527643, 1399241, 1135762, 3415923, 7478087},
        new int[]{5836034, 6553602, 7749132, 8281870, 2706709, 930876, 1918597, 604258, 2036556, 4854063}
    };

    // Listens to changes on color selection buttons.
    private final ItemListener colorButtonListener;

    // Color button group (only one can be selected on the initial color palette).
    private final ButtonGroup buttonGroup;

    // Color palette preferences.
    private Preferences preferences;

    // Currently selected color button from initial color palette.
    private ColorButton selectedColorButton;

    // User selected color palette.
    private String userSelectedPalette;

    // Shows the currently selected color.
    private ColorButton currentColorButton;

    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JPanel jPanelButtons;
    private JPanel jPanelColors;
    private JPanel jPanelCurrentColor;
    private JPanel jPanelPaletteButton;
    private JPanel jPanelPaletteColors;

    public ColorPickerDialog(final Window owner) {
        this(owner, true);
    }

    /**
     * initComponents has to run first, because the code below adds swatches to jPanelColors and
     * jPanelCurrentColor, which it creates.
     */
    public ColorPickerDialog(final Window owner, boolean colorPaletteVisible) {
        super(owner);
        initComponents();

        // Default color selector section...
        colorButtonListener = e -> {
            // The group fires DESELECTED for the button losing selection as well, so only the
            // newly selected button updates the current color.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                selectedColorButton = (ColorButton) e.getSource();
                currentColorButton.setColor(selectedColorButton.getColor());
                currentColorButton.repaint();
            }
        };

        // The grid swatches and the palette swatches built later by buildPaletteButtons join this
        // same group, so at most one swatch across both areas is selected at a time.
        buttonGroup = new ButtonGroup();
        for (int[] colorsLine : COLORS) {
            JPanel linePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            for (int color : colorsLine) {
                ColorButton colorButton = new ColorButton(new Color(color));
                colorButton.addItemListener(colorButtonListener);
                buttonGroup.add(colorButton);
                linePanel.add(colorButton);
            }
            jPanelColors.add(linePanel);
        }

        // The blue start color is only shown until showOkDialog sets the caller's color.
        currentColorButton = new ColorButton(Color.BLUE, 196, 32);
        currentColorButton.setBorderPainted(false);
        currentColorButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        currentColorButton.setToolTipText("Editar cor...");
        // Clicking the current color opens a modal chooser; setVisible blocks until it closes, and
        // the tracker is the OK listener, so its color stays null on Cancel or window close.
        currentColorButton.addActionListener(e -> {
            JColorChooser colorChooser = getColorChooser(currentColorButton.getColor());
            ColorTracker okTracker = new ColorTracker(colorChooser);
            JDialog dialog = JColorChooser.createDialog(ColorPickerDialog.this, "Cor Personalizada",
                    true, colorChooser, okTracker, null);
            dialog.setVisible(true);
            dialog.dispose();
            if (okTracker.getColor() != null) {
                // A custom color need not match any swatch, so the swatch selection is cleared
                // rather than left pointing at an old color.
                buttonGroup.clearSelection();
                currentColorButton.setColor(okTracker.getColor());
                currentColorButton.repaint();
            }
        });
        jPanelCurrentColor.add(currentColorButton, BorderLayout.CENTER);

        // Color palette section, only when enabled.
        if (colorPaletteVisible) {
            // Modern palettes...
            JPopupMenu palettePopupMenu = new JPopupMenu();
            JMenu modernMenu = new JMenu("Moderna");
            for (ModernPalette modernPalette : ModernPalette.values()) {
                JMenuItem paletteMenuItem = new JMenuItem(new ColorPaletteAction(ColorUtil.encodePalette(modernPalette)));
                modernMenu.add(paletteMenuItem);
            }
            palettePopupMenu.add(modernMenu);

            // ColorBrewer palettes...
            JMenu quantitativeMenu = new JMenu("Quantitativa");
            for (ColorBrewer colorBrewer : ColorBrewer.getQualitativeColorPalettes(false)) {
                JMenuItem paletteMenuItem = new JMenuItem(new ColorPaletteAction(ColorUtil.encodePalette(colorBrewer)));
                quantitativeMenu.add(paletteMenuItem);
            }
            palettePopupMenu.add(quantitativeMenu);

            JMenu sequentialMenu = new JMenu("Sequencial");
            for (ColorBrewer colorBrewer : ColorBrewer.getSequentialColorPalettes(false)) {
                JMenuItem paletteMenuItem = new JMenuItem(new ColorPaletteAction(ColorUtil.encodePalette(colorBrewer)));
                sequentialMenu.add(paletteMenuItem);
            }
            palettePopupMenu.add(sequentialMenu);

            JMenu devergentMenu = new JMenu("Divergente");
            for (ColorBrewer colorBrewer : ColorBrewer.getDivergingColorPalettes(false)) {
                JMenuItem paletteMenuItem = new JMenuItem(new ColorPaletteAction(ColorUtil.encodePalette(colorBrewer)));
                devergentMenu.add(paletteMenuItem);
            }
            palettePopupMenu.add(devergentMenu);

            // Build color palette popup menu.
            JPopupButton paletteButton = GuiBuilder.createPopupButton("Paleta de cores", palettePopupMenu);
            JToolBar toolBar = GuiBuilder.createToolBar();
            toolBar.add(paletteButton);
            jPanelPaletteButton.add(toolBar);

            // preferences is assigned only here; the OK handler uses it only after a palette menu
            // item has set userSelectedPalette, and those items are created only in this branch.
            preferences = Preferences.userNodeForPackage(ColorPickerDialog.class);
            // The stored value is the encoded string produced by ColorUtil.encodePalette, the same
            // form ColorPaletteAction saves.
            String lastUsedColorPalette = preferences.get(PREF_KEY_LAST_USED_COLOR_PALETTE, null);
            Color[] initialPalettColors = null;
            if (lastUsedColorPalette != null) {
                // Load last used color palette as a preference.
                try {
                    initialPalettColors = ColorUtil.decodeColors(lastUsedColorPalette);
                } catch (Exception ex) {
                    // A stored value that cannot be decoded is logged, and initialPalettColors
                    // stays null, so the fallback below applies.
                    logger.log(Level.WARNING, "Error decoding last used palette..", ex);
                }
            }
            // If some error occurs during color palette decoding, turn back to
            // the default palette.
            if (initialPalettColors == null) {
                initialPalettColors = ModernPalette.RAINBOW.getColors();
            }
            buildPaletteButtons(initialPalettColors);
        } else {
            // With the palette section off, its two panels are hidden and the dialog is packed
            // again so it shrinks to the remaining content.
            jPanelPaletteButton.setVisible(false);
            jPanelPaletteColors.setVisible(false);
            pack();
        }

        setLocationRelativeTo(owner);
    }

    /**
     * Builds a chooser preset to the given color and removes every panel whose display name is not
     * "RGB".
     */
    private JColorChooser getColorChooser(Color color) {
        JColorChooser colorChooser = new JColorChooser(color);
        AbstractColorChooserPanel[] panels = colorChooser.getChooserPanels();
        for (AbstractColorChooserPanel p : panels) {
            if (!p.getDisplayName().equals("RGB")) {
                colorChooser.removeChooserPanel(p);
            }
        }
        return colorChooser;
    }

    // Action class for color palettes menus.
    private class ColorPaletteAction extends AbstractAction {

        private final String colorPalette;

        public ColorPaletteAction(String colorPalette) {
            this.colorPalette = colorPalette;
            // Horizontal palette icon.
            PaletteIcon paletteIcon = new PaletteIcon(colorPalette, 16, 16, 0);
            paletteIcon.setMargin(1);
            paletteIcon.setColorGap(4);
            putValue(Action.SMALL_ICON, paletteIcon);
        }

        public void actionPerformed(ActionEvent e) {
            userSelectedPalette = colorPalette;
            buildPaletteButtons(ColorUtil.decodeColors(colorPalette));
        }
    }

    /**
     * Replaces the palette swatch row; the selection is cleared first so no swatch from the
     * previous palette stays selected.
     */
    private void buildPaletteButtons(Color[] colors) {
        buttonGroup.clearSelection();
        selectedColorButton = null;

        jPanelPaletteColors.removeAll();
        for (Color color : colors) {
            ColorButton colorButton = new ColorButton(color);
            colorButton.addItemListener(colorButtonListener);
            buttonGroup.add(colorButton);
            jPanelPaletteColors.add(colorButton);
        }

        // If the GUI is already generated, readjust the window size...
        pack();
        jPanelPaletteColors.repaint();
    }

    /**
     * Walks the group in the order buttons were added, grid first and then palette, and selects
     * the first swatch whose color equals initialColor; if none matches, no swatch is selected.
     * Returns what OkDialog.showOkDialog reports; OK closes with true and Cancel with false.
     */
    public boolean showOkDialog(Color initialColor) {
        if (initialColor == null) {
            throw new IllegalArgumentException("Initial color cannot be null.");
        }

        currentColorButton.setColor(initialColor);

        // Find if the initial color is equal to some in color selection palette.
        buttonGroup.clearSelection();
        Enumeration<AbstractButton> buttonEnumeration = buttonGroup.getElements();
        while (buttonEnumeration.hasMoreElements()) {
            ColorButton colorButton = (ColorButton) buttonEnumeration.nextElement();
            if (colorButton.getColor().equals(initialColor)) {
                // Selecting fires the shared listener, which sets the current color again to the
                // same value.
                colorButton.setSelected(true);
                break;
            }
        }

        return super.showOkDialog();
    }

    /**
     * The value is not restored on Cancel, so only the boolean from showOkDialog tells a confirmed
     * choice from an abandoned one.
     */
    public Color getSelectedColor() {
        return currentColorButton.getColor();
    }

    /**
     * Classe para guardar a cor.
     */
    private static class ColorTracker implements ActionListener, Serializable {

        JColorChooser chooser;
        Color color;

        public ColorTracker(JColorChooser c) {
            chooser = c;
        }

        public void actionPerformed(ActionEvent e) {
            color = chooser.getColor();
        }

        public Color getColor() {
            return color;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jPanelColors = new JPanel();
        jPanelPaletteButton = new JPanel();
        jPanelPaletteColors = new JPanel();
        jPanelCurrentColor = new JPanel();
        jPanelButtons = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleção de Cor");
        setResizable(false);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        jPanelColors.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanelColors.setMaximumSize(new Dimension(208, 180));
        jPanelColors.setMinimumSize(new Dimension(208, 180));
        jPanelColors.setPreferredSize(new Dimension(208, 180));
        jPanelColors.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        getContentPane().add(jPanelColors);

        jPanelPaletteButton.setLayout(new BorderLayout());
        getContentPane().add(jPanelPaletteButton);

        jPanelPaletteColors.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanelPaletteColors.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        getContentPane().add(jPanelPaletteColors);

        jPanelCurrentColor.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        jPanelCurrentColor.setLayout(new BorderLayout());
        getContentPane().add(jPanelCurrentColor);

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonOk);

        jButtonCancel.setText("Cancelar");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonCancel);

        getContentPane().add(jPanelButtons);

        pack();
    }

    /**
     * The palette is saved only if one was picked from the menu in this dialog; a failed save is
     * logged and the dialog still closes as confirmed.
     */
    private void jButtonOkActionPerformed(ActionEvent evt) {
        // Store user selected color palette.
        if (userSelectedPalette != null) {
            try {
                preferences.put(PREF_KEY_LAST_USED_COLOR_PALETTE, userSelectedPalette);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Error saving last user selected palette.");
            }
        }
        closeOkDialog(true);
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        closeOkDialog(false);
    }
}
