/*
 * Loads all records of the step's source element, optionally narrowed by its element filter, on
 * each loadDataInput call; the upstream record is not used. When the step filters by modification
 * date and an earlier successful run stored a date, that date is also passed to loadElements, and
 * the log describes the read as limited to records updated after it. Otherwise, as on a first run,
 * the whole filtered set is requested.
 */
package com.jalvelio.platform.runtime.task.dataflow.input;

import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataRead;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.runtime.storage.StorageException;
import com.jalvelio.platform.util.classfactory.CompanionClass;

@CompanionClass(classId = "ElementDataRead", type = "Manager")
public class ElementDataReadProcessor extends ElementDataInputProcessor<ElementDataRead>
{
    @Override
    protected void loadElementDataSet(Data previousData) throws StorageException
    {
        if(getDataStep().isFilteredByModificationDate() && elementDataInputState.getLastModificationDate() != null)
        {
            // Called once per load, so at the threshold the limit notice appears only once.
            if(isDetailedLogEnabled())
            {
                StringBuilder textBuilder = new StringBuilder();
                textBuilder.append("Carregando registros de '");
                textBuilder.append(getDataStep().getSourceElement().getName());
                textBuilder.append("'");

                if(getDataStep().getSourceElementFilter() != null)
                {
                    textBuilder.append(" com filtro '");
                    textBuilder.append(getDataStep().getSourceElementFilter().getName());
                    // "' e" joins the filter clause to the date clause that follows; without a
                    // filter, " com" starts the date clause.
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
                            getDataStep().getSourceElementFilter(),
                            elementDataInputState.getLastModificationDate());
        }
        else
        {
            if(isDetailedLogEnabled())
            {
                StringBuilder textBuilder = new StringBuilder();
                textBuilder.append("Carregando registros de '");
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

            // Without date filtering, or before any date is stored, the full filtered set is
            // loaded.
            elementDataSet =
                    storageManager.loadElements(
                            getDataStep().getSourceElement(), sourceFields, getDataStep().getSourceElementFilter());
        }
    }
}
