/*
 * Filter that carries a number score alongside its conditions, read from and written to the
 * "score" property. setScore takes text and converts it with Integer.valueOf, so a non-numeric
 * string throws NumberFormatException. The description joins the property label with the current
 * score, such as "Pontuação: 5".
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

@NodeSpecification(
        name = "Pontuação",
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/PictureComparatorScoringFilter_16x16.png",
        children = {
            @Child(classId="ConditionPart",editable=true),
            @Child(classId="FilterCondition",editable=false)
        }
)
@Deprecated
public class PictureComparatorScoringFilter extends Filter {

    public static final String PROP_SCORE = "score";
    
    private int score;

    @Override
    protected void initProperties() {
        super.initProperties();
        
        Property prop = null;
        
        // The property starts at 0, and doSetValue casts to Integer, so values must already be
        // numbers when set directly.
        prop = new Property(PROP_SCORE, PropertyType.NUMBER, 0) {

            @Override
            protected Object doGetValue() {
                return score;
            }

            @Override
            protected void doSetValue(Object newValue) {
                score = (Integer)newValue;
            }

        };
        prop.setName("Pontuação");
        getProperties().add(prop);
        
    }

    public int getScore() {
        return score;
    }

    public void setScore(String score) {
        getProperties().getById(PROP_SCORE).setValue(Integer.valueOf(score));
    }

    @Override
    public String getDescription() {
        return getProperties().getById(PROP_SCORE).getName() + ": " + score;
    }
    
}
