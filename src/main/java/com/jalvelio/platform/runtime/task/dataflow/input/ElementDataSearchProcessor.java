/*
 * Looks up records of the step's source element that match values taken from the current upstream
 * record, and reloads the data set for each upstream record. Each search field pair maps an
 * upstream field to an element field. The collected values go to loadElements together with the
 * element filter. When date filtering applies and a date is stored, the last modification date
 * goes as well.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.task.dataflow.FieldPair;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataSearch;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementSearchFieldPair;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.LinkedHashMap;

@CompanionClass(classId = "ElementDataSearch", type = "Manager")
public class ElementDataSearchProcessor extends ElementDataInputProcessor<ElementDataSearch>
{
    @Override
    protected void loadElementDataSet(Data previousData) throws StorageException
    {
        // LinkedHashMap keeps the pairs' order. If two pairs name the same element field, the
        // later value replaces the earlier one but keeps the first position.
        LinkedHashMap<ElementField, Object> parameterValues = new LinkedHashMap<ElementField, Object>();

        ListMap<ElementSearchFieldPair> fieldPairs = getDataStep().getSearchFieldPairs();

        for(FieldPair pair : fieldPairs)
        {
            // previousData must not be null here, so a search step with pairs needs an upstream
            // record.
            Object value = previousData.getFieldValue(pair.getSecondaryField());

            // The primary side of each pair is expected to be an element field, and any other type
            // fails this cast.
            ElementField keyField = (ElementField) pair.getPrimaryField();

            parameterValues.put(keyField, value);
        }

        // Same choice as in element reads: a stored date narrows the search only when the step
        // filters by modification date.
        if(getDataStep().isFilteredByModificationDate() && elementDataInputState.getLastModificationDate() != null)
        {
            // Checked once per load, so the over-limit notice is not repeated.
            if(isDetailedLogEnabled())
            {
                StringBuilder textBuilder = new StringBuilder();
                textBuilder.append("Pesquisando registros de '");
                textBuilder.append(getDataStep().getSourceElement().getName());
                textBuilder.append("'");

                if(getDataStep().getSourceElementFilter() != null)
                {
                    textBuilder.append(" com filtro '");
                    textBuilder.append(getDataStep().getSourceElementFilter().getName());
                    textBuilder.append("' e");
                }
                else
                {
                    textBuilder.append(" com");
                }

                textBuilder.append(" data de atualização maior que '");
                textBuilder.append(dateUtil.formatDateTimeMillis(elementDataInputState.getLastModificationDate()));
                textBuilder.append("'");
                addLog(textBuilder.toString());
            }

            elementDataSet =
                    storageManager.loadElements(
                            getDataStep().getSourceElement(),
                            sourceFields,
                            parameterValues,
                            getDataStep().getSourceElementFilter(),
                            elementDataInputState.getLastModificationDate());
        }
        else
        {
            if(isDetailedLogEnabled())
            {
                StringBuilder textBuilder = new StringBuilder();
                textBuilder.append("Pesquisando registros de '");
                textBuilder.append(getDataStep().getSourceElement().getName());
                textBuilder.append("'");

                if(getDataStep().getSourceElementFilter() != null)
                {
                    textBuilder.append(" com filtro '");
                    textBuilder.append(getDataStep().getSourceElementFilter().getName());
                    textBuilder.append("'");
                }

                addLog(textBuilder.toString());
            }

            // Without a date bound, the search uses only the parameter values and the filter.
            elementDataSet =
                    storageManager.loadElements(
                            getDataStep().getSourceElement(),
                            sourceFields,
                            parameterValues,
                            getDataStep().getSourceElementFilter());
        }
    }
}
