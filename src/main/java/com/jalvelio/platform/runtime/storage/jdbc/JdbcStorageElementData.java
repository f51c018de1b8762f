/*
 * Builds an in-memory element record from the row a ResultSet is currently positioned on. Stored
 * fields are read by column position, and the selected dynamic fields are then computed from those
 * values. The caller must already have advanced the result set. The columns must be selected in
 * the same order as selectedFields, with the key in the first column.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.element.DynamicField;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.connection.jdbc.SqlValueUtil;
import com.jalvelio.platform.runtime.element.DynamicFieldManager;
import com.jalvelio.platform.runtime.element.MemoryElementData;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.ListMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Dados de elemento usado na implementação de armazenamento JDBC. Esta classe
 * é auxiliar na obtenção dos valores das propriedades, que deve ser feita de
 * acordo com o tipo de campo.
 * 
 * 
 */
final class JdbcStorageElementData extends MemoryElementData {

    /**
     * Construtor, com o valor da chave, os campos selecionados e o resultset.
     *
     * @param element
     * @param keyValue
     */
    public JdbcStorageElementData(Element element, Object keyValue, ListMap<ElementField> selectedFields, ListMap<DynamicField> dynamicFields, ResultSet rs) throws SQLException {
        
        super(element);
        setKeyValue(keyValue);
        
        ElementField field;
        // Position follows the SELECT order: with selectedFields [a, b], a is read from column 2
        // and b from column 3.
        int i = 2;  //Inicia em 2, para não considerar a coluna PK.
        for (Iterator<ElementField> iterator = selectedFields.iterator(); iterator.hasNext();) {
            field = iterator.next();
            // SqlValueUtil converts the column according to the field's type, so the field's
            // declared FieldType must match what the column holds.
            Object value = SqlValueUtil.getResultSetValue(rs, i, field.getFieldType());
            setFieldValue(field, value);
            i++;
        }
        
        List<DynamicFieldManager> dynamicFieldManagers = new ArrayList<DynamicFieldManager>();
        
        DynamicField dynamicField;
        // Only dynamic fields that the element declares and that appear in dynamicFields get a
        // manager; all others stay unset.
        for (Iterator<ElementField> iterator = element.getFields(Element.FieldScope.ALL, DynamicField.class).iterator(); iterator.hasNext();) {
            field = iterator.next();
            try {
                if (dynamicFields.containsId(field.getId())) {
                    dynamicField = (DynamicField) field;
                    DynamicFieldManager dynamicFieldManager = (DynamicFieldManager) ManagerFactory.newInstance(dynamicField, "Manager");
                    dynamicFieldManagers.add(dynamicFieldManager);
                }
            } catch (Exception ex) {
                // If a manager cannot be created, the whole record is aborted and the field's name
                // is put in the message.
                throw new RuntimeException(RuntimeBundle.getString("JdbcStorageElementData.MESSAGE_ERROR_PREPARATION_DINAMYC_FIELD", field.getName()), ex);
            }
            
        }
        
        // Runs only after every stored field is set, because each manager evaluates against this
        // record; each result is stored before the next manager runs.
        for (DynamicFieldManager<DynamicField> dynamicFieldManager : dynamicFieldManagers) {
            try {
                Object value = dynamicFieldManager.evaluate(this);
                setFieldValue(dynamicFieldManager.getNode(), value);
            } catch (Exception ex) {
                throw new RuntimeException(RuntimeBundle.getString("JdbcStorageElementData.MESSAGE_ERROR_CALCULATION_DINAMYC_FIELD", dynamicFieldManager.getNode().getName()), ex);
            }
        }
    }
}
