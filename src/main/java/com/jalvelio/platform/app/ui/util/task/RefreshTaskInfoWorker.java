package com.jalvelio.platform.app.ui.util.task;

import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.runtime.EventSnapshot;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.task.TaskInfo;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Polls the task snapshot in the background and publishes each one to the EDT. It stops once the
 * task is no longer RUNNING or INITIAL, or once the worker is cancelled.
 */
public abstract class RefreshTaskInfoWorker extends SwingWorker<EventSnapshot, EventSnapshot> {
    
    private static final Logger logger = Logger.getLogger(RefreshTaskInfoWorker.class.getName());
    
    private final EngineService engineService;
    
    private final String taskTicket;
    
    private Date referenceTime;
    
    public RefreshTaskInfoWorker(EngineService engineService, String taskTicket) {
        this.engineService = engineService;
        this.taskTicket = taskTicket;
    }
    
    /**
     * When set before execute, elapsed time for the polling delay is measured from this time
     * instead of the task time. It is read only once, at the start of the loop.
     */
    public void setReferenceTime(Date referenceTime) {
        this.referenceTime = referenceTime;
    }
    
    public Date getReferenceTime() {
        return referenceTime;
    }
    
    @Override
    protected EventSnapshot doInBackground() throws Exception {
        try {
            // Read the task snapshot at this time.
            EventSnapshot eventSnapshot = engineService.getEventSnapshot(taskTicket);
            // Extract task information.
            TaskInfo taskInfo = (TaskInfo)eventSnapshot.getEventInfo();
            // Use the reference time as start time, or the task time when no reference time is set.
            Date startTime = referenceTime;
            if(startTime == null) {
                startTime = taskInfo.getTime();
            }
            // Continue the loop while not cancelled and the task is active.
            while(!isCancelled() && (taskInfo.getStatus() == EventStatus.RUNNING || taskInfo.getStatus() == EventStatus.INITIAL)) {
                // Publish the snapshot to be processed at EDT.
                publish(eventSnapshot);
                // Define the sleep delay based on the elapsed time.
                long sleepTime = 1000L;
                // The delay grows with elapsed time: up to 10 s it is 1000 ms, at 45 s it is 5000
                // ms, at 2 min it is 10000 ms, and past 5 min it is 30000 ms.
                if(taskInfo.getTime() != null) {
                    // Use the absolute time of snapshot to calculate the sleep time.
                    long elapsedMilis = eventSnapshot.getSnapshotTime().getTime()-startTime.getTime();
                    if(elapsedMilis > 300000L) {
                        // More than 5 minutes.
                        sleepTime = 30000L;
                    } else if(elapsedMilis > 60000L) {
                        // More than 1 minute.
                        sleepTime = 10000L;
                    } else if(elapsedMilis > 10000L) {
                        // More than 10 seconds.
                        sleepTime = 5000L;
                    }
                }
                // cancel(true) interrupts this sleep, which ends the worker through the
                // InterruptedException branch.
                Thread.sleep(sleepTime);
                // Read a new task snapshot.
                eventSnapshot = engineService.getEventSnapshot(taskTicket);
                // Read the task from the new snapshot.
                taskInfo = (TaskInfo)eventSnapshot.getEventInfo();
            }
            // Return the last snapshot so in done method the user can process it at EDT.
            return eventSnapshot;
        } catch(InterruptedException ie) {
            // Interrupted while sleeping; nothing to do here.
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Error on RefreshTaskInfoWorker main loop.", ex);
        }
        // Both an interruption and an error end with a null result, which done ignores.
        return null;
    }

    @Override
    protected void process(List<EventSnapshot> chunks) {
        if(!isCancelled()) {
            // Several publish calls may be merged into one chunk list, so only the newest snapshot
            // is shown.
            EventSnapshot eventSnapshot = chunks.get(chunks.size() - 1);
            // Process the snapshot from EDT.
            refreshEventSnapshot(eventSnapshot);
        }
    }

    @Override
    protected void done() {
        // After cancellation get would throw CancellationException, so the final refresh is
        // skipped.
        if(!isCancelled()) {
            try {
                EventSnapshot eventSnapshot = get();
                // Some times the given snapshot is null. Ignore it.
                if(eventSnapshot != null) {
                    // Process the snapshot from EDT.
                    refreshEventSnapshot(eventSnapshot);
                }
            } catch(Exception ex) {
                logger.log(Level.SEVERE, "Error on RefreshTaskInfoWorker done method.", ex);
            }
        }
    }
    
    /**
     * Always called on the EDT, with the newest published snapshot and with the final one.
     */
    protected abstract void refreshEventSnapshot(EventSnapshot eventSnapshot);
    
}
