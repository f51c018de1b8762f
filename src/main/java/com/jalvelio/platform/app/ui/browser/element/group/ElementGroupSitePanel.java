/*
 * Panel behind a group site that holds the current ResultPanel and forwards key lookups,
 * filtering, exploration and cancel requests to it. While no result panel is set, these give
 * empty, false or no-op results. Its single load callback turns load events into the site's item
 * counts, status and warning message, each followed by fireStatusChanged so listeners see the
 * change. setResultPanel disposes the panel it replaces, and startLoad is left to subclasses.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.browser.element.SitePanel;
import com.jalvelio.platform.app.ui.util.table.DataLoadCallback;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.EventStatus;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Iterator;

public abstract class ElementGroupSitePanel extends SitePanel {

    private final ElementGroupSite site;
    private final DataLoadCallback defaultDataLoadCallback;
    private ResultPanel resultPanel;

    public ElementGroupSitePanel(ElementGroupSite site) {
        super(new BorderLayout());

        this.site = site;
        // The callback captures the site given to the constructor, and getDataLoadCallback hands
        // out this same instance every time.
        this.defaultDataLoadCallback = new DataLoadCallback() {
            @Override
            public void onStart() {

                // A new load resets the count to 0 and the filtered-out count to the -1 sentinel,
                // so the subtitle drops the counts of the previous result.
                site.setItemCount(0);
                site.setFilteredOutItemCount(-1);

                site.setStatus(EventStatus.RUNNING);
                site.fireStatusChanged();
            }

            @Override
            public void onProgress(int dataCount) {
                site.setItemCount(dataCount);

                site.setStatus(EventStatus.RUNNING);
                site.fireStatusChanged();
            }

            // onFilter leaves the status unchanged and only refreshes counts: 40 visible and 60
            // filtered out make the subtitle read "(100 itens)".
            @Override
            public void onFilter(int dataCount, int filteredOutDataCount) {
                site.setItemCount(dataCount);
                site.setFilteredOutItemCount(filteredOutDataCount);

                site.fireStatusChanged();
            }

            @Override
            public void onError(Exception error) {
                site.setStatus(EventStatus.ERROR);
                site.setError(error);

                site.fireStatusChanged();
            }

            @Override
            public void onSuccess(int dataCount) {
                site.setItemCount(dataCount);

                site.setStatus(EventStatus.SUCCESS);
                site.fireStatusChanged();
            }

            @Override
            public void onCanceled(int dataCount) {
                site.setItemCount(dataCount);

                site.setStatus(EventStatus.CANCELED);
                site.fireStatusChanged();
            }

            @Override
            public void onWarning(String message) {
                site.setWarningMessage(message);

                site.setStatus(EventStatus.WARNING);
                site.fireStatusChanged();
            }

        };
    }

    DataLoadCallback getDataLoadCallback() {
        return defaultDataLoadCallback;
    }

    public abstract void startLoad();

    final ResultPanel getResultPanel() {
        return resultPanel;
    }

    void setResultPanel(ResultPanel resultPanel) {
        // The previous panel is disposed first, so only one result panel is held at a time;
        // passing null disposes the current one and leaves none.
        if (this.resultPanel != null) {
            this.resultPanel.dispose();
        }

        this.resultPanel = resultPanel;
    }

    @Override
    public void updateModel(Model model) {
        if (resultPanel != null) {
            resultPanel.updateModel(model);
        }
    }

    public void cancelLoad() {
        // Status moves to CANCELING before the cancel request, and only while a load is running;
        // CANCELED itself is set by the callback's onCanceled.
        if ((resultPanel != null) && resultPanel.isLoading()) {
            site.setStatus(EventStatus.CANCELING);
            site.fireStatusChanged();

            resultPanel.cancelLoad();
        }
    }

    public void clearItemFilter() {
        // Clearing the filter is ignored while a load is in progress.
        if ((resultPanel != null) && (!resultPanel.isLoading())) {
            resultPanel.clearItemFilter();
        }
    }

    public Iterator<Object> getKeyValues() {
        if (resultPanel != null) {
            return resultPanel.getKeyValues();
        }

        return Collections.emptyIterator();
    }

    public boolean containsKeyValue(Object keyValue) {
        if (resultPanel != null) {
            return resultPanel.containsKeyValue(keyValue);
        }

        return false;
    }

    public void exploreItems() {
        if (resultPanel != null) {
            resultPanel.exploreItems();
        }
    }

    @Override
    public void dispose() {
        if (resultPanel != null) {
            resultPanel.dispose();
        }
    }

    @Override
    public void release() {
        super.release();

        if (resultPanel != null) {
            resultPanel.release();
        }
    }

    void editItemFilter() {
        // Only a list result panel supports editing the filter, and not while it is loading.
        if ((resultPanel != null) && (resultPanel instanceof ListResultPanel) && (!resultPanel.isLoading())) {
            ((ListResultPanel) resultPanel).filterData();
        }
    }

}
