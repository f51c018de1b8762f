/*
 * Lists the time-interval units, each overriding toString to return a Portuguese label instead of
 * the constant name.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Units of time intervals.
 */
@ClassId("IntervalUnit")
public enum IntervalUnit {

	DAYS { @Override public String toString() { return "dias"; } },
	HOURS { @Override public String toString() { return "horas"; } },
	MINUTES { @Override public String toString() { return "minutos"; } },
	SECONDS { @Override public String toString() { return "segundos"; } };

}
