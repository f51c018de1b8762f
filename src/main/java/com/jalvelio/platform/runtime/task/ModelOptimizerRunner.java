/*
 * Runs storage optimization over every Element registered in the model, using one StorageManager
 * opened for the whole pass. A failing element is logged and counted but does not stop the loop,
 * and cancellation is checked before each element. The final status is chosen from the error count
 * and the cancel flag.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.storage.Storage;
import com.jalvelio.platform.core.node.task.ModelOptimizer;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId = "ModelOptimizer", type = "Manager")
public class ModelOptimizerRunner extends TaskRunner<ModelOptimizer> {
	private static final Logger logger = Logger.getLogger(ModelBackupRunner.class.getName());

	@Override
	public void executeTask() throws Exception {
		String text;

		text = "Inicializando";
		getTaskInfo().setStatusText(text);
		
		int errorCount = 0;

		// Exige armazenamento configurado 
		Storage storage = getContext().getModel().getStorage();		
		// Without a storage there is nothing to optimize, so the task fails before any manager is
		// created.
		if (storage == null) {
			throw new RuntimeException("Nenhum armzenamento está definido no modelo.");			
		}

		StorageManager storageManager = (StorageManager)ManagerFactory.newInstance(storage);
		try {
			storageManager.open(getContext());
			for (final Element element : getContext().getModel().getNodeRegistry().getNodes(Element.class)) {
				if (getTaskInfo().isCancelRequested()) break;
				
				String msg = "Otimizando elemento '" + element.getName() + "'";
				getTaskInfo().setStatusText(msg);
				getTaskInfo().addLog(msg);
				
				try {
					storageManager.optimizeElement(element);
				} catch (Exception ex) {
					errorCount++;
					getTaskInfo().addLog(ex);
				}				
			}
		} finally {
			// A close failure is only logged, so it cannot replace an exception from the loop or
			// change the final status.
			try {
				storageManager.close();
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Error closing storageManager.", ex);
			}
		}

		// Errors take precedence: a single failed element gives ERROR even when cancellation was
		// also requested.
		if (errorCount == 0) {
			if (getTaskInfo().isCancelRequested()) {
				text = "Cancelado.";
				getTaskInfo().addLog(text);
				getTaskInfo().setStatusText(text);
				getTaskInfo().setStatus(EventStatus.CANCELED);				
			} else {
				text = "Terminado com sucesso.";
				getTaskInfo().addLog(text);
				getTaskInfo().setStatusText(text);
				getTaskInfo().setStatus(EventStatus.SUCCESS);				
			}
		} else {
			text = "Terminado com erro.";
			getTaskInfo().addLog(text);
			getTaskInfo().setStatusText(text);
			getTaskInfo().setStatus(EventStatus.ERROR);
		}
	}
}
