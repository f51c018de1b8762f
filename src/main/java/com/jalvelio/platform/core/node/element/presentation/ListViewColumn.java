/*
 * A list view column: a FieldReference to one Field, which ListView reads when collecting required
 * fields and casts there to ElementField.
 */
package com.jalvelio.platform.core.node.element.presentation;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldReference;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ListViewColumn")
@NodeSpecification
public class ListViewColumn extends FieldReference<Field>
{
	public ListViewColumn() {
	}
	public ListViewColumn(Field field) {
		super(field);
	}
}
