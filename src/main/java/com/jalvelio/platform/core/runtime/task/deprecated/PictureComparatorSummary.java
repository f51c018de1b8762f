/*
 * Groups the PictureComparatorInfo entries of one picture comparator under that comparator's ID,
 * starting with an empty list.
 */
package com.jalvelio.platform.core.runtime.task.deprecated;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureComparatorSummary implements Serializable {
    private String pictureComparatorId;

    private List<PictureComparatorInfo> pictureComparatorInfos;

    public PictureComparatorSummary(String pictureComparatorId) {
        this.pictureComparatorId = pictureComparatorId;
        pictureComparatorInfos = new ArrayList<>();
    }

    public String getPictureComparatorId() {
        return pictureComparatorId;
    }

    /**
     * Returns the live list; since the class has no add method, callers fill it through this
     * reference.
     */
    public List<PictureComparatorInfo> getInfos() {
        return pictureComparatorInfos;
    }
    
}
