/*
 * Contract for an open session bound to a model and an execution context.
 */
package com.jalvelio.platform.runtime;

import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.SessionConfig;

import java.util.Date;

public interface Session<C extends SessionConfig, I extends DataInfo> {

    /**
     * Companion-type key, parallel to OperationExecutor's COMPANION_TYPE_OPERATION_EXECUTOR.
     */
    public final static String COMPANION_TYPE_SESSION = "Session";

    Date getStartTime();

    /**
     * AbstractSession wraps any opening failure in a RuntimeException after trying close().
     */
    void open(C sessionConfig, Model model, ExecutionContext serverContext);

    ExecutionContext getContext();

    String getTicket();

    Model getModel();

    C getConfig();

    I getDataInfo();

    void close();

    String getName();

}
