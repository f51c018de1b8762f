/*
 * Base for browser sites that show a group of items of one element, with loading, counting and key
 * lookups delegated to its ElementGroupSitePanel. The panel's load callback writes item counts,
 * status and warnings back into the site, and getSubtitle turns the counts into text. Two group
 * sites over the same element id can be auto-linked when their loaded key values overlap, and the
 * overlap becomes an ElementGroupLink that holds the shared keys. An element site is linked when
 * it shows the same element.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.browser.Link;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.app.ui.browser.element.ElementDependentSite;
import com.jalvelio.platform.app.ui.browser.element.ElementSite;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.runtime.EventStatus;

import java.util.Iterator;

public abstract class ElementGroupSite<E extends Element> extends ElementDependentSite<E, ElementGroupSitePanel> {

    private int itemCount = 0;
    /**
     * -1 marks that no filter count has been reported. The panel's load callback resets it to -1
     * when a load starts and sets it when a filter is applied.
     */
    private int filteredOutItemCount = -1;
    private boolean itemCountEnabled = true;
    private String warningMessage;

    public ElementGroupSite(String id) {
        super(id);
    }

    @Override
    public String getSubtitle() {

        // No subtitle is shown while the site is inconsistent or has failed.
        if ((getStatus() == EventStatus.INCONSISTENT) || (getStatus() == EventStatus.ERROR)) {
            return null;
        }

        StringBuilder subtitle = new StringBuilder();

        if (getElement() != null) {
            subtitle.append(getElement().getName());
            subtitle.append(" ");
        }

        if (itemCountEnabled) {

            int totalItemCount = itemCount;

            // Filtered-out items are added back so the subtitle shows the full size: 7 shown plus
            // 3 filtered out reads "(10 itens)". The -1 sentinel and 0 leave the count as is.
            if (filteredOutItemCount > 0) {
                totalItemCount = itemCount + filteredOutItemCount;
            }

            // Only exactly one item uses the singular; zero reads "(0 itens)".
            if (totalItemCount == 1) {
                subtitle.append("(1 item)");
            } else {
                subtitle.append("(");
                subtitle.append(totalItemCount);
                subtitle.append(" itens)");
            }

        }

        return subtitle.toString();
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getFilteredOutItemCount() {
        return filteredOutItemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setFilteredOutItemCount(int filteredOutItemCount) {
        this.filteredOutItemCount = filteredOutItemCount;
    }

    public void clearItemFilter() {
        getPanel().clearItemFilter();
    }

    @Override
    public boolean canAutoLinkTo(Site targetSite) {

        // An element site qualifies when it shows the same element and its current data's key
        // value is among this group's loaded keys.
        if (targetSite instanceof ElementSite) {

            ElementSite elementSite = (ElementSite) targetSite;
            if (getElement().getId().equals(elementSite.getElement().getId())
                    && elementSite.getElementData() != null) {

                Object keyValue = elementSite.getElementData().getKeyValue();
                return containsKeyValue(keyValue);
            }

        } else if (targetSite instanceof ElementGroupSite) {

            ElementGroupSite groupSite = (ElementGroupSite) targetSite;
            if (getElement().getId().equals(groupSite.getElement().getId())) {

                // With equal counts smaller is this and larger is the target, so the two never
                // name the same site. With counts 5 and 200, the keys of the 5-item site are
                // iterated and each is probed in the other panel.
                ElementGroupSite smallerGroupSite = (getItemCount() <= groupSite.getItemCount()) ? this : groupSite;
                ElementGroupSite largerGroupSite = (getItemCount() > groupSite.getItemCount()) ? this : groupSite;

                Iterator<Object> keyValuesIterator = smallerGroupSite.getKeyValues();
                while (keyValuesIterator.hasNext()) {

                    Object keyValue = keyValuesIterator.next();
                    if (largerGroupSite.containsKeyValue(keyValue)) {
                        return true;
                    }

                }

            }

        }

        return false;
    }

    @Override
    public Link getAutoLinkTo(Site targetSite) {

        if (targetSite instanceof ElementSite) {

            ElementSite elementSite = (ElementSite) targetSite;
            // Unlike canAutoLinkTo, only the element id is compared here; the returned plain Link
            // is marked dynamic.
            if (getElement().getId().equals(elementSite.getElement().getId())) {

                Link link = new Link(this, targetSite);

                link.setDynamic(true);

                return link;
            }

        } else if (targetSite instanceof ElementGroupSite) {

            ElementGroupSite groupSite = (ElementGroupSite) targetSite;
            if (getElement().getId().equals(groupSite.getElement().getId())) {

                // The link is created lazily on the first shared key, so null is returned when the
                // sets have nothing in common. It is always built with this site as source,
                // whichever set is scanned.
                ElementGroupLink groupLink = null;

                ElementGroupSite smallerGroupSite = (getItemCount() <= groupSite.getItemCount()) ? this : groupSite;
                ElementGroupSite largerGroupSite = (getItemCount() > groupSite.getItemCount()) ? this : groupSite;

                Iterator<Object> keyValuesIterator = smallerGroupSite.getKeyValues();
                while (keyValuesIterator.hasNext()) {

                    Object keyValue = keyValuesIterator.next();
                    if (largerGroupSite.containsKeyValue(keyValue)) {
                        if (groupLink == null) {
                            groupLink = new ElementGroupLink(this, groupSite);
                        }
                        groupLink.addKeyValue(keyValue);
                    }

                }

                return groupLink;
            }

        }

        return null;
    }

    public boolean isItemCountEnabled() {
        return itemCountEnabled;
    }

    public void setItemCountEnabled(boolean itemCountEnabled) {
        this.itemCountEnabled = itemCountEnabled;
    }

    @Override
    protected void load() {
        super.load();

        try {
            // A failure while starting the panel load is wrapped, stored as the site error and
            // announced with ERROR status.
            getPanel().startLoad();
        } catch (Exception ex) {
            setError(new Exception("Erro no carregamento dos dados.", ex));
            setStatus(EventStatus.ERROR);
            fireStatusChanged();
        }
    }

    @Override
    protected void stop() {
        super.stop();

        // After the base stop logic, any load the panel has running is cancelled.
        getPanel().cancelLoad();
    }

    public Iterator<Object> getKeyValues() {
        return getPanel().getKeyValues();
    }

    public boolean containsKeyValue(Object keyValue) {
        return getPanel().containsKeyValue(keyValue);
    }

    public void exploreItems() {
        getPanel().exploreItems();
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public void editItemFilter() {
        getPanel().editItemFilter();
    }

}
