/*
 * Represents the comparator's total score as a BIGINT root field whose parent node is the
 * PictureComparator but which has no parent field.
 */
package com.jalvelio.platform.core.node.task.deprecated;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.element.ElementField;

@NodeSpecification(
        name = "Pontuação do Comparador de Fotografias",
        defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/ValueAttribute_16x16.gif"
)
public final class PictureComparatorScoreField extends PictureComparatorField {

    public PictureComparatorScoreField(PictureComparator pictureComparator) {
        setParent(pictureComparator);
    }

    /**
     * Size 0 is returned whatever the type, so no size is set for this field.
     */
    @Override
    public int getFieldSize() {
        return 0;
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.BIGINT;
    }

    @Override
    public boolean isKey() {
        return false;
    }

    @Override
    public ElementField getParentField() {
        return null;
    }

    @Override
    public String getDisplayFormat() {
        return null;
    }

    

}
