/*
 * Runs a multi-level grouped view over the stored records of one element. doOpen resolves the
 * element and filter named by the session config, opens a GroupTransformationBuilder and streams
 * every record loaded by storage into it. It then calls build and closes storage on success or
 * failure. getDataInfo then returns successive pages from the builder, and close releases storage
 * and the builder.
 */
package com.jalvelio.platform.runtime.transformation;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.transformation.GroupViewDataInfo;
import com.jalvelio.platform.core.runtime.transformation.GroupViewSessionConfig;
import com.jalvelio.platform.runtime.AbstractSession;
import com.jalvelio.platform.runtime.Session;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@CompanionClass(classId = "GroupViewSessionConfig", type = "Session")
public class GroupViewSession extends AbstractSession<GroupViewSessionConfig, GroupViewDataInfo> implements Session<GroupViewSessionConfig, GroupViewDataInfo> {

    private static final Logger logger = Logger.getLogger(GroupViewSession.class.getName());

    private GroupTransformation groupTransformation;
    private StorageManager storageManager = null;
    private GroupTransformationBuilder groupTransformationBuilder;
    
    @Override
    public String getName() {
        return "Geração de Visão Agrupada";
    }
    
    @Override
    protected void doOpen() {
        try {
            Element element = (Element) getContext().getModel().getNodeRegistry().getNode(getConfig().getElementId());
            // An unknown element id aborts the open. The filter is looked up on the element and is
            // applied by storage while loading, not by the builder.
            if (element == null) {
                throw new RuntimeException("Invalid elementId: " + getConfig().getElementId());
            }
            Filter filter = element.getFilters().getById(getConfig().getFilterId());
            
            groupTransformation = getConfig().getGroupTransformation();
            // The element's field provider is attached before the builder and
            // getRequiredInputFields read the transformation's fields.
            groupTransformation.setFieldProvider(element.getFieldProvider());
            
            groupTransformationBuilder = new GroupTransformationBuilder();
            // Opened in multi-level mode, with no builder filter and a leaf-group limit of
            // Integer.MAX_VALUE.
            groupTransformationBuilder.open(groupTransformation, getContext(), true);
            
            storageManager = (StorageManager) ManagerFactory.newInstance(getContext().getModel().getStorage());
            storageManager.open(getContext());
            
            List<ElementField> fieldsToLoad = new ArrayList<ElementField>();
            // Only the fields the transformation needs are loaded. Each one must be an
            // ElementField, or the cast fails and the open is aborted.
            for (Field field : groupTransformation.getRequiredInputFields()) {
                fieldsToLoad.add((ElementField) field);
            }
                        
            logger.log(Level.FINE, "Carregando dados da entidade ''{0}'' para geração da visão agrupada.", element.getName());
            ElementDataSet elementDataSet = storageManager.loadElements(element, fieldsToLoad, filter);
            
            int dataCount = 0;
            while (elementDataSet.next()) {
                // The data set itself is passed as the current record; the builder reads every
                // value it needs during the call and keeps no reference to the record.
                groupTransformationBuilder.processData(elementDataSet);
                
                dataCount++;
                if (logger.isLoggable(Level.FINE) && (dataCount % 100000) == 0) {
                    logger.log(Level.FINE, "{0} registros da entidade ''{1}'' processados até o momento", new Object[]{dataCount, element.getName()});
                }
            }            
            logger.log(Level.FINE, "Fim do processamento de {0} registros da entidade ''{1}'' para geração da visão agrupada.", new Object[]{dataCount, element.getName()});
                        
            // Storage is released as soon as loading ends, because build and the paging only read
            // the builder's cache. The finally block repeats the call so storage is also closed
            // when loading fails.
            safeCloseStorageManager();
            
            logger.log(Level.FINE, "Gerando resultados da visão agrupada");
            groupTransformationBuilder.build();
            logger.log(Level.FINE, "Resultados da visão agrupada gerados");
        } catch (Exception ex) {
            throw new RuntimeException("Erro na geração dos dados.", ex);
        } finally {
            safeCloseStorageManager();
        }
    }

    @Override
    public void close() {
        safeCloseStorageManager();
        // Closing the builder releases its cache, after which getDataInfo throws
        // IllegalStateException.
        safeCloseGroupTransformationBuilder();
    }
    
    private void safeCloseStorageManager() {
        if (storageManager != null) {
            try {
                storageManager.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error closing storageManager.", ex);
            }
        }
    }
    
    private void safeCloseGroupTransformationBuilder() {
        if (groupTransformationBuilder != null) {
            try {
                groupTransformationBuilder.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error closing groupTransformationBuilder.", ex);
            }
        }
    }
    
    /**
     * Get the dataInfo containing the calculated measures. This method
     * transforms the calculated measures from the cache to a data structure.
     *
     * @return The calculated measures in information format
     */
    @Override
    public GroupViewDataInfo getDataInfo() {
        // Each call returns the next page of at most the builder's fetch size in groups; only the
        // first page carries the grand total row.
        return groupTransformationBuilder.getDataInfo();
    }
}
