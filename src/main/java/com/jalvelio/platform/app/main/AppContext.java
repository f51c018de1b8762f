package com.jalvelio.platform.app.main;

import com.jalvelio.platform.core.cache.CacheProvider;

import java.util.List;

import javax.swing.AbstractButton;

/**
 * Context holding the {@link AppPanel} instances opened in the application.
 */
public interface AppContext {
    /**
     * Adds an {@link AppPanel} to this context.
     *
     * @param panel Panel to be added.
     */
    void addPanel(AppPanel panel);

    /**
     * Gets an {@link AppPanel} that was added to this context.
     *
     * @param panelId Panel specific identifier.
     * @return The AppPanel instance or <code>null</code> if none.
     */
    AppPanel getPanel(String panelId);

    /**
     * Removes an {@link AppPanel} from this context. This method is called by
     * {@link AppPanel#closePanel()} on its panel closing.
     * @param panel Panel to be removed.
     */
    void removePanel(AppPanel panel);
    
    /**
     * Selects the specified {@link AppPanel} on the app frame.
     * @param panel Panel to be displayed.
     */
    void showPanel(AppPanel panel);
    
    /**
     * Gets the global cache provider.
     * @return CacheProvider instance.
     */
    CacheProvider getCacheProvider();
    
    /**
     * Returns the list of opened {@link AppPanel} instances on this context.
     * @return Opened AppPanel instances.
     */
    AppPanel[] getPanels();
    
    /**
     * Checks if the given {@link AppPanel} belongs to this context.
     * @param panel AppPanel reference to be checked.
     * @return True if it belongs to this context, or false instead.
     */
    boolean containsPanel(AppPanel panel);
    
    /**
     * Creates a new list of global toolbar buttons.
     */
    List<AbstractButton> createGlobalToolbarButtons();
    
    /**
     * Closes (calls {@link AppPanel#closePanel()} on) all model panels
     * within this AppContext that have given model identifier.
     * @param modelId Model identifier the panel may refer to.
     * @return False if any panel could not be closed.
     */
    boolean closeModelPanels(String modelId);
    
    /**
     * Selects Events panel and displays information about the given event.
     * @param eventTicket The event ticket.
     */
    void displayEventInfo(String eventTicket);
}
