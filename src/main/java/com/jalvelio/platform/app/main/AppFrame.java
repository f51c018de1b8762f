/*
 * Main application window: the constructor sets icons, title and saved bounds and shows a
 * placeholder panel, and init(), which must be called afterwards, builds the tabbed pane of
 * AppPanel tabs, the toolbar actions, the engine context and the path chooser from the given
 * engine service manager. The anonymous EngineContext routes panel requests back to this frame's
 * editModel, browseModel and displayEventInfo, which reuse or add tabs through the shared
 * AppContextImpl. A tab change listener releases the previously selected panel and prepares the
 * new one. Window geometry, help visibility, the last chooser path and the last user are read from
 * AppUiConfig at startup and written back by close().
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.platform.app.events.EventsPanel;
import com.jalvelio.platform.app.model.ModelBuilderDialog;
import com.jalvelio.platform.app.model.ModelsPanel;
import com.jalvelio.platform.app.model.browser.BrowserEditorPanel;
import com.jalvelio.platform.app.model.edit.ModelEditPanel;
import com.jalvelio.platform.app.schedule.TaskSchedulesPanel;
import com.jalvelio.platform.app.ui.AppUiConfig;
import com.jalvelio.platform.app.ui.JalvelioAppUiModule;
import com.jalvelio.platform.app.ui.browser.BrowserContext;
import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JDecoratableFrame;
import com.jalvelio.platform.app.ui.util.OnlineHelp;
import com.jalvelio.platform.app.ui.util.pathchooser.DefaultPathChooser;
import com.jalvelio.platform.app.ui.util.pathchooser.PathChooser;
import com.jalvelio.platform.app.ui.util.repository.SelectPathPatternDialog;
import com.jalvelio.platform.app.ui.util.table.PathChooserItemListener;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.model.ModelInfo;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserRole;
import com.jalvelio.platform.util.EnvironmentUtil;
import com.jalvelio.platform.util.ResourceFactory;
import com.jalvelio.platform.util.module.ModuleManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Janela principal da aplicação.
 */
class AppFrame extends JDecoratableFrame {

    /**
     * Logger da classe.
     */
    private static final Logger logger = Logger.getLogger(AppFrame.class.getName());
    
    /* Tempo de exibição da janela com informação dos componentes da interface gráfica. */
    private static final int TOOL_TIP_DISMISS_TIME = 30000;
    
    /* Dimensões e posições default */
    private static final int DEFAULT_WINDOW_X = 50;
    private static final int DEFAULT_WINDOW_Y = 50;
    /**
     * Used as the restored size when no preference exists, and written back as the stored size
     * when the window is closed maximized outside macOS.
     */
    private static final int DEFAULT_WINDOW_WIDTH = 700;
    private static final int DEFAULT_WINDOW_HEIGHT = 500;
    
    /* Chaves para persistência de preferências. */
    private static final String PREF_MAIN_WINDOW_X = "app.mainWindowX";
    private static final String PREF_MAIN_WINDOW_Y = "app.mainWindowY";
    private static final String PREF_MAIN_WINDOW_WIDTH = "app.mainWindowWidth";
    private static final String PREF_MAIN_WINDOW_HEIGHT = "app.mainWindowHeight";
    /**
     * Defaults to true when missing, so a first run opens maximized.
     */
    private static final String PREF_MAIN_WINDOW_IS_MAXIMAZED = "app.mainWindowMaximized";
    /**
     * Stored as an empty string when no path was chosen; restoreUserPrefs maps the empty string
     * back to null.
     */
    private static final String PREF_INITIAL_PATH_CHOOSER_PATH = "app.initialPathChooserPath";
    private static final String PREF_LAST_LOGGED_USER = "app.lastLoggedUser";
    private static final String PREF_HELP_WINDOW_ENABLED = "app.helpWindowEnabled";

    /* Tabs da janela. */
    private JTabbedPane tabbedPane;
    /* Painel de Modelos */
    private ModelsPanel modelsPanel;
    /* Painel de eventos */
    private EventsPanel eventsPanel;
    /* Painel com registro de agendamentos */
    private TaskSchedulesPanel taskSchedulesPanel;
    /*Actions */
    private ActionHelpEnable actionHelpEnable;
    /**
     * Created only when the engine runs embedded; it stays null otherwise and the toolbar callback
     * then skips its button.
     */
    private ActionRunInBackground actionRunInBackground;
    /**
     * Created only when the application specification names a configuration dialog class.
     */
    private ActionConfiguration actionConfiguration;
    
    /**
     * Created in init(); it holds the open tab panels, so closeAppContext checks it for null in
     * case init() never ran.
     */
    private AppContextImpl appContext;
    private ModelManager modelManager;
    /**
     * Anonymous implementation built in init() that delegates to engineServiceManager and to this
     * frame; every panel receives it.
     */
    private EngineContext engineContext;
    
    /**
     * Engine service name shown in brackets in the title for a non-embedded engine; null while the
     * engine is not open.
     */
    private String engineName;
    
    /**
     * Assigned in init(); closeUserPanels and updateFrameTitle dereference it, so they need init()
     * to have run.
     */
    private EngineServiceManager engineServiceManager;
    /**
     * Only invoked by ActionRunInBackground, which exists only for an embedded engine.
     */
    private RunInBackgroundCallback runInBackgroundCallback;
    
    /* Actions */
    
    /**
     * Habilitar/desabilitar o painel de ajuda.
     */
    private class ActionHelpEnable extends AbstractAction {
        /**
         * Toggle action: the toolbar builds it as a toggle button, and configureContentPane keeps
         * its SELECTED_KEY in step with helpEnabled.
         */
        public ActionHelpEnable() {
            super("Ajuda");
            putValue(SHORT_DESCRIPTION, "Habilitar painel de ajuda");
            Icon icon = AppUiIcons.HELP;
            putValue(SMALL_ICON, icon);
        }

        /**
         * Habilita/Desbilta o painel de ajuda.
         * 
         * @param e evento de ação.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Each call flips helpEnabled and rebuilds the content pane, so the same handler both
            // opens and closes the help panel.
            configureContentPane();
        }

    }
    
    // Fecha o painel de ajuda.
    private class MouseListenerHelpEnable extends MouseAdapter {
        
        @Override
        public void mouseClicked(MouseEvent evt) {
            // Attached as the close listener of the help panel, so clicking close runs the same
            // toggle as the toolbar action.
            configureContentPane();
        }
        
    }
    
    /**
     * Opens the application-specific configuration dialog; instantiated only when a dialog class
     * is configured.
     */
    private class ActionConfiguration extends AbstractAction {
        public ActionConfiguration() {
            super("Configuração");
            putValue(SHORT_DESCRIPTION, "Configuração");
            putValue(SMALL_ICON, AppUiIcons.TOOL);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            showConfiguration();
        }

    }    
    
    /**
     * Hands control to the callback given to init(); instantiated only when the engine is
     * embedded.
     */
    private class ActionRunInBackground extends AbstractAction {
        public ActionRunInBackground() {
            super("Segundo plano");
            putValue(SHORT_DESCRIPTION, "Ir para segundo plano");
            putValue(SMALL_ICON, AppUiIcons.SERVICE);
        }

        /**
         * Executa a alternância para o segundo plano.
         * 
         * @param e evento de ação.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            runInBackgroundCallback.runInBackground();
        }

    }    
    
    /**
     * PathChooser que permite a seleção de path no Jalvelio Repository.
     */
    private class FileRepositoryPathChooser implements PathChooser {

        @Override
        public String selectPath(String initialPath, boolean directoriesOnly) {
            // Repository paths can only be chosen from a model edit tab, because the dialog needs
            // that tab's engine service and model; any other selected tab yields null without
            // showing a dialog.
            if (tabbedPane.getSelectedComponent() instanceof ModelEditPanel) {
                ModelEditPanel modelEditPanel = (ModelEditPanel) tabbedPane.getSelectedComponent();
                SelectPathPatternDialog dlg = new SelectPathPatternDialog(AppFrame.this);
                EngineService server = modelEditPanel.getEngineContext().getEngineService();
                Model model = modelEditPanel.getModel();
                // showOkDialog returns false on cancel, which maps to null, the same result as
                // having no edit tab selected.
                if (dlg.showOkDialog(server, model, initialPath, directoriesOnly)) {
                    return dlg.getSelectedPathPattern();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        
    }
    
    /**
     * PathChooser que permite a seleção de path com um arquivo local.
     */
    private class LocalFilePathChooser implements PathChooser {

        @Override
        public String selectPath(String initialPath, boolean directoriesOnly) {
            // Opens in initialPath; for a null path JFileChooser starts in the user's default
            // directory.
            JFileChooser fileChooser = new JFileChooser(initialPath);
            if (directoriesOnly) {
                fileChooser.setDialogTitle("Seleção de diretório");
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            } else {
                fileChooser.setDialogTitle("Seleção de arquivo/diretório");
                fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            }
            int ret = fileChooser.showDialog(AppFrame.this, "Ok");
            if (ret == JFileChooser.APPROVE_OPTION) {
                try {
                    File f = fileChooser.getSelectedFile();
                    // With approval but no selected file the original path is kept rather than
                    // returning null.
                    if (f == null) {
                        return initialPath;
                    }
                    // getCanonicalPath resolves relative parts and can throw IOException, which is
                    // reported and turned into null.
                    return f.getCanonicalPath();
                } catch (Exception ex) {
                    GuiHelper.showError(AppFrame.this, ex);
                    return null;
                }                    
            } else {
                return null;
            }
        }
        
    }                
    
    /**
     * Starts true but is inverted by restoreUserPrefs and flipped again by configureContentPane at
     * the end of init(), so after startup it equals the stored preference: stored true becomes
     * false, then true, and the help panel shows.
     */
    private boolean helpEnabled = true;
    
    //Construtor
    public AppFrame() {
        
        // Closing the window does nothing by itself; shutdown is left to whoever calls
        // closeUserPanels and close.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        
        // Both 16 and 32 pixel icons are given so the platform can pick the size it needs.
        List<Image> images = new ArrayList<>();
        images.add(ResourceFactory.createImageIcon("/com/jalvelio/platform/app/resource/images/Jalvelio_Icon_White_Square_16.png").getImage());
        images.add(ResourceFactory.createImageIcon("/com/jalvelio/platform/app/resource/images/Jalvelio_Icon_White_Square_32.png").getImage());
        setIconImages(images);
        
        // A missing or expired license falls back to the specification title; otherwise the title
        // is the license's productName and productEdition features separated by a space.
        if (AppEnv.getLicense() == null || AppEnv.getLicense().isExpired()) { 
            setTitle(AppEnv.getAppSpecification().getTitle());
        } else {
            setTitle(AppEnv.getLicense().getFeature("productName") + " "
                    + AppEnv.getLicense().getFeature("productEdition"));
        }
        
        // Placeholder shown until init() runs; configureContentPane removes it with removeAll.
        getContentPane().add(new InitializingPanel(), BorderLayout.CENTER);
        
        pack();
        // Runs after pack() so the stored bounds replace the packed size.
        restoreWindowPrefs();
        // Read here, before the engine is opened, so the login dialog prefills it and a new login
        // is not overwritten later by init().
        AppEnv.setLastLoggedUser(AppUiConfig.getInstance().getString(PREF_LAST_LOGGED_USER, ""));
        
    }    
    
    /**
     * Inicialização da classe.
     * 
     * @param engineServiceManager
     * @param runInBackgroundCallback 
     */
    public void init(EngineServiceManager engineServiceManager, RunInBackgroundCallback runInBackgroundCallback) {
        
        try {

            // The finally block at the end restores the default cursor even when init() throws.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            this.engineServiceManager = engineServiceManager;
            this.runInBackgroundCallback = runInBackgroundCallback;
            
            tabbedPane = new JTabbedPane();
            // ORing BOLD into the current style keeps any existing italic and only adds bold.
            tabbedPane.setFont(tabbedPane.getFont().deriveFont(tabbedPane.getFont().getStyle() | Font.BOLD));
            tabbedPane.addChangeListener(new ChangeListener() {

                // Remembered so the previous tab can be released on the next change; only updated
                // when a tab is selected, so with no selected tab the last panel is kept.
                private AppPanel lastSelectedPanel;
                
                @Override
                public void stateChanged(ChangeEvent e) {
                    try {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        if (lastSelectedPanel != null) {
                            try {
                                // A failure while releasing is only shown, so the new tab is still
                                // prepared.
                                lastSelectedPanel.releasePanel();
                            } catch(Exception ex) {
                                GuiHelper.showError(AppFrame.this, "Erro na liberação de recusros do painel '" + lastSelectedPanel.getTabTitle() + "'.", ex);
                            }
                        }
                        
                        // Every component added to the tabbed pane must be an AppPanel, otherwise
                        // this cast throws ClassCastException.
                        AppPanel panel = (AppPanel) AppFrame.this.tabbedPane.getSelectedComponent();
                        if (panel != null) {
                            try {
                                panel.preparePanel();
                            }catch(Exception ex) {
                                GuiHelper.showError(AppFrame.this, "Erro na preparação do painel '" + panel.getTabTitle() + "'.", ex);
                            }
                            // Points online help at the selected panel's help ID, so the help
                            // panel follows the active tab.
                            OnlineHelp.setRootID(panel.getHelpID());
                            lastSelectedPanel = panel;
                        }                
                        
                    } finally {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            });
            
            // Tooltips stay visible for 30000 ms, that is 30 seconds.
            ToolTipManager.sharedInstance().setDismissDelay(TOOL_TIP_DISMISS_TIME);
            
            ModuleManager.loadModule(JalvelioAppUiModule.class.getName(), AppUiConfig.getInstance());
            
            AppContextCallback callback = new AppContextCallback() {
                @Override
                public List<AbstractButton> createGlobalToolbarButtons() {
                    List<AbstractButton> buttons = new ArrayList<>();
                    // The optional actions are null-checked because they exist only in some
                    // setups; the help toggle is added without a check and so must already exist
                    // when toolbar buttons are built.
                    if (actionRunInBackground != null) {
                        buttons.add(GuiBuilder.createToolBarButton(actionRunInBackground, false));
                    }
                    if (actionConfiguration != null) {
                        buttons.add(GuiBuilder.createToolBarButton(actionConfiguration, false));
                    }                    
                    // Built as a toggle button so its pressed state follows the action's
                    // SELECTED_KEY.
                    buttons.add(GuiBuilder.createToolBarToggleButton(actionHelpEnable, false));
                    return buttons;
                }

                @Override
                public JTabbedPane getTabbedPane() {
                    return tabbedPane;
                }
            };
            // appContext holds the tab panels and uses this callback for the shared toolbar
            // buttons and the tabbed pane.
            appContext = new AppContextImpl(callback);
                        
            OnlineHelp.init(AppEnv.getAppSpecification().getWorkDirectory(), AppEnv.getAppSpecification().getShortName());
            
            // Must precede restoreUserPrefs, which writes SELECTED_KEY on this action.
            actionHelpEnable = new ActionHelpEnable();
            if (engineServiceManager.isEmbedded()) {
                actionRunInBackground = new ActionRunInBackground();
            }
            if (AppEnv.getAppSpecification().getConfigurationDialogClass() != null) {
                actionConfiguration = new ActionConfiguration();
            }
            
            // Sets helpEnabled to the inverse of the stored preference, ready for the flip in
            // configureContentPane at the end of init().
            restoreUserPrefs();
            
            modelManager = new ModelManager();
            
            modelManager.addModelUpdateListener(new ModelUpdateListener() {

                @Override
                public void modelUpdated(ModelInfo modelInfo) {
                    // Forwards an update only when the engine is open and the models panel lists
                    // that model id; other updates are dropped.
                    if (engineServiceManager.isOpen() && modelsPanel.containsModelId(modelInfo.getId())) {
                        modelsPanel.modelInfoUpdated(modelInfo);
                    }
                }
            });
            
            // Panels reach the engine and this frame only through this context; engine queries go
            // to engineServiceManager, and editModel, browseModel and displayEventInfo go to the
            // frame's own methods.
            engineContext = new EngineContext() {

                @Override
                public EngineService getEngineService() {
                    return engineServiceManager.getEngineService();
                }

                @Override
                public EnginePermissionsInfo getPermissionsInfo() {
                    return engineServiceManager.getPermissionsInfo();
                }
                
                @Override
                public boolean isUserInRole(UserRole ...roles) {
                    return engineServiceManager.isUserInRole(roles);
                }
                
                @Override
                public boolean isModelVisible(String modelId) {
                    return engineServiceManager.isModelVisible(modelId);
                }
                
                @Override
                public UserInfo getUserInfo() {
                    return engineServiceManager.getUserInfo();
                }

                @Override
                public void displayEventInfo(String ticket) {
                    AppFrame.this.displayEventInfo(ticket);
                }

                @Override
                public ModelManager getModelManager() {
                    return modelManager;
                }
                
                @Override
                public ModelContext editModel(String modelId) {
                    ModelEditPanel modelEditPanel = AppFrame.this.editModel(modelId);
                    // The frame's editModel returns null after reporting an error, so a failed
                    // open yields a null ModelContext.
                    return modelEditPanel == null ? null : modelEditPanel.getModelContext();
                }
                
                @Override
                public BrowserContext browseModel(String modelId) {
                    BrowserEditorPanel browserPanel = AppFrame.this.browseModel(modelId);
                    return browserPanel == null ? null : browserPanel.getBrowserContext();
                }

                @Override
                public CacheProvider getCacheProvider() {
                    return appContext.getCacheProvider();
                }

                @Override
                public boolean isEmbeddedEngine() {
                    return engineServiceManager.isEmbedded();
                }

                @Override
                public void changeModelStorage(String modelId) {
                    // Only the first edit panel whose model id matches is handled; the method
                    // returns after it whether the user confirmed or not, and throws when no edit
                    // panel has that model open.
                    for (AppPanel panel : appContext.getPanels()) {
                        if (panel instanceof ModelEditPanel && ((ModelEditPanel) panel).getModel().getId().equals(modelId)) {
                            ModelEditPanel modelEditPanel = (ModelEditPanel) panel;
                            Model model = modelEditPanel.getModel();
                            ModelInfo modelInfo = modelEditPanel.getModelContext().getModelInfo();
                            // The edit panel must be closed before the storage dialog runs;
                            // closePanel returning false leaves the model open and changes
                            // nothing.
                            if (GuiHelper.showConfirmation(panel, "O modelo precisa ser fechado para que um novo Armazenamento seja definido.\nDeseja continuar?")) {
                                if (((ModelEditPanel) panel).closePanel()) {
                                    ModelBuilderDialog dlg = new ModelBuilderDialog(AppFrame.this);
                                    // getEngineService here is this context's own method, so the
                                    // dialog uses the current engine service.
                                    if (dlg.showChangeStorageDialog(getEngineService(), model.getName(), model, modelInfo, modelManager)) {
                                        try {
                                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                            // This reopens the model through this context's
                                            // editModel(), then navigates to the newly defined
                                            // storage. editModel() reports a model it cannot open
                                            // and returns null; other failures are rethrown as a
                                            // RuntimeException.
                                            ModelContext modelContext = editModel(modelId);
                                            if (modelContext != null) {
                                                // Moves the reopened model's view to its newly
                                                // defined storage.
                                                modelContext.navigateTo(modelContext.getModel().getStorage());
                                            }
                                            GuiHelper.showInformation(AppFrame.this, "Armazenamento redefinido com sucesso.");
                                        } catch (Exception ex) {
                                            throw new RuntimeException("Erro ao reabrir o modelo.", ex);
                                        } finally {
                                            setCursor(Cursor.getDefaultCursor());
                                        }
                                    }
                                }
                            }
                            return;
                        }
                    }
                    // Reached only when no open edit panel matches modelId.
                    throw new RuntimeException("O modelo precisa estar em edição.");
                }

            };                                    
            
            //atualiza o título na call abaixo
            updateFrameTitle();
            
            if (engineServiceManager.isEmbedded()) {
                // An embedded engine works with local files, so a plain file chooser is used;
                // otherwise paths are picked from the engine's repository through a model edit
                // tab.
                DefaultPathChooser.setPathChooser(new LocalFilePathChooser());
            } else {
                DefaultPathChooser.setPathChooser(new FileRepositoryPathChooser());
            }

            try {
                if (engineServiceManager.isOpen()) {
                    // A failure reading the name is wrapped and propagates out of init(); the
                    // finally block still refreshes the title.
                    try {
                        engineName = engineServiceManager.getEngineService().getName();
                    } catch (Exception ex) {
                        throw new RuntimeException("Falha na obtenção dos dados do engine.", ex);
                    }
                } else {
                    engineName = null;
                }
            } finally {
                // Runs after engineName is set so a non-embedded open engine shows its name in
                // brackets, e.g. title X and engine E give "X (E)".
                updateFrameTitle();
            }

            if (engineServiceManager.isOpen()) {
                // The models panel is always added when the engine is open; its first model is
                // selected before the panel is registered.
                modelsPanel = new ModelsPanel(appContext, engineContext);
                modelsPanel.refreshData();
                modelsPanel.selectFirstModel();
                appContext.addPanel(modelsPanel);

                // Events and schedules tabs are added only for ADMIN or MODELER users; for others
                // eventsPanel stays null.
                if (engineContext.isUserInRole(UserRole.ADMIN, UserRole.MODELER)) {
                    eventsPanel = new EventsPanel(appContext, engineContext);
                    eventsPanel.refreshData();
                    appContext.addPanel(eventsPanel);

                    taskSchedulesPanel = new TaskSchedulesPanel(appContext, engineContext);
                    taskSchedulesPanel.refreshData();
                    appContext.addPanel(taskSchedulesPanel);
                }
            } else {
                // Without an open engine the process ends here through System.exit after disposing
                // appContext.
                exit(0);
            }
            
            // Replaces the initializing placeholder with the tabs, with or without the help split
            // depending on the flipped helpEnabled.
            configureContentPane();
            
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        
    }
    
    // Restaura posições/dimensões para a janela.
    private void restoreWindowPrefs() {
        
        boolean isMaximized;
        int windowX;
        int windowY;
        int windowWidth;
        int windowHeight;
        
        // Bounds are applied even when maximized, so leaving the maximized state returns to the
        // stored or default bounds.
        isMaximized = AppUiConfig.getInstance().getBoolean(PREF_MAIN_WINDOW_IS_MAXIMAZED, true);
        
        windowX = AppUiConfig.getInstance().getInt(PREF_MAIN_WINDOW_X, DEFAULT_WINDOW_X);
        windowY = AppUiConfig.getInstance().getInt(PREF_MAIN_WINDOW_Y, DEFAULT_WINDOW_Y);
        windowWidth = AppUiConfig.getInstance().getInt(PREF_MAIN_WINDOW_WIDTH, DEFAULT_WINDOW_WIDTH);
        windowHeight = AppUiConfig.getInstance().getInt(PREF_MAIN_WINDOW_HEIGHT, DEFAULT_WINDOW_HEIGHT);
        setBounds(windowX, windowY, windowWidth, windowHeight);
        
        if (isMaximized) {
            // ORing keeps other extended-state bits and adds both maximized directions.
            setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
        }
        
    }
    
    // Carrega informações armazenadas do usuário.
    private void restoreUserPrefs() {
        // Stores the inverse because configureContentPane flips helpEnabled before using it;
        // SELECTED_KEY is set to the preference itself.
        helpEnabled = !AppUiConfig.getInstance().getBoolean(PREF_HELP_WINDOW_ENABLED, true);
        actionHelpEnable.putValue(Action.SELECTED_KEY, !helpEnabled);

        String pathString = AppUiConfig.getInstance().getString(PREF_INITIAL_PATH_CHOOSER_PATH, "");
        
        // An empty stored value means no path was chosen and becomes null, matching how
        // saveWindowAndUserPrefs writes null.
        if (pathString.isEmpty()) {
            PathChooserItemListener.setLastSelectedPath(null);
        } else {
            PathChooserItemListener.setLastSelectedPath(pathString);
        }
    }
    
    // Gravar as informações do usuário em arquivo de configuração.
    private void saveWindowAndUserPrefs() {
        
        // Both MAXIMIZED_HORIZ and MAXIMIZED_VERT bits must be set to count as maximized; one
        // direction alone counts as not maximized.
        boolean isMaximized = ((getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH);
        AppUiConfig.getInstance().putBoolean(PREF_MAIN_WINDOW_IS_MAXIMAZED, isMaximized);
        // Actual bounds are kept when not maximized, and always on macOS; a maximized window
        // elsewhere stores the defaults 50, 50, 700 x 500 instead of its screen-sized bounds.
        if (!isMaximized || EnvironmentUtil.isOSX()) {
            AppUiConfig.getInstance().putInt(PREF_MAIN_WINDOW_WIDTH, getWidth());
            AppUiConfig.getInstance().putInt(PREF_MAIN_WINDOW_HEIGHT, getHeight());
            AppUiConfig.getInstance().putInt(PREF_MAIN_WINDOW_X, getX());
            AppUiConfig.getInstance().putInt(PREF_MAIN_WINDOW_Y, getY());
        } else {
            AppUiConfig.getInstance().putInt(PREF_MAIN_WINDOW_WIDTH, DEFAULT_WINDOW_WIDTH);
            AppUiConfig.getInstance().putInt(PREF_MAIN_WINDOW_HEIGHT, DEFAULT_WINDOW_HEIGHT);
            AppUiConfig.getInstance().putInt(PREF_MAIN_WINDOW_X, DEFAULT_WINDOW_X);
            AppUiConfig.getInstance().putInt(PREF_MAIN_WINDOW_Y, DEFAULT_WINDOW_Y);
        }
        
        String initialPath = PathChooserItemListener.getLastSelectedPath();
        if (initialPath == null) {
            AppUiConfig.getInstance().putString(PREF_INITIAL_PATH_CHOOSER_PATH, "");
        } else {
            AppUiConfig.getInstance().putString(PREF_INITIAL_PATH_CHOOSER_PATH, initialPath);
        }
        
        // Writes back AppEnv's last logged user, which the constructor loaded from this same key.
        AppUiConfig.getInstance().putString(PREF_LAST_LOGGED_USER, AppEnv.getLastLoggedUser());
        AppUiConfig.getInstance().putBoolean(PREF_HELP_WINDOW_ENABLED, helpEnabled);
        
        try {
            // All values go to the config file in AppEnv's config directory; a write failure is
            // shown but not rethrown, so closing continues.
            AppUiConfig.getInstance().save(new File(AppEnv.getConfigDirectory(), AppEnv.getConfigFileName()));
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na gravação das configurações.", ex);
        }
        
    }
    
    // Configura o painel de conteúdo.
    private void configureContentPane() {
        // Removes whatever is shown, the placeholder or the previous layout, before adding the new
        // one; the same tabbedPane is moved between layouts rather than recreated.
        getContentPane().removeAll();
        // Flip first, then sync the toggle so the button and the layout agree.
        helpEnabled = !helpEnabled;
        actionHelpEnable.putValue(Action.SELECTED_KEY, helpEnabled);
        if (helpEnabled) {
            HelpPanel helpPanel = new HelpPanel();
            MainPanel mainHelpPanel = new MainPanel();
            mainHelpPanel.setTitle("Ajuda");
            mainHelpPanel.setCloseListener(new MouseListenerHelpEnable());
            mainHelpPanel.add(helpPanel, BorderLayout.CENTER);
            // Tabs on the left and help on the right; a resize weight of 1.0 gives all extra width
            // to the tabs, so the help panel keeps its size.
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, mainHelpPanel);
            splitPane.setResizeWeight(1.0);
            getContentPane().add(splitPane, BorderLayout.CENTER);
            helpPanel.refresh();
        } else {
            getContentPane().add(tabbedPane, BorderLayout.CENTER);
        }
        
        // Lays out the new children after the swap.
        validate();
        
    }
    
    // Mostra o diálogo de configuração da aplicação.
    @SuppressWarnings("unchecked")
    private void showConfiguration() {
        // Without a configured class the call does nothing.
        if (AppEnv.getAppSpecification().getConfigurationDialogClass() != null) {
            try {
                // The class must have a public constructor taking a Frame, and this frame is
                // passed as owner; any reflective failure is reported in a dialog.
                Constructor<JDialog> dlgConstructor = (Constructor<JDialog>) AppEnv.getAppSpecification().getConfigurationDialogClass().getConstructor(Frame.class);
                JDialog dlg = dlgConstructor.newInstance(AppFrame.this);
                dlg.setVisible(true);
            } catch(Exception ex) {
                GuiHelper.showError(this, "Erro na abertura da configuração.", ex);
            }
        }
    }    
    
    /**
     * Fecha os painéis de usuário. Retorna false quando o usuário cancela a operação.
     * 
     * @return false quando o usuário cancela a operação.
     */
    public boolean closeUserPanels() {
        // With the engine closed no panel is touched and closing may proceed.
        if (engineServiceManager.isOpen()) {
            try {
                for (AppPanel appPanel : appContext.getPanels()) {
                    // Non-closeable panels are skipped.
                    if (appPanel.isCloseable()) {
                        try {
                            // The first panel that refuses to close stops the loop and cancels the
                            // whole close; panels already closed stay closed.
                            if (!appPanel.closePanel()) {
                                return false;
                            }
                        } catch (Exception ex) {
                            // An exception from one panel is shown and the loop moves on, so one
                            // failing panel does not block closing.
                            GuiHelper.showError(this, "Erro ao fechar painel '" + appPanel.getTabTitle() + "'.", ex);
                        }
                    }
                }
                return true;
            } catch (Exception ex) {
                GuiHelper.showError(this, "Erro ao fechar a interface gráfica.", ex);
                // An unexpected failure still allows closing.
                return true;
            }
        } else {
            return true;
        }
    }    
    
    /**
     * Fecha a janela.
     */
    public void close() {
        // Saves preferences, closes online help and disposes the panels; unlike exit it does not
        // call System.exit.
        saveWindowAndUserPrefs();
        OnlineHelp.close();
        closeAppContext();
    }

    /**
     * Fecha o AppContext da janela.
     */
    private void closeAppContext() {
        if (appContext != null) {
            try {
                // Dispose failures are only logged, so close and exit still finish.
                appContext.dispose();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error disposing appContext.", ex);
            }
        }        
    }
    
    // Finaliza aplicação.
    private void exit(int exitCode) {
        // Logs title and version, disposes the panels, then terminates the JVM with the given
        // code.
        logger.log(Level.INFO, "Finalizando {0} {1}", new Object[]{AppEnv.getAppSpecification().getTitle(), AppConstants.VERSION});
        closeAppContext();
        logger.log(Level.INFO, "Finalizado.");
        System.exit(exitCode);
    }

    /**
     * Atualização do título da janela com a descrição do serviço.
     */
    private void updateFrameTitle() {
        // The title changes only for an open, non-embedded engine; otherwise the constructor's
        // title stays.
        if (engineServiceManager.isOpen() && !engineServiceManager.isEmbedded()) {
            setTitle(AppEnv.getAppSpecification().getTitle() + " (" + engineName + ")");
        }            
    }

    /**
     * Exibe o evento com o ticket indicado.
     * 
     * @param ticket ticket do evento.
     */
    private void displayEventInfo(String ticket) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // A refresh failure is shown but the events tab is still displayed and the ticket
            // selected; eventsPanel exists only for ADMIN or MODELER users.
            eventsPanel.refreshData();        
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        appContext.showPanel(eventsPanel);
        eventsPanel.setSelectedEvent(ticket);
    }

    /**
     * Abre/exibe edição do modelo de id indicado.
     * 
     * @param modelId id do modelo a ser editado.
     * @return painel com a edição do modelo.
     */
    public ModelEditPanel editModel(String modelId) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Edit tabs are keyed by ModelEditPanel.getId(modelId), so a second request for the
            // same model shows the existing tab instead of opening another.
            ModelEditPanel modelEditPanel = (ModelEditPanel) appContext.getPanel(ModelEditPanel.getId(modelId));
            if (modelEditPanel == null) {
                // Constructing the panel can fail; any exception is reported and null is returned
                // to the caller.
                modelEditPanel = new ModelEditPanel(appContext, engineContext, modelId);
                appContext.addPanel(modelEditPanel);
            }
            appContext.showPanel(modelEditPanel);
            return modelEditPanel;
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na abertura da edição do modelo.", ex);
            return null;
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Abre o painel com o browser do modelo.
     * 
     * @param modelId id do modelo.
     * @return painel com o browser do modelo.
     */
    public BrowserEditorPanel browseModel(String modelId) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Reuses an existing browser tab if one is registered under
            // BrowserEditorPanel.getId(modelId).
            BrowserEditorPanel browserPanel = (BrowserEditorPanel) appContext.getPanel(BrowserEditorPanel.getId(modelId));
            if (browserPanel == null) {
                browserPanel = new BrowserEditorPanel(appContext, engineContext, modelId);
                appContext.addPanel(browserPanel);
            }
            appContext.showPanel(browserPanel);
            return browserPanel;
        } catch (InvalidNodeException ex) {
            GuiHelper.showWarning(this, "O modelo encontra-se inválido.");
            return null;
        } catch (EngineException ex) {
            GuiHelper.showError(this, "Erro na comunicação com o Jalvelio Service.", ex);
            return null;
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na abertura da edição do modelo.", ex);
            return null;
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
}
