/*
 * Holds open sessions in a map keyed by ticket, creating each from its config class through
 * ClassFactory and opening it before registering it. All map access is synchronized on the
 * manager; openSession and closeSession run open and close outside the lock and lock only for the
 * map update. Sessions started more than sixty minutes ago are closed by closeExpiredSessions,
 * which ManagementThread calls periodically.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.Session;
import com.jalvelio.platform.util.classfactory.ClassFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

final class SessionManager
{
	private static final int SESSION_TIMEOUT_MINUTES = 60;
	private Logger logger = Logger.getLogger(SessionManager.class.getName());
	private final Map<String, Session> sessions;
	
	public SessionManager() {
		sessions = new HashMap<>();
	}
	
	public synchronized Session getSession(String ticket) {
		return sessions.get(ticket);
	}
	
	private Session createSession(final Class sessionConfigClass) {
		
		try {
			// The cast sits inside the try, so a result that is not a Session is wrapped like any
			// other factory failure.
			return (Session) ClassFactory.newCompanionInstance(sessionConfigClass, "Session");
		}
		catch(Exception ex) {
			throw new RuntimeException("Error creating session.", ex);
		}
	}
	
	public Session openSession(final SessionConfig sessionConfig, ExecutionContext context) {
		
		final Session session = createSession(sessionConfig.getClass());
		// Registered only after open returns, so a failing open leaves no entry. A ticket already
		// in the map is replaced.
		session.open(sessionConfig, context.getModel(), context);
		
		synchronized(this) {
			sessions.put(session.getTicket(), session);
		}
		
		return session;
	}
	
	/**
	 * An unknown ticket throws. If close throws, the session stays registered.
	 */
	public void closeSession(String ticket) {
		
		Session session = getSession(ticket);
		
		if (session == null) {
			throw new IllegalArgumentException("Unknown load ticket: " + ticket);
		}
		
		session.close();
		
		synchronized(this) {
			sessions.remove(ticket);
		}
	}
	
	/**
	 * Closes all expired sessions.
	 */
	public synchronized void closeExpiredSessions() {
		
		// Expiry is by start time, not activity. At 10:00 the cut-off is 09:00; a session started
		// at 08:59 closes, one started at exactly 09:00 stays, because before is strict.
		final Calendar expireCalendar = Calendar.getInstance();
		expireCalendar.add(Calendar.MINUTE, - SESSION_TIMEOUT_MINUTES);
		final Date expireTime = expireCalendar.getTime();
		
		Iterator<Session> itSessions = sessions.values().iterator();
		
		while (itSessions.hasNext()) {
			Session session = itSessions.next();
			if (session.getStartTime().before(expireTime)) {
				// A failing close propagates, leaving this session and any not yet visited in the
				// map.
				session.close();
				itSessions.remove();
				
				logger.warning("Closed expired load session '" + session.getTicket() + "'.");
			}
		}
	}
	
	/**
	 * Closes all load sessions.
	 */
	public synchronized void closeAllSessions() {
		
		// The first failing close stops the loop; that session and the rest stay registered.
		Iterator<Session> itSessions = sessions.values().iterator();
		
		while (itSessions.hasNext()) {
			Session session = itSessions.next();
			session.close();
			itSessions.remove();
		}
	}
	
	/**
	 * Closes all sessions. When an exception is thrown only a log warning is generated. 
	 */
	public synchronized void haltAllSessions() {
		
		Iterator<Session> itSessions = sessions.values().iterator();
		
		while (itSessions.hasNext()) {
			Session session = itSessions.next();
			try {
				session.close();
			}
			catch(Exception ex) {
				logger.log(Level.WARNING, "Error closing session with ticket " + session.getTicket(), ex);
			}
			// Removed even when close failed, so the map always ends empty.
			itSessions.remove();
		}
	}
}
