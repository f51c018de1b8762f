/*
 * Opens an embedded engine in a given work directory and offers helpers that build models the way
 * the UI would: a model with internal JDBC storage, entities whose first field is the key,
 * delimited text files, and data flows that load them. The constructor loads the runtime module,
 * builds the configuration with a permissions object made by reflection, and starts the service;
 * close halts it, so use the class in try-with-resources. The helpers only change the in-memory
 * model until save sends it to the engine. After that, run and waitEnd execute tasks and rows
 * reads records back.
 */
package com.jalvelio.platform.engine;

import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.connection.jdbc.DatabaseType;
import com.jalvelio.platform.core.node.connection.jdbc.InternalDatabaseConnection;
import com.jalvelio.platform.core.node.element.Calculation;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntityModificationDate;
import com.jalvelio.platform.core.node.element.ValueAttribute;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.storage.JdbcStorage;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataLink;
import com.jalvelio.platform.core.node.task.dataflow.input.FileDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.FileInputField;
import com.jalvelio.platform.core.node.task.dataflow.input.VariableTextFileType;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementDataOutput;
import com.jalvelio.platform.core.node.task.dataflow.output.ElementFieldMapping;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.element.ListElementSessionConfig;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.runtime.JalvelioRuntimeModule;
import com.jalvelio.platform.util.config.Config;
import com.jalvelio.platform.util.module.ModuleManager;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Engine embutido como o Workbench o abre (WorkbenchEngineServiceManager.open), num diretório de
 * trabalho temporário, sem licença.
 */
public final class TestEngine implements AutoCloseable {

    /**
     * Root for the cache and log directories, generated text files and anything made by mkdir.
     */
    private final File work;
    public final EmbeddedEngineService service;

    public TestEngine(File work) throws Exception {
        this(work, DatabaseType.DERBY_EMBEDDED);
    }

    public TestEngine(File work, DatabaseType internalDatabase) throws Exception {
        this.work = work;
        // Loaded on every construction, before the configuration and service are built.
        ModuleManager.loadModule(JalvelioRuntimeModule.class.getName(), new Config());
        // The permissions class is found by name and its no-arg constructor made accessible, so it
        // need not be visible from this package. The instance must implement EnginePermissions or
        // the cast below throws ClassCastException.
        Constructor<?> c = Class.forName("com.jalvelio.platform.workbench.WorkbenchPermissions").getDeclaredConstructor();
        c.setAccessible(true);
        EngineConfiguration configuration = new EngineConfiguration((EnginePermissions) c.newInstance());
        configuration.setEngineName("Jalvelio Workbench");
        // With authentication off, calls on the service need no login first.
        configuration.setAuthenticationEnabled(false);
        configuration.setWorkDirectory(work);
        configuration.setCacheDirectory(mkdir("cache"));
        configuration.setLogDirectory(mkdir("logs"));
        // The configuration takes the enum constant's name, for example DERBY_EMBEDDED.
        configuration.setInternalDatabase(internalDatabase.name());
        service = new EmbeddedEngineService(configuration);
        service.start();
    }

    /**
     * The result of mkdirs is ignored, so an existing directory of that name is simply returned
     * and reused.
     */
    public File mkdir(String name) {
        File dir = new File(work, name);
        dir.mkdirs();
        return dir;
    }

    /** Novo modelo com armazenamento interno, como o ModelBuilderDialog o cria. */
    public Model newModel(String name) throws Exception {
        // The model gets one internal database connection from the engine, registered in its
        // connections and shared with a JdbcStorage. createNewModel registers it on the engine,
        // and later edits reach the engine only through save.
        Model model = NodeBuilder.createDefaultInstance(Model.class);
        model.setName(name);
        model.setPersistenceName(name);
        InternalDatabaseConnection connection = service.getNewInternalDatabaseConnection().getNode();
        model.getConnections().getJdbcConnections().add(connection);
        JdbcStorage storage = NodeBuilder.createDefaultInstance(JdbcStorage.class);
        storage.setJdbcConnection(connection);
        model.setStorage(storage);
        service.createNewModel(model);
        return model;
    }

    public Entity addEntity(Model model, String name, String... fieldNames) {
        Entity entity = NodeBuilder.createDefaultInstance(Entity.class);
        entity.setName(name);
        model.getEntities().add(entity);
        for (String fieldName : fieldNames) {
            // Only fields named like the first name become keys. For addEntity(m, "Cliente",
            // "Codigo", "Descricao"), Codigo is the key and Descricao is not; a repeated first
            // name would mark both copies as keys. With no field names the loop never runs, so
            // fieldNames[0] is never read.
            addField(entity, fieldName).setKey(fieldName.equals(fieldNames[0]));
        }
        return entity;
    }

    public ValueAttribute addField(Entity entity, String name) {
        ValueAttribute field = NodeBuilder.createDefaultInstance(ValueAttribute.class);
        field.setName(name);
        entity.getFieldGroup().add(field);
        return field;
    }

    /** Arquivo delimitado com cabeçalho "Codigo;Descricao" e as linhas pedidas. */
    public File textFile(String name, int rows) throws Exception {
        // The file goes into the work directory under the fixed header, so rows = 3 gives four
        // lines: the header, then "1;Item 1" through "3;Item 3". An existing file of that name is
        // overwritten.
        File file = new File(work, name);
        try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
            writer.println("Codigo;Descricao");
            for (int i = 1; i <= rows; i++) {
                writer.println(i + ";Item " + i);
            }
        }
        return file;
    }

    /** Fluxo de dados que lê um arquivo texto delimitado (com cabeçalho) para a entidade. */
    public DataFlow addLoadFlow(Model model, Entity entity, File file) {
        // The flow is added to the model's tasks, with the file input and entity output steps
        // joined by a single link.
        DataFlow flow = addTask(model, DataFlow.class, "Carga " + entity.getName());
        FileDataInput input = NodeBuilder.createDefaultInstance(FileDataInput.class);
        input.setName("Arquivo");
        flow.getSteps().add(input);
        input.setFileType(NodeBuilder.createDefaultInstance(VariableTextFileType.class));
        input.setPathPattern(file.getAbsolutePath());
        ElementDataOutput output = NodeBuilder.createDefaultInstance(ElementDataOutput.class);
        output.setName("Entidade");
        flow.getSteps().add(output);
        output.setElement(entity);
        flow.getLinks().add(DataLink.createInstance(input, output));
        // One input field is added per loadable leaf field and named after it. The header written
        // by textFile uses the same names as the fields the tests create.
        for (ElementField field : entity.getFields(Element.FieldScope.LEAF)) {
            if (isLoadable(field)) {
                FileInputField inputField = input.addInputField();
                inputField.setName(field.getName());
                ElementFieldMapping mapping = NodeBuilder.createDefaultInstance(ElementFieldMapping.class);
                output.getMappings().add(mapping);
                mapping.setField(inputField);
                mapping.setElementField(field);
            }
        }
        return flow;
    }

    /** Campos gravados pela carga: nem data de atualização nem campos calculados. */
    private static boolean isLoadable(ElementField field) {
        // Walks up the parent chain, so a field nested under a calculation or a modification date
        // is skipped as well, not only such a field itself.
        for (ElementField f = field; f != null; f = f.getParentField()) {
            if (f instanceof Calculation || f instanceof EntityModificationDate) {
                return false;
            }
        }
        return true;
    }

    public void save(Model model) throws Exception {
        // The version is fetched from the engine right before the update, so the update always
        // uses the version the engine holds now rather than one remembered here.
        service.updateModel(model, service.getModelInfo(model.getId()).getVersion());
    }

    public <T extends Task> T addTask(Model model, Class<T> taskClass, String name) {
        T task = NodeBuilder.createDefaultInstance(taskClass);
        task.setName(name);
        model.getTasks().add(task);
        return task;
    }

    /** Executa a tarefa e espera o seu fim. */
    public TaskInfo run(Model model, Task task) throws Exception {
        // startTask returns a ticket, and waitEnd polls the event snapshot under that ticket.
        return waitEnd(service.startTask(model.getId(), task.getId(), null));
    }

    public TaskInfo waitEnd(String ticket) throws Exception {
        // Polls every 100 ms up to 600 times, about a minute. It returns the first snapshot whose
        // status is not INITIAL, RUNNING or CANCELING, so SUCCESS, CANCELED or any other end
        // status. If none is reached it throws, naming the ticket.
        for (int i = 0; i < 600; i++) {
            TaskInfo info = (TaskInfo) service.getEventSnapshot(ticket).getEventInfo();
            EventStatus status = info.getStatus();
            if (status != EventStatus.INITIAL && status != EventStatus.RUNNING && status != EventStatus.CANCELING) {
                return info;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("Tarefa não terminou: " + ticket);
    }

    /** Registros da entidade, lidos por uma sessão de lista como a tabela do aplicativo. */
    public List<Object[]> rows(Model model, Entity entity) throws Exception {
        // The session reads all leaf fields of the entity with no filter.
        String ticket = service.startSession(new ListElementSessionConfig(model.getId(), entity,
                entity.getFields(Element.FieldScope.LEAF), 1000, (Filter) null));
        try {
            return ((FieldValuesDataInfo) service.getSessionDataInfo(ticket)).getFieldValuesList();
        } finally {
            service.endSession(ticket);
        }
    }

    @Override
    public void close() throws Exception {
        // Halts the embedded service only; the work directory and its files are left for the
        // caller.
        service.halt();
    }
}
