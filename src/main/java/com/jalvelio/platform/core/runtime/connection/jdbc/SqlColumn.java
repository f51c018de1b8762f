/*
 * Read-only description of one SQL column: its name, the database's type name, the platform
 * FieldType it maps to and a size. It is the element type of GetSqlColumnsResult and the column
 * header of SqlCommandResult.
 */
package com.jalvelio.platform.core.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.FieldType;

import java.io.Serializable;

/**
 * Armazena informações de uma coluna de tabela SQL.
 * 
 */
public class SqlColumn implements Serializable {
    private String name;
    private String typeName;
    private FieldType fieldType;
    /**
     * The size is stored exactly as the builder of the column supplies it and is not validated
     * here.
     */
    private int fieldSize;

    //Builders
    public SqlColumn(String name, String typeName, FieldType fieldType, int fieldSize) {
        this.name = name;
        this.typeName = typeName;
        this.fieldType = fieldType;
        this.fieldSize = fieldSize;
    }

    //Getters
    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getFieldSize() {
        return fieldSize;
    }

    public FieldType getFieldType() {
        return fieldType;
    }
    
}
