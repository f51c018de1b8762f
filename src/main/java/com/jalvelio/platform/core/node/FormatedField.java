/*
 * Field that also exposes a display-format string.
 */
package com.jalvelio.platform.core.node;

public interface FormatedField extends Field {

	String getDisplayFormat();
}
