package com.jalvelio.platform.app.main;

import com.jalvelio.platform.app.ui.util.ButtonTabComponent;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.IdentifiableListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Application panel shown as a tab of its {@link AppContext}.
 */
public abstract class AppPanel extends JPanel implements Identifiable {
    /**
     * Held as the implementation type so the panel can reach the tab pane and removePanel.
     */
    private final AppContextImpl appContext;
    private final List<AppPanelListener> listeners;
    private ButtonTabComponent buttonTabComponent;
    
    public AppPanel(AppContext appContext) {
        // The context passed in must be an AppContextImpl, or construction fails with
        // ClassCastException.
        this.appContext = (AppContextImpl) appContext;
        this.listeners = new ArrayList<>();
    }
    
    public AppContext getAppContext() {
        return appContext;
    }

    /**
     * Listeners go through addAppPanelListener instead. These overrides are final, so subclasses
     * cannot enable identifiable listeners.
     */
    @Override
    public final IdentifiableListener[] getIdentifiableListeners() {
        // only AppPanelListener (distinct) for all instances
        return new IdentifiableListener[0];
    }
    
    @Override
    public boolean supportsIdentifiableListener() {
        return false;   // identifiable listeners not supported
    }

    @Override
    public final void addIdentifiableListener(IdentifiableListener listener) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Listeners are not supported by this class.");
    }

    @Override
    public final void removeIdentifiableListener(IdentifiableListener listener) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Listeners are not supported by this class.");
    }

    public void addAppPanelListener(AppPanelListener listener) {
        this.listeners.add(listener);
    }
    
    public boolean removeAppPanelListener(AppPanelListener listener) {
        return this.listeners.remove(listener);
    }
    
    @Override
    public String getName() {
        return super.getName();
    }
    
    /**
     * Hook for initialization to be done after panel creation.
     * Does nothing by default.
     */
    public void preparePanel() {
    }
    
    /**
     * Releases resources held by this {@link AppPanel}.
     * Does nothing by default.
     */
    public void releasePanel() {
    }
    
    /**
     * Closes this {@link AppPanel} to the underlying {@link AppContext}
     * by calling method {@link AppContext#removePanel(AppPanel) }.
     * Also fires {@link AppPanelListener#closed(AppPanelEvent) }.
     * @return True if panel closed itself, or false if it did not want/could not.
     */
    public boolean closePanel() {
        // The panel is removed from the context before listeners get closed. A panel that is not
        // closeable is left untouched and false is returned.
        if (isCloseable()) {
            appContext.removePanel(this);
            AppPanelEvent e = new AppPanelEvent(this);
            for (AppPanelListener l : listeners) {
                l.closed(e);
            }
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Checks if this panel can (and wants to) auto-close.
     * @return By default true, meaning this panel can be closed (has a close button
     * on tab) and can close itself. Subclasses can override this method if they wish.
     */
    public boolean isCloseable() {
        return true;
    }
    
    /**
     * Gets the tab component with a close button for this {@link AppPanel},
     * creating it on first use.
     * @return The tab component, or null if this panel is not closeable.
     */
    public ButtonTabComponent getTabComponent() {
        // Created on first call and reused afterwards. Its close button calls closePanel.
        if (isCloseable()) {
            if (this.buttonTabComponent == null) {
                this.buttonTabComponent = new ButtonTabComponent(appContext.getTabbedPane(), false);
                this.buttonTabComponent.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        closePanel();
                    }
                });
                return this.buttonTabComponent;
            }
            else {
                return this.buttonTabComponent;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Subclasses call this after their title changes, so the context can update the tab text and
     * repaint the tab component.
     */
    protected void fireNameChanged() {
        AppPanelEvent e = new AppPanelEvent(this);
        for (AppPanelListener l : listeners) {
            l.nameChanged(e);
        }
    }
    
    /**
     * Gets the panel title.
     * @return Panel title.
     */
    public abstract String getTabTitle();
    
    /**
     * Gets the panel icon.
     * @return Panel tab icon.
     */
    public abstract ImageIcon getTabIcon();
    
    /**
     * Gets a help ID associated with this panel, defined in the global helpset.
     * @return Help ID associated with this panel, defined in the global helpset.
     */
    public abstract String getHelpID();
}
