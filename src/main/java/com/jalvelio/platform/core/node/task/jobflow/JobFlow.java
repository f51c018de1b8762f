package com.jalvelio.platform.core.node.task.jobflow;

import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.DocumentedNode;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import javax.swing.Icon;

/**
 * Nó que representa um fluxo de tarefas.
 *
 */
@ClassId("JobFlow")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/JobFlow_16x16.gif",
        children = {
                @Child(classId = "JobTask", editable = true),
                @Child(classId = "JobGroup", editable = true),
                @Child(classId = "DailySchedule", editable = true),
                @Child(classId = "CycleSchedule", editable = true)
        })
public final class JobFlow extends JobGroup implements Task, DocumentedNode {
    private String notes;

    // Propriedade removida: manualStartup. Usada para converter para a
    // nova versão quando deixa de ser manual.
    private transient TaskSchedule upgradedTaskSchedule = null;
    // Filled only while an older document is loaded, through upgradeProperty and upgradeChildNode.
    // Being transient, it is not serialized.
    private transient Boolean upgradedManualStartup;

    /**
     * Inicializa as propriedades deste nó.
     */
    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        prop = new Property("notes", PropertyType.TEXT, "") {
            @Override
            protected Object doGetValue() {
                return notes;
            }

            @Override
            protected void doSetValue(Object newValue) {
                notes = (String) newValue;
            }
        };
        prop.setName(CoreBundle.getString("JobFlow.PROP_NOTES"));
        prop.setRequired(false);
        getProperties().add(prop);
    }

    //
    // Métodos de DocumentedNode
    //

    @Override
    public String getNotes() {
        return notes;
    }

    @Override
    public void setNotes(String notes) {
        getProperties().getById("notes").setValue(notes);
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    /**
     * Atualiza o valor de uma propriedade, fornecendo um mecanismo de compatibilidade entre
     * diferentes versões.
     *
     * @param propertyId    o id da propriedade passada no xml.
     * @param propertyValue o valor da propriedade passada no xml.
     */
    @Override
    public void upgradeProperty(String propertyId, String propertyValue) {
        if (propertyId.equals("manualStartup")) {
            // Boolean.valueOf yields true only for "true", ignoring case; any other text counts as
            // false.
            upgradedManualStartup = Boolean.valueOf(propertyValue);
        } else {
            super.upgradeProperty(propertyId, propertyValue);

        }
    }

    /**
     * Faz o upgrade de um nó filho. Para agendamentos, guarda o agendamento correspondente para o upgrade deste nó.
     *
     * @param childNode o nó filho.
     */
    @Override
    protected Node upgradeChildNode(Node childNode) {
        if (childNode instanceof Schedule) {
            Schedule scheduleChildNode = (Schedule) childNode;
            // The schedule child stays in place and does not go to the superclass. With several
            // schedule children, the last one processed overwrites the earlier ones.
            upgradedTaskSchedule = scheduleChildNode.getNewTaskSchedule();

            return childNode;
        }

        return super.upgradeChildNode(childNode);
    }

    @Override
    public void upgrade() {
        // A schedule is moved only when the old document explicitly set manualStartup to false and
        // had a schedule child. If the property was absent, the field is null and nothing is
        // moved.
        if ((upgradedManualStartup != null && !upgradedManualStartup) && upgradedTaskSchedule != null) {
            // The schedule takes this flow's id before it is registered globally; this happens
            // before super.upgrade() runs.
            upgradedTaskSchedule.setTaskId(getId());

            // Adiciona o agendamento ao JobFlowGroup global.
            JobFlowGroup jobFlowGroup = getNodeRegistry().getGlobalNode(JobFlowGroup.class);
            jobFlowGroup.addUpgradedTaskSchedule(upgradedTaskSchedule);
        }

        super.upgrade();
    }

    @Override
    public Icon getIcon(IconType type) {
        // Only SMALL icons are supported; any other type throws.
        switch (type) {
            case SMALL:
                return getSpec().getIcon(type);

            default:
                throw new RuntimeException("Unsupported icon type: " + type.toString());
        }
    }

    @Override
    public String getIconPath(IconType type) {
        switch (type) {
            case SMALL:
                return getSpec().getIconPath(type);

            default:
                throw new RuntimeException("Unsupported icon type: " + type.toString());
        }
    }
}
