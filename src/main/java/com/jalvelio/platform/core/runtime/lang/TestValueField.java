/*
 * A minimal persistable Field node that only reports a FieldType fixed at construction; its
 * package-private constructor limits creation to classes in this package.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.AbstractPersistableNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("TestValueField")
@NodeSpecification
public class TestValueField extends AbstractPersistableNode implements Field {
	
	private final FieldType type;
	
	TestValueField(FieldType type) {
		this.type = type;
	}

	@Override
	public FieldType getFieldType() {
		return type;
	}

}
