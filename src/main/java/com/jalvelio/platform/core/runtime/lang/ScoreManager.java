/*
 * Sums the scores of the score rules whose conditions hold for the input data. setNode builds one
 * rule manager per ScoreRule through ManagerFactory, in the node's order. evaluate walks that list
 * and adds each matching rule's score to an int total that starts at 0. With no rules, or a null
 * node, the result is 0.
 */
package com.jalvelio.platform.core.runtime.lang;

import com.jalvelio.platform.core.node.lang.Score;
import com.jalvelio.platform.core.node.lang.ScoreRule;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "Score", type = "Manager")
public class ScoreManager extends AbstractExpressionManager<Score> implements ValueManager<Score> {

	private ListMap<ScoreRuleManager> ruleManagerList;

	@Override
	public void setNode(Score node) {
		super.setNode(node);
		// The list is rebuilt on every setNode, replacing managers from a previous node or from
		// setRuleManagerList.
		this.ruleManagerList = new ArrayListMap<>();
		if (node != null) {
			for (ScoreRule scoreRuleChild : node.getScoreRules()) {
				ScoreRuleManager scoreRuleManager = 
						(ScoreRuleManager) ManagerFactory.newInstance(scoreRuleChild);
				this.ruleManagerList.add(scoreRuleManager);
			}
		}
	}

	public Integer evaluate(Data data) {
		return evaluate(data, System.currentTimeMillis());
	}


	@Override
	public Integer evaluate(Data inputData, long referenceTime) {
		int totalScore = 0;
		for (ScoreRuleManager ruleManager : this.ruleManagerList) {
			// The score is read from each rule manager's own node, so a list supplied through
			// setRuleManagerList decides both which rules run and what they add.
			ScoreRule scoreRule = (ScoreRule) ruleManager.getNode();
			if (scoreRule != null) {
				// The Boolean result is unboxed here. With rules scoring 10 and 5 where only the
				// second holds, the total is 5.
				if (ruleManager.evaluate(inputData, referenceTime)) {
					totalScore += scoreRule.getScore();
				}
			}
		}
		return totalScore;
	}

	public ListMap<ScoreRuleManager> getRuleManagerList() {
		return ruleManagerList;
	}

	/**
	 * The supplied list is used by evaluate until the next setNode replaces it.
	 */
	public void setRuleManagerList(ListMap<ScoreRuleManager> ruleManagerList) {
		this.ruleManagerList = ruleManagerList;
	}

}
