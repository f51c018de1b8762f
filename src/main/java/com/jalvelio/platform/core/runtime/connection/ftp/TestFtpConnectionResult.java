/*
 * Reports the outcome of an FTP connection test. The no-argument constructor means success, while
 * the other constructor records the failure's exception, and success() simply checks that no
 * exception was stored.
 */
package com.jalvelio.platform.core.runtime.connection.ftp;

import com.jalvelio.platform.core.runtime.OperationResult;
import com.jalvelio.platform.util.StackTraceException;

import java.io.Serializable;

public class TestFtpConnectionResult implements OperationResult, Serializable {

	private StackTraceException error;

	public TestFtpConnectionResult() {
		this.error = null;
	}

	public TestFtpConnectionResult(StackTraceException error) {
		this.error = error;
	}

	public boolean success() {
		return this.error == null;
	}

	public StackTraceException getError() {
		return error;
	}
}
