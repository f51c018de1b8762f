/*
 * Returns the reference time passed in, not the clock, as a Date; the function's
 * enableMilliseconds property decides whether the milliseconds are kept or zeroed.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.CurrentDateTimeFunction;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.Manager;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Calendar;
import java.util.Date;

@CompanionClass(classId = "CurrentDateTimeFunction", type = "Manager")
public class CurrentDateTimeFunctionManager extends
                FunctionManager<CurrentDateTimeFunction> implements
                Manager<CurrentDateTimeFunction> {

	@Override
	public Object evaluate(Data data, long referenceTime) {
		Property prop = getNode().getProperties().getById("enableMilliseconds");

		// The property must exist and hold a Boolean, or this line fails.
		boolean enableMilliSeconds = (Boolean)prop.getValue();
		if (enableMilliSeconds) {
			return new Date(referenceTime);
		} else {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(referenceTime));
			// A reference time ending in 12:00:00.789 yields 12:00:00.000.
			c.set(Calendar.MILLISECOND, 0);

			return c.getTime();
		}
	}

}
