/*
 * Represents an undirected, dynamic link between two group sites, labelled by how many key values
 * they share. The shared keys are kept as the keys of a small object cache allocated from the
 * source site's cache provider. The source group site fills them through addKeyValue while
 * building the link, and dispose hands the cache back to the same provider.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.browser.Link;
import com.jalvelio.platform.core.cache.ObjectCache;
import com.jalvelio.platform.core.cache.ObjectCacheType;
import com.jalvelio.platform.core.node.element.Element;

import java.util.List;

public class ElementGroupLink extends Link {

    private final ElementGroupSite sourceSite;
    private final ObjectCache keysCache;

    public ElementGroupLink(ElementGroupSite sourceSite, ElementGroupSite targetSite) {
        super(sourceSite, targetSite);

        setDirectional(false);
        setDynamic(true);
        this.keysCache = sourceSite.getBrowser().getContext().getCacheProvider().allocObjectCache(ObjectCacheType.SMALL);
        this.sourceSite = sourceSite;
    }

    @Override
    public String getLabel() {
        // The label counts the cache entries: 3 keys read "3 itens em comum", exactly 1 uses the
        // singular form, and none reads "nenhum item em comum".
        if (keysCache.size() > 1) {
            return keysCache.size() + " itens em comum";
        } else if (keysCache.size() == 1) {
            return "1 item em comum";
        } else {
            return "nenhum item em comum";
        }
    }

    void addKeyValue(Object keyValue) {
        // Only the key is used, stored with a null value; getKeyValues returns the cache's keys.
        keysCache.put(keyValue, null);
    }

    public List<Object> getKeyValues() {
        return keysCache.getKeys();
    }

    public Element getElement() {
        return sourceSite.getElement();
    }

    @Override
    public void dispose() {
        if (keysCache != null) {
            sourceSite.getBrowser().getContext().getCacheProvider().releaseCache(keysCache);
        }
    }

}
