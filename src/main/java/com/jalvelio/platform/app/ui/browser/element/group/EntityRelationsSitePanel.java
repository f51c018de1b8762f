package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.MaxDataCountHelper;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.presentation.Presentation;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.SessionConfig;
import com.jalvelio.platform.core.runtime.element.FieldValuesSessionConfig;
import com.jalvelio.platform.core.runtime.element.ListAdHocRelationSessionConfig;
import com.jalvelio.platform.core.runtime.element.ListEntityRelationSessionConfig;
import com.jalvelio.platform.core.runtime.element.PresentationAdHocRelationSessionConfig;
import com.jalvelio.platform.core.runtime.element.PresentationEntityRelationSessionConfig;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

/**
 * Painel da listagem de um relacionamento: como a pesquisa de entidade, mas restrito aos
 * registros relacionados ao registro de origem.
 */
class EntityRelationsSitePanel extends ElementGroupSitePanel {

	public EntityRelationsSitePanel(EntityRelationsSite site) {
		super(site);
		this.initComponents();
		this.site = site;

		GuiBuilder.configureSplitPane(this.jSplitPane);

		this.filtersConfigPanel = new ElementFiltersConfigPanel();
		this.filtersConfigPanel.setElement(site.getElement());
		this.jPanelLeft.add(this.filtersConfigPanel, BorderLayout.NORTH);

		MaxDataCountHelper.configureComboBox(this.jComboBoxMaxDataCount);

		this.exibitionConfigPanel = new ElementExibitionConfigPanel();
		this.exibitionConfigPanel.setElement(site.getElement());
		this.jSplitPane.setRightComponent(this.exibitionConfigPanel);

		this.jSplitPane.setDividerLocation(400);
		this.jSplitPane.setResizeWeight(.5);

		this.showResultPanel(new ListResultPanel(site));
		this.jTabbedPaneMain.setSelectedComponent(this.getResultPanel());
	}

	private final EntityRelationsSite site;
	private final ElementExibitionConfigPanel exibitionConfigPanel;
	private final ElementFiltersConfigPanel filtersConfigPanel;

	private void showResultPanel(ResultPanel resultPanel) {
		if (this.getResultPanel() != null) {
			this.jTabbedPaneMain.remove(this.getResultPanel());
		}
		this.setResultPanel(resultPanel);
		this.jTabbedPaneMain.addTab("Resultado", resultPanel);
	}

	@Override
	public void updateModel(Model model) {
		super.updateModel(model);
		this.exibitionConfigPanel.updateModel(model);
		this.filtersConfigPanel.setElement(this.site.getElement());
	}

	@Override
	public void startLoad() {
		this.filtersConfigPanel.purgeUnselectedFilterComboBoxes();
		String modelId = this.site.getBrowser().getContext().getModel().getId();
		List<Filter> filters = this.filtersConfigPanel.getSelectedFilters();
		Presentation presentation = this.exibitionConfigPanel.getSelectedPresentation();

		try {
			int maxDataCount = MaxDataCountHelper.parseValue(this.jComboBoxMaxDataCount);
			if (presentation != null) {
				SessionConfig loadConfig;
				if (this.site.getRelationSearch() != null) {
					loadConfig = new PresentationAdHocRelationSessionConfig(modelId, this.site.getRelationSearch(), presentation.getId(), filters);
				} else {
					loadConfig = new PresentationEntityRelationSessionConfig(modelId, this.site.getEntityId(), this.site.getEntityKeyValue(),
							this.site.getRelationId(), presentation.getId(), filters, maxDataCount);
				}
				if (!(this.getResultPanel() instanceof PresentationResultPanel)) {
					this.showResultPanel(new PresentationResultPanel(this.site));
				}
				((PresentationResultPanel) this.getResultPanel()).startLoad(presentation, loadConfig, this.getDataLoadCallback());
				this.jTabbedPaneMain.setSelectedComponent(this.getResultPanel());
			} else {
				ListMap<ElementField> fieldsToLoad = this.exibitionConfigPanel.getSelectedFields();
				if (fieldsToLoad.isEmpty()) {
					GuiHelper.showWarning(this, AppUiBundle.getString("MESSAGE_WARNING_SELECT_AT_LEAST_ONE_FIELD_TO_DISPLAY"));
					return;
				}
				FieldValuesSessionConfig loadConfig;
				if (this.site.getRelationSearch() != null) {
					loadConfig = new ListAdHocRelationSessionConfig(modelId, this.site.getRelationSearch(), fieldsToLoad, filters);
				} else {
					loadConfig = new ListEntityRelationSessionConfig(modelId, this.site.getEntityId(), this.site.getEntityKeyValue(),
							this.site.getRelationId(), fieldsToLoad, filters, maxDataCount);
				}
				if (!(this.getResultPanel() instanceof ListResultPanel)) {
					this.showResultPanel(new ListResultPanel(this.site));
				}
				((ListResultPanel) this.getResultPanel()).startSessionLoad(loadConfig, this.getDataLoadCallback());
				this.jTabbedPaneMain.setSelectedComponent(this.getResultPanel());
			}
		} catch (Exception ex) {
			GuiHelper.showError(this, ex);
		}
	}

	private javax.swing.JComboBox jComboBoxMaxDataCount;
	private javax.swing.JPanel jPanelLeft;
	private javax.swing.JSplitPane jSplitPane;
	private javax.swing.JTabbedPane jTabbedPaneMain;

	private void initComponents() {
		jTabbedPaneMain = new javax.swing.JTabbedPane();
		jSplitPane = new javax.swing.JSplitPane();
		jPanelLeft = new javax.swing.JPanel();
		jComboBoxMaxDataCount = new javax.swing.JComboBox();

		setLayout(new java.awt.BorderLayout());

		jPanelLeft.setPreferredSize(new java.awt.Dimension(300, 250));
		jPanelLeft.setLayout(new java.awt.BorderLayout());

		javax.swing.JPanel jPanelMaxDataCount = new javax.swing.JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelMaxDataCount.add(new javax.swing.JLabel("Limite de registros:"));
		jPanelMaxDataCount.add(jComboBoxMaxDataCount);
		jPanelLeft.add(jPanelMaxDataCount, BorderLayout.SOUTH);

		jSplitPane.setLeftComponent(jPanelLeft);

		jTabbedPaneMain.addTab("Configuração", jSplitPane);

		add(jTabbedPaneMain, java.awt.BorderLayout.CENTER);
	}

}
