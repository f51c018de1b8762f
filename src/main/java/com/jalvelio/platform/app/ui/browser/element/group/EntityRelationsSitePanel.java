/*
 * Relation listing panel that reuses the whole search UI and load flow of ElementSearchSitePanel.
 * It overrides only the two session-config factories, so loads are restricted to records related
 * to the source record. Each factory branches on the site's mode: an ad hoc RelationSearch, or a
 * model relation given by entity id, key value and relation id.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.core.runtime.element.FieldValuesSessionConfig;
import com.jalvelio.platform.core.runtime.element.ListAdHocRelationSessionConfig;
import com.jalvelio.platform.core.runtime.element.ListEntityRelationSessionConfig;
import com.jalvelio.platform.core.runtime.element.PresentationAdHocRelationSessionConfig;
import com.jalvelio.platform.core.runtime.element.PresentationEntityRelationSessionConfig;
import com.jalvelio.platform.util.ListMap;

import java.util.List;

/**
 * Painel da listagem de um relacionamento: como a pesquisa de entidade, mas restrito aos
 * registros relacionados ao registro de origem.
 */
class EntityRelationsSitePanel extends ElementSearchSitePanel {

	public EntityRelationsSitePanel(EntityRelationsSite site) {
		// The parent constructor already built the tabs and added a ListResultPanel, so the site
		// field is still unset while that runs.
		super(site, "Limite de registros:");
		this.site = site;
		// Opens on the result tab instead of the configuration tab, unlike the plain search.
		this.jTabbedPaneMain.setSelectedComponent(this.getResultPanel());
	}

	private final EntityRelationsSite site;

	@Override
	SessionConfig createPresentationSessionConfig(String modelId, Presentation presentation, List<Filter> filters) throws AppException {
		// Ad hoc relation configs receive no record limit, so getMaxDataCount is not consulted and
		// cannot fail on this path.
		if (this.site.getRelationSearch() != null) {
			return new PresentationAdHocRelationSessionConfig(modelId, this.site.getRelationSearch(), presentation.getId(), filters);
		}
		return new PresentationEntityRelationSessionConfig(modelId, this.site.getEntityId(), this.site.getEntityKeyValue(),
				this.site.getRelationId(), presentation.getId(), filters, this.getMaxDataCount());
	}

	@Override
	FieldValuesSessionConfig createListSessionConfig(String modelId, ListMap<ElementField> fieldsToLoad, List<Filter> filters) throws AppException {
		if (this.site.getRelationSearch() != null) {
			return new ListAdHocRelationSessionConfig(modelId, this.site.getRelationSearch(), fieldsToLoad, filters);
		}
		// The model-relation list passes the combo box limit, so an unparsable value raises
		// AppException, which startLoad shows as an error.
		return new ListEntityRelationSessionConfig(modelId, this.site.getEntityId(), this.site.getEntityKeyValue(),
				this.site.getRelationId(), fieldsToLoad, filters, this.getMaxDataCount());
	}

}
