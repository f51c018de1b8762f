/*
 * The base class for lookup calculations, which owns the child sources. Validation requires at
 * least one source and requires all sources to share one source-field type, or all to have no
 * source field. Each source's required fields are gathered from its link, its filter and its
 * field. Subclasses decide which fields are candidates, whether a source field is enabled or
 * required, and which source class is created.
 */
package com.jalvelio.platform.core.node.element.calculation;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.Calculation;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.util.Collection;

public abstract class Lookup extends Calculation {

    /**
     * The annotation marks this list as the node's child collection; the code here only reads it.
     */
    @ChildNode(LookupSource.class)
    private ListMap<LookupSource> sources;

    @Override
    public void validate() throws InvalidNodeException {
        super.validate();
        // The node is marked invalid before the checks, so any exception leaves it invalid.
        // setValid(true) is reached only when every check passes.
        setValid(false);

        if (getSources().size() == 0) {
            throw new InvalidNodeException(this, "Pelo menos uma fonte de dados deve ser definida.");
        } else if (getSources().size() > 1) {
            // The first source is the reference. If it has no field, every other source must also
            // have none. Otherwise each must match its type: for BIGINT, BIGINT, NUMBER the
            // exception names the third source.
            Field firstSourceField = getSources().getFirst().getSourceField();
            if (firstSourceField == null) {
                for (int i = 1; i < getSources().size(); i++) {
                    LookupSource lookupSource = getSources().get(i);
                    if (lookupSource.getSourceField() != null) {
                        throw new InvalidNodeException(lookupSource, "As fontes de dados definidas possuem Campos de Entidade de tipos diferentes.");
                    }
                }
            } else {
                FieldType firstSourceFieldType = firstSourceField.getFieldType();

                for (int i = 1; i < getSources().size(); i++) {
                    LookupSource lookupSource = getSources().get(i);
                    Field sourceField = lookupSource.getSourceField();
                    if (sourceField == null) {
                        throw new InvalidNodeException(lookupSource, "As fontes de dados definidas possuem Campos de Entidade de tipos diferentes.");
                    } else {
                        if (sourceField.getFieldType() != firstSourceFieldType) {
                            throw new InvalidNodeException(lookupSource, "As fontes de dados definidas possuem Campos de Entidade de tipos diferentes.");
                        }
                    }
                }
            }
        }

        setValid(true);
    }

    public ListMap<LookupSource> getSources() {
        return sources;
    }

    public ListMap<ElementField> getRequiredFieldsForSource(LookupSource source) {
        // The fields are collected in a fixed order: the link field first, then the filter's
        // required fields, then the source field. Subclasses may append more to the returned map.
        ListMap<ElementField> requiredFields = new ArrayListMap();
        requiredFields.add(source.getLinkField());

        if (source.getSourceFilter() != null) {
            // The cast assumes the filter reports its required fields as ElementField instances.
            requiredFields.addAll((Collection<? extends ElementField>) source.getSourceFilter().getRequiredFields());
        }

        if (source.getSourceField() != null) {
            requiredFields.add(source.getSourceField());
        }

        return requiredFields;
    }

    /**
     * These three are package-private, so only classes in this package can implement or call them.
     */
    abstract ListMap<ElementField> getPossibleSourceFieldsForSource(LookupSource source);

    abstract boolean isLookupSourceFieldEnabled();

    abstract boolean isLookupSourceFieldRequired();

    /**
     * GroupLookup returns a GroupLookupSource here, which its casts elsewhere rely on.
     */
    public abstract LookupSource getNewSource();

}
