package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntityRef;
import com.jalvelio.platform.core.node.element.calculation.Lookup;
import com.jalvelio.platform.core.node.task.element.FieldsCalculator;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.element.MemoryElementData;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.runtime.task.TaskRunner;
import com.jalvelio.platform.runtime.task.TaskRunnerUtil;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registers this runner as the companion of type "Manager" for the "FieldsCalculator" class id.
 */
@CompanionClass(classId = "FieldsCalculator", type = "Manager")
public class FieldsCalculatorRunner extends TaskRunner<FieldsCalculator> {
  
  private static final Logger logger = Logger.getLogger(FieldsCalculatorRunner.class.getName());  
  
  private static long getCurrentDateTime() {
    return Calendar.getInstance().getTime().getTime();
  }
  
  /**
   * Status text is refreshed once every 500 rows, not on every row, to limit the number of events:
   * at 500, 1000, 1500 rows and so on.
   */
  private static final int STATUS_UPDATE_COUNT = 500;

  private final ListMap<Entity> entitiesToProcess = new ArrayListMap<>();
  
  /**
   * Taken once from the local clock when the runner is built, and passed to the processor so every
   * segment uses the same reference time.
   */
  private final long referenceDateTime = getCurrentDateTime();
  
  private StorageManager storageManager = null;

  private LookupProcessor lookupProcessor = null;
  
  public FieldsCalculatorRunner() {
    super();
  }
  
  @Override
  public void executeTask() throws Exception {
    try {
      
      this.getTaskInfo().setStatusText("Inicializando");
      
      TaskRunnerUtil.checkActiveStorage(this);

      /**
       * Montagem da lista de entidades (entitiesToProcess)
       */
      for (EntityRef entityRef : this.getTask().getEntityRefsToProcess()) {
        entitiesToProcess.add(entityRef.getEntity());
      }
      
      // Each target is read once per segment. An empty map means there is nothing to calculate,
      // and the storage is never opened.
      Map<String, LookupTarget> lookupTargets = LookupTargetFactory.buildLookupTargetsFromEntities(entitiesToProcess); 

      if (lookupTargets.size() > 0) {  // verificação para evitar erro caso lista de entitades esteja vazia (entitiesToProcess).
        
        /**
         * Strings para mensagens
         */
        String msg = null;
        
        /**
         * Abre conexão com o storage (mantida aberta ate o final da etapa).
         */
        storageManager = (StorageManager) ManagerFactory.newInstance(this.getContext().getModel().getStorage());
        // The session stays open across every segment and the final default-value pass. It is
        // closed by safeCloseResources, which the outer finally also calls if anything throws.
        storageManager.open(this.getContext());

        /**
         * Armazena a data e hora atual do storage para uso na conclusão do processamento. 
         */
        Date startTime = storageManager.getCurrentDateTime();
        
        /**
         * Inicializa processador geral das métricas
         */
        lookupProcessor = new LookupProcessor();
        // Segmentation is set up here. Each later loop pass handles one segment, so all targets
        // are read again for every segment.
        lookupProcessor.init(this.entitiesToProcess, this.referenceDateTime);
        
        /**
         * Iteração entre os blocos
         */
        do {
          /**
           * Mensagens com o progresso dos blocos
           */
          if (lookupProcessor.getSegmentCount() > 1) {
            // The segment index is zero-based and shown one-based: index 0 of 3 is logged as
            // "bloco 1 de 3".
            this.getTaskInfo().addLog("Iniciando processamento do bloco " + (lookupProcessor.getSegmentIndex() + 1) + " de " + lookupProcessor.getSegmentCount());
          }
          
          /**
           * Loop entre os targets (destinos) de Lookups.
           */
          for (LookupTarget lookupTarget : lookupTargets.values()) {
            // A cancel skips the remaining targets. The check before writing then skips the writes
            // for this segment.
            if (this.getTaskInfo().isCancelRequested()) {
              break;
            }
            /**
             * Mensagem de inicio do processamento do lookupTarget 
             */
            msg = "Lendo e processando dados de '" + lookupTarget.getTargetEntity().getName() + "'";
            getTaskInfo().setStatusText(msg); 
            this.getTaskInfo().addLog(msg);
            
            /**
             * Leitura da entidade fonte dos Lookups 
             */
            Entity targetEntity = lookupTarget.getTargetEntity();
            ListMap<ElementField> targetFields = lookupTarget.getTargetFields();
            // Only the fields the lookups need are loaded from the target entity.
            ElementDataSet entityDataSet = storageManager.loadElements(targetEntity, targetFields, null);
            
            /**
             * Contadores das iterações (ei para atualizar o status).
             */
            int count = 0;         // contador para atualizar status
            int totalCount = 0;    // contador total 
            // The finally block closes the dataset on every exit: normal end, cancel break, or
            // exception.
            try {
              while (entityDataSet.next()) {
                /**
                 * Verificação se foi solicitado cancelar o processamento
                 */
                if (getTaskInfo().isCancelRequested()) {
                  getTaskInfo().setStatusText("Cancelando");
                  break;
                }
                /**
                 * Processamento prórpio do Lookup (calcula e armazena nos buffers)
                 */
                try {
                  this.lookupProcessor.processData(entityDataSet);
                }
                catch (Exception ex) {
                  // A processing failure is rethrown unchecked and ends the whole task. The
                  // finally blocks still close the dataset and the storage.
                  throw new RuntimeException("Erro no processamento dos dados.", ex);
                }
                /**
                 * Atualizações parciais do status (para não gerar muitos eventos)
                 */
                count++;
                totalCount++;
                // Only count is reset. totalCount keeps growing and is the number shown.
                if (count >= STATUS_UPDATE_COUNT) {
                  count = 0;
                  getTaskInfo().setStatusText(totalCount + " registros de '" + lookupTarget.getTargetEntity().getName() + "' processados");
                }
              } 
            }
            finally {
              entityDataSet.close();
            }            
            /**
             * Mensagem de final do processamento do lookupTarget (se não foi cancelada)
             */
            if (!this.getTaskInfo().isCancelRequested()) {
              msg = "Total de " + totalCount + " registros de '" + lookupTarget.getTargetEntity().getName() + "' processados.";
              getTaskInfo().setStatusText(msg); 
              this.getTaskInfo().addLog(msg);
            }
            else {
              msg = "Total de " + totalCount + " registros de '" + lookupTarget.getTargetEntity().getName() + "' processados até o cancelamento.";
              this.getTaskInfo().addLog(msg);
            }
          } // fim do loop dos lookupTarget.
          
          /**
           * Grava o resultado dos calculos das entidades no storage (do bloco atual se blocado).
           */
          if (!this.getTaskInfo().isCancelRequested()) {
            /**
             * Mensagens com o progresso dos blocos
             */
            if (this.lookupProcessor.getSegmentCount() > 1) {
              this.getTaskInfo().addLog("Gravando resultados do bloco " + (lookupProcessor.getSegmentIndex() + 1) + " de " + lookupProcessor.getSegmentCount());
            }
            /**
             * Mensagem de inicio do processamento das entidades e execução do loop das entidades.
             */
            for (Entity entity : entitiesToProcess) {
              // A cancel leaves the remaining entities without results for this segment.
              if (this.getTaskInfo().isCancelRequested()) {
                break;
              }
              /**
               * Mensagem de inicio do processamento da entidade. 
               */
              msg = "Gravando resultados de '" + entity.getName() + "'";
              getTaskInfo().setStatusText(msg); 
              this.getTaskInfo().addLog(msg);
              
              int totalCount = 0;
              /**
               * Iniciando o Batch para atualizar dados no storage
               */
              storageManager.initBatch();
              /**
               * Variáveis de controle para atualizar o status de tempos em tempos.
               */
              int count = 0;              // contador para atualizar status
              // Rows written for this entity in the current segment.
              int processorCount = 0;     // contador total dos processamentos
              /**
               * Percorrendo os resultados dos calculos para atualizar no storage.
               */
              ElementData elementData = new MemoryElementData(entity);
              List<ElementField> elementFields = null;
              List<ElementField> elementFieldsToUpdate = null;
              // With no result for this entity, the batch is still opened and closed, with no
              // updates in it.
              LookupResult lookupResult = lookupProcessor.getLookupResult(entity);
              if (lookupResult != null) {
                while (lookupResult.next()) {
                  if (getTaskInfo().isCancelRequested()) {
                    getTaskInfo().setStatusText("Cancelando");
                    break;
                  }
                  // The field list is built from the first row only. Later rows are read with that
                  // same list.
                  MemoryData data = lookupResult.getData(); 
                  
                  /**
                   * Na primera iteração preenche o array de campos a buscar valores.
                   */
                  if (elementFields == null) {
                    elementFields = new ArrayList<>();
                    for (String fieldId : data.getAvailableFieldIds()) {
                      elementFields.add(entity.getFieldById(fieldId));
                    }
                  }
                  /**
                   * Preenche os dados para atualização.
                   */
                  elementData.setKeyValue(lookupResult.getData().getKeyValue());
                  for (ElementField elementField : elementFields) {
                    // This must run before the update list is built, because getAvailableFields
                    // reflects the fields set here.
                    elementData.setFieldValue(elementField, lookupResult.getData().getFieldValue(elementField));
                  }
                  /**
                   * Na primeira iteração preenche o array de campos a atualizar.
                   */
                  if (elementFieldsToUpdate == null) {
                    elementFieldsToUpdate = new ArrayList<>();
                    // Only PERSISTED non-key fields are written. The key set above identifies the
                    // row and is never overwritten.
                    for (ElementField field : elementData.getAvailableFields(Element.FieldScope.PERSISTED)) {
                      /**
                       * Campos chave não são atualizados
                       */
                      if (!field.isKey()) {
                        elementFieldsToUpdate.add(field);
                      }
                    }
                  }
                  /**
                   * Atualiza registro no storage
                   */
                  storageManager.updateElement(elementData, elementFieldsToUpdate);
                  /**
                   * Atualizações parciais do status (para não gerar muitos eventos).
                   */
                  count++;
                  processorCount++;
                  // Same throttling as the read loop: status every 500 written rows.
                  if (count >= STATUS_UPDATE_COUNT) {
                    count = 0;
                    getTaskInfo().setStatusText(processorCount + " registros de '" + entity.getName() + "' gravados");
                  }
                }
              }
              /**
               * Finalizando batch para o bloco atual para a entidade atual
               */
              storageManager.endBatch();
              /**
               * Mensagem final da entidade atual
               */
              totalCount += processorCount;
              msg = "Total de " + totalCount + " registros de '" + entity.getName() + "' gravados.";
              this.getTaskInfo().addLog(msg);
            }
          }
        }
        while (lookupProcessor.nextSegment() && !this.getTaskInfo().isCancelRequested());
          
        // The default-value pass runs only if no cancel was requested by the end of the last
        // segment.
        if (!this.getTaskInfo().isCancelRequested()) {
          
          /**
           * Percorrendo as entidades para atualizar os campos Lookup
           * com seus valores padrão.
           */
          for (Entity entity : entitiesToProcess) {
            // Each entity's Lookup fields get their defaults through updateElements, which is
            // given the storage time read before the first segment.
            msg = "Concluindo processamento de '" + entity.getName() + "'";
            getTaskInfo().setStatusText(msg);
            this.getTaskInfo().addLog(msg);
            /**
             * Preenche o mapa de campos Lookup com seus valores padrão
             */
            LinkedHashMap<ElementField,Object> fieldsToUpdateValues = new LinkedHashMap<>();
            // Only ROOT-scope Lookup fields are taken. A typed Lookup gets its own default. A
            // Lookup of type UNDEFINED instead gets a default for each of its child fields.
            for (ElementField field : entity.getFields(Element.FieldScope.ROOT, Lookup.class)) {
              Lookup lookup = (Lookup) field;
              if (lookup.getFieldType() != FieldType.UNDEFINED) {
                fieldsToUpdateValues.put(lookup, lookup.getParsedDefaultValue());
              }
              else {
                for (ElementField childLookupField : lookup.getChildFields()) {
                  fieldsToUpdateValues.put(childLookupField, childLookupField.getParsedDefaultValue());
                }
              }
            }
            /**
             * Atualiza os campos Lookup no storage
             */
            int updateCount = storageManager.updateElements(entity, fieldsToUpdateValues, startTime);
            /**
             * Mensagem final da entidade atual
             */
            if (updateCount > 0) {
              // The update count is shown only when storage reports more than zero rows.
              msg = updateCount + " registros atualizados. Processamento de '" + entity.getName() + "' concluído."; 
            }
            else {
              msg = "Processamento de '" + entity.getName() + "' concluído.";
            }
            getTaskInfo().setStatusText(msg);
            this.getTaskInfo().addLog(msg);
          }
        }
        else {
          getTaskInfo().setStatusText("Cancelando");
        }
        /**
         * Fecha sessão com o storage
         */
        this.safeCloseResources();

        /**
         * Mensagem final da etapa.
         */
        if (!this.getTaskInfo().isCancelRequested()) {
          // Resources are already closed at this point. The call in finally is then a no-op,
          // because the fields were nulled.
          getTaskInfo().setStatus(EventStatus.SUCCESS);
          getTaskInfo().setStatusText("Terminado com sucesso."); 
          this.getTaskInfo().addLog("Terminado com sucesso.");
        }
        else {
          getTaskInfo().setStatus(EventStatus.CANCELED);
          getTaskInfo().setStatusText("Cancelado."); 
          this.getTaskInfo().addLog("Cancelado.");
        }
      }
      else {
        /**
         * Mensagem final se não houver entidades a processar. 
         */
        getTaskInfo().setStatus(EventStatus.SUCCESS);
        getTaskInfo().setStatusText("Nenhuma entidade para processar, terminado com sucesso."); 
        this.getTaskInfo().addLog("Nenhuma entidade para processar, terminado com sucesso.");
      }
    }
    finally {
      safeCloseResources();
    }
  }
  
  /**
   * This can be called more than once. A close failure is only logged, so it never hides the
   * task's own exception.
   */
  private void safeCloseResources() {
    if (storageManager != null) {
      try {
        storageManager.close();
      }
      catch (Exception ex) {
        logger.log(Level.SEVERE, "Error closing storageManager.", ex);
      }
      // Nulled even when close throws, so a second call does nothing.
      storageManager = null;
    }
    
    lookupProcessor = null;
  }
}
