/*
 * Search panel for an element group site. A "Configuração" tab holds filter selection, exhibition
 * choices and a record-limit combo box. A result tab, added after it, is replaced whenever the
 * kind of result changes. startLoad reads the current choices and decides between a presentation
 * load and a field-list load. It builds the session config through two package-private factory
 * methods and starts the load on a matching result panel. The subclass for relation listings
 * overrides only those factory methods, so the UI flow stays shared.
 */
package com.jalvelio.platform.app.ui.browser.element.group;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.AppUiConstants;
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
import com.jalvelio.platform.core.runtime.element.ListElementSessionConfig;
import com.jalvelio.platform.core.runtime.element.PresentationEntitySessionConfig;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Painel da pesquisa de um elemento (entidade ou fotografia): filtros e configuração de exibição.
 * O resultado é uma listagem dos campos escolhidos ou, quando uma apresentação é escolhida, as
 * visões da apresentação.
 */
class ElementSearchSitePanel extends ElementGroupSitePanel {

	/**
	 * Entity and snapshot searches use this label; relation listings pass their own through the
	 * package-private constructor.
	 */
	public ElementSearchSitePanel(ElementSearchSite site) {
		this(site, "Limite de registros da apresentação:");
	}

	/**
	 * Também usado pela listagem de relacionamento, que só troca as configurações de carga.
	 */
	ElementSearchSitePanel(ElementGroupSite<?> site, String maxDataCountLabel) {
		super(site);
		// Components must exist before anything below touches jSplitPane, jPanelLeft or
		// jTabbedPaneMain. The site field is assigned later, so initComponents cannot use it.
		this.initComponents(maxDataCountLabel);
		this.site = site;

		GuiBuilder.configureSplitPane(this.jSplitPane);

		this.filtersConfigPanel = new ElementFiltersConfigPanel();
		this.filtersConfigPanel.setElement(site.getElement());
		this.jPanelLeft.add(this.filtersConfigPanel, BorderLayout.NORTH);

		// The limit combo box is read back by MaxDataCountHelper.parseValue in getMaxDataCount, so
		// both must agree on its contents.
		MaxDataCountHelper.configureComboBox(this.jComboBoxMaxDataCount);

		this.exibitionConfigPanel = new ElementExibitionConfigPanel();
		this.exibitionConfigPanel.setElement(site.getElement());
		this.jSplitPane.setRightComponent(this.exibitionConfigPanel);

		this.jSplitPane.setDividerLocation(400);
		// A resize weight of .5 gives the filter side and the exhibition side equal shares of any
		// extra width.
		this.jSplitPane.setResizeWeight(.5);

		// A list result tab always exists from construction, so getResultPanel is non-null after
		// the constructor.
		this.showResultPanel(new ListResultPanel(site));
	}

	/**
	 * Typed as the generic site so both search and relation sites can be held; subclasses keep
	 * their own narrower reference.
	 */
	private final ElementGroupSite<?> site;
	private final ElementExibitionConfigPanel exibitionConfigPanel;
	private final ElementFiltersConfigPanel filtersConfigPanel;

	/**
	 * Replaces the result panel and its tab.
	 */
	private void showResultPanel(ResultPanel resultPanel) {
		// Removing the old tab first keeps at most one result tab, always placed after
		// "Configuração".
		if (this.getResultPanel() != null) {
			this.jTabbedPaneMain.remove(this.getResultPanel());
		}
		this.setResultPanel(resultPanel);
		this.jTabbedPaneMain.addTab("Resultado", resultPanel);
	}

	@Override
	public void updateModel(Model model) {
		// The exhibition panel is refreshed against the new model, and the filters are rebound to
		// the site's element as it is after the model update.
		super.updateModel(model);
		this.exibitionConfigPanel.updateModel(model);
		this.filtersConfigPanel.setElement(this.site.getElement());
	}

	@Override
	public void startLoad() {
		// Purging first ensures getSelectedFilters sees only combo boxes that hold a choice.
		this.filtersConfigPanel.purgeUnselectedFilterComboBoxes();
		String modelId = this.site.getBrowser().getContext().getModel().getId();
		List<Filter> filters = this.filtersConfigPanel.getSelectedFilters();
		Presentation presentation = this.exibitionConfigPanel.getSelectedPresentation();

		try {
			// A chosen presentation takes priority; selected fields are ignored in that case.
			if (presentation != null) {
				// The config is built before any panel swap, so a parse failure from
				// getMaxDataCount leaves the current result tab untouched.
				SessionConfig loadConfig = this.createPresentationSessionConfig(modelId, presentation, filters);
				// An existing panel of the right kind is reused; a panel of the other kind is
				// replaced by a new one.
				if (!(this.getResultPanel() instanceof PresentationResultPanel)) {
					this.showResultPanel(new PresentationResultPanel(this.site));
				}
				((PresentationResultPanel) this.getResultPanel()).startLoad(presentation, loadConfig, this.getDataLoadCallback());
			} else {
				ListMap<ElementField> fieldsToLoad = this.exibitionConfigPanel.getSelectedFields();
				// With no field selected, nothing loads and the configuration tab stays selected.
				if (fieldsToLoad.isEmpty()) {
					GuiHelper.showWarning(this, AppUiBundle.getString("MESSAGE_WARNING_SELECT_AT_LEAST_ONE_FIELD_TO_DISPLAY"));
					return;
				}
				FieldValuesSessionConfig loadConfig = this.createListSessionConfig(modelId, fieldsToLoad, filters);
				if (!(this.getResultPanel() instanceof ListResultPanel)) {
					this.showResultPanel(new ListResultPanel(this.site));
				}
				((ListResultPanel) this.getResultPanel()).startSessionLoad(loadConfig, this.getDataLoadCallback());
			}
			// Reached only after a load was started, so the user is switched to the result tab.
			this.jTabbedPaneMain.setSelectedComponent(this.getResultPanel());
		} catch (Exception ex) {
			GuiHelper.showError(this, ex);
		}
	}

	/**
	 * Package-private hook overridden for relation listings. The base version loads the site's own
	 * element, limited by the combo box value.
	 */
	SessionConfig createPresentationSessionConfig(String modelId, Presentation presentation, List<Filter> filters) throws AppException {
		return new PresentationEntitySessionConfig(modelId, this.site.getElement().getId(), null, presentation.getId(), filters, this.getMaxDataCount());
	}

	/**
	 * Base list loading pages with DATA_FETCH_SIZE and does not use the record limit, unlike the
	 * relation override.
	 */
	FieldValuesSessionConfig createListSessionConfig(String modelId, ListMap<ElementField> fieldsToLoad, List<Filter> filters) throws AppException {
		return new ListElementSessionConfig(modelId, this.site.getElement(), fieldsToLoad, AppUiConstants.DATA_FETCH_SIZE, (LinkedHashMap<ElementField, Object>) null, filters);
	}

	/**
	 * Throws AppException when the combo box text cannot be parsed; both callers let it reach
	 * startLoad's catch.
	 */
	int getMaxDataCount() throws AppException {
		return MaxDataCountHelper.parseValue(this.jComboBoxMaxDataCount);
	}

	private javax.swing.JComboBox jComboBoxMaxDataCount;
	private javax.swing.JPanel jPanelLeft;
	private javax.swing.JSplitPane jSplitPane;
	/**
	 * Package-private so EntityRelationsSitePanel can select the result tab from its constructor.
	 */
	javax.swing.JTabbedPane jTabbedPaneMain;

	private void initComponents(String maxDataCountLabel) {
		jTabbedPaneMain = new javax.swing.JTabbedPane();
		jSplitPane = new javax.swing.JSplitPane();
		jPanelLeft = new javax.swing.JPanel();
		jComboBoxMaxDataCount = new javax.swing.JComboBox();

		setLayout(new java.awt.BorderLayout());

		// The preferred size gives the left side of the split a starting width and height before
		// the divider location is set.
		jPanelLeft.setPreferredSize(new java.awt.Dimension(300, 250));
		jPanelLeft.setLayout(new java.awt.BorderLayout());

		javax.swing.JPanel jPanelMaxDataCount = new javax.swing.JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelMaxDataCount.add(new javax.swing.JLabel(maxDataCountLabel));
		jPanelMaxDataCount.add(jComboBoxMaxDataCount);
		jPanelLeft.add(jPanelMaxDataCount, BorderLayout.SOUTH);

		jSplitPane.setLeftComponent(jPanelLeft);

		// Added first, so the configuration tab is index 0 and every result tab follows it.
		jTabbedPaneMain.addTab("Configuração", jSplitPane);

		add(jTabbedPaneMain, java.awt.BorderLayout.CENTER);
	}

}
