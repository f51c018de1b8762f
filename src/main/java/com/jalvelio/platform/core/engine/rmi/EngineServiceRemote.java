/*
 * Declares the remote contract of the engine that Java RMI exposes. It covers user and group
 * administration, model storage and events, task control, data sessions and element loading,
 * repository files, task schedules, permissions and storage removal. Because it extends Remote, a
 * registry lookup returns a stub implementing these methods. RmiEngineService casts the stub bound
 * as "EngineService" to this type and forwards each of its own calls to the matching method here.
 * Every method declares RemoteException, which carries both transport failures and engine errors
 * wrapped in EngineServiceRemoteException.
 */
package com.jalvelio.platform.core.engine.rmi;

import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.ModelResult;
import com.jalvelio.platform.core.engine.ModelResultStatus;
import com.jalvelio.platform.core.node.NodeSerializer;
import com.jalvelio.platform.core.node.connection.jdbc.InternalDatabaseConnection;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.repository.RepositoryStreamFactory;
import com.jalvelio.platform.core.runtime.DataInfo;
import com.jalvelio.platform.core.runtime.EventHeader;
import com.jalvelio.platform.core.runtime.EventSnapshot;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.core.runtime.OperationResult;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.core.runtime.model.ModelInfo;
import com.jalvelio.platform.core.runtime.repository.FileInfo;
import com.jalvelio.platform.core.runtime.repository.FileScope;
import com.jalvelio.platform.core.runtime.repository.RepositoryInfo;
import com.jalvelio.platform.core.runtime.task.TaskConfig;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskScheduleInfo;
import com.jalvelio.platform.core.security.auth.UserGroup;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserLogin;
import com.jalvelio.platform.util.ListMap;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Arguments and results cross the network, so under RMI each must be serializable or itself a
 * remote object, and the server receives plain serializable arguments as copies rather than as the
 * caller's instances.
 */
public interface EngineServiceRemote extends Remote {
    public String getName() throws RemoteException;
    
    /**
     * RmiEngineService stores the UserLogin given here once this returns normally, and calls this
     * method again with it after every reconnection.
     */
    public UserInfo login(UserLogin userLogin) throws RemoteException;
    public ListMap<UserInfo> getUserInfos() throws RemoteException;
    public ListMap<UserGroup> getUserGroups() throws RemoteException;
    public UserInfo addUser(UserInfo userInfo, String password) throws RemoteException;
    public UserInfo updateUser(UserInfo userInfo) throws RemoteException;
    public void updateUserPassword(String userId, String newPassword) throws RemoteException;
    public void removeUser(String userId) throws RemoteException;
    public void addUserGroup(UserGroup userGroup) throws RemoteException;
    public void updateUserGroup(UserGroup userGroup) throws RemoteException;
    public void removeUserGroup(String userGroupId) throws RemoteException;
    
    /**
     * createNewModel and updateModel take a whole Model and answer with a ModelResult, while
     * removeModel answers with a ModelResultStatus; saveOptions arrives unchanged from
     * RmiEngineService.updateModel.
     */
    public ModelResult createNewModel(Model model) throws RemoteException;
    public ModelResultStatus removeModel(String modelId) throws RemoteException;
    public Model getModel(String modelId)  throws RemoteException;
    public ModelInfo getModelInfo(String modelId) throws RemoteException;
    public ListMap<ModelInfo> getModelInfos() throws RemoteException;
    public ListMap<EventHeader> getEventHeaders() throws RemoteException;
    public EventSnapshot getEventSnapshot(String ticket) throws RemoteException;
    public ModelResult updateModel(Model model, int saveOptions) throws RemoteException;
    
    public String startTask(String modelId, String taskId, TaskConfig config) throws RemoteException;
    public void cancelTask(String taskTicket) throws RemoteException;
    public void cancelTask(String sessionTicket, String taskTicket) throws RemoteException;
    
    /**
     * Generic results are erased over RMI: the server sends an OperationResult and the cast to T
     * happens unchecked at the caller, so requesting the wrong subtype fails with
     * ClassCastException where the result is assigned, not inside this call.
     */
    public <T extends OperationResult> T executeOperation(Operation operation) throws RemoteException;
    /**
     * loadElement and loadElementData take the same four arguments, including an arbitrary Object
     * key that must also be serializable, and differ only in returning a raw Object[] or a
     * MemoryData.
     */
    public Object[] loadElement(String sessionTicket, String elementId, String[] fieldsToLoadIds, Object elementId2Load) throws RemoteException;
    public MemoryData loadElementData(String sessionTicket, String elementId, String[] fieldsToLoadIds, Object elementId2Load) throws RemoteException;
    
    public String startSession(SessionConfig config) throws RemoteException;
    public <T extends DataInfo> T getSessionDataInfo(String sessionTicket) throws RemoteException;
    public void endSession(String sessionTicket) throws RemoteException;
    
    public List<FileInfo> listRepositoryFiles(String directoryPath, FileScope fileScope, int depth) throws RemoteException;
    /**
     * The RepositoryStreamFactory itself is returned across the wire, so it must be serializable
     * or remote.
     */
    public RepositoryStreamFactory getRepositoryStreamFactory(String filePath) throws RemoteException;
    public void deleteRepositoryFile(String fileName) throws RemoteException;
    public boolean repositoryFileExists(String fileName) throws RemoteException;
    public void renameRepositoryFile(String currentName, String newName) throws RemoteException;
    public void moveRepositoryFile(String currentName, String destName) throws RemoteException;
    public void createRepositoryDirectory(String dirName) throws RemoteException;
    
    public RepositoryInfo getRepositoryInfo() throws RemoteException;
    
    public ListMap<TaskScheduleInfo> getTaskScheduleInfos() throws RemoteException; 
    public TaskSchedule getTaskSchedule(String taskScheduleId) throws RemoteException;
    public TaskScheduleInfo saveTaskSchedule(TaskSchedule taskSchedule) throws RemoteException;
    public void removeTaskSchedule(String taskScheduleId) throws RemoteException;
    
    public EnginePermissionsInfo getPermissionsInfo() throws RemoteException;

    /**
     * RmiEngineService reaches this method through its clearStorageData, passing the same model
     * id.
     */
    public void removeStorage(String modelId) throws RemoteException;
    public NodeSerializer<InternalDatabaseConnection> getNewInternalDatabaseConnection() throws RemoteException;
}
