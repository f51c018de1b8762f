/*
 * Manager for CaseRule nodes, bound by its companion annotation; all behavior is inherited from
 * RuleManager.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.CaseRule;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "CaseRule", type = "Manager")
public class CaseRuleManager extends RuleManager<CaseRule> {

}
