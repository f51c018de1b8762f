/*
 * Carries the settings needed to test an FTP connection: protocol, host, credentials, port and
 * timeout, plus the model id that is passed to the base operation. Only the protocol can be
 * changed after construction. The ClassId tag and Serializable let the operation be identified and
 * shipped as data, and getName supplies a fixed Portuguese display label.
 */
package com.jalvelio.platform.core.runtime.connection.ftp;

import com.jalvelio.platform.core.node.connection.ftp.FtpProtocol;
import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;

@ClassId("TestFtpConnectionOperation")
public class TestFtpConnectionOperation extends AbstractOperation implements Operation, Serializable {

	private String host;
	private String userName;
	private String password;
	private Integer port;
	private FtpProtocol ftpProtocol;
	private int timeout;

	public TestFtpConnectionOperation(
			String modelId,
			FtpProtocol ftpProtocol,
			String host,
			String userName,
			String password,
			int port,
			int timeout) {

		super(modelId);

		this.ftpProtocol = ftpProtocol;
		this.host = host;
		this.userName = userName;
		this.password = password;
		// The int port is boxed into an Integer field, and getPort() unboxes it again.
		this.port = port;
		this.timeout = timeout;
	}

	public FtpProtocol getFtpProtocol() {
		return this.ftpProtocol;
	}
	
	public void setFtpProtocol(FtpProtocol ftpProtocol) {
		this.ftpProtocol = ftpProtocol;
	}

	public String getHost() {
		return this.host;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getPassword() {
		return this.password;
	}

	@Override
	public String getName() {
		return "Teste de conexão FTP";
	}

	public int getPort() {
		return this.port;
	}

	public int getTimeout() {
		return this.timeout;
	}
}
