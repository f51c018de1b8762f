/*
 * Result of the html view data operation, holding the entity id, the in-memory data row and the
 * generated html strings.
 */
package com.jalvelio.platform.core.runtime.element.html;

import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.OperationResult;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Resultado da operação para obtenção de dados para visualizações em html.
 */
public class GetHtmlViewDataResult implements OperationResult, Serializable {
	
	private String entityId;
	private MemoryData data;
	private List<String> htmls;
	
	public GetHtmlViewDataResult(String entityId, MemoryData data, List<String> htmls) {
		this.entityId = entityId;
		this.data = data;
		// The wrapper makes the list returned by getHtmls read-only, but it still shows any later
		// changes made to the list passed in.
		this.htmls = Collections.unmodifiableList(htmls);
	}
	
	public MemoryData getData() {
		return data;
	}
	
	public List<String> getHtmls() {
		return htmls;
	}

}
