package com.jalvelio.platform.core.node.task.dataflow.transform;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

/**
 * Pass-through step that caps the record count. Its fields are exactly those of the first input
 * step.
 */
@ClassId("CountDataReduction")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/CountDataReduction_16x16.png")
public class CountDataReduction extends DataStep{

    /**
     * Define a quantidade máxima de registros que a tarefa no fluxo deve processar.
     */
    public static final String PROP_MAX_DATA_COUNT = "maxDataCount";
    
    private int maxDataCount;
    
    @Override
    protected void initProperties() {
        super.initProperties();
        
        Property prop = null;
        
        // The cap defaults to 100 records.
        prop = new Property(PROP_MAX_DATA_COUNT, PropertyType.NUMBER, 100) {

            @Override
            protected Object doGetValue() {
                return maxDataCount;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // The value is parsed and checked against a minimum of 1 before assignment. A
                // value of 0 or a negative one is rejected, and the previous cap is kept.
                int intValue = PropertyValueUtil.parseIntValue(this, newValue);
                PropertyValueUtil.validateIntMinValue(this, intValue, 1);
                maxDataCount = intValue;
            }
        };
        prop.setName(CoreBundle.getString("CountDataReduction.PROP_MAX_DATA_COUNT"));
        getProperties().add(prop);
    }
    
    /**
     * Retorna a quantidade máxima de registros que serão processados pela tarefa.
     * 
     * @return A quantidade máxima de registros que serão processados pela tarefa.
     */
    public int getMaxDataCount() {
        return maxDataCount;
    }

    /**
     * Define a quantidade máxima de registros que serão processados pela tarefa.
     * 
     * @param maxDataCount A quantidade máxima de registros que serão processados pela tarefa.
     */
    public void setMaxDataCount(int maxDataCount) {
        getProperties().getById(PROP_MAX_DATA_COUNT).setValue(maxDataCount);
    }    
    
    /**
     * Fields are passed through unchanged from the first input. With no input the result is an
     * empty list.
     */
    @Override
    protected ListMap<Field> doGetFields() {
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFields();
        }
        return ListMaps.emptyListMap();
    }

    @Override
    public Field getFieldById(String fieldId) {
        // Lookup is delegated to the first input. Without an input the result is null.
        if (!getInputSteps().isEmpty()) {
            return getInputSteps().getFirst().getFieldById(fieldId);
        }
        return null;
    }

}
