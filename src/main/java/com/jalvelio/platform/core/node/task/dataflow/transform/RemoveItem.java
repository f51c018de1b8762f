/*
 * A node that only references a Field through FieldReference and adds no state or behaviour of its
 * own.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("RemoveItem")
@NodeSpecification
public class RemoveItem extends FieldReference<Field> implements Node {
}
