/*
 * Collects the values of a grouped view so that they can be shown as table models, one per
 * grouping level. Level 0 holds the single row of totals in memory. Each of levels 1 and up keeps
 * only a row count, and its rows are stored in a large ObjectCache allocated from the browser
 * context under the key level;row. addSessionInfo can be called repeatedly to append batches, and
 * dispose returns the cache to the provider.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.browser.BrowserContext;
import com.jalvelio.platform.core.cache.ObjectCache;
import com.jalvelio.platform.core.cache.ObjectCacheType;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.transformation.GroupTransformation;
import com.jalvelio.platform.core.runtime.transformation.GroupViewDataInfo;
import com.jalvelio.platform.core.runtime.transformation.GroupViewValues;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

public class GroupViewResult {
    private BrowserContext browserContext;
    private GroupTransformation groupTransformation;
    private ObjectCache cache;
    private TotalValuesTableModel totalValuesTableModel;
    private List<GroupFieldValuesTableModel> groupFieldValuesTableModels;

    /**
     * Always reports one row, and every cell is null until setValues has been called.
     */
    private static class TotalValuesTableModel extends GroupViewTableModel implements TableModel {
        Object[] totalValues;

        public TotalValuesTableModel(Model model, GroupTransformation groupTransformation) {
            super(model, groupTransformation, 0);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (totalValues != null) {
                return totalValues[column];
            } else {
                return null;
            }
        }

        public void setValues(Object[] values) {
            this.totalValues = values;
        }
    }

    /**
     * getValueAt reads rows from the shared cache. For example, level 2, row 5 uses the key "2;5",
     * and a missing entry yields null.
     */
    private static class GroupFieldValuesTableModel extends GroupViewTableModel implements TableModel {
        ObjectCache cache;
        private int rowCount;

        public GroupFieldValuesTableModel(Model model, GroupTransformation groupTransformation, int level,
                ObjectCache cache) {
            super(model, groupTransformation, level);
            // Valid levels run from 1 to getLevelCount() - 1; level 0 belongs to
            // TotalValuesTableModel.
            if (level >= 1 && level < groupTransformation.getLevelCount()) {
                this.cache = cache;
            } else {
                throw new IllegalArgumentException("Invalid level: " + level);
            }
        }

        public void addRow() {
            rowCount++;
        }

        @Override
        public int getRowCount() {
            return rowCount;
        }

        @Override
        public Object getValueAt(int row, int column) {
            String key = level + ";" + row;
            Object[] values = (Object[]) cache.get(key);
            if (values != null) {
                return values[column];
            } else {
                return null;
            }
        }
    }

    public GroupViewResult(BrowserContext browserContext, GroupTransformation groupTransformation) {
        this.browserContext = browserContext;
        this.groupTransformation = groupTransformation;
        cache = browserContext.getCacheProvider().allocObjectCache(ObjectCacheType.LARGE);
        totalValuesTableModel = new TotalValuesTableModel(browserContext.getModel(), groupTransformation);
        groupFieldValuesTableModels = new ArrayList<GroupFieldValuesTableModel>();
        // Creates one model per grouped field with levels 1 to size, stored at index level - 1.
        // The constructor above throws if the number of grouped fields reaches getLevelCount().
        for (int i = 0; i < groupTransformation.getGroupedFields().size(); i++) {
            int level = i + 1;
            GroupFieldValuesTableModel groupFieldValuesTableModel = new GroupFieldValuesTableModel(browserContext
                    .getModel(), groupTransformation, level, cache);
            groupFieldValuesTableModels.add(groupFieldValuesTableModel);
        }
    }

    /**
     * Level 0 must carry exactly one values array, which replaces the totals. Other levels are
     * appended after the rows already present: the key uses the row count before addRow, so the
     * first row of level 1 is stored under "1;0" and the next under "1;1". A level above the
     * number of grouped fields makes the list lookup throw.
     */
    public void addSessionInfo(GroupViewDataInfo sessionInfo) {
        for (int i = 0; i < sessionInfo.getValuesCount(); i++) {
            GroupViewValues groupViewValues = sessionInfo.getValues(i);
            if (groupViewValues.getLevel() == 0) {
                if (groupViewValues.getValuesList().size() == 1) {
                    totalValuesTableModel.setValues(groupViewValues.getValuesList().get(0));
                } else {
                    throw new RuntimeException("GroupViewValues with level 0 must have only one values item.");
                }
            } else {
                int level = groupViewValues.getLevel();
                GroupFieldValuesTableModel groupTableModel = groupFieldValuesTableModels.get(level - 1);
                for (Object[] values : groupViewValues.getValuesList()) {
                    String key = level + ";" + groupTableModel.getRowCount();
                    cache.put(key, values);
                    groupTableModel.addRow();
                }
            }
        }
    }

    /**
     * Level 0 returns the totals model; level n returns the model at index n - 1.
     */
    public GroupViewTableModel getGroupViewTableModel(int level) {
        if (level == 0) {
            return totalValuesTableModel;
        } else {
            return groupFieldValuesTableModels.get(level - 1);
        }
    }

    /**
     * Releases the cache allocated in the constructor; group rows read after this depend on what
     * the provider does with a released cache.
     */
    public void dispose() {
        if (cache != null) {
            browserContext.getCacheProvider().releaseCache(cache);
        }
    }

    public BrowserContext getBrowserContext() {
        return browserContext;
    }

    public GroupTransformation getGroupTransformation() {
        return groupTransformation;
    }

}
