/*
 * Checked exception raised when a node fails validation, carrying the offending node and, when a
 * constructor takes one, the id of the property at fault.
 */
package com.jalvelio.platform.core.node;

public class InvalidNodeException extends Exception {

    private final Node source;
    
    /**
     * Null for every constructor that takes no property id.
     */
    private final String propertyId;
    

    public InvalidNodeException(Node source, String message) {
        super(message);
        this.source = source;
        this.propertyId = null;
    }

    public InvalidNodeException(Node source, String message, String propertyId) {
        super(message);
        this.source = source;
        this.propertyId = propertyId;
    }

    public InvalidNodeException(Node source, String message, Throwable ex) {
        super(message, ex);
        this.source = source;
        this.propertyId = null;
    }

    public InvalidNodeException(Node source, String message, Throwable ex, String propertyId) {
        super(message, ex);
        this.source = source;
        this.propertyId = propertyId;
    }

    /**
     * Reuses the cause's message, so the message is null when the cause has none.
     */
    public InvalidNodeException(Node source, Throwable ex) {
        super(ex.getMessage(), ex);
        this.source = source;
        this.propertyId = null;
    }

    public Node getSource() {
        return source;
    }

    public String getPropertyId() {
        return propertyId;
    }


}
