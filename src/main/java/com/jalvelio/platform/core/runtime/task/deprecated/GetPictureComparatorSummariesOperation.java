/*
 * Wraps a request for picture comparator summaries as a serializable operation registered under a
 * class ID. It carries the model ID (handed to the superclass), an entity ID, one record's key
 * value and the comparator IDs to summarize. It has no behaviour beyond returning these values and
 * a fixed name.
 */
package com.jalvelio.platform.core.runtime.task.deprecated;

import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ClassId("GetPictureComparatorSummariesOperation")
public class GetPictureComparatorSummariesOperation extends AbstractOperation implements Operation, Serializable {
    private String entityId;
    private Object entityKeyValue;
    private List<String> pictureComparatorIds;

    public GetPictureComparatorSummariesOperation(String modelId, String entityId, Object entityKeyValue, Collection<String> pictureComparatorIds) {
        super(modelId);
        
        this.entityId = entityId;
        this.entityKeyValue = entityKeyValue;
        // Copies the given collection into a new list, so later changes to the caller's collection
        // don't reach this operation; a null collection makes this constructor throw
        // NullPointerException.
        this.pictureComparatorIds = new ArrayList<>(pictureComparatorIds);
    }

    public String getEntityId() {
        return entityId;
    }

    public Object getEntityKeyValue() {
        return entityKeyValue;
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes this operation's IDs.
     */
    public List<String> getPictureComparatorIds() {
        return pictureComparatorIds;
    }

    @Override
    public String getName() {
        return "Obtenção de resumo das fotografias.";
    }

}
