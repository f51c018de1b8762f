/*
 * Site that lists the target-entity records reached through a relation from one record. One of two
 * exclusive modes is fixed at construction. Either a RelationSearch is given, with the other three
 * fields null, or the entity id, key value and relation id of a model relation are given, with
 * relationSearch null. The panel created for the site reads these getters to choose its session
 * configs.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.browser.SiteShape;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.runtime.element.RelationSearch;
import com.jalvelio.platform.util.RandomGuid;

import javax.swing.Icon;

/**
 * Listagem dos registros da entidade destino de um relacionamento, a partir de um registro. O
 * relacionamento é um do modelo (entidade, chave e relacionamento) ou uma pesquisa ad hoc.
 */
public class EntityRelationsSite extends ElementGroupSite<Entity> {

	public EntityRelationsSite(RelationSearch relationSearch, Entity targetEntity) {
		// A fresh random GUID gives each listing its own identity, so opening the same relation
		// twice yields two separate sites.
		super(new RandomGuid().toString());
		this.setElement(targetEntity);
		this.relationSearch = relationSearch;
		// Nulls mark the ad hoc mode; EntityRelationsSitePanel checks only relationSearch to
		// choose the mode.
		this.entityId = null;
		this.entityKeyValue = null;
		this.relationId = null;
	}

	public EntityRelationsSite(String entityId, Object entityKeyValue, String relationId, Entity targetEntity) {
		super(new RandomGuid().toString());
		this.setElement(targetEntity);
		this.relationSearch = null;
		this.entityId = entityId;
		this.entityKeyValue = entityKeyValue;
		this.relationId = relationId;
	}

	private final RelationSearch relationSearch;
	private final String entityId;
	private final Object entityKeyValue;
	private final String relationId;

	/**
	 * Null when the site lists a relation of the model.
	 */
	RelationSearch getRelationSearch() {
		return this.relationSearch;
	}

	String getEntityId() {
		return this.entityId;
	}

	Object getEntityKeyValue() {
		return this.entityKeyValue;
	}

	String getRelationId() {
		return this.relationId;
	}

	@Override
	protected ElementGroupSitePanel createPanel() {
		return new EntityRelationsSitePanel(this);
	}

	@Override
	public String getTitle() {
		return "Listagem de Relacionamento";
	}

	/**
	 * Only SMALL is supported; any other IconType raises a RuntimeException instead of returning
	 * null.
	 */
	@Override
	public Icon getIcon(IconType type) {
		switch (type) {
		case SMALL:
			return AppUiIcons.SEARCH;
		default:
			throw new RuntimeException("Unsupported icon type: " + type.toString());
		}
	}

	@Override
	public String getIconPath(IconType type) {
		switch (type) {
		case SMALL:
			return "/com/jalvelio/platform/app/ui/resource/images/ic_search_black_18dp_1x.png";
		default:
			throw new RuntimeException("Unsupported IconType: " + type);
		}
	}

	@Override
	public SiteShape getShape() {
		return SiteShape.ROUNDED_BOX;
	}

	@Override
	public String getHelpID() {
		return "info_Browser_EntitySearch";
	}

}
