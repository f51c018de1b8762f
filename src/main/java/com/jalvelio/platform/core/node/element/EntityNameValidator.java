package com.jalvelio.platform.core.node.element;

/**
 * Static helper only; the private constructor prevents instances.
 */
class EntityNameValidator {

	private EntityNameValidator() {
	}

	/**
	 * Currently performs no validation.
	 */
	public static void validateName(String name) {
	}

}
