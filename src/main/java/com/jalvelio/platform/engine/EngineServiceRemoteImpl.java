/*
 * Exposes an Engine through the EngineServiceRemote interface. The constructor builds one Engine
 * from the given configuration, and each interface method passes its arguments unchanged to a
 * matching Engine method and returns the result. Apart from getName, each interface method catches
 * EngineException and rethrows it wrapped in EngineServiceRemoteException, which is the only error
 * translation done here. The lifecycle methods start, stop, halt and isStarted are not interface
 * methods and let EngineException through unwrapped. All state lives in the single Engine field.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.ModelResult;
import com.jalvelio.platform.core.engine.ModelResultStatus;
import com.jalvelio.platform.core.engine.rmi.EngineServiceRemote;
import com.jalvelio.platform.core.engine.rmi.EngineServiceRemoteException;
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

import java.rmi.RemoteException;
import java.util.List;

/**
 * Declared final, so the one-to-one delegation and the exception wrapping cannot be changed by
 * subclassing.
 */
public final class EngineServiceRemoteImpl implements EngineServiceRemote {

    /**
     * Created once in the constructor and never replaced; every call on this object, from any
     * caller, reaches this same instance.
     */
    private final Engine engine;
    
    /**
     * Builds the Engine but does not start it; start is a separate call.
     */
    public EngineServiceRemoteImpl(EngineConfiguration configuration) {
        engine = new Engine(configuration);
    }

    @Override
    public String getName() {
        // Called outside any try/catch, so nothing this call throws is wrapped.
        return engine.getName();
    }
    
    @Override
    public UserInfo login(UserLogin userLogin) throws RemoteException {
        try {
            // The engine's result is returned unchanged, including a null if the engine gives one.
            return engine.login(userLogin);
        } catch (EngineException ex) {
            // The caught EngineException is handed to the wrapper's constructor, not dropped;
            // every other interface method repeats this same pattern.
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public ListMap<UserInfo> getUserInfos() throws RemoteException {
        try {
            return engine.getUserInfos();
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public ListMap<UserGroup> getUserGroups() throws RemoteException {
        try {
            return engine.getUserGroups();
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public UserInfo addUser(UserInfo user, String password) throws RemoteException {
        try {
            // The password travels separately from the UserInfo and goes straight to the engine;
            // this class neither inspects nor changes either one.
            return engine.addUser(user, password);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public UserInfo updateUser(UserInfo user) throws RemoteException {
        try {
            return engine.updateUser(user);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void updateUserPassword(String userId, String newPassword) throws RemoteException {
        try {
            // The user is identified by id, not by UserInfo. Nothing is returned, so the only sign
            // of success is that no exception is thrown.
            engine.updateUserPassword(userId, newPassword);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void removeUser(String userId) throws RemoteException {
        try {
            engine.removeUser(userId);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void addUserGroup(UserGroup group) throws RemoteException {
        try {
            engine.addUserGroup(group);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void updateUserGroup(UserGroup group) throws RemoteException {
        try {
            engine.updateUserGroup(group);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void removeUserGroup(String groupId) throws RemoteException {
        try {
            engine.removeUserGroup(groupId);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public ModelResult createNewModel(Model model) throws RemoteException {
        try {
            // Returns a ModelResult, as updateModel does, while removeModel returns only a
            // ModelResultStatus.
            return engine.createNewModel(model);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public ModelResultStatus removeModel(String modelId) throws RemoteException {
        try {
            return engine.removeModel(modelId);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public ListMap<ModelInfo> getModelInfos() throws RemoteException {
        try {
            return engine.getModelInfos();
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public ListMap<EventHeader> getEventHeaders() throws RemoteException {
        try {
            return engine.getEventHeaders();
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public ModelInfo getModelInfo(String modelId) throws RemoteException {
        try {
            return engine.getModelInfo(modelId);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public Model getModel(String modelId) throws RemoteException {
        try {
            return engine.getModel(modelId);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public ModelResult updateModel(Model model, int version) throws RemoteException {
        try {
            // The version number is forwarded untouched with the model; no comparison against a
            // stored version happens here.
            return engine.updateModel(model, version);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public String startTask(String modelId, String taskId, TaskConfig taskConfig) throws RemoteException {
        try {
            // Returns whatever String the engine produces for the started task, without changing
            // it.
            return engine.startTask(modelId, taskId, taskConfig);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void cancelTask(String taskTicket) throws RemoteException {
        try {
            // There are two overloads: this one takes the ticket alone and the next also takes the
            // model id. Each calls the engine overload with the same parameters.
            engine.cancelTask(taskTicket);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override 
    public void cancelTask(String modelId, String taskTicket) throws RemoteException {
        try {
            engine.cancelTask(modelId, taskTicket);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public EventSnapshot getEventSnapshot(String ticket) throws RemoteException {
        try {
            return engine.getEventSnapshot(ticket);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public <T extends OperationResult> T executeOperation(Operation operation) throws RemoteException {
        try {
            // The result type T is inferred from the caller's assignment target; this method adds
            // no cast or check of its own.
            return engine.executeOperation(operation);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override        
    public Object[] loadElement(
            String modelId, 
            String elementId, 
            String[] fieldsToLoadIds, 
            Object keyValue) throws RemoteException {
        try {
            // Takes the same four arguments as loadElementData; the two differ only in returning a
            // raw Object array or a MemoryData.
            return engine.loadElement(modelId, elementId, fieldsToLoadIds, keyValue);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override        
    public MemoryData loadElementData(
            String modelId, 
            String elementId, 
            String[] fieldsToLoadIds, 
            Object keyValue) throws RemoteException {
        try {
            return engine.loadElementData(modelId, elementId, fieldsToLoadIds, keyValue);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public String startSession(SessionConfig sessionConfig) throws RemoteException {
        try {
            // Returns the engine's String for the new session unchanged; getSessionDataInfo and
            // endSession each take a session ticket string.
            return engine.startSession(sessionConfig);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override        
    public <T extends DataInfo> T getSessionDataInfo(String sessionTicket) throws RemoteException {
        try {
            // As with executeOperation, T comes from the caller's target type and no check is
            // added here.
            return engine.getSessionDataInfo(sessionTicket);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }
    
    @Override
    public void endSession(String sessionTicket) throws RemoteException {
        try {
            engine.endSession(sessionTicket);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public List<FileInfo> listRepositoryFiles(
            String pathPattern, 
            FileScope fileScope,
            int maxFileCount) throws RemoteException {
        try {
            // maxFileCount is not range-checked here, so zero or negative values reach the engine
            // as given.
            return engine.listRepositoryFiles(pathPattern, fileScope, maxFileCount);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public RepositoryStreamFactory getRepositoryStreamFactory(String filePath) throws RemoteException {
        try {
            return engine.getRepositoryStreamFactory(filePath);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void deleteRepositoryFile(String filePath) throws RemoteException {
        try {
            engine.deleteRepositoryFile(filePath);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public boolean repositoryFileExists(String filePath) throws RemoteException {
        try {
            return engine.repositoryFileExists(filePath);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void renameRepositoryFile(String filePath, String newName) throws RemoteException {
        try {
            // Takes a new name, while moveRepositoryFile takes a full target path; both are
            // forwarded unchanged.
            engine.renameRepositoryFile(filePath, newName);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void moveRepositoryFile(String sourcePath, String targetPath) throws RemoteException {
        try {
            engine.moveRepositoryFile(sourcePath, targetPath);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void createRepositoryDirectory(String directoryPath) throws RemoteException {
        try {
            engine.createRepositoryDirectory(directoryPath);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public ListMap<TaskScheduleInfo> getTaskScheduleInfos() throws RemoteException {
        try {
            return engine.getTaskScheduleInfos();
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public TaskSchedule getTaskSchedule(String taskScheduleId) throws RemoteException {
        try {
            return engine.getTaskSchedule(taskScheduleId);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    /**
     * Saving returns a TaskScheduleInfo produced by the engine, not the TaskSchedule that was
     * passed in.
     */
    @Override
    public TaskScheduleInfo saveTaskSchedule(TaskSchedule taskSchedule) throws RemoteException {
        try {
            return engine.saveTaskSchedule(taskSchedule);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public void removeTaskSchedule(String taskScheduleId) throws RemoteException {
        try {
            engine.removeTaskSchedule(taskScheduleId);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public RepositoryInfo getRepositoryInfo() throws RemoteException {
        try {
            return engine.getRepositoryInfo();
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }
                
    public void start() throws EngineException {
        // Not an interface method; it declares EngineException, so failures come through
        // unwrapped, as they do for stop and halt.
        engine.start();
    }

    public void stop() throws EngineException {
        engine.stop();
    }

    public void halt() throws EngineException {
        engine.halt();
    }

    public boolean isStarted() {
        // Reports the engine's own state; this class keeps no started flag of its own.
        return engine.isStarted();
    }

    @Override
    public EnginePermissionsInfo getPermissionsInfo() throws RemoteException {
        try {
            // Goes to the engine for an EnginePermissionsInfo; this class does not read the
            // EnginePermissions in the configuration itself.
            return engine.getPermissionsInfo();
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }
    
    @Override
    public void removeStorage(String modelId) throws RemoteException {
        try {
            // The interface name removeStorage maps onto engine.clearStorageData; the model id is
            // passed through unchanged.
            engine.clearStorageData(modelId);
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }

    @Override
    public NodeSerializer<InternalDatabaseConnection> getNewInternalDatabaseConnection() throws RemoteException {
        try {
            // Each call asks the engine again and returns its serializer as-is; nothing is cached
            // here.
            return engine.getNewInternalDatabaseConnection();
        } catch (EngineException ex) {
            throw new EngineServiceRemoteException(ex);
        }
    }
    
}
