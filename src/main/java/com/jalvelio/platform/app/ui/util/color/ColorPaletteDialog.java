/*
 * Lets the user edit an ordered color palette in a dialog. The encoded palette string passed in is
 * decoded into a row of color squares, which toolbar actions add, remove, reorder or replace with
 * a preset chosen from a popup menu; clicking the selected square opens a color picker. The
 * colorButtons list holds the palette order. Each change updates that list, then calls
 * refreshColorButtons to rebuild the panel and configureActionsEnabledState to recompute which
 * actions apply. Callers invoke showOkDialog with a palette string and afterwards read the result
 * through getSelectedColorPalette.
 */
package com.jalvelio.platform.app.ui.util.color;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JPopupButton;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.color.ColorBrewer;
import com.jalvelio.platform.core.color.ColorUtil;
import com.jalvelio.platform.core.color.ModernPalette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class ColorPaletteDialog extends OkDialog {

    /**
     * Side length passed to every ColorButton created by newColorButton.
     */
    private static final int COLOR_SQUARE_SIZE = 32;

    private final JToolBar toolBar;

    /**
     * Palette order lives here, not in the panel: refreshColorButtons copies this order into
     * jPanelColors, and getSelectedColorPalette encodes colors in this order.
     */
    private final List<ColorButton> colorButtons;

    private final ItemListener colorButtonItemListener;
    private final Action colorButtonActionListener;

    /**
     * Caso o usuário tenha clicado sobre uma cor não selecionada, alterando a seleção, este
     * campo recebe valor true para impedir que o clique seja interpretado como um clique
     * para edição da cor.
     */
    private boolean changedColorSelection;

    /**
     * Set only by the item listener when a square becomes selected, and reset to null by removal
     * and by buildPaletteButtons; null disables remove and both move actions.
     */
    private ColorButton selectedColorButton;

    private final ActionAdd actionAdd;
    private final ActionRemove actionRemove;
    private final ActionMoveLeft actionMoveLeft;
    private final ActionMoveRight actionMoveRight;
    private final ActionReverseOrder actionReverseOrder;

    /**
     * Modelo de paleta de cores que foi selecionado pelo usuário através da interface do
     * popup menu da barra de botões. Caso ele tenha sido alterado alguma cor individual
     * na paleta, então esse campo é setado como null, indicando que o modelo original
     * não é mais válido.
     */
    private String userSelectedColorPalette;

    private final ButtonGroup buttonGroup;
    /**
     * Created lazily on the first edit and then reused for every later edit while this dialog
     * lives.
     */
    private ColorPickerDialog colorPickerDialog;

    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JPanel jPanelButtons;
    private JPanel jPanelColors;

    private class ActionAdd extends AbstractAction {
        public ActionAdd() {
            putValue(Action.SHORT_DESCRIPTION, "Adicionar cor");
            putValue(Action.SMALL_ICON, AppUiIcons.ADD);
        }

        /**
         * The new square copies the last square's color, is appended at the end and is selected.
         * Selecting it fires the item listener, which sets selectedColorButton before
         * editSelectedColor reads it.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Usa a última cor da lista para criar uma nova cor.
            Color initialColor = colorButtons.get(colorButtons.size() - 1).getColor();

            // Cria nova cor e adiciona na lista.
            ColorButton colorButton = newColorButton(initialColor);
            colorButtons.add(colorButton);
            colorButton.setSelected(true);

            // Adding a color invalidates the preset string, so the result must be re-encoded from
            // the buttons.
            userSelectedColorPalette = null;
            refreshColorButtons();
            configureActionsEnabledState();

            // Chama o diálogo porque a ideia é que o usuário edite a nova cor criada.
            editSelectedColor();
        }
    }

    private class ActionRemove extends AbstractAction {
        public ActionRemove() {
            putValue(Action.SHORT_DESCRIPTION, "Remover cor");
            putValue(Action.SMALL_ICON, AppUiIcons.REMOVE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Removal is enabled only while more than one color exists (see
            // configureActionsEnabledState), so this action never empties the palette.
            if (selectedColorButton != null) {
                if (GuiHelper.showConfirmation(
                        ColorPaletteDialog.this, "Confirma a remoção da cor selecionada?")) {
                    colorButtons.remove(selectedColorButton);
                    // No square is selected after removal, which disables remove and move until
                    // the user selects another.
                    selectedColorButton = null;
                    userSelectedColorPalette = null;

                    refreshColorButtons();
                    configureActionsEnabledState();
                }
            }
        }
    }

    private class ActionMoveLeft extends AbstractAction {
        public ActionMoveLeft() {
            putValue(Action.SHORT_DESCRIPTION, "Mover cor para a esquerda");
            putValue(Action.SMALL_ICON, AppUiIcons.ARROW_1_LEFT);
        }

        /**
         * Enabled only when the selected index is above 0, so index - 1 is valid; e.g. with three
         * colors and the selection at index 2, swapping 1 and 2 leaves it at index 1.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (selectedColorButton != null) {
                int index = colorButtons.indexOf(selectedColorButton);
                Collections.swap(colorButtons, index - 1, index);
                userSelectedColorPalette = null;

                refreshColorButtons();
                configureActionsEnabledState();
            }
        }
    }

    private class ActionMoveRight extends AbstractAction {
        public ActionMoveRight() {
            putValue(Action.SHORT_DESCRIPTION, "Mover cor para a direita");
            putValue(Action.SMALL_ICON, AppUiIcons.ARROW_1_RIGHT);
        }

        /**
         * Enabled only when the selected index is below size - 1, so index + 1 stays in range; the
         * selected button object moves with the swap and stays selected.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (selectedColorButton != null) {
                int index = colorButtons.indexOf(selectedColorButton);
                Collections.swap(colorButtons, index, index + 1);
                userSelectedColorPalette = null;

                refreshColorButtons();
                configureActionsEnabledState();
            }
        }
    }

    private class ActionReverseOrder extends AbstractAction {
        public ActionReverseOrder() {
            putValue(Action.SHORT_DESCRIPTION, "Inverter ordem das cores");
            putValue(Action.SMALL_ICON, AppUiIcons.DOUBLE_ARROW_LEFT_RIGHT);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Reverses the order of the button objects in place, so the current selection is kept
            // and the move actions are re-evaluated for its new index.
            Collections.reverse(colorButtons);
            userSelectedColorPalette = null;

            refreshColorButtons();
            configureActionsEnabledState();
        }
    }

    /**
     * One instance per preset menu item; its icon previews the encoded palette it holds.
     */
    private class ActionSelectColorPalette extends AbstractAction {
        private final String colorPalette;

        /**
         * @param colorPalette Codificação da paleta de cores.
         */
        public ActionSelectColorPalette(String colorPalette) {
            this.colorPalette = colorPalette;

            PaletteIcon paletteIcon = new PaletteIcon(colorPalette, 16, 16, 0);
            paletteIcon.setMargin(1);
            paletteIcon.setColorGap(4);
            putValue(Action.SMALL_ICON, paletteIcon);
        }

        /**
         * Keeps the preset string so getSelectedColorPalette can return it unchanged, then
         * replaces every square with the decoded colors.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            userSelectedColorPalette = colorPalette;
            buildPaletteButtons(ColorUtil.decodeColors(colorPalette));
        }
    }

    public ColorPaletteDialog(Window owner) {
        super(owner);
        initComponents();

        setTitle("Edição de Cores");

        // Declara tratador de seleção dos botões de cores.
        colorButtonItemListener = e -> {
            // On selection the square becomes the edit target and shows a hand cursor and tooltip;
            // setting the flag makes the click that caused the selection not open the editor.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                selectedColorButton = (ColorButton) e.getSource();
                selectedColorButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                selectedColorButton.setToolTipText("Editar cor...");
                configureActionsEnabledState();

                changedColorSelection = true;
            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                ColorButton colorButton = (ColorButton) e.getSource();
                colorButton.setCursor(Cursor.getDefaultCursor());
                colorButton.setToolTipText(null);
            }
        };

        // Declara tratador de clique sobre o botão de cores.
        colorButtonActionListener = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The editor opens only for a click on a square that was already selected. The
                // flag is cleared after every click, so only the click that changed the selection
                // is ignored.
                if (selectedColorButton != null && ! changedColorSelection) {
                    editSelectedColor();
                }
                changedColorSelection = false;
            }
        };

        // Cria barra de botões.
        toolBar = GuiBuilder.createToolBar();

        // Botão que apresenta menu popup para escolher paletas de cores.
        JPopupButton paletteButton = createPalettePopupButton();
        toolBar.add(paletteButton);

        toolBar.addSeparator();

        // Ação que adiciona uma cor na paleta.
        actionAdd = new ActionAdd();
        toolBar.add(GuiBuilder.createToolBarButton(actionAdd, true));

        // Ação que remove a cor selecionada.
        actionRemove = new ActionRemove();
        toolBar.add(GuiBuilder.createToolBarButton(actionRemove, true));

        toolBar.addSeparator();

        // Ação que move a cor para a esquerda.
        actionMoveLeft = new ActionMoveLeft();
        toolBar.add(GuiBuilder.createToolBarButton(actionMoveLeft, true));

        // Ação que move a cor para a direita.
        actionMoveRight = new ActionMoveRight();
        toolBar.add(GuiBuilder.createToolBarButton(actionMoveRight, true));

        toolBar.addSeparator();

        // Ação que inverte a ordem das cores na paleta.
        actionReverseOrder = new ActionReverseOrder();
        // Reverse order does not depend on a selection, so it is never disabled by
        // configureActionsEnabledState.
        toolBar.add(GuiBuilder.createToolBarButton(actionReverseOrder, false));

        add(toolBar, BorderLayout.NORTH);

        // Grouping the squares keeps at most one of them selected at a time.
        buttonGroup = new ButtonGroup();
        colorButtons = new ArrayList<>();

        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Requires a non-null selectedColorButton. The color changes only when the picker returns
     * true; a cancelled picker leaves both the color and the preset string untouched.
     */
    private void editSelectedColor() {
        if (colorPickerDialog == null) {
            colorPickerDialog = new ColorPickerDialog(this);
        }
        if (colorPickerDialog.showOkDialog(selectedColorButton.getColor())) {
            selectedColorButton.setColor(colorPickerDialog.getSelectedColor());
            selectedColorButton.repaint();
            userSelectedColorPalette = null;
        }
    }

    /**
     * Rebuilds the panel from scratch in list order and then packs the dialog, since it is not
     * resizable and must grow or shrink to fit the number of squares.
     */
    private void refreshColorButtons() {
        jPanelColors.removeAll();
        for (ColorButton colorButton : colorButtons) {
            jPanelColors.add(colorButton);
        }
        jPanelColors.validate();
        jPanelColors.repaint();
        pack();
    }

    /**
     * Example: with four colors and the selection at index 0, remove and move-right are enabled
     * and move-left is disabled; with a single color, all three are disabled.
     */
    private void configureActionsEnabledState() {
        if (selectedColorButton != null) {
            actionRemove.setEnabled(colorButtons.size() > 1);
            actionMoveLeft.setEnabled(colorButtons.indexOf(selectedColorButton) > 0);
            actionMoveRight.setEnabled(
                    colorButtons.indexOf(selectedColorButton) < colorButtons.size() - 1
            );
        } else {
            actionRemove.setEnabled(false);
            actionMoveLeft.setEnabled(false);
            actionMoveRight.setEnabled(false);
        }
    }

    /**
     * Builds four submenus of presets. Each item carries the preset's encoded string, so choosing
     * one goes through the same decode path as showOkDialog.
     */
    private JPopupButton createPalettePopupButton() {
        // Cria menu popup com as paletas de cores.
        JPopupMenu palettePopupMenu = new JPopupMenu();

        // Sub-menu de paletas de cores modernas.
        JMenu modernMenu = new JMenu("Moderna");
        for (ModernPalette modernPalette : ModernPalette.values()) {
            JMenuItem paletteMenuItem = new JMenuItem(
                    new ActionSelectColorPalette(ColorUtil.encodePalette(modernPalette)));
            modernMenu.add(paletteMenuItem);
        }
        palettePopupMenu.add(modernMenu);

        // Sub-menu de paletas de cores qualitativas.
        JMenu quantitativeMenu = new JMenu("Quantitativa");
        for (ColorBrewer colorBrewer : ColorBrewer.getQualitativeColorPalettes(false)) {
            JMenuItem paletteMenuItem = new JMenuItem(
                    new ActionSelectColorPalette(ColorUtil.encodePalette(colorBrewer)));
            quantitativeMenu.add(paletteMenuItem);
        }
        palettePopupMenu.add(quantitativeMenu);

        // Sub-menu de paletas de cores sequenciais.
        JMenu sequentialMenu = new JMenu("Sequencial");
        for (ColorBrewer colorBrewer : ColorBrewer.getSequentialColorPalettes(false)) {
            JMenuItem paletteMenuItem = new JMenuItem(
                    new ActionSelectColorPalette(ColorUtil.encodePalette(colorBrewer)));
            sequentialMenu.add(paletteMenuItem);
        }
        palettePopupMenu.add(sequentialMenu);

        // Sub-menu de paletas de cores divergentes.
        JMenu devergentMenu = new JMenu("Divergente");
        for (ColorBrewer colorBrewer : ColorBrewer.getDivergingColorPalettes(false)) {
            JMenuItem paletteMenuItem = new JMenuItem(
                    new ActionSelectColorPalette(ColorUtil.encodePalette(colorBrewer)));
            devergentMenu.add(paletteMenuItem);
        }
        palettePopupMenu.add(devergentMenu);

        return GuiBuilder.createToolBarPopupButton("Modelo", palettePopupMenu);
    }

    /**
     * Stores the incoming string before building, so a dialog closed without edits returns exactly
     * the string it was given. Returns the OK/cancel result of the base dialog.
     */
    public boolean showOkDialog(String colorPalette) {
        userSelectedColorPalette = colorPalette;
        buildPaletteButtons(ColorUtil.decodeColors(colorPalette));
        return super.showOkDialog();
    }

    /**
     * Returns the stored preset or input string while no edit has cleared it; otherwise encodes
     * the current button colors left to right.
     */
    public String getSelectedColorPalette() {
        if (userSelectedColorPalette != null) {
            return userSelectedColorPalette;
        } else {
            List<Color> colors = new ArrayList<>();
            for (ColorButton colorButton : colorButtons) {
                colors.add(colorButton.getColor());
            }
            return ColorUtil.encodePalette(colors);
        }
    }

    /**
     * Starts with no selection, so after loading a palette, remove and both move actions are
     * disabled until a square is clicked.
     */
    private void buildPaletteButtons(Color[] colors) {
        colorButtons.clear();
        buttonGroup.clearSelection();
        selectedColorButton = null;
        for (Color color : colors) {
            colorButtons.add(newColorButton(color));
        }
        refreshColorButtons();
        configureActionsEnabledState();
    }

    /**
     * Each square gets the shared selection and click handlers and joins the group, so the rules
     * above apply to squares created by presets and by the add action alike.
     */
    private ColorButton newColorButton(Color color) {
        ColorButton colorButton = new ColorButton(color, COLOR_SQUARE_SIZE);
        colorButton.addItemListener(colorButtonItemListener);
        colorButton.addActionListener(colorButtonActionListener);
        buttonGroup.add(colorButton);
        return colorButton;
    }

    private void initComponents() {

        jPanelColors = new JPanel();
        jPanelButtons = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jPanelColors.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // Left-aligned flow with zero gaps places the squares edge to edge in one row, inside a
        // 4-pixel empty border.
        jPanelColors.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        getContentPane().add(jPanelColors, BorderLayout.CENTER);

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

        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);

        pack();
    }

    private void jButtonOkActionPerformed(ActionEvent evt) {
        // Closes the dialog with a positive result, which becomes the return value of
        // showOkDialog.
        closeOkDialog(true);
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // Closes the dialog with a negative result; the edited colors remain readable but the
        // caller sees false.
        closeOkDialog(false);
    }

}
