/*
 * Collects grouped-view rows as GroupViewValues blocks, each tagged with a grouping level, and
 * merges further partial results into them. addValues records each block both in insertion order
 * and by level; getValuesCount and getValues walk the ordered list, and getValuesForLevel uses the
 * map. doAppend folds another GroupViewDataInfo into this one level by level. A boolean flag,
 * false at construction, is set and read through setMaxDataCount and isMaxDataCount.
 */
package com.jalvelio.platform.core.runtime.transformation;

import com.jalvelio.platform.core.runtime.AbstractDataInfo;
import com.jalvelio.platform.core.runtime.DataInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupViewDataInfo extends AbstractDataInfo implements DataInfo {
    private final Map<Integer, GroupViewValues> valuesByLevel;
    private final List<GroupViewValues> valuesList;
    private boolean isMaxDataCount;
    
    public GroupViewDataInfo() {
        valuesByLevel = new HashMap<>();
        valuesList = new ArrayList<>();
        
        isMaxDataCount = false;
    }
    
    public void addValues(GroupViewValues values) {
        // A second block with an already-used level replaces the map entry but is still appended
        // to the list, so the list can hold more blocks than there are distinct levels.
        valuesByLevel.put(values.getLevel(), values);
        valuesList.add(values);
        
    }
    
    public int getValuesCount() {
        return valuesList.size();
    }
    
    public GroupViewValues getValues(int index) {
        return valuesList.get(index);
    }
    
    public GroupViewValues getValuesForLevel(int level) {
        return valuesByLevel.get(level);
    }

    public void setMaxDataCount(boolean isMaxDataCount) {
        this.isMaxDataCount = isMaxDataCount;
    }

    public boolean isMaxDataCount() {
        return isMaxDataCount;
    }

    @Override
    protected void doAppend(DataInfo dataInfo) {
        // Passing any other DataInfo type throws ClassCastException here.
        GroupViewDataInfo infoToAppend = (GroupViewDataInfo) dataInfo;
        
        for (int i = 0; i < infoToAppend.getValuesCount(); i++) {
            GroupViewValues valuesToAppend = infoToAppend.getValues(i);
        
            // Example: this info holds levels 0 and 1, the appended one holds 1 and 2. The level 1
            // rows are added to the existing block, and the incoming level 2 block object itself
            // is added, so both infos then share it.
            GroupViewValues values = getValuesForLevel(valuesToAppend.getLevel());
            
            if (values == null) {
                addValues(valuesToAppend);
                
            } else {
                values.append(valuesToAppend);
                
            }

        }

    }

}
