/*
 * Carries a list of PictureComparatorSummary objects as an operation result, with one getter to
 * read it back.
 */
package com.jalvelio.platform.core.runtime.task.deprecated;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;
import java.util.List;

public class GetPictureComparatorSummariesResult implements OperationResult, Serializable {
    private List<PictureComparatorSummary> pictureComparatorSummaries;
    
    public GetPictureComparatorSummariesResult(List<PictureComparatorSummary> pictureComparatorSummaries) {
        // Stores the given list without copying, so the caller and this result share the same
        // list.
        this.pictureComparatorSummaries = pictureComparatorSummaries;
    }

    public List<PictureComparatorSummary> getPictureComparatorSummaries() {
        return pictureComparatorSummaries;
    }
    
}
