package com.jalvelio.platform.core.runtime;

/**
 * Abstract implementation of {@link Data} interface.
 */
public abstract class AbstractData implements Data {

    /**
     * Once closed, checkClosed makes every guarded operation throw. Only setClosed(false) reopens
     * the data.
     */
    private boolean closed = false;
    
	@Override
	public boolean isClosed() {
		return closed;
	}
	
    protected void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Check if the current data is closed.
     * 
     * @exception IllegalStateException
     *            If the data is closed.
     */
    protected void checkClosed() throws IllegalStateException {
        if (closed) {
            throw new IllegalStateException("The data is closed.");
        }
    }
    
    @Override
    public void close() {
        
        // Closing twice does nothing more. Subclasses that override close must still mark the data
        // closed.
        if (!closed) {
            closed = true;
        }
        
    }
    
}
