/*
 * Reads one column of the current row as the Java type expected for a field type. DATE_TIME is
 * read as a Timestamp and STRING as a String. Other types use the driver's getObject value, which
 * is read again through a typed getter only when it is non-null and of the wrong class. Two
 * overloads do this by column index and by column name with identical logic, and
 * isCorrectValueClass decides when a re-read is needed, so all three must stay in step when a type
 * is added.
 */
package com.jalvelio.platform.runtime.connection.jdbc;

import com.jalvelio.platform.core.node.FieldType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class SqlValueUtil {

    private SqlValueUtil() {

    }

    /**
     * A NUMBER column whose driver returns BigDecimal 12.50 is not a Double, so it is re-read with
     * getDouble and comes back as 12.5.
     */
    public static Object getResultSetValue(ResultSet resultSet, int columnIndex, FieldType fieldType) throws SQLException {
        Object value;
        if (fieldType == FieldType.DATE_TIME) {
            value = resultSet.getTimestamp(columnIndex);
        } else if (fieldType == FieldType.STRING) {
            value = resultSet.getString(columnIndex);
        } else {
            value = resultSet.getObject(columnIndex);
            // A SQL NULL keeps its null value, because the typed getters would turn it into false
            // or 0.
            if (value != null && !isCorrectValueClass(value, fieldType)) {
                switch (fieldType) {
                    case BOOLEAN:
                        value = resultSet.getBoolean(columnIndex);
                        break;
                    case NUMBER:
                        value = resultSet.getDouble(columnIndex);
                        break;
                    case BIGINT:
                    // OBJECT fields are treated like BIGINT and come back as Long.
                    case OBJECT:
                        value = resultSet.getLong(columnIndex);
                        break;
                    case SMALLINT:
                        value = resultSet.getShort(columnIndex);
                        break;
                    default:
                        // For a field type outside these cases, a non-null value has already
                        // caused isCorrectValueClass to throw, and a null value is returned as is.
                        throw new RuntimeException("Wrong field type: " + fieldType.toString());
                }
            }
        }
        return value;
    }

    /**
     * Mirrors the index overload, using a column name that the driver resolves.
     */
    public static Object getResultSetValue(ResultSet resultSet, String columnName, FieldType fieldType) throws SQLException {
        Object value;
        if (fieldType == FieldType.DATE_TIME) {
            value = resultSet.getTimestamp(columnName);
        } else if (fieldType == FieldType.STRING) {
            value = resultSet.getString(columnName);
        } else {
            value = resultSet.getObject(columnName);
            if (value != null && !isCorrectValueClass(value, fieldType)) {
                switch (fieldType) {
                    case BOOLEAN:
                        value = resultSet.getBoolean(columnName);
                        break;
                    case NUMBER:
                        value = resultSet.getDouble(columnName);
                        break;
                    case BIGINT:
                    case OBJECT:
                        value = resultSet.getLong(columnName);
                        break;
                    case SMALLINT:
                        value = resultSet.getShort(columnName);
                        break;
                    default:
                        throw new RuntimeException("Wrong field type: " + fieldType.toString());
                }
            }
        }
        return value;
    }

    /**
     * Returns true only when the value's class is the one getResultSetValue produces for that
     * type. Any other field type throws.
     */
    private static boolean isCorrectValueClass(Object value, FieldType fieldType) {
        switch (fieldType) {
            case BOOLEAN:
                return (value instanceof Boolean);
            case NUMBER:
                return (value instanceof Double);
            case BIGINT:
            case OBJECT:
                return (value instanceof Long);
            case SMALLINT:
                return (value instanceof Short);
            case STRING:
                return (value instanceof String);
            case DATE_TIME:
                return (value instanceof Timestamp);
            default:
                throw new RuntimeException("Unsupported field type: " + fieldType.toString());
        }
    }
}
