/*
 * Runs a background loop that sleeps five minutes, then flushes the event manager and closes
 * expired sessions, repeating until cancel is called. A failure in either step is logged and the
 * loop goes on. cancel sets the flag and interrupts only while the thread is sleeping, with
 * sleepingSync guarding that check, so no interrupt lands during a flush or a session close.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.engine.event.EventManager;

import java.util.logging.Level;
import java.util.logging.Logger;

final class ManagementThread extends Thread {
	
	static private final Logger logger = Logger.getLogger(ManagementThread.class.getName());
	private static final int SERVER_MANAGEMENT_SLEEP_MINUTES = 5;
	private EventManager eventManager;
	private SessionManager sessionManager;
	private Object sleepingSync;
	private boolean sleeping;
	private boolean cancelled;
	
	public ManagementThread(String serviceName, EventManager eventManager, SessionManager sessionManager) {
		super("ManagementThread - " + serviceName);
		this.eventManager = eventManager;
		this.sessionManager = sessionManager;
		this.sleepingSync = new Object();
		this.sleeping = false;
		this.cancelled = false;
	}
	
	@Override
	public void run() {
		
		try {
			
			// 5 × 60 × 1000 = 300000 ms.
			final int sleepMillis = SERVER_MANAGEMENT_SLEEP_MINUTES * 60 * 1000;
			
			while (!cancelled) {
				
				logger.fine("Sleeping 5 minutes");
				
				synchronized(sleepingSync) {
					sleeping = true;
				}
				try {
					Thread.sleep(sleepMillis);
				}
				catch(InterruptedException ex) {
					// An interrupt from cancel ends the sleep early; the cancelled checks below
					// then skip both tasks.
					logger.info("Interrupted.");
				}
				synchronized(sleepingSync) {
					sleeping = false;
				}
				
				//
				// Flush queued events.
				//
				if (!cancelled) {
					try {
						logger.fine("Flushing events");
						eventManager.flush();
						logger.fine("Events flushed.");
					}
					catch(Exception ex) {
						logger.log(Level.SEVERE, "Error flushing events.", ex);
					}
				}
				
				//
				// Close expired load sessions.
				//
				if (!cancelled) {
					try {
						logger.fine("Closing expired load sessions");
						sessionManager.closeExpiredSessions();
						logger.fine("Expired load sessions closed.");
					}
					catch(Exception ex) {
						logger.log(Level.SEVERE, "Error closing expired load sessions.", ex);
					}
				}
			}
		}
		catch(Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}
	
	/**
	 * The flag is set before checking sleeping. A thread busy flushing or closing finishes its
	 * current step and exits at the next check.
	 */
	public void cancel() {
		
		cancelled = true;
		
		synchronized(sleepingSync) {
			if (sleeping) {
				// Force exit sleeping thread
				interrupt();
			}
		}
	}
}
