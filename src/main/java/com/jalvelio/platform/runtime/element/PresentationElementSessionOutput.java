/*
 * Passes a data set through one builder per view of a presentation and combines what they produce.
 * processDataSet creates each builder through its view's manager, then moves through the data set,
 * giving every row to each builder that still accepts data. A builder that throws
 * FullInfoBuilderException gets no more rows, and reading stops early once none remain. All
 * builders are then built, and getDataInfo gathers their infos into one PresentationDataInfo. The
 * data set must be available and processDataSet must run before getDataInfo.
 */
package com.jalvelio.platform.runtime.element;

import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.element.presentation.PresentationView;
import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.element.PresentationDataInfo;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.runtime.transformation.DataInfoBuilder;
import com.jalvelio.platform.runtime.transformation.FullInfoBuilderException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class PresentationElementSessionOutput extends ElementSessionOutput {

    private static final Logger logger = Logger.getLogger(PresentationElementSessionOutput.class.getName());

    private final ExecutionContext context;
    private final Presentation presentation;
    private final int maxDataCount;
    /**
     * Holds every builder in view order, full ones included; build, getDataInfo and close all use
     * it.
     */
    private final List<DataInfoBuilder> presentationInfoBuilders;

    public PresentationElementSessionOutput(ExecutionContext context, Presentation presentation, int maxDataCount) {
        this.context = context;
        this.presentation = presentation;
        this.maxDataCount = maxDataCount;
        this.presentationInfoBuilders = new ArrayList<>();
    }

    public void processDataSet() {
        try {
            for (PresentationView view : presentation.getViews()) {
                PresentationViewManager presentationViewManager = (PresentationViewManager) ManagerFactory.newInstance(view);
                // Each builder gets the shared data set and the same maxDataCount.
                DataInfoBuilder infoBuilder = presentationViewManager.newDataInfoBuilder(context, getDataSet(), maxDataCount);
                presentationInfoBuilders.add(infoBuilder);
            }
            List<DataInfoBuilder> fullInfoBuilders = new ArrayList<>();
            // Working copy, so full builders can be dropped without losing them from
            // presentationInfoBuilders.
            List<DataInfoBuilder> availableInfoBuilders = new ArrayList<>(presentationInfoBuilders);
            while (getDataSet().next()) {
                for (DataInfoBuilder infoBuilder : availableInfoBuilders) {
                    try {
                        infoBuilder.processData(getDataSet());
                    } catch (FullInfoBuilderException ex) {
                        // A full builder is collected here and removed after the inner loop, since
                        // removing it from availableInfoBuilders while iterating over it would
                        // throw ConcurrentModificationException.
                        fullInfoBuilders.add(infoBuilder);
                    }
                }
                // With two views, if the first builder is full at row 3, row 4 goes only to the
                // second; when that one is full too, the loop ends without reading more rows.
                if (!fullInfoBuilders.isEmpty()) {
                    availableInfoBuilders.removeAll(fullInfoBuilders);
                    fullInfoBuilders.clear();
                    if (availableInfoBuilders.isEmpty()) {
                        break;
                    }
                }
            }
            // Every builder is built once processing ends, full ones included.
            for (DataInfoBuilder infoBuilder : presentationInfoBuilders) {
                infoBuilder.build();
            }
        } catch (Exception ex) {
            // Any failure, including one from build, is thrown again as a RuntimeException with a
            // localized message and the original as its cause.
            throw new RuntimeException(RuntimeBundle.getString("PresentationElementSessionOutput.MESSAGE_ERROR_PROCESSING_DATA"), ex);
        }
    }

    @Override
    public DataInfo getDataInfo() {
        PresentationDataInfo presentationInfo = new PresentationDataInfo();
        // The combined info is last only if every view's info is last; with no views it counts as
        // last.
        boolean isLastInfo = true;
        for (DataInfoBuilder infoBuilder : presentationInfoBuilders) {
            DataInfo info = infoBuilder.getDataInfo();
            presentationInfo.getViewDataInfos().add(info);
            if (!info.isLast()) {
                isLastInfo = false;
            }
        }
        presentationInfo.setLastInfo(isLastInfo);
        return presentationInfo;
    }

    @Override
    public void close() {
        // Each builder is closed on its own; a failing close is logged and the others still close.
        for (DataInfoBuilder infoBuilder : presentationInfoBuilders) {
            try {
                infoBuilder.close();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Error closing infoBuilder.", ex);
            }
        }
    }

}
