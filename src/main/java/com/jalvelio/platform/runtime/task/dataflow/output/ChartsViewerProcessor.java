/*
 * Feeds every row of its single input to a ChartsDataInfoBuilder. Once the input is exhausted, it
 * builds the chart data and writes it as XML to the step's "charts" file in the data flow
 * directory, where GetChartsDataInfoSession reads it back. It emits no rows: getData returns null,
 * and loadNextData reports only PENDING or NOT_AVAILABLE. Work is split across calls, returning
 * PENDING after a batch of rows or on cancel, and chartsLoaded makes sure the file is written
 * once.
 */
package com.jalvelio.platform.runtime.task.dataflow.output;

import com.thoughtworks.xstream.XStream;
import com.jalvelio.platform.core.node.task.dataflow.output.ChartsViewer;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.chart.ChartsDataInfo;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.chart.ChartsDataInfoBuilder;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.runtime.task.dataflow.IntermediateDataUtil;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.io.File;
import java.io.FileWriter;

@CompanionClass(classId = "ChartsViewer", type = "Manager")
public class ChartsViewerProcessor
        extends DataStepProcessor<ChartsViewer> {

    private ChartsDataInfoBuilder chartsBuilder;

    private DataAccessor dataAccessor;

    /**
     * Set after the file is written; later calls then skip all work and report NOT_AVAILABLE.
     */
    private boolean chartsLoaded;

    @Override
    protected void init() {
        // Only the first input accessor is read.
        this.dataAccessor = this.getInputDataAccessors().get(0);

        this.chartsBuilder = new ChartsDataInfoBuilder(getContext(),
                this.getDataStep().getCharts(), Integer.MAX_VALUE);
    }

    @Override
    protected void end() {
        // Relies on init having created the builder.
        this.chartsBuilder.close();
    }

    @Override
    protected Data getData() {
        return null;
    }

    private DataStatus buildCharts() throws DataFlowException {

        if (!this.chartsLoaded) {

            DataStatus result = this.dataAccessor.loadNextData();

            try {

                int count = 0;

                while (result == DataStatus.AVAILABLE) {

                    Data inputData = this.dataAccessor.getData();
                    this.chartsBuilder.processData(inputData);

                    count++;

                    // With N as the limit, a call processes N+1 rows before yielding PENDING; the
                    // row just processed is not loaded again, because the next call starts with
                    // loadNextData.
                    if ((count > RuntimeConstants.DATA_FLOW_MAX_COUNT_TO_PENDING) || (this.isCancelRequested())) {
                        result = DataStatus.PENDING;
                        break;
                    }

                    result = this.dataAccessor.loadNextData();

                }

                // A PENDING result from the input itself also skips this block, so the file is
                // written only once the input reports NOT_AVAILABLE.
                if (result == DataStatus.NOT_AVAILABLE) {

                    this.chartsBuilder.build();
                    ChartsDataInfo chartsDataInfo = this.chartsBuilder
                            .getDataInfo();

                    File dataFlowDir = getContext().getDataFlowRepository()
                            .getDataFlowDirectory(this.getDataStep().getDataFlow());

                    File chartsFile = IntermediateDataUtil.getDataFile(
                            dataFlowDir, this.getDataStep().getId(), "charts");

                    try (FileWriter writer = new FileWriter(chartsFile);) {
                        XStream stream = new XStream();
                        stream.toXML(chartsDataInfo, writer);
                    } catch (Exception ex) {
                        throw new RuntimeException(
                                "Erro na escrita do arquivo de dados "
                                        + "do(s) gráfico(s).", ex);
                    }

                    this.chartsLoaded = true;

                }

                return result;

            } catch (DataFlowException ex) {
                // Rethrown as is so it is not wrapped a second time below.
                throw ex;
            } catch (Exception ex) {
                throw new DataFlowException(this.getDataStep().getName(),
                        "Erro na geração dos dados "
                                + "do(s) gráfico(s).", ex);
            }

        } else {
            return DataStatus.NOT_AVAILABLE;
        }
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {
        try {

            DataStatus result = this.buildCharts();

            // Everything except PENDING, including a finished build, is reported downstream as
            // NOT_AVAILABLE; outputQualifier is ignored.
            if (result == DataStatus.PENDING) {
                return result;
            }

            return DataStatus.NOT_AVAILABLE;

        } catch (DataFlowException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DataFlowException(this.getDataStep().getName(),
                    "Erro no processamento de dados.", ex);
        }
    }

}
