package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;

/**
 * Métodos utilitários para o tratamento de expressões.
 *
 *
 */
public class ExpressionUtil {

    private ExpressionUtil() {
    }

    /**
     * Verifica se o tipo "origem" pode ser associado a um campo do tipo "destino".
     * <pre>
     *   SMALLINT = BIGINT ? X
     *   SMALLINT = STRING ? X
     *   SMALLINT = DATE_TIME ? X
     *   BIGINT = SMALLINT ? OK
     *   NUMBER = BIGINT ? OK
     * </pre>
     * 
     * @param toType Tipo do campo destino.
     * @param fromType Tipo do campo origem.
     * @return Se é possível associar o tipo origem ao tipo destino.
     */
    public static boolean isFieldTypeAssignableFrom(FieldType toType, FieldType fromType) {
        // BIGINT and NUMBER targets accept any numeric source, so SMALLINT into BIGINT is allowed.
        // Every other target, SMALLINT included, needs exactly the same type.
        if (toType == FieldType.BIGINT || toType == FieldType.NUMBER) {
            return FieldUtil.isNumericType(fromType);
        } else {
            return toType == fromType;
        }
    }

    /**
     * Verifica se ambos os tipos podem ser combinados, seja por adição, subtração, etc.
     * @param fieldType Tipo de campo.
     * @param otherFieldType Tipo de campo para comparação.
     * @return Se são compatíveis.
     */
    public static boolean isFieldTypeCompatibleWith(FieldType fieldType, FieldType otherFieldType) {
        boolean isFieldTypeNumeric = FieldUtil.isNumericType(fieldType);
        boolean isOtherFieldTypeNumeric = FieldUtil.isNumericType(otherFieldType);
        // Two numeric types always combine. A non-numeric type combines only with itself, so
        // STRING with STRING is true and STRING with BIGINT is false.
        if ((isFieldTypeNumeric && (!isOtherFieldTypeNumeric)) ||
            ((!isFieldTypeNumeric) && (fieldType != otherFieldType))) {
            return false;
        }
        return true;
    }

}
