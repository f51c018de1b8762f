/*
 * Groups PictureInfo records under one picture id; both constructors start an empty list, which
 * callers fill through getPictureInfos since it has no setter.
 */
package com.jalvelio.platform.core.runtime.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureSummary implements Serializable{
    private String pictureId;
    private List<PictureInfo> pictureInfos;

    public PictureSummary() {
        pictureId = null;
        pictureInfos = new ArrayList<PictureInfo>();
    }

    /**
     * The id may be null, as the no-argument constructor also leaves it.
     */
    public PictureSummary(String fotoId) {
        this.pictureId = fotoId;
        pictureInfos = new ArrayList<PictureInfo>();
    }

    
    public String getPictureId() {
        return pictureId;
    }

    public List<PictureInfo> getPictureInfos() {
        return pictureInfos;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }
    
}
