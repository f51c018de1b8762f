/*
 * Holds the rows of one grouping level as Object arrays. The width of every row is fixed at
 * construction by the group transformation's field count for that level.
 */
package com.jalvelio.platform.core.runtime.transformation;

import com.jalvelio.platform.core.node.transformation.GroupTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupViewValues implements Serializable {
    private int level;
    private int valuesFieldCount;
    private List<Object[]> valuesList;
    
    public GroupViewValues(GroupTransformation groupTransformation, int level) {
        this.level = level;
        this.valuesFieldCount = groupTransformation.getFieldCount(level);
        this.valuesList = new ArrayList<>();
        
    }

    public int getLevel() {
        return level;
    }

    public List<Object[]> getValuesList() {
        return valuesList;
    }

    public Object[] addValues() {
        // Each new row starts with every slot null. The caller fills the returned array in place,
        // which writes straight into the stored row.
        Object[] values = new Object[valuesFieldCount];
        
        valuesList.add(values);

        return values;
    }
    
    public void append(GroupViewValues groupViewValues) {
        // Blocks of different levels are refused with IllegalArgumentException; the field counts
        // of the two blocks are not compared.
        if (level != groupViewValues.getLevel()) {
            throw new IllegalArgumentException("The GroupViewValues to append must be of thet same level.");
            
        }

        // Adds the other block's arrays themselves, not copies, so both blocks share those rows.
        valuesList.addAll(groupViewValues.valuesList);
        
    }

}
