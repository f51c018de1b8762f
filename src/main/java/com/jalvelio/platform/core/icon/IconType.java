/*
 * Icon kinds for Iconifiable; SMALL is the only constant.
 */
package com.jalvelio.platform.core.icon;

public enum IconType {
	SMALL
}
