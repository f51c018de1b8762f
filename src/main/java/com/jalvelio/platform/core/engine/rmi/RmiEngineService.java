/*
 * Client-side EngineService that reaches a remote engine through Java RMI: it looks up the stub
 * bound as "EngineService" on a given host and port and forwards every interface call to it. Each
 * public method follows one sequence: refreshRemoteService reconnects when no stub is held and
 * replays the last successful login, the matching remote method is called, and any RemoteException
 * goes to processRemoteException. That helper rethrows engine errors carried by
 * EngineServiceRemoteException as their original EngineException, while other remote failures drop
 * the stub so the next call reconnects. The stub and the stored UserLogin are the state every
 * method shares.
 */
package com.jalvelio.platform.core.engine.rmi;

import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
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
import com.jalvelio.platform.util.ssl.SimpleSslRMIClientSocketFactory;

import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnknownHostException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RmiEngineService implements EngineService {

    private static final Logger logger = Logger.getLogger(RmiEngineService.class.getName());

    /**
     * Kept after construction so every reconnection and every error message uses the same registry
     * host and port.
     */
    private String host;
    private int port;
    /**
     * Null means no usable stub: it starts null unless the constructor connected, and
     * processRemoteException and a failed login replay reset it to null so refreshRemoteService
     * connects again.
     */
    private EngineServiceRemote engineServiceRemote;
    /**
     * The last UserLogin the server accepted, replayed by refreshRemoteService after each
     * reconnection; it is set only after a login call returns without error, so a rejected attempt
     * keeps the earlier credentials.
     */
    private UserLogin authenticatedUserLogin;
    
    /**
     * Connects at once, so an unreachable or unbound registry makes this constructor throw a
     * RuntimeException.
     */
    public RmiEngineService(String host, int port) {
        this(host,port,true);
    }
    
    public RmiEngineService(String host, int port, boolean imediateConnection) {
        this.host = host;
        this.port = port;

        // When false, no network call happens here and the first public method call connects
        // through refreshRemoteService, which turns failures into EngineException instead.
        if (imediateConnection) {
            connectRemoteService();
        }

        // A newly built client has no stored login, so no login is replayed until login has
        // succeeded on it.
        authenticatedUserLogin = null;
    }

    /**
     * Looks up the stub and stores it in engineServiceRemote; on any failure the field keeps its
     * previous value and an unchecked RuntimeException with a host-specific message is thrown.
     */
    private void connectRemoteService() {

        // The {1,number,#} pattern prints the port without grouping, so port 1099 is logged as
        // 1099 rather than 1,099; the doubled quotes print as single quotes.
        logger.log(Level.INFO, "Connecting Jalvelio Remote Service ''{0}:{1,number,#}''", new Object[]{host, port});

        try {
            // getRegistry opens no connection by itself; the first contact with the registry, over
            // sockets from SimpleSslRMIClientSocketFactory, happens in lookup.
            Registry registry = LocateRegistry.getRegistry(host, port, new SimpleSslRMIClientSocketFactory());
            // The cast succeeds only if the object bound under this name implements
            // EngineServiceRemote; otherwise a ClassCastException falls to the generic catch
            // below.
            engineServiceRemote = (EngineServiceRemote) registry.lookup("EngineService");

            logger.log(Level.INFO, "Jalvelio Remote Service ''{0}:{1,number,#}'' connected.", new Object[]{host, port});
        } catch (UnknownHostException ex) {
            // The specific RMI exceptions are caught before the generic Exception so each gets its
            // own message; all become unchecked RuntimeException, which refreshRemoteService wraps
            // in EngineException.
            throw new RuntimeException("O host '" + host + "' não foi encontrado.", ex);
        } catch (NotBoundException ex) {
            throw new RuntimeException("Nenhum serviço Jalvelio está em operação no host '" + host + ":" + port + "'.");
        } catch (ConnectException ex) {
            throw new RuntimeException("Erro na tentativa de conectar ao host '" + host + ":" + port + "'.", ex);
        } catch (Exception ex) {
            throw new RuntimeException("Erro na conexão com o host '" + host + ":" + port + "'.", ex);
        }
    }

    /**
     * Always throws, so the return after the catch block in every caller is never reached and
     * exists only to satisfy the compiler.
     */
    private void processRemoteException(RemoteException ex) throws EngineException {

        // An EngineServiceRemoteException means the engine reported an error over a working
        // connection, so its EngineException is rethrown and the stub is kept.
        if (ex instanceof EngineServiceRemoteException) {
            throw ((EngineServiceRemoteException) ex).getCause();
        } else if (ex instanceof ServerException && ((ServerException) ex).getCause() instanceof EngineServiceRemoteException) {
            // RMI delivers a RemoteException thrown inside a server method wrapped in a
            // ServerException, so a remote EngineServiceRemoteException arrives two levels deep
            // and this line throws the innermost EngineException.
            throw ((EngineServiceRemoteException) ex.getCause()).getCause();
        }

        logger.log(Level.SEVERE, "Falha na comunicação com o serviço.", ex);
        // Any other RemoteException is treated as a broken connection: dropping the stub makes the
        // next refreshRemoteService reconnect and log in again.
        engineServiceRemote = null;
        throw new EngineException("Falha na comunicação com o serviço.", ex);
    }

    /**
     * Called first by every public method; it does nothing while a stub is held.
     */
    private void refreshRemoteService() throws EngineException {
        if (engineServiceRemote == null) {
            try {
                connectRemoteService();
            } catch (Exception ex) {
                // The RuntimeException from connectRemoteService becomes a checked EngineException
                // here, so callers of the public methods see only EngineException.
                throw new EngineException("Erro na conexão com o serviço.", ex);
            }
        
            // Only a client that logged in before is logged in again; one that never called login
            // reconnects with no login call.
            if (authenticatedUserLogin != null) {
                try {
                    // Replays the stored credentials on the new stub; login calls
                    // refreshRemoteService again, which returns at once because
                    // connectRemoteService has already set the field, so this does not recurse.
                    login(authenticatedUserLogin);
                } catch (EngineException ex) {
                    // Resetting the stub after a failed replay keeps the connection that never
                    // completed its login out of use; the next call repeats both connect and
                    // login.
                    engineServiceRemote = null;
                    throw ex;
                } catch (Exception ex) {
                    // Catches unchecked failures from the replay, which processRemoteException
                    // does not handle.
                    engineServiceRemote = null;
                    throw new EngineException("Erro na autenticação com o serviço.", ex);
                }
            }
        }
    }

    /**
     * For example, if the network drops, getName receives a ConnectException,
     * processRemoteException logs it, clears the stub and throws EngineException; the following
     * call reconnects, replays the login and then asks for the name.
     */
    @Override
    public String getName() throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getName();
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public ListMap<ModelInfo> getModelInfos() throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getModelInfos();
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public ModelInfo getModelInfo(String id) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getModelInfo(id);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public Model getModel(String id) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getModel(id);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public String startSession(SessionConfig config) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.startSession(config);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    /**
     * The generic remote result type is inferred as DataInfo from this return, so no explicit cast
     * is written.
     */
    @Override
    public DataInfo getSessionDataInfo(String sessionTicket) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getSessionDataInfo(sessionTicket);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public void endSession(String sessionTicket) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.endSession(sessionTicket);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public Object[] loadElement(String sessionTicket, String elementId, String[] fieldsToLoadIds, Object elementId2Load) throws EngineException {
        refreshRemoteService();
        
        try {
            return engineServiceRemote.loadElement(sessionTicket, elementId, fieldsToLoadIds, elementId2Load);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
        
        return null;
    }    

    /**
     * T is chosen by the caller and checked only where the result is assigned; this method passes
     * the result through without inspecting it.
     */
    @Override
    public <T extends OperationResult> T executeOperation(Operation operation) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.executeOperation(operation);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    /**
     * Each cancelTask overload forwards to the remote overload with the same parameters.
     */
    @Override
    public void cancelTask(String taskTicket) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.cancelTask(taskTicket);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

    }

    @Override
    public void cancelTask(String sessionTicket, String taskTicket) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.cancelTask(sessionTicket, taskTicket);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public ModelResult createNewModel(Model model) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.createNewModel(model);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public ListMap<EventHeader> getEventHeaders() throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getEventHeaders();
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public EventSnapshot getEventSnapshot(String eventTicket) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getEventSnapshot(eventTicket);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public MemoryData loadElementData(String sessionTicket, String elementId, String[] fieldsToLoadIds, Object elementId2Load) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.loadElementData(sessionTicket, elementId, fieldsToLoadIds, elementId2Load);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public ModelResultStatus removeModel(String modelId) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.removeModel(modelId);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public String startTask(String sessionTicket, String taskId, TaskConfig config) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.startTask(sessionTicket, taskId, config);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public ModelResult updateModel(Model model, int saveOptions) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.updateModel(model, saveOptions);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public void removeUser(String userId) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.removeUser(userId);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public UserInfo addUser(UserInfo user, String password) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.addUser(user, password);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public UserInfo updateUser(UserInfo user) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.updateUser(user);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public void updateUserPassword(String userId, String newPassword) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.updateUserPassword(userId, newPassword);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public void removeUserGroup(String userGroupId) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.removeUserGroup(userGroupId);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public void addUserGroup(UserGroup userGroup) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.addUserGroup(userGroup);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

    }

    @Override
    public void updateUserGroup(UserGroup userGroup) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.updateUserGroup(userGroup);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public ListMap<UserInfo> getUserInfos() throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getUserInfos();
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public ListMap<UserGroup> getUserGroups() throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getUserGroups();
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public UserInfo login(UserLogin userLogin) throws EngineException {
        refreshRemoteService();

        try {
            UserInfo userInfo = engineServiceRemote.login(userLogin);
            // Stored only after the remote call returns, so credentials the server rejects are
            // never replayed on reconnection and the earlier login stays in place.
            authenticatedUserLogin = userLogin;
            return userInfo;
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public List<FileInfo> listRepositoryFiles(String directoryPath, FileScope fileScope, int depth) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.listRepositoryFiles(directoryPath, fileScope, depth);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public RepositoryStreamFactory getRepositoryStreamFactory(String filePath) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getRepositoryStreamFactory(filePath);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    @Override
    public void deleteRepositoryFile(String fileName) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.deleteRepositoryFile(fileName);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public boolean repositoryFileExists(String fileName) throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.repositoryFileExists(fileName);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        // The false here is never returned, since processRemoteException always throws; a
        // communication failure surfaces as an EngineException, never as a false answer.
        return false;
    }

    @Override
    public void renameRepositoryFile(String currentName, String newName) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.renameRepositoryFile(currentName, newName);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public void moveRepositoryFile(String currentName, String destName) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.moveRepositoryFile(currentName, destName);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public void createRepositoryDirectory(String dirName) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.createRepositoryDirectory(dirName);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public RepositoryInfo getRepositoryInfo() throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getRepositoryInfo();
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }

        return null;
    }

    /**
     * The schedule methods follow the same refresh, call and translate sequence with no local
     * caching, so each call reaches the server.
     */
    @Override
    public ListMap<TaskScheduleInfo> getTaskScheduleInfos() throws EngineException {
        refreshRemoteService();
        
        try {
            return engineServiceRemote.getTaskScheduleInfos();
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
        
        return null;
    }

    @Override
    public TaskSchedule getTaskSchedule(String taskScheduleId) throws EngineException {
        refreshRemoteService();
        
        try {
            return engineServiceRemote.getTaskSchedule(taskScheduleId);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
        
        return null;
    }

    @Override
    public TaskScheduleInfo saveTaskSchedule(TaskSchedule taskSchedule) throws EngineException {
        refreshRemoteService();
        
        try {
            return engineServiceRemote.saveTaskSchedule(taskSchedule);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
        
        return null;
    }

    @Override
    public void removeTaskSchedule(String taskScheduleId) throws EngineException {
        refreshRemoteService();
        
        try {
            engineServiceRemote.removeTaskSchedule(taskScheduleId);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }

    @Override
    public EnginePermissionsInfo getPermissionsInfo() throws EngineException {
        refreshRemoteService();

        try {
            return engineServiceRemote.getPermissionsInfo();
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
        
        return null;
    }

    /**
     * The local and remote names differ: clearStorageData forwards to removeStorage with the same
     * model id.
     */
    @Override
    public void clearStorageData(String modelId) throws EngineException {
        refreshRemoteService();

        try {
            engineServiceRemote.removeStorage(modelId);
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
    }
    
    @Override
    public NodeSerializer<InternalDatabaseConnection> getNewInternalDatabaseConnection() throws EngineException {
        // As in every other method, refreshing first can open a connection and replay the login
        // before the request is sent.
        refreshRemoteService();

        try {
            return engineServiceRemote.getNewInternalDatabaseConnection();
        } catch (RemoteException ex) {
            processRemoteException(ex);
        }
        
        return null;
    }
}
