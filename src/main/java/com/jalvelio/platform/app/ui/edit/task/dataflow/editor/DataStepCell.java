/*
 * Graph vertex cell for one data-flow step, drawn as a 24 by 24 rounded box with the spec's small
 * icon centred and the label below it. formatStyle turns a spec and a status into the mxGraph
 * style string and chooses the fill colour. setStatus only stores the status, so the colour
 * changes only when a style rebuilt by formatStyle(DataStepCell) is set on the cell. The spec is
 * kept both as a transient object and as its serialized id, which lets getSpec look it up again
 * from SpecRegistry after Java deserialization.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxConstants;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;

import java.io.Serializable;

/** Célula que representa um passo de um fluxo de dados.
 */
class DataStepCell extends mxCell implements Cloneable, Serializable {

    /** Tamanho para a célula (largura e altura). */
    public static final double CELL_SIZE = 24.0;

    /** Espaçamento do topo da célula para o label: larguta da imagem + 6 de espaçamento. */
    private static final String LABEL_TOP_SPACING = "22"; // NOI18N

    /** Passo. */
    private transient DataStep dataStep;

    /** Identificador da especificação. */
    private String specId;

    /** Especificação. */
    private transient Spec spec;

    /** Status do passo. */
    private DataStepStatus status;

    /** Painel de edição, como o painel de configuração ou o painel de dados intermediários. */
    private transient DataStepEditPanel editPanel;

    /**
     * For a new step built from a spec: the label is the spec name, status starts CLEAR and no
     * DataStep is attached yet.
     */
    public DataStepCell(double x, double y, Spec spec) {
        super(spec.getName(), new mxGeometry(x, y, CELL_SIZE, CELL_SIZE), formatStyle(spec, DataStepStatus.CLEAR));
        setVertex(true);

        this.specId = spec.getId();
        this.spec = spec;
        this.status = DataStepStatus.CLEAR;
    }

    public DataStepCell(double x, double y, DataStep dataStep, DataStepStatus status) {
        super(dataStep.getName(), new mxGeometry(x, y, CELL_SIZE, CELL_SIZE), formatStyle(dataStep.getSpec(), status));
        setVertex(true);

        this.spec = dataStep.getSpec();
        this.specId = dataStep.getSpec().getId();
        this.dataStep = dataStep;
        this.status = status;
    }

    protected DataStepCell(double x, double y, Object value, Spec spec, DataStep dataStep, String style, DataStepStatus status) {
        super(value, new mxGeometry(x, y, CELL_SIZE, CELL_SIZE), style);
        setVertex(true);

        this.specId = spec.getId();
        this.spec = spec;
        this.dataStep = dataStep;
        this.status = status;
    }

    public DataStepStatus getStatus() {
        return status;
    }

    public void setStatus(DataStepStatus status) {
        this.status = status;
    }

    public static String formatStyle(DataStepCell dataStepCell) {
        return formatStyle(dataStepCell.getSpec(), dataStepCell.getStatus());
    }

    public static String formatStyle(Spec spec, DataStepStatus status) {
        // A cor do fundo depende do status.
        String backgroundColor = null;
        // Two colour tables: one for a spec whose main class is current and a second set for a
        // deprecated one, each mapping CLEAR and DATA to a colour; for example a deprecated spec
        // with DATA gets gray, a current one gets orange. Any other status throws.
        if (!spec.isMainClassDeprecated()) {
            switch (status) {
                case CLEAR:
                    backgroundColor = "#FFFFDC";
                    break;
                case DATA:
                    backgroundColor = "orange"; // NOI18N
                    break;
                default:
                    throw new RuntimeException("Unsupported DataStepStatus: " + status);
            }
        } else {
            // Status para uma especificação depreciada.
            switch (status) {
                case CLEAR:
                    backgroundColor = "#C0C0C0";
                    break;
                case DATA:
                    backgroundColor = "gray"; // NOI18N
                    break;
                default:
                    throw new RuntimeException("Unsupported DataStepStatus: " + status);
            }
        }

        // Each entry is key=value ending in a semicolon; the icon is fixed at 16 by 16 and centred
        // both ways, and the centred label is pushed down by LABEL_TOP_SPACING.
        return (mxConstants.STYLE_SHAPE + "=" + mxConstants.SHAPE_LABEL + ";")
                + (mxConstants.STYLE_IMAGE + "=" + spec.getDefaultSmallIconPath() + ";")
                + (mxConstants.STYLE_VERTICAL_LABEL_POSITION + "=" + mxConstants.ALIGN_CENTER + ";")
                + (mxConstants.STYLE_LABEL_POSITION + "=" + mxConstants.ALIGN_CENTER + ";")
                + (mxConstants.STYLE_SPACING_TOP + "=" + LABEL_TOP_SPACING + ";")
                + (mxConstants.STYLE_IMAGE_HEIGHT + "=16;")
                + (mxConstants.STYLE_IMAGE_WIDTH + "=16;")
                + (mxConstants.STYLE_IMAGE_ALIGN + "=" + mxConstants.ALIGN_CENTER + ";")
                + (mxConstants.STYLE_IMAGE_VERTICAL_ALIGN + "=" + mxConstants.ALIGN_CENTER + ";")
                + (mxConstants.STYLE_FILLCOLOR + "=" + backgroundColor + ";")
                + (mxConstants.STYLE_ROUNDED + "=true;")
                + (mxConstants.STYLE_FONTCOLOR + "=black;"); // NOI18N
    }

    public Spec getSpec() {
        // Null after Java deserialization because the field is transient; the spec is then looked
        // up once by specId and cached.
        if (spec == null) {
            spec = SpecRegistry.get(specId);
        }
        return spec;
    }

    public DataStep getDataStep() {
        return dataStep;
    }

    public void setDataStep(DataStep dataStep) {
        this.dataStep = dataStep;
    }

    public DataStepEditPanel getEditPanel() {
        return editPanel;
    }

    public void setEditPanel(DataStepEditPanel editPanel) {
        this.editPanel = editPanel;
    }

    @Override
    public String toString() {
        return dataStep.getName();
    }

    @Override
    public Object clone() {
        // Passes getSpec rather than the field so a deserialized cell still hands a resolved spec
        // to the copy; the DataStep instance is shared, and only x and y are read because the
        // constructor resets the size to CELL_SIZE.
        DataStepCell clone = new DataStepCell(geometry.getX(), geometry.getY(), cloneValue(), getSpec(), getDataStep(), getStyle(), getStatus());
        clone.setCollapsed(isCollapsed());
        clone.setConnectable(isConnectable());
        clone.setEdge(isEdge());
        clone.setVisible(isVisible());
        return clone;
    }
}
