package com.jalvelio.platform.core.runtime.task;

import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;
import java.util.List;

/**
 *
 * A classe {@code GetPictureSummariesResult} define o resultado para a operapção de busca de informações
 * das fotografias associadas a um item.
 *
 */

public class GetPictureSummariesResult 
implements OperationResult, Serializable
{
    /**
     * Coleção de informações sobre as fotografias associadas ao item.
     */
    private List<PictureSummary> pictureSummaries;

    public GetPictureSummariesResult(List<PictureSummary> pictureSummaries) {
        // The list is kept as given, not copied, so the caller and the result share it. Null is
        // stored as is.
        this.pictureSummaries = pictureSummaries;
    }

    public List<PictureSummary> getPictureSummaries() {
        return pictureSummaries;
    }    
    
}
