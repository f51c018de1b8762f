/*
 * Declares the engine's service contract that client layers call, with no behavior of its own. Its
 * methods cover login and the administration of users and groups, model creation, update and
 * lookup, events, starting and cancelling tasks, operations, element loading, data sessions,
 * repository files, task schedules, permission info and clearing storage. Every method declares
 * EngineException, and the more specific exceptions from this package that appear here are
 * subclasses of it. Named collections mostly come back as ListMap, while repository listings use
 * List.
 */
package com.jalvelio.platform.core.engine;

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
import com.jalvelio.platform.core.runtime.repository.FileAlreadyExistsServiceException;
import com.jalvelio.platform.core.runtime.repository.FileInfo;
import com.jalvelio.platform.core.runtime.repository.FileScope;
import com.jalvelio.platform.core.runtime.repository.NoSuchFileServiceException;
import com.jalvelio.platform.core.runtime.repository.RepositoryInfo;
import com.jalvelio.platform.core.runtime.task.TaskConfig;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskScheduleInfo;
import com.jalvelio.platform.core.security.auth.UserGroup;
import com.jalvelio.platform.core.security.auth.UserInfo;
import com.jalvelio.platform.core.security.auth.UserLogin;
import com.jalvelio.platform.util.ListMap;

import java.util.List;

/**
 * O serviço principal de um engine. Ponto de entrada para todas as camadas de cliente.
 */
public interface EngineService {

    String getName() throws EngineException;

    UserInfo login(UserLogin userLogin) throws EngineException;

    ListMap<UserInfo> getUserInfos() throws EngineException;

    ListMap<UserGroup> getUserGroups() throws EngineException;

    /**
     * The password goes as a separate argument rather than inside the UserInfo; updateUser takes
     * no password, and password changes go through updateUserPassword.
     */
    UserInfo addUser(UserInfo userInfo, String password) throws EngineException;

    UserInfo updateUser(UserInfo newUserInfo) throws EngineException;

    void updateUserPassword(String userName, String newPassword) throws EngineException;

    void removeUser(String userName) throws EngineException;

    void addUserGroup(UserGroup userGroup) throws EngineException;

    void updateUserGroup(UserGroup newUserGroup) throws EngineException;

    void removeUserGroup(String userGroupName) throws EngineException;

    /**
     * To handle a duplicate name apart from other failures, catch ModelNameExistsException before
     * EngineException, because Java rejects a subclass catch placed after its superclass.
     */
    ModelResult createNewModel(Model model) throws EngineException, ModelNameExistsException;

    /**
     * Returns a bare ModelResultStatus, OK or WEB_NOT_UPDATED, rather than a full ModelResult.
     */
    ModelResultStatus removeModel(String modelName) throws EngineException;

    Model getModel(String modelName) throws EngineException;

    ModelInfo getModelInfo(String modelName) throws EngineException;

    ListMap<ModelInfo> getModelInfos() throws EngineException;

    ListMap<EventHeader> getEventHeaders() throws EngineException;

    EventSnapshot getEventSnapshot(String eventName) throws EngineException;

    ModelResult updateModel(Model model, int contentDepth) throws EngineException, ModelNameExistsException;

    /**
     * Permission refusals arrive as JobGroupNotAllowedException or
     * ParallelTasksNotAllowedException, and getPermissionsInfo exposes jobGroupAllowed and
     * parallelTasksAllowed flags that a client can read beforehand.
     */
    String startTask(String modelName, String taskType, TaskConfig taskConfig) throws JobGroupNotAllowedException, ParallelTasksNotAllowedException, EngineException;

    /**
     * Only the overload taking a userName declares TaskNotRunningException.
     */
    void cancelTask(String taskId, String userName) throws TaskNotRunningException, EngineException;

    void cancelTask(String taskId) throws EngineException;

    <T extends OperationResult> T executeOperation(Operation operation) throws EngineException;

    Object[] loadElement(String elementName, String modelName, String[] userGroups, Object parameters) throws EngineException;

    MemoryData loadElementData(String elementName, String modelName, String[] userGroups, Object parameters) throws EngineException;

    String startSession(SessionConfig sessionConfig) throws EngineException;

    <T extends DataInfo> T getSessionDataInfo(String sessionId) throws EngineException;

    void endSession(String sessionId) throws EngineException;

    /**
     * Declares NoSuchFileServiceException, as do the delete, rename and move methods, while
     * createRepositoryDirectory declares FileAlreadyExistsServiceException instead.
     */
    List<FileInfo> listRepositoryFiles(String directoryPath, FileScope fileScope, int depth) throws NoSuchFileServiceException, EngineException;

    RepositoryStreamFactory getRepositoryStreamFactory(String filePath) throws EngineException;

    void deleteRepositoryFile(String filePath) throws NoSuchFileServiceException, EngineException;

    boolean repositoryFileExists(String path) throws EngineException;

    void renameRepositoryFile(String filePath, String newName) throws NoSuchFileServiceException, EngineException;

    void moveRepositoryFile(String filePath, String destinationPath) throws NoSuchFileServiceException, EngineException;

    void createRepositoryDirectory(String directoryPath) throws FileAlreadyExistsServiceException, EngineException;

    RepositoryInfo getRepositoryInfo() throws EngineException;

    ListMap<TaskScheduleInfo> getTaskScheduleInfos() throws EngineException;

    TaskSchedule getTaskSchedule(String scheduleName) throws EngineException;

    TaskScheduleInfo saveTaskSchedule(TaskSchedule taskSchedule) throws EngineException;

    void removeTaskSchedule(String scheduleName) throws EngineException;

    /**
     * EnginePermissionsInfo holds the expiration date, memory limit and the schedule, parallel
     * task and job group flags in final fields.
     */
    EnginePermissionsInfo getPermissionsInfo() throws EngineException;

    void clearStorageData(String modelName) throws EngineException;

    NodeSerializer<InternalDatabaseConnection> getNewInternalDatabaseConnection() throws EngineException;
}
