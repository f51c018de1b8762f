package com.jalvelio.platform.core.runtime.task;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalvelio.platform.core.runtime.EventInfo;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.RandomGuid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Classe {@code TaskInfo} representa as informações relacionadas a uma tarefa.
 *
 */
public final class TaskInfo
        extends AbstractNoListenerIdentifiable
        implements EventInfo, Identifiable, Serializable {

    // Data members

    // Associated model id
    @Expose
    private String modelId;
    // Task id
    @Expose
    private String taskId;
    // Instance unique id
    @Expose
    private String ticket;
    // Task name
    @Expose
    private String name;
    // Source
    @Expose
    private String source;
    // Task start and end times
    @Expose
    private Date time;
    @Expose
    private Date endTime;
    // Task status
    @Expose
    private EventStatus status;
    @Expose
    private String statusText;
    @Expose
    private List<TaskLog> logs;
    // Child task infos
    @Expose
    @SerializedName("tasks")
    private ListMap<TaskInfo> childTaskInfos;
    // Read only view of the child task infos
    private ListMap<TaskInfo> unmodifiableChildTaskInfos;
    // Monitor control flags
    private Boolean cancelRequested;
    // Parent info
    private TaskInfo parent;
    @Expose
    private static final String type = "TASK";

    /**
     * Inicializa uma instância da classe {@code TaskInfo}.
     *
     * @param source Origem da tarefa
     * @param name Primeira etapa de identificação da tarefa em execução.
     * @param modelId Identidade do modelo associado
     * @param taskId Identidade da tarefa
     */
    public TaskInfo(
            String source, String name,
            String modelId, String taskId) {

        // Initialize parent class.	
        super();

        // General initializations.
        this.source = source;
        this.name = name;
        this.modelId = modelId;
        this.taskId = taskId;

        // Status.
        status = EventStatus.INITIAL;
        // Every new info starts INITIAL, the only status from which setStatus accepts RUNNING.
        statusText = "Parado";

        // Child task infos
        childTaskInfos = new ArrayListMap<>();
        // Built once here over childTaskInfos. getChildTaskInfos returns this same object on every
        // call.
        unmodifiableChildTaskInfos = ListMaps.unmodifiableListMap(childTaskInfos);

        // General flags.
        cancelRequested = Boolean.FALSE;

        // Logs.
        logs = new ArrayList<TaskLog>();
        cachedReadOnlyLogs = null;

        // Time.
        this.time = null;
        this.endTime = null;

        // Initialize the ticket
        ticket = null;

        // Creates the update lock object
        updateLock = new Object();

        // Starts parent as null
        parent = null;
    }

    // Update lock object
    private transient Object updateLock;

    /**
     * Retorna objeto utilizado como trava para execução segura juntamente com o ticket da tarefa.
     * @return Trava para proteção de threads na modificação dos valores da instância.
     */
    protected Object getUpdateLock() {
        
        // Shared with logs and subtasks once setUpdateLock or addChildTaskInfo has run. It is
        // transient and is recreated on deserialization.
        return updateLock;
    }

    /**
     * Atualiza objeto utilizado como trava para execução segura juntamente com o ticket da tarefa.
     */
    protected void setUpdateLock(Object updateLock) {
        
        // Atualiza objeto de trava para o objeto passado.
        this.updateLock = updateLock;
        
        // Propaga atualização a todos os logs dessa tarefa.
        for (TaskLog log : logs) {

            // Logs take the same lock, so their setters and this task's updates exclude each
            // other.
            log.setUpdateLock(updateLock);
        }
        
        // Atualiza objeto de trava em todas as subtarefas.
        for (TaskInfo task : childTaskInfos) {

            // Recurses, so grandchildren and their logs switch to this lock as well.
            task.setUpdateLock(updateLock);
        }
    }

    /**
     * Retorna a origem associada à tarefa.
     *
     * @return Origem da tarefa.
     */
    @Override
    public String getSource() {

        return source;
    }

    /**
     * Configura a origem associada a tarefa.
     * @param source Origem da tarefa
     */
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getModelId() {

        return modelId;
    }

    /**
     * Configura o identificador do modelo associado ao monitor de tarefa.
     *
     * @param modelId Identificador do modelo.
     */
    public void setModelId(String modelId) {

        this.modelId = modelId;
    }

    /**
     * Retorna o identificador único da instância de monitoramento.
     *
     * @return Identificador único.
     */
    @Override
    public String getId() {

        // The id is the per-run ticket, not taskId, so two runs of the same task have different
        // ids.
        return getTicket();
    }

    /**
     * Retorna o identificador único do ticket de monitoramento.
     *
     * @return Identificador protegido.
     */
    @Override
    public String getTicket() {
        
        // Ensure there is an allocated ticket
        if (ticket == null) {
            
            // Generated on the first call and then kept, so later calls and getId agree.
            // setTicket(null) makes the next call generate a new one.
            ticket = (new RandomGuid()).toString();
        }
        
        // Returns allocated ticket
        return ticket;
    }

    /**
     * Configura o identificador único do ticket.
     *
     * @param ticket Novo identificador do ticket
     */
    public void setTicket(String ticket) {

        this.ticket = ticket;
    }

    /**
     * Retorna o identificador único da tarefa.
     *
     * @return Identificador único.
     */
    public String getTaskId() {

        return taskId;
    }

    /**
     * Configura o identificador da tarefa.
     *
     * @param taskId Novo identificado da tarefa.
     */
    public void setTaskId(String taskId) {

        this.taskId = taskId;
    }

    /**
     * Retorna o nome da tarefa em execução.
     *
     * @return Nome recuperado.
     */
    @Override
    public String getName() {

        return name;
    }

    /**
     * Configura o nome da tarefa que está sendo executada.
     *
     * @param name Nome da tarefa.
     */
    public void setName(String name) {
        // Protect task name object.
        synchronized (updateLock) {

            this.name = name;
        }
    }

    /**
     * Retorna a data e hora da execução da tarefa, ou seja, {@code null} antes do início de execução e a data e hora
     * correspondente quando a execução já começou.
     *
     * @return Data e hora da execução da tarefa.
     */
    @Override
    public Date getTime() {

        return time;
    }

    /**
     * Configura a data e hora da execução da tarefa.
     *
     * @param time Instante da execução da tarefa.
     */
    public void setTime(Date time) {
        // Protect time object.
        synchronized (updateLock) {

            this.time = time;
        }
    }

    /**
     * Retorna a data e hora do fim da execução da tarefa, ou seja, {@code null} antes do início de execução e a data e
     * hora correspondente ao fim da execução quando a mesma foi finalizada ou bloqueada.
     *
     * @return Data e hora do fim da execução da tarefa.
     */
    public Date getEndTime() {

        return endTime;
    }

    /**
     * Configura data e hora do fim da execução da tarefa. Em geral, o desenvolvedor não necessita utilizar esse
     * método. Ele é utilizado automaticamente pela classe.
     *
     * @param endTime Instante do fim da tarefa
     */
    public void setEndTime(Date endTime) {

        synchronized (updateLock) {

            this.endTime = endTime;
        }
    }

    /**
     * Retorna o estado da tarefa de acordo com a enumeração {@code EventStatus}.
     *
     * @return Estado atual da tarefa.
     */
    @Override
    public EventStatus getStatus() {

        return status;
    }

    /**
     * Configura estado da tarefa de acordo com a enumeração {@code EventStatus}.
     *
     * @param status Novo estado da tarefa.
     */
    public void setStatus(EventStatus status) {

        // Setting the current status again is a no-op: there is no validation, and time and
        // endTime stay unchanged.
        if (status != this.status) {

            // Obtain update lock
            synchronized (updateLock) {

                // Verifica se a mudanca de estado possui validacao.
                switch (status) {

                    case INITIAL:
                        // No pre-validation required.
                        break;

                    case RUNNING:
                        // Only valid if previous state was INITIAL
                        if (this.status != EventStatus.INITIAL) {

                            // RUNNING is accepted only from INITIAL. A restart therefore needs
                            // INITIAL first, and RUNNING then resets the start time.
                            throw new IllegalStateException("Must be in '" + EventStatus.INITIAL.toString() + "' "
                                    + "status to be able to change to '" + EventStatus.RUNNING.toString() + "' "
                                    + "status.");
                        }
                        // Initialize time
                        this.time = new Date();
                        break;

                    case SUCCESS:
                        // Only valid if previous status was RUNNING.
                        // NOTE: In case there is no sub task the task can be 
                        //  running for such a small amount of time it can be running for such little time
                        //  it would not register the time when it is running.
                        //  So we do not require the RUNNING status to be set.
                        if (this.status != EventStatus.RUNNING && this.status != EventStatus.INITIAL) {

                            // SUCCESS is also accepted straight from INITIAL, as the note above
                            // explains. From WARNING, CANCELED, ERROR or INCONSISTENT it throws.
                            throw new IllegalStateException("Must be in '" + EventStatus.RUNNING.toString() + "' status"
                                    + " to be able to change to '" + EventStatus.SUCCESS.toString() + "' status.");
                        }
                        endTime = new Date();
                        // When RUNNING was skipped, start and end share the same Date, so the
                        // recorded duration is zero.
                        if (this.time == null) {
                            this.time = endTime;
                        }
                        break;

                    case WARNING:
                    case CANCELED:
                    case ERROR:
                    // These statuses accept any previous status, including another final one. Each
                    // change overwrites endTime.
                    case INCONSISTENT:
                        // No pre-validation required

                        // Set end time as appropriate
                        this.endTime = new Date();
                        if (this.time == null) {
                            this.time = endTime;
                        }
                        break;

                    default:

                        // Reached only if EventStatus gains a constant not listed here.
                        throw new RuntimeException("Unsupported TaskMonitor.Status: " + status.toString());
                }

                // Assigned only after the checks pass, so a rejected change leaves status, time
                // and endTime as they were.
                this.status = status;
            }
        }
    }

    /**
     * Retorna uma descrição textual atual sobre o estado (status) da tarefa.
     *
     * @return Descrição do texto.
     */
    public String getStatusText() {

        return statusText;
    }

    /**
     * Configura a descrição textual do estado de um tarefa.
     *
     * @param statusText Texto a descrever o estado atual do evento de tarefa.
     */
    public void setStatusText(String statusText) {

        synchronized (updateLock) {

            this.statusText = statusText;
        }
    }

    /**
     * Adiciona um objeto do tipo {@code TaskLog} à lista existente. O objeto é associado diretamente à lista de logs,
     * sem alterar o seu conteúdo.
     *
     * @param log Objeto de {@code log} a ser associado.
     */
    public void addLog(TaskLog log) {

        // The log takes this task's lock before it is added, so it is never in the list under a
        // different lock. Clearing the cache makes the next getLogs build a new view.
        synchronized (updateLock) {

            // Updates cache
            cachedReadOnlyLogs = null;

            // Associate this object with the new one
            log.setUpdateLock(updateLock);

            // Adiciona log à lista do evento.
            logs.add(log);
        }
    }

    /**
     * Adiciona uma mensagem de texto à lista de {@code logs} do evento. A mensagem é associada diretamente à lista de
     * logs, a extração dos dados ocorre na forma textual.
     *
     * @param text Texto a ser transformado em log.
     */
    public void addLog(String text) {

        synchronized (updateLock) {

            // Updates cache
            cachedReadOnlyLogs = null;

            // Cria objeto de log.
            TaskLog log = new TaskLog(text);

            // Associate this object with the new one
            log.setUpdateLock(updateLock);

            // Adiciona log à lista do evento.
            logs.add(log);
        }
    }

    /**
     * Adiciona uma mensagem de erro à lista de {@code logs} do evento. A mensagem é associada diretamente à lista de
     * logs, a extração dos dados ocorre na forma textual.
     *
     * @param exception Exceção a ocorrida em fomra de log.
     */
    public void addLog(Exception exception) {

        synchronized (updateLock) {

            // Updates cache
            cachedReadOnlyLogs = null;

            // Cria objeto de log.
            TaskLog log = new TaskLog(exception);

            // Associate this object with the new one
            log.setUpdateLock(updateLock);

            // Adiciona log à lista do evento.
            logs.add(log);
        }
    }

    /**
     * Adiciona uma mensagem de erro à lista de {@code logs} do evento. A mensagem é associada antes de ser adicionada
     * à lista.
     *
     * @param text Texto a ser transformado em log.
     * @param exception Exceção a ocorrida em fomra de log.
     */
    public void addLog(String text, Exception exception) {

        synchronized (updateLock) {

            // Updates cache
            cachedReadOnlyLogs = null;

            // Cria objeto de log.
            TaskLog log = new TaskLog(text, exception);

            // Associate this object with the new one
            log.setUpdateLock(updateLock);

            // Adiciona log à lista do evento.
            logs.add(log);
        }
    }

    /**
     * Adiciona uma mensagem de texto à lista de {@code logs} do evento. A mensagem é associada convertida a partir da
     * mensagem em texto e da mensagem do erro recuperada com o nome da classe e causa da exceção.
     *
     * @param text Texto a ser transformado em log.
     * @param error Erro associado ao texto.
     */
    public void addLog(String text, String error) {

        synchronized (updateLock) {

            // Updates cache
            cachedReadOnlyLogs = null;

            // Cria objeto de log.
            TaskLog log = new TaskLog(text, error);

            // Associate this object with the new one
            log.setUpdateLock(updateLock);

            // Adiciona log à lista do evento.
            logs.add(log);
        }
    }
    // Read only cached logs
    private transient List<TaskLog> cachedReadOnlyLogs = null;

    /**
     * Retorna a lista de logs do evento. O objeto retornado não pode ser modificado.
     *
     * @return Lista somente leitura com os logs da tarefa atual.
     */
    public List<TaskLog> getLogs() {

        List<TaskLog> result;

        synchronized (updateLock) {

            // The view wraps a copy of logs, so a returned list does not show logs added later.
            if (cachedReadOnlyLogs == null) {

                // Create read only cache object
                cachedReadOnlyLogs = Collections.unmodifiableList(new ArrayList<TaskLog>(logs));
            }

            // Returns read only log object
            result = cachedReadOnlyLogs;
        }

        return result;
    }

    /**
     * Retorna a lista de tarefas vinculadas à tarefa atual. O objeto retornado não pode ser modificado.
     *
     * @return Lista somente leitura com as tarefas vinculadas.
     */
    public ListMap<TaskInfo> getChildTaskInfos() {

        ListMap<TaskInfo> result;

        // The same object built in the constructor is returned on every call.
        synchronized (updateLock) {

            // Returns read only view
            result = unmodifiableChildTaskInfos;
        }

        return result;
    }

    public void addChildTaskInfo(TaskInfo childTaskInfo) {

        // The child's previous lock is replaced by this one, down through its logs and subtasks,
        // before the child is added to the list.
        synchronized (updateLock) {

            // Associate this object with the new one
            childTaskInfo.setUpdateLock(updateLock);

            // Associate parent
            childTaskInfo.setParent(this);

            childTaskInfos.add(childTaskInfo);
        }
    }

    /**
     * Solicita cancelamento da execução da tarefa.
     */
    public void requestCancel() {

        // Only running tasks may have the cancel requested
        if (getStatus() == EventStatus.RUNNING) {

            // Obtain update lock
            synchronized (updateLock) {

                // Only RUNNING tasks take a request. The flag makes repeat calls no-ops, so the
                // log line and the child propagation happen once. addLog re-enters updateLock,
                // which Java monitors allow.
                synchronized (cancelRequested) {

                    // Solicita cancelamento do objeto
                    if (cancelRequested == false) {

                        // Seta flag de cancelamento
                        cancelRequested = true;

                        // Log cancel request
                        addLog("Requisição de cancelamento recebida.");

                        // Sinaliza pedido de cancelamento a todos os filhos
                        for (TaskInfo ti : childTaskInfos) {

                            // Children that are not RUNNING at this moment ignore the request and
                            // are not flagged later.
                            ti.requestCancel();
                        }
                    }
                }
            }
        }
    }

    /**
     * Retorna true se uma tarefa teve uma solicitação de cancelamento.
     *
     * @return Verdadeiro se a tarefa teve um pedido de cancelamento.
     */
    public boolean isCancelRequested() {

        // Obtains cancel requested
        synchronized (cancelRequested) {

            // Once set, the flag is never cleared by this class.
            return cancelRequested;
        }
    }

    /**
     * Fornece o objeto {@code TaskInfo} do processo pai caso haja tal relação.
     *
     * @return Objeto {@code TaskInfo} do processo pai.
     */
    public TaskInfo getParent() {

        return parent;
    }

    /**
     * Configura processo pai em uma operação de vínculo com as subtarefas.
     * 
     * @param parent Objeto de informação da tarefa pai.
     */
    private void setParent(TaskInfo parent) {

        // Set only by addChildTaskInfo, so getParent is null for a root task.
        this.parent = parent;
    }

    /**
     * Verifica o relacionamento direto entre dois processos, ou seja, se uma tarefa é pai da outra.
     * Para esse método são consideradas também tarefas 'N-Ary'.
     * @param taskInfo Objeto de informação de tarefa filho.
     * @return True caso uma tarefa seja pai da outra, falso caso contrário.
     */
    public boolean isParentOf(TaskInfo taskInfo) {

        
        // Verifica pai relativo
        TaskInfo parentTask = taskInfo.getParent();
        
        // Walks all ancestors, so this also returns true for grandparents. An argument with no
        // parent gives false.
        while (parentTask != null) {
            
            // Compares tickets, not references, which generates tickets for any ancestors that had
            // none.
            if (parentTask.getTicket().equals(this.getTicket())) {
                
                // Achei o pai
                return true;
            }
            
            // Verifica próxima rodada
            parentTask = parentTask.getParent();
        }

        return false;
    }

    /**
     * Fornece a descrição primária para o evento de tarefa.
     *
     * @return Descrição primária do objeto.
     */
    @Override
    public String toString() {

        // Returns the name, which may be null.
        return getName();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        
        // Synchronize updating flag.
        synchronized (updateLock) {
            
            // Holding the lock makes the written fields, logs and children consistent against
            // writers that use the same lock. The parent field is not transient, so writing a
            // child also writes its ancestors.
            out.defaultWriteObject();
        }
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        
        in.defaultReadObject();
        // Each object gets a fresh lock. After deserialization, the task, its logs and its
        // children no longer share one lock until setUpdateLock is called on the root.
        updateLock = new Object();
    }

    @Override
    public String getType() {

        // Always "TASK", for every instance.
        return type;
    }
}
