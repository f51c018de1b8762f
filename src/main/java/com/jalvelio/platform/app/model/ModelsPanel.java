/*
 * Swing panel that lists the engine's models the current user may see, in a two-column table
 * sorted by name, with a toolbar whose buttons depend on the user's roles. The table model reads
 * the modelInfos list directly by row index, so changes to that list are followed by
 * fireTableDataChanged, and additions are sorted first. After a change the selection is found
 * again by model id, because a row's index can move. Add, copy and import open ModelBuilderDialog;
 * edit and browse go to the engine context; removal and loading go to the engine service; export
 * writes the model as XML.
 */
package com.jalvelio.platform.app.model;

import com.jalvelio.platform.app.main.AppContext;
import com.jalvelio.platform.app.main.AppEnv;
import com.jalvelio.platform.app.main.EngineAppPanel;
import com.jalvelio.platform.app.main.EngineContext;
import com.jalvelio.platform.app.ui.edit.AbstractNodePropertyTableModel;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.action.ActionAdd;
import com.jalvelio.platform.app.ui.util.action.ActionEdit;
import com.jalvelio.platform.app.ui.util.action.ActionRemove;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.engine.EngineException;
import com.jalvelio.platform.core.engine.ModelResultStatus;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.model.ModelInfo;
import com.jalvelio.platform.core.security.auth.UserRole;
import com.jalvelio.platform.core.xml.ModelXmlProvider;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class ModelsPanel extends EngineAppPanel{
	
	/**
	 * One icon, taken from the registered spec for Model, shared by every panel and shown in the
	 * name column of each row.
	 */
	private static final Icon modelInfoIcon = SpecRegistry.get(Model.class).getDefaultSmallIcon();
	
	private final PropertyTable table;
	private final ModelInfosTableModel tableModel;

	private final JScrollPane scrollPane;
	
	/**
	 * Not final: refreshData swaps in a new list, and the table model reads this field on each
	 * call, so it sees the new list once the table is told to refresh. Row i of the table is
	 * element i of this list.
	 */
	private ListMap<ModelInfo> modelInfos;
	
	/**
	 * Exposes modelInfos as text cells: the name in column 0 and the update status in column 1. A
	 * model that needs an update gets red text in both columns.
	 */
	private class ModelInfosTableModel extends AbstractNodePropertyTableModel{
		@Override
		public PropertyType getCellPropertyType(int row, int column) {
			return PropertyType.TEXT;
		}
		@Override
		public int getRowCount() {
			return modelInfos.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			if(column == 0){
				return "Modelos";
			}else if(column == 1){
				return "Status";
			}
			// Columns other than 0 and 1 have no name; getValueAt below does the same for values.
			return null;
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if(columnIndex == 0){
				return modelInfos.get(rowIndex).getName();
			}else if(columnIndex == 1){
				ModelInfo modelInfo = modelInfos.get(rowIndex);
				if (modelInfo.needsUpdate()) {
					return "Atualização pendente";
				}
				return "Ok";
			}
			return null;
		}
		@Override
		public Color getCellTextColor(int row, int column) {
			// The color is chosen per row, so both cells of a row that needs an update turn red;
			// other rows keep the parent class's color.
			ModelInfo modelInfo = modelInfos.get(row);
			if(modelInfo.needsUpdate()){
				return Color.RED;
			}
			return super.getCellTextColor(row, column);
		}
		@Override
		public Icon getCellIcon(int row, int column) {
			if(column == 0){
				return modelInfoIcon;
			}
			return null;
		}
		
		
	};
	private class ActionModelAdd extends ActionAdd {
		public ActionModelAdd() {
			// Only the tooltip text is set here; the rest of the button's look comes from
			// ActionAdd.
			putValue(Action.SHORT_DESCRIPTION, AppUiBundle.ACTION_ADD);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			addNewModel();
		}
	}
	private class ActionModelRemove extends ActionRemove {
		public ActionModelRemove() {
			putValue(Action.SHORT_DESCRIPTION, AppUiBundle.ACTION_REMOVE);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			removeSelectedModel();
		}
	}
	private class ActionModelEdit extends ActionEdit {
		public ActionModelEdit() {
			putValue(Action.SHORT_DESCRIPTION, AppUiBundle.ACTION_EDIT);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			editSelectedModel();
		}
	}
	private class ActionModelBrowse extends AbstractAction {
		public ActionModelBrowse() {
			putValue(Action.NAME, "Explorar");
			putValue(Action.SHORT_DESCRIPTION, "Explorar");
			putValue(Action.SMALL_ICON, AppUiIcons.EXPLORE);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			browseSelectedModel();
		}
	}
	
	private class ActionRefresh extends AbstractAction {
		public ActionRefresh() {
			putValue(Action.NAME, AppUiBundle.ACTION_REFRESH);
			putValue(Action.SMALL_ICON, AppUiIcons.RELOAD);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// The wait cursor covers the reload, and the finally block restores the default cursor
			// even when refreshData throws. The error is shown in a dialog instead of leaving the
			// handler.
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				refreshData();
			} catch (Exception ex) {
				GuiHelper.showError(ModelsPanel.this, ex);
			} finally {
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}	
	private class ActionModelCopy extends AbstractAction {
		public ActionModelCopy() {
			putValue(Action.NAME, "Copiar");
			putValue(Action.SMALL_ICON, AppUiIcons.COPY);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			try{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				copySelectedModel();
			}catch(Exception ex){
				GuiHelper.showError(ModelsPanel.this, ex);
			}finally{
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	private class ActionModelImport extends AbstractAction {
		public ActionModelImport() {
			putValue(Action.NAME, "Importar");
			putValue(Action.SMALL_ICON, AppUiIcons.IMPORT);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			try{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				importModel();
			}catch(Exception ex){
				GuiHelper.showError(ModelsPanel.this, ex);
			}finally{
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	private class ActionModelExport extends AbstractAction {
		public ActionModelExport() {
			putValue(Action.NAME, "Exportar");
			putValue(Action.SMALL_ICON, AppUiIcons.EXPORT);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			try{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				exportModel();
			}catch(Exception ex){
				GuiHelper.showError(ModelsPanel.this, ex);
			}finally{
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	
	/**
	 * Builds the toolbar from the user's roles, then the table, then the global buttons on the
	 * right. modelInfos must exist before the table model is attached, because the table asks for
	 * the row count at once. The panel starts empty until refreshData or modelInfoUpdated fills
	 * it.
	 */
	public ModelsPanel(AppContext appContext, EngineContext serviceContext) {
		super(appContext, serviceContext);
		setLayout(new BorderLayout());

		removeAll();
		
		JToolBar toolBar = GuiBuilder.createToolBar();
		// Add and remove are offered only when isUserInRole passes for ADMIN.
		if(getEngineContext().isUserInRole(UserRole.ADMIN)){
			toolBar.add(GuiBuilder.createToolBarButton(new ActionModelAdd(), true));			
			toolBar.add(GuiBuilder.createToolBarButton(new ActionModelRemove(), true));			
			toolBar.addSeparator();
		}
		if(getEngineContext().isUserInRole(UserRole.ADMIN, UserRole.MODELER)){
			toolBar.add(GuiBuilder.createToolBarButton(new ActionModelEdit(), false));			
		}
		// Browse is gated by isUserInRole with ADMIN, MODELER and EXPLORER.
		if(getEngineContext().isUserInRole(UserRole.ADMIN, UserRole.MODELER, UserRole.EXPLORER)){
			toolBar.add(GuiBuilder.createToolBarButton(new ActionModelBrowse(), false));
		}
		if(getEngineContext().isUserInRole(UserRole.ADMIN, UserRole.MODELER)){
			toolBar.addSeparator();
			toolBar.add(GuiBuilder.createToolBarButton(new ActionModelCopy(), false));
			toolBar.add(GuiBuilder.createToolBarButton(new ActionModelImport(), false));
			toolBar.add(GuiBuilder.createToolBarButton(new ActionModelExport(), false));
		}
		// Refresh is offered only when the engine is not embedded.
		if (!getEngineContext().isEmbeddedEngine()) {
			toolBar.addSeparator();
			toolBar.add(GuiBuilder.createToolBarButton(new ActionRefresh(), false));
		}
		
		add(toolBar, BorderLayout.NORTH);
		
		scrollPane = GuiBuilder.createScrollPane();
		add(scrollPane, BorderLayout.CENTER);
		
		// Starts as an empty list, so getRowCount returns 0 instead of failing on a null field
		// when setModel runs below.
		modelInfos =  new ArrayListMap<ModelInfo>();

		tableModel = new ModelInfosTableModel();

		table = new PropertyTable();
		table.setModel(tableModel);
		
		scrollPane.setViewportView(table);
		
		// The horizontal glue takes up the spare width, so the global buttons added next sit at
		// the right end of the toolbar.
		toolBar.add(Box.createHorizontalGlue());
		toolBar.addSeparator();
		
		for(AbstractButton button : getAppContext().createGlobalToolbarButtons()){
			toolBar.add(button);
		}
	}
	
	/**
	 * Does nothing when the table has no rows.
	 */
	public void selectFirstModel(){
		if(table.getRowCount() > 0){
			table.setRowSelectionInterval(0, 0);
		}
	}
	
	/**
	 * Remembers the selected model's id, reloads all model infos from the engine service, keeps
	 * only those the engine context marks visible, sorts them, and selects the same model again at
	 * its new row. Any failure is rethrown wrapped in a RuntimeException.
	 */
	public void refreshData(){
		try {
			String selectedModelId = null;
			if(table != null && table.getSelectedRow() >= 0){
				selectedModelId = modelInfos.get(table.getSelectedRow()).getId();
			}
			try{
				ListMap<ModelInfo> allModelInfos = getEngineContext().getEngineService().getModelInfos();
				// A new list is built instead of clearing the old one, so if getModelInfos throws,
				// the table still holds the previous data.
				modelInfos =  new ArrayListMap<ModelInfo>();
				for (ModelInfo modelInfo : allModelInfos) {
					if(getEngineContext().isModelVisible(modelInfo.getId())){
						modelInfos.add(modelInfo);
					}
				}
			}catch (Exception ex) {
				// Repaints the table from whatever modelInfos holds before the error is passed on.
				refreshTable();
				throw ex;
			}
			sortModelInfos();
			refreshTable();
			if(selectedModelId != null){
				// The remembered model may no longer be visible after the reload; the index check
				// then skips reselection.
				ModelInfo selectedModelInfo = modelInfos.getById(selectedModelId);
				int index = modelInfos.indexOf(selectedModelInfo);
				if(index >= 0){
					table.setRowSelectionInterval(index, index);
				}
			}
		}catch(Exception ex){
			throw new RuntimeException("Erro na atualização dos modelos.", ex);
		}
	}
	
	private void refreshTable(){
		tableModel.fireTableDataChanged();
	}
	
	/**
	 * Finds the first free name of the form "Modelo N". Each time the current candidate matches an
	 * existing name, N goes up and the scan starts again. Example with the sorted names "Modelo 1"
	 * and "Modelo 2": the first name matches and the candidate becomes "Modelo 2", that matches
	 * the next name and it becomes "Modelo 3", and nothing matches that, so "Modelo 3" is
	 * returned.
	 */
	private String getNextModelDefaultName(){
		String baseName = "Modelo";
		int index = 1;
		String defaultName = baseName + " " + index;
		for(int i=0; i < modelInfos.size();i++){
			ModelInfo modelInfo = modelInfos.get(i);
			if(modelInfo.getName().equals(defaultName)){
				index++;
				defaultName = baseName + " " + index;
				i=0;
			}
		}
		return defaultName;
	}
	
	/**
	 * The dialog creates the model; this method only adds the returned info to the list, sorts,
	 * refreshes and selects the new row. Nothing changes when the dialog returns false.
	 */
	private void addNewModel(){
		ModelBuilderDialog dlg = new ModelBuilderDialog(SwingUtilities.getWindowAncestor(ModelsPanel.this));
		if(dlg.showNewModelDialog(getEngineContext().getEngineService(), getNextModelDefaultName())){
			try {
				ModelInfo modelInfo = dlg.getModelInfo();
				modelInfos.add(modelInfo);
				sortModelInfos();
				refreshTable();
				int index = modelInfos.indexOf(modelInfo);
				if(index >= 0){
					table.setRowSelectionInterval(index, index);
				}
			}catch (Exception ex) {
				GuiHelper.showError(ModelsPanel.this, ex);
			}
		}
	}
	/**
	 * Shows a warning instead when no row is selected. The engine context opens the editor for the
	 * model's id.
	 */
	private void editSelectedModel(){
		if(table.getSelectedRow() >= 0){
			try{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				ModelInfo modelInfo = modelInfos.get(table.getSelectedRow());
				getEngineContext().editModel(modelInfo.getId());
			}catch(Exception ex){
				GuiHelper.showError(ModelsPanel.this, "Erro na abertura da edição do modelo.", ex);
			}finally{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}else {
			GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
		}	
	}	
	/**
	 * Works like editSelectedModel, but asks the engine context to browse the model instead.
	 */
	private void browseSelectedModel(){
		if(table.getSelectedRow() >= 0){
			try{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				ModelInfo modelInfo = modelInfos.get(table.getSelectedRow());
				getEngineContext().browseModel(modelInfo.getId());
			}catch(Exception ex){
				GuiHelper.showError(ModelsPanel.this, "Erro na abertura da exploração do modelo.", ex);
			}finally{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}else {
			GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
		}
	}
	/**
	 * A removal-protected model is refused with a warning. Otherwise the user must confirm twice.
	 * The model's open panels must close before the engine removes it, and it leaves the list only
	 * after the engine call returns.
	 */
	private void removeSelectedModel(){
		if(table.getSelectedRow() >= 0){
			ModelInfo modelInfo = modelInfos.get(table.getSelectedRow());
			if(modelInfo.isRemovalProtected()){
				GuiHelper.showWarning(this, "Este modelo esta protegido contra remoção.");
			}else{
				if(GuiHelper.showConfirmation(this, "Confirma remoção do modelo '" + modelInfo.getName() + "' ?")){
					if(GuiHelper.showConfirmation(this, "Atenção: o modelo será permanentemente removido.\nConfirma realmente a remoção do modelo '" + modelInfo.getName() + "' ?")){
						ModelResultStatus modelResultStatus = null;
						try{
							// When closeModelPanels returns false, neither the engine nor the list
							// is changed and modelResultStatus stays null.
							if(getAppContext().closeModelPanels(modelInfo.getId())){
								modelResultStatus = getEngineContext().getEngineService().removeModel(modelInfo.getId());
								modelInfos.removeById(modelInfo.getId());
							}
						}catch(Exception ex){
							GuiHelper.showError(this, "Erro na remoção do modelo.", ex);
						}
						finally{
							// Runs on success, on refusal and on failure, so the table always
							// matches the list after a removal attempt.
							tableModel.fireTableDataChanged();
						}
						// modelResultStatus is still null after a failure or a refusal, so this
						// warning appears only after the engine call returned WEB_NOT_UPDATED, and
						// not when AppEnv.isIgnoreWebHost() is set.
						if(modelResultStatus == ModelResultStatus.WEB_NOT_UPDATED && !AppEnv.isIgnoreWebHost()){
							GuiHelper.showWarning(this, "Modelo removido com sucesso, no entanto o Jalvelio Web apresentou problema e poderá ficar instável por alguns minutos.");
						}
					}
				}
			}
		}else {
			GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
		}
	}

	/**
	 * Loads the full model and validates it first; an invalid model gets a warning and no dialog.
	 * The copy dialog is given "Cópia de " plus the source name as its default name. An
	 * EngineException from getModel reaches ActionModelCopy, which shows it.
	 */
	private void copySelectedModel() throws EngineException{
		if(table.getSelectedRow() >= 0){
			ModelInfo modelToCopyInfo = modelInfos.get(table.getSelectedRow());
			Model modelToCopy = getEngineContext().getEngineService().getModel(modelToCopyInfo.getId());
			try {
				modelToCopy.validate();
			}catch(InvalidNodeException ex) {
				GuiHelper.showWarning(this, "O modelo precisa estar válido para que possa ser copiado.");
				return;
			}
			ModelBuilderDialog dlg = new ModelBuilderDialog(SwingUtilities.getWindowAncestor(ModelsPanel.this));
			if(dlg.showCopyModelDialog(getEngineContext().getEngineService(), "Cópia de " + modelToCopy.getName(), modelToCopy)){
				try {
					ModelInfo modelInfo = dlg.getModelInfo();
					modelInfos.add(modelInfo);
					sortModelInfos();
					refreshTable();
					int index = modelInfos.indexOf(modelInfo);
					if(index >= 0){
						table.setRowSelectionInterval(index, index);
					}
				}catch (Exception ex) {
					GuiHelper.showError(ModelsPanel.this, ex);
				}
			}
		}else {
			GuiHelper.showWarning(this, AppUiBundle.MESSAGE_WARNING_NO_ITEM_SELECTED);
		}
	}
	@SuppressWarnings("serial")
	private void importModel(){
		JFileChooser fileChooser = new JFileChooser();
		// Directories are accepted so the user can move through folders. Files must end in ".xml",
		// and the check is case-sensitive.
		fileChooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				return f.getName().endsWith(".xml");
			}
			@Override
			public String getDescription() {
				return "Modelos XML do Jalvelio";
			}
		});
		if(fileChooser.showOpenDialog(ModelsPanel.this) == JFileChooser.APPROVE_OPTION){
			File modelFile = fileChooser.getSelectedFile();
			ModelBuilderDialog dlg = new ModelBuilderDialog(SwingUtilities.getWindowAncestor(ModelsPanel.this));
			// The dialog reads and creates the model from the chosen file; on success the new info
			// is added and selected as in addNewModel.
			if(dlg.showImportModelDialog(getEngineContext().getEngineService(), modelFile)){
				try {
					ModelInfo modelInfo = dlg.getModelInfo();
					modelInfos.add(modelInfo);
					sortModelInfos();
					refreshTable();
					int index = modelInfos.indexOf(modelInfo);
					if(index >= 0){
						table.setRowSelectionInterval(index, index);
					}
				}catch (Exception ex) {
					GuiHelper.showError(ModelsPanel.this, ex);
				}
			}
		}
	}
	
	/**
	 * Loads and validates the model, asks for a target file with its persistence name plus ".xml"
	 * as the default, and writes the model as XML through ModelXmlProvider. A success or error
	 * message follows the write.
	 */
	@SuppressWarnings("serial")
	private void exportModel() throws EngineException{
		if (table.getSelectedRow() >= 0) {	
			ModelInfo modelInfo = modelInfos.get(table.getSelectedRow());
			Model model = getEngineContext().getEngineService().getModel(modelInfo.getId());
			try {
				model.validate();
			}catch(InvalidNodeException ex) {
				GuiHelper.showWarning(ModelsPanel.this, "O modelo precisa estar válido para que possa ser exportado.");
				return;
			}
			JFileChooser fileChooser = new JFileChooser() {
				@Override
				public void approveSelection() {
					File f = getSelectedFile();
					// Asks only for save dialogs that target an existing file. No or closing the
					// prompt returns without approving, so the chooser stays open for another
					// choice.
					if (f.exists() && getDialogType() == SAVE_DIALOG) {
						int result = JOptionPane.showConfirmDialog(this, "O arquivo já existe, deseja sobrescrever?","Arquivo já existente",JOptionPane.YES_NO_OPTION);
						switch (result) {
						case JOptionPane.YES_OPTION:
							super.approveSelection();
							return;
						case JOptionPane.NO_OPTION:
							return;
						case JOptionPane.CLOSED_OPTION:
							return;
						}
					}
					super.approveSelection();
				}
			};
			fileChooser.setSelectedFile(new File(model.getPersistenceName()+".xml"));
			if(fileChooser.showSaveDialog(SwingUtilities.getWindowAncestor(this)) == JFileChooser.APPROVE_OPTION){
				File exportFile = new File(fileChooser.getSelectedFile().toPath().toString());
				// Any existing file was already confirmed for overwrite in approveSelection and is
				// deleted before the XML is written.
				if(exportFile.exists()) {
					exportFile.delete();
				}
				XmlManager xmlManager = new XmlManager(new ModelXmlProvider());
				try{
					xmlManager.toXmlFile(model, exportFile);
					GuiHelper.showInformation(SwingUtilities.getWindowAncestor(ModelsPanel.this), "Modelo exportado com sucesso.");
				}catch(XmlException | IOException ex){
					GuiHelper.showError(ModelsPanel.this,"Erro ao exportar modelo.", ex);
				}
			}
		}
	}
	
	/**
	 * Orders by String.compareTo on the names, which is case-sensitive and compares characters, so
	 * "Modelo 10" sorts before "Modelo 2".
	 */
	private void sortModelInfos(){
		java.util.Collections.sort(modelInfos, new Comparator<ModelInfo>(){
			@Override
			public int compare(ModelInfo o1, ModelInfo o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
	}
	
	public boolean containsModelId(String modelId){
		return modelInfos.containsId(modelId);
	}
	
	/**
	 * Adds the given info, sorts, refreshes and selects the model that was selected before, found
	 * by id, because the sort can move its row.
	 */
	public void modelInfoUpdated(ModelInfo modelInfo){
		String selectedModelInfoId = null;
		if(table.getSelectedRow() >= 0){
			selectedModelInfoId = modelInfos.get(table.getSelectedRow()).getId();
		}
		modelInfos.add(modelInfo);
		sortModelInfos();
		tableModel.fireTableDataChanged();
		if(selectedModelInfoId != null){
			ModelInfo selectedModelInfo = modelInfos.getById(selectedModelInfoId);
			int index = modelInfos.indexOf(selectedModelInfo);
			if(index >= 0){
				table.setRowSelectionInterval(index, index);
			}
		}
	}
	
	@Override
	public String getHelpID() {
		return "info_Models";
	}
	@Override
	public String getTabTitle() {
		return "Modelos";
	}
	@Override
	public ImageIcon getTabIcon() {
		return null;
	}
	@Override
	public String getId() {
		return ModelsPanel.class.getSimpleName();
	}
	/**
	 * The tab cannot be closed by the user. getId returns the simple class name, so every instance
	 * of this panel shares one id.
	 */
	@Override
	public boolean isCloseable(){
		return false;
	}
}
