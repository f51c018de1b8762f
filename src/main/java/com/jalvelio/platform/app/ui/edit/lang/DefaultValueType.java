package com.jalvelio.platform.app.ui.edit.lang;

import com.jalvelio.platform.core.node.FieldType;

/**
 * Representa um elemento de onde o tipo padrão de valor pode ser obtido.
 */
public interface DefaultValueType {
    /**
     * Obtem o tipo padrão dos valores.
     * @return Valor.
     */
    FieldType getDefaultValueType();
}
