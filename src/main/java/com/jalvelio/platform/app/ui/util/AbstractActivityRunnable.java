package com.jalvelio.platform.app.ui.util;

/**
 * Abstract class for implementation of an activity to be executed using a {@link ActivityDialog}.
 * 
 */
public abstract class AbstractActivityRunnable implements ActivityRunnable
{
	private Exception error = null;
	
	
	/**
	 * Stays null until a subclass records a failure caught inside run.
	 */
	protected void setError(Exception error)
	{
		this.error = error;
	}

	@Override
	public Exception getError()
	{
		return this.error;
	}
}
