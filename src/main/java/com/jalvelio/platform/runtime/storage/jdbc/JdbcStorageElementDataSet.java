/*
 * Walks a JDBC result set forward as an element data set and keeps only the current row in memory.
 * next() reads the key and each mapped column by name into a cache, computes the selected dynamic
 * fields from that cache, and skips rows that the filters reject. Field reads and writes touch
 * only the cache, and repositioning, changing the key and clearing are not supported. close()
 * releases the result set and its statement and then notifies the registered listeners.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.DynamicField;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.connection.jdbc.SqlValueUtil;
import com.jalvelio.platform.runtime.element.AbstractElementData;
import com.jalvelio.platform.runtime.element.AbstractElementDataSet;
import com.jalvelio.platform.runtime.element.DynamicFieldManager;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.ListMap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementação de conjunto de dados que obtém valores a partir de um resultset.
 * 
 * 
 */
final class JdbcStorageElementDataSet extends AbstractElementDataSet implements ElementDataSet {

    private static final Logger logger = Logger.getLogger(JdbcStorageElementDataSet.class.getName());
    /**
     * Conjunto dos campos e seus nomes de coluna correspondentes.
     */
    private Map<? extends ElementField, String> fieldsAndNames;
    private ResultSet resultSet;
    private PreparedStatement prepStatement;
    /**
     * Campos de cada registro.
     */
    private HashMap<String, Object> cachedFieldValues;
    /**
     * Valor da chave de cada registro.
     */
    private Object cachedKeyValue;
    /**
     * Gerenciadores dos campos dinâmicos.
     */
    private List<DynamicFieldManager> dynamicFieldManagers;
    /**
     * Name of the key column; next() reads the key from it with getLong, so the column must hold a
     * value convertible to long.
     */
    private String pkColumnName;
    /**
     * Notified in insertion order from close(); listeners can be added and removed only from
     * within the package.
     */
    private List<JdbcStorageDataSetListener> listeners;

    /**
     * Construtor da implementação.
     *
     * @param resultSet Resultset com os registros a serem percorridos.
     * @param fieldsAndNames Conjunto dos campos que serão lidos e os respectivos nomes de coluna nesse registro.
     * @param element Elemento dos dados.
     */
    public JdbcStorageElementDataSet(Element element, Map<? extends ElementField, String> fieldsAndNames, ListMap<DynamicField> dynamicFields, ResultSet resultSet, PreparedStatement prepStatement, JdbcStorageState jdbcStorageState) {
        this(element, fieldsAndNames, dynamicFields, resultSet, prepStatement, jdbcStorageState, null);
    }

    /**
     * Construtor da implementação.
     *
     * @param resultSet Resultset com os registros a serem percorridos.
     * @param fieldsAndNames Conjunto dos campos que serão lidos e os respectivos nomes de coluna nesse registro.
     * @param element Elemento dos dados.
     */
    public JdbcStorageElementDataSet(Element element, Map<? extends ElementField, String> fieldsAndNames, ListMap<DynamicField> dynamicFields, ResultSet resultSet, PreparedStatement prepStatement, JdbcStorageState jdbcStorageState, ListMap<Filter> filters) {
        super(element, filters);
        this.resultSet = resultSet;
        this.prepStatement = prepStatement;
        // Copies the map so that later changes to the caller's map do not change which columns are
        // read.
        this.fieldsAndNames = new HashMap<ElementField, String>(fieldsAndNames);
        // Captured once from the storage state at construction.
        this.pkColumnName = jdbcStorageState.getPkColumnName();
        cachedFieldValues = new HashMap<String, Object>();
        cachedKeyValue = null;
        /*
         * Obtém os gerenciadores dos campos dinâmicos selecionados.
         */
        this.dynamicFieldManagers = new ArrayList<DynamicFieldManager>();
        
        DynamicField dynamicField;
        // Managers are created once here and reused for every row that next() reads.
        for (ElementField field : element.getFields(Element.FieldScope.ALL, DynamicField.class)) {
            if (dynamicFields.containsId(field.getId())) {
                dynamicField = (DynamicField) field;
                DynamicFieldManager dynamicFieldManager = (DynamicFieldManager) ManagerFactory.newInstance(dynamicField, "Manager");
                dynamicFieldManagers.add(dynamicFieldManager);
            }
        }

        listeners = new ArrayList<JdbcStorageDataSetListener>();
    }

    /**
     * The cursor only moves forward, so moving to a key or back to the start is not supported.
     */
    @Override
    public void moveTo(Object key) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void moveToBeforeFirst() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasFieldValue(Field field) {
        checkClosed();
        checkBeforeFirst();
        // Reflects only the current row's cache, so a field that was neither selected nor computed
        // reports false.
        return cachedFieldValues.containsKey(field.getId());
    }

    @Override
    protected boolean hasFieldOnAnyKey(ElementField field) {
        // Does the same lookup as hasFieldValue but without the closed and before-first checks.
        return cachedFieldValues.containsKey(field.getId());
    }

    @Override
    public void setFieldValue(Field field, Object value) {
        checkClosed();
        checkBeforeFirst();
        // Changes only the cached value for the current row and writes nothing to the database; a
        // later next() overwrites it if the field is selected or dynamic.
        cachedFieldValues.put(field.getId(), value);
    }

    @Override
    public Object getFieldValue(Field field) {
        checkClosed();
        checkBeforeFirst();
        return cachedFieldValues.get(field.getId());
    }

    @Override
    public Object getKeyValue() {
        checkClosed();
        checkBeforeFirst();
        return cachedKeyValue;
    }

    @Override
    public void setKeyValue(Object keyValue) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Example: if rows 1 and 2 fail the filters and row 3 passes, one call reads all three and
     * returns true with row 3 cached; if no remaining row passes, it returns false at the end of
     * the result set.
     */
    @Override
    public boolean next() {
        checkClosed();
        boolean skip = true;
        try {
            do {
                if (resultSet.next()) {
                    // The key is read by column name, so here, unlike in JdbcStorageElementData,
                    // column order in the SELECT does not matter.
                    cachedKeyValue = resultSet.getLong(pkColumnName);
                    ElementField field;
                    for (Iterator<? extends ElementField> iterator = fieldsAndNames.keySet().iterator(); iterator.hasNext();) {
                        field = iterator.next();
                        try {
                            // Each column is found by its mapped name and converted according to
                            // the field's type.
                            Object value = SqlValueUtil.getResultSetValue(resultSet, fieldsAndNames.get(field), field.getFieldType());
                            cachedFieldValues.put(field.getId(), value);
                        } catch (Exception ex) {
                            throw new RuntimeException(RuntimeBundle.getString("JdbcStorageElementDataSet.MESSAGE_ERROR_READING_FIELD_VALUE", field.getName()), ex);
                        }
                    }
                    // Must come before the dynamic managers run, because they read values through
                    // getFieldValue, which calls checkBeforeFirst.
                    setBeforeFirst(false);
                    for (DynamicFieldManager<DynamicField> dynamicFieldManager : dynamicFieldManagers) {
                        try {
                            Object value = dynamicFieldManager.evaluate(this);
                            cachedFieldValues.put(dynamicFieldManager.getNode().getId(), value);
                        } catch (Exception ex) {
                            throw new RuntimeException(RuntimeBundle.getString("JdbcStorageElementDataSet.MESSAGE_ERROR_CALCULATING_DYNAMIC_VALUE", dynamicFieldManager.getNode().getName()), ex);
                        }
                    }
                    // Filters run after the dynamic values are cached, so they can test computed
                    // fields as well.
                    skip = !evaluateFilters();
                } else {
                    cachedFieldValues.clear();
                    return false;
                }
            } while (skip);
            return true;
        } catch (Exception ex) {
            // Any failure, including the field and dynamic-value errors wrapped above, is wrapped
            // again with a general reading message.
            throw new RuntimeException(RuntimeBundle.getString("JdbcStorageElementDataSet.MESSAGE_ERROR_READING_NEXT_RECORD"), ex);
        }
    }

    @Override
    public void close() {
        // Once the data set is closed, further calls do nothing.
        if (!isClosed()) {
            cachedKeyValue = null;
            cachedFieldValues.clear();
            cachedFieldValues = null;
            // Each resource is closed in its own try and a failure is only logged, so the
            // statement is still closed even if closing the result set fails.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error closing ResultSet.", ex);
            }
            try {
                if (prepStatement != null) {
                    prepStatement.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error closing PreparedStatement.", ex);
            }
            resultSet = null;
            prepStatement = null;
            // Listeners are notified only after the resources are released and the parent has
            // closed.
            super.close();
            /*
             * Notifica o encerramento do conjunto de dados.
             */
            for (JdbcStorageDataSetListener listener : listeners) {
                listener.closed(this);
            }
        }
    }

    /**
     * Adiciona o listener.
     *
     * @param listener
     */
    void addListener(JdbcStorageDataSetListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove o listener.
     *
     * @param listener
     */
    void removeListener(JdbcStorageDataSetListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected AbstractElementData newChildInstance(Element element) {
        // Not supported, since rows come from the result set rather than from created children.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearCurrent() {
        checkClosed();
        checkBeforeFirst();
        // Clears the current row's values, then resets the parent's cache of available fields so
        // it matches the now-empty map.
        cachedFieldValues.clear();
        /*
         * Atualiza os campos disponíveis
         */
        super.clearAvailableInfoCache();
    }

    @Override
    public void clear() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isReadOnly() {
        // Not read-only, because setFieldValue accepts values into the row cache.
        return false;
    }

}
