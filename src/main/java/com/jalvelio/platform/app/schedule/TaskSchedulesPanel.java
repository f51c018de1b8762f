/*
 * Swing panel that lists the engine's task schedules in a sortable, multi-select table and lets
 * the user add, edit, remove and (for a non-embedded engine) refresh them. refreshData fetches the
 * schedule summaries from the engine service and wraps them in a new TaskSchedulesTableModel each
 * time. Add and edit go through TaskScheduleDialog, which saves via the engine service; the panel
 * then pushes the saved info into the current model and fires change events instead of refetching.
 * Removal calls the engine service per id and then drops each row from the model. The permissions
 * read at construction decide whether a warning banner is shown and are handed to every dialog.
 */
package com.jalvelio.platform.app.schedule;

import com.jalvelio.platform.app.main.AppContext;
import com.jalvelio.platform.app.main.EngineAppPanel;
import com.jalvelio.platform.app.main.EngineContext;
import com.jalvelio.platform.app.ui.resource.AppUiBundle;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.UnsupportedFeatureWarnPanel;
import com.jalvelio.platform.app.ui.util.action.ActionAdd;
import com.jalvelio.platform.app.ui.util.action.ActionEdit;
import com.jalvelio.platform.app.ui.util.action.ActionRemove;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskScheduleInfo;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class TaskSchedulesPanel extends EngineAppPanel {
	private static final Logger logger = Logger.getLogger(TaskSchedulesPanel.class.getName());

	private JToolBar toolBar;
	private PropertyTable table;
	/**
	 * Replaced on every refreshData; add, edit and remove mutate whichever instance is current, so
	 * it must exist before any action runs, which is why initComponents ends with refreshData.
	 */
	private TaskSchedulesTableModel tableModel;
	private JScrollPane scrollPane;
	
	/**
	 * Read once in initComponents and not re-read on refresh, so dialogs see the permissions as
	 * they were when the panel was built.
	 */
	private EnginePermissionsInfo permissionsInfo;
	
	private class ActionAddTaskSchedule extends ActionAdd {
		public ActionAddTaskSchedule() {
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			addTaskSchedule();
		}
	}

	private class ActionEditSelectedTaskSchedule extends ActionEdit {
		public ActionEditSelectedTaskSchedule() {
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			editSelectedTaskSchedule();
		}
	}

	private class ActionRemoveSelectedTaskSchedules extends ActionRemove {
		public ActionRemoveSelectedTaskSchedules() {
			putValue(SHORT_DESCRIPTION, AppUiBundle.ACTION_REMOVE);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			removeSelectedTaskSchedules();
		}
	}

	private class ActionRefresh extends AbstractAction {
		public ActionRefresh() {
			putValue(NAME, AppUiBundle.ACTION_REFRESH);
			putValue(SMALL_ICON, AppUiIcons.RELOAD);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The finally block restores the default cursor even when the refresh fails;
			// refreshData already reports its own load errors, so this catch only sees anything it
			// lets escape.
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				refreshData();
			} catch (Exception ex) {
				GuiHelper.showError(TaskSchedulesPanel.this, ex);
			} finally {
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	public TaskSchedulesPanel(AppContext appContext, EngineContext serviceContext) {
		super(appContext, serviceContext);

		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());

		// toolbar
		toolBar = GuiBuilder.createToolBar();
		toolBar.add(GuiBuilder.createToolBarButton(new ActionAddTaskSchedule(), true));
		toolBar.add(GuiBuilder.createToolBarButton(new ActionRemoveSelectedTaskSchedules(), true));
		toolBar.addSeparator();
		toolBar.add(GuiBuilder.createToolBarButton(new ActionEditSelectedTaskSchedule(), false));

		// Refresh is only offered when the engine is not embedded.
		if (!getEngineContext().isEmbeddedEngine()) {
			toolBar.addSeparator();
			toolBar.add(GuiBuilder.createToolBarButton(new ActionRefresh(), false));
		}

		add(toolBar, BorderLayout.NORTH);

		// central
		JPanel mainPanel = new JPanel(new BorderLayout());
		permissionsInfo = getEngineContext().getPermissionsInfo();
		// When scheduling is not allowed a banner goes above the table, but the table and all
		// toolbar actions are still built.
		if (!permissionsInfo.isScheduleAllowed()) {
			mainPanel.add(new UnsupportedFeatureWarnPanel(), BorderLayout.NORTH);
		}
		
		scrollPane = GuiBuilder.createScrollPane();	
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		
		table = new PropertyTable();
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// With the row sorter, view rows and model rows can differ, so every selection lookup
		// below converts between the two index spaces.
		table.setAutoCreateRowSorter(true);
		scrollPane.setViewportView(table);

		add(mainPanel, BorderLayout.CENTER);

		// global buttons
		toolBar.add(Box.createHorizontalGlue());
		toolBar.addSeparator();
		for (AbstractButton button : getAppContext().createGlobalToolbarButtons()) {
			toolBar.add(button);
		}

		// finished
		refreshData();
	}

	@Override
	public String getId() {
		return TaskSchedulesPanel.class.getSimpleName();
	}

	@Override
	public String getHelpID() {
		return "info_TaskSchedules";
	}

	@Override
	public ImageIcon getTabIcon() {
		return null;
	}

	@Override
	public String getTabTitle() {
		return "Agendamentos";
	}

	@Override
	public boolean isCloseable() {
		return false;
	}

	public void refreshData() {
		// A fresh model is built from the fetched list; if the fetch throws, the previous model
		// (or none, on the first call) stays in the table and an error dialog is shown.
		try {
			ListMap<TaskScheduleInfo> taskScheduleInfos = getEngineContext().getEngineService().getTaskScheduleInfos();

			tableModel = new TaskSchedulesTableModel(taskScheduleInfos);
			table.setModel(tableModel);
			tableModel.fireTableDataChanged();
		} catch (Exception ex) {
			GuiHelper.showError(this, "Erro ao carregar agendamentos.", ex);
		}
	}
	
	/**
	 * The dialog saves the new schedule itself; on success the saved info is appended to the
	 * model, then found again by id and converted to a view index so the right row is selected
	 * even when the table is sorted.
	 */
	private void addTaskSchedule() {
		try {
			TaskScheduleDialog dlg = new TaskScheduleDialog(SwingUtilities.getWindowAncestor(this), permissionsInfo);
			if (dlg.showAddScheduleDialog(getEngineContext().getEngineService())) {
				final TaskScheduleInfo taskScheduleInfo = dlg.getSavedTaskScheduleInfo();
				tableModel.addTaskScheduleInfo(taskScheduleInfo);
				tableModel.fireTableDataChanged();

				int modelRowIndex = tableModel.indexOfId(taskScheduleInfo.getId());
				int viewRowIndex = table.convertRowIndexToView(modelRowIndex);
				table.setRowSelectionInterval(viewRowIndex, viewRowIndex);
				table.scrollCellToVisible(viewRowIndex, viewRowIndex);
			}
		} catch (Exception ex) {
			GuiHelper.showError(this, "Erro na adição do agendamento.", ex);
		}
	}
	
	private void editSelectedTaskSchedule() {
		// Editing needs exactly one selected row; zero or several only produce a warning.
		if (table.getSelectedRowCount() == 1) {
			try {
				TaskScheduleDialog dlg = new TaskScheduleDialog(SwingUtilities.getWindowAncestor(this), permissionsInfo);

				int index = table.convertRowIndexToModel(table.getSelectedRow());
				String taskScheduleId = tableModel.getTaskScheduleInfo(index).getId();
				
				// The full TaskSchedule is fetched by id because the model holds only summary
				// info; null means it was removed since the last refresh.
				TaskSchedule taskSchedule = getEngineContext().getEngineService().getTaskSchedule(taskScheduleId);
				if (taskSchedule != null) {
					if (dlg.showEditScheduleDialog(getEngineContext().getEngineService(), taskSchedule)) {
						final TaskScheduleInfo taskScheduleInfo = dlg.getSavedTaskScheduleInfo();
						tableModel.updateTaskScheduleInfo(taskScheduleInfo);
						// index is already a model index, which is what fireTableRowsUpdated
						// expects.
						tableModel.fireTableRowsUpdated(index, index);
					}
				} else {
					GuiHelper.showWarning(this, "O agendamento selecionado não existe mais.");
				}
			} catch (Exception ex) {
				GuiHelper.showError(this, "Erro na gravação do agendamento.", ex);
			}
		} else if (table.getSelectedRowCount() > 1) {
			GuiHelper.showWarning(this, "Selecione apenas um agendamento para editar.");
		} else {
			GuiHelper.showWarning(this, "Selecione um agendamento para editar.");
		}
	}
	
	private void removeSelectedTaskSchedules() {
		// A selected row index of 0 or more means at least one row is selected.
		if (table.getSelectedRow() >= 0) {
			if (JOptionPane.showConfirmDialog(this, "Confirma a remoção do(s) agendamento(s) selecionado(s)?") == JOptionPane.YES_OPTION) {
				try {	
					// All selected rows are mapped to their infos before anything is removed,
					// because each removal shifts model indices and later conversions would hit
					// the wrong entries.
					List<TaskScheduleInfo> taskScheduleInfos = new ArrayList<>();
					for (int row : table.getSelectedRows()) {
						int modelRowIndex = table.convertRowIndexToModel(row);
						TaskScheduleInfo taskScheduleInfo = tableModel.getTaskScheduleInfo(modelRowIndex);
						taskScheduleInfos.add(taskScheduleInfo);
					}
					
					// Each schedule is removed from the engine before the model; if an engine call
					// throws, the loop stops with earlier rows already gone, and the finally block
					// still refreshes the table to show that partial state.
					for (TaskScheduleInfo taskScheduleInfo : taskScheduleInfos) {
						getEngineContext().getEngineService().removeTaskSchedule(taskScheduleInfo.getId());
						tableModel.removeTaskScheduleById(taskScheduleInfo.getId());
					}
				} catch (Exception ex) {
					GuiHelper.showError(this, "Erro na remoção do agendamento.", ex);
				} finally {
					tableModel.fireTableDataChanged();
				}
			}
		} else {
			GuiHelper.showWarning(this, "Selecione um ou mais agendamentos para remover.");
		}
	}
}
