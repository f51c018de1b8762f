package com.jalvelio.platform.app.ui.runtime;

import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.core.runtime.EventStatus;

import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * Utilitário para trabalhar com status de evento.
 */
public class EventStatusUtil {

	private static Logger logger = Logger.getLogger(EventStatusUtil.class.getName());
	
	private EventStatusUtil() {
	}

	/**
	 * Retorna o ícone correspondente ao status de evento.
	 * @param status Status de evento.
	 * @return Ícone ou null.
	 */
	public static Icon getIcon(EventStatus status) {
		// A null status throws NullPointerException at the switch. A constant not listed here
		// falls through to the log below, and the method returns null.
		switch(status) {
		case INITIAL: return AppUiIcons.STATUS_INITIAL;
		case RUNNING: return AppUiIcons.STATUS_RUNNING;
		case CANCELING: return AppUiIcons.STATUS_WAIT;
		case CANCELED: return AppUiIcons.STATUS_CANCELED;
		case INCONSISTENT: return AppUiIcons.STATUS_INCONSISTENT;
		case ERROR: return AppUiIcons.STATUS_ERROR;
		case WARNING: return AppUiIcons.STATUS_WARNING;
		case SUCCESS: return AppUiIcons.STATUS_SUCCESS;
		}
		logger.severe("Unsupported EventStatus: " + status.toString());
		return null;
	}

}
