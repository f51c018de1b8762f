package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.html.HtmlStyleRule;
import com.jalvelio.platform.core.runtime.lang.RuleManager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

/**
 * Manager de estilos de html.
 */
@CompanionClass(classId = "HtmlStyleRule", type = "Manager")
public class HtmlStyleRuleManager extends RuleManager<HtmlStyleRule> {

}
