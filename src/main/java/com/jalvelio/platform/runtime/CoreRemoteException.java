/*
 * RemoteException subclass whose message leaves out the nested-cause text.
 */
package com.jalvelio.platform.runtime;

import java.rmi.RemoteException;

@Deprecated
public class CoreRemoteException extends RemoteException {

    public CoreRemoteException(String s) {
        super(s);
    }

    public CoreRemoteException(String s, Throwable cause) {
        super(s, cause);
    }

    /**
     * RemoteException.getMessage appends "; nested exception is:" and the cause's message;
     * everything from that marker onward is cut off here.
     */
    @Override
    public String getMessage() {
        String msg = super.getMessage();

        int index = msg.indexOf("; nested exception is:");

        if (index >= 0) {
            return msg.substring(0, index);
        } else {
            return msg;
        }
    }

}
