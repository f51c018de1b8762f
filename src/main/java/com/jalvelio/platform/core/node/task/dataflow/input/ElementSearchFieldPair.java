/*
 * Field pair used as a search key by ElementDataSearch. It supplies bundle-based labels for its
 * two field properties and can be built from a plain FieldPair.
 */
package com.jalvelio.platform.core.node.task.dataflow.input;

import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ElementSearchFieldPair")
@NodeSpecification
public class ElementSearchFieldPair extends FieldPair {

    public ElementSearchFieldPair() {
        super();
    }

    /**
     * Copies the id and both field ids so the converted pair takes the old pair's place under the
     * same id; this constructor copies no other state of the old pair.
     */
    public ElementSearchFieldPair(FieldPair fieldPair) {
        setId(fieldPair.getId());
        setPrimaryFieldId(fieldPair.getPrimaryFieldId());
        setSecondaryFieldId(fieldPair.getSecondaryFieldId());
    }

    @Override
    protected String getPrimaryFieldPropertyName() {
        return CoreBundle.getString("ElementSearchFieldPair.PrimaryFieldPropertyName");
    }

    @Override
    protected String getSecondaryFieldPropertyName() {
        return CoreBundle.getString("Campo recebido do componente anterior");
    }

}
