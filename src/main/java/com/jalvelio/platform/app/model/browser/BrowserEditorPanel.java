/*
 * Hosts a model-browsing editor: a set of graph diagrams in tabs, where sites such as element
 * searches, group views and element nodes are placed, explored and linked, with a palette on the
 * right and a details panel below. The constructor builds the Swing skeleton, wires the shared
 * graph selection and mouse listeners, builds actions, toolbar and popup menus, and only then
 * creates the first diagram, because newDiagram binds keys to those actions and registers those
 * listeners. Graph selection drives the state: the selection listener builds or fetches the
 * selected site, shows it in the details panel, records navigation history and refreshes which
 * actions are enabled. A model update only raises a flag, and preparePanel later rebuilds menus,
 * palette and every diagram's browser from the refreshed model; closePanel disposes the diagrams
 * and unregisters the listener.
 */
package com.jalvelio.platform.app.model.browser;

import com.mxgraph.layout.mxOrganicLayout;
import com.mxgraph.swing.util.mxMorphing;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxUtils;
import com.jalvelio.platform.app.main.AppContext;
import com.jalvelio.platform.app.main.EngineContext;
import com.jalvelio.platform.app.main.ModelUpdateListener;
import com.jalvelio.platform.app.model.ModelAppPanel;
import com.jalvelio.platform.app.ui.browser.BrowserContext;
import com.jalvelio.platform.app.ui.browser.MaximumSitesExceededException;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.app.ui.browser.SiteEvent;
import com.jalvelio.platform.app.ui.browser.SiteListener;
import com.jalvelio.platform.app.ui.browser.element.ElementSite;
import com.jalvelio.platform.app.ui.browser.element.GroupViewSite;
import com.jalvelio.platform.app.ui.browser.element.PictureCompSite;
import com.jalvelio.platform.app.ui.browser.element.group.ElementGroupLink;
import com.jalvelio.platform.app.ui.browser.element.group.ElementGroupSite;
import com.jalvelio.platform.app.ui.browser.element.group.ElementSearchSite;
import com.jalvelio.platform.app.ui.browser.element.group.PictureCompSearchSite;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.ButtonTabComponent;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.NameInputDialog;
import com.jalvelio.platform.app.ui.util.OnlineHelp;
import com.jalvelio.platform.app.ui.util.WarnPanel;
import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntitySubGroup;
import com.jalvelio.platform.core.node.element.LinkAttribute;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.Relation;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.model.ModelInfo;
import com.jalvelio.platform.util.EnvironmentUtil;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BrowserEditorPanel extends ModelAppPanel {

    private Logger logger = Logger.getLogger(BrowserEditorPanel.class.getName());
    /**
     * The platform's menu shortcut modifier (Ctrl on most systems, Command on macOS), used so the
     * copy key binding in newDiagram follows the platform's usual copy chord.
     */
    private static final int SHORTCUT_KEY_MASK = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    /**
     * Shown in a warning strip above the diagrams while the model has no entities; the constructor
     * and preparePanel add or remove it.
     */
    private static final String NO_ENTITY_WARN_MESSAGE = "Não existem Entidades para serem exploradas.";
    
    // GUI
    private ActionLoadSite actionLoadSite;
    /**
     * Actions are kept as fields because updateActionsAndMenusStates toggles them and newDiagram
     * binds some to keys; one Action instance is shared by the toolbar and several popup menus, so
     * enabling it once updates every place it appears.
     */
    private ActionStopSite actionStopSite;
    private ActionHistoryBack actionHistoryBack;
    private ActionHistoryForward actionHistoryForward;
    private ActionRemoveSelectedItems actionRemoveSelectedItems;
    private ActionRemoveNonSelectedSites actionRemoveNonSelectedSites;
    private ActionRenameSelectedItem actionRenameSelectedItem;
    private ActionChangeSelectedSitesColor actionChangeSelectedSitesColor;
    private ActionFullExploreSelectedSites actionFullExploreSelectedSites;
    private ActionZoomIn actionZoomIn;
    private ActionZoomOut actionZoomOut;
    private ActionZoomActual actionZoomActual;
    private ActionCopySelectedSitesText actionCopySelectedSitesText;
    private ActionLayout actionLayout;
    /**
     * showPopupMenu picks one of these menus from the selection and the cell under the mouse; all
     * are filled once in initActions.
     */
    private JPopupMenu popupMenuRunnableSiteCell;
    private JPopupMenu popupMenuStaticSiteCell;
    private JPopupMenu popupMenuDiagram;
    private JPopupMenu popupMenuLink;
    private JPopupMenu popupMenuGroupLink;
    private JMenu menuExploreRelations;
    private JMenu menuAddComponent;
    /**
     * Cache of explore-relation menu items keyed by entity id, filled lazily by
     * updateMenuExploreRelations; it is replaced with an empty map in initActions and in
     * preparePanel so the items follow the current model.
     */
    private Map<String, List<JMenuItem>> relationsMenuItemsByEntity;
    private JPanel subPanelMain;
    /**
     * Paired with showNoEntityWarn, which records whether this panel is currently attached so it
     * is never added or removed twice.
     */
    private WarnPanel noEntityWarnPanel;
    // Model
    private BrowserContextImpl browserContext;
    /**
     * The diagram in the selected tab, set by the tab change listener; it is null when no tab
     * remains, which updateActionsAndMenusStates checks.
     */
    private BrowserDiagram currentDiagram;
    /**
     * Site of the single selected SiteCell; it carries currentSiteListener and is released
     * whenever the selection, the tab, the panel or the cell itself goes away.
     */
    private Site currentSite;
    private SiteListener currentSiteListener;
    private mxEventSource.mxIEventListener graphSelectionListener;
    private MouseListener graphMouseListener;
    private ChangeListener tabbedPaneChangeListener;
    private BrowserPalette browserPalette;
    private SiteDetailsPanel siteDetailsPanel;
    /**
     * Point of the last press or release on a diagram's graph control; new searches and group
     * views started from the diagram popup are placed there.
     */
    private Point clickedLocation;
    private List<BrowserDiagram> diagrams;
    /**
     * Navigation history of shown site cells with historyIndex as the cursor; -1 means empty, and
     * a null entry means "nothing shown".
     */
    private List<SiteCell> historySiteCells;
    private int historyIndex;
    /**
     * One-shot flag set by selectSiteCell and consumed by showSiteCell, so that back and forward
     * moves do not record a new history entry.
     */
    private boolean skipHistory;
    /**
     * Lets showSiteCell skip reloading when the same cell is selected again; the selection
     * listener resets it to null on each change.
     */
    private SiteCell lastShownSiteCell;
    /**
     * Divider size captured after configuration, restored by toggleFullScreen after it shrinks the
     * dividers to zero.
     */
    private int defaultDividerSize;
    /**
     * Raised by modelUpdateListener and cleared by preparePanel after a successful refresh.
     */
    private boolean modelUpdated;
    private ModelUpdateListener modelUpdateListener;
    private String id;
    private boolean showNoEntityWarn;

    public BrowserEditorPanel(AppContext appContext, EngineContext serviceContext, String modelId) throws InvalidNodeException, EngineException {
        super(appContext, serviceContext, modelId);

        // Same rule as the static getId, so other code can find this panel from a model id alone
        // without holding the instance.
        this.id = getId(modelId);
        this.modelUpdated = false;

        // Editor
        this.browserContext = new BrowserContextImpl(serviceContext, modelId);

        // GUI
        initComponents();
        
        subPanelMain = new JPanel(new BorderLayout());
        noEntityWarnPanel = new WarnPanel(NO_ENTITY_WARN_MESSAGE);
        // The warning strip sits above the split pane only when the model starts with no entities;
        // preparePanel keeps it in step after later refreshes.
        if (browserContext.getModel().getEntities().isEmpty()) {
            showNoEntityWarn = true;
            subPanelMain.add(noEntityWarnPanel, BorderLayout.NORTH);
        } else {
            showNoEntityWarn = false;
        }
        // initComponents already placed jSplitPaneTopDown in jPanelMain; adding it here moves it
        // into subPanelMain (a Swing component has one parent), and subPanelMain then takes the
        // center of jPanelMain.
        subPanelMain.add(jSplitPaneTopDown, BorderLayout.CENTER);
        jPanelMain.add(subPanelMain, BorderLayout.CENTER);
        GuiBuilder.configureSplitPane(jSplitPaneDiagram);
        GuiBuilder.configureSplitPane(jSplitPaneTopDown);

        // Model
        this.currentDiagram = null;
        this.currentSite = null;

        // Site Details Panel
        siteDetailsPanel = new SiteDetailsPanel();
        jSplitPaneTopDown.setBottomComponent(siteDetailsPanel);

        // Diagram
        initGraphListeners();
        diagrams = new ArrayList<>();
        // Runs whenever the selected tab changes, including the automatic selection when the first
        // tab is added and when a tab is removed. History is reset because its cells belong to the
        // previous diagram.
        tabbedPaneChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (currentSite != null) {
                    currentSite.release();
                }
                // Null when the last tab has been removed; every later step checks for that.
                currentDiagram = (BrowserDiagram)jTabbedPaneDiagram.getSelectedComponent();
                if (currentDiagram != null) {
                    currentDiagram.getGraph().clearSelection();
                    // Clears the details panel; the null entry this adds to history is dropped by
                    // the clear just below.
                    showSiteCell(null);
                }
                historySiteCells.clear();
                historyIndex = -1;
                updateActionsAndMenusStates();
            }
        };
        // Registered before newDiagram runs, so creating the first tab makes it current through
        // this listener; historySiteCells and the actions it touches are created before newDiagram
        // for the same reason.
        jTabbedPaneDiagram.addChangeListener(tabbedPaneChangeListener);

        // Attached to the selected site only, so a status change such as running to success
        // re-evaluates Load and Stop.
        currentSiteListener = new SiteListener() {
            @Override
            public void statusChanged(SiteEvent e) {
                updateActionsAndMenusStates();
            }
        };

        historySiteCells = new ArrayList<>();
        historyIndex = -1;

        initActions();
        initPalette();
        newDiagram();

        // Read after configureSplitPane so the configured size, not the Swing default, is what
        // full screen restores.
        defaultDividerSize = jSplitPaneTopDown.getDividerSize();

        // The manager may report updates for any model, so the id is compared; only the flag is
        // set here and preparePanel does the refresh.
        modelUpdateListener = new ModelUpdateListener() {
            @Override
            public void modelUpdated(ModelInfo modelInfo) {
                if (modelInfo.getId().equals(getBrowserContext().getModel().getId())) {
                    modelUpdated = true;
                }
            }

        };
        // Removed again in closePanel.
        serviceContext.getModelManager().addModelUpdateListener(modelUpdateListener);
    }
    

    /**
     * Runs an organic layout on the children of the selected cell, or on the whole diagram when
     * nothing with children is selected. The model update opened here is closed only when the
     * morph animation reports DONE, so the layout's moves are animated from the old positions to
     * the new ones rather than applied at once.
     */
    private void executeLayout() {
        mxOrganicLayout layout = new mxOrganicLayout(currentDiagram.getGraph(), currentDiagram.getBounds());
        // An average node area of 20000 square units corresponds to about 141 units on a side per
        // node, which sets how far apart nodes are spread.
        layout.setAverageNodeArea(20000);
        Object cell = currentDiagram.getGraph().getSelectionCell();
        // A cell without children has nothing to arrange on its own, so the diagram's default
        // parent is laid out instead.
        if (cell == null || currentDiagram.getGraph().getModel().getChildCount(cell) == 0) {
            cell = currentDiagram.getGraph().getDefaultParent();
        }
        currentDiagram.getGraph().getModel().beginUpdate();
        try {
            layout.execute(cell);
        } finally {
            // Morph with 20 steps, ease 1.2 and 20 ms between steps, played on the current
            // diagram's graph component.
            final mxMorphing morph = new mxMorphing(currentDiagram.getGraphComponent(), 20, 1.2, 20);
            morph.addListener(mxEvent.DONE, new mxEventSource.mxIEventListener() {
                @Override
                public void invoke(Object sender, mxEventObject evt) {
                    currentDiagram.getGraph().getModel().endUpdate();
                }
            });
            morph.startAnimation();
        }

    }
    
    @Override
    public String getId() {
        return this.id;
    }

    /**
     * For example, model id "m1" gives "BrowserEditorPanel-m1".
     */
    public static String getId(String modelId) {
        return BrowserEditorPanel.class.getSimpleName() + '-' + modelId;
    }

    /**
     * Creates a fresh palette on each call and replaces the split pane's right side with it;
     * preparePanel calls it again so the palette follows the refreshed model.
     */
    private void initPalette() {

        // JPanelPalettes
        browserPalette = new BrowserPalette(browserContext);
        jSplitPaneDiagram.setRightComponent(browserPalette);
    }

    /**
     * Both listeners are the same instances for every diagram, so they always act on
     * currentDiagram rather than on the diagram that raised the event.
     */
    private BrowserDiagram newDiagram() {
        BrowserDiagram diagram = new BrowserDiagram(browserContext);

        diagram.getGraph().getSelectionModel().addListener(mxEvent.CHANGE, this.graphSelectionListener);
        diagram.getGraphComponent().getGraphControl().addMouseListener(graphMouseListener);
        
        // Diagram Actions (input-map)
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, SHORTCUT_KEY_MASK, false);
        // Ties the platform copy chord, on key press, to the shared copy action through the graph
        // component's input and action maps.
        diagram.getGraphComponent().getInputMap().put(keyStroke, "Copy");
        diagram.getGraphComponent().getActionMap().put("Copy", actionCopySelectedSitesText);
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        diagram.getGraphComponent().getInputMap().put(keyStroke, "Delete");
        diagram.getGraphComponent().getActionMap().put("Delete", actionRemoveSelectedItems);
        // Backspace maps to the same "Delete" action key as Delete, so either key removes the
        // selected items.
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
        diagram.getGraphComponent().getInputMap().put(keyStroke, "Delete");

        diagram.setName(getNextDefaultDiagramName());

        // Tabs
        this.diagrams.add(diagram);
        jTabbedPaneDiagram.addTab(diagram.getName(), diagram);
        // Selecting the new tab fires the tab change listener, which makes this diagram current
        // and resets history.
        jTabbedPaneDiagram.setSelectedComponent(diagram);
        // Replaces the plain tab title with a component whose close button removes this diagram;
        // the index is looked up after addTab because the tab must exist first.
        BrowserButtonTabComponent buttonTabComponent = new BrowserButtonTabComponent(jTabbedPaneDiagram, diagram);
        int index = jTabbedPaneDiagram.indexOfComponent(diagram);
        jTabbedPaneDiagram.setTabComponentAt(index, buttonTabComponent);
        return diagram;
    }

    /**
     * Returns the lowest unused "Diagrama N"; for example, with "Diagrama 1" and "Diagrama 3" open
     * it returns "Diagrama 2". The loop ends because only a finite number of names can be taken.
     */
    private String getNextDefaultDiagramName() {
        int i = 1;
        while (true) {
            String name = "Diagrama " + i;
            boolean hasName = false;
            for (BrowserDiagram diagram : diagrams) {
                if (diagram.getName().equals(name)) {
                    hasName = true;
                    break;
                }
            }
            if (!hasName) {
                return name;
            }
            i++;
        }
    }

    /**
     * Works on the given diagram, which may not be the current one. Removing the tab fires the tab
     * change listener, which selects a neighbouring tab or sets currentDiagram to null.
     */
    private void removeDiagram(BrowserDiagram diagram) {
        if (GuiHelper.showConfirmation(BrowserEditorPanel.this, "Confirma a remoção do diagrama '"+diagram.getName()+"'?")) {
            showSiteCell(null);
            this.diagrams.remove(diagram);
            jTabbedPaneDiagram.remove(diagram);
            diagram.dispose();
        }        
    }

    /**
     * A cancelled dialog (null) or an empty name leaves the name unchanged; the tab title is found
     * by the diagram's own index.
     */
    private void renameCurrentDiagram() {
        if (this.currentDiagram!=null) {
            NameInputDialog dlg = new NameInputDialog(SwingUtilities.getWindowAncestor(this));
            String newName = dlg.showDialog("Renomeação de Diagrama", "Nome:", currentDiagram.getName());
            if (newName!=null && !newName.isEmpty()) {
                currentDiagram.setName(newName);
                jTabbedPaneDiagram.setTitleAt(jTabbedPaneDiagram.indexOfComponent(currentDiagram), currentDiagram.getName());
            }
        }
    }

    /**
     * Wraps showSiteCell so the selection listener can queue it on the event thread.
     */
    private class ShowCellRunnable implements Runnable {

        private final SiteCell siteCell;

        public ShowCellRunnable(SiteCell siteCell) {
            this.siteCell = siteCell;
        }

        @Override
        public void run() {
            showSiteCell(siteCell);
        }

    }

    /**
     * Builds the two listeners once; this must run before newDiagram, which registers them on each
     * diagram.
     */
    private void initGraphListeners() {
        graphSelectionListener = new mxEventSource.mxIEventListener() {
            @Override
            public void invoke(Object sender, mxEventObject evt) {
                try {
                    // Reset site details and remove listener
                    siteDetailsPanel.setSite(null);
                    lastShownSiteCell = null;
                    if (currentSite != null) {
                        currentSite.removeSiteListener(currentSiteListener);
                        currentSite.release();
                        currentSite = null;
                    }

                    if (currentDiagram.getGraph().getSelectionCount() == 1) {
                        // Single selection
                        Object selectedCell = currentDiagram.getGraph().getSelectionCell();
                        if (selectedCell instanceof RoundedBoxSiteCell) {
                            RoundedBoxSiteCell siteCell = (RoundedBoxSiteCell)selectedCell;
                            Site site;
                            // A rounded-box cell can carry only an element id and a type; its site
                            // is built on first selection from the model's node registry and then
                            // stays attached to the cell.
                            if (siteCell.getSite() == null) {
                                // Create Site from node
                                try {
                                    Element element = (Element)browserContext.getModel().getNodeRegistry().getNode(siteCell.getElementId());
                                    site = null;
                                    // The type decides the site class; a picture comparison needs
                                    // its element cast to PictureComparator, and any other type is
                                    // rejected.
                                    switch (siteCell.getType()) {
                                        case ELEMENT_SEARCH:
                                            site = new ElementSearchSite(element);
                                            break;
                                        case PICTURE_COMPARISON:
                                            site = new PictureCompSearchSite((PictureComparator)element);
                                            break;
                                        case GROUP_VIEW:
                                            site = new GroupViewSite(element);
                                            break;
                                        default:
                                            throw new RuntimeException("Unsupported RunnableSiteCell.Type:" + siteCell.getType());
                                    }
                                    siteCell.setSite(site);
                                    // The cell is registered with the browser once it has a site,
                                    // and its style is reformatted so the drawing matches the new
                                    // site.
                                    currentDiagram.getBrowser().addSiteCell(siteCell);
                                    currentDiagram.getGraph().setCellStyle(siteCell.formatStyle(), new Object[]{siteCell});
                                } catch (Exception ex) {
                                    // Wrapped and rethrown to the outer catch, which shows the
                                    // error and clears the selection.
                                    throw new RuntimeException("Erro na criação do componente.", ex);
                                }
                            }

                            // Update site details panel
                            SwingUtilities.invokeLater(new ShowCellRunnable(siteCell));

                        } else if (selectedCell instanceof IconSiteCell) {
                            showSiteCell((IconSiteCell)selectedCell);
                        } else {
                            showSiteCell(null);
                        }
                        // Any site cell becomes currentSite; its listener keeps the actions in
                        // step with status changes, and its help id becomes the context help.
                        if (selectedCell instanceof SiteCell) {
                            currentSite = ((SiteCell)selectedCell).getSite();
                            currentSite.addSiteListener(currentSiteListener);

                            // Object Help ID
                            OnlineHelp.setRootID(currentSite.getHelpID());
                        }
                    } else {
                        showSiteCell(null);
                    }
                    updateActionsAndMenusStates();
                    currentDiagram.getGraphComponent().repaint();
                    
                } catch (Exception ex) {
                    // The message uses the singular or plural form depending on how many cells
                    // were selected when the failure happened.
                    if (currentDiagram.getGraph().getSelectionCount() == 1) {
                        GuiHelper.showError(BrowserEditorPanel.this, "Erro na seleção do componente.", ex);
                    } else {
                        GuiHelper.showError(BrowserEditorPanel.this, "Erro na seleção dos componentes.", ex);
                    }
                    // Clear selection
                    currentDiagram.getGraph().clearSelection();
                }
            }
        };
        // Popup checks run on both press and release because platforms differ in which of the two
        // events is the popup trigger; both also record the click point.
        graphMouseListener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                clickedLocation = e.getPoint();
                configureNoSelectionHelpID();
                if (e.isPopupTrigger()) {
                    showPopupMenu(e);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                clickedLocation = e.getPoint();
                configureNoSelectionHelpID();
                if (e.isPopupTrigger()) {
                    showPopupMenu(e);
                }
            }

            // With nothing selected, context help falls back to the panel's own help id.
            private void configureNoSelectionHelpID() {
                if (currentDiagram.getGraph().getSelectionCell() == null) {
                    OnlineHelp.setRootID(getHelpID());
                }
            }

        };
    }

    /**
     * With an empty selection the diagram menu opens; otherwise the menu follows the cell under
     * the mouse. Sites in INCONSISTENT status and clicks on empty space get no menu.
     */
    private void showPopupMenu(MouseEvent e) {
        if (currentDiagram.getGraph().getSelectionCount() == 0) {
            // Open the default Diagram Menu
            popupMenuDiagram.show(e.getComponent(), e.getX(), e.getY());
        } else {
            Object cell = currentDiagram.getGraphComponent().getCellAt(e.getX(), e.getY());
            if (cell instanceof SiteCell) {
                SiteCell selectedSiteCell = (SiteCell)cell;
                if (selectedSiteCell.getSite().getStatus() != EventStatus.INCONSISTENT) {
                    if (selectedSiteCell instanceof RoundedBoxSiteCell) {
                        popupMenuRunnableSiteCell.show(e.getComponent(), e.getX(), e.getY());
                    } else if (selectedSiteCell instanceof IconSiteCell) {
                        // The relations submenu is rebuilt only for a single selected site,
                        // because the explore action acts on exactly one site.
                        if (currentDiagram.getBrowser().getSelectedSiteCellsCount()==1) {
                            // Site relations
                            updateMenuExploreRelations((IconSiteCell) selectedSiteCell);
                        }
                        popupMenuStaticSiteCell.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            } else if (cell instanceof LinkCell) {
                 LinkCell linkCell = (LinkCell)cell;
                 if (linkCell.getLink() instanceof ElementGroupLink) {
                     popupMenuGroupLink.show(e.getComponent(), e.getX(), e.getY());
                 } else {
                     popupMenuLink.show(e.getComponent(), e.getX(), e.getY());
                 }
            }
        }
    }

    /**
     * Sets the one-shot flag before changing the selection; the selection listener then reaches
     * showSiteCell, which consumes the flag.
     */
    private void selectSiteCell(SiteCell siteCell, boolean skipHistory) {
        this.skipHistory = skipHistory;
        if (siteCell!=null) {
            currentDiagram.getGraph().setSelectionCell(siteCell);
        } else {
            currentDiagram.getGraph().clearSelection();
        }
    }

    /**
     * Loads the site if it has expired, shows it and scrolls to it, then records history.
     * Recording drops any forward entries first: with history [A,B,C] at index 1, showing D gives
     * [A,B,D] at index 2.
     */
    private void showSiteCell(SiteCell siteCell) {
        // Only a repeated non-null cell is skipped; showing null always runs, so the details are
        // cleared.
        if (siteCell!=null && siteCell.equals(lastShownSiteCell)) {
            return;
        }

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (siteCell!=null) {
                Site site = siteCell.getSite();
                // Load cells
                if (site.isExpired()) {
                    currentDiagram.getBrowser().loadSite(site.getId());
                }

                siteDetailsPanel.setSite(siteCell.getSite());
                currentDiagram.getGraphComponent().scrollCellToVisible(siteCell);

            } else {
                // Clear Details
                siteDetailsPanel.setSite(null);
            }
            lastShownSiteCell = siteCell;
            // When the flag is set (back or forward), history is left as it is and the flag is
            // reset here.
            if (!this.skipHistory) {
                // Update history
                for (int i = historySiteCells.size() - 1; i > historyIndex; i--) {
                    historySiteCells.remove(i);
                }

                historySiteCells.add(siteCell);
                historyIndex = historySiteCells.size() - 1;

            } else {
                this.skipHistory = false;
            }
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private class BrowserButtonTabComponent extends ButtonTabComponent {

        private BrowserDiagram diagram;

        /**
         * The close button removes the diagram held by this tab, not the current one.
         */
        public BrowserButtonTabComponent(final JTabbedPane tabbedPane, BrowserDiagram diagram) {
            super(tabbedPane, false);
            this.diagram = diagram;
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    removeDiagram(BrowserButtonTabComponent.this.diagram);
                }
            });
        }

    }

    private class ActionNewDiagram extends AbstractAction {

        public ActionNewDiagram() {
            putValue(NAME, "Novo diagrama");
            putValue(SHORT_DESCRIPTION, "Novo diagrama");
            putValue(SMALL_ICON, AppUiIcons.ADD);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            newDiagram();
        }

    }

    private class ActionRenameDiagram extends AbstractAction {

        public ActionRenameDiagram() {
            putValue(NAME, "Renomear diagrama...");
            putValue(SHORT_DESCRIPTION, "Renomear diagrama...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            renameCurrentDiagram();
        }

    }
    
    private class ActionSelectAll extends AbstractAction {
        
        public ActionSelectAll() {
            putValue(NAME, "Selecionar tudo");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            selectAllCellsAtCurrentDiagram();
        }

    }

    private class ActionRemoveAll extends AbstractAction {
        
        public ActionRemoveAll() {
            putValue(NAME, "Remover tudo");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeAllCellsAtCurrentDiagram();
        }

    }

    /**
     * Moves the cursor back and selects that entry without recording it; index 0 is the oldest
     * entry, so there is nothing before it.
     */
    private class ActionHistoryBack extends AbstractAction {

        public ActionHistoryBack() {
            putValue(NAME, "Voltar");
            putValue(SHORT_DESCRIPTION, "Voltar");
            putValue(SMALL_ICON, AppUiIcons.ARROW_1_LEFT);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (historyIndex > 0) {
                historyIndex--;
                selectSiteCell(historySiteCells.get(historyIndex), true);
            }
        }

    }

    /**
     * Moves forward only while entries remain after the cursor, selecting without recording.
     */
    private class ActionHistoryForward extends AbstractAction {

        public ActionHistoryForward() {
            putValue(NAME, "Avançar");
            putValue(SHORT_DESCRIPTION, "Avançar");
            putValue(SMALL_ICON, AppUiIcons.ARROW_1_RIGHT);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (historyIndex < historySiteCells.size() - 1) {
                historyIndex++;
                selectSiteCell(historySiteCells.get(historyIndex), true);
            }
        }

    }

    /**
     * Adds a search for the element at the point where the diagram popup was opened; it is used
     * for both entity and picture searches.
     */
    private class ActionNewSearch extends AbstractAction {

        private Element element;

        public ActionNewSearch(Element element) {
            this.element = element;
            putValue(Action.NAME, element.getName());
            putValue(Action.SMALL_ICON, element.getIcon(IconType.SMALL));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            newSearch(element, clickedLocation);
        }
    }

    private class ActionNewGroupView extends AbstractAction {

        private Element element;

        public ActionNewGroupView(Element element) {
            this.element = element;
            putValue(Action.NAME, element.getName());
            putValue(Action.SMALL_ICON, element.getIcon(IconType.SMALL));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            newGroupView(element, clickedLocation);
        }
    }

    private class ActionRemoveSelectedItems extends AbstractAction {

        public ActionRemoveSelectedItems() {
            putValue(NAME, "Remover");
            putValue(SHORT_DESCRIPTION, "Remover componentes selecionados");
            putValue(SMALL_ICON, AppUiIcons.REMOVE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeSelectedItems();
        }
    }

    private class ActionRemoveNonSelectedSites extends AbstractAction {

        public ActionRemoveNonSelectedSites() {
            putValue(NAME, "Remover outros");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeNonSelectedSites();
        }
    }

    private class ActionRenameSelectedItem extends AbstractAction {

        public ActionRenameSelectedItem() {
            putValue(NAME, "Renomear...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            renameSelectedItem();
        }
    }

    private class ActionFullExploreSelectedSites extends AbstractAction {

        public ActionFullExploreSelectedSites() {
            putValue(NAME, "Expandir");
            putValue(SMALL_ICON, AppUiIcons.EXPLORE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            fullExploreSelectedSites();
        }
    }

    private class ActionExploreElementGroupLink extends AbstractAction {

        public ActionExploreElementGroupLink() {
            putValue(NAME, "Explorar itens em comum");
            putValue(SMALL_ICON, AppUiIcons.EXPLORE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            exploreSelectedElementGroupLink();
        }
    }


    /**
     * Explores one relation of the single selected site, optionally through a link attribute of
     * that site's entity.
     */
    private class ActionExploreSelectedSiteRelation extends AbstractAction {

        private Relation relation;
        private LinkAttribute linkAttribute;

        public ActionExploreSelectedSiteRelation(Relation relation) {
            this(relation, null);
        }

        public ActionExploreSelectedSiteRelation(Relation relation, LinkAttribute linkAttribute) {
            // Through a link attribute the label joins the attribute name with the relation name,
            // so the same relation reached by two attributes stays distinguishable.
            putValue(NAME, linkAttribute==null?relation.getName():NodeUtil.joinNames(linkAttribute.getName(),relation.getName()));
            putValue(SMALL_ICON, relation.getIcon(IconType.SMALL));
            this.relation = relation;
            this.linkAttribute = linkAttribute;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            exploreSelectedSiteRelation(relation, linkAttribute);
        }

        public LinkAttribute getLinkAttribute() {
            return linkAttribute;
        }
    }


    private class ActionChangeSelectedSitesColor extends AbstractAction {

        public ActionChangeSelectedSitesColor() {
            putValue(NAME, "Alterar cor do texto...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            changeSelectedSitesColor();
        }
    }

    private class ActionZoomIn extends AbstractAction {

        public ActionZoomIn() {
            putValue(NAME, "Aumentar Zoom");
            putValue(SHORT_DESCRIPTION, "Aumentar Zoom");
            putValue(SMALL_ICON, AppUiIcons.ZOOM_IN);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The zoom actions act on currentDiagram without a check; updateActionsAndMenusStates
            // disables them when no diagram exists.
            currentDiagram.getGraphComponent().zoomIn();
        }
    }

    private class ActionZoomOut extends AbstractAction {

        public ActionZoomOut() {
            putValue(NAME, "Diminuir Zoom");
            putValue(SHORT_DESCRIPTION, "Diminuir Zoom");
            putValue(SMALL_ICON, AppUiIcons.ZOOM_OUT);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            currentDiagram.getGraphComponent().zoomOut();
        }
    }
    
    private class ActionZoomActual extends AbstractAction {

        public ActionZoomActual() {
            putValue(NAME, "Zoom 100%");
            putValue(SHORT_DESCRIPTION, "Zoom 100%");
            putValue(SMALL_ICON, AppUiIcons.ZOOM_ACTUAL);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            currentDiagram.getGraphComponent().zoomActual();
        }
    }

    private class ActionToggleFullScreen extends AbstractAction {

        public ActionToggleFullScreen() {
            putValue(NAME, "Tela cheia");
            putValue(SHORT_DESCRIPTION, "Tela cheia");
            putValue(SMALL_ICON, AppUiIcons.FULL_SCREEN);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            toggleFullScreen();
        }
    }
    
    
    /**
     * Also bound to the copy shortcut in every diagram by newDiagram.
     */
    private class ActionCopySelectedSitesText extends AbstractAction {

        public ActionCopySelectedSitesText() {
            putValue(NAME, "Copiar texto");
            putValue(SHORT_DESCRIPTION, "Copiar texto");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            copySelectedSitesText();
        }
    }

    private class ActionLoadSite extends AbstractAction {

        public ActionLoadSite() {
            putValue(NAME, "Carregar");
            putValue(SHORT_DESCRIPTION, "Carregar componente selecionado");
            putValue(SMALL_ICON, AppUiIcons.RELOAD);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            loadSelectedSite();
        }
    }
    private class ActionStopSite extends AbstractAction {

        public ActionStopSite() {
            putValue(NAME, "Parar");
            putValue(SHORT_DESCRIPTION, "Parar componente selecionado");
            putValue(SMALL_ICON, AppUiIcons.STOP);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            stopSelectedSite();
        }
    }
    
    private class ActionLayout extends AbstractAction {

        public ActionLayout() {
            putValue(NAME, "Organizar");
            putValue(SHORT_DESCRIPTION, "Organizar diagrama");
            putValue(SMALL_ICON, AppUiIcons.LAYOUT);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            executeLayout();
        }
    }

    private class ActionModelEdit extends AbstractAction {
        
        public ActionModelEdit() {
            putValue(NAME, "Editar modelo");
            putValue(SHORT_DESCRIPTION, "Editar modelo");
            putValue(SMALL_ICON, AppUiIcons.EDIT);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            editModel();
        }
    }

    /**
     * Sets every action from the selection counts. Nothing selected disables the item actions.
     * Exactly one site and no link enables Load and Stop by site status. Any other selection
     * disables Load and Stop and enables Rename only for exactly one link and no sites. History
     * buttons follow historyIndex.
     */
    private void updateActionsAndMenusStates() {
        if (currentDiagram != null) {
            int selectedSitesCount = currentDiagram.getBrowser().getSelectedSiteCellsCount();
            int selectedLinksCount = currentDiagram.getBrowser().getSelectedLinkCellsCount();
            if (selectedSitesCount <= 0 && selectedLinksCount <= 0) {
                // Sites buttons
                actionLoadSite.setEnabled(false);
                actionStopSite.setEnabled(false);
                // Sites popup menu
                actionRemoveSelectedItems.setEnabled(false);
                actionRemoveNonSelectedSites.setEnabled(false);
                actionRenameSelectedItem.setEnabled(false);
                actionChangeSelectedSitesColor.setEnabled(false);
                actionFullExploreSelectedSites.setEnabled(false);
            } else {
                if (selectedSitesCount == 1 && selectedLinksCount==0) {
                    // Sites buttons
                    actionRenameSelectedItem.setEnabled(true);
                    // Sites popup menu
                    menuExploreRelations.setVisible(true);
                    SiteCell siteCell = currentDiagram.getBrowser().getSelectedSiteCell();
                    // Load is enabled for INITIAL, CANCELED, ERROR, SUCCESS or WARNING; any other
                    // status, such as RUNNING or INCONSISTENT, disables it. For example, a running
                    // site enables Stop and disables Load.
                    actionLoadSite.setEnabled(siteCell.getSite().getStatus() == EventStatus.INITIAL
                            || siteCell.getSite().getStatus() == EventStatus.CANCELED
                            || siteCell.getSite().getStatus() == EventStatus.ERROR
                            || siteCell.getSite().getStatus() == EventStatus.SUCCESS
                            || siteCell.getSite().getStatus() == EventStatus.WARNING
                    );
                    actionStopSite.setEnabled(siteCell.getSite().getStatus() == EventStatus.RUNNING);
                } else {
                    // Sites buttons
                    actionLoadSite.setEnabled(false);
                    actionStopSite.setEnabled(false);
                    actionRenameSelectedItem.setEnabled(true);
                    // Explore relations (entity only)
                    menuExploreRelations.setVisible(false);
                    // Sites buttons
                    actionLoadSite.setEnabled(false);
                    actionStopSite.setEnabled(false);
                    // Link (Rename)
                    if (selectedSitesCount == 0 && selectedLinksCount == 1) {
                        actionRenameSelectedItem.setEnabled(true);
                    } else {
                        actionRenameSelectedItem.setEnabled(false);
                    }
                }
                // Sites popup menu
                actionRemoveSelectedItems.setEnabled(true);
                actionRemoveNonSelectedSites.setEnabled(true);
                actionChangeSelectedSitesColor.setEnabled(true);
                actionFullExploreSelectedSites.setEnabled(true);
            }
            // Buttons
            actionHistoryBack.setEnabled(historyIndex > 0);
            actionHistoryForward.setEnabled(historyIndex < historySiteCells.size() - 1);
            actionZoomActual.setEnabled(true);
            actionZoomIn.setEnabled(true);
            actionZoomOut.setEnabled(true);
            actionLayout.setEnabled(true);
            
        } else {
            // Buttons
            actionLoadSite.setEnabled(false);
            actionStopSite.setEnabled(false);
            actionZoomActual.setEnabled(false);
            actionZoomIn.setEnabled(false);
            actionZoomOut.setEnabled(false);
            actionLayout.setEnabled(false);
            // Explore & Rename relations 
            actionRenameSelectedItem.setEnabled(false);
            menuExploreRelations.setVisible(false);
            // Popup
            actionRemoveSelectedItems.setEnabled(false);
            actionRemoveNonSelectedSites.setEnabled(false);
            actionRenameSelectedItem.setEnabled(false);
            actionChangeSelectedSitesColor.setEnabled(false);
            actionFullExploreSelectedSites.setEnabled(false);
            // Buttons
            actionHistoryBack.setEnabled(false);
            actionHistoryForward.setEnabled(false);
        }
    }

    /**
     * Fills the relations submenu from the cache, building it on first use: the entity's own
     * relations, then for each link attribute the relations of the linked entity, tagged with that
     * attribute. Non-entity sites hide the menu.
     */
    private void updateMenuExploreRelations(IconSiteCell siteCell) {
        menuExploreRelations.removeAll();
        if (siteCell.getSite() instanceof ElementSite) {
            ElementSite elementSite = (ElementSite) siteCell.getSite();
            Element element = elementSite.getElement();
            if (element instanceof Entity) {
                List<JMenuItem> menuItems = this.relationsMenuItemsByEntity.get(element.getId());
                if (menuItems == null) {
                    menuItems = new ArrayList<>();
                    Entity entity = (Entity) element;
                    // Relações
                    for (Relation relation : entity.getRelations()) {
                        menuItems.add(new JMenuItem(new ActionExploreSelectedSiteRelation(relation)));
                    }
                    // Campos vinculados
                    for (ElementField field : entity.getFields(Element.FieldScope.ALL, LinkAttribute.class)) {
                        LinkAttribute linkAttribute = (LinkAttribute) field;
                        for (Relation relation : linkAttribute.getLinkedEntity().getRelations()) {
                            menuItems.add(new JMenuItem(new ActionExploreSelectedSiteRelation(relation, linkAttribute)));
                        }
                    }
                    this.relationsMenuItemsByEntity.put(entity.getId(), menuItems);
                }
                // Split long menus into "more" submenus of 30 items each
                int count = 1;
                JMenu currentMenu = menuExploreRelations;
                for (JMenuItem menuItem : menuItems) {
                    if (count > 30) {
                        JMenu newMenu = new JMenu(AppUiBundle.getString("TEXT_MENUITEM_MORE"));
                        currentMenu.addSeparator();
                        currentMenu.add(newMenu);
                        currentMenu = newMenu;
                        count = 1;
                    }
                    currentMenu.add(menuItem);
                    count++;
                }
                menuExploreRelations.setVisible(true);
                // Shown but disabled when the entity has no relations at all, so the user sees
                // there is nothing to explore.
                menuExploreRelations.setEnabled(menuItems.size() > 0);
            } else {
                menuExploreRelations.setVisible(false);
            }
        } else {
            menuExploreRelations.setVisible(false);
        }
    }

    /**
     * Builds the toolbar and the five popup menus from scratch and resets the relations cache. It
     * must run before anything calls updateActionsAndMenusStates, which dereferences these fields.
     */
    private void initActions() {
        // Clear Toolbar
        jToolBar.removeAll();
        // Clear
        relationsMenuItemsByEntity = new HashMap<>();
        popupMenuRunnableSiteCell = new JPopupMenu();
        popupMenuStaticSiteCell = new JPopupMenu();
        popupMenuLink = new JPopupMenu();
        popupMenuGroupLink = new JPopupMenu();
        popupMenuDiagram = new JPopupMenu();
        menuAddComponent = new JMenu("Adicionar Componente");
        initAddComponentMenu();
        popupMenuDiagram.add(menuAddComponent);
        popupMenuDiagram.add(new ActionSelectAll());
        popupMenuDiagram.addSeparator();
        popupMenuDiagram.add(new ActionRemoveAll());
        popupMenuGroupLink.add(new ActionExploreElementGroupLink());
        ActionNewDiagram actionNewDiagram = new ActionNewDiagram();
        jToolBar.add(actionNewDiagram);
        ActionRenameDiagram actionRenameDiagram = new ActionRenameDiagram();
        popupMenuDiagram.addSeparator();
        popupMenuDiagram.add(actionRenameDiagram);
        jToolBar.addSeparator();
        // Actions
        actionHistoryBack = new ActionHistoryBack();
        jToolBar.add(actionHistoryBack);
        actionHistoryForward = new ActionHistoryForward();
        jToolBar.add(actionHistoryForward);

        jToolBar.addSeparator();

        actionLoadSite = new ActionLoadSite();
        jToolBar.add(GuiBuilder.createToolBarButton(actionLoadSite, false));
        popupMenuRunnableSiteCell.add(actionLoadSite);

        actionStopSite = new ActionStopSite();
        jToolBar.add(GuiBuilder.createToolBarButton(actionStopSite, false));
        popupMenuRunnableSiteCell.add(actionStopSite);

        // Separator
        popupMenuRunnableSiteCell.addSeparator();
        // Explore Selected site
        actionFullExploreSelectedSites = new ActionFullExploreSelectedSites();
        // Item actions start disabled until a selection enables them through
        // updateActionsAndMenusStates.
        actionFullExploreSelectedSites.setEnabled(false);
        popupMenuStaticSiteCell.add(actionFullExploreSelectedSites);
        popupMenuRunnableSiteCell.add(actionFullExploreSelectedSites);
        menuExploreRelations = new JMenu("Explorar relacionamentos");
        popupMenuStaticSiteCell.add(menuExploreRelations);

        // Separator
        popupMenuStaticSiteCell.addSeparator();

        // Separator
        popupMenuRunnableSiteCell.addSeparator();

        jToolBar.addSeparator();

        // Site
        actionRenameSelectedItem = new ActionRenameSelectedItem();
        actionRenameSelectedItem.setEnabled(false);
        popupMenuRunnableSiteCell.add(actionRenameSelectedItem);
        popupMenuStaticSiteCell.add(actionRenameSelectedItem);
        popupMenuLink.add(actionRenameSelectedItem);
        popupMenuGroupLink.addSeparator();
        popupMenuGroupLink.add(actionRenameSelectedItem);
        actionChangeSelectedSitesColor = new ActionChangeSelectedSitesColor();
        actionChangeSelectedSitesColor.setEnabled(false);
        popupMenuRunnableSiteCell.add(actionChangeSelectedSitesColor);
        popupMenuStaticSiteCell.add(actionChangeSelectedSitesColor);
        actionCopySelectedSitesText = new ActionCopySelectedSitesText();
        popupMenuRunnableSiteCell.add(actionCopySelectedSitesText);
        popupMenuStaticSiteCell.add(actionCopySelectedSitesText);
        // Separator
        popupMenuRunnableSiteCell.addSeparator();
        popupMenuStaticSiteCell.addSeparator();
        actionRemoveSelectedItems = new ActionRemoveSelectedItems();
        actionRemoveSelectedItems.setEnabled(false);
        popupMenuRunnableSiteCell.add(actionRemoveSelectedItems);
        popupMenuStaticSiteCell.add(actionRemoveSelectedItems);
        popupMenuLink.addSeparator();
        popupMenuLink.add(actionRemoveSelectedItems);
        popupMenuGroupLink.addSeparator();
        popupMenuGroupLink.add(actionRemoveSelectedItems);
        actionRemoveNonSelectedSites = new ActionRemoveNonSelectedSites();
        actionRemoveNonSelectedSites.setEnabled(false);
        popupMenuRunnableSiteCell.add(actionRemoveNonSelectedSites);
        popupMenuStaticSiteCell.add(actionRemoveNonSelectedSites);

        // Separator
        popupMenuDiagram.addSeparator();
        actionZoomIn = new ActionZoomIn();
        jToolBar.add(actionZoomIn);
        popupMenuDiagram.add(actionZoomIn);
        actionZoomOut = new ActionZoomOut();
        jToolBar.add(actionZoomOut);
        popupMenuDiagram.add(actionZoomOut);
        actionZoomActual = new ActionZoomActual();
        jToolBar.add(actionZoomActual);
        popupMenuDiagram.add(actionZoomActual);
        actionLayout = new ActionLayout();
        jToolBar.addSeparator();
        jToolBar.add(GuiBuilder.createToolBarButton(actionLayout, false));
        // Misc
        jToolBar.addSeparator();
        // Full screen
        ActionToggleFullScreen actionToggleFullScreen = new ActionToggleFullScreen();
        jToolBar.add(GuiBuilder.createToolBarToggleButton(actionToggleFullScreen, false));

        jToolBar.addSeparator();

        Action modelEditAction = new ActionModelEdit();
        jToolBar.add(GuiBuilder.createToolBarButton(modelEditAction, false));

        // Glue;
        jToolBar.add(Box.createHorizontalGlue());
        jToolBar.addSeparator();
        // Toolbar
        for (AbstractButton button : getAppContext().createGlobalToolbarButtons()) {
            jToolBar.add(button);
        }

        GuiBuilder.configureToolBar(jToolBar);
    }

    /**
     * Rebuilt on every model refresh: entity searches and group views mirror the entity tree,
     * while picture searches form a flat list. Each submenu is disabled when it has no top-level
     * items.
     */
    private void initAddComponentMenu() {
        menuAddComponent.removeAll();
        JMenu menuEntities = new JMenu("Pesquisa de Entidade");
        menuAddComponent.add(menuEntities);
        addChildNewEntitySearchesMenu(browserContext.getModel().getEntities(), menuEntities);
        menuEntities.setEnabled(menuEntities.getItemCount() > 0);
        JMenu menuPictures = new JMenu("Pesquisa de Fotografia");
        menuAddComponent.add(menuPictures);
        for (Element element : browserContext.getModel().getPictures()) {
            menuPictures.add(new ActionNewSearch(element));
        }
        menuPictures.setEnabled(menuPictures.getItemCount() > 0);
        JMenu menuGroupViews = new JMenu("Visão Agrupada");
        menuAddComponent.add(menuGroupViews);
        addChildNewGroupViewsMenu(browserContext.getModel().getEntities(), menuGroupViews);
        menuGroupViews.setEnabled(menuGroupViews.getItemCount() > 0);
    }

    /**
     * Walks the node tree depth first: entities become search items, subgroups become submenus
     * filled by recursion, and other node types are skipped. A subgroup holding no entities still
     * yields an empty submenu.
     */
    private void addChildNewEntitySearchesMenu(Node parentNode, JMenu parentMenu) {

        int childCount = parentNode.getChildren().getCount();
        for (int i = 0; i < childCount; i++) {
            Node node = parentNode.getChildren().get(i);
            if (node instanceof Entity) {
                parentMenu.add(new ActionNewSearch((Entity) node));
            } else if (node instanceof EntitySubGroup) {
                JMenu subMenu = new JMenu(node.getName());
                subMenu.setIcon(node.getIcon(IconType.SMALL));
                parentMenu.add(subMenu);
                addChildNewEntitySearchesMenu(node, subMenu);
            }
        }
    }

    /**
     * Same walk as addChildNewEntitySearchesMenu, producing group-view items instead of searches.
     */
    private void addChildNewGroupViewsMenu(Node parentNode, JMenu parentMenu) {
        int childCount = parentNode.getChildren().getCount();
        for (int i = 0; i < childCount; i++) {
            Node node = parentNode.getChildren().get(i);
            if (node instanceof Entity) {
                parentMenu.add(new ActionNewGroupView((Entity) node));
            } else if (node instanceof EntitySubGroup) {
                JMenu subMenu = new JMenu(node.getName());
                subMenu.setIcon(node.getIcon(IconType.SMALL));
                parentMenu.add(subMenu);
                addChildNewGroupViewsMenu(node, subMenu);
            }
        }
    }

    /**
     * Does work only after a model update. It refreshes the model, toggles the warning strip,
     * drops the relations cache, rebuilds the add menu and palette, clears the selection (which
     * releases the current site through the selection listener), refreshes each diagram's browser
     * and fires a name change for the tab title.
     */
    @Override
    public void preparePanel() {
        if (this.modelUpdated) {
            try {
                // Model
                browserContext.refreshModel();
                if (browserContext.getModel().getEntities().isEmpty()) {
                    if (!showNoEntityWarn) {
                        subPanelMain.add(noEntityWarnPanel, BorderLayout.NORTH);
                        showNoEntityWarn = true;
                    }
                } else {
                    if (showNoEntityWarn) {
                        subPanelMain.remove(noEntityWarnPanel);
                        showNoEntityWarn = false;
                    }
                }
                // Update actions
                relationsMenuItemsByEntity = new HashMap<>();
                initAddComponentMenu();
                // Update palette
                initPalette();
                // Sites
                if (currentDiagram != null) {
                    currentDiagram.getBrowser().getGraph().clearSelection();
                }
                for (BrowserDiagram diagram : this.diagrams) {
                    diagram.getBrowser().refreshModel();
                }
                // Update tab name
                fireNameChanged();

            } catch (Exception ex) {
                throw new RuntimeException("Erro na atualização do modelo.", ex);
            }

            // Reached only on success, because the exception above is rethrown; after a failure
            // the flag stays raised and the next call tries again.
            this.modelUpdated = false;
        }
    }

    private void selectAllCellsAtCurrentDiagram() {
        if (currentDiagram!=null) {
            currentDiagram.getGraph().selectAll();
        }
    }

    private void removeAllCellsAtCurrentDiagram() {
        // Nothing happens on an empty diagram; history is reset here because its cells may no
        // longer exist.
        if (currentDiagram!=null && currentDiagram.getBrowser().getSiteCells().size() > 0) {
            if (GuiHelper.showConfirmation(this, "Confirma a remoção de todos os componentes do diagrama?")) {
                currentDiagram.getBrowser().removeAllSites();
            }
            historySiteCells.clear();
            historyIndex = -1;
            updateActionsAndMenusStates();
        }
    }

    /**
     * Adds the site at the given point, then asks the browser to go to it; failures are shown to
     * the user, not rethrown.
     */
    private void newSearch(Element element, Point location) {
        try {
            // Create site
            ElementSearchSite searchSite = new ElementSearchSite(element);
            // Add to the model
            currentDiagram.getBrowser().addSite(searchSite, location);
            // Select the new search
            currentDiagram.getBrowser().goTo(searchSite);
        } catch (Exception ex) {
            GuiHelper.showError(BrowserEditorPanel.this, "Erro na adição do Componente.", ex);
        }
    }

    private void newGroupView(Element element, Point location) {
        try {
            // Create site
            GroupViewSite groupViewSite = new GroupViewSite(element);
            // Add to the model
            currentDiagram.getBrowser().addSite(groupViewSite, location);
            // Select the new group view
            currentDiagram.getBrowser().goTo(groupViewSite);
        } catch (Exception ex) {
            GuiHelper.showError(BrowserEditorPanel.this, "Erro na adição do Componente.", ex);
        }
    }

    /**
     * Removes every history entry for the cell and moves the cursor so it keeps pointing at the
     * same entry. For example, [A,B,A,C] at index 3 with A removed gives [B,C] at index 1, still
     * C. If the cursor was on a removed entry it moves to the one before it, or to -1.
     */
    private void removeSiteCell(SiteCell siteCell) {
        // History
        for (int i = historySiteCells.size() - 1; i >= 0; i--) {
            if (siteCell.equals(historySiteCells.get(i))) {
                historySiteCells.remove(i);
                if (historyIndex >= i) {
                    historyIndex--;
                }
            }
        }
        // Sites are compared by id; the current site is released before the browser removes it.
        if (currentSite != null && currentSite.getId().equals(siteCell.getSite().getId())) {
            currentSite.release();
        }
        currentDiagram.getBrowser().removeSite(siteCell.getSite());
    }


    /**
     * Sites take precedence: selected links are removed only when no site is selected.
     */
    private void removeSelectedItems() {
        if (currentDiagram.getBrowser().getSelectedSiteCell()!=null) {
            removeSelectedSites();
        } else if (currentDiagram.getBrowser().getSelectedLinkCell()!=null) {
            removeSelectedLinks();
        }
    }


    private void removeSelectedLinks() {
        try {
            // Copied into a new list before the loop, so the loop does not iterate the browser's
            // live map while cells are removed.
            List<LinkCell> selectedLinkCells = new ArrayList<>(currentDiagram.getBrowser().getSelectedLinkCells().values());
            for (LinkCell linkCell : selectedLinkCells) {
                currentDiagram.getBrowser().removeLinkCell(linkCell);
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private void removeSelectedSites() {
        try {
            // The selection is cleared before removal, so the selection listener runs while all
            // the cells are still present.
            Collection<SiteCell> selectedSiteCells = currentDiagram.getBrowser().getSelectedSiteCells().values();
            // Deselect
            currentDiagram.getGraph().setSelectionCell(null);
            // Remove
            for (SiteCell siteCell : selectedSiteCells) {
                removeSiteCell(siteCell);
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    private void removeNonSelectedSites() {
        if (GuiHelper.showConfirmation(this, "Confirma a remoção de todos os outros componentes?")) {
            try {
                // The cells to remove are all site cells minus the selected ones, matched by
                // equals.
                List<SiteCell> selectedSiteCells = new ArrayList<>(currentDiagram.getBrowser().getSelectedSiteCells().values());
                List<SiteCell> nonSelectedSiteCells = new ArrayList<>(currentDiagram.getBrowser().getSiteCells().values());
                nonSelectedSiteCells.removeAll(selectedSiteCells);
                for (SiteCell siteCell : nonSelectedSiteCells) {
                    removeSiteCell(siteCell);
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            } finally {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    private void renameSelectedItem() {
        try {
            int selectedSitesCount = currentDiagram.getBrowser().getSelectedSiteCellsCount();
            int selectedLinksCount = currentDiagram.getBrowser().getSelectedLinkCellsCount();
            // With exactly one site selected the site is renamed, otherwise the single link; the
            // dialog starts with the current label, and cancel or an empty name changes nothing.
            if (selectedSitesCount == 1 || selectedLinksCount == 1) {
                NameInputDialog dlg = new NameInputDialog(SwingUtilities.getWindowAncestor(this));
                String newName = null;
                if (selectedSitesCount == 1) {
                    // Site
                    newName = dlg.showDialog("Renomeação", "Nome:", currentDiagram.getBrowser().getSelectedSiteCell().getValue().toString());
                    if (newName!=null && !newName.isEmpty()) {
                        currentDiagram.getBrowser().renameSite(currentDiagram.getBrowser().getSelectedSiteCell().getSite(), newName);
                    }
                } else {
                    // Link
                    newName = dlg.showDialog("Renomeação", "Nome:", currentDiagram.getBrowser().getSelectedLinkCell().getValue().toString());
                    if (newName!=null && !newName.isEmpty()) {
                        currentDiagram.getBrowser().renameLink(currentDiagram.getBrowser().getSelectedLinkCell().getLink(), newName);
                    }
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Loads only a single selected site, then updates the automatic links and the action states
     * because the status and the cells may have changed.
     */
    private void loadSelectedSite() {
        if (currentDiagram.getBrowser().getSelectedSiteCellsCount() == 1) {
            currentDiagram.getBrowser().loadSite(currentDiagram.getBrowser().getSelectedSiteCell().getSite().getId());
            currentDiagram.getBrowser().updateAutoLinks();
            updateActionsAndMenusStates();
        }
    }

    private void stopSelectedSite() {
        if (currentDiagram.getBrowser().getSelectedSiteCellsCount() == 1) {
            currentDiagram.getBrowser().stopSite(currentDiagram.getBrowser().getSelectedSiteCell().getSite().getId());
            updateActionsAndMenusStates();
        }
    }

    /**
     * The chooser starts from the label color of the selected site cell returned by the browser,
     * and the chosen color is applied to every selected site; cancel returns null and changes
     * nothing.
     */
    private void changeSelectedSitesColor() {
        try {
            if (currentDiagram.getBrowser().getSelectedSiteCellsCount() > 0) {
                // Change color
                Color newColor = JColorChooser.showDialog(SwingUtilities.getWindowAncestor(this), "Alteração de cor", mxUtils.parseColor(currentDiagram.getBrowser().getSelectedSiteCell().getLabelColor()));
                if (newColor != null) {
                    for (SiteCell siteCell : currentDiagram.getBrowser().getSelectedSiteCells().values()) {
                        currentDiagram.getBrowser().setSiteColor(siteCell.getSite(), newColor);
                    }
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Expands each selected site not in INCONSISTENT status, by type. An element site explores its
     * object fields that are link fields. A picture comparison explores the compared entity
     * (colored orange) and the selected reference (red) with all their object fields. A group site
     * explores its items. Automatic links are updated once at the end.
     */
    private void fullExploreSelectedSites() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            List<SiteCell> newSearchSiteCells = new ArrayList<>();
            if (currentDiagram.getBrowser().getSelectedSiteCellsCount() > 0) {
                for (SiteCell siteCell : currentDiagram.getBrowser().getSelectedSiteCells().values()) {
                    Site site = siteCell.getSite();
                    if (site.getStatus() != EventStatus.INCONSISTENT) {
                        if (site instanceof ElementSite) {
                            ElementSite elementSite = (ElementSite) site;
                            ListMap<ElementField> objectFields = FieldUtil.getFieldsForTypes(elementSite.getElement().getFields(), FieldType.OBJECT);
                            for (ElementField field : objectFields) {
                                if (field instanceof LinkField) {
                                    elementSite.exploreField(field.getId());
                                }
                            }
                        } else if (site instanceof PictureCompSite) {
                            PictureCompSite pictureCompSite = (PictureCompSite) site;
                            ElementSite comparedSite = pictureCompSite.exploreComparedPictureEntity();
                            ListMap<ElementField> objectFields = FieldUtil.getFieldsForTypes(comparedSite.getElement().getFields(), FieldType.OBJECT);
                            for (ElementField field : objectFields) {
                                comparedSite.exploreField(field.getId());
                            }
                            currentDiagram.getBrowser().setSiteColor(comparedSite, Color.ORANGE);
                            ElementSite referenceSite = pictureCompSite.exploreSelectedReferencePictureEntity();
                            objectFields = FieldUtil.getFieldsForTypes(referenceSite.getElement().getFields(), FieldType.OBJECT);
                            for (ElementField field : objectFields) {
                                referenceSite.exploreField(field.getId());
                            }
                            currentDiagram.getBrowser().setSiteColor(referenceSite, Color.RED);
                        } else if (site instanceof ElementGroupSite) {
                            ElementGroupSite elementGroupSite = (ElementGroupSite)site;
                            elementGroupSite.exploreItems();
                        }
                    }
                }
                // Links
                currentDiagram.getBrowser().updateAutoLinks();
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * For a single selected group link, adds an element site for each of its key values not
     * already present. Existing sites are left untouched, and each new site is loaded right after
     * it is added.
     */
    private void exploreSelectedElementGroupLink() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            BrowserImpl browser = currentDiagram.getBrowser();
            MaximumSitesExceededException maximumSitesExceededException = null;
            if (browser.getSelectedLinkCellsCount() == 1) {
                LinkCell linkCell = browser.getSelectedLinkCell();
                if (linkCell.getLink() instanceof ElementGroupLink){
                    ElementGroupLink groupLink = (ElementGroupLink)linkCell.getLink();
                    Element element = groupLink.getElement();
                    ElementSite elementSite;
                    String siteId;
                    ElementSite lastAddedSite = null;
                    
                    Rectangle2D sourceSiteBounds = browser.getSiteBounds(groupLink.getSource());
                    Rectangle2D targetSiteBounds = browser.getSiteBounds(groupLink.getTarget());
                    
                    // get the first position
                    int firstPositionX = 0;
                    // The first site goes midway between the two ends, just below the lower
                    // center. For example, centers (100,50) and (300,80) give x = 100 + 200/2 =
                    // 200 and y = 80 + 5 = 85.
                    if (sourceSiteBounds.getX() < targetSiteBounds.getX()) {
                        firstPositionX = (int)(sourceSiteBounds.getCenterX() + (targetSiteBounds.getCenterX() - sourceSiteBounds.getCenterX()) / 2);
                    } else {
                        firstPositionX = (int)(targetSiteBounds.getCenterX() + (sourceSiteBounds.getCenterX() - targetSiteBounds.getCenterX()) / 2);
                    }
                    int firstPositionY = (int)(Math.max(sourceSiteBounds.getCenterY(), targetSiteBounds.getCenterY()) + 5);
                    Point firstPosition = new Point(firstPositionX, firstPositionY);

                    for (Object keyValue : groupLink.getKeyValues()) {
                        siteId = ElementSite.getId(element, keyValue);
                        elementSite = (ElementSite)browser.getSite(siteId);
                        if (elementSite==null) {
                            elementSite = new ElementSite(element, keyValue);
                            try {
                                if (lastAddedSite==null) {
                                    browser.addSite(elementSite, firstPosition, true);
                                } else {
                                    // Sites after the first are placed relative to the previous
                                    // one added.
                                    browser.addSite(elementSite, lastAddedSite);
                                }
                            } catch (MaximumSitesExceededException ex) {
                                // keep the exception for later show and break
                                maximumSitesExceededException = ex;
                                break;
                            }
                            browser.loadSite(elementSite.getId());
                            lastAddedSite = elementSite;
                        }
                    }
                    browser.updateAutoLinks();
                    if (maximumSitesExceededException != null) {
                        GuiHelper.showWarning(this, maximumSitesExceededException.getMessage());
                    }
                    return;
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }    
    }
    
    private void exploreSelectedSiteRelation(Relation relation, LinkAttribute linkAttribute) {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (currentDiagram.getBrowser().getSelectedSiteCellsCount() == 1) {
                SiteCell siteCell = currentDiagram.getBrowser().getSelectedSiteCell();
                // Only an element site not in INCONSISTENT status can explore a relation.
                if (siteCell.getSite().getStatus() != EventStatus.INCONSISTENT && siteCell.getSite() instanceof ElementSite) {
                    ElementSite elementSite = (ElementSite) siteCell.getSite();
                    elementSite.exploreEntityRelation(relation, linkAttribute);
                }
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    /**
     * Details panel visibility serves as the toggle state. Hiding sets zero dividers and a
     * proportional location of 1.0, so the diagrams take all the space. Restoring uses each split
     * pane's last divider location, which setDividerLocation recorded before the move.
     */
    private void toggleFullScreen() {
        if (siteDetailsPanel.isVisible()) {
            // Down
            jSplitPaneTopDown.setDividerSize(0);
            jSplitPaneTopDown.setDividerLocation(1.0);
            siteDetailsPanel.setVisible(false);
            // Right
            jSplitPaneDiagram.setDividerSize(0);
            jSplitPaneDiagram.setDividerLocation(1.0);
            browserPalette.setVisible(false);

        } else {
            // Down
            jSplitPaneTopDown.setDividerSize(defaultDividerSize);
            jSplitPaneTopDown.setDividerLocation(jSplitPaneTopDown.getLastDividerLocation());
            siteDetailsPanel.setVisible(true);
            // Right
            jSplitPaneDiagram.setDividerSize(defaultDividerSize);
            jSplitPaneDiagram.setDividerLocation(jSplitPaneDiagram.getLastDividerLocation());
            browserPalette.setVisible(true);
        }
    }
    
    private void copySelectedSitesText() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Each selected cell's label goes on its own line and the trailing line end is
            // trimmed, so labels A and B become A, line end, B. The selection object is also
            // passed as clipboard owner.
            if (currentDiagram.getBrowser().getSelectedSiteCell() != null) {
                StringBuilder strb = new StringBuilder();
                for (SiteCell siteCell : currentDiagram.getBrowser().getSelectedSiteCells().values()) {
                    strb.append(siteCell.getValue());
                    strb.append(EnvironmentUtil.END_OF_LINE);
                }
                strb.setLength(strb.length()-EnvironmentUtil.END_OF_LINE.length());// Remove the last END_OF_LINE
                StringSelection strSel = new StringSelection(strb.toString());
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(strSel, strSel);
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public Model getModel() {
        return browserContext.getModel();
    }

    @Override
    public String getHelpID() {
        // Context help id used when no site is selected.
        return "info_Browser";
    }

    @Override
    public boolean closePanel() {
        try {
            // The tab listener is removed first, so removing each tab below does not run the
            // selection and history logic. Errors are reported, but super.closePanel still runs.
            jTabbedPaneDiagram.removeChangeListener(tabbedPaneChangeListener);
            // release all diagrams
            for (BrowserDiagram diagram: this.diagrams) {
                jTabbedPaneDiagram.remove(diagram);
                diagram.dispose();
            }
            getEngineContext().getModelManager().removeModelUpdateListener(this.modelUpdateListener);

        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na liberação dos recursos do painel '" + getName() + "'.", ex);
        }
        return super.closePanel();
    }

    @Override
    public ImageIcon getTabIcon() {
        return AppUiIcons.EXPLORE;
    }

    @Override
    public String getTabTitle() {
        // The tab shows the model name; preparePanel fires a name change after a refresh so this
        // is read again.
        return browserContext.getModel().getName();
    }

    public BrowserContext getBrowserContext() {
        return browserContext;
    }

    private void editModel() {
        getEngineContext().editModel(getModelId());
    }

    @Override
    public void releasePanel() {
        // Frees the resources held by the selected site before the base class releases the panel.
        if (currentSite!=null) {
            currentSite.release();
        }
        super.releasePanel();
    }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    // Builds the fixed skeleton: a toolbar on top and a vertical split whose top half is a
    // horizontal split holding the diagram tabs. The palette and details panel are set into these
    // split panes later, and the constructor moves the vertical split into subPanelMain.
    jPanelMain = new javax.swing.JPanel();
    jToolBar = new javax.swing.JToolBar();
    jSplitPaneTopDown = new javax.swing.JSplitPane();
    jSplitPaneDiagram = new javax.swing.JSplitPane();
    jTabbedPaneDiagram = new javax.swing.JTabbedPane();

    setLayout(new java.awt.BorderLayout());

    jPanelMain.setLayout(new java.awt.BorderLayout());

    jToolBar.setRollover(true);
    jPanelMain.add(jToolBar, java.awt.BorderLayout.PAGE_START);

    // The details panel starts 300 pixels below the top of the vertical split.
    jSplitPaneTopDown.setDividerLocation(300);
    jSplitPaneTopDown.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
    jSplitPaneTopDown.setOneTouchExpandable(true);

    // A resize weight of 1.0 gives all extra width to the diagram tabs, so the palette keeps its
    // width when the window grows.
    jSplitPaneDiagram.setResizeWeight(1.0);
    jSplitPaneDiagram.setOneTouchExpandable(true);
    jSplitPaneDiagram.setLeftComponent(jTabbedPaneDiagram);

    jSplitPaneTopDown.setTopComponent(jSplitPaneDiagram);

    jPanelMain.add(jSplitPaneTopDown, java.awt.BorderLayout.CENTER);

    add(jPanelMain, java.awt.BorderLayout.CENTER);
  }

  // Variables declaration
  private javax.swing.JPanel jPanelMain;
  private javax.swing.JSplitPane jSplitPaneDiagram;
  private javax.swing.JSplitPane jSplitPaneTopDown;
  private javax.swing.JTabbedPane jTabbedPaneDiagram;
  private javax.swing.JToolBar jToolBar;
}
