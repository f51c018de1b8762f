package com.jalvelio.platform.app.ui.util;

import com.jalvelio.platform.core.CoreConstants;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Gerencia operações do sistema de Help online.
 */
public class OnlineHelp {

    public final static String BLANK_ID = "blank";
    public final static String NODE_PREFIX = "node_";
    public final static String INFO_PREFIX = "info_";
    public final static String DYNAMIC_SUFIX = "_dynamic";

    public final static String CSS_FILE = "help.css";

    private static final String HTML_ROOT = "/com/jalvelio/platform/app/resource/help/";
    private static final String BLANK_PAGE = HTML_ROOT + "blank.html";
    private static final String FILES_LIST = HTML_ROOT + "file-list.txt";

    private static String currentID;
    private static URL currentURL;
    private static URL blankPageURL;
    private static final List<String> historyIds;
    private static int historyIndex;
    private static boolean isHistoryAction;
    private static File helpWorkDir;

    /** Interface com os eventos de gerenciamento do help. */
    public static interface OnlineHelpListener {
        /** Notifica a mudança do ID corrente. */
        void currentIdChanged();
    }

    /** Listeners de eventos gerados pelo Online Help. */
    private static final List<OnlineHelpListener> listeners = new ArrayList<OnlineHelpListener>();

    static {
        currentID = null;
        currentURL = null;
        blankPageURL = null;
        historyIds = new ArrayList<String>();
        historyIndex = -1;
        isHistoryAction = false;
    }

    /** Construtor privado para bloquear instanciação. */
    private OnlineHelp() { }

    /** Inicializa o Help Online. */
    public static synchronized void init(File workDir, String appName) {
        // Help pages are copied into workDir/help and served from there as file URLs.
        helpWorkDir = new File(workDir, "help");
        
        Preferences pref = Preferences.userNodeForPackage(OnlineHelp.class);
        
        if(!helpWorkDir.exists()) {
            helpWorkDir.mkdir();
            generateHelpFiles();
        } else {
            String currentHelpVersion = pref.get("helpVersion", null);
            // Pages are regenerated when the stored helpVersion preference is missing or differs
            // from CoreConstants.VERSION, so a new version replaces the old pages.
            if((currentHelpVersion != null && !currentHelpVersion.equals(CoreConstants.VERSION))
                    || (currentHelpVersion == null)){
                // Only entries that File.delete can remove are cleared before copying.
                for(File file : helpWorkDir.listFiles())
                    file.delete();
                generateHelpFiles();
            }
        }
        blankPageURL = OnlineHelp.class.getResource(BLANK_PAGE);
        if(blankPageURL == null)
            throw new RuntimeException("The blank page '" + BLANK_PAGE + "' was not found, cannot start the help system.");
        // Starts at the blank topic. setRootID also resets the history.
        setRootID(BLANK_ID);
    }

    //<editor-fold defaultstate="collapsed" desc="Gerar arquivos de Help">
    private static void generateHelpFiles() {
        try {
            // The list file holds names separated by commas, relative to HTML_ROOT. Names are not
            // trimmed, so any whitespace around them becomes part of the file name.
            String filesList = IOUtils.toString(OnlineHelp.class.getResource(FILES_LIST));
            for(String helpFileName : filesList.split(",")) {
                File targetHelp = new File(helpWorkDir, helpFileName);
                FileUtils.copyURLToFile(OnlineHelp.class.getResource(HTML_ROOT + helpFileName), targetHelp);
            }
            String currentJalvelioVersion = CoreConstants.VERSION;
            Preferences pref = Preferences.userNodeForPackage(OnlineHelp.class);
            // Stored only after every file is copied. If copying fails, the preference stays
            // unchanged, and the next init regenerates the pages because the version is still
            // missing or different.
            pref.put("helpVersion", currentJalvelioVersion);
        } catch (IOException ex) {
            throw new RuntimeException("Erro ao carregar arquivos do Help.");
        }
    }
    //</editor-fold>

    /** Fecha o Help Online. */
    public static synchronized void close() {
    }

    /** Retorna o identificador corrente do help. */
    public static String getCurrentID() {
        return currentID;
    }

    /** Adiciona o listener indicado. */
    public static synchronized void addListener(OnlineHelpListener listener) {
        listeners.add(listener);
    }

    /** Remove o listener indicado. */
    public static synchronized boolean removeListener(OnlineHelpListener listener) {
        return listeners.remove(listener);
    }

    /** Retorna o array de listeners atuais. */
    public static OnlineHelpListener[] getListeners() {
        // Returns a copy, so callers can iterate it while listeners are added or removed.
        return listeners.toArray(new OnlineHelpListener[0]);
    }

    /**
     * Define o tópico raiz do help. Limpa o visitador de histórico.
     * @param id Identificador da página de ajuda raiz.
     * @return Indica se o tópico foi definido com sucesso.
     */
    public static synchronized boolean setRootID(String id) {
        
        // Choosing the current id again keeps the history and returns true. Otherwise the cleared
        // history restarts with this id at index 0.
        if(!id.equals(currentID)) {
            historyIds.clear();
            historyIndex = -1;
            return setCurrentID(id);
        }
        return true;
    }

    /**
     * Define o tópico atual. Essa operação será adicionada ao histórico corrente
     * para usar o visitador.
     * @param id Identificador da página de ajuda a acessar.
     * @return Indica se o tópico foi definido com sucesso.
     */
    public static synchronized boolean setCurrentID(String id) {
        // Navigating to the current id again neither changes the history nor notifies listeners.
        if(!id.equals(currentID)) {
            currentID = id;
            // moveNext and moveBack set isHistoryAction and move historyIndex themselves, so their
            // navigation does not rewrite the list.
            if(!isHistoryAction) {
                // Works like a browser history: navigating after moving back drops the forward
                // entries. For example, [a,b,c] at index 0 followed by d gives [a,d] at index 1.
                for(int i = historyIds.size() - 1; i > historyIndex; i--)
                    historyIds.remove(i);
                historyIds.add(id);
                historyIndex++;
            }
            
            // The page name is "<id>.html" inside the work directory. The URL is built whether or
            // not that file exists, so the method returns true once any id is set.
            File currentFile = new File(helpWorkDir,getCurrentPage());
            
            try {
                currentURL = currentFile.toURI().toURL();
            } catch (MalformedURLException ex) {
               throw new RuntimeException("Erro ao carregar arquivo de Help " + getCurrentPage() + ".");
            }
            
            // Listeners run on the calling thread while the class lock is held, after currentURL
            // has been updated.
            for(OnlineHelpListener listener : listeners)
                listener.currentIdChanged();
        }
        return currentURL != null;
    }

    /** Retorna o nome da página correspondente ao tópico corrente. */
    private static String getCurrentPage() {
        return currentID + ".html";
    }

    /** Retorna o caminho da página correspondente ao tópico corrente. */
    public static URL getCurrentPageUrl() {
        return currentURL;
    }

    /** Retorna o caminho da página em branco. */
    public static URL getBlankPageUrl() {
        return blankPageURL;
    }

    /** Retorna a lista de identificadores do histórico. */
    public static List<String> getHistoryIds() {
        return historyIds;
    }

    /** Retorna o índice corrente do histórico. */
    public static int getHistoryIndex() {
        return historyIndex;
    }

    /** Move o histórico para frente. */
    public static synchronized void moveNext() {
        isHistoryAction = true;
        try {
            // Does nothing when already at the newest entry.
            if(historyIndex < historyIds.size() - 1) {
                historyIndex++;
                setCurrentID(historyIds.get(historyIndex));
            }
        }
        finally {
            // Reset in finally, so an exception from setCurrentID does not stop later navigation
            // from being recorded.
            isHistoryAction = false;            
        }
    }

    /** Move o histórico para trás. */
    public static synchronized void moveBack() {

        isHistoryAction = true;
        try {
            // Does nothing when already at the first entry.
            if(historyIndex > 0) {
                historyIndex--;
                setCurrentID(historyIds.get(historyIndex));
            }
        }
        finally {
            isHistoryAction = false;
        }
    }
    
    /** Retorna o texto com o CSS de Help. */
    public static String getHelpCss() {
        try {
            return IOUtils.toString(OnlineHelp.class.getResource(HTML_ROOT + CSS_FILE));
        } catch (IOException ex) {
            throw new RuntimeException("Erro ao carregar arquivo de estilo da ajuda.", ex);
        }
    }
}
