/*
 * Derived-field manager that sets a record's field to true when its checked value occurs among the
 * target attribute's values in the target entity, and to false otherwise. doInit loads those
 * values once, through its own storage manager and the derived field's target filter, into a
 * HashSet. doProcessElementData answers each record with a set lookup, and doEnd drops the set.
 */
package com.jalvelio.platform.runtime.task.element.calculation.derivedfield;

import com.jalvelio.platform.core.node.element.Attribute;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.calculation.ExistenceCheck;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Gerenciador do campo derivado Verificar Exist\u00eancia.
 *
 * @deprecated
 */
@Deprecated
@CompanionClass(classId = "ExistenceCheck", type = "Manager")
public final class ExistenceCheckManager extends AbstractDerivedFieldManager<ExistenceCheck> implements DerivedFieldManager<ExistenceCheck> {

    private HashSet<Object> existentValues;
    private ElementField fieldToCheck;

    public ExistenceCheckManager() {
        super();
    }

    @Override
    protected void doInit() {
        try {
            fieldToCheck = getDerivedField().getFieldToCheck();

            this.existentValues = new HashSet<>();

            Attribute targetAttribute = getDerivedField().getTargetEntityAttribute();

            // Opens a storage manager used only for this load and closes it once the values are
            // read.
            StorageManager storageManager = (StorageManager) ManagerFactory.newInstance(getContext().getModel().getStorage());
            storageManager.open(getContext());


            // Monta a lista de campos que deve ser lida do armazenamento:
            ArrayList<ElementField> fieldsToLoad = new ArrayList<ElementField>();

            // Campo que tem os valores a checar:
            fieldsToLoad.add(targetAttribute);

            // Carrega os registros da entidade alvo:
            ElementDataSet entityDataSet = storageManager.loadElements(getDerivedField().getTargetEntity(), fieldsToLoad, getDerivedField().getTargetEntityFilter());

            // Duplicates collapse in the set. A null attribute value is stored too, so a null
            // checked value then yields true.
            while (entityDataSet.next()) {
                this.existentValues.add(entityDataSet.getFieldValue(targetAttribute));
            }

            entityDataSet.close();
            storageManager.close();

        } catch (StorageException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    @Override
    protected void doEnd() {
        // After doEnd the set is null, so records can be processed again only after a new init,
        // which AbstractDerivedFieldManager enforces.
        this.existentValues.clear();
        this.existentValues = null;
    }

    @Override
    protected void doProcessElementData(ElementData elementData) {
        Object value = elementData.getFieldValue(fieldToCheck);

        // Matching uses equals and hashCode, so the checked value and the loaded values must share
        // a type. For example, an Integer 5 does not match a Long 5.
        if (existentValues.contains(value)) {
            elementData.setFieldValue(getDerivedField(), true);
        } else {
            elementData.setFieldValue(getDerivedField(), false);
        }
    }

}
