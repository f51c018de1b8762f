/*
 * Takes a dated snapshot of an entity's records into a picture element, writing one picture row
 * per selected record with the entity key, the mapped attribute values and today's date.
 * executeTask first opens the shared storageManager field, then lets deleteExistentPictures drop
 * the pictures already stamped with today's date. It then collects the keys selected by the task's
 * entity filter. In a loop it takes key batches from buildKeyValuesToLoad, loads those records and
 * inserts their pictures within one storage batch. Cancellation is polled in each loop, and
 * safeCloseResources releases the manager on every exit path.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.element.PictureAttribute;
import com.jalvelio.platform.core.node.task.PictureGenerator;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.RuntimeConfig;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.element.MemoryElementData;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId = "PictureGenerator", type = "Manager")
public final class PictureGeneratorRunner extends TaskRunner<PictureGenerator> {
	/**
	 * Status text is refreshed once per this many inserted pictures, i.e. after 500, 1000 and so
	 * on.
	 */
	private static final int STATUS_UPDATE_COUNT = 500;
	private static final String KEY_GENERATOR_BUFFER_SIZE = "runtime.task.pictureBufferSize";
	private static final int DEFAULT_GENERATOR_BUFFER_SIZE = 100;
	private static final Logger logger = Logger.getLogger(PictureGeneratorRunner.class.getName());

	/**
	 * Assigned and opened in executeTask before deleteExistentPictures uses it, and reset to null
	 * by safeCloseResources.
	 */
	private StorageManager storageManager = null;
	
	/**
	 * Maximum number of keys per load batch, read from the runtime configuration when the runner
	 * is created, or 100 if unset.
	 */
	private int generatorBufferSize = RuntimeConfig.getInstance().getInt(	
			KEY_GENERATOR_BUFFER_SIZE, DEFAULT_GENERATOR_BUFFER_SIZE);

	/**
	 * Midnight today in the default time zone, e.g. 14:35:12.250 becomes 00:00:00.000 of the same
	 * day; every picture of one run stores this exact value, which is what deleteExistentPictures
	 * compares by equality.
	 */
	private Date getCurrentDateWithoutTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
	
	private void deleteExistentPictures(final Date dateToRemove) {
		try {		
			Picture picture = getTask().getPicture();
			getTaskInfo().addLog("Removendo fotografias '" + picture.getName() + "' existentes nesta data");				

			int count = 0;
			int totalCount = 0;

			// Only the date field is loaded, with no filter, and matching keys are picked in
			// memory, so every picture is scanned whatever its date.
			ElementDataSet picturesToRemove = storageManager.loadElements(
				picture, ListMaps.singletonListMap(picture.getDateField()), null); 

			List<Object> keysToRemove = new ArrayList<Object>();
			
			while (picturesToRemove.next()) {
				// Verifica se o cancel foi requisitado
				if (getTaskInfo().isCancelRequested()) {
					getTaskInfo().setStatusText("Cancelando");
					getTaskInfo().addLog("Cancelando");
					break;
				}	

				Date date = (Date)picturesToRemove.getFieldValue(picture.getDateField());
				if (dateToRemove.equals(date)) {
					keysToRemove.add(picturesToRemove.getKeyValue());
				}
			}
			picturesToRemove.close();

			// A cancel during the scan skips the deletion entirely and totalCount stays 0, so the
			// log then reports nothing removed.
			if (!getTaskInfo().isCancelRequested()) {
				storageManager.deleteElements(picture, keysToRemove, false);
				totalCount = keysToRemove.size();
			}
		    
			if (totalCount > 0) {
				getTaskInfo().addLog(totalCount + " fotografias '" + picture.getName() + "' removidas.");								
			} else {
				getTaskInfo().addLog("Nenhuma fotografia '" + picture.getName() + "' para remover.");								
			}
		} catch (Exception ex) {
		    // Any failure, including one from the storage calls, is rethrown unchecked with the
		    // picture name, which stops executeTask.
		    throw new RuntimeException("Erro na remoção de fotografias '" + getTask().getPicture().getName() + 
		    		"' existentes.", ex);
		}
	}
	
	@Override
	public void executeTask() throws Exception {
		try {
			getTaskInfo().setStatusText("Inicializando");
			
			TaskRunnerUtil.checkActiveStorage(this);
	
			
			// The manager must be open before deleteExistentPictures runs, because that method
			// reads this field directly.
			this.storageManager = (StorageManager)ManagerFactory
					.newInstance(getContext().getModel().getStorage());

			this.storageManager.open(getContext());
			
			Picture picture = getTask().getPicture();
			Entity entity = getTask().getPicture().getEntity();	
			Date currentDate = getCurrentDateWithoutTime();

			// Today's existing pictures are removed first, unless cancelled, so a second run on
			// the same day replaces the earlier snapshot instead of duplicating it.
			deleteExistentPictures(currentDate);

			int count = 0;
			int totalCount = 0;

			// Muda o status para leitura dos dados do banco de dados.
			if (!getTaskInfo().isCancelRequested()) {				
				getTaskInfo().addLog("Definindo registros de '" + entity.getName() + "' a serem fotografados");				

				// Carrega todas as chaves da entidade de origem
				ElementDataSet entityToShotDataSet =
						this.storageManager.loadElements(entity, ListMaps.EMPTY_LIST_MAP, getTask().getEntityFilter());

				// Preenche a "fila" de registros a serem fotografados.
				List<Object> allKeyValuesToShot = new ArrayList<Object>();					
				// All keys are gathered and the data set is closed before any insert starts. A
				// cancel here leaves a partial list, but the insert phase is then skipped.
				while (entityToShotDataSet.next()) {
					// Verifica se o cancel foi requisitado
					if (getTaskInfo().isCancelRequested()) {
						getTaskInfo().setStatusText("Cancelando");
						break;
					}
					
					allKeyValuesToShot.add(entityToShotDataSet.getKeyValue());
				}
				entityToShotDataSet.close();

				getTaskInfo().addLog(allKeyValuesToShot.size() + " registros de '" + entity.getName() + "' serão fotografados.");
				

				// Muda o status para gravação dos dados no banco de dados.
				if (!getTaskInfo().isCancelRequested()) {
					getTaskInfo().addLog("Inicializando operação de gravação de dados");							

					// Cria uma lista de colunas para serem carregadas da entidade de origem 
					ListMap<ElementField> pictureEntityFields = new ArrayListMap<ElementField>();
					for (PictureAttribute pictureAttribute : picture.getAttributes()) {
						pictureEntityFields.add(pictureAttribute.getEntityField());
					}

					// ElementData a ser reaproveitado nas inserções na tabela de destino.
					ElementData pictureData = new MemoryElementData(picture);
					// One MemoryElementData is reused for every insert: the date is set once here,
					// and the key and attributes are overwritten for each record.
					pictureData.setFieldValue(picture.getDateField(), currentDate);
					this.storageManager.initBatch();
						
					getTaskInfo().setStatusText("Gerando fotografias");
					getTaskInfo().addLog("Gerando fotografias");			

					List<Object> keyValuesToShot = new ArrayList<Object>();					
					// Each pass loads at most generatorBufferSize records by key, with only the
					// mapped attribute fields. A cancel stops further batches, but endBatch still
					// runs for what was already inserted.
					while (buildKeyValuesToLoad(allKeyValuesToShot, keyValuesToShot)) {

						// Verifica se o cancel foi requisitado
						if (getTaskInfo().isCancelRequested()) {
							getTaskInfo().setStatusText("Cancelando");
							break;
						}						
					
						ElementDataSet entityDataSet = this.storageManager.loadElements(
								entity, pictureEntityFields, keyValuesToShot, null);
			
						// Insere registros da entidade na tabela de destinos.
						while (entityDataSet.next()) {													
							try {
								// Copia a chave e os atributos da entidade para a fotografia
								Object entityKey = entityDataSet.getKeyValue();
								pictureData.setFieldValue(picture.getEntityField(), entityKey);
								for (PictureAttribute pictureAttribute : picture.getAttributes()) {
									pictureData.setFieldValue(pictureAttribute, 
										entityDataSet.getFieldValue(pictureAttribute.getEntityField()));
								}								
								this.storageManager.insertElement(pictureData);						
							} catch (Exception ex) {
								// A failed insert aborts the whole run; the finally block still
								// closes the storage, but no final status is set here.
								throw new RuntimeException("Erro na gravação da fotografia.", ex);
							}
							
							count++;
							totalCount++;
							
							// Atualiza status
							if (count >= STATUS_UPDATE_COUNT) {
								count = 0;
								getTaskInfo().setStatusText(totalCount + " fotografias geradas");
							}
						}
						entityDataSet.close();						
					}
					this.storageManager.endBatch();

					pictureData.close();
				}
			}
			
			// Encerra a tarefa

			// Encerra os recursos do armazenamento.
			safeCloseResources();
			
			// Storage is released before the status is reported; the second safeCloseResources in
			// finally then does nothing, because the field was already set to null.
			if (!getTaskInfo().isCancelRequested()) {
				getTaskInfo().setStatus(EventStatus.SUCCESS);
				
				String msg = totalCount + " fotografias '" + picture.getName() + "' geradas com sucesso.";				
				getTaskInfo().setStatusText(msg);				
				getTaskInfo().addLog(msg);				
			} else {
				getTaskInfo().setStatus(EventStatus.CANCELED);
				
				String msg = totalCount + " fotografias '" + picture.getName() + "' geradas até o cancelamento.";
				getTaskInfo().setStatusText(msg);				
				getTaskInfo().addLog(msg);				
			}
			
		} finally {
			// Encerra os recursos do armazenamento.
			safeCloseResources();
		}
	}

	/**
	 * Close errors are logged, not thrown, so the cleanup in finally cannot replace an earlier
	 * exception.
	 */
	private void safeCloseResources() {
		if (storageManager != null) {
			try {
				storageManager.close();
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Error closing storageManager.", ex);
			}
		}
		
		this.storageManager = null;
	}
	
	/**
	 * Moves up to generatorBufferSize keys from allKeyValuesToShot into keyValuesToLoad, consuming
	 * the source list, and returns false once nothing was moved. Example: 250 keys with a size of
	 * 100 give batches of 100, 100 and 50, then false. A size of 0 or less yields batches of one
	 * key.
	 */
	private boolean buildKeyValuesToLoad(List<Object> allKeyValuesToShot,
			List<Object> keyValuesToLoad) {
		keyValuesToLoad.clear();
		int count = 0;
		while (allKeyValuesToShot.size() > 0) {
			// Taking from the end keeps each ArrayList removal cheap, so keys are processed in
			// reverse of the order they were loaded.
			int index = allKeyValuesToShot.size() - 1;			 
			keyValuesToLoad.add(allKeyValuesToShot.get(index));			
			allKeyValuesToShot.remove(index);
			count++;
			if (count >= generatorBufferSize) {
				break;
			}
		}
		return keyValuesToLoad.size() > 0;
	}	
}
