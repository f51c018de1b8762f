/*
 * Scores each row of a compared data set against every row of a reference data set and keeps, for
 * each compared row, the best-scoring pairs as result rows. A caller first calls init with the
 * model, the comparator node id and the reference rows, which resolves the comparator and
 * precomputes the field lists. startProcess then stores the compared rows and runs processData on
 * a background ComparatorThread, and getResult joins that thread and packages the processed count,
 * the result rows and any captured error. A pair's score is the sum of its matching per-field
 * comparisons from compareFields plus bonuses from matching scoring filters, and a bounded list
 * sorted by score holds the current top pairs.
 */
package com.jalvelio.platform.runtime.task.deprecated;

import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparatorPictureField;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparatorScoringFilter;
import com.jalvelio.platform.core.node.task.deprecated.PictureFieldComparison;
import com.jalvelio.platform.core.runtime.Data;
import com.jalvelio.platform.core.runtime.ManagerFactory;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.MemoryDataSet;
import com.jalvelio.platform.core.runtime.lang.FilterManager;
import com.jalvelio.platform.runtime.CoreRemoteException;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instance fields carry state from init to startProcess to getResult, so the three calls must come
 * in that order.
 */
public class PictureComparatorProcessor implements RemotePictureComparatorProcessor {                                                                                                       
    private static final Logger logger = Logger.getLogger(PictureComparatorProcessor.class.getName());
   
    /**
     * Runs processData off the caller's thread; getResult waits on it with join, which also makes
     * the worker's writes to resultDataSet, processedCount and error visible to the caller.
     */
    private class ComparatorThread extends Thread {        
        @Override
        public void run() {
            try {
                processData();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Error processing data: " + ex.getMessage(), ex);
            }
        }
    }

    private Model model;
    private PictureComparator pictureComparator;
    /**
     * Sub-fields of the reference picture field that some scoring filter reads; their values are
     * copied from the reference row onto each candidate so the filters can evaluate them.
     */
    private ListMap<PictureComparatorPictureField> neededComparatorReferenceFields;
    /**
     * Sub-fields of the compared picture field that some scoring filter reads, copied from the
     * compared row onto each candidate.
     */
    private ListMap<PictureComparatorPictureField> neededComparatorComparedFields;
    /**
     * Fields passed to addData when a kept candidate is written out, in the order reference
     * picture, compared picture, each comparison, score.
     */
    private ListMap<Field> resultFields;
    
    /**
     * Rows that every compared row is matched against; the cursor is rewound once per compared
     * row.
     */
    private MemoryDataSet referenceDataSet = null;
    private MemoryDataSet comparedDataSet;
    private MemoryDataSet resultDataSet;
    
    private ComparatorThread comparatorThread;
    
    /**
     * Exception captured by the worker or by a failed join and reported through getResult;
     * startProcess resets it to null.
     */
    private Exception error;
    /**
     * Set from the compared set's data count only after the whole loop finishes, so it stays zero
     * when the run fails.
     */
    private int processedCount;
    
    public PictureComparatorProcessor() {
        this.pictureComparator = null;
        this.referenceDataSet = null;
        this.comparedDataSet = null;
        this.resultDataSet = null;
        this.resultFields = null;
        this.neededComparatorReferenceFields = null;
        this.neededComparatorComparedFields = null;
        this.comparatorThread = null;
        this.processedCount = 0;
    }
    
    @Override
    public void init(Model model, String pictureComparatorId, MemoryDataSet referenceDataSet) throws RemoteException {
        try {
            this.model = model;
            this.model.optimize();
            
            // The id must name a PictureComparator node, or the cast fails; any failure in init is
            // rethrown wrapped in CoreRemoteException.
            this.pictureComparator = (PictureComparator) this.model.getNodeRegistry().getNode(pictureComparatorId);

            this.referenceDataSet = referenceDataSet;
            this.comparedDataSet = null;
            this.resultDataSet = null;

            // Both lists read pictureComparator, so they must be built after the lookup above.
            this.neededComparatorReferenceFields = getNeededComparatorReferenceFields();
            this.neededComparatorComparedFields = getNeededComparatorComparedFields();
            
            this.resultFields = new ArrayListMap<>();            
            this.resultFields.add(this.pictureComparator.getReferencePictureField());
            this.resultFields.add(this.pictureComparator.getComparedPictureField());            
            this.resultFields.addAll(this.pictureComparator.getComparisons());
            this.resultFields.add(this.pictureComparator.getScoreField());
            
            this.comparatorThread = null;            
            this.processedCount = 0;
        } catch (Exception ex) {
            throw new CoreRemoteException("Error initializing PictureComparatorProcessor.", ex);
        }
    }
            
    @Override
    public void startProcess(MemoryDataSet comparedDataSet) {
        // Stores the compared rows and resets error and count, then returns at once; results are
        // only available through getResult, which waits for this thread.
        this.comparedDataSet = comparedDataSet;
        this.error = null;
        this.processedCount = 0;
        
        this.comparatorThread = new ComparatorThread();
        this.comparatorThread.start();
    }

    /**
     * Runs on the worker thread. For each compared row it walks all reference rows, builds one
     * candidate in tempResult, scores it and offers it to a top list bounded by
     * maxResultsCountByPicture; after the inner loop the live entries are appended to
     * resultDataSet. Any exception ends the run and is stored in error, while rows added before it
     * remain in the result set.
     */
    private void processData() {
        try {
            // A fresh result set per run keeps rows from an earlier run out of this one.
            this.resultDataSet = new MemoryDataSet();
            this.processedCount = 0;
            
            // One filter manager per scoring filter, built once per run rather than once per
            // candidate.
            List<FilterManager> scoringFilterManagers = new ArrayList<>();                
            for (PictureComparatorScoringFilter scoringFilter : this.pictureComparator.getScoringFilters()) {
                FilterManager filterManager = (FilterManager) ManagerFactory.newInstance(scoringFilter);
                scoringFilterManagers.add(filterManager);
            }
            
            // Preallocated with maxResultsCountByPicture empty rows; the list keeps that size, and
            // only the first currentTopResultsCount entries are live, sorted by descending score.
            List<Data> currentTopResults = new ArrayList<>();
            int currentTopResultsCount = 0;            
            for (int i = 0; i < this.pictureComparator.getMaxResultsCountByPicture(); i++) {
                currentTopResults.add(new MemoryData());
            }
            
            // Scratch row for the current candidate; it trades places with list entries instead of
            // being allocated for each pair.
            Data tempResult = new MemoryData();
            
            long key = 0;
            while (this.comparedDataSet.next()) {   
                // The reference set is a cursor, so it is rewound before each compared row;
                // without this only the first compared row would ever see reference rows.
                this.referenceDataSet.moveToBeforeFirst();
                // The top list belongs to one compared row; resetting the count discards the
                // previous row's entries, whose objects are then reused as slots.
                currentTopResultsCount = 0;

                while (this.referenceDataSet.next()) {
                    // Pairs whose two rows share a key are skipped, so a picture is never scored
                    // against itself when both sets hold the same rows.
                    if (this.comparedDataSet.getKeyValue().equals(this.referenceDataSet.getKeyValue()) == false) {     
                        long score = 0;                    

                        // Fill attributes corresponding to pictures
                        tempResult.setFieldValue(this.pictureComparator.getComparedPictureField(), this.comparedDataSet.getKeyValue());
                        tempResult.setFieldValue(this.pictureComparator.getReferencePictureField(), this.referenceDataSet.getKeyValue());

                        // Fill attributes corresponding to comparisons
                        for (PictureFieldComparison comparison : this.pictureComparator.getComparisons()) {
                            Object comparedValue = this.comparedDataSet.getFieldValue(comparison.getComparedField());
                            Object referenceValue = this.referenceDataSet.getFieldValue(comparison.getReferenceField());

                            // A match stores and adds the comparison's configured score; a miss
                            // stores null in that comparison's field and adds nothing.
                            boolean match = compareFields(comparison, comparedValue, referenceValue);

                            if (match) {
                                score += comparison.getScore();
                                tempResult.setFieldValue(comparison, comparison.getScore());
                            } else {
                                tempResult.setFieldValue(comparison, null);
                            }
                        }

                        // Fill the remaining referenced fields
                        for (PictureComparatorPictureField comparatorPictureField : this.neededComparatorReferenceFields) {
                            Object value = this.referenceDataSet.getFieldValue(comparatorPictureField.getPictureField());
                            tempResult.setFieldValue(comparatorPictureField, value);
                        }

                        for (PictureComparatorPictureField comparatorPictureField : this.neededComparatorComparedFields) {
                            Object value = this.comparedDataSet.getFieldValue(comparatorPictureField.getPictureField());
                            tempResult.setFieldValue(comparatorPictureField, value);
                        }

                        // The base score is written before filters run because filters evaluate
                        // the whole candidate row, score field included.
                        tempResult.setFieldValue(this.pictureComparator.getScoreField(), score);

                        // Evaluate filters                    
                        for (FilterManager scoringFilterManager : scoringFilterManagers) {
                            if (scoringFilterManager.evaluate(tempResult)) {
                                PictureComparatorScoringFilter scoringFilter = (PictureComparatorScoringFilter) scoringFilterManager.getFilter();
                                score += scoringFilter.getScore();
                                tempResult.setFieldValue(this.pictureComparator.getScoreField(), score);
                            }
                        }

                        // Is it a valid result?                    
                        if (score >= this.pictureComparator.getMinimumScore()) {                                                
                            // Find match position in current top list
                            int position = currentTopResultsCount;
                            for (int i = currentTopResultsCount - 1; i >= 0; i--) {
                                long currentTopResultScore = (Long) currentTopResults.get(i).getFieldValue(this.pictureComparator.getScoreField());

                                if (score <= currentTopResultScore) {
                                    break;
                                }

                                position = i;
                            }

                            // position equals the live count when no entry is beaten, and it is
                            // accepted only while that slot lies inside the limit. With max 3 and
                            // a full list [10, 8, 7], a score of 5 gives position 3 and is
                            // dropped; with max 0 nothing is ever kept.
                            if (position >= 0 && position < this.pictureComparator.getMaxResultsCountByPicture() ) {
                                // Inserting grows the list by one and removing the last element
                                // restores its size; the removed object, either an unused slot or
                                // the evicted lowest entry, becomes the next scratch row. Example:
                                // [10, 7, empty] with 8 inserted at 1 becomes [10, 8, 7], and the
                                // empty slot is reused.
                                currentTopResults.add(position, tempResult);
                                tempResult = currentTopResults.remove(currentTopResults.size() - 1);
                                
                                // The count grows only until the list is full; after that each
                                // insert evicts the lowest entry instead.
                                if (currentTopResultsCount < this.pictureComparator.getMaxResultsCountByPicture()) {
                                    currentTopResultsCount++;
                                }
                            }                                                        
                        }                                
                        
                        // Clears the scratch row so comparison or sub-field values from the
                        // previous pair never carry into the next candidate.
                        tempResult.clear();
                    }
                }
                
                // Copy current results to result data set

                for (int i = 0; i < currentTopResultsCount; i++) {
                    Data data = currentTopResults.get(i);
                    data.setKeyValue(key++);

                    resultDataSet.addData(data, resultFields);
                    
                    key++;
                }
            }

            // Reached only when every compared row was processed, so a failed run reports zero.
            this.processedCount += this.comparedDataSet.getDataCount();
        } catch (Exception ex) {
            this.error = ex;
            logger.log(Level.SEVERE, "Error processing data: " + ex.getMessage(), ex);
        }
    }
        
    /**
     * Decides one comparison. A null on either side is always false, even for NOT_EQUALS. The
     * reference field's type picks the branch and the casts: NUMBER expects a Double, BIGINT a
     * Long and SMALLINT a Short on the reference side, while the compared side may be any Number.
     * A wrong type or an unsupported operator throws and ends the run through processData's catch.
     */
    private boolean compareFields(PictureFieldComparison compAttribute, Object comparedValue, Object referenceValue) {
        if (referenceValue == null || comparedValue == null) {
            return false;
        }

        switch (compAttribute.getReferenceField().getFieldType()) {
            case BOOLEAN:
                switch (compAttribute.getComparison()) {
                    case EQUALS:
                        return comparedValue.equals(referenceValue);

                    case NOT_EQUALS:
                        return !comparedValue.equals(referenceValue);

                    default:
                        throw new RuntimeException("Unsupported ComparisonOperator for Boolean type: " 
                            + compAttribute.getComparison().toString());
                }

            case NUMBER:    
                double doubleReferenceValue = (Double) referenceValue;
                double doubleComparedValue = ((Number) comparedValue).doubleValue();
                // The tolerance is a percentage of the compared value and widens the bounds around
                // the reference. Example: compared 200 with 5 percent gives 10, so EQUALS holds
                // for references from 190 to 210.
                double errorValue = doubleComparedValue * compAttribute.getErrorPercentage() / 100.0;

                switch (compAttribute.getComparison()) {
                    case EQUALS:
                        return (doubleComparedValue >= (doubleReferenceValue - errorValue) 
                            && doubleComparedValue <= (doubleReferenceValue + errorValue));

                    case NOT_EQUALS:
                        return !(doubleComparedValue >= (doubleReferenceValue - errorValue) 
                            && doubleComparedValue <= (doubleReferenceValue + errorValue)); 

                    case GREATER_THAN:
                        // Ordering operators shift the reference by the tolerance toward the
                        // compared value, so with a tolerance of 10, GREATER_THAN accepts 195
                        // against a reference of 200.
                        return doubleComparedValue > (doubleReferenceValue - errorValue); 

                    case GREATER_THAN_OR_EQUALS: 
                        return doubleComparedValue >= (doubleReferenceValue - errorValue);

                    case LESS_THAN: 
                        return doubleComparedValue < (doubleReferenceValue + errorValue);  

                    case LESS_THAN_OR_EQUALS:                             
                        return doubleComparedValue <= (doubleReferenceValue + errorValue); 

                    default:
                        throw new RuntimeException("Unsupported ComparisonOperator for NUMBER type: " 
                           + compAttribute.getComparison().toString());
                }

            case BIGINT:
                // Same tolerance rules as NUMBER, with the reference read as a Long.
                long longReferenceValue = (Long) referenceValue;
                doubleComparedValue = ((Number) comparedValue).doubleValue();
                errorValue = doubleComparedValue * compAttribute.getErrorPercentage() / 100.0;

                switch (compAttribute.getComparison()) {
                    case EQUALS:
                        return (doubleComparedValue >= (longReferenceValue - errorValue) 
                            && doubleComparedValue <= (longReferenceValue + errorValue));

                    case NOT_EQUALS:
                        return !(doubleComparedValue >= (longReferenceValue - errorValue) 
                            && doubleComparedValue <= (longReferenceValue + errorValue)); 

                    case GREATER_THAN:
                        return doubleComparedValue > (longReferenceValue - errorValue); 

                    case GREATER_THAN_OR_EQUALS: 
                        return doubleComparedValue >= (longReferenceValue - errorValue);

                    case LESS_THAN: 
                        return doubleComparedValue < (longReferenceValue + errorValue);  

                    case LESS_THAN_OR_EQUALS:                             
                        return doubleComparedValue <= (longReferenceValue + errorValue); 

                    default:
                        throw new RuntimeException("Unsupported ComparisonOperator for Integer type: " 
                            + compAttribute.getComparison().toString());
                }

            case SMALLINT:
                // Same tolerance rules as NUMBER, with the reference read as a Short.
                short shortReferenceValue = (Short) referenceValue;
                doubleComparedValue = ((Number) comparedValue).doubleValue();
                errorValue = doubleComparedValue * compAttribute.getErrorPercentage() / 100.0;

                switch (compAttribute.getComparison()) {
                    case EQUALS:
                        return (doubleComparedValue >= (shortReferenceValue - errorValue) 
                            && doubleComparedValue <= (shortReferenceValue + errorValue));

                    case NOT_EQUALS:
                        return !(doubleComparedValue >= (shortReferenceValue - errorValue) 
                            && doubleComparedValue <= (shortReferenceValue + errorValue)); 

                    case GREATER_THAN:
                        return doubleComparedValue > (shortReferenceValue - errorValue); 

                    case GREATER_THAN_OR_EQUALS: 
                        return doubleComparedValue >= (shortReferenceValue - errorValue);

                    case LESS_THAN: 
                        return doubleComparedValue < (shortReferenceValue + errorValue);  

                    case LESS_THAN_OR_EQUALS:                             
                        return doubleComparedValue <= (shortReferenceValue + errorValue); 

                    default:
                        throw new RuntimeException("Unsupported ComparisonOperator for SmallInt type: " 
                            + compAttribute.getComparison().toString());
                }

            // Dates compare exactly; errorPercentage plays no part here.
            case DATE_TIME:
                Date dateReferenceValue = (Date) referenceValue;
                Date dateComparedValue = (Date) comparedValue;

                switch (compAttribute.getComparison()) {
                    case EQUALS:
                        return dateComparedValue.equals(dateReferenceValue);

                    case NOT_EQUALS:
                        return (dateComparedValue.equals(dateReferenceValue) == false);

                    case GREATER_THAN:
                        return dateComparedValue.compareTo(dateReferenceValue) > 0; 

                    case GREATER_THAN_OR_EQUALS: 
                        return dateComparedValue.compareTo(dateReferenceValue) >= 0;

                    case LESS_THAN: 
                        return dateComparedValue.compareTo(dateReferenceValue) < 0;

                    case LESS_THAN_OR_EQUALS:                             
                        return dateComparedValue.compareTo(dateReferenceValue) <= 0;

                    default:
                        throw new RuntimeException("Unsupported ComparisonOperator for DATE_TIME type: " 
                            + compAttribute.getComparison().toString());
                }                            

            // Strings and objects support only the two equality operators, using equals on the
            // compared value.
            case STRING:
                switch (compAttribute.getComparison()) {
                    case EQUALS:
                        return comparedValue.equals(referenceValue);

                    case NOT_EQUALS:
                        return !comparedValue.equals(referenceValue);

                    default:
                        throw new RuntimeException("Unsupported ComparisonOperator for String type: " 
                            + compAttribute.getComparison().toString());
                }

            case OBJECT:
                switch (compAttribute.getComparison()) {
                    case EQUALS:
                        return comparedValue.equals(referenceValue);

                    case NOT_EQUALS:
                        return !comparedValue.equals(referenceValue);

                    default:
                        throw new RuntimeException("Unsupported ComparisonOperator for Object type: " 
                            + compAttribute.getComparison().toString());
                }                            

            default:
                throw new RuntimeException("Unsupported FieldType: " + compAttribute.getReferenceField().getFieldType().toString());
        }
    }
    
    /**
     * Collects the picture sub-fields that scoring filters require and whose parent is the
     * reference picture field; fields of other types or under other parents are ignored.
     */
    private ListMap<PictureComparatorPictureField> getNeededComparatorReferenceFields() {
        ListMap<PictureComparatorPictureField> neededFields = new ArrayListMap<>();

        for (PictureComparatorScoringFilter scoringFilter : this.pictureComparator.getScoringFilters()) {
            for (Field field : scoringFilter.getRequiredFields()) {
                if (field instanceof PictureComparatorPictureField) {
                    PictureComparatorPictureField compPictureField = (PictureComparatorPictureField) field;

                    if (compPictureField.getParent().equals(this.pictureComparator.getReferencePictureField())) {
                        neededFields.add(compPictureField);
                    }
                }
            }
        }

        return neededFields;
    }
    
    /**
     * Same selection as above, keeping only sub-fields whose parent is the compared picture field.
     */
    private ListMap<PictureComparatorPictureField> getNeededComparatorComparedFields() {
        ListMap<PictureComparatorPictureField> neededFields = new ArrayListMap<>();

        for (PictureComparatorScoringFilter scoringFilter : this.pictureComparator.getScoringFilters()) {
            for (Field field : scoringFilter.getRequiredFields()) {
                if (field instanceof PictureComparatorPictureField) {
                    PictureComparatorPictureField compPictureField = (PictureComparatorPictureField) field;

                    if (compPictureField.getParent().equals(this.pictureComparator.getComparedPictureField())) {
                        neededFields.add(compPictureField);
                    }
                }
            }
        }

        return neededFields;
    }

    /**
     * Blocks until the worker finishes, so it must follow startProcess, which creates the thread
     * joined here. A failed join records its exception only when the worker left none, so the
     * worker's error wins. When error is set, the data set may hold only part of the rows.
     */
    @Override
    public PictureComparatorResult getResult() {
        try {
            this.comparatorThread.join();
        } catch (Exception ex) {
            if (this.error == null) {
                this.error = ex;    
            }
                                    
            logger.log(Level.SEVERE, "Error joining comparator thread: " + ex.getMessage(), ex);
        }

        return new PictureComparatorResult(this.processedCount, this.resultDataSet, this.error);        
    }

    
}
