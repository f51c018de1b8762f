/*
 * Models a database table as a state item. Its settings (names, primary key column and constraint,
 * modification-date column and index) are held in Property objects, and its children are
 * JdbcColumn items kept in a ListMap. The public setters never assign fields directly; they go
 * through the matching Property, whose doSetValue normalizes text or, for the modification-date
 * reference, drops the cached column. New columns take their names from the parent
 * JdbcStorageState and get a six-character internal name not yet used by this table's columns.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.runtime.modelstate.AbstractStateItem;
import com.jalvelio.platform.runtime.modelstate.StateItem;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.RandomGuid;
import com.jalvelio.platform.util.StringUtil;

import java.util.Collection;

/**
 * Representa uma tabela no banco de dados.
 */
public abstract class JdbcTable extends AbstractStateItem implements StateItem {

    /**
     * Ids under which each Property is registered in initProperties and later fetched by the
     * setters through getProperties().getById.
     */
    public static final String PROP_NAME = "name";
    public static final String PROP_INTERNAL_NAME = "internalName";
    public static final String PROP_PK_COLUMN_NAME = "pkColumnName";
    public static final String PROP_PK_CONSTRAINT_NAME = "pkConstraintName";
    public static final String PROP_MODIFICATION_DATE_INDEX_NAME = "modificationDateIndexName";
    public static final String PROP_MODIFICATION_DATE_COLUMN_ID = "modificationDateColumnId";

    private String name;
    private String internalName;
    private String pkColumnName;
    private String pkConstratintName;
    private String modificationDateIndexName;
    private String modificationDateColumnId;
    /**
     * Cache for the column whose id is modificationDateColumnId; any change of the id clears it,
     * and getModificationDateColumn fills it on demand.
     */
    private JdbcColumn modificationDateColumn;
    /**
     * The table's only children, in insertion order, also reachable by id through getById; child
     * index i is columns.get(i).
     */
    private ListMap<JdbcColumn> columns;

    public JdbcTable() {
        super();
        columns = new ArrayListMap<JdbcColumn>();
    }

    /**
     * Adds one Property per table setting to the inherited ones; each anonymous Property reads and
     * writes its field directly, and the text properties pass values through
     * StringUtil.toPlainLowerCase before storing them.
     */
    @Override
    protected void initProperties() {
        super.initProperties();

        Property prop = null;

        // NAME
        prop = new Property(PROP_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return name;
            }

            @Override
            protected void doSetValue(Object newValue) {
                name = StringUtil.toPlainLowerCase((String) newValue);
            }
        };
        getProperties().add(prop);

        // INTERNAL NAME
        prop = new Property(PROP_INTERNAL_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return internalName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                internalName = StringUtil.toPlainLowerCase((String) newValue);
            }
        };
        getProperties().add(prop);

        // PK COLUMN NAME
        prop = new Property(PROP_PK_COLUMN_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return pkColumnName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                pkColumnName = StringUtil.toPlainLowerCase((String) newValue);
            }
        };

        getProperties().add(prop);

        // PK CONSTRAINT NAME
        prop = new Property(PROP_PK_CONSTRAINT_NAME, PropertyType.PLAIN_LOWERCASE_TEXT, "") {

            @Override
            protected Object doGetValue() {
                return pkConstratintName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                pkConstratintName = StringUtil.toPlainLowerCase((String) newValue);
            }
        };
        getProperties().add(prop);

        // MODIFICATION DATE COLUMN
        prop = new Property(PROP_MODIFICATION_DATE_COLUMN_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

            @Override
            protected Object doGetValue() {
                return modificationDateColumnId;
            }

            @Override
            protected void doSetValue(Object newValue) {
                // Kept exactly as given, unlike the name properties, because
                // getModificationDateColumn uses it as the key for getColumns().getById.
                modificationDateColumnId = (String) newValue;
                // Without this reset, getModificationDateColumn would keep returning the column of
                // the previous id.
                modificationDateColumn = null;
            }

            // Gives reference-aware callers the resolved column instead of the raw id string.
            @Override
            public Identifiable getIdentifiableValue() {
                return getModificationDateColumn();
            }
        };
        prop.setName("Elemento mapeado");
        getProperties().add(prop);

        // MODIFICATION DATE INDEX NAME
        prop = new Property(PROP_MODIFICATION_DATE_INDEX_NAME, PropertyType.TEXT, "") {

            @Override
            protected Object doGetValue() {
                return modificationDateIndexName;
            }

            @Override
            protected void doSetValue(Object newValue) {
                modificationDateIndexName = StringUtil.toPlainLowerCase((String) newValue);
            }
        };
        getProperties().add(prop);
    }

    @Override
    public StateItem getChild(int index) {
        return columns.get(index);
    }

    @Override
    public int getChildCount() {
        return columns.size();
    }

    @Override
    public int indexOfChild(StateItem child) {
        return columns.indexOf(child);
    }

    /**
     * Anything other than a JdbcColumn is silently ignored; a column goes to the inherited
     * addChild first and is then appended, so its index equals the previous child count.
     */
    @Override
    public void addChild(StateItem child) {
        if (child instanceof JdbcColumn) {
            super.addChild(child);
            columns.add((JdbcColumn) child);
        }
    }

    @Override
    public boolean removeChild(StateItem child) {
        return columns.remove(child);
    }

    public String getName() {
        return name;
    }

    /**
     * Routed through the Property so the value gets its normalization; the other setters below
     * follow the same rule.
     */
    public void setName(String name) {
        getProperties().getById(PROP_NAME).setValue(name);
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        getProperties().getById(PROP_INTERNAL_NAME).setValue(internalName);
    }

    public String getPkColumnName() {
        return pkColumnName;
    }

    public void setPkColumnName(String newVal) {
        getProperties().getById(PROP_PK_COLUMN_NAME).setValue(newVal);
    }

    public String getPkConstratintName() {
        return pkConstratintName;
    }

    public void setPkConstratintName(String newVal) {
        getProperties().getById(PROP_PK_CONSTRAINT_NAME).setValue(newVal);
    }

    /**
     * With a non-empty id and no cached column it looks the id up among this table's columns and
     * caches the hit; if no column has that id the result is null and the lookup is repeated on
     * the next call. An empty id yields null, since the cache is only filled for a non-empty id.
     */
    public JdbcColumn getModificationDateColumn() {
        if (!modificationDateColumnId.isEmpty() && modificationDateColumn == null) {
            modificationDateColumn = getColumns().getById(modificationDateColumnId);
        }
        return modificationDateColumn;
    }

    /**
     * Stores just the column's id; null becomes an empty id, which getModificationDateColumn reads
     * as no column.
     */
    public void setModificationDateColumn(JdbcColumn modificationDateColumn) {
        if (modificationDateColumn != null) {
            getProperties().getById(PROP_MODIFICATION_DATE_COLUMN_ID).setValue(modificationDateColumn.getId());
        } else {
            getProperties().getById(PROP_MODIFICATION_DATE_COLUMN_ID).setValue("");
        }
    }

    public String getModificationDateIndexName() {
        return modificationDateIndexName;
    }

    public void setModificationDateIndexName(String modificationDateIndexName) {
        getProperties().getById(PROP_MODIFICATION_DATE_INDEX_NAME).setValue(modificationDateIndexName);
    }

    public ListMap<JdbcColumn> getColumns() {
        return columns;
    }

    /**
     * Builds a fresh list on every call with the key columns in column order; changing it does not
     * change the table.
     */
    public ListMap<JdbcColumn> getKeyColumns() {
        ListMap<JdbcColumn> keyColumnMaps = new ArrayListMap<JdbcColumn>();
        for (JdbcColumn columnMap : columns) {
            if (columnMap.isKey()) {
                keyColumnMaps.add(columnMap);
            }
        }
        return keyColumnMaps;
    }

    /**
     * Builds a column for the field without adding it: the caller must pass it to addChild. The
     * internal name is checked for uniqueness only against columns already added, so add each
     * built column before building the next.
     */
    public JdbcColumn buildColumnForField(ElementField field) {

        JdbcColumn column = new JdbcColumn();

        column.setParent(this);
        column.setField(field);
        column.setKey(field.isKey());
        // getJdbcStorageState casts the parent, so this table must already sit under a
        // JdbcStorageState.
        column.setName(getJdbcStorageState().getFieldColumnName(field));
        column.setInternalName(getNewColumnInternalName());
        column.setSize(field.getFieldSize());
        column.setType(field.getFieldType());

        // Only OBJECT columns get an index name, derived from this table's internalName and the
        // column's new internal name, so internalName should be set before building.
        if (column.getType() == FieldType.OBJECT) {
            column.setObjectIndexName(getJdbcStorageState()
                    .getObjectFieldColumnIndexName(internalName, column.getInternalName()));
        }
        
        return column;
    }

    /**
     * Keeps the order of the fields and pairs each with the column of the same id; the first field
     * without one throws a RuntimeException naming that field, so a partial list is never
     * returned. An empty collection gives an empty list.
     */
    public ListMap<JdbcColumn> getColumnsForFields(Collection<? extends ElementField> fields) {
        ListMap<JdbcColumn> columnsForFields = new ArrayListMap<JdbcColumn>();
        for (ElementField field : fields) {
            JdbcColumn column = columns.getById(field.getId());
            if (column != null) {
                columnsForFields.add(column);
            } else {
                throw new RuntimeException("Missing column for field '" + field.getName() + "'");
            }
        }
        return columnsForFields;
    }

    /**
     * A parent of another type causes a ClassCastException; with no parent the result is null.
     */
    public JdbcStorageState getJdbcStorageState() {
        return (JdbcStorageState) getParent();
    }

    public abstract boolean isPkAutoCreated();

    /**
     * Loops until the last six characters of a fresh RandomGuid string match no current column's
     * internal name, then lowercases them; for a 36-character guid string the slice is
     * substring(30, 36). Synchronized on this table, so concurrent calls pick names one at a time.
     */
    private synchronized String getNewColumnInternalName() {
        final int INTERNAL_NAME_SIZE = 6;
        boolean valid = false;
        String newInternalName = null;
        while (!valid) {
            RandomGuid guid = new RandomGuid();
            String guidStr = guid.toString();
            newInternalName = guidStr.substring(guidStr.length() - INTERNAL_NAME_SIZE, guidStr.length());

            valid = true;
            for (JdbcColumn column : columns) {
                if (column.getInternalName().equals(newInternalName)) {
                    valid = false;
                    break;
                }
            }
        }
        return StringUtil.toPlainLowerCase(newInternalName);
    }

    @Override
    public String toString() {
        return getName();
    }
}
