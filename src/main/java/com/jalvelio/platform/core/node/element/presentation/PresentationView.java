/*
 * A node that can report which element fields it needs in order to display data.
 */
package com.jalvelio.platform.core.node.element.presentation;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.ListMap;

public interface PresentationView extends Node
{
	public ListMap<Field> getRequiredElementFields();
}
