/*
 * Shows one task's name, start and end times, duration, status and log lines in a Swing panel.
 * setTaskInfo checks whether the new task continues the one already shown (equal getTicket
 * values); if so, updateTaskDetails appends only the logs past those already counted in
 * taskInfoLogs, otherwise it clears taskInfoLogs, errorPosByLog and summaryTextBuilder and
 * rebuilds everything. Log lines without an encoded error are written as text, while each error
 * log leaves an empty line whose offset is kept and later filled with an embedded ErrorLink that
 * opens the error details dialog. A scroll bar listener records whether the view sits at the
 * bottom, so appended logs keep following the end only in that case.
 */
package com.jalvelio.platform.app.ui.runtime;

import com.jalvelio.platform.app.ui.util.ErrorDetailsDialog;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.JLinkButton;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.task.TaskInfo;
import com.jalvelio.platform.core.runtime.task.TaskLog;
import com.jalvelio.platform.util.DateUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Painel com detalhes da tarefa.
 */
public class TaskInfoDetailsPanel extends JPanel {

	/**
	 * Link de erro.
	 */
	private class ErrorLink extends JLinkButton {
		
		/**
		 * Error log this link stands for; the click handler reads its text and error from here.
		 */
		private TaskLog log;

		/**
		 * Inicializa um link de erro.
		 * @param log Log de erro.
		 */
		public ErrorLink(TaskLog log) {
			// The label repeats the same "time - text" format used for ordinary log lines in the
			// summary.
			super(dateUtil.formatDateTime(log.getTime()) + " - " + log.getText());
			// Estilo do link
			setBorder(BorderFactory.createEmptyBorder());
			// Uses the summary pane's font so the link lines up with the surrounding log text; the
			// pane is created in the panel constructor before any link can exist.
			setFont(jTextPaneSummary.getFont());
			setLinkColor(Color.RED);
			setActiveLinkColor(Color.RED);
			// An alignment of 1 places the link by its bottom edge within the text line it is
			// embedded in.
			setAlignmentY(1);
			// Inicializa a classe atual (função do link)
			this.log = log;
			// Ações
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// The dialog is parented to the window holding this panel; any failure
						// while building or showing it is reported through GuiHelper instead of
						// escaping the event handler.
						ErrorDetailsDialog errorDialog = new ErrorDetailsDialog(SwingUtilities.getWindowAncestor(TaskInfoDetailsPanel.this), getLog().getText(), getLog().getError());
						errorDialog.setVisible(true);
					} catch (Exception ex) {
						GuiHelper.showError(TaskInfoDetailsPanel.this, ex);
					}
				}
			});
		}

		public TaskLog getLog() {
			return log;
		}

	}

	/**
	 * Formatter shared by the time fields, the summary lines and the error links.
	 */
	private DateUtil dateUtil;
	
	/**
	 * Task currently shown; null hides the details panel.
	 */
	private TaskInfo taskInfo;
	/**
	 * Reference time used as the end of a running task when computing its duration.
	 */
	private Date snapshotTime;
	/**
	 * Full summary text kept between calls so appended logs extend it instead of rebuilding it;
	 * error logs contribute only a newline.
	 */
	private StringBuilder summaryTextBuilder;
	/**
	 * Logs already written to the summary; its size is the index where the next append resumes in
	 * the task's log list.
	 */
	private List<TaskLog> taskInfoLogs = new ArrayList<TaskLog>();
	/**
	 * Character offset in the summary text where each error link goes. Insertion order matters:
	 * offsets are added in ascending order and the link insertion loop relies on that order.
	 */
	private Map<TaskLog, Integer> errorPosByLog = new LinkedHashMap<TaskLog, Integer>();
	/**
	 * True when the summary is scrolled to the bottom; appended logs then move the caret to the
	 * end so the view keeps following new lines.
	 */
	boolean isAdjustToMaxScroll;

	// Controls
	private JLabel jLabel3;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabelStatusIcon;
	private JPanel jPanelDetails;
	private JPanel jPanelStatus;
	private JPanel jPanelTimeDetails;
	private JScrollPane jScrollPaneSummary;
	private JTextField jTextFieldElapsedTime;
	private JTextField jTextFieldEndTime;
	private JTextField jTextFieldName;
	private JTextField jTextFieldStartTime;
	private JTextField jTextFieldStatus;
	private JTextPane jTextPaneSummary;
	// -- controls

	/**
	 * Inicializa o painel.
	 */
	public TaskInfoDetailsPanel() {
		// Created before initComponents and before any ErrorLink, which formats its label with it.
		dateUtil = new DateUtil();
		initComponents();
		// Estilo transparente
		GuiBuilder.configureTransparentTextComponent(jTextFieldName);
		GuiBuilder.configureTransparentTextComponent(jTextFieldStartTime);
		GuiBuilder.configureTransparentTextComponent(jTextFieldEndTime);
		GuiBuilder.configureTransparentTextComponent(jTextFieldElapsedTime);
		GuiBuilder.configureTransparentTextComponent(jTextFieldStatus);
		// Campo de texto de summary
		jTextPaneSummary = new JTextPane() {
			@Override
			public boolean getScrollableTracksViewportWidth() {
				return false;
			}
		};
		jTextPaneSummary.setEditable(false);
		// NEVER_UPDATE keeps the caret from following document edits, so replacing the text does
		// not move the view; only the explicit setCaretPosition calls in updateTaskDetails scroll
		// it.
		if (jTextPaneSummary.getCaret() instanceof DefaultCaret) {
			DefaultCaret caret = (DefaultCaret)jTextPaneSummary.getCaret();
			caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		}
		// Builds a name such as "Monospaced-12" from the panel font size so log columns line up.
		Font fixedFont = Font.decode("Monospaced-" + getFont().getSize());
		if (fixedFont != null) jTextPaneSummary.setFont(fixedFont);
		// ScrollPane de summary
		GuiBuilder.configureScrollPane(jScrollPaneSummary);
		// The pane is created here, after initComponents, so it is attached to the generated
		// scroll pane manually.
		jScrollPaneSummary.setViewportView(jTextPaneSummary);
		// Status
		jLabelStatusIcon.setText(null);
		// Calcula a posição de scroll
		jScrollPaneSummary.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Only finished TRACK adjustments update the flag, so dragging the thumb does not
				// flip it mid-drag. Example: maximum 500, extent 100, value 400 gives 400 + 100 ==
				// 500, so the view is at the bottom.
				if (e.getAdjustmentType() == AdjustmentEvent.TRACK) {
					if (!e.getValueIsAdjusting()) {
						JScrollBar scrollBar = (JScrollBar)e.getAdjustable();
						int extent = scrollBar.getModel().getExtent();
						isAdjustToMaxScroll = (e.getValue() + extent == scrollBar.getMaximum());
					}
				}
			}
		});
	}

	/**
	 * Define a tarefa para exibir os detalhes.
	 * @param taskInfo Tarefa.
	 * @param snapshotTime Data/hora de referência para tarefas em execução.
	 */
	public void setTaskInfo(TaskInfo taskInfo, Date snapshotTime) {
		// Append only when both the old and new task exist and share the same getTicket value; any
		// other case, including a null argument, leads to a full reset or to hiding the panel.
		boolean append = false;
		if ((this.taskInfo != null) && (taskInfo != null)) {
			if (this.taskInfo.getTicket().equals(taskInfo.getTicket())) {
				append = true;
			}
		}
		this.taskInfo = taskInfo;
		this.snapshotTime = snapshotTime;
		updateTaskDetails(append);
	}
	
	/**
	 * Atualiza os detalhes da tarefa.
	 */
	private void updateTaskDetails(boolean append) {
		// A null task hides the whole details panel and leaves the stored logs as they are.
		if (taskInfo != null) {
			jPanelDetails.setVisible(true);
			boolean summaryChanged = false;
			// A new task resets all summary state and starts scrolled to the end, so a new task
			// that is running follows its log.
			if (!append) {
				taskInfoLogs.clear();
				errorPosByLog.clear();
				summaryTextBuilder = new StringBuilder();
				summaryChanged = true;
				isAdjustToMaxScroll = true;
			}
			// Nome da tarefa
			jTextFieldName.setText(taskInfo.getName());
			// Tempos
			if (taskInfo.getTime() != null) {
				jTextFieldStartTime.setText(dateUtil.formatDateTime(taskInfo.getTime()));
				if (taskInfo.getEndTime() != null) {
					jTextFieldEndTime.setText(dateUtil.formatDateTime(taskInfo.getEndTime()));
				} else {
					jTextFieldEndTime.setText("");
				}
				// Tempo decorrido em segundos (modelo simplificado)
				long elapsedSeconds = getTaskInfoElapsedSeconds(taskInfo);
				// Example: 125 seconds gives 125 / 60 = 2 minutes by integer division, then 125 -
				// 120 = 5, shown as "2m 5s"; below 60 only seconds are shown, such as "45s".
				if (elapsedSeconds >= 60) {
					int minutes = (int)Math.ceil(elapsedSeconds / 60);
					int seconds = (int)(elapsedSeconds - (minutes * 60));
					jTextFieldElapsedTime.setText(String.valueOf(minutes) + "m " + String.valueOf(seconds) + "s");
				} else {
					jTextFieldElapsedTime.setText(String.valueOf(elapsedSeconds) + "s");
				}
			} else {
				jTextFieldStartTime.setText("");
				jTextFieldEndTime.setText("");
				jTextFieldElapsedTime.setText("");
			}
			// Status
			jLabelStatusIcon.setIcon(EventStatusUtil.getIcon(taskInfo.getStatus()));
			// Status text combines the enum name and the task's own status description; the icon
			// may be null for a status EventStatusUtil does not map.
			jTextFieldStatus.setText(taskInfo.getStatus().toString() + " - " + taskInfo.getStatusText());
			// Summary (criar todo o texto e depois atualizar - usar as posições guardadas dos erros para criar os links)
			int position = summaryTextBuilder.length();
			// Starts after the logs already shown, so this assumes the task's log list only grows
			// and keeps earlier entries in place.
			for (int i=taskInfoLogs.size(); i<taskInfo.getLogs().size(); i++) {
				TaskLog log = taskInfo.getLogs().get(i);
				taskInfoLogs.add(log);
				// Não exibir a pilha do erro no texto
				if (log.getEncodedError() == null) {
					String logString = dateUtil.formatDateTime(log.getTime()) + " - " + log.getText();
					summaryTextBuilder.append(logString);
					summaryTextBuilder.append("\n");
					position += logString.length() + 1;
				} else {
					errorPosByLog.put(log, position);
					summaryTextBuilder.append("\n");
					position ++;
				}
				summaryChanged = true;
			}
			// With no new logs in append mode the pane is left untouched, avoiding a redraw and
			// scroll jump on every refresh.
			if (summaryChanged) {
				// Atualizar o texto e incluir no controle os links
				jTextPaneSummary.setText(summaryTextBuilder.toString());
				// Adicionar links de erro (posição)
				int offset = 0;
				for(TaskLog log : errorPosByLog.keySet()) {
					ErrorLink errorLink = new ErrorLink(log);
					SimpleAttributeSet linkAttributes = new SimpleAttributeSet();
					StyleConstants.setComponent(linkAttributes, errorLink);
					try {
						// The link is inserted as a single space whose attributes carry the
						// component, which makes the text pane render the button in place of that
						// character.
						jTextPaneSummary.getStyledDocument().insertString(errorPosByLog.get(log) + offset, " ", linkAttributes);
					} catch (BadLocationException ex) {
						GuiHelper.showError(TaskInfoDetailsPanel.this, ex);
					}
					offset ++;
				}
				// Scroll
				if (!append) {
					// On a fresh task, a running one opens at the end of its log and a finished
					// one opens at the top.
					if (taskInfo.getStatus() == EventStatus.RUNNING) {
						jTextPaneSummary.setCaretPosition(jTextPaneSummary.getDocument().getLength());
					} else {
						jTextPaneSummary.setCaretPosition(0);
					}
				} else {
					// When appending, the view jumps to the end only if the user was already at
					// the bottom, so reading older lines is not interrupted.
					if (isAdjustToMaxScroll) {
						jTextPaneSummary.setCaretPosition(jTextPaneSummary.getDocument().getLength());
					}
				}
			}
		} else {
			jPanelDetails.setVisible(false);
		}
	}
	
	/**
	 * Retorna a quantidade de segundos decorridos de uma tarefa; para tarefas em
	 * execução, até a data/hora de referência (snapshot).
	 * @param taskInfo Tarefa.
	 * @return Tempo em segundos.
	 */
	private long getTaskInfoElapsedSeconds(TaskInfo taskInfo) {
		// Each time is truncated to whole seconds before subtracting. Example: start 10.900 s and
		// end 12.100 s give 12 - 10 = 2 seconds. A task without a start time counts as 0.
		if (taskInfo.getTime() != null) {
			if (taskInfo.getEndTime() != null) {
				// Tarefa concluída
				return (taskInfo.getEndTime().getTime() / 1000) - (taskInfo.getTime().getTime() / 1000);
			} else {
				// Tarefa em execução
				return (snapshotTime.getTime() / 1000) - (taskInfo.getTime().getTime() / 1000);
			}
		}
		return 0;
	}

	/**
	 * Retorna a tarefa associada ao painel.
	 * @return Tarefa.
	 */
	public TaskInfo getTaskInfo() {
		return taskInfo;
	}

	/**
	 * Builds the generated layout: details panel centered, with the bold task label at row 0, the
	 * start, end and duration fields at row 1, the summary scroll pane at row 2 taking all extra
	 * height, and the status bar with a gray top line at row 3. The placeholder texts set here are
	 * replaced by setTaskInfo and by the constructor.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
      jPanelDetails = new javax.swing.JPanel();
      jLabel3 = new javax.swing.JLabel();
      jPanelStatus = new javax.swing.JPanel();
      jLabelStatusIcon = new javax.swing.JLabel();
      jTextFieldStatus = new javax.swing.JTextField();
      jPanelTimeDetails = new javax.swing.JPanel();
      jLabel6 = new javax.swing.JLabel();
      jTextFieldStartTime = new javax.swing.JTextField();
      jLabel8 = new javax.swing.JLabel();
      jTextFieldEndTime = new javax.swing.JTextField();
      jLabel7 = new javax.swing.JLabel();
      jTextFieldElapsedTime = new javax.swing.JTextField();
      jScrollPaneSummary = new javax.swing.JScrollPane();
      jTextFieldName = new javax.swing.JTextField();

      setLayout(new java.awt.BorderLayout());

      jPanelDetails.setLayout(new java.awt.GridBagLayout());

      jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | java.awt.Font.BOLD));
      jLabel3.setText("Tarefa:");
      java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints1.insets = new java.awt.Insets(4, 4, 4, 4);
      jPanelDetails.add(jLabel3, gridBagConstraints1);

      jPanelStatus.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.gray));
      jPanelStatus.setOpaque(false);
      jPanelStatus.setLayout(new java.awt.GridBagLayout());

      jLabelStatusIcon.setText("<ícone>");
      java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
      gridBagConstraints2.insets = new java.awt.Insets(0, 4, 0, 4);
      jPanelStatus.add(jLabelStatusIcon, gridBagConstraints2);

      jTextFieldStatus.setEditable(false);
      jTextFieldStatus.setText("<statusText>");
      jTextFieldStatus.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
      jTextFieldStatus.setMinimumSize(new java.awt.Dimension(14, 20));
      jTextFieldStatus.setPreferredSize(new java.awt.Dimension(14, 20));
      java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
      gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.weightx = 1.0;
      gridBagConstraints3.weighty = 1.0;
      jPanelStatus.add(jTextFieldStatus, gridBagConstraints3);

      java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 3;
      gridBagConstraints4.gridwidth = 2;
      gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints4.weightx = 1.0;
      jPanelDetails.add(jPanelStatus, gridBagConstraints4);

      // Fixed 26 pixel height keeps the time row from growing when the summary takes the spare
      // space.
      jPanelTimeDetails.setMaximumSize(new java.awt.Dimension(32767, 26));
      jPanelTimeDetails.setMinimumSize(new java.awt.Dimension(10, 26));
      jPanelTimeDetails.setOpaque(false);
      jPanelTimeDetails.setPreferredSize(new java.awt.Dimension(10, 26));
      jPanelTimeDetails.setLayout(new java.awt.GridBagLayout());

      jLabel6.setFont(jLabel6.getFont().deriveFont(jLabel6.getFont().getStyle() | java.awt.Font.BOLD));
      jLabel6.setText("Início:  ");
      java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 0;
      gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints5.insets = new java.awt.Insets(4, 4, 4, 4);
      jPanelTimeDetails.add(jLabel6, gridBagConstraints5);

      jTextFieldStartTime.setEditable(false);
      jTextFieldStartTime.setText("23/05/2008 02:00:00  ");
      jTextFieldStartTime.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
      jTextFieldStartTime.setMinimumSize(new java.awt.Dimension(160, 20));
      jTextFieldStartTime.setPreferredSize(new java.awt.Dimension(160, 20));
      java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
      gridBagConstraints6.gridx = 1;
      gridBagConstraints6.gridy = 0;
      gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints6.weightx = 1.0;
      jPanelTimeDetails.add(jTextFieldStartTime, gridBagConstraints6);

      jLabel8.setFont(jLabel8.getFont().deriveFont(jLabel8.getFont().getStyle() | java.awt.Font.BOLD));
      jLabel8.setText("Término:");
      java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
      gridBagConstraints7.gridx = 2;
      gridBagConstraints7.gridy = 0;
      gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints7.insets = new java.awt.Insets(4, 4, 4, 4);
      jPanelTimeDetails.add(jLabel8, gridBagConstraints7);

      jTextFieldEndTime.setEditable(false);
      jTextFieldEndTime.setText("24/05/2008 05:20:35  ");
      jTextFieldEndTime.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
      jTextFieldEndTime.setMinimumSize(new java.awt.Dimension(160, 20));
      jTextFieldEndTime.setPreferredSize(new java.awt.Dimension(160, 20));
      java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
      gridBagConstraints8.gridx = 3;
      gridBagConstraints8.gridy = 0;
      gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints8.weightx = 1.0;
      jPanelTimeDetails.add(jTextFieldEndTime, gridBagConstraints8);

      jLabel7.setFont(jLabel7.getFont().deriveFont(jLabel7.getFont().getStyle() | java.awt.Font.BOLD));
      jLabel7.setText("Duração:");
      java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
      gridBagConstraints9.gridx = 4;
      gridBagConstraints9.gridy = 0;
      gridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints9.insets = new java.awt.Insets(4, 4, 4, 4);
      jPanelTimeDetails.add(jLabel7, gridBagConstraints9);

      jTextFieldElapsedTime.setEditable(false);
      jTextFieldElapsedTime.setText("24h 25m 44s  ");
      jTextFieldElapsedTime.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
      jTextFieldElapsedTime.setMinimumSize(new java.awt.Dimension(100, 20));
      jTextFieldElapsedTime.setPreferredSize(new java.awt.Dimension(100, 20));
      java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
      gridBagConstraints10.gridx = 5;
      gridBagConstraints10.gridy = 0;
      gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
      // Gives the duration field a smaller share of spare width than the start and end fields,
      // which use 1.0.
      gridBagConstraints10.weightx = 0.6;
      jPanelTimeDetails.add(jTextFieldElapsedTime, gridBagConstraints10);

      java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
      gridBagConstraints11.gridx = 0;
      gridBagConstraints11.gridy = 1;
      gridBagConstraints11.gridwidth = 2;
      gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
      jPanelDetails.add(jPanelTimeDetails, gridBagConstraints11);

      java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
      gridBagConstraints12.gridx = 0;
      gridBagConstraints12.gridy = 2;
      gridBagConstraints12.gridwidth = 2;
      gridBagConstraints12.fill = java.awt.GridBagConstraints.BOTH;
      gridBagConstraints12.weighty = 1.0;
      jPanelDetails.add(jScrollPaneSummary, gridBagConstraints12);

      jTextFieldName.setEditable(false);
      jTextFieldName.setText("<Nome da Tarefa>");
      jTextFieldName.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
      jTextFieldName.setPreferredSize(new java.awt.Dimension(119, 20));
      java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
      gridBagConstraints13.fill = java.awt.GridBagConstraints.HORIZONTAL;
      jPanelDetails.add(jTextFieldName, gridBagConstraints13);

      add(jPanelDetails, java.awt.BorderLayout.CENTER);

   }//GEN-END:initComponents

}
