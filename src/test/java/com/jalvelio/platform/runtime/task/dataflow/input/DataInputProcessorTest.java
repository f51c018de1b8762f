/*
 * Drives a DataInputProcessor with an anonymous subclass whose own source gives exactly one record
 * per loadDataInput call, a proxy previous step that returns a fixed sequence of statuses, and a
 * proxy execution context. Four calls to loadNextData must return the previous step's four
 * statuses in order, so an AVAILABLE that follows a PENDING still leads to a record being read.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.task.dataflow.input.DataInput;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowCounter;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowExecutionContext;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.jalvelio.platform.runtime.task.dataflow.DataStatus.*;
import static org.junit.jupiter.api.Assertions.*;

/** Uma entrada com passo anterior lê um registro de origem por registro do passo anterior. */
class DataInputProcessorTest {

    @Test
    void previousRecordAfterPendingIsStillRead() throws Exception {
        // One status is consumed per call the processor makes to the previous accessor's
        // loadNextData; a fifth call would throw NoSuchElementException, and the loop below makes
        // exactly four.
        Iterator<DataStatus> previousStatuses = List.of(AVAILABLE, PENDING, AVAILABLE, NOT_AVAILABLE).iterator();
        MemoryData previousData = new MemoryData();
        DataFlowCounter counter = new DataFlowCounter();

        DataInputProcessor<DataInput> processor = new DataInputProcessor<>() {
            // loadDataInput sets this flag and nextDataInput returns it once and clears it, so
            // each record of the previous step yields exactly one source record and then the
            // source reports no more.
            private boolean loaded;
            protected void initDataInput() { }
            protected void endDataInput() { }
            protected void loadDataInput(Data previous) { loaded = true; }
            protected boolean nextDataInput() { boolean next = loaded; loaded = false; return next; }
            protected void buildOutputData(Data output, Data previous) { }
            protected String getCurrentPositionErrorMessage() { return ""; }
        };
        // The proxy answers loadNextData with the next status and every other method with the same
        // MemoryData, which only works for methods whose return type accepts that object.
        processor.getInputDataAccessors().add((DataAccessor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DataAccessor.class},
                (proxy, method, args) -> method.getName().equals("loadNextData") ? previousStatuses.next() : previousData));
        // getMaxDataCount returns 100, well above the four records read here, so the limit never
        // stops the loop; every other method returns the counter. The cast to Object makes both
        // branches box to Object.
        processor.setContext((DataFlowExecutionContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DataFlowExecutionContext.class},
                (proxy, method, args) -> method.getName().equals("getMaxDataCount") ? (Object) 100 : counter));
        // Called before any loadNextData, as the processor is used here.
        processor.init();

        List<DataStatus> statuses = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Trace of the expected results: AVAILABLE reads one source record, PENDING is passed
            // on, the next AVAILABLE reads a record again, and NOT_AVAILABLE ends the input.
            statuses.add(processor.loadNextData(null));
        }
        assertEquals(List.of(AVAILABLE, PENDING, AVAILABLE, NOT_AVAILABLE), statuses);
    }
}
