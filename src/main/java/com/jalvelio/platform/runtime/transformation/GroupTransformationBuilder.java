/*
 * Aggregates a stream of records into grouped measures and returns the result in pages. open picks
 * a number evaluator class for each measure from its source field type and group operation, and it
 * allocates a large object cache. processData folds each record that passes the optional filter
 * into a root total and into CalculatedMeasures entries. These entries are cached under encoded
 * composite keys, one per level in multi-level mode or only for the full key otherwise. build
 * sorts the cached keys, and repeated getDataInfo calls drain them into row arrays of group
 * values, measure results, optional count and calculated fields.
 */
package com.jalvelio.platform.runtime.transformation;

import com.jalvelio.platform.core.cache.ObjectCache;
import com.jalvelio.platform.core.cache.ObjectCacheType;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.lang.CalculatedField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.node.transformation.GroupedField;
import com.jalvelio.platform.core.node.transformation.Measure;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.lang.CalculatedFieldManager;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.core.runtime.transformation.GroupViewDataInfo;
import com.jalvelio.platform.core.runtime.transformation.GroupViewValues;
import com.jalvelio.platform.runtime.ExecutionContext;
import com.jalvelio.platform.runtime.evaluator.CountEvaluator;
import com.jalvelio.platform.runtime.evaluator.DoubleAvgEvaluator;
import com.jalvelio.platform.runtime.evaluator.DoubleMaxEvaluator;
import com.jalvelio.platform.runtime.evaluator.DoubleMinEvaluator;
import com.jalvelio.platform.runtime.evaluator.DoubleSumEvaluator;
import com.jalvelio.platform.runtime.evaluator.LongAvgEvaluator;
import com.jalvelio.platform.runtime.evaluator.LongMaxEvaluator;
import com.jalvelio.platform.runtime.evaluator.LongMinEvaluator;
import com.jalvelio.platform.runtime.evaluator.LongSumEvaluator;
import com.jalvelio.platform.runtime.evaluator.NumberEvaluator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GroupTransformationBuilder implements DataInfoBuilder {
    private static final Logger logger = Logger.getLogger(GroupTransformationBuilder.class.getName());

    private static final int DEFAULT_FETCH_SIZE = 1000;
    
    /**
     * Orders composite group keys so that longer keys come first. Within a level, values compare
     * in descending order, with nulls before non-null values. getDataInfo polls from the end, so
     * rows come out level 1 first and in ascending value order with nulls last. The class is inner
     * rather than static because it reads the current transformation's grouped fields to decode
     * each position.
     */
    private class DescendingGroupKeyComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            List<String> values1 = FieldUtil.splitEncodedFieldValues((String) o1);
            List<String> values2 = FieldUtil.splitEncodedFieldValues((String) o2);
            if (values1.size() != values2.size()) {
                // Example: a two-part o1 against a one-part o2 returns 1 - 2 = -1, so the deeper
                // key sorts first.
                return (values2.size() - values1.size());
            }
            for (int i = 0; i < values1.size(); i++) {
                // Position i of a key always belongs to grouped field i, because processData
                // builds keys by appending one encoded value per grouped field in order. Decoding
                // with that field's type makes numbers and dates compare by value rather than as
                // text.
                Field groupField = groupTransformation.getGroupedFields().get(i).getSourceField();
                Object value1 = FieldUtil.decodeFieldValue(groupField.getFieldType(), values1.get(i));
                Object value2 = FieldUtil.decodeFieldValue(groupField.getFieldType(), values2.get(i));
                int compResult = compareValues(value1, value2);
                if (compResult != 0) {
                    return compResult;
                }
            }
            return 0;
        }
        
        /**
         * Null sorts before any non-null value, and the non-null comparison is negated to give
         * descending order. Both decoded values must be mutually Comparable, or compareTo throws.
         */
        private int compareValues(Object value1, Object value2) {
            if (value1 == null && value2 == null) {
                return 0;
            } else if (value1 == null && value2 != null) {
                return -1;
            } else if (value2 == null && value1 != null) {
                return +1;
            } 
            return -((Comparable) value1).compareTo(value2);
        }
    };
    
    
    /**
     * Maps each encoded group key to that group's CalculatedMeasures; allocated by open and
     * released by close.
     */
    private ObjectCache cache = null;
        
    /**
     * Totals over every record that passes the filter. The first getDataInfo call emits them as
     * the level 0 row and then clears them, so later pages do not repeat the row.
     */
    private CalculatedMeasures rootCalcMeasures = null;

    /**
     * Snapshot of the cache keys sorted by build. getDataInfo removes keys as it emits them, so
     * the set also works as the paging cursor.
     */
    private TreeSet<Object> resultKeys;

    
    private GroupTransformation groupTransformation;
    private ExecutionContext context;
    private Field[] measureFields;
    /**
     * Holds one evaluator class per measure, at the same index as in measureFields. Every
     * CalculatedMeasures is created from this array, so evaluator i always aggregates measure i.
     */
    private Class[] evaluatorClasses;
    private List<CalculatedFieldManager> calculatedFieldManagers;    
    /**
     * Scratch record handed to the calculated field managers; it is only created when at least one
     * calculated field exists.
     */
    private MemoryData calculatedFieldData;
    private FilterManager filterManager;
    

    private boolean isMultiLevel;
    
    private int processedDataCount;
    /**
     * Number of distinct full-depth groups created so far. It is compared with
     * maxLeafGroupFieldDataCount both to stop intake and to flag truncated results.
     */
    private int leafGroupFieldDataCount;
    private int maxLeafGroupFieldDataCount;

    
    
    public void open(GroupTransformation groupTransformation, ExecutionContext context, boolean multiLevel) {
        // Opens with no filter and a leaf-group limit of Integer.MAX_VALUE.
        open(groupTransformation, context, multiLevel, null, Integer.MAX_VALUE);
    }    
    /**
     * 
     * @param groupTransformation - Definição da transformação de agregação
     * @param context - Contexto de execução
     * @param multiLevel - 
     * Definido como false, gera um registro agrupado apenas para as combinações de todas as dimensões (single level).
     * Definido como true, gera um registro agrupado para cada combinação de agrupamento (multi level).
     * Ex: dado o agrupamento em 3 dimensões onde cada dimensão tem 4 valores cada aplicação do agrupamento 
     * gerará, no caso de single level, 64 registros agrupados e no caso do multi level gerará 84 registros agrupados 
     * (4 correspondentes à primeira dimensão, 16 correspondentes à combinações de 2 dimensões e mais 
     * 64 correspondentes à combinações de 3 dimensões).    
     * @param filter - Filtro aplicado aos dados processados, ou null
     * @param maxDataCount - Número máximo de grupos do último nível
     */
    public void open(GroupTransformation groupTransformation, ExecutionContext context, boolean multiLevel, Filter filter, int maxDataCount) {
        try {
            processedDataCount = 0;
            leafGroupFieldDataCount = 0;
            maxLeafGroupFieldDataCount = maxDataCount;
            
            this.groupTransformation = groupTransformation;
            this.context = context;
            
            this.isMultiLevel = multiLevel;
            
            // The cache comes from the context's cache provider and is handed back only through
            // close.
            cache = context.getCacheProvider().allocObjectCache(ObjectCacheType.LARGE);
            
            if (filter != null) {
                filterManager = (FilterManager) ManagerFactory.newInstance(filter); 
            } else {
                filterManager = null;
            }
            
            int measuresCount = groupTransformation.getMeasures().size();
            measureFields = new Field[measuresCount];
            evaluatorClasses = new Class[measuresCount];

            // Create the evaluator for each aggregated field
            for (int i = 0; i < measuresCount; i++) {
                Measure measure = groupTransformation.getMeasures().get(i);
                Field field = measure.getSourceField();
                measureFields[i] = field;

                // NUMBER measures use the double evaluators. Any operation not listed for a type
                // makes open throw, and the catch below wraps that exception.
                if (field.getFieldType() == FieldType.NUMBER) {
                    switch (measure.getGroupOperation()) {
                        case AVG:
                            evaluatorClasses[i] = DoubleAvgEvaluator.class;
                            break;
                        case MAX:
                            evaluatorClasses[i] = DoubleMaxEvaluator.class;
                            break;
                        case MIN:
                            evaluatorClasses[i] = DoubleMinEvaluator.class;
                            break;
                        case SUM:
                            evaluatorClasses[i] = DoubleSumEvaluator.class;
                            break;
                        case COUNT:
                            evaluatorClasses[i] = CountEvaluator.class;
                            break;
                        default:
                            throw new RuntimeException("Unsupported GroupOperation for field type '" + field.getFieldType() + "': " + measure.getGroupOperation());
                    }
                } else if (field.getFieldType() == FieldType.SMALLINT || field.getFieldType() == FieldType.BIGINT
                        || field.getFieldType() == FieldType.BOOLEAN) {
                    // Integer and boolean fields share the long evaluators; booleans reach them
                    // through the boolean overload of processValue.
                    switch (measure.getGroupOperation()) {
                        case AVG:
                            evaluatorClasses[i] = LongAvgEvaluator.class;
                            break;
                        case MAX:
                            evaluatorClasses[i] = LongMaxEvaluator.class;
                            break;
                        case MIN:
                            evaluatorClasses[i] = LongMinEvaluator.class;
                            break;
                        case SUM:
                            evaluatorClasses[i] = LongSumEvaluator.class;
                            break;
                        case COUNT:
                            evaluatorClasses[i] = CountEvaluator.class;
                            break;
                        default:
                            throw new RuntimeException("Unsupported GroupOperation for field type '" + field.getFieldType() + "': " + measure.getGroupOperation());
                    }
                } else if (field.getFieldType() == FieldType.DATE_TIME) {
                    // Dates allow only MAX, MIN and COUNT. They are aggregated as epoch
                    // milliseconds, which buildGroupViewValues turns back into Date.
                    switch (measure.getGroupOperation()) {
                        case MAX:
                            evaluatorClasses[i] = LongMaxEvaluator.class;
                            break;
                        case MIN:
                            evaluatorClasses[i] = LongMinEvaluator.class;
                            break;
                        case COUNT:
                            evaluatorClasses[i] = CountEvaluator.class;
                            break;
                        default:
                            throw new RuntimeException("Unsupported GroupOperation for field type '" + field.getFieldType() + "': " + measure.getGroupOperation());
                    }
                } else if (field.getFieldType() == FieldType.OBJECT || field.getFieldType() == FieldType.STRING) {
                    // Strings and objects can only be counted.
                    switch (measure.getGroupOperation()) {
                        case COUNT:
                            evaluatorClasses[i] = CountEvaluator.class;
                            break;
                        default:
                            throw new RuntimeException("Unsupported GroupOperation for field type '" + field.getFieldType() + "': " + measure.getGroupOperation());
                    }
                } else {
                    throw new RuntimeException("Unsupported measure field type: " + field.getFieldType());
                }
            }

            // Managers are kept in the same order as getCalculatedFields. buildGroupViewValues
            // relies on that order when it loads earlier calculated values for each evaluation.
            calculatedFieldManagers = new ArrayList<CalculatedFieldManager>();
            for (CalculatedField calculatedField : groupTransformation.getCalculatedFields()) {
                CalculatedFieldManager calculatedFieldManager = (CalculatedFieldManager) ManagerFactory.newInstance(calculatedField);
                calculatedFieldManagers.add(calculatedFieldManager);
            }
            if (!calculatedFieldManagers.isEmpty()) {
                calculatedFieldData = new MemoryData();
            }
            
            logger.log(Level.FINE, "Carregando dados para geração da visão agrupada.");
            
            rootCalcMeasures = new CalculatedMeasures(evaluatorClasses);
        } catch (Exception ex) {
            // Any failure, including an unsupported measure type or operation, is rethrown as a
            // RuntimeException with the cause attached.
            throw new RuntimeException("Erro na abertura da transformação de dados.", ex);
        }
    }

    
    /**
     * Process the aggregation for a data
     *
     * @throws FullInfoBuilderException when the maximum number of leaf groups was reached
     */
    @Override
    public void processData(Data data) throws FullInfoBuilderException {
        // The limit is checked before the filter and before aggregation. So the record that
        // creates the last allowed leaf group is still fully processed, and only the next call
        // throws.
        if (leafGroupFieldDataCount >= maxLeafGroupFieldDataCount) {
            throw new FullInfoBuilderException();
        }
        
        if ((filterManager != null) && (filterManager.evaluate(data) == false)) {
            return;
        }
        
        // Every record that passes the filter is added to the root total, whatever its group
        // values.
        processData(rootCalcMeasures, data, measureFields);

        CalculatedMeasures calcMeasures = null;
        String parentGroupKey = null;
        // With no grouped fields the loop below does not run, and only the root total changes.
        int groupFieldCount = groupTransformation.getGroupedFields().size();
        int lastGroupFieldIndex = groupFieldCount - 1;
        
        for (int i = 0; i < groupFieldCount; i++) {
            Field groupField = groupTransformation.getGroupedFields().get(i).getSourceField();
            Object groupFieldValue = data.getFieldValue(groupField);                       
            String groupFieldEncodedValue = FieldUtil.encodeFieldValue(groupField.getFieldType(), groupFieldValue);
            
            String groupKey = null;
            if (parentGroupKey != null) {
                // Keys grow by one encoded value per level. For example, grouping by region then
                // year gives a key for the region alone and a longer key joining region and year.
                groupKey = FieldUtil.joinEncodedFieldValues(parentGroupKey, groupFieldEncodedValue);
            } else {
                groupKey = groupFieldEncodedValue;
            }
            
            // Creates a group for every level when multi-level, otherwise only for the last group field
            if (isMultiLevel || (i == lastGroupFieldIndex)) {
                // In single-level mode the intermediate keys only serve to build the leaf key and
                // never become groups.
                calcMeasures = (CalculatedMeasures) cache.get(groupKey);
                if (calcMeasures == null) {
                    calcMeasures = new CalculatedMeasures(evaluatorClasses, groupKey);
                    // Only a new group at the deepest level counts toward the limit; new
                    // intermediate groups in multi-level mode are not counted.
                    if (i == (groupFieldCount - 1)) {
                        leafGroupFieldDataCount++;
                    }
                }
                processData(calcMeasures, data, measureFields);  
                // The group is written back after each update, which is what registers a newly
                // created group in the cache.
                cache.put(groupKey, calcMeasures);
            }
            parentGroupKey = groupKey;
        }
        
        // Counts only records that passed the filter.
        processedDataCount++;
        if (logger.isLoggable(Level.FINE) && (processedDataCount % 100000) == 0) {
            logger.log(Level.FINE, "{0} registros processados até o momento", new Object[]{processedDataCount});
        }
    }

    /**
     * Process a data using an aggregation evaluator
     *
     * @param data
     */
    private void processData(CalculatedMeasures calcMeasures, Data data, Field[] measureFields) {
        try {
            // The group's record count rises even when every measure value is null. Null measure
            // values are skipped and never reach an evaluator.
            calcMeasures.increaseCount();
            int measuresCount = groupTransformation.getMeasures().size();
            for (int i = 0; i < measuresCount; i++) {
                Field measureField = measureFields[i];
                Object value = data.getFieldValue(measureField);
                if (value == null) {
                    continue;
                }
                NumberEvaluator evaluator = calcMeasures.getMeasureEvaluators()[i];
                    
                // Values are converted to what the evaluators take: dates become epoch
                // milliseconds and strings become their hash code. Given the table built in open,
                // a STRING field's hash only ever reaches a COUNT evaluator.
                if (value instanceof Number) {                    
                    evaluator.processValue((Number) value);
                } else if (value instanceof Boolean) {                    
                    evaluator.processValue(((Boolean) value).booleanValue());
                } else if (value instanceof Date) {                    
                    evaluator.processValue(Long.valueOf(((Date) value).getTime()));
                } else if (value instanceof String) {
                    // via hashCode
                    evaluator.processValue(Integer.valueOf(((String) value).hashCode()));
                } else {
                    throw new RuntimeException("Unsupported value type: " + value.getClass().getSimpleName());
                }
            }             
        } catch (Exception ex) {
            throw new RuntimeException("Erro no processamento da transformação de dados.", ex);
        }
    }

    /**
     * Close the transformation and release all the related resources
     */
    @Override
    public void close() {
        safeCloseCache();
        // The sorted keys are dropped as well, so calling getDataInfo after close throws
        // IllegalStateException.
        resultKeys = null;
    }
    
    /**
     * Close the cache at once
     */
    private void safeCloseCache() {
        // A release failure is logged but not rethrown, and in that case cache stays set.
        if (cache != null) {
            try {
                context.getCacheProvider().releaseCache(cache);
                cache = null;
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error releasing cache.", ex);
            }
        }
    }
    
    /**
     * Build the result information
     */
    @Override
    public void build() {
        try {   
            // Must run after the last processData call. The TreeSet copies the keys present now,
            // so groups added later would not be emitted.
            resultKeys = new TreeSet<Object>(new DescendingGroupKeyComparator()); 
            resultKeys.addAll(cache.getKeys());
        } catch (Exception ex) {
            throw new RuntimeException("Erro na construção do resultado da transformação de dados.", ex);
        }
    }
    
    /**
     * Return a dataInfo containing the calculated measures. This method
     * transforms the calculated measures from the cache to a data structure,
     * removing them from the cache.
     *
     * @return The calculated measures in a structured information format
     */
    @Override
    public GroupViewDataInfo getDataInfo() {
        // Reached before build or after close.
        if (resultKeys == null) {
            throw new IllegalStateException("No results available, call buildResult() first.");
        }

        GroupViewDataInfo info = new GroupViewDataInfo();
        
        // Add the rows for the 0 level (global calculated measures)
        if (rootCalcMeasures != null) {
            // Only the first call emits the root row, which has level 0 and no group values; it is
            // cleared below.
            GroupViewValues groupViewValues = new GroupViewValues(groupTransformation, 0);
            info.addValues(groupViewValues);
            
            Object[] values = groupViewValues.addValues();
            buildGroupViewValues(values, null, rootCalcMeasures);
            
            rootCalcMeasures = null;
        }
        
        GroupViewValues currentGroupViewValues = null;
        int count = 0;
        while (!resultKeys.isEmpty()) {
            // Keys come out in reverse comparator order: level 1 first, then deeper levels, each
            // level in ascending value order. Example: keys A, B and A|1 are emitted as A, B, A|1.
            Object key = resultKeys.pollLast();
            CalculatedMeasures calcMeasures = (CalculatedMeasures) cache.get(key);
            List<String> encodedGroupFieldValues = FieldUtil.splitEncodedFieldValues(calcMeasures.getGroupKey());
            int level = encodedGroupFieldValues.size();
            // Keys of one level arrive together, so each page opens one GroupViewValues per level.
            // A page that starts mid-level opens a new one for that level.
            if ((currentGroupViewValues == null) || (currentGroupViewValues.getLevel() != level)) {
                currentGroupViewValues = new GroupViewValues(groupTransformation, level);
                info.addValues(currentGroupViewValues);
            }
            
            Object[] values = currentGroupViewValues.addValues();
            buildGroupViewValues(values, encodedGroupFieldValues, calcMeasures);
            
            // Emitted groups leave the cache, so memory shrinks as pages are read and the next
            // call resumes where this one stopped.
            cache.remove(key);
            
            count++;
            // A page holds at most DEFAULT_FETCH_SIZE groups, not counting the root row.
            if (count >= DEFAULT_FETCH_SIZE) {
                info.setLastInfo(false);
                break;
            }
        }
        
        // Max records limitation
        if (leafGroupFieldDataCount >= maxLeafGroupFieldDataCount) {
            // When intake stopped at the leaf limit, the result is flagged as truncated and
            // lastInfo reflects whether any keys remain.
            info.setMaxDataCount(true);
            info.setLastInfo(resultKeys.isEmpty());
        }
        
        return info;
    }
    
    /**
     * Copy the calculated measures to a value object
     *
     * @param outValues
     * @param encodedGroupFieldValues
     * @param calcMeasures
     */
    private void buildGroupViewValues(Object[] outValues, List<String> encodedGroupFieldValues, CalculatedMeasures calcMeasures) {
        // Fills one row laid out as group values, then measure results, then the count when
        // enabled, then one value per calculated field. Example: a level-2 row with three
        // measures, count enabled and two calculated fields uses 0-1 for groups, 2-4 for measures,
        // 5 for count and 6-7 for calculated fields.
        int outValueIndex = 0;
        
        // Group fields values
        if (encodedGroupFieldValues != null) {
            for (int i = 0; i < encodedGroupFieldValues.size(); i++) {
                String encodedGroupFieldValue = encodedGroupFieldValues.get(i);

                Field groupField = groupTransformation.getGroupedFields().get(i).getSourceField();
                Object groupFieldValue = FieldUtil.decodeFieldValue(groupField.getFieldType(), encodedGroupFieldValue);
                outValues[outValueIndex] = groupFieldValue;

                outValueIndex++;
            }
        }

        // Measures
        int measuresCount = groupTransformation.getMeasures().size();
        for (int measureIndex = 0; measureIndex < measuresCount; measureIndex++) {
            Number result = calcMeasures.getMeasureEvaluators()[measureIndex].getResult();

            // Date measures were aggregated as milliseconds, so a non-null result is turned back
            // into a Date.
            if (groupTransformation.getMeasures().get(measureIndex).getFieldType() == FieldType.DATE_TIME) {
                    if (result != null) {
                    outValues[outValueIndex] = new Date(((Long) result));
                    } else {
                        outValues[outValueIndex] = null;
                    }
            } else {
                outValues[outValueIndex] = result;
            }

            outValueIndex++;
        }

        // Measures Count
        if (groupTransformation.isCountFieldEnabled()) {
            outValues[outValueIndex] = calcMeasures.getCount();
            outValueIndex++;
        }

        // Each calculated field is evaluated against the scratch record, which is loaded by
        // position from this row with the measures, the count and every calculated field before
        // it. In the example above, the second calculated field reads indices 2-6 and writes index
        // 7.
        for (CalculatedFieldManager calculatedFieldManager : calculatedFieldManagers) {
            int calculationValueIndex = 0;
            if (encodedGroupFieldValues != null) {
                calculationValueIndex = encodedGroupFieldValues.size();
            }

            // Jogar os valores das medidas na área temporária
            for (Measure measure : groupTransformation.getMeasures()) {
                Object measureValue = outValues[calculationValueIndex];
                calculatedFieldData.setFieldValue(measure, measureValue);

                calculationValueIndex++;
            }

            // Jogar o valor do count na área temporária
            if (groupTransformation.isCountFieldEnabled()) {
                Object countFieldValue = outValues[calculationValueIndex];
                calculatedFieldData.setFieldValue(groupTransformation.getCountField(), countFieldValue);

                calculationValueIndex++;
            }

            // Jogar o valor dos cálculos da área temporária, até o cálculo corrente
            for (CalculatedField calculatedField : groupTransformation.getCalculatedFields()) {
                // Para corresponder à lista usada na inicialização de calculatedFields
                if (calculatedField.getId().equals(calculatedFieldManager.getNode().getId())) {
                    // Stops at the field being evaluated, so a calculated field only sees those
                    // listed before it.
                    break;
                }

                Object calculatedFieldValue = outValues[calculationValueIndex];
                calculatedFieldData.setFieldValue(calculatedField, calculatedFieldValue);

                calculationValueIndex++;
            }

            Object value = calculatedFieldManager.evaluate(calculatedFieldData);
            // The result is appended at outValueIndex, the slot that later calculated fields read
            // back through calculationValueIndex.
            outValues[outValueIndex] = value;

            outValueIndex++;
        }
    }
}
