package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.util.ExceptionUtil;
import com.jalvelio.platform.util.Identifiable;

import java.awt.Component;
import java.awt.Window;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Métodos auxiliares para processamentos gráficos.
 */
public class GuiHelper {

    private static Logger logger = Logger.getLogger(GuiHelper.class.getName());

    /**
     * Holds only static helpers and is never instantiated.
     */
    private GuiHelper() { }

    /**
     * Exibir uma mensagem de erro. Rastreia o erro no log.
     * @param window Janela que é pai da caixa de mensagem.
     * @param message Mensagem a ser exibida.
     */
    public static void showError(Window window, String message) {
        // Logged before the dialog opens, because showMessageDialog blocks until the user closes
        // it.
        logger.severe(message);
        JOptionPane.showMessageDialog(
            window,
            message,
            AppUiBundle.TITLE_ERROR,
            JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Exibir uma mensagem de erro. Rastreia o erro no log.
     * @param source Componente que possui a janela da caixa de mensagem.
     * @param message Mensagem a ser exibida.
     */
    public static void showError(Component source, String message) {
        // The Component overloads resolve the enclosing window. A component outside any window
        // gives null, and JOptionPane then uses its default frame.
        showError(SwingUtilities.getWindowAncestor(source), message);
    }


    /**
     * Exibir uma mensagem de erro, incluindo a exceção. Rastreia o erro no log.
     * @param window Janela que é pai da caixa de mensagem.
     * @param message Mensagem a ser exibida.
     * @param ex Exceção a ser exibida.
     */
    public static void showError(Window window, String message, Throwable ex) {
        logger.log(Level.SEVERE, message, ex);
        // The throwable goes to ErrorOptionPane together with the message instead of a plain
        // JOptionPane.
        ErrorOptionPane errorOptionPane = new ErrorOptionPane(window, message, ex);
        errorOptionPane.setVisible(true);
    }

    /**
     * Exibir uma mensagem de erro, incluindo a exceção. Rastreia o erro no log.
     * @param source Componente que possui a janela da caixa de mensagem.
     * @param message Mensagem a ser exibida.
     * @param ex Exceção a ser exibida.
     */
    public static void showError(Component source, String message, Throwable ex) {
        showError(SwingUtilities.getWindowAncestor(source), message, ex);
    }

    /**
     * Exibir uma mensagem de erro, incluindo o stack trace da exceção. Rastreia
     * o erro no log.
     * @param window Janela que é pai da caixa de mensagem.
     * @param ex Exceção contendo as informações a serem exibidas.
     */
    public static void showError(Window window, Exception ex) {

        // ex.getMessage() may be null. The log record still carries the exception itself.
        logger.log(Level.SEVERE, ex.getMessage(), ex);
        ErrorOptionPane errorOptionPane = new ErrorOptionPane(window, ex);
        errorOptionPane.setVisible(true);
    }

    /**
     * Exibir uma mensagem de erro, incluindo o stack trace da exceção. Rastreia
     * o erro no log.
     * @param source Componente-pai, relacionado com a janela onde da mensagem.
     * @param ex Exceção contendo as informações a serem exibidas.
     */
    public static void showError(Component source, Exception ex) {
        showError(SwingUtilities.getWindowAncestor(source), ex);
    }

    /**
     * Exibir uma mensagem de erro, incluindo o stack trace do erro. Rastreia
     * o erro no log.
     * @param window Janela que é pai da caixa de mensagem.
     * @param ex Erro contendo as informações a serem exibidas.
     */
    public static void showError(Window window, Throwable ex) {

        // Java picks the Exception overload for Exception arguments, so this one only receives
        // other Throwables, such as Errors.
        logger.log(Level.SEVERE, ex.getMessage(), ex);
        ErrorOptionPane errorOptionPane = new ErrorOptionPane(window, ex);
        errorOptionPane.setVisible(true);
    }

    /**
     * Exibir uma mensagem de erro, incluindo o stack trace do erro. Rastreia
     * o erro no log.
     * @param source Componente-pai, relacionado com a janela onde da mensagem.
     * @param ex Erro contendo as informações a serem exibidas.
     */
    public static void showError(Component source, Throwable ex) {
        showError(SwingUtilities.getWindowAncestor(source), ex);
    }

    /**
     * Exibir uma mensagem informativa.
     * @param window Janela que possui a caixa de mensagem.
     * @param message Mensagem a ser exibida.
     */
    public static void showInformation(Window window, String message) {
        JOptionPane.showMessageDialog(
            window,
            message,
            AppUiBundle.TITLE_INFORMATION,
            JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Exibir uma mensagem informativa.
     * @param source Componente que possui a janela da caixa de mensagem.
     * @param message Mensagem a ser exibida.
     */
    public static void showInformation(Component source, String message) {
        showInformation(SwingUtilities.getWindowAncestor(source), message);
    }

    /**
     * Exibir uma mensagem de aviso. Note que não existe o rastreamento de log,
     * já que esse tipo de mensagem é considerada esperada, e não uma falha de comportamento.
     * @param parentComponent Janela que possui a caixa de mensagem.
     * @param message Mensagem a ser exibida.
     */
    public static void showWarning(Window parentComponent, String message) {
        JOptionPane.showMessageDialog(
            parentComponent,
            message,
            AppUiBundle.TITLE_WARNING,
            JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Exibir uma mensagem de aviso. Note que não existe o rastreamento de log,
     * já que esse tipo de mensagem é considerada esperada, e não uma falha de comportamento.
     * @param source Componente que possui a janela da caixa de mensagem.
     * @param message Mensagem a ser exibida.
     */
    public static void showWarning(Component source, String message) {
        showWarning(SwingUtilities.getWindowAncestor(source), message);
    }

    /**
     * Exibir uma mensagem de aviso baseado em uma exceção. Note que não existe o rastreamento de log,
     * já que esse tipo de mensagem é considerada esperada, e não uma falha de comportamento.
     * @param source Componente que possui a janela da caixa de mensagem.
     * @param t Exceção cuja mensagem será exibida.
     */
    public static void showWarning(Component source, Throwable t) {
        // The text comes from ExceptionUtil, and the throwable is not logged.
        showWarning(source, ExceptionUtil.getUserFriendlyExceptionMessage(t));
    }


    /**
     * Exibir uma mensagem de confirmação.
     * @param window Janela que possui a caixa de mensagem.
     * @param message Mensagem a ser exibida.
     * @return Indica se a operação foi confirmada (sim) ou não (não).
     */
    public static boolean showConfirmation(Window window, String message) {
        int ret = JOptionPane.showConfirmDialog(
                window,
                message,
                AppUiBundle.TITLE_CONFIRMATION,
                JOptionPane.YES_NO_OPTION);
        // Closing the dialog without choosing (CLOSED_OPTION) also counts as "no".
        return ret == JOptionPane.YES_OPTION;
    }

    /**
     * Exibir uma mensagem de confirmação.
     * @param source Componente que possui a janela de mensagem.
     * @param message Mensagem a ser exibida.
     * @return Indica se a operação foi confirmada (sim) ou não (não).
     */
    public static boolean showConfirmation(Component source, String message) {
        return showConfirmation(SwingUtilities.getWindowAncestor(source), message);
    }
    
    /** Preenche um combo genérico a partir de uma coleção. */
    public static void fillComboBox(JComboBox comboBox, Collection items) {
        // Items are appended after any existing entries. Callers clear the combo first when they
        // want only these items.
        for(Object item : items)
            comboBox.addItem(item);
    }
    
    /** Preenche um combo genérico a partir de um array. */
    public static void fillComboBox(JComboBox comboBox, Object[] objects) {
        for(int i = 0; i < objects.length; i++)
            comboBox.addItem(objects[i]);
    }
    
    /**
     * Seleciona um item no combo a partir de um ID. Note que o identificador
     * deve ser um valor único nos itens (Identifiable) contidos no combo.
     * @param id Identificador do item a ser selecionado.
     */
    public static void selectComboBoxItemById(JComboBox comboBox, String id) {
        // Linear scan. Items that are not Identifiable are skipped, the first match wins, and if
        // nothing matches the current selection is left unchanged.
        for(int i = 0; i < comboBox.getItemCount(); i++) {
            if(comboBox.getItemAt(i) instanceof Identifiable) {
                Identifiable item = (Identifiable)comboBox.getItemAt(i);
                // Compared from the item's side, so a null id argument matches nothing. Each
                // item's getId() must be non-null.
                if(item.getId().equals(id)) {
                    comboBox.setSelectedIndex(i);
                    return;
                }
            }
        }
    }
}
