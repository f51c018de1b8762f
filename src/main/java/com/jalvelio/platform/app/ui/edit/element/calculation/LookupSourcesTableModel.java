/*
 * Table model over a Lookup's source list in which each row is one LookupSource. After an unnamed
 * column 0, each column is one enabled, writable property taken from the first source's UI spec.
 * Column metadata (names, types and required flags) comes from that first source and is used for
 * every row, while cell values are fetched per row by property id. The column list is rebuilt when
 * the list goes from empty to one source or back to empty, and a structure change is fired so the
 * table recreates its columns.
 */
package com.jalvelio.platform.app.ui.edit.element.calculation;

import com.jalvelio.platform.app.ui.edit.NodeListMapPropertyTableModel;
import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.calculation.Lookup;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class LookupSourcesTableModel extends NodeListMapPropertyTableModel implements PropertyTableModel {
    
    private final Logger logger = Logger.getLogger(LookupSourcesTableModel.class.getName());
    /**
     * Column descriptors from the first source; column n maps to index n - 1.
     */
    private List<Property> firstSourceProperties;
    /**
     * Ids parallel to firstSourceProperties, used to find the same property on every other row.
     */
    private List<String> propertyIds;
    private Lookup lookup;

    public LookupSourcesTableModel(Lookup lookup) {
        super(lookup.getSources());
        
        this.lookup = lookup;
        
        initProperties();
    }
    
    private void initProperties(){
        // Both lists are replaced on each call so repeated rebuilds never append duplicate
        // columns.
        firstSourceProperties = new ArrayListMap<>();
        propertyIds = new ArrayList<>();
        
        LookupSource firstSource = lookup.getSources().getFirst();
        // With no first source both lists stay empty, which gives zero columns.
        if(firstSource != null) {
            UiSpec uiSpec = UiSpecRegistry.get(firstSource.getSpec());
            for(Property property : uiSpec.getVisibleNodeProperties(firstSource)) {
                // For example, five visible properties with one read-only give four property
                // columns plus column 0.
                if(property.isEnabled() && !property.isReadOnly()) {
                    firstSourceProperties.add(property);
                    propertyIds.add(property.getId());
                }
            }
        }
    }

    public int getColumnCount() {
        if(!firstSourceProperties.isEmpty()) {
            // The extra column is column 0; with no properties the table has no columns at all,
            // not even column 0.
            return firstSourceProperties.size() + 1;
        } else {
            return 0;
        }
    }

    public int getRowCount() {
        return lookup.getSources().size();
    }

    @Override
    public String getColumnName(int column) {
        if(column == 0) return null;
        
        return firstSourceProperties.get(column - 1).getName();
    }

    public Object getValueAt(int row, int col) {
        if(col == 0) return null;
        
        LookupSource source = lookup.getSources().get(row);
        // Each row looks up its own property by the id of the matching first-source column.
        Property property = source.getProperties().getById(propertyIds.get(col - 1));
        
        // Reference-typed properties are read through getIdentifiableValue instead of getValue.
        if(property.getType() == PropertyType.IDENTIFIABLE_REFERENCE) {
            return property.getIdentifiableValue();
        } else {
            return property.getValue();
        }
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        LookupSource source = lookup.getSources().get(rowIndex);
        
        switch (columnIndex) {
            // Column 1 is handled as the source entity whatever property the first source put
            // there, and the cast requires an Entity value.
            case 1: {
                source.setSourceEntity((Entity)aValue);
                
                // Quando so há uma opção adiciona o campo automaticamente.
                List<ElementField> possibleLinkFields = source.getPossibleLinkFields();
                if(possibleLinkFields.size() == 1) {
                    source.setLinkField((LinkField)possibleLinkFields.get(0));
                }
                break;
            }

            default: {
                source.getProperties().getById(propertyIds.get(columnIndex - 1)).setValue(aValue);
                break;
            }
        }

        // Only the edited row is reported, which also covers a link field set in the same row.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Column 0 is never editable; every property column is.
        return columnIndex != 0;
    }
    
    public Lookup getLookup() {
        return lookup;    
    }
    
    public int addSource() {
        LookupSource source = lookup.getNewSource();
        lookup.getSources().add(source);

        int index = lookup.getSources().size() - 1;
        // The first source defines the columns, so adding to an empty list rebuilds them and fires
        // a structure change, while otherwise only the new row is announced; for example, adding
        // to two sources returns index 2.
        if(lookup.getSources().size() == 1) {
            initProperties();
            fireTableStructureChanged();
            fireTableDataChanged();
        } else {
            fireTableRowsInserted(index, index);
        }
        
        return index;
    }
    
    @Override
    public void removeItem(int index) {
        super.removeItem(index);
        
        // Columns are rebuilt only when the list becomes empty; removing other rows keeps the
        // current columns.
        if(this.lookup.getSources().size() == 0) {
            this.initProperties();
            fireTableStructureChanged();
        }
    }
    
    @Override
    public void removeItems(int[] indices) {
        super.removeItems(indices);
        
        if(this.lookup.getSources().size() == 0) {
            this.initProperties();
            fireTableStructureChanged();
        }
    }

    public PropertyType getCellPropertyType(int row, int column) {
        if(column == 0) return null;
        
        // The type comes from the first source's property, so it applies to the whole column.
        return firstSourceProperties.get(column - 1).getType();
    }

    public List getCellPossibleValues(int row, int column) {
        if(column == 0) return null;
        
        // Failures while computing choices are logged and yield null instead of reaching the
        // table.
        try {
            LookupSource source = lookup.getSources().get(row);
            
            return source.getPossiblePropertyValues(propertyIds.get(column - 1));
        } catch(Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            
            return null;
        }
    }

    public boolean isCellPropertyRequired(int row, int column) {
        if(column == 0) return false;
        
        return firstSourceProperties.get(column - 1).isRequired();
    }
}
