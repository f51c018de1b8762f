/*
 * Evaluates a field whose value comes from another dynamic field defined on a different element.
 * evaluate copies this field's required values from the caller's data into a private MemoryData,
 * then lets the inner field's manager evaluate that data. init builds the inner manager and both
 * field lists, so it must run before evaluate.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.VirtualDynamicEntityField;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId="VirtualDynamicEntityField", type="Manager")
public class VirtualDynamicEntityFieldManager extends DynamicFieldManager<VirtualDynamicEntityField> {
	private DynamicFieldManager dynamicManager;
	private MemoryData internalData;
	private ListMap<Field> requiredFields;
	private ListMap<Field> internalRequiredFields;
	
	protected void init() {
		super.init();
		
		this.dynamicManager = (DynamicFieldManager)ManagerFactory.newInstance(getNode().getDynamicField());
		this.internalData = new MemoryData();
		this.requiredFields = new ArrayListMap<Field>();
		this.internalRequiredFields = new ArrayListMap<Field>();
		
		// Outer fields are looked up on this node's element, and the inner ones on the inner
		// field's owner element.
		for(String fieldId : getNode().getRequiredFieldsIds()) {
			this.requiredFields.add(getNode().getElement().getFieldById(fieldId));
		}
		
		for(String fieldId : getNode().getDynamicField().getRequiredFieldsIds()) {
			this.internalRequiredFields.add(getNode().getDynamicField().getOwnerElement().getFieldById(fieldId));
		}		
	}
	
	/**
	 * Fields are paired by list position. Example: with required ids [a, b] and inner ids [x, y],
	 * a's value is stored under x and b's under y. The same internalData is reused and overwritten
	 * on each call.
	 */
	public Object evaluate(Data data) {
		for(int i = 0; i < this.requiredFields.size(); i++) {			
			Field requiredField = this.requiredFields.get(i);
			Object value = data.getFieldValue(requiredField);		
			
			Field internalRequiredField = this.internalRequiredFields.get(i);
			this.internalData.setFieldValue(internalRequiredField, value);
		}
		
		return this.dynamicManager.evaluate(this.internalData);
	}
}
