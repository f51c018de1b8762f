/*
 * Checked exception that stores its cause's stack trace as text from ExceptionUtil instead of
 * chaining the cause; the message-only constructor leaves that text null.
 */
package com.jalvelio.platform.util;

public class StackTraceException extends Exception {
	
	private String stackTraceString;
	
	protected StackTraceException(String message) {
		super(message);
	}
	
	protected StackTraceException(String message, Throwable cause) {
		super(message);
		this.stackTraceString = ExceptionUtil.getStackTraceString(cause);
	}
	
	public StackTraceException(Throwable cause) {
		super(cause.getMessage());
		this.stackTraceString = ExceptionUtil.getStackTraceString(cause);
	}
	
	public String getStackTraceString() {
		return stackTraceString;
	}
}
