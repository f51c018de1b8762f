package com.jalvelio.platform.app.ui.util;

/**
 * An activity to be executed using a {@link ActivityDialog}.
 * 
 */
public interface ActivityRunnable extends Runnable
{
	/**
	 * A message describing the activity to be executed.
	 * 
	 * @return
	 */
	public String getStatusText();

	/**
	 * Return the activity error exception, if any.
	 * 
	 * @return the activity error.
	 */
	public Exception getError();

	/**
	 * Indicates if this activity can be cancelled by the user.
	 * 
	 * @return
	 */
	public default boolean isCancellable()
	{
		// An activity that returns true here must also override cancel.
		return false;
	}

	/**
	 * Tries to cancel the activity.
	 * 
	 * @throws UnsupportedOperationException
	 *            if operation not supported by runnable instance.
	 */
	public default void cancel()
	{
		// ActivityDialog calls this from the event dispatch thread while run executes on a worker
		// thread.
		throw new UnsupportedOperationException("This activity cannot be cancelled.");
	}
}
