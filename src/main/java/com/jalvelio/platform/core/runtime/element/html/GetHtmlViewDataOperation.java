/*
 * Operation that requests html view data for one entity row. It passes the model id to the parent
 * and carries the entity id, an optional picture id, the ids of the requested views and the row's
 * key value. The two public constructors differ in where the entity id comes from: an Entity
 * supplies its own id and no picture id, while a Picture supplies its entity's id plus its own id.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.element.html.HtmlView;
import com.jalvelio.platform.core.runtime.AbstractOperation;
import com.jalvelio.platform.core.runtime.Operation;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Operação para obtenção de dados para visualizações em html.
 */
@ClassId("GetHtmlViewDataOperation")
public class GetHtmlViewDataOperation extends AbstractOperation implements Operation, Serializable {

	private String entityId, pictureId;
	private List<String> htmlViewIds;
	private Object keyValue;
	
	public GetHtmlViewDataOperation(String modelId, Entity entity, Collection<HtmlView> htmlViews, Object keyValue) {
		this(modelId, entity.getId(), null, htmlViews, keyValue);
	}
	
	public GetHtmlViewDataOperation(String modelId, Picture picture, Collection<HtmlView> htmlViews, Object keyValue) {
		this(modelId, picture.getEntity().getId(), picture.getId(), htmlViews, keyValue);
	}
	
	private GetHtmlViewDataOperation(String modelId, String entityId, String pictureId, Collection<HtmlView> htmlViews, Object keyValue) {
		super(modelId);
		this.entityId = entityId;
		this.pictureId = pictureId;
		htmlViewIds = new ArrayList<String>();
		// View ids keep the iteration order of the given collection; an empty collection yields an
		// empty list.
		for (HtmlView htmlView : htmlViews) {
			htmlViewIds.add(htmlView.getId());
		}
		// The list is wrapped as unmodifiable, so callers of getHtmlViewIds cannot add or remove
		// ids.
		htmlViewIds = Collections.unmodifiableList(htmlViewIds);
		this.keyValue = keyValue;
	}
	
	@Override
	public String getName() {		
		return "Obtenção de html de visualização";
	}
	
	public String getEntityId() {
		return entityId;
	}
	
	public String getPictureId() {
		return pictureId;
	}
	
	public List<String> getHtmlViewIds() {
		return htmlViewIds;
	}
	
	public Object getKeyValue() {
		return keyValue;
	}
	
}
