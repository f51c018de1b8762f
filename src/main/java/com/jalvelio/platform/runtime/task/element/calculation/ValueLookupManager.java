/*
 * Collects the values of a source field from source records, grouped by lookup key, then writes
 * the chosen values into the lookup's child fields in ranked order. processLookupSource runs once
 * per source record and uses the link-field value as the key. Depending on the rule, it keeps a
 * frequency map, a bounded priority queue of dated values, or a map of unique values with their
 * best date, storing each per key in countedValuesBuffer. getResult later turns the stored
 * structure for a key into an ordered array and assigns element i to child field i, padding with
 * null. init must run first because it allocates the buffer that both other methods use.
 */
package com.jalvelio.platform.runtime.task.element.calculation;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.calculation.LookupSource;
import com.jalvelio.platform.core.node.element.calculation.ValueLookup;
import com.jalvelio.platform.core.node.element.calculation.ValueLookupRule;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Gerenciador do n\u00f3 de procura de valor.
 */
@CompanionClass(classId = "ValueLookup", type = "LookupManager")
public final class ValueLookupManager extends LookupManager<ValueLookup> {

    /**
     * Per-key counts for MOST_COMMON. A count starts at 0 and goes down, so more frequent values
     * hold smaller numbers.
     */
    private static class ObjectIntegerMap extends HashMap<Object, Integer> {
    }

    /**
     * Per-key map from each distinct value to its offset date in milliseconds, used by the
     * UNIQUE_MOST_RECENT and UNIQUE_LEAST_RECENT rules.
     */
    private static class ObjectLongMap extends HashMap<Object, Long> {
    }

    /**
     * One dated occurrence, kept in the MOST_RECENT and LEAST_RECENT queues.
     */
    private static class DateValuePair {

        /**
         * Milliseconds since the epoch, as returned by Date.getTime.
         */
        private long date;
        private Object value;

    }

    /**
     * Orders pairs oldest first. A queue built with it has the oldest pair at its head, so poll
     * evicts the oldest and the most recent pairs remain.
     */
    private static class MostRecentDateValuePairComparator implements Comparator<DateValuePair> {

        @Override
        public int compare(DateValuePair o1, DateValuePair o2) {
            return Long.compare(o1.date, o2.date);
        }

    }

    /**
     * Orders pairs newest first. The newest pair sits at the head and is evicted, so the least
     * recent pairs remain.
     */
    private static class LeastRecentDateValuePairComparator implements Comparator<DateValuePair> {

        @Override
        public int compare(DateValuePair o1, DateValuePair o2) {
            return Long.compare(o2.date, o1.date);
        }

    }

    /**
     * Both comparators are stateless, so one shared instance of each serves every queue.
     */
    private static final MostRecentDateValuePairComparator mostRecentDateValuePairComparator = new MostRecentDateValuePairComparator();
    private static final LeastRecentDateValuePairComparator leastRecentDateValuePairComparator = new LeastRecentDateValuePairComparator();

    /**
     * For each lookup key, holds the structure for the current rule: an ObjectIntegerMap, a
     * PriorityQueue of DateValuePair, or an ObjectLongMap. getResult casts by the same rule, so
     * the rule must stay the same between filling and reading.
     */
    private ObjectBuffer countedValuesBuffer;

    @Override
    public void init(BufferPool bufferPool) {
        countedValuesBuffer = bufferPool.allocateObjectBuffer();
    }

    /**
     * Puts the lookup's rule in the message. Used wherever a rule or stored structure has no
     * handling.
     */
    private void throwRuleNotSupported() {
        throw new RuntimeException("Regra de c\u00e1lculo n\u00e3o suportada: " + getLookup().getRule());
    }

    @Override
    public void processLookupSource(LookupSource lookupSource, Data sourceData) {
        LinkField linkField = lookupSource.getLinkField();
        ElementField sourceField = lookupSource.getSourceField();

        // lookup key = valor do campo de liga\u00e7\u00e3o com a Entidade de origem:
        Object key = sourceData.getFieldValue(linkField);

        // A record whose link value or source value is null is ignored and creates no entry for
        // any key.
        if (key != null) {

            // Valor a extrair:
            Object sourceFieldValue = sourceData.getFieldValue(sourceField);
            if (sourceFieldValue != null) {
                ValueLookupRule rule = getLookup().getRule();
                switch (rule) {
                    case MOST_COMMON: {
                        ObjectIntegerMap valuesCount;
                        // The first sighting of a value stores 0 and each repeat subtracts 1.
                        // Example: A seen three times ends at -2 and B seen once stays at 0, so
                        // the ascending sort in getSortedValues puts A before B.
                        valuesCount = (ObjectIntegerMap) countedValuesBuffer.getObject(key);
                        if (valuesCount != null) {
                            if (valuesCount.containsKey(sourceFieldValue)) {
                                valuesCount.put(sourceFieldValue, valuesCount.get(sourceFieldValue) - 1);
                            } else {
                                valuesCount.put(sourceFieldValue, 0);
                            }
                        } else {
                            // Cria novo mapa:
                            valuesCount = new ObjectIntegerMap();
                            valuesCount.put(sourceFieldValue, 0);
                            countedValuesBuffer.setObject(key, valuesCount);
                        }
                        break;
                    }

                    // With N = getValuesCount(), MOST_RECENT keeps the N most recent pairs per key
                    // and LEAST_RECENT keeps the N oldest. A record with a null date field is
                    // skipped.
                    case MOST_RECENT:
                    case LEAST_RECENT: {
                        //  Obter a dateField:
                        java.util.Date dateValue = (java.util.Date) sourceData.getFieldValue(lookupSource.getSourceEntity().getDateField());

                        if (dateValue != null) {
                            // Converte a data para milissegundos:
                            Long longDateValue = dateValue.getTime();

                            Comparator<DateValuePair> dateValuePairComparator;
                            if (rule == ValueLookupRule.MOST_RECENT) {
                                dateValuePairComparator = mostRecentDateValuePairComparator;
                            } else {
                                dateValuePairComparator = leastRecentDateValuePairComparator;
                            }

                            PriorityQueue<DateValuePair> values;
                            values = (PriorityQueue<DateValuePair>) countedValuesBuffer.getObject(key);

                            // Capacity is one above the limit because the queue briefly holds N+1
                            // pairs between offer and poll.
                            if (values == null) {
                                // Cria nova fila:
                                values = new PriorityQueue<DateValuePair>((getLookup().getValuesCount() + 1), dateValuePairComparator);
                                countedValuesBuffer.setObject(key, values);
                            }

                            DateValuePair dateValuePair = new DateValuePair();
                            dateValuePair.date = longDateValue;
                            dateValuePair.value = sourceFieldValue;
                            // The pair is offered first and the queue trimmed afterwards. Example
                            // for MOST_RECENT with N = 2 and dates 10, 30, 20: the queue holds 10
                            // and 30, then 10, 20 and 30, and poll drops 10, leaving 20 and 30.
                            values.offer(dateValuePair);

                            // Remove o primeiro elemento se o tamanho for maior que o limite desejado:
                            if (values.size() > getLookup().getValuesCount()) {
                                values.poll();
                            }
                        }
                        break;
                    }
                    // Each distinct value is kept once, with the date that best fits the rule.
                    // Negating the date for UNIQUE_MOST_RECENT lets both rules keep the smallest
                    // offset date. Example: times 1000 and 2000 become -1000 and -2000, so the
                    // later time, -2000, is kept and sorts first.
                    case UNIQUE_MOST_RECENT:
                    case UNIQUE_LEAST_RECENT: {
                        //  Obter a dateField:
                        java.util.Date dateValue = (java.util.Date) sourceData.getFieldValue(lookupSource.getSourceEntity().getDateField());

                        if (dateValue != null) {
                            // Converte a data para milissegundos:
                            Long longDateValue = dateValue.getTime();

                            // Inverte o sinal se for Mais Recente, para que a menor
                            // data compensada seja a mais recente:
                            if (rule == ValueLookupRule.UNIQUE_MOST_RECENT) {
                                longDateValue = -longDateValue;
                            }

                            ObjectLongMap values;
                            values = (ObjectLongMap) countedValuesBuffer.getObject(key);

                            if (values != null) {

                                // A repeated value only updates its date when the new offset is
                                // smaller, so the map grows only with new distinct values.
                                if (values.containsKey(sourceFieldValue)) {
                                    Long previousLongDateValue = values.get(sourceFieldValue);
                                    if (longDateValue < previousLongDateValue) {
                                        // Substitui o valor mantendo a menor data compensada:
                                        values.put(sourceFieldValue, longDateValue);
                                    }
                                } else {
                                    values.put(sourceFieldValue, longDateValue);
                                }

                                // Remove o item com maior data, se o tamanho for
                                // maior que o limite desejado:
                                while (values.size() > getLookup().getValuesCount()) {

                                    // Searches for the entry with the largest offset date, which
                                    // is the one the rule ranks lowest, and removes it. The search
                                    // starts from the value just offered and replaces it only on a
                                    // strictly larger date, so on a tie the new value is the one
                                    // removed. The loop repeats until the map is back within
                                    // getValuesCount().
                                    Object sourceFieldValueKeyToRemove = sourceFieldValue;
                                    Long dateValueToRemove = longDateValue;

                                    for (Object sourceFieldValueKey : values.keySet()) {
                                        Long date = values.get(sourceFieldValueKey);
                                        if (date > dateValueToRemove) {
                                            sourceFieldValueKeyToRemove = sourceFieldValueKey;
                                            dateValueToRemove = date;
                                        }
                                    }

                                    values.remove(sourceFieldValueKeyToRemove);

                                }


                            } else {
                                // Cria novo mapa:
                                values = new ObjectLongMap();
                                values.put(sourceFieldValue, longDateValue);
                                countedValuesBuffer.setObject(key, values);
                            }
                        }
                        break;
                    }
                    default: {
                        throwRuleNotSupported();
                    }
                }
            }
        }
    }

    /**
     * Pairs a stored value with its count or offset date so the values can be sorted. compareTo
     * casts both sides to the same numeric type, so one sort must never mix Integer and Long
     * items.
     */
    private class SortItem implements Comparable {

        public Object keyValue;
        public Number count;

        public SortItem(Object keyValue, Number count) {
            this.keyValue = keyValue;
            this.count = count;
        }

        @Override
        public int compareTo(Object o) {
            SortItem sortItem = (SortItem) o;
            if (count instanceof Integer) {
                return ((Integer) count).compareTo((Integer) sortItem.count);
            } else {
                return ((Long) count).compareTo((Long) sortItem.count);
            }
        }
    }

    /**
     * Returns the map's keys by ascending number: most common first for MOST_COMMON, most recent
     * first for UNIQUE_MOST_RECENT and oldest first for UNIQUE_LEAST_RECENT. Arrays.sort on
     * objects is stable, so keys with equal numbers keep the map's iteration order.
     */
    private Object[] getSortedValues(Map valuesCount) {

        SortItem[] sortItems = new SortItem[valuesCount.size()];

        int i = 0;

        // Only the two map types filled by processLookupSource are accepted. Any other map raises
        // the unsupported-rule exception.
        if (valuesCount instanceof ObjectIntegerMap || valuesCount instanceof ObjectLongMap) {


            for (Object keyValue : valuesCount.keySet()) {
                sortItems[i] = new SortItem(keyValue, (Number) valuesCount.get(keyValue));
                i++;
            }

        } else {
            throwRuleNotSupported();
        }

        // Ordena pelo count:
        Arrays.sort(sortItems);

        // Move para o vetor de resposta e devolve:
        Object[] values = new Object[sortItems.length];
        i = 0;
        for (SortItem sortItem : sortItems) {
            values[i] = sortItem.keyValue;
            i++;
        }

        return values;

    }

    /**
     * Reading consumes the stored data: the queue is drained by poll and a map is cleared. A
     * second call for the same key therefore sets every child field to null.
     */
    @Override
    public void getResult(Object key, Data resultData) {
        Object[] valuesArray = null;

        if ((getLookup().getRule() == ValueLookupRule.MOST_RECENT) || (getLookup().getRule() == ValueLookupRule.LEAST_RECENT)) {

            // Cria um vetor de retorno a partir dos dados da fila:
            PriorityQueue<DateValuePair> dateValuePairs;
            dateValuePairs = (PriorityQueue<DateValuePair>) countedValuesBuffer.getObject(key);

            if (dateValuePairs != null) {

                valuesArray = new Object[dateValuePairs.size()];

                // V\u00e1 tirando todos da fila e colocando no vetor
                // a partir da \u00faltima posi\u00e7\u00e3o, para que os primeiros
                // da ordem desejada fiquem nas primeiras posi\u00e7\u00f5es do vetor:
                int i = dateValuePairs.size() - 1;
                // The head is the pair the rule ranks lowest, so filling from the end puts the
                // best-ranked value at index 0. Example for MOST_RECENT with dates 20 and 30: 20
                // is polled into index 1 and 30 into index 0.
                while (!dateValuePairs.isEmpty()) {
                    valuesArray[i] = dateValuePairs.poll().value;
                    i--;
                }
            }
        } else {

            Map values = null;
            switch (getLookup().getRule()) {
                case MOST_COMMON:
                    values = (ObjectIntegerMap) countedValuesBuffer.getObject(key);
                    break;
                case UNIQUE_MOST_RECENT:
                case UNIQUE_LEAST_RECENT:
                    values = (ObjectLongMap) countedValuesBuffer.getObject(key);
                    break;
                default:
                    throwRuleNotSupported();
            }

            if (values != null) {
                // Obt\u00e9m os valores ordenados de forma crescente:
                valuesArray = getSortedValues(values);

                // Popula o buffer de resposta:
                int i = 0;
                // Child field i receives the i-th ranked value, and fields past the end of the
                // array get null.
                for (ElementField field : getLookup().getChildFields()) {
                    if (i < valuesArray.length) {
                        resultData.setFieldValue(field, valuesArray[i]);
                    } else {
                        resultData.setFieldValue(field, null);
                    }

                    i++;
                }

                // Limpa os valores:
                values.clear();
            } else {
                // Popula o buffer de resposta:
                for (ElementField field : getLookup().getChildFields()) {
                    resultData.setFieldValue(field, null);
                }
            }
        }

        // Runs for every rule. The array from the queue or map branch fills the child fields in
        // order, and when the key has no stored data every child field is set to null.
        if (valuesArray != null) {

            // Popula o buffer de resposta:
            int i = 0;
            for (ElementField field : getLookup().getChildFields()) {
                if (i < valuesArray.length) {
                    resultData.setFieldValue(field, valuesArray[i]);
                } else {
                    resultData.setFieldValue(field, null);
                }

                i++;
            }

        } else {
            // Popula o buffer de resposta:
            for (ElementField field : getLookup().getChildFields()) {
                resultData.setFieldValue(field, null);
            }
        }

    }
}
