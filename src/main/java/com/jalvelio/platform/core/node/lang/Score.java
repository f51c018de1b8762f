/*
 * Score is a SMALLINT-valued expression whose editable children are ScoreRule nodes, held in the
 * scoreRules ListMap. Its required fields are gathered by appending each rule's required fields in
 * list order.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("Score")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/Score_16x16.png",
        children = @Child(classId = "ScoreRule", editable = true))
public class Score extends AbstractExpression implements Value {

    @ChildNode(ScoreRule.class)
    private ListMap<ScoreRule> scoreRules;

    public ListMap<ScoreRule> getScoreRules() {
        return scoreRules;
    }

    @Override
    public FieldType getResultType() {
        return FieldType.SMALLINT;
    }

    @Override
    protected ListMap<? extends Field> doGetRequiredFields() {
        ListMap<Field> requiredFields = new ArrayListMap<>();
        for (ScoreRule scoreRule : getScoreRules()) {
            requiredFields.addAll(scoreRule.getRequiredFields());
        }
        return requiredFields;
    }

}
