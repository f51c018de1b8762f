/*
 * Process-wide registry whose static state is guarded by the class lock. It hands out one lock
 * object per element id and keeps a set of JdbcStorageManager instances. commitElement forwards an
 * element commit to every other registered manager that is still open, and removes the closed ones
 * it finds; a manager is reached only after addStorageManager.
 */
package com.jalvelio.platform.runtime.storage.jdbc;

import com.jalvelio.platform.core.node.element.Element;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ElementTransactionManager {
	
	/**
	 * Keyed by element id, so two Element objects with the same id share one lock.
	 */
	private static Map<String, Object> elementLocks = new HashMap<String, Object>();
	private static Set<JdbcStorageManager> storageManagers = new HashSet<JdbcStorageManager>();
	
	private ElementTransactionManager(){
		
	}
		
	public static synchronized Object getElementLocK(Element element){
            
		Object lock = elementLocks.get(element.getId());
		if (lock == null){
			lock = new Object();
			elementLocks.put(element.getId(), lock);
		}
		
		return lock;
	}

        public static synchronized void addStorageManager(JdbcStorageManager storageManager) {
            storageManagers.add(storageManager);
        }

        public static synchronized void removeStorageManager(JdbcStorageManager storageManager) {
            storageManagers.remove(storageManager);
        }

    public static synchronized void commitElement(JdbcStorageManager currentStorageManager, Element element) {
        
        Iterator<JdbcStorageManager> it = storageManagers.iterator();
        
        while(it.hasNext()){
            
            JdbcStorageManager storageManager = it.next();
            
            // The calling manager is skipped, so it is not asked to commit its own element again.
            if (!storageManager.equals(currentStorageManager)){

                if (storageManager.isOpen()){
                    storageManager.commitElement(element);
                }else{
                    it.remove();
                }
            }
        }
    }
}
