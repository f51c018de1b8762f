/*
 * Groups one DataInfo per view component of a presentation. The list starts empty and callers fill
 * it through the getter, which returns the live list.
 */
package com.jalvelio.platform.core.runtime.element;

import com.jalvelio.platform.core.runtime.AbstractDataInfo;
import com.jalvelio.platform.core.runtime.DataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * DataInfo com um <i>DataInfo</i> para cada componente de visão de uma apresentação.
 * 
 */
public class PresentationDataInfo extends AbstractDataInfo implements DataInfo {
	
    private final List<DataInfo> dataInfos = new ArrayList<>();

    //Getters
    public List<DataInfo> getViewDataInfos() {
        return dataInfos;
    }

    //Métodos redefinidos
    @Override
    public void doAppend(DataInfo dataInfo) {
        PresentationDataInfo presentationSessionInfoToAppend = (PresentationDataInfo) dataInfo;

        // Pairs views by index and delegates to each child's append. The appended info must have
        // at least as many entries, in the same order, or get(i) throws.
        for (int i = 0; i < dataInfos.size(); i++) {
            DataInfo sessionInfo = dataInfos.get(i);
            DataInfo sessionInfoToAppend = presentationSessionInfoToAppend.getViewDataInfos().get(i);
            sessionInfo.append(sessionInfoToAppend);
        }
    }
    
}
