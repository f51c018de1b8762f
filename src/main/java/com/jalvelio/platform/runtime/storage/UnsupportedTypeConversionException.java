/*
 * Unchecked exception reporting that a JDBC column's field cannot change from its current type to
 * a new one; the message names the field and both types.
 */
package com.jalvelio.platform.runtime.storage;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.runtime.storage.jdbc.JdbcColumn;

public class UnsupportedTypeConversionException extends RuntimeException {

    public UnsupportedTypeConversionException(JdbcColumn column, FieldType newColumnType) {
        super(
                "Não é possível converter o campo '" + column.getField().getName() + "' de '" + column.getType().toString() + "' para '" + newColumnType.toString() + "'. A operação não é suportada pelo Banco de Dados utilizado.");
    }

}
