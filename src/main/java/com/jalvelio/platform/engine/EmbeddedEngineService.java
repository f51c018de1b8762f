/*
 * Runs an Engine inside the same process and exposes it through the EngineService interface. The
 * constructor builds the engine from the configuration, and start, stop and halt pass lifecycle
 * control straight to it. Most model, user, operation, task configuration and event snapshot calls
 * run their arguments and results through SerialUtil.clone. Repository, schedule, permission,
 * storage and session data calls pass objects to and from the engine unchanged. Listing and
 * managing users and groups is not offered, apart from login and getUserGroups; those methods
 * throw UnsupportedOperationException.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.engine.JobGroupNotAllowedException;
import com.jalvelio.platform.core.engine.ModelResult;
import com.jalvelio.platform.core.engine.ModelResultStatus;
import com.jalvelio.platform.core.engine.ParallelTasksNotAllowedException;
import com.jalvelio.platform.core.engine.TaskNotRunningException;
import com.jalvelio.platform.core.engine.TasksAreRunningException;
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
import com.jalvelio.platform.util.SerialUtil;

import java.util.List;

public class EmbeddedEngineService implements EngineService {

    /**
     * This one engine instance serves every call on this service for its whole lifetime.
     */
    private final Engine engine;

    public EmbeddedEngineService(EngineConfiguration configuration) {
        // The engine is only built here. Starting it is a separate call to start().
        this.engine = new Engine(configuration);
    }

    public void start() throws InvalidStateEngineException, EngineException {
        engine.start();
    }

    /**
     * Only stop declares TasksAreRunningException. halt below declares only EngineException.
     */
    public void stop() throws TasksAreRunningException, EngineException {
        engine.stop();
    }

    public void halt() throws EngineException {
        engine.halt();
    }

    public String getName() {
        return engine.getName();
    }

    public UserInfo login(UserLogin userLogin) throws EngineException {
        // The login is run through SerialUtil.clone before the engine receives it, and the
        // UserInfo the engine returns is run through it again before the caller gets it. Models,
        // operations and similar calls below follow the same pattern on the way in and on the way
        // out.
        return SerialUtil.clone(engine.login(SerialUtil.clone(userLogin)));
    }

    public ListMap<UserInfo> getUserInfos() {
        // User listing, and every user and group change method below, throws
        // UnsupportedOperationException whatever its arguments, so callers of this service can
        // only log in and read groups.
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    public ListMap<UserGroup> getUserGroups() throws EngineException {
        // There is no argument here, so only the result goes through SerialUtil.clone.
        return SerialUtil.clone(engine.getUserGroups());
    }

    public UserInfo addUser(UserInfo user, String password) {
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    public UserInfo updateUser(UserInfo user) {
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    public void updateUserPassword(String userId, String newPassword) throws EngineException {
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    public void removeUser(String userId) {
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    public void addUserGroup(UserGroup group) {
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    public void updateUserGroup(UserGroup group) {
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    public void removeUserGroup(String groupId) {
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    public ModelResult createNewModel(Model model) throws InvalidStateEngineException, EngineException {
        return SerialUtil.clone(engine.createNewModel(SerialUtil.clone(model)));
    }

    public ModelResultStatus removeModel(String modelId) throws InvalidStateEngineException, EngineException {
        // The status is returned directly without SerialUtil.clone, unlike the result of
        // createNewModel above.
        return engine.removeModel(modelId);
    }

    public ListMap<ModelInfo> getModelInfos() throws InvalidStateEngineException, EngineException {
        return SerialUtil.clone(engine.getModelInfos());
    }

    public ListMap<EventHeader> getEventHeaders() throws InvalidStateEngineException, EngineException {
        // The event headers come back without SerialUtil.clone, unlike the model infos listed just
        // above.
        return engine.getEventHeaders();
    }

    public Model getModel(String modelId) throws InvalidStateEngineException, EngineException {
        return SerialUtil.clone(engine.getModel(modelId));
    }

    public ModelResult updateModel(Model model, int version) throws InvalidStateEngineException, TasksAreRunningException, EngineException {
        // The version number goes to the engine unchanged, next to the model that has been through
        // SerialUtil.clone. Any comparison against the stored version happens inside the engine.
        return SerialUtil.clone(engine.updateModel(SerialUtil.clone(model), version));
    }

    public String startTask(String modelId, String taskId, TaskConfig taskConfig) throws InvalidStateEngineException, JobGroupNotAllowedException, ParallelTasksNotAllowedException, EngineException {
        // Only the task configuration goes through SerialUtil.clone. The execution id string the
        // engine returns is passed back as it is.
        return engine.startTask(modelId, taskId, SerialUtil.clone(taskConfig));
    }

    public void cancelTask(String taskExecutionId) throws InvalidStateEngineException, TaskNotRunningException, EngineException {
        engine.cancelTask(taskExecutionId);
    }

    /**
     * This overload names the task by model and task id rather than by the execution id returned
     * from startTask.
     */
    public void cancelTask(String modelId, String taskId) throws InvalidStateEngineException, TaskNotRunningException, EngineException {
        engine.cancelTask(modelId, taskId);
    }

    public EventSnapshot getEventSnapshot(String eventTicket) throws InvalidStateEngineException, EngineException {
        return SerialUtil.clone(engine.getEventSnapshot(eventTicket));
    }

    public <T extends OperationResult> T executeOperation(Operation operation) throws InvalidStateEngineException, EngineException {
        // The cast to T is unchecked. If the caller expects the wrong result type, the
        // ClassCastException appears at the caller's assignment, not here.
        return (T) SerialUtil.clone(engine.executeOperation(SerialUtil.clone(operation)));
    }

    public String startSession(SessionConfig sessionConfig) throws InvalidStateEngineException, EngineException {
        return engine.startSession(SerialUtil.clone(sessionConfig));
    }

    public <T extends DataInfo> T getSessionDataInfo(String sessionId) throws InvalidStateEngineException, EngineException {
        // The same unchecked generic return applies here, and the result is passed back without
        // SerialUtil.clone.
        return engine.getSessionDataInfo(sessionId);
    }

    public void endSession(String sessionTicket) throws InvalidStateEngineException, EngineException {
        engine.endSession(sessionTicket);
    }

    public ModelInfo getModelInfo(String modelId) throws EngineException {
        // A single model info is returned directly, while getModelInfos above runs its list
        // through SerialUtil.clone.
        return engine.getModelInfo(modelId);
    }

    public Object[] loadElement(String modelId, String structElementId, String[] orderedFilteredFieldIds, Object filterValue) throws EngineException {
        // From here to the end of the class, every call passes its arguments and results straight
        // through. Arrays, file listings, streams, schedules and permissions reach the caller
        // exactly as the engine returns them.
        return engine.loadElement(modelId, structElementId, orderedFilteredFieldIds, filterValue);
    }

    public MemoryData loadElementData(String modelId, String structElementId, String[] fields, Object filterValue) throws EngineException {
        return engine.loadElementData(modelId, structElementId, fields, filterValue);
    }

    public List<FileInfo> listRepositoryFiles(final String startDirectory, FileScope scope, int maxDepth) throws EngineException {
        return engine.listRepositoryFiles(startDirectory, scope, maxDepth);
    }

    public RepositoryStreamFactory getRepositoryStreamFactory(String filePath) throws EngineException {
        return engine.getRepositoryStreamFactory(filePath);
    }

    public void deleteRepositoryFile(String filePath) throws EngineException {
        engine.deleteRepositoryFile(filePath);
    }

    public boolean repositoryFileExists(String filePath) throws EngineException {
        return engine.repositoryFileExists(filePath);
    }

    public void renameRepositoryFile(String filePath, String newFilePath) throws EngineException {
        engine.renameRepositoryFile(filePath, newFilePath);
    }

    public void moveRepositoryFile(String filePath, String newDirectoryPath) throws EngineException {
        engine.moveRepositoryFile(filePath, newDirectoryPath);
    }

    public void createRepositoryDirectory(String directoryPath) throws EngineException {
        engine.createRepositoryDirectory(directoryPath);
    }

    public RepositoryInfo getRepositoryInfo() throws EngineException {
        return engine.getRepositoryInfo();
    }

    public ListMap<TaskScheduleInfo> getTaskScheduleInfos() throws EngineException {
        return engine.getTaskScheduleInfos();
    }

    public TaskSchedule getTaskSchedule(String scheduleId) throws EngineException {
        return engine.getTaskSchedule(scheduleId);
    }

    public TaskScheduleInfo saveTaskSchedule(TaskSchedule schedule) throws EngineException {
        // The schedule is handed to the engine without SerialUtil.clone, unlike the task
        // configuration in startTask.
        return engine.saveTaskSchedule(schedule);
    }

    public void removeTaskSchedule(String scheduleId) throws EngineException {
        engine.removeTaskSchedule(scheduleId);
    }

    public EnginePermissionsInfo getPermissionsInfo() throws EngineException {
        return engine.getPermissionsInfo();
    }

    public void clearStorageData(String modelId) throws EngineException {
        engine.clearStorageData(modelId);
    }

    public NodeSerializer<InternalDatabaseConnection> getNewInternalDatabaseConnection() throws EngineException {
        return engine.getNewInternalDatabaseConnection();
    }
}
