/*
 * Base class for sessions that keeps the configuration, model and execution context given to
 * open(), then hands subclass-specific setup to doOpen(). A ticket string from RandomGuid and the
 * start time are fixed when the instance is constructed, not when it is opened.
 */
package com.jalvelio.platform.runtime;

import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.RandomGuid;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSession<C extends SessionConfig, I extends DataInfo> implements Session<C, I> {

    private static final Logger logger = Logger.getLogger(AbstractSession.class.getName());

    /**
     * Generated once per instance and never reassigned.
     */
    private final String ticket = new RandomGuid().toString();

    private Model model;

    private final Date startTime;

    private C sessionConfig = null;

    private ExecutionContext serverContext;

    public AbstractSession() {
        startTime = new Date();
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public void open(C sessionConfig, Model model, ExecutionContext serverContext) {
        try {
            this.sessionConfig = sessionConfig;
            this.model = model;
            this.serverContext = serverContext;

            doOpen();

        } catch (Exception ex) {
            try {
                close();
            } catch (Exception innerEx) {
                logger.log(Level.WARNING, "Error closing session after an error during open().", innerEx);
            }

            throw new RuntimeException(RuntimeBundle.getString("AbstractSession.MESSAGE_ERROR_STARTING_SESSION"), ex);
        }
    }

    @Override
    public ExecutionContext getContext() {
        return serverContext;
    }

    protected abstract void doOpen();

    @Override
    public String getTicket() {
        return ticket;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public C getConfig() {
        return sessionConfig;
    }

    /**
     * Delegates to getName(), which each concrete session supplies.
     */
    @Override
    public String toString() {
        return getName();
    }

}
