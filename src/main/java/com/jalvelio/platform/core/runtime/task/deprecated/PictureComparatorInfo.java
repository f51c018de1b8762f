/*
 * Holds one picture's comparison figures: its ID, date, key value, whether it is the reference
 * picture, a result count and a maximum score. Every value is set once in the constructor, and the
 * class offers only getters to read it afterwards.
 */
package com.jalvelio.platform.core.runtime.task.deprecated;

import java.io.Serializable;
import java.util.Date;

public class PictureComparatorInfo implements Serializable {
    private String pictureId;
    private Date pictureDate;
    private Object pictureKeyValue;
    private boolean referencePicture;
    private int resultCount;
    private long maxScore;
    
    public PictureComparatorInfo(String pictureId, Date pictureDate, Object pictureKeyValue, boolean referencePicture, int resultCount, long maxScore) {
        this.pictureId = pictureId;
        // The Date object is stored as passed, not copied, so mutating it later also changes what
        // getPictureDate returns.
        this.pictureDate = pictureDate;
        this.pictureKeyValue = pictureKeyValue;
        this.referencePicture = referencePicture;
        this.resultCount = resultCount;
        this.maxScore = maxScore;
    }

    public String getPictureId() {
        return pictureId;
    }

    public Date getPictureDate() {
        return pictureDate;
    }

    public Object getPictureKeyValue() {
        return pictureKeyValue;
    }

    public boolean isReferencePicture() {
        return referencePicture;
    }

    public int getResultCount() {
        return resultCount;
    }

    public long getMaxScore() {
        return maxScore;
    }
}
