/*
 * Joins a primary input with a secondary input on pairs of key fields. Before any primary record
 * is read, buildSecondaryDataCache loads the whole secondary input into an object cache keyed by
 * the encoded key values. It stores only non-key secondary fields, keeping a single MemoryData per
 * key or a list when keys repeat. loadNextData then encodes each primary key the same way and
 * looks it up. ALL_PRIMARY emits every primary record, with null secondary fields when there is no
 * match. JOINED_ONLY emits only matches, and NON_JOINED_ONLY emits only unmatched primary records.
 * A key with several secondary matches yields one record per match through bufferedDataList, and
 * the records after the first are returned on later calls.
 */
package com.jalvelio.platform.runtime.task.dataflow.transform;

import com.jalvelio.platform.core.cache.ObjectCache;
import com.jalvelio.platform.core.cache.ObjectCacheType;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataJoin;
import com.jalvelio.platform.core.node.task.dataflow.transform.JoinType;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.runtime.RuntimeConstants;
import com.jalvelio.platform.runtime.task.dataflow.DataAccessor;
import com.jalvelio.platform.runtime.task.dataflow.DataFlowException;
import com.jalvelio.platform.runtime.task.dataflow.DataStatus;
import com.jalvelio.platform.runtime.task.dataflow.DataStepProcessor;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@CompanionClass(classId="DataJoin", type="Manager")
public class DataJoinProcessor extends DataStepProcessor<DataJoin> {

    // Número de registros secundários com a mesma chave a partir do qual é gerado um aviso...
    private static final int SECONDARY_COUNT_BY_KEY_THRESHOLD = 500;

    // acessador dos dados principais
    private DataAccessor primaryDataAccessor = null;

    // acessador dos dados secundários
    private DataAccessor secondaryDataAccessor = null;

    // cache dos dados secundários
    private ObjectCache secondaryDataCache;

    /**
     * Secondary fields copied into output records; key fields are left out because the matching
     * primary fields already carry those values. The list stays empty for NON_JOINED_ONLY.
     */
    private List<Field> secondaryNonKeyFields;

    // internal processor data
    private boolean secondaryCacheInitialized = false;

    // buffer para registros processados (suporte a múltiplos retornos da consulta)
    private ArrayList<MemoryData> bufferedDataList;

    /**
     * Either the primary record itself, filled in place, or a record built per match and taken
     * from bufferedDataList.
     */
    private Data currentData;

    /**
     * Ensures the duplicate-key warning is logged at most once per run.
     */
    private boolean secondaryCountByKeyThresholdWarning;

    @Override
    public void init() throws DataFlowException {

        try {
            // Only these three join types are set up; any other type fails initialization.
            switch (getDataStep().getJoinType()) {
                case ALL_PRIMARY:
                case JOINED_ONLY:
                case NON_JOINED_ONLY:
                    secondaryCountByKeyThresholdWarning = false;
                    // mapeia as entradas
                    if (getInputDataAccessors().get(0).getDataStep().getId().equals(
                            getDataStep().getPrimaryInputStep().getId())){
                        // a entrada primária é a entrada 1
                        primaryDataAccessor =
                        		getInputDataAccessors().get(0);
                        // The inputs are assigned by comparing the first accessor's step id with
                        // the configured primary step id, so their order in the input list does
                        // not matter.
                        secondaryDataAccessor =
                        		getInputDataAccessors().get(1);
                    } else {
                        // a entrada principal é a entrada 2
                        primaryDataAccessor =
                        		getInputDataAccessors().get(1);
                        secondaryDataAccessor =
                        		getInputDataAccessors().get(0);
                    }

                    // cria o buffer de registros secundários
                    secondaryDataCache =
                        getContext().getCacheProvider().allocObjectCache(ObjectCacheType.LARGE);

                    // mantém os campos secundários que não fazem parte da chave...
                    Set<String> keyIds = new HashSet<String>();
                    // Collects the ids of the secondary fields used as keys so they can be
                    // excluded from the copied fields.
                    for (FieldPair fieldPair: getDataStep().getFieldPairs()) {
                        keyIds.add(fieldPair.getSecondaryField().getId());
                    }

                    secondaryNonKeyFields = new ArrayListMap<Field>();

                    // A saída "NON_JOINED_ONLY" não utiliza valores de campos secundários...
                    if (getDataStep().getJoinType() != JoinType.NON_JOINED_ONLY) {
                        for (Field field: getDataStep().getSecondaryInputStep().getFields()) {
                            if (!keyIds.contains(field.getId())) {
                                secondaryNonKeyFields.add(field);
                            }
                        }
                    }

                    // inicialização dos dados internos
                    secondaryCacheInitialized = false;
                    // The expansion buffer starts empty, and the cache is marked unloaded so the
                    // first loadNextData fills it.
                    bufferedDataList = new ArrayList<MemoryData>();
                    currentData = null;

                    break;

                default:
                    throw new RuntimeException("Unsupported JoinType: " + getDataStep().getJoinType());
            }

        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro na inicialização.", ex);
        }
    }

    @Override
    public void end() throws DataFlowException {
        // Releases the cache allocated in init back to the cache provider.
        if (secondaryDataCache != null) {
            getContext().getCacheProvider().releaseCache(secondaryDataCache);
        }
        primaryDataAccessor = null;
        secondaryDataAccessor = null;
        bufferedDataList = null;
        currentData = null;
    }

    /**
     * Loads the entire secondary input in one call, with no periodic PENDING. Cancellation stops
     * the loop while the status is still AVAILABLE, leaving the cache marked unloaded. A PENDING
     * from the accessor is returned, and loading resumes on the next call. After a full load, this
     * returns NOT_AVAILABLE.
     */
    private DataStatus buildSecondaryDataCache() throws DataFlowException {
        // Carrega o cache secundário, se necessário...
        if (!secondaryCacheInitialized) {
        	DataStatus dataStatus = secondaryDataAccessor.loadNextData();

            try {
                while (dataStatus == DataStatus.AVAILABLE) {
                    if (isCancelRequested()) {
                        break;
                    }

                    Data data = secondaryDataAccessor.getData();

                    // gera a chave desejada...
                    StringBuilder keyBuilder = new StringBuilder();

                    // Encoded values are joined in field-pair order; the primary side uses the
                    // same order and field types, so equal key values give equal strings.
                    for (FieldPair fieldPair : getDataStep().getFieldPairs()) {
                        Object value = data.getFieldValue(fieldPair.getSecondaryField());
                        String encodedValue = FieldUtil.encodeFieldValue(fieldPair.getSecondaryField().getFieldType(), value);

                        FieldUtil.joinEncodedFieldValues(keyBuilder, encodedValue);
                    }

                    String key = keyBuilder.toString();

                    MemoryData cachedData = new MemoryData();

                    for (Field field: secondaryNonKeyFields) {
                        cachedData.setFieldValue(field, data.getFieldValue(field));
                    }

                    // Verifica se a chave já está presente...
                    Object item = secondaryDataCache.get(key);
                    // The first record for a key is stored alone. The second turns the entry into
                    // a list holding both, and a third is appended to that list. The list is then
                    // put back under the same key.
                    if (item != null) {
                        // A chave já está presente...

                        ArrayList<MemoryData> memoryDataList = null;
                        if (item instanceof MemoryData) {
                            memoryDataList = new ArrayList<MemoryData>();
                            memoryDataList.add((MemoryData)item);
                        } else {
                            memoryDataList = (ArrayList<MemoryData>)item;
                        }

                        memoryDataList.add(cachedData);

                        // Reaching 500 records for one key logs the warning once; loading still
                        // continues.
                        if ((memoryDataList.size() >= SECONDARY_COUNT_BY_KEY_THRESHOLD)
                                && !secondaryCountByKeyThresholdWarning) {
                            addLog("ATENÇÃO: mais de " + SECONDARY_COUNT_BY_KEY_THRESHOLD
                                    + " registros da entrada secundária possuem os mesmos valores para os campos a serem combinados. Verifique se as entradas principal e secundária estão invertidas.");
                            secondaryCountByKeyThresholdWarning = true;
                        }

                        // Atualiza o buffer...
                        secondaryDataCache.put(key, memoryDataList);

                    } else {
                        // A chave não está no buffer...

                        secondaryDataCache.put(key, cachedData);
                    }

                    dataStatus = secondaryDataAccessor.loadNextData();

                }

                // Only a complete read marks the cache as loaded, so a later call never reloads
                // it.
                if (dataStatus == DataStatus.NOT_AVAILABLE) {
                    secondaryCacheInitialized = true;
                }

                return dataStatus;

            } catch (Exception ex) {
                throw new DataFlowException(getDataStep().getName(), "Erro no processamento de dados secundários.", ex);
            }
        }

        return DataStatus.NOT_AVAILABLE;
    }

    /**
     * Takes buffered records from the front, so matches are returned in the order they were
     * cached.
     */
    private boolean popNextBufferedData() {
        if (!bufferedDataList.isEmpty()) {

            currentData = bufferedDataList.remove(0);

            return true;

        } else {
            return false;
        }
    }

    @Override
    protected DataStatus loadNextData(Enum outputQualifier) throws DataFlowException {

        try {
            // Cleared first so that any non-AVAILABLE return leaves getData returning null.
            currentData = null;

            // The primary input is not touched until the secondary cache is fully loaded; a
            // PENDING from that load is passed straight up.
            DataStatus secondaryDataStatus = buildSecondaryDataCache();
            if (secondaryDataStatus == DataStatus.PENDING) {
                return secondaryDataStatus;
            }

            // Verifica se o próximo registro está em um buffer...
            if (popNextBufferedData()) {
                // Records expanded from an earlier primary record are drained before the next
                // primary record is read.
                return DataStatus.AVAILABLE;
            }

            // Consulta a entrada principal em busca do próximo registro válido...
            DataStatus dataStatus = primaryDataAccessor.loadNextData();

            int count = 0;
            while (dataStatus == DataStatus.AVAILABLE) {

                Data primaryData = primaryDataAccessor.getData();

                // gera a chave...
                StringBuilder keyBuilder = new StringBuilder();

                for (FieldPair fieldPair : getDataStep().getFieldPairs()) {
                    Object value = primaryData.getFieldValue(fieldPair.getPrimaryField());
                    String encodedValue = FieldUtil.encodeFieldValue(fieldPair.getPrimaryField().getFieldType(), value);

                    FieldUtil.joinEncodedFieldValues(keyBuilder, encodedValue);
                }

                String key = keyBuilder.toString();

                // consulta o buffer de dados secundários em busca da chave...
                Object item = secondaryDataCache.get(key);

                // With several matches, a new record is built for each one, with all primary
                // fields followed by the non-key secondary fields. For example, three matches give
                // three records: the first is returned now and the other two on the next two
                // calls. Under NON_JOINED_ONLY, matched records fall through and are skipped.
                if (item instanceof ArrayList) {
                    // O registro secundário possui mais de uma combilação possível...
                	if (getDataStep().getJoinType() != JoinType.NON_JOINED_ONLY) {
	                    ArrayList<MemoryData> cachedSecondaryDataList = (ArrayList<MemoryData>)item;

	                    for (MemoryData cachedSecondaryData: cachedSecondaryDataList) {
	                        // gera um registro por combinação e mantém todos em um buffer...
	                        MemoryData bufferedData = new MemoryData();

	                        // insere os campos...
	                        for (Field field: getDataStep().getPrimaryInputStep().getFields()) {
	                            // Reads from the accessor's current record, the same record held
	                            // in primaryData.
	                            Object value = primaryDataAccessor.getData().getFieldValue(field);

	                            bufferedData.setFieldValue(field, value);
	                        }

	                        for (Field field: secondaryNonKeyFields) {
	                            Object value = cachedSecondaryData.getFieldValue(field);

	                            bufferedData.setFieldValue(field, value);
	                        }

	                        bufferedDataList.add(bufferedData);
	                    }

	                    // retorna o primeiro registro do buffer...
	                    popNextBufferedData();

	                    return dataStatus;
                	}

                } else if (item instanceof MemoryData) {
                	if (getDataStep().getJoinType() != JoinType.NON_JOINED_ONLY) {
	                    // O registro possui uma chave secundária simples...
	                    MemoryData cachedSecondaryData = (MemoryData)item;

	                    // inclui os valores secundário no registro primário...
	                    for (Field field: secondaryNonKeyFields) {
	                        Object value = cachedSecondaryData.getFieldValue(field);

	                        primaryData.setFieldValue(field, value);
	                    }

	                    currentData = primaryData;
	                    return dataStatus;
                	}

                } else if (item == null) {

                    // With no match, ALL_PRIMARY emits the primary record with null secondary
                    // fields, NON_JOINED_ONLY emits it unchanged, and JOINED_ONLY falls through
                    // and skips it.
                    if (getDataStep().getJoinType() == JoinType.ALL_PRIMARY){
                        // O registro secundário não possui uma contra-parte. Gera o registro primário acompanhado de campos secundário com valor null...

                        for (Field field: secondaryNonKeyFields) {
                            primaryData.setFieldValue(field, null);
                        }

                        currentData = primaryData;
                        return dataStatus;

                    } else if (getDataStep().getJoinType() == JoinType.NON_JOINED_ONLY) {
                        // O registro secundário não possui uma contra-parte. Gera apenas o registro primário, sem referência aos campos secundários...

                        currentData = primaryData;
                        return dataStatus;
                    }

                } else {
                	// The cache holds only MemoryData or lists of them, so any other type stops
                	// processing.
                	throw new RuntimeException("Unsupported secundary item type: " + item.getClass().getSimpleName());
                }

                // Gera PENDING todas as x iterações para evitar bloqueio...
                count++;
                // Yields PENDING after more than DATA_FLOW_MAX_COUNT_TO_PENDING skipped primary
                // records; the next call resumes with a fresh primary read.
                if (count > RuntimeConstants.DATA_FLOW_MAX_COUNT_TO_PENDING) {
                    dataStatus = DataStatus.PENDING;
                    return dataStatus;
                }

                dataStatus = primaryDataAccessor.loadNextData();
            }

            // The primary input's final non-AVAILABLE status is returned with currentData still
            // null.
            return dataStatus;

        } catch (DataFlowException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new DataFlowException(getDataStep().getName(), "Erro no processamento de dados.", ex);
        }
    }

    @Override
    protected Data getData() {
        return currentData;
    }
}
