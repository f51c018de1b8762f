/*
 * Declares a generator whose new field is always STRING and which holds an editable list of
 * StringAppendPart child nodes. getPossibleFieldsToAppend offers every field of the first input
 * step, whatever its type, as a candidate.
 */
package com.jalvelio.platform.core.node.task.dataflow.transform.generator;

import com.jalvelio.platform.core.node.BasicField;
import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("StringAppendFieldGenerator")
@NodeSpecification(
		defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/StringAppendFieldGenerator_16x16.png",
		children = { 
			@Child(classId = "BasicField", editable = false),
			@Child(classId = "StringAppendPart", editable = true)
		}
)
@Deprecated
public final class StringAppendFieldGenerator extends FieldGenerator
{
	// Filled as a child node collection; getParts returns this same list object, so changes to it
	// change the node's parts.
	@ChildNode(StringAppendPart.class)
	private ListMap<StringAppendPart> parts;
	
	public ListMap<StringAppendPart> getParts() {
		return parts;
	}
	
	public ListMap<Field> getPossibleFieldsToAppend() {
		if (!getInputSteps().isEmpty()) {
			// No type filter here, unlike the string converters.
			return getInputSteps().getFirst().getFields();
		}
		return ListMaps.emptyListMap();
	}

	@Override
	protected Field createField() {
		// The type is fixed at STRING; unlike FixedValueGenerator there is no property to change
		// it.
		return new BasicField(FieldType.STRING);
	}
}
