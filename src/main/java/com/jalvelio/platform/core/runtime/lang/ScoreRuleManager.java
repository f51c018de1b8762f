/*
 * Evaluates a score rule's condition as a Boolean rule expression; evaluate only delegates to
 * RuleManager, which casts the compiled result.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.Rule;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ScoreRule", type = "Manager")
public class ScoreRuleManager extends RuleManager<Rule> {

	public Boolean evaluate(Data inputData, long referenceTime) {
		return super.evaluate(inputData, referenceTime);
	}

}
