/*
 * Derived-field manager that sets a record's derived field to true when the checked field's
 * numeric value has more than 11 digits (taken as a CNPJ) and to false otherwise.
 */
package com.jalvelio.platform.runtime.task.element.calculation.derivedfield;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.calculation.CnpjCheck;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "CnpjCheck", type = "Manager")
@Deprecated
public final class CnpjCheckManager extends AbstractDerivedFieldManager<CnpjCheck> implements DerivedFieldManager<CnpjCheck> {

    private ElementField fieldToCheck;

    public CnpjCheckManager() {
        super();
    }

    @Override
    protected void doInit() {
        // The field to check is resolved once per init rather than once per record.
        fieldToCheck = getDerivedField().getFieldToCheck();
    }

    @Override
    protected void doEnd() {
    }

    @Override
    protected void doProcessElementData(ElementData elementData) {
        Object value = elementData.getFieldValue(fieldToCheck);

        // Null or blank input gives a null result, not false.
        if (value != null) {
            String strValue = value.toString().trim();

            if (!strValue.isEmpty()) {
                try {
                    // A value that does not parse as a long, such as one containing dots, slashes
                    // or dashes, goes to the catch and stops processing with a RuntimeException.
                    // Digits are counted on the parsed number, so leading zeros are dropped:
                    // '00012345678901' becomes 12345678901, which has 11 digits and gives false.
                    Long longValue = Long.parseLong(strValue);

                    // Mais de 11 d\u00edgitos indica um CNPJ:
                    if (longValue.toString().length() > 11) {
                        elementData.setFieldValue(getDerivedField(), true);
                    } else {
                        elementData.setFieldValue(getDerivedField(), false);
                    }

                } catch (Exception ex) {

                    throw new RuntimeException("CPF ou CNPJ inv\u00e1lido: '" + value.toString() + "'.");

                }
            } else {
                elementData.setFieldValue(getDerivedField(), null);
            }
        } else {
            elementData.setFieldValue(getDerivedField(), null);
        }

    }

}
