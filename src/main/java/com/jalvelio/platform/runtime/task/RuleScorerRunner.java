/*
 * Scores the elements of one element type that pass the task's filter, in two phases. The read
 * storage manager first collects the key of every matching record and closes that result set.
 * Then, for each key, it loads only the fields the score rules need, evaluates the score and
 * writes the key and score through a batch on the separate write storage manager. Cancellation is
 * checked before each record in both phases. Both managers are held in fields so that
 * safeCloseResources can close them after the work and again in the finally block.
 */
package com.jalvelio.platform.runtime.task;

import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.ScoreRule;
import com.jalvelio.platform.core.node.task.RuleScorer;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.lang.ScoreManager;
import com.jalvelio.platform.runtime.element.ElementData;
import com.jalvelio.platform.runtime.element.ElementDataSet;
import com.jalvelio.platform.runtime.element.MemoryElementData;
import com.jalvelio.platform.runtime.storage.StorageManager;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.classfactory.CompanionClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Updates the score field of the filtered elements of an Element, evaluating the score rules of the task's score.
 */
@CompanionClass(classId = "RuleScorer", type = "Manager")
public class RuleScorerRunner extends TaskRunner<RuleScorer> {

    /**
     * The status text is refreshed once this many records have been scored since the last refresh.
     * For example, after 500 and after 1000 records it reads "500 registros pontuados" and then
     * "1000 registros pontuados".
     */
    private final static int STATUS_UPDATE_COUNT = 500;

    private static final Logger logger = Logger.getLogger(RuleScorerRunner.class.getName());

    /**
     * Set from getTask() when executeTask starts.
     */
    private RuleScorer elementScorer = null;

    /**
     * Loads the keys in the first phase and then each record's needed fields in the second.
     */
    private StorageManager storageManagerRead = null;

    /**
     * Separate instance on the same model storage, so batched updates do not share a manager with
     * the loads still running.
     */
    private StorageManager storageManagerWrite = null;

    @Override
    public void executeTask() throws Exception {

        try {

            getTaskInfo().setStatusText("Inicializando");

            elementScorer = getTask();

            // Throws before any manager is created if the model has no storage, so nothing needs
            // closing yet.
            TaskRunnerUtil.checkActiveStorage(this);

            storageManagerRead = (StorageManager) ManagerFactory.newInstance(getContext().getModel().getStorage());
            storageManagerRead.open(getContext());

            storageManagerWrite = (StorageManager) ManagerFactory.newInstance(getContext().getModel().getStorage());
            storageManagerWrite.open(getContext());

            // count is reset at each status refresh; totalCount keeps the running total used in
            // the final message and stays 0 if the scoring phase never starts.
            int count = 0;
            int totalCount = 0;

            if (!getTaskInfo().isCancelRequested()) {

                getTaskInfo().addLog("Definindo registros de '" + elementScorer.getElement() + "' a serem pontuados");

                // An empty field list is passed because only the key of each filtered record is
                // needed here.
                final ElementDataSet elementsToScoreDataSet = storageManagerRead.loadElements(elementScorer.getElement(), ListMaps.EMPTY_LIST_MAP, elementScorer.getElementFilter());

                final List<Object> allKeyValuesToScore = new ArrayList<>();

                // A cancel here leaves a partial key list, but the check that follows skips
                // scoring entirely.
                while (elementsToScoreDataSet.next()) {

                    if (getTaskInfo().isCancelRequested()) {
                        getTaskInfo().setStatusText("Cancelando");
                        break;
                    }

                    allKeyValuesToScore.add(elementsToScoreDataSet.getKeyValue());
                }

                // The key set is closed before any update is written, so reading and writing never
                // overlap on this data set.
                elementsToScoreDataSet.close();

                getTaskInfo().addLog(allKeyValuesToScore.size() + " registros de '" + elementScorer.getElement().getName() + "' serão pontuados.");

                if (!getTaskInfo().isCancelRequested()) {

                    getTaskInfo().addLog("Inicializando pontuador");
                    final ScoreManager scoreManager = (ScoreManager) ManagerFactory.newInstance(elementScorer.getScore());

                    // Union of the fields required by every score rule, so that one load per
                    // record is enough to evaluate all of them.
                    final ListMap<ElementField> neededFields = new ArrayListMap<>();

                    for (ScoreRule scoringFilter : elementScorer.getScore().getScoreRules()) {
                        neededFields.addAll((Collection<? extends ElementField>) scoringFilter.getRequiredFields());
                    }

                    // Reused for every record and holding only the key and the score field, so
                    // each update writes just the score.
                    final MemoryElementData scoreUpdateData = new MemoryElementData(elementScorer.getElement());
                    final MemoryElementData currentData = new MemoryElementData(elementScorer.getElement());

                    storageManagerWrite.initBatch();

                    getTaskInfo().setStatusText("Pontuando");
                    getTaskInfo().addLog("Pontuando");

                    for (Object keyValueToScore : allKeyValuesToScore) {

                        if (getTaskInfo().isCancelRequested()) {
                            getTaskInfo().setStatusText("Cancelando");
                            break;
                        }

                        // A null neededFields is never passed: with no rules the list is simply
                        // empty.
                        ElementData elementData = storageManagerRead.loadElement(elementScorer.getElement(), neededFields, keyValueToScore);

                        currentData.loadFrom(elementData);

                        // Evaluated against the freshly loaded record; currentData is used only to
                        // take the key for the update.
                        final int score = scoreManager.evaluate(elementData);

                        scoreUpdateData.setKeyValue(currentData.getKeyValue());
                        // Overwrites the previous record's key and score, so no value carries over
                        // between iterations.
                        scoreUpdateData.setFieldValue(elementScorer.getScoreField(), score);

                        storageManagerWrite.updateElement(scoreUpdateData);

                        count++;
                        totalCount++;

                        if (count >= STATUS_UPDATE_COUNT) {

                            count = 0;
                            getTaskInfo().setStatusText(totalCount + " registros pontuados");
                        }

                        // Each loaded record is closed before the next one is loaded.
                        elementData.close();
                    }

                    // Also reached after a cancel break, so the batch is ended for the records
                    // already updated.
                    storageManagerWrite.endBatch();

                    currentData.close();
                    scoreUpdateData.close();
                }
            }
            // Closing first and then again in finally is harmless, because safeCloseResources
            // nulls both fields.
            safeCloseResources();

            // The cancel flag read here decides the result, so a cancel requested after the last
            // record still reports CANCELED with the full count.
            if (!getTaskInfo().isCancelRequested()) {

                getTaskInfo().setStatus(EventStatus.SUCCESS);

                final String msg = totalCount + " registros de '" + elementScorer.getElement().getName() + "' pontuados com sucesso.";

                getTaskInfo().setStatusText(msg);
                getTaskInfo().addLog(msg);

            } else {

                getTaskInfo().setStatus(EventStatus.CANCELED);

                String msg = totalCount + " registros de '" + elementScorer.getElement().getName() + "' pontuados até o cancelamento.";
                getTaskInfo().setStatusText(msg);
                getTaskInfo().addLog(msg);
            }

        } finally {
            safeCloseResources();
        }
    }

    /**
     * Each manager is closed on its own, and a failure is only logged, so one failing close never
     * stops the other. Both fields are set to null either way.
     */
    private void safeCloseResources() {

        if (storageManagerRead != null) {
            try {
                storageManagerRead.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error closing storageManagerRead.", ex);
            }
        }
        storageManagerRead = null;

        if (storageManagerWrite != null) {
            try {
                storageManagerWrite.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error closing storageManagerWrite.", ex);
            }
        }
        storageManagerWrite = null;
    }
}
