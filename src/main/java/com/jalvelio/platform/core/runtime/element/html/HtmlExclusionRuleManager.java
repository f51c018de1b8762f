package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlExclusionRule;
import com.jalvelio.platform.core.runtime.lang.RuleManager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Manager de regras de exclusão de html.
 */
@CompanionClass(classId = "HtmlExclusionRule", type = "Manager")
public class HtmlExclusionRuleManager extends RuleManager<HtmlExclusionRule> {

}
