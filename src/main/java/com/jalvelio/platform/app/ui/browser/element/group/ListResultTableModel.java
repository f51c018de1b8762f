/*
 * A cached field-values table model, built with the extra flag set to true, that always shows
 * column 0 as empty and passes every other cell to the superclass.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.util.table.CachedFieldValuesTableModel;
import com.jalvelio.platform.core.cache.CacheProvider;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.Field;

import java.util.List;

class ListResultTableModel extends CachedFieldValuesTableModel {

	public ListResultTableModel(CacheProvider cacheProvider, EngineService engineService, List<? extends Field> fields) {
		super(cacheProvider, engineService, fields, true);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Column 0 holds no data here; for example, getValueAt(5, 0) returns null and
		// getValueAt(5, 2) asks the superclass.
		if (columnIndex == 0) {
			return null;
		}

		return super.getValueAt(rowIndex, columnIndex);
	}
}
