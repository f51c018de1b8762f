/*
 * Declares a node type grouping ScoreRule children, usable as a ListMap of them; RuleScorer still
 * accepts it as a child and converts it into a Score.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Group;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.lang.ScoreRule;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ScoreRuleGroup")
@NodeSpecification(defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/Folder_16x16.png", children=
	@Child(classId="ScoreRule", editable=true))
public class ScoreRuleGroup extends Group<ScoreRule> implements ListMap<ScoreRule>, Node {
}
