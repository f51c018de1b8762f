/*
 * Swing panel for a PictureRelationsSite. A "Configuração" tab splits filter choices on the left
 * from the choice of fields to display on the right, and a "Resultado" tab shows the rows loaded
 * by startLoad. Each load is always restricted to the site's entity key value and narrowed further
 * by the filters the user selected. updateModel passes model changes on to both config panels.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.element.ListElementSessionConfig;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;

class PictureRelationsSitePanel extends ElementGroupSitePanel {

	public PictureRelationsSitePanel(PictureRelationsSite site) {
		super(site);
		this.initComponents();
		this.site = site;

		// The divider starts at 400 pixels, and a resize weight of 0.5 shares any later change in
		// width equally between the two sides.
		GuiBuilder.configureSplitPane(this.jSplitPane);

		this.filtersConfigPanel = new ElementFiltersConfigPanel();
		this.filtersConfigPanel.setElement(site.getElement());
		this.jPanelLeft.add(this.filtersConfigPanel, BorderLayout.NORTH);

		this.exibitionConfigPanel = new ElementExibitionConfigPanel();
		this.exibitionConfigPanel.setElement(site.getElement());
		this.jSplitPane.setRightComponent(this.exibitionConfigPanel);

		this.jSplitPane.setDividerLocation(400);
		this.jSplitPane.setResizeWeight(.5);
		
		// add result panel

		this.setResultPanel(new ListResultPanel(site));
		// The result tab is added after the configuration tab and selected, so the panel opens on
		// the results.
		this.jTabbedPaneMain.addTab("Resultado", this.getResultPanel());
		
		this.jTabbedPaneMain.setSelectedComponent(this.getResultPanel());
	}

	private final PictureRelationsSite site;
	private final ElementExibitionConfigPanel exibitionConfigPanel;
	private final ElementFiltersConfigPanel filtersConfigPanel;

	@Override
	public void updateModel(Model model) {
		super.updateModel(model);
		this.exibitionConfigPanel.updateModel(model);
		// Setting the element again refreshes the filter panel against the updated model.
		this.filtersConfigPanel.setElement(this.site.getElement());
	}

	@Override
	public void startLoad() {
		// Unselected filter combo boxes are purged before the filters are read, so
		// getSelectedFilters sees only real choices.
		this.filtersConfigPanel.purgeUnselectedFilterComboBoxes();
		ListMap<ElementField> fieldsToLoad = this.exibitionConfigPanel.getSelectedFields();
		// An empty field selection only shows a warning; no session is started.
		if (fieldsToLoad.isEmpty())
			GuiHelper.showWarning(this, AppUiBundle.getString("MESSAGE_WARNING_SELECT_AT_LEAST_ONE_FIELD_TO_DISPLAY"));
		else {
			LinkedHashMap<ElementField, Object> fieldsToFilterValues = new LinkedHashMap<>();
			// The entity field is always filtered by the site's key value, so only pictures of
			// that entity are listed.
			fieldsToFilterValues.put(this.site.getElement().getEntityField(), this.site.getEntityKeyValue());
			ListElementSessionConfig loadConfig = new ListElementSessionConfig(
					this.site.getBrowser().getContext().getModel().getId(), 
					this.site.getElement(), 
					fieldsToLoad,
					AppUiConstants.DATA_FETCH_SIZE,
					fieldsToFilterValues,
					this.filtersConfigPanel.getSelectedFilters());
			((ListResultPanel) this.getResultPanel()).startSessionLoad(loadConfig, this.getDataLoadCallback());
			this.jTabbedPaneMain.setSelectedComponent(this.getResultPanel());
		}
	}

	private javax.swing.JPanel jPanelLeft;
	private javax.swing.JSplitPane jSplitPane;
	private javax.swing.JTabbedPane jTabbedPaneMain;

	private void initComponents() {
		jTabbedPaneMain = new javax.swing.JTabbedPane();
		jSplitPane = new javax.swing.JSplitPane();
		jPanelLeft = new javax.swing.JPanel();

		setLayout(new java.awt.BorderLayout());

		jPanelLeft.setPreferredSize(new java.awt.Dimension(300, 250));
		jPanelLeft.setLayout(new java.awt.BorderLayout());
		jSplitPane.setLeftComponent(jPanelLeft);

		jTabbedPaneMain.addTab("Configuração", jSplitPane);

		add(jTabbedPaneMain, java.awt.BorderLayout.CENTER);
	}

}
