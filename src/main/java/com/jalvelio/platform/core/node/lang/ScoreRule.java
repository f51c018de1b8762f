/*
 * ScoreRule is a Rule that carries an integer score, edited through a numeric property that
 * defaults to 0. Its description joins that property's localized display name with the current
 * score.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

@ClassId("ScoreRule")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ScoreRule_16x16.png",
        children = { @Child(classId = "ConditionPart", editable = true),
        @Child(classId = "FilterCondition", editable = false) })
public class ScoreRule extends Rule {

    public static final String PROP_SCORE = "score";

    private int score;

    @Override
    protected void initProperties() {
        super.initProperties();
        // doSetValue casts to Integer, so only Integer values can be stored.
        Property prop = new Property(PROP_SCORE, PropertyType.NUMBER, 0) {
            @Override
            protected Object doGetValue() {
                return ScoreRule.this.score;
            }
            @Override
            protected void doSetValue(Object newValue) {
                ScoreRule.this.score = (Integer) newValue;
            }
        };
        prop.setName(CoreBundle.getString("ScoreRule.PROP_SCORE"));
        getProperties().add(prop);
    }

    public int getScore() {
        return score;
    }

    // Because this takes an Integer and passes it on to the property, null reaches the Integer
    // cast in doSetValue.
    public void setScore(Integer score) {
        getProperties().getById(PROP_SCORE).setValue(score);
    }

    @Override
    public String getDescription() {
        // The label is the score property's display name, so a score of 5 is shown as that name
        // followed by ": 5".
        return getProperties().getById(PROP_SCORE).getName() + ": " + score;
    }

}
