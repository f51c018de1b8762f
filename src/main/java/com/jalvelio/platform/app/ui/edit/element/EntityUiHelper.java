/*
 * Splits chosen fields of an entity into a new sibling entity and links the two. A dialog supplies
 * the name, the fields and whether to remove the originals. The fields are copied or cloned into
 * the new entity, and a LinkAttribute to it is appended to the original. The user then picks the
 * new entity's key attributes. Data flow outputs writing to the original or to a linked element
 * refresh their mappings. The model context is notified and navigates to the new entity.
 */
package com.jalvelio.platform.app.ui.edit.element;

import com.jalvelio.platform.app.ui.edit.ModelContext;
import com.jalvelio.platform.app.ui.edit.NodesSelectionDialog;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Attribute;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementUtil;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkAttribute;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementDataOutput;
import com.jalvelio.platform.util.ListMap;

import java.awt.Window;

import javax.swing.SwingUtilities;

public class EntityUiHelper {

    public static void extractSubentity(Entity referenceEntity, ModelContext modelContext, Window owner) {
        NewEntityFromFieldsDialog dlg = new NewEntityFromFieldsDialog(SwingUtilities.getWindowAncestor(owner));
        if (dlg.showOkDialog(referenceEntity)) {
            Node parentNode = referenceEntity.getParent();

            Entity entity = NodeBuilder.createDefaultInstance(Entity.class);
            entity.setName(dlg.getEntityName());
            // True exactly when the original fields stay in the reference entity; in that case
            // each field is copied, otherwise cloned.
            boolean isNewId = !dlg.isRemoveOriginalFields();
            ElementField newField;
            for (ElementField field : dlg.getSelectedEntityFields()) {
                if (isNewId) {
                    newField = NodeUtil.copy(field);
                } else {
                    newField = NodeUtil.clone(field);
                }
                entity.getFieldGroup().add(newField);
            }

            // Removal runs only after every new field has been built from the selected originals.
            if (dlg.isRemoveOriginalFields()) {
                for (ElementField field : dlg.getSelectedEntityFields()) {
                    referenceEntity.getFieldGroup().remove(field);
                }
            }

            LinkAttribute linkAttribute = new LinkAttribute();
            linkAttribute.setName(entity.getName());
            linkAttribute.setLinkedEntity(entity);

            // Added after any removal, so the link sits in the reference entity's field group
            // beside the fields that remained.
            referenceEntity.getFieldGroup().add(linkAttribute);

            // The new entity goes under the reference entity's own parent, making the two
            // siblings.
            parentNode.getChildren().add(entity);

            ListMap<ElementField> attributes = entity.getFields(Element.FieldScope.ROOT, Attribute.class);

            // Every root attribute is first reset to non-key, and then only those picked in the
            // dialog become keys. With no attributes the dialog is skipped and there are no keys.
            if (attributes.size() > 0) {
                for (ElementField field : attributes) {
                    ((Attribute) field).setKey(false);
                }

                NodesSelectionDialog<ElementField> fieldsSelecionDialog = new NodesSelectionDialog<ElementField>(SwingUtilities.getWindowAncestor(owner));
                fieldsSelecionDialog.showOkDialog(attributes, null, "Definição dos Campos Chaves",
                        "Selecione os campos chaves da entidade '" + entity.getName() + "':", "Campo", false);
                for (ElementField field : fieldsSelecionDialog.getSelectedNodes()) {
                    ((Attribute)field).setKey(true);
                }
            }

            // Checks each step of each data flow. An element output whose element matches the
            // reference entity by id, or is linked to it, refreshes its mapping references because
            // that entity's fields just changed. Outputs with no element are skipped.
            for (Task task : modelContext.getModel().getTasks()) {
                if (task instanceof DataFlow) {
                    for (DataStep dataStep : ((DataFlow) task).getSteps()) {
                        if (dataStep instanceof ElementDataOutput) {
                            ElementDataOutput elementDataOutput = (ElementDataOutput) dataStep;

                            Element element = elementDataOutput.getElement();

                            if (element != null) {
                                if ((element.getId().equals(referenceEntity.getId())) ||
                                        ElementUtil.areLinked(element, referenceEntity)) {
                                    elementDataOutput.updateMappingsReferences();
                                }
                            }
                        }
                    }
                }
            }

            // Listeners learn of the new entity before the editor navigates to it.
            modelContext.notifyNodeAdded(entity);

            modelContext.navigateTo(entity);
        }
    }
}
