package com.jalvelio.platform.app.main;

/**
 * Application panel that holds a reference to {@link EngineContext}.
 */
public abstract class EngineAppPanel extends AppPanel {
    /**
     * Set once at construction and shared with every caller of getEngineContext.
     */
    private final EngineContext engineContext;
    
    public EngineAppPanel(AppContext appContext, EngineContext engineContext) {
        super(appContext);
        this.engineContext = engineContext;
    }
    
    /**
     * Gets associated {@link EngineContext} to this {@link EngineAppPanel}.
     * @return EngineContext instance.
     */
    public EngineContext getEngineContext() {
        return this.engineContext;
    }
}
