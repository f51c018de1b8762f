/*
 * Picks a Value node by testing case rules in order, falling back to the switch's default value,
 * and evaluates the chosen value. setNode builds one CaseRuleManager per CaseRule through
 * ManagerFactory. evaluate then asks ManagerFactory for a new ValueManager for the chosen Value on
 * every call and returns that manager's result.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.CaseRule;
import com.jalvelio.platform.core.node.lang.Switch;
import com.jalvelio.platform.core.node.lang.Value;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "Switch", type = "Manager")
public class SwitchManager extends AbstractExpressionManager<Switch> implements ValueManager<Switch> {

	private ListMap<CaseRuleManager> caseRuleManagers;

	@Override
	public void setNode(Switch node) {
		super.setNode(node);
		this.caseRuleManagers = new ArrayListMap<>();
		if (node != null) {
			for (CaseRule caseRuleChild : node.getCaseRules()) {
				CaseRuleManager caseRuleManager = 
						(CaseRuleManager) ManagerFactory.newInstance(caseRuleChild);
				this.caseRuleManagers.add(caseRuleManager);
			}
		}
	}

	@Override
	public Object evaluate(Data inputData, long referenceTime) {
		Switch switchNode = getNode();
		// The default is used when no case holds or when there are no case rules.
		Value resultCalculation = switchNode.getDefaultValue();
		for (CaseRuleManager caseRuleManager : this.caseRuleManagers) {
			if (caseRuleManager != null) {
				// The first case that holds wins; the break stops any later cases from being
				// evaluated.
				if (caseRuleManager.evaluate(inputData, referenceTime)) {
					resultCalculation = caseRuleManager.getNode().getValue();
					break;
				}
			}
		}

		// A new manager is created on each evaluation, so whatever setup ManagerFactory performs
		// for the Value repeats on every call.
		ValueManager calcManager = (ValueManager) ManagerFactory.newInstance(resultCalculation);
		return calcManager.evaluate(inputData, referenceTime);
	}

}
