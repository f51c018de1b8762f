/*
 * Checks whether an FTP server can be reached and logged into using the operation's host, port,
 * user name, password, protocol and timeout. It builds FtpServiceOptions, gets a service from
 * FtpServiceFactory, connects and logs in, then disconnects straight away. Success returns an
 * empty TestFtpConnectionResult. An FtpException is not rethrown: the connection is closed if
 * possible and the error is returned inside the result.
 */
package com.jalvelio.platform.runtime.connection.ftp;

import com.jalvelio.platform.core.runtime.connection.ftp.TestFtpConnectionOperation;
import com.jalvelio.platform.core.runtime.connection.ftp.TestFtpConnectionResult;
import com.jalvelio.platform.runtime.AbstractOperationExecutor;
import com.jalvelio.platform.runtime.OperationExecutor;
import com.jalvelio.platform.runtime.resource.RuntimeBundle;
import com.jalvelio.platform.util.StackTraceException;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Test FTP connection operation executor.
 *
 */
@CompanionClass(classId = "TestFtpConnectionOperation", type = "OperationExecutor")
public class TestFtpConnectionExecutor extends AbstractOperationExecutor<TestFtpConnectionOperation, TestFtpConnectionResult> implements OperationExecutor<TestFtpConnectionOperation, TestFtpConnectionResult> {

    private static final Logger logger = Logger.getLogger(TestFtpConnectionExecutor.class.getName());

    // --------------------------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------------------------

    @Override
    public TestFtpConnectionResult execute() {

        // Declared outside the try so the catch block can still disconnect a service that was
        // created before the failure.
        FtpService ftpService = null;

        try {

            // Only protocol and timeout are copied, so data mode, file type and userDirRoot keep
            // the FtpServiceOptions defaults (passive, binary, false). A negative timeout makes
            // setTimeout throw IllegalArgumentException, which this catch does not handle.
            FtpServiceOptions ftpOptions = new FtpServiceOptions();
            ftpOptions.setProtocol(getOperation().getFtpProtocol());
            ftpOptions.setTimeout(getOperation().getTimeout());
            ftpService = FtpServiceFactory.createInstance(ftpOptions);
            ftpService.connectAndLogin(getOperation().getHost(), getOperation().getUserName(), getOperation().getPassword(), getOperation().getPort());
            ftpService.disconnect();
            return new TestFtpConnectionResult();
        }
        catch (FtpException ex) {
            // Null when the failure happened before createInstance returned, so there is no
            // connection to close.
            if (ftpService != null) {
                try {
                    ftpService.disconnect();
                }
                catch (Exception innerEx) {
                    // A failure to close is only logged, so the FTP error that caused the test to
                    // fail is still the one returned.
                    logger.log(Level.SEVERE, RuntimeBundle.getString("CommonsVfsFtpService.MESSAGE_ERROR_CLOSING_CONNECTION_AFTER_TEST"), innerEx);
                }
            }
            return new TestFtpConnectionResult(new StackTraceException(ex));
        }
    }
}
