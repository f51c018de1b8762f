/*
 * Builds the info builder for group views: a GroupTransformationBuilder opened with the view's
 * group transformation, the execution context, the view's filter and the row limit.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.element.presentation.GroupView;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.runtime.DataSet;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.transformation.DataInfoBuilder;
import com.jalvelio.platform.runtime.transformation.GroupTransformationBuilder;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Manager for {@link GroupView} nodes.
 */
@CompanionClass(classId = "GroupView", type = "Manager")
public class GroupViewManager extends PresentationViewManager<GroupView> {

    /** {@inheritDoc} */
    @Override
    public DataInfoBuilder newDataInfoBuilder(
            ExecutionContext context,
            DataSet dataSet,
            int maxDataCount) {

        GroupTransformation groupTransformation = getNode().getGroupTransformation();
        GroupTransformationBuilder infoBuilder = new GroupTransformationBuilder();
        // The builder is returned already opened, with maxDataCount passed straight through as its
        // limit.
        infoBuilder.open(groupTransformation, context, true, getNode().getFilter(), maxDataCount);
        return infoBuilder;
    }

}
