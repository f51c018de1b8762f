/*
 * Tallies inserts and updates for one element; getId returns the element's id, so StorageManager's
 * saveSummaries list holds at most one summary per element, added on the first save, insert,
 * update or subset addition and cleared when the manager opens or closes.
 */
package com.jalvelio.platform.runtime.storage;

import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.util.AbstractNoListenerIdentifiable;
import com.jalvelio.platform.util.Identifiable;

public class StorageSaveSummary extends AbstractNoListenerIdentifiable implements Identifiable {

    private Element element;
    private int insertCount;
    private int updateCount;

    /**
     * A null element is rejected because getId would dereference it.
     */
    public StorageSaveSummary(Element element) {
        if (element == null) {
            throw new IllegalArgumentException("Element cannot be null.");
        }
        this.element = element;
        this.insertCount = 0;
        this.updateCount = 0;

    }

    // Identifiable
    //
    @Override
    public String getId() {
        return this.element.getId();
    }

    public Element getElement() {
        return this.element;
    }

    public int getInsertCount() {
        return insertCount;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * The amount is added as given without a range check; adding 3 to a count of 2 yields 5.
     */
    public void addInsertCount(int count) {
        this.insertCount += count;
    }

    public void addUpdateCount(int count) {
        this.updateCount += count;
    }

    public void addInsertCount() {
        this.insertCount++;
    }

    public void addUpdateCount() {
        this.updateCount++;
    }

}
