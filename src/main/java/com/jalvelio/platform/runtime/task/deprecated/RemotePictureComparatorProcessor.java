/*
 * Remote contract for a picture comparison run: init loads the model and reference rows,
 * startProcess begins comparing a set of rows, and getResult waits for and returns the outcome,
 * called in that order.
 */
package com.jalvelio.platform.runtime.task.deprecated;

import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.MemoryDataSet;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemotePictureComparatorProcessor extends Remote {                                                                        
    public void init(Model model, String pictureComparatorId, MemoryDataSet referenceDataSet) throws RemoteException;    
    public void startProcess(MemoryDataSet comparedDataSet) throws RemoteException;
    public PictureComparatorResult getResult() throws RemoteException;
}
