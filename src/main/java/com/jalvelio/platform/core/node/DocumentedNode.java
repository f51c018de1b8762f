/*
 * Contract for nodes carrying free-text notes, with PROP_NOTES naming their property id.
 */
package com.jalvelio.platform.core.node;

public interface DocumentedNode extends Node {

    public static final String PROP_NOTES = "notes";

    public String getNotes();

    public void setNotes(String notes);
}
