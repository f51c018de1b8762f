package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.action.ActionCopyAll;
import com.jalvelio.platform.app.ui.util.action.ActionCopySelection;
import com.jalvelio.platform.app.ui.util.action.ActionCopySelectionWithHeader;
import com.jalvelio.platform.app.ui.util.action.ActionMarkAll;
import com.jalvelio.platform.app.ui.util.action.ActionMarkNone;
import com.jalvelio.platform.app.ui.util.action.ActionMarkUnmarkSelected;
import com.jalvelio.platform.app.ui.util.table.TableMarkUnmarkHelper;
import com.jalvelio.platform.app.ui.util.table.TableSelectCopyHelper;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

/**
 * Fábrica dos componentes gráficos de uso comum: barras de ferramentas, botões,
 * botões com menu, painéis de rolagem e divisores.
 */
public class GuiBuilder {

    /** Incremento padrão da rolagem, em pixels. */
    private static final int DEFAULT_SCROLL_UNIT_INCREMENT = 16;

    private GuiBuilder() { }

    /** Cria uma barra de ferramentas fixa. */
    public static JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        configureToolBar(toolBar);
        return toolBar;
    }

    /** Configura uma barra de ferramentas: fixa e com realce dos botões. */
    public static void configureToolBar(JToolBar toolBar) {
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
    }

    /**
     * Cria um botão de barra de ferramentas para a ação.
     * @param hideText Se verdadeiro, mostra só o ícone e usa a descrição da ação como dica.
     */
    public static JButton createToolBarButton(Action action, boolean hideText) {
        JButton button = new JButton(action);
        configureButton(button, action, hideText);
        return button;
    }

    /**
     * Cria um botão de alternância de barra de ferramentas para a ação.
     * @param hideText Se verdadeiro, mostra só o ícone e usa a descrição da ação como dica.
     */
    public static JToggleButton createToolBarToggleButton(Action action, boolean hideText) {
        JToggleButton button = new JToggleButton(action);
        configureButton(button, action, hideText);
        return button;
    }

    /** Configura um botão para uso em barra de ferramentas. */
    public static void configureToolBarButton(JButton button) {
        button.setFocusable(false);
    }

    private static void configureButton(AbstractButton button, Action action, boolean hideText) {
        button.setFocusable(false);
        if (hideText && button.getIcon() != null) {
            button.setHideActionText(true);
            Object description = action.getValue(Action.SHORT_DESCRIPTION);
            button.setToolTipText(description != null ? description.toString() : (String) action.getValue(Action.NAME));
        }
    }

    /** Cria um botão com menu para barra de ferramentas. Qualquer argumento pode ser nulo. */
    public static JPopupButton createToolBarPopupButton(String text, JPopupMenu popupMenu) {
        return createToolBarPopupButton(text, popupMenu, null);
    }

    /** Cria um botão com menu e ícone para barra de ferramentas. Qualquer argumento pode ser nulo. */
    public static JPopupButton createToolBarPopupButton(String text, JPopupMenu popupMenu, Icon icon) {
        JPopupButton button = new JPopupButton(text, popupMenu, icon);
        button.setFocusable(false);
        return button;
    }

    /** Cria um botão com menu. */
    public static JPopupButton createPopupButton(String text, JPopupMenu popupMenu) {
        return new JPopupButton(text, popupMenu, null);
    }

    /** Cria um botão com menu e ícone. */
    public static JPopupButton createPopupButton(String text, JPopupMenu popupMenu, Icon icon) {
        return new JPopupButton(text, popupMenu, icon);
    }

    /** Cria o botão com o menu de marcar todos, nenhum ou os selecionados de uma tabela. */
    public static JPopupButton createTableMarkToolBarPopupButton(TableMarkUnmarkHelper markUnmarkHelper) {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new ActionMarkAll(markUnmarkHelper));
        popupMenu.add(new ActionMarkNone(markUnmarkHelper));
        popupMenu.add(new ActionMarkUnmarkSelected(markUnmarkHelper));
        return createToolBarPopupButton(null, popupMenu, AppUiIcons.MARK);
    }

    /** Cria o botão com o menu de cópia dos dados de uma tabela. */
    public static JPopupButton createTableCopyToolBarPopupButton(TableSelectCopyHelper selectCopyHelper) {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new ActionCopyAll(selectCopyHelper));
        popupMenu.add(new ActionCopySelection(selectCopyHelper));
        popupMenu.add(new ActionCopySelectionWithHeader(selectCopyHelper));
        return createToolBarPopupButton(null, popupMenu, AppUiIcons.COPY);
    }

    /** Cria um painel de rolagem vazio. */
    public static JScrollPane createScrollPane() {
        return createScrollPane(DEFAULT_SCROLL_UNIT_INCREMENT);
    }

    /** Cria um painel de rolagem vazio com o incremento de rolagem dado. */
    public static JScrollPane createScrollPane(int unitIncrement) {
        JScrollPane scrollPane = new JScrollPane();
        configureScrollPane(scrollPane, unitIncrement);
        return scrollPane;
    }

    /** Cria um painel de rolagem para o componente. */
    public static JScrollPane createScrollPane(Component view) {
        JScrollPane scrollPane = new JScrollPane(view);
        configureScrollPane(scrollPane);
        return scrollPane;
    }

    /** Configura um painel de rolagem com o incremento padrão. */
    public static void configureScrollPane(JScrollPane scrollPane) {
        configureScrollPane(scrollPane, DEFAULT_SCROLL_UNIT_INCREMENT);
    }

    /** Configura um painel de rolagem com o incremento de rolagem dado. */
    public static void configureScrollPane(JScrollPane scrollPane, int unitIncrement) {
        scrollPane.getVerticalScrollBar().setUnitIncrement(unitIncrement);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(unitIncrement);
    }

    /** Cria um divisor na orientação dada. */
    public static JSplitPane createSplitPane(int orientation) {
        JSplitPane splitPane = new JSplitPane(orientation);
        configureSplitPane(splitPane);
        return splitPane;
    }

    /** Configura um divisor: sem borda, redimensionamento contínuo. */
    public static void configureSplitPane(JSplitPane splitPane) {
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(true);
    }

    /** Configura um componente de texto para exibir texto sem parecer um campo: sem edição, fundo ou borda. */
    public static void configureTransparentTextComponent(JTextComponent textComponent) {
        textComponent.setEditable(false);
        textComponent.setOpaque(false);
        textComponent.setBorder(BorderFactory.createEmptyBorder());
    }
}
