package com.jalvelio.platform.app.model.browser;

import com.jalvelio.platform.app.ui.browser.Site;

/**
 * Celula de site de uma entidade.
 * 
 */
class EntitySearchSiteCell extends RoundedBoxSiteCell {

    /**
     * Construtor da classe.
     * @param site
     */
    public EntitySearchSiteCell(Site site) {
        // The type and rounded-box style are derived from the site in RoundedBoxSiteCell.
        super(site);
    }
}
