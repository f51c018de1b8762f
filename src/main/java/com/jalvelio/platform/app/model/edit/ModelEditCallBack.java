/*
 * Defines what the model editor offers to the editors embedded in it: access to the model id,
 * engine, permissions and cache, plus hooks to report added nodes, refresh the model and move the
 * selection.
 */
package com.jalvelio.platform.app.model.edit;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.Node;

/**
 * Supports communication of model editor with embedded editors 
 */
interface ModelEditCallBack {

	public String getModelId();
	
	public EngineService getEngineService();

	public EnginePermissionsInfo getPermissionsInfo();
	
	public boolean isEmbeddedEngine();
	
	public CacheProvider getCacheProvider();

	public void notifyNodeAdded(Node newNode);

	public void updateModel() throws AppException;
	
	public void selectNode(Node node);

	/**
	 * Selects a node and points at one of its properties by id; the paths dialog calls it when a
	 * row is selected.
	 */
	public void selectNode(Node selectedNode, String nodePropertyId);

	public void itemInserted(TreeItem item, int index);
	
	public void selectItem (TreeItem item);

	public void changeModelStorage(); 
	
}
