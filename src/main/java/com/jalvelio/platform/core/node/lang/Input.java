/*
 * Names one function argument and the set of field types it accepts, which FunctionPart.validate
 * checks each input field against.
 */
package com.jalvelio.platform.core.node.lang;

import com.jalvelio.platform.core.node.FieldType;

import java.util.EnumSet;
import java.util.Set;

/**
 * Define as caracteristicas de um argumento de entrada de uma função.
 */
public class Input {

    private String name;
    private Set<FieldType> validTypes;

    /**
     * Leaves validTypes null, so getValidTypes returns null until a setter runs.
     */
    public Input() {

    }

    public Input(String name, Set<FieldType> validTypes) {
        this.name = name;
        this.setValidTypes(validTypes);
    }

    public Input(String name, FieldType firstValidType, FieldType... otherValidTypes) {
        this.name = name;
        this.setValidTypes(firstValidType, otherValidTypes);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<FieldType> getValidTypes() {
        return validTypes;
    }

    public void setValidTypes(Set<FieldType> validTypes) {
        // Copies into an EnumSet; a null argument, or an empty collection that is not itself an
        // EnumSet, makes copyOf throw.
        this.validTypes = EnumSet.copyOf(validTypes);
    }

    public void setValidTypes(FieldType firstValidType, FieldType... otherValidTypes) {
        this.validTypes = EnumSet.of(firstValidType, otherValidTypes);
    }

}
