/*
 * Builds a Swing dialog that creates or edits one task schedule, either daily at fixed times or
 * repeating every N hours or minutes, limited to chosen weekdays. A caller calls
 * showAddScheduleDialog or showEditScheduleDialog with an EngineService, then reads
 * getSavedTaskScheduleInfo after it returns. Both show methods store the service and the id being
 * edited, then call initOptions to reset the form and reload the model list. Picking a model fires
 * the model combo's item listener, which refills the task combo from that model. OK builds,
 * validates and saves the schedule through the service and closes the dialog only when the save
 * succeeds.
 */
package com.jalvelio.platform.app.schedule;

import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.IconifiableListRenderer;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.core.engine.EnginePermissionsInfo;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.runtime.model.ModelInfo;
import com.jalvelio.platform.core.runtime.task.CycleIntervalUnit;
import com.jalvelio.platform.core.runtime.task.CycleTaskSchedule;
import com.jalvelio.platform.core.runtime.task.DailyTaskSchedule;
import com.jalvelio.platform.core.runtime.task.InvalidScheduleException;
import com.jalvelio.platform.core.runtime.task.TaskSchedule;
import com.jalvelio.platform.core.runtime.task.TaskScheduleInfo;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.TimeUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The combo boxes are declared raw and hold ModelInfo, Task, CycleIntervalUnit and null entries,
 * which is why unchecked warnings are suppressed for the whole class.
 */
@SuppressWarnings({"FieldCanBeLocal","unchecked"})
public class TaskScheduleDialog extends OkDialog {
    private static final String TITLE_ADD_SCHEDULE = "Novo Agendamento";
    private static final String TITLE_EDIT_SCHEDULE = "Edição de Agendamento";

    // Makes the daily and cycle radio buttons mutually exclusive, so exactly one of the two
    // branches in the OK handler applies.
    private final ButtonGroup radioButtonGroup;
    // Replaced on every show call and used later by both the model combo listener and the OK
    // handler, so it must be set before initOptions selects anything.
    private EngineService service;
    // Null when adding and the existing schedule id when editing; the OK handler passes it to the
    // new schedule object's constructor.
    private String editingTaskScheduleId;
    // Null until an OK press saves successfully during the current showing; each show call and
    // initOptions clear it again.
    private TaskScheduleInfo savedTaskScheduleInfo;
    // Read only when OK is pressed, to decide whether the saved schedule may stay enabled.
    private EnginePermissionsInfo licenseInfo;
    private JButton jButtonCancel;
    private JButton jButtonOk;
    private JCheckBox jCheckBoxEnabled;
    private JCheckBox jCheckBoxFriday;
    private JCheckBox jCheckBoxMonday;
    private JCheckBox jCheckBoxSaturday;
    private JCheckBox jCheckBoxSunday;
    private JCheckBox jCheckBoxThursday;
    private JCheckBox jCheckBoxTuesday;
    private JCheckBox jCheckBoxWednesday;
    private JComboBox jComboBoxIntervalUnit;
    private JComboBox jComboBoxModel;
    private JComboBox jComboBoxTask;
    private JLabel jLabelExecute;
    private JLabel jLabelModel;
    private JLabel jLabelTask;
    private JPanel jPanelButtons;
    private JPanel jPanelCycleTaskSchedule;
    private JPanel jPanelDailyTaskSchedule;
    private JPanel jPanelExecute;
    private JPanel jPanelModel;
    private JPanel jPanelTask;
    private JPanel jPanelWeekDays;
    private JRadioButton jRadioButtonCycleTaskSchedule;
    private JRadioButton jRadioButtonDailyTaskSchedule;
    private JTextField jTextFieldIntervalValue;
    private JTextField jTextFieldStartTimes;

    public TaskScheduleDialog(Window owner, EnginePermissionsInfo licenseInfo) {
        super(owner);
        // initComponents runs first because every widget used below is created there.
        initComponents();
        this.licenseInfo = licenseInfo;
        radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(jRadioButtonDailyTaskSchedule);
        radioButtonGroup.add(jRadioButtonCycleTaskSchedule);
        // Preenche o combo de unidade de intervalo
        jComboBoxIntervalUnit.removeAllItems();
        // Replaces the placeholder strings from initComponents, so index 0, which initOptions
        // selects by default, is HOURS.
        jComboBoxIntervalUnit.addItem(CycleIntervalUnit.HOURS);
        jComboBoxIntervalUnit.addItem(CycleIntervalUnit.MINUTES);
        // Setar os renderers onde necessário
        jComboBoxModel.setRenderer(new IconifiableListRenderer());
        jComboBoxTask.setRenderer(new IconifiableListRenderer());
        // O campo de periodicidade aceita apenas dígitos e backspace
        jTextFieldIntervalValue.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char caracter = e.getKeyChar();
                // Typed keys other than 0 to 9 and backspace are consumed, so typing alone can
                // only produce digits; text can still exceed the int range, which the OK handler
                // catches.
                if (((caracter < '0') || (caracter > '9')) &&
                        (caracter != '\b')) {
                    e.consume();
                }
            }
        });
        // Packing again after the combos got their real contents lets the window size fit them.
        pack();
        setLocationRelativeTo(owner);
    }

    // Resets every input to its default and reloads the model list, returning false after an error
    // message if the service cannot list models, in which case neither show method opens the
    // dialog.
    private boolean initOptions() {
        List<ModelInfo> modelInfos;
        try {
            modelInfos = service.getModelInfos();
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na carga dos modelos.", ex);
            return false;
        }
        // Edit mode disables both combos, so they are re-enabled here before the dialog is reused
        // for either mode.
        jComboBoxTask.setEnabled(true);
        // The task combo is filled only by the model combo listener, so after this it stays empty
        // until a model gets selected.
        jComboBoxTask.removeAllItems();
        jComboBoxModel.setEnabled(true);
        jComboBoxModel.removeAllItems();
        // The leading null entry is the blank choice; the OK handler treats a null selection as no
        // model picked.
        jComboBoxModel.addItem(null);        
        GuiHelper.fillComboBox(jComboBoxModel, modelInfos);
        jRadioButtonDailyTaskSchedule.setSelected(true);
        jTextFieldStartTimes.setText("");
        jTextFieldIntervalValue.setText("");
        // Defaults to the first unit added in the constructor, HOURS.
        jComboBoxIntervalUnit.setSelectedIndex(0);
        jCheckBoxMonday.setSelected(true);
        jCheckBoxTuesday.setSelected(true);
        jCheckBoxWednesday.setSelected(true);
        jCheckBoxThursday.setSelected(true);
        jCheckBoxFriday.setSelected(true);
        jCheckBoxSaturday.setSelected(true);
        jCheckBoxSunday.setSelected(true);
        jCheckBoxEnabled.setSelected(true);
        savedTaskScheduleInfo = null;
        return true;
    }

    public boolean showAddScheduleDialog(EngineService service) {
        this.service = service;
        editingTaskScheduleId = null;
        savedTaskScheduleInfo = null;
        if (initOptions()) {
            setTitle(TITLE_ADD_SCHEDULE);
            // A count of 2 means the null entry plus exactly one model, so that model is
            // preselected; selecting it fires the listener and loads its tasks.
            if (jComboBoxModel.getItemCount() == 2) {
                jComboBoxModel.setSelectedIndex(1);
            }
            // Returns the OkDialog result, which the OK handler sets to true only after a
            // successful save and Cancel sets to false.
            return super.showOkDialog();
        } else {
            return false;
        }
    }

    // Fills the form from an existing schedule, but the model and task are looked up by id among
    // the reloaded options and then locked, so only timing, weekdays and the enabled flag can
    // change.
    public boolean showEditScheduleDialog(EngineService service, TaskSchedule taskSchedule) {
        this.service = service;
        editingTaskScheduleId = taskSchedule.getId();
        savedTaskScheduleInfo = null;
        if (initOptions()) {
            // The model must be selected before the task lookup, because choosing it is what fires
            // the listener that refills the task combo.
            GuiHelper.selectComboBoxItemById(jComboBoxModel, taskSchedule.getModelId());
            // A null selection here means no loaded model matched the id, so the dialog is not
            // shown and false is returned.
            if (jComboBoxModel.getSelectedItem() == null) {
                GuiHelper.showError(this, "O modelo correspondente ao agendamento não foi encontrado.");
                return false;
            }
            jComboBoxModel.setEnabled(false);
            GuiHelper.selectComboBoxItemById(jComboBoxTask, taskSchedule.getTaskId());
            // The task combo holds only the chosen model's tasks and job flows, so a task id
            // missing from that model leaves the selection null.
            if (jComboBoxTask.getSelectedItem() == null) {
                GuiHelper.showError(this, "A tarefa ou trabalho correspondente ao agendamento não foi encontrada(o).");
                return false;
            }
            jComboBoxTask.setEnabled(false);
            jCheckBoxEnabled.setSelected(taskSchedule.isEnabled());
            if (taskSchedule instanceof DailyTaskSchedule) {
                jRadioButtonDailyTaskSchedule.setSelected(true);
                DailyTaskSchedule dailyTaskSchedule = (DailyTaskSchedule) taskSchedule;
                jTextFieldStartTimes.setText(dailyTaskSchedule.getStartTimes());
            } else if (taskSchedule instanceof CycleTaskSchedule) {
                jRadioButtonCycleTaskSchedule.setSelected(true);
                CycleTaskSchedule cycleTaskSchedule = (CycleTaskSchedule) taskSchedule;
                jTextFieldIntervalValue.setText(String.valueOf(cycleTaskSchedule.getIntervalValue()));
                // Selects the enum constant itself, which works because the combo holds the
                // CycleIntervalUnit values added in the constructor.
                jComboBoxIntervalUnit.setSelectedItem(cycleTaskSchedule.getIntervalUnit());
            } else {
                // Only the daily and cycle subclasses can be shown; any other schedule type fails
                // here after the combos have already been locked.
                throw new RuntimeException("Unsupported TaskSchedule type: " + taskSchedule.getClass().getSimpleName());
            }
            jCheckBoxMonday.setSelected(taskSchedule.isMondayEnabled());
            jCheckBoxTuesday.setSelected(taskSchedule.isTuesdayEnabled());
            jCheckBoxWednesday.setSelected(taskSchedule.isWednesdayEnabled());
            jCheckBoxThursday.setSelected(taskSchedule.isThursdayEnabled());
            jCheckBoxFriday.setSelected(taskSchedule.isFridayEnabled());
            jCheckBoxSaturday.setSelected(taskSchedule.isSaturdayEnabled());
            jCheckBoxSunday.setSelected(taskSchedule.isSundayEnabled());
            setTitle(TITLE_EDIT_SCHEDULE);
            return super.showOkDialog();
        } else {
            return false;
        }
    }

    public TaskScheduleInfo getSavedTaskScheduleInfo() {
        return savedTaskScheduleInfo;
    }

    // Creates and lays out the widgets top to bottom (model, task, execute options, weekdays,
    // buttons) with a vertical BoxLayout; event handlers are attached here.
    private void initComponents() {
        jPanelModel = new JPanel();
        jLabelModel = new JLabel();
        jComboBoxModel = new JComboBox<>();
        jPanelTask = new JPanel();
        jLabelTask = new JLabel();
        jComboBoxTask = new JComboBox<>();
        jPanelExecute = new JPanel();
        jLabelExecute = new JLabel();
        jPanelDailyTaskSchedule = new JPanel();
        jTextFieldStartTimes = new JTextField();
        jRadioButtonDailyTaskSchedule = new JRadioButton();
        jPanelCycleTaskSchedule = new JPanel();
        jRadioButtonCycleTaskSchedule = new JRadioButton();
        jTextFieldIntervalValue = new JTextField();
        jComboBoxIntervalUnit = new JComboBox<>();
        jPanelWeekDays = new JPanel();
        jCheckBoxMonday = new JCheckBox();
        jCheckBoxTuesday = new JCheckBox();
        jCheckBoxWednesday = new JCheckBox();
        jCheckBoxThursday = new JCheckBox();
        jCheckBoxFriday = new JCheckBox();
        jCheckBoxSaturday = new JCheckBox();
        jCheckBoxSunday = new JCheckBox();
        jPanelButtons = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();
        jCheckBoxEnabled = new JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Sets a 400 by 185 pixel floor on the window size.
        setMinimumSize(new java.awt.Dimension(400, 185));
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        jPanelModel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // The two-row grid stacks the caption above the combo; the task panel below uses the same
        // arrangement.
        jPanelModel.setLayout(new java.awt.GridLayout(2, 1));

        jLabelModel.setText("Modelo:");
        jPanelModel.add(jLabelModel);

        // These placeholder strings are cleared by initOptions before the dialog is shown.
        jComboBoxModel.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        // This listener is attached after setModel, so installing the placeholder model fires no
        // task reload.
        jComboBoxModel.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxModelItemStateChanged(evt);
            }
        });
        jPanelModel.add(jComboBoxModel);

        getContentPane().add(jPanelModel);

        jPanelTask.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanelTask.setLayout(new java.awt.GridLayout(2, 1));

        jLabelTask.setText("Tarefa ou trabalho:");
        jPanelTask.add(jLabelTask);

        jComboBoxTask.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        jPanelTask.add(jComboBoxTask);

        getContentPane().add(jPanelTask);

        jPanelExecute.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // Inside the execute panel, row 0 holds the caption, row 1 the daily option and row 2 the
        // cycle option.
        jPanelExecute.setLayout(new java.awt.GridBagLayout());

        jLabelExecute.setText("Executar:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        jPanelExecute.add(jLabelExecute, gridBagConstraints);

        jPanelDailyTaskSchedule.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        // The 26-pixel left inset sets the start-times field in under its radio button rather than
        // flush with it.
        gridBagConstraints.insets = new java.awt.Insets(0, 26, 0, 0);
        jPanelDailyTaskSchedule.add(jTextFieldStartTimes, gridBagConstraints);

        jRadioButtonDailyTaskSchedule.setText("Diariamente, no(s) seguinte(s) horário(s):");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        jPanelDailyTaskSchedule.add(jRadioButtonDailyTaskSchedule, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 4, 0);
        jPanelExecute.add(jPanelDailyTaskSchedule, gridBagConstraints);

        jPanelCycleTaskSchedule.setLayout(new java.awt.GridBagLayout());

        jRadioButtonCycleTaskSchedule.setText("A cada");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        jPanelCycleTaskSchedule.add(jRadioButtonCycleTaskSchedule, gridBagConstraints);

        // A text field with no column count has a tiny preferred size, so fixing 60 by 28 pixels
        // keeps the interval field usable inside the GridBag row.
        jTextFieldIntervalValue.setMinimumSize(new Dimension(60, 28));
        jTextFieldIntervalValue.setPreferredSize(new Dimension(60, 28));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The cycle row reads left to right as the radio caption, the number field and the unit
        // combo.
        jPanelCycleTaskSchedule.add(jTextFieldIntervalValue, gridBagConstraints);

        jComboBoxIntervalUnit.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        jPanelCycleTaskSchedule.add(jComboBoxIntervalUnit, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        jPanelExecute.add(jPanelCycleTaskSchedule, gridBagConstraints);

        getContentPane().add(jPanelExecute);

        jPanelWeekDays.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4), javax.swing.BorderFactory.createTitledBorder("Dias da semana")));
        // Seven rows, one per weekday checkbox, Monday first.
        jPanelWeekDays.setLayout(new java.awt.GridLayout(7, 1));

        jCheckBoxMonday.setText("Segunda-feira");
        jPanelWeekDays.add(jCheckBoxMonday);

        jCheckBoxTuesday.setText("Terça-feira");
        jPanelWeekDays.add(jCheckBoxTuesday);

        jCheckBoxWednesday.setText("Quarta-feira");
        jPanelWeekDays.add(jCheckBoxWednesday);

        jCheckBoxThursday.setText("Quinta-feira");
        jPanelWeekDays.add(jCheckBoxThursday);

        jCheckBoxFriday.setText("Sexta-feira");
        jPanelWeekDays.add(jCheckBoxFriday);

        jCheckBoxSaturday.setText("Sábado");
        jPanelWeekDays.add(jCheckBoxSaturday);

        jCheckBoxSunday.setText("Domingo");
        jPanelWeekDays.add(jCheckBoxSunday);

        getContentPane().add(jPanelWeekDays);

        jPanelButtons.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 8, 4));
        jPanelButtons.setLayout(new java.awt.GridBagLayout());
        // The OK and Cancel captions come from this bundle, and ResourceBundle throws
        // MissingResourceException if the bundle or a key cannot be found.
        ResourceBundle bundle = ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle");

        jButtonOk.setText(bundle.getString("ACTION_OK"));
        jButtonOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        jPanelButtons.add(jButtonOk, gridBagConstraints);

        jButtonCancel.setText(bundle.getString("ACTION_CANCEL"));
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        jPanelButtons.add(jButtonCancel, gridBagConstraints);

        jCheckBoxEnabled.setText("Habilitado");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The enabled checkbox in column 0 takes all spare width, which pushes OK and Cancel to
        // the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 4, 0);
        jPanelButtons.add(jCheckBoxEnabled, gridBagConstraints);

        getContentPane().add(jPanelButtons);

        pack();
    }

    // Checks the form in order (model, task, then the chosen timing) and stops at the first
    // problem with a warning, leaving the dialog open and savedTaskScheduleInfo unchanged.
    private void jButtonOkActionPerformed(ActionEvent evt) {
        try {
            ModelInfo modelInfo = (ModelInfo) jComboBoxModel.getSelectedItem();
            if (modelInfo == null) {
                GuiHelper.showWarning(this, "Selecione um modelo.");
                return;
            }
            // Job flows are added to the task combo as Task entries, so this cast covers both
            // kinds.
            Task task = (Task) jComboBoxTask.getSelectedItem();
            if (task == null) {
                GuiHelper.showWarning(this, "Selecione uma tarefa ou trabalho.");
                return;
            }
            TaskSchedule taskSchedule;
            if (jRadioButtonDailyTaskSchedule.isSelected()) {
                // Only the whole string is trimmed; each comma-separated piece is passed to
                // TimeUtil.validate24HoursTime as it stands, so "08:00,18:30" checks "08:00" and
                // then "18:30".
                String startTimes = jTextFieldStartTimes.getText().trim();
                if (startTimes.isEmpty()) {
                    GuiHelper.showWarning(this, "Defina o(s) horário(s) de execução.");
                    return;
                }
                // String.split drops trailing empty pieces, so "08:00," checks only "08:00" while
                // the untrimmed-comma text is still what gets stored.
                for (String startTime : startTimes.split(",")) {
                    if (!TimeUtil.validate24HoursTime(startTime)) {
                        GuiHelper.showWarning(this, "Horário de execução inválido.\nInfome um ou mais horários no formato HH:MM separados por vírgula.");
                        return;
                    }
                }
                DailyTaskSchedule dailyTaskSchedule = new DailyTaskSchedule(editingTaskScheduleId);
                dailyTaskSchedule.setStartTimes(startTimes);
                taskSchedule = dailyTaskSchedule;
            } else if (jRadioButtonCycleTaskSchedule.isSelected()) {
                String intervalValueString = jTextFieldIntervalValue.getText();
                if (intervalValueString.isEmpty()) {
                    GuiHelper.showWarning(this, "Defina a periodicidade da execução.");
                    return;
                }
                Integer intervalValue;
                try {
                    // Input such as "3000000000" passes the digit filter but exceeds the int
                    // range, and Integer.valueOf then throws the NumberFormatException caught
                    // below; zero parses fine and is not rejected here.
                    intervalValue = Integer.valueOf(jTextFieldIntervalValue.getText());
                } catch (NumberFormatException ex) {
                    GuiHelper.showWarning(this, "Periodicidade da execução com valor inválido.");
                    return;
                }
                CycleTaskSchedule cycleTaskSchedule = new CycleTaskSchedule(editingTaskScheduleId);
                cycleTaskSchedule.setIntervalValue(intervalValue);
                // The cast works because the constructor replaced the placeholder strings with the
                // two CycleIntervalUnit values.
                cycleTaskSchedule.setIntervalUnit((CycleIntervalUnit) jComboBoxIntervalUnit.getSelectedItem());
                taskSchedule = cycleTaskSchedule;
            } else {
                throw new RuntimeException("Unsupported task schedule type.");
            }
            taskSchedule.setMondayEnabled(jCheckBoxMonday.isSelected());
            taskSchedule.setTuesdayEnabled(jCheckBoxTuesday.isSelected());
            taskSchedule.setWednesdayEnabled(jCheckBoxWednesday.isSelected());
            taskSchedule.setThursdayEnabled(jCheckBoxThursday.isSelected());
            taskSchedule.setFridayEnabled(jCheckBoxFriday.isSelected());
            taskSchedule.setSaturdayEnabled(jCheckBoxSaturday.isSelected());
            taskSchedule.setSundayEnabled(jCheckBoxSunday.isSelected());
            // The checkbox value is set first so that the license check below can still override
            // it.
            taskSchedule.setEnabled(jCheckBoxEnabled.isSelected());
            // Without schedule permission the schedule is still saved, but always disabled, after
            // a warning.
            if (!licenseInfo.isScheduleAllowed()) {
                GuiHelper.showWarning(this, "<html><p>Agendamento não é permitido sem licenciamento, portanto será desabilitado.</p><p>Para habiltiar agendamentos, adquira uma licença Jalvelio.</p></html>");
                taskSchedule.setEnabled(false);
            }
            taskSchedule.setModelId(modelInfo.getId());
            taskSchedule.setTaskId(task.getId());
            // The model and task ids are set before validate so it sees a complete schedule; an
            // InvalidScheduleException is shown as a warning with its own message.
            taskSchedule.validate();
            // The dialog closes with true only if this save returns without throwing; any other
            // exception shows an error and keeps the dialog open.
            savedTaskScheduleInfo = service.saveTaskSchedule(taskSchedule);
            closeOkDialog(true);
        } catch (InvalidScheduleException ex) {
            GuiHelper.showWarning(this, ex.getMessage());
        } catch (Exception ex) {
            GuiHelper.showError(this, "Erro na gravação do agendamento.", ex);
        }
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // Closing with false leaves savedTaskScheduleInfo null, because each show call cleared it.
        closeOkDialog(false);
    }

    // Rebuilds the task combo each time a model becomes selected; the DESELECTED event that Swing
    // fires for the old item is ignored.
    private void jComboBoxModelItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            try {
                jComboBoxTask.removeAllItems();
                // As in the model combo, a leading null entry is the blank choice; selecting the
                // null model entry leaves only this entry.
                jComboBoxTask.addItem(null);
                ModelInfo modelInfo = (ModelInfo) jComboBoxModel.getSelectedItem();
                if (modelInfo != null) {
                    // Fetches the full model from the service, so service must already be set by a
                    // show method when the selection changes.
                    Model model = service.getModel(modelInfo.getId());
                    ListMap<Task> tasks = new ArrayListMap<>();
                    tasks.addAll(model.getTasks());
                    // Tasks and job flows are merged into one list, tasks first, so both appear as
                    // choices in the same combo.
                    tasks.addAll(model.getJobFlows());
                    GuiHelper.fillComboBox(jComboBoxTask, tasks);
                }
            } catch (Exception ex) {
                // If loading fails, the task combo keeps only the null entry, so OK will report
                // that no task is selected.
                GuiHelper.showError(this, "Erro ao obter tarefas e trabalhos do modelo.", ex);
            }
        }
    }
}
