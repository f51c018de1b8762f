/*
 * Task runner that recomputes stored derived fields for each entity listed by the task and writes
 * the results back. executeTask opens one storage manager for reading and another for writing,
 * then calls processEntity for each entity in order. processEntity streams every record, lets the
 * cached manager of each derived field set that field's value in the current record, and updates
 * the record inside a write batch. Managers are initialized lazily through
 * getManagerForDerivedField and ended after each entity. Cancellation is polled between entities
 * and between records, and the final task status reflects it.
 */
package com.jalvelio.platform.runtime.task.element.calculation.derivedfield;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntityRef;
import com.jalvelio.platform.core.node.element.calculation.DerivedField;
import com.jalvelio.platform.core.node.task.element.DerivedFieldsCalculator;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.ManagerCache;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.runtime.task.TaskRunner;
import com.jalvelio.platform.runtime.task.TaskRunnerUtil;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Executor de tarefa Calculador de Campos Derivados.
 *
 * @deprecated
 */
@CompanionClass(classId = "DerivedFieldsCalculator", type = "Manager")
@Deprecated
public final class DerivedFieldsCalculatorRunner extends TaskRunner<DerivedFieldsCalculator> {

    private static final int STATUS_UPDATE_COUNT = 1000;
    private static final Logger logger = Logger.getLogger(DerivedFieldsCalculatorRunner.class.getName());

    /**
     * Rebuilt on each executeTask run from the task's entity references, in their order.
     */
    private ListMap<Entity> entitiesToExecute;

    /**
     * Keeps one manager per derived field across entities. Managers are ended after each entity
     * and re-initialized on their next use.
     */
    private ManagerCache<DerivedFieldManager> derivedFieldManagerCache = new ManagerCache<>();

    private int canceledCount = 0;

    /**
     * Separate read and write storage managers, both created from the model's storage, so rows can
     * be streamed from one while batched updates go through the other.
     */
    private StorageManager storageManagerRead = null;
    private StorageManager storageManagerWrite = null;

    public DerivedFieldsCalculatorRunner() {
    }

    private void initEntitiesToExecute() {
        // Constr\u00f3i a lista das entidades a serem processadas:

        entitiesToExecute = new ArrayListMap<Entity>();

        for (EntityRef entityRef : getTask().getEntityRefsToProcess()) {
            entitiesToExecute.add(entityRef.getEntity());
        }
    }

    @Override
    public void executeTask() throws Exception {
        try {
            getTaskInfo().setStatusText("Inicializando...");

            initEntitiesToExecute();

            // With no entities, no storage is opened and the task ends as a success.
            if (entitiesToExecute.size() > 0) {

                // Verifica se h\u00e1 Armazenamento ativo:
                TaskRunnerUtil.checkActiveStorage(this);

                canceledCount = 0;

                // Storage de LEITURA (loadElements):
                storageManagerRead = (StorageManager) ManagerFactory.newInstance(getContext().getModel().getStorage());
                storageManagerRead.open(getContext());

                // Storage de ESCRITA (updateElement):
                storageManagerWrite = (StorageManager) ManagerFactory.newInstance(getContext().getModel().getStorage());
                storageManagerWrite.open(getContext());

                for (Entity entity : entitiesToExecute) {

                    // Cancellation is checked before each entity and, inside processEntity, before
                    // each record. A cancel stops the loops but still lets the current entity's
                    // batch be ended and its managers finished.
                    if (getTaskInfo().isCancelRequested()) {
                        getTaskInfo().setStatusText("Cancelando...");
                        getTaskInfo().addLog("Cancelando...");
                        break;
                    }

                    processEntity(entity, storageManagerRead, storageManagerWrite);
                }

                String msg = "Finalizando...";
                getTaskInfo().setStatusText(msg);
                getTaskInfo().addLog(msg);

                // Closes the storage managers before the final status is set. The call in finally
                // is then a no-op because both fields were reset to null; it only does work when
                // an exception skips this line.
                safeCloseResources();

                // Se cancelado, define o status Cancelado:
                if (getTaskInfo().isCancelRequested()) {
                    getTaskInfo().setStatus(EventStatus.CANCELED);
                    getTaskInfo().setStatusText("Cancelado.");
                    getTaskInfo().addLog("Cancelado.");
                } else if (canceledCount > 0) {
                    getTaskInfo().setStatus(EventStatus.WARNING);
                    // Indica que terminou com uma ressalva.
                    getTaskInfo().setStatusText("Terminado com alerta.");
                    getTaskInfo().addLog("Terminado com alerta.");
                } else {
                    getTaskInfo().setStatus(EventStatus.SUCCESS);
                    getTaskInfo().setStatusText("Terminado com sucesso.");
                    getTaskInfo().addLog("Terminado com sucesso.");
                }

            } else {
                getTaskInfo().setStatus(EventStatus.SUCCESS);
                getTaskInfo().setStatusText("Nenhuma Entidade para processar, terminado com sucesso.");
                getTaskInfo().addLog("Nenhuma Entidade para processar, terminado com sucesso.");
            }
        } finally {
            safeCloseResources();
        }
    }

    /**
     * Loads every record of the entity with no filter, computes each derived field into the
     * current record, and writes only the derived fields back, all within one write batch. An
     * entity with no root-scope derived fields is skipped without a log entry. A StorageException
     * is rethrown unchecked and propagates out of executeTask.
     */
    private void processEntity(Entity entity, StorageManager storageManagerRead, StorageManager storageManagerWrite) {

        try {

            // Seleciona os CamposDerivados desta Entidade:
            ListMap<ElementField> derivedFields = entity.getFields(Element.FieldScope.ROOT, DerivedField.class);

            // Se h\u00e1 campos derivados, devemos processar esta Entidade:
            if (derivedFields.size() > 0) {

                String msg = "Processando entidade '" + entity.getName() + "'";
                getTaskInfo().setStatusText(msg);
                getTaskInfo().addLog(msg);

                // Monta a lista de campos que deve ser lida e corrigida no armazenamento:
                ListMap<ElementField> neededFields = new ArrayListMap<ElementField>();

                // Each derived field contributes its input fields and itself, so the loaded
                // records include it alongside its inputs.
                for (ElementField field : derivedFields) {
                    DerivedField derivedField = (DerivedField) field;

                    neededFields.addAll(derivedField.getNeededEntityFields());

                    // Adiciona o pr\u00f3prio CampoDerivado:
                    neededFields.add(derivedField);
                }

                // Carrega os registros da entidade:
                ElementDataSet entityDataSet = storageManagerRead.loadElements(entity, neededFields, null /* sem filtro */);

                // Inicializa escrita em lote:
                storageManagerWrite.initBatch();

                // Percorre o resultado:
                int count = 0;
                int totalCount = 0;

                // entityDataSet is both the cursor and the current record. Managers write derived
                // values into it, and updateElement reads them back from it.
                while (entityDataSet.next()) {

                    if (getTaskInfo().isCancelRequested()) {
                        getTaskInfo().setStatusText("Cancelando...");
                        getTaskInfo().addLog("Cancelando...");
                        break;
                    }

                    // Calcula os campos derivados do registro:
                    for (ElementField field : derivedFields) {
                        // Derived fields are computed in the entity's field order, so a manager
                        // can read a value set earlier in the same record.
                        DerivedField derivedField = (DerivedField) field;
                        DerivedFieldManager manager = getManagerForDerivedField(derivedField);
                        manager.processElementData(entityDataSet);
                    }

                    // Atualiza esses campos do registro:
                    storageManagerWrite.updateElement(entityDataSet, derivedFields);

                    // count triggers the status text every STATUS_UPDATE_COUNT records (at 1000,
                    // 2000 and so on), while totalCount keeps the running total for the log.
                    count++;
                    totalCount++;

                    // Adiciona uma mensagem de status a cada X registros:
                    if (count >= STATUS_UPDATE_COUNT) {

                        count = 0;

                        getTaskInfo().setStatusText(totalCount + " registros da entidade '" + entity.getName() + "' processados at\u00e9 o momento...");
                    }
                }

                msg = "Finalizando processamento da entidade '" + entity.getName() + "'...";
                getTaskInfo().setStatusText(msg);
                getTaskInfo().addLog(msg);

                // Efetiva:
                storageManagerWrite.endBatch();

                entityDataSet.close();

                // Finaliza os gerenciadores:
                for (DerivedFieldManager manager : this.derivedFieldManagerCache.getLoadedManagers()) {
                    // Every loaded manager is ended, including those used only by earlier
                    // entities. For managers based on AbstractDerivedFieldManager this is
                    // harmless, because end does nothing when a manager is already uninitialized.
                    // The next entity re-runs init, so set-up such as ExistenceCheck's value set
                    // is rebuilt per entity.
                    manager.end();
                }

                msg = "Total de " + totalCount + " registros da entidade '" + entity.getName() + "' processados.";
                getTaskInfo().addLog(msg);
                getTaskInfo().setStatusText(msg);
            }

        } catch (StorageException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }

    }

    @SuppressWarnings("unchecked")
    private DerivedFieldManager getManagerForDerivedField(DerivedField derivedField) {

        // Takes the cached manager for this derived field and initializes it on first use after
        // creation or after an end.
        DerivedFieldManager manager = this.derivedFieldManagerCache.getInstance(derivedField);

        if (!manager.isInitialized()) {
            // Inicializa o gerenciador com o contexto de execu\u00e7\u00e3o:
            manager.init(getContext());
        }

        return manager;
    }

    /**
     * Closes each storage manager independently and logs a failure instead of throwing it. Both
     * fields are nulled so repeated calls do nothing.
     */
    private void safeCloseResources() {
        if (storageManagerRead != null) {
            try {
                storageManagerRead.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error closing storageManagerRead.", ex);
            }
        }

        storageManagerRead = null;

        if (storageManagerWrite != null) {
            try {
                storageManagerWrite.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error closing storageManagerWrite.", ex);
            }
        }
        storageManagerWrite = null;
    }

}
