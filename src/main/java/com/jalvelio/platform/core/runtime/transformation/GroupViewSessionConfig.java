/*
 * Describes a grouped-view session by keeping IDs rather than objects: the model ID as given, the
 * element's ID, the filter's ID or null, and the group transformation wrapped in a NodeSerializer.
 * The getters hand these back; the transformation is obtained through the serializer's getNode.
 */
package com.jalvelio.platform.core.runtime.transformation;

import com.jalvelio.platform.core.node.NodeSerializer;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("GroupViewSessionConfig")
public class GroupViewSessionConfig implements SessionConfig {
    private String modelId;
    private String elementId;
    private String filterId;
    private NodeSerializer<GroupTransformation> groupTransformationSerializer;

    public GroupViewSessionConfig(String modelId, Element element, Filter filter, GroupTransformation groupTransformation) {
        this.modelId = modelId;
        // The element is required: a null element throws NullPointerException here.
        elementId = element.getId();
        
        // A missing filter is allowed and recorded as a null filter ID.
        if (filter != null) {
            filterId = filter.getId();
            
        } else {
            filterId = null;
        }

        // The transformation is held only through this serializer, not as a plain field.
        groupTransformationSerializer = new NodeSerializer<>(groupTransformation);
    }
    
    @Override
    public String getModelId() {
        return modelId;
    }

    public String getElementId() {
        return elementId;
    }

    public String getFilterId() {
        return filterId;
    }

    public GroupTransformation getGroupTransformation() {
        return groupTransformationSerializer.getNode();
    }

}
