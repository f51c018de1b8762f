/*
 * Lists the expression operators, each holding the text the editor displays. Because toString
 * returns that text, convert back with name() and valueOf, never with toString; e.g. valueOf("+")
 * would throw.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Operadores das expressões. toString gives the text the editor shows, not the constant name;
 * stored values are "Operator.NAME".
 */
@ClassId("Operator")
public enum Operator {

	NONE(""),
	SUM("+"),
	SUBTRACT("-"),
	MULTIPLY("*"),
	DIVIDE("/"),
	EQUALS("="),
	NOT_EQUALS("<>"),
	GREATER_THAN(">"),
	GREATER_THAN_OR_EQUALS(">="),
	LESS_THAN("<"),
	LESS_THAN_OR_EQUALS("<="),
	AND("e"),
	OR("ou"),
	IS_NULL("é nulo"),
	IS_NOT_NULL("não é nulo");

	private final String text;

	private Operator(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

}
