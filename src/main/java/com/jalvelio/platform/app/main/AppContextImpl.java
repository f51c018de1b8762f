/*
 * Implements the panel context over a tabbed pane from the owner's callback: each added panel
 * becomes a tab and an entry in an id-keyed list, and a shared listener keeps tab titles in step
 * with panel names. AppPanel.closePanel calls removePanel, which drops tab and entry together. A
 * file-system cache is opened in the constructor and closed by dispose.
 */
package com.jalvelio.platform.app.main;

import com.jalvelio.platform.app.events.EventsPanel;
import com.jalvelio.platform.app.model.ModelAppPanel;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.cache.CacheProviderFactory;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.awt.Cursor;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

/**
 * Gives the context to other application variables and methods.
 * Uses a {@link JTabbedPane}.
 */
class AppContextImpl implements AppContext {
    private final AppContextCallback callback;
    private final ListMap<AppPanel> panels;
    private final AppPanelListener panelListener;
    private final CacheProvider cacheProvider;
    private JTabbedPane tabbedPane;
    private EventsPanel eventsPanel;
    
    AppContextImpl(AppContextCallback callback) {
        this.callback = callback;
        this.tabbedPane = callback.getTabbedPane();
        
        // AppEnv.init must have run, since the cache directory comes from it.
        this.cacheProvider =
                CacheProviderFactory.createFileSystemCacheProvider(
                        AppEnv.getCacheDirectory(), "app");
        this.cacheProvider.open();
        
        this.panels = new ArrayListMap<>();
        this.panelListener = new AppPanelListener() {
            @Override
            public void nameChanged(AppPanelEvent e) {
                int index = tabbedPane.indexOfComponent(e.getPanel());
                if (index >= 0) {
                    tabbedPane.setTitleAt(index, e.getPanel().getTabTitle());
                }
                // Non-closeable panels have no tab component, so only the title is refreshed for
                // them.
                if (e.getPanel().getTabComponent() != null) {
                    e.getPanel().getTabComponent().revalidate();
                    e.getPanel().getTabComponent().repaint();
                }
            }
            // removePanel unregisters this listener before closePanel fires closed, so the list
            // entry is normally dropped by removePanel itself.
            @Override
            public void closed(AppPanelEvent e) {
                // no tab removal here
                panels.removeById(e.getPanel().getId());
            }
        };
    }
    
    @Override
    public void addPanel(AppPanel panel) {
        panel.addAppPanelListener(this.panelListener);
       
        tabbedPane.addTab(panel.getTabTitle(), panel.getTabIcon(), panel);
        // addTab appends, so the new tab is at the last index; a null component leaves the default
        // title rendering.
        tabbedPane.setTabComponentAt(tabbedPane.getTabCount() - 1, panel.getTabComponent());
        
        panels.add(panel);
        
        if (panel instanceof EventsPanel) {
            this.eventsPanel = (EventsPanel) panel;
        }
    }

    @Override
    public AppPanel getPanel(String panelId) {
        return panels.getById(panelId);
    }
    
    JTabbedPane getTabbedPane() {
        return tabbedPane;
    }
    
    @Override
    public void removePanel(AppPanel panel) {
        panel.removeAppPanelListener(panelListener);
        
        tabbedPane.remove(panel);
        
        // if remaining tab is not closable, jump back to main tab
        AppPanel selectedPanel = (AppPanel) tabbedPane.getSelectedComponent();
        // Checked after the removal, on the tab the pane selected in its place; a non-closeable
        // one sends the user back to the first tab.
        if (selectedPanel.isCloseable() == false) {
            tabbedPane.setSelectedIndex(0);
        }
        
        tabbedPane.validate();
        tabbedPane.repaint();
        
        panels.remove(panel);
    }

    @Override
    public void showPanel(AppPanel panel) {
        tabbedPane.setSelectedComponent(panel);
    }

    @Override
    public CacheProvider getCacheProvider() {
        return cacheProvider;
    }

    @Override
    public AppPanel[] getPanels() {
        return panels.toArray(new AppPanel[0]);
    }

    @Override
    public boolean containsPanel(AppPanel panel) {
        return panels.contains(panel);
    }

    void dispose() {
        this.cacheProvider.close();
        this.panels.clear();
    }

    @Override
    public List<AbstractButton> createGlobalToolbarButtons() {
        return callback.createGlobalToolbarButtons();
    }

    @Override
    public boolean closeModelPanels(String modelId) {
        // The index only advances when the current panel stays in the list, because a successful
        // close removes it and shifts the next panel into i. E.g. [A(m), B(x), C(m)] with m: A
        // closes, i stays 0; B is skipped, i becomes 1; C closes; the loop ends with [B] and
        // returns true.
        for (int i = 0; i < panels.size(); ) {
            AppPanel appPanel = panels.get(i);
            if (appPanel instanceof ModelAppPanel) {
                ModelAppPanel modelDerivedPanel = (ModelAppPanel) appPanel;
                if (modelDerivedPanel.getModelId().equals(modelId)) {
                    try {
                        if (appPanel.closePanel() == false) {
                            // Stops at the first panel that refuses, leaving any later matching
                            // panels open.
                            return false;
                        }
                    }
                    catch (Exception ex) {
                        GuiHelper.showError(null, 
                                "Erro ao fechar painel '" + appPanel.getTabTitle() + "'.", 
                                ex);
                        // Advances only if the failed panel is still at i, so the loop neither
                        // repeats it nor skips the panel that moved into its place.
                        if (i < panels.size() && panels.get(i) == appPanel) {
                            i++;
                        }
                    }
                }
                else {
                    i++;
                }
            }
            else {
                i++;
            }
        }
        return true;
    }

    @Override
    public void displayEventInfo(String ticket) {
        // Does nothing unless an EventsPanel was added through addPanel.
        if (this.eventsPanel != null) {
            try {
                AppEnv.getAppFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                this.eventsPanel.refreshData();
            }
            catch (Exception ex) {
                // A failed refresh is reported, but the panel is still shown and the event
                // selected.
                GuiHelper.showError(AppEnv.getAppFrame(), ex);
            }
            finally {
                AppEnv.getAppFrame().setCursor(Cursor.getDefaultCursor());
            }
            
            this.showPanel(eventsPanel);
            
            eventsPanel.setSelectedEvent(ticket);
        }
    }
}
