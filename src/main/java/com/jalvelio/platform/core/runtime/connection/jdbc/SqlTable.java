/*
 * Identifies a SQL table by an optional catalog and schema plus a required name, gives a natural
 * order for sorting table lists, and builds dotted names from those parts. The constructor rejects
 * a null name, so compareTo, toString and both name builders can use the name without a check.
 */
package com.jalvelio.platform.core.runtime.connection.jdbc;

import java.io.Serializable;

/**
 * Armazena informações de uma tabela SQL.
 * 
 */
public class SqlTable implements Serializable, Comparable<SqlTable> {
	
    private String catalog;
    private String schema;
    private String name;

    //Builders
    public SqlTable(String catalog, String schema, String name) {
        if (name == null) {
            throw new IllegalArgumentException("The name cannot be null.");
        }
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    //Getters
    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    //Métodos redefinidos
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int compareTo(SqlTable sqlTable) {
        // Compares catalog, then schema, then name, each with String.compareTo. A null catalog or
        // schema counts as the empty string, so (null, "s", "t") equals ("", "s", "t") and sorts
        // before ("a", "s", "t").
        int result = of(this.catalog).compareTo(of(sqlTable.getCatalog()));
        if (result != 0) return result;

        result = of(this.schema).compareTo(of(sqlTable.getSchema()));
        if (result != 0) return result;

        result = this.name.compareTo(sqlTable.getName());
        
        return result;
    }
    
    // Catálogo e esquema podem ser nulos; são tratados como vazios
    private String of(String obj) {
        return obj == null ? "" : obj;
    }

    //Métodos
    public String getQualifiedName() {
        // Leaves out the catalog: schema "s" and name "t" give "s.t", while a null or empty schema
        // gives just "t".
        if (!of(getSchema()).isEmpty()) {
            return getSchema() + "." + getName();
        } else {
            return getName();
        }
    }

    /**
     * Joins the non-empty parts with dots, so catalog "c", a null schema and name "t" give "c.t".
     */
    public String getCompleteTableName() {
        StringBuilder completeTable = new StringBuilder();
        if (catalog != null && !catalog.isEmpty()) {
            completeTable.append(catalog);
            completeTable.append(".");
        }
        if (schema != null && !schema.isEmpty()) {
            completeTable.append(schema);
            completeTable.append(".");
        }
        completeTable.append(name);
        
        return completeTable.toString();
    }

}
