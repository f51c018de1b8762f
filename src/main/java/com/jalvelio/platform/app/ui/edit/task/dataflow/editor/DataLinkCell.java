/*
 * Graph edge cell that carries a DataLink and shows the link's source and target qualifiers as its
 * label. The label is computed from the link when the cell is built, and again on request through
 * formatValue. The link field is transient, so Java serialization keeps the label and geometry but
 * not the link.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.jalvelio.platform.core.node.task.dataflow.DataLink;

import java.io.Serializable;

/** Célula que representa um link de dados no diagrama de fluxo de dados.
 */
class DataLinkCell extends mxCell implements Cloneable, Serializable {

    /** Link de dados associado à célula. */
    private transient DataLink dataLink;

    /**
     * Joins the qualifiers' toString values with " -> " only when both exist: source A and target
     * B give "A -> B", only target B gives "B", and neither gives an empty label.
     */
    private static String buildValue(DataLink dataLink) {
        if (dataLink.getSourceQualifier() == null && dataLink.getTargetQualifier() == null) {
            return "";
        }
        StringBuilder labelBuilder = new StringBuilder();
        if (dataLink.getSourceQualifier() != null) {
            labelBuilder.append(dataLink.getSourceQualifier().toString());
        }
        if (dataLink.getTargetQualifier() != null) {
            if (labelBuilder.length() > 0) {
                labelBuilder.append(" -> "); // NOI18N
            }
            labelBuilder.append(dataLink.getTargetQualifier().toString());
        }
        return labelBuilder.toString();
    }

    public DataLinkCell(Object value, mxGeometry geometry, String style) {
        super(value, geometry, style);
        setEdge(true);
        dataLink = null;
    }

    public DataLinkCell(DataLink dataLink) {
        super(buildValue(dataLink), new mxGeometry(), null);
        setEdge(true);
        this.dataLink = dataLink;
    }

    public DataLink getDataLink() {
        return dataLink;
    }

    public void setDataLink(DataLink dataLink) {
        this.dataLink = dataLink;
    }

    public Object formatValue() {
        return buildValue(dataLink);
    }

    @Override
    public Object clone() {
        // Builds the copy through the value-based constructor with a cloned geometry, so moving
        // the copy does not move this cell's geometry.
        DataLinkCell clone = new DataLinkCell(cloneValue(), (mxGeometry)geometry.clone(), getStyle());
        clone.setCollapsed(isCollapsed());
        clone.setConnectable(isConnectable());
        clone.setEdge(isEdge());
        clone.setVisible(isVisible());
        return clone;
    }
}
