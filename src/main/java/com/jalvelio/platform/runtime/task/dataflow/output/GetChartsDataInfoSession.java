/*
 * Loads the chart data that ChartsViewerProcessor wrote for one data step. doOpen finds the data
 * flow and the step by the ids in the config, rebuilds the same "charts" file path in the data
 * flow directory and deserializes the file with XStream. getDataInfo returns the loaded value, so
 * doOpen must run first; close drops it.
 */
package com.jalvelio.platform.runtime.task.dataflow.output;

import com.thoughtworks.xstream.XStream;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.core.runtime.chart.ChartsDataInfo;
import com.jalvelio.platform.core.runtime.task.dataflow.output.GetChartsDataInfoConfig;
import com.jalvelio.platform.runtime.AbstractSession;
import com.jalvelio.platform.runtime.task.dataflow.IntermediateDataUtil;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;

@CompanionClass(classId="GetChartsDataInfoConfig", type="Session")
public class GetChartsDataInfoSession
        extends AbstractSession<GetChartsDataInfoConfig, ChartsDataInfo> {

    private ChartsDataInfo chartsDataInfo;

    @Override
    public String getName() {
        return "Carga de dados do gráfico.";
    }

    @Override
    protected void doOpen() {

        // The task found by id is cast to DataFlow, so the id must name a data flow task.
        DataFlow dataFlow = (DataFlow) this.getModel().getTasks()
                .getById(this.getConfig().getDataFlowId());
        DataStep dataStep = dataFlow.getSteps()
                .getById(this.getConfig().getDataStepId());
        
        File dataFlowDir = getContext().getDataFlowRepository()
                .getDataFlowDirectory(dataStep.getDataFlow());

        File entityFile = IntermediateDataUtil.getDataFile(
                dataFlowDir, dataStep.getId(), "charts");

        try {
            XStream stream = new XStream();
            // XStream deserializes only types it is allowed to; this pattern admits
            // com.jalvelio.platform and all its subpackages.
            stream.allowTypesByWildcard(new String[] {"com.jalvelio.platform.**"});
            this.chartsDataInfo = (ChartsDataInfo) stream.fromXML(entityFile);

        } catch (Exception ex) {
            // Lookup failures above this try are not wrapped; only reading and parsing errors get
            // this message.
            throw new RuntimeException("Erro na leitura do arquivo de dados "
                        + "do(s) gráfico(s).", ex);
        }

    }

    @Override
    public ChartsDataInfo getDataInfo() {
        return this.chartsDataInfo;
    }

    @Override
    public void close() {
        this.chartsDataInfo = null;
    }

}
