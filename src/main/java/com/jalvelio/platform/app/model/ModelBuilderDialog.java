/*
 * Dialog that creates, copies, imports or re-points the storage of a model, then saves the result
 * through the engine service. A public show method picks the operation, preloads any inputs and
 * opens the dialog through showOkDialog. The OK handler builds the target model and attaches
 * either a new internal connection or the external connection edited in the property table, then
 * calls createNewModel and/or updateModel. The embeddedStorage flag tracks which storage radio
 * button is selected, and the radio handlers change the table and panels only when the flag flips.
 * After a successful OK, callers read getModelInfo, getModelName and isEmbeddedStorage.
 */
package com.jalvelio.platform.app.model;

import com.jalvelio.platform.app.main.ModelManager;
import com.jalvelio.platform.app.ui.edit.NodePropertiesTableModel;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.OkDialog;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.engine.ModelNameExistsException;
import com.jalvelio.platform.core.engine.ModelResult;
import com.jalvelio.platform.core.engine.PartialModelUpdateException;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.NodeSerializer;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.connection.jdbc.DatabaseType;
import com.jalvelio.platform.core.node.connection.jdbc.ExternalDatabaseConnection;
import com.jalvelio.platform.core.node.connection.jdbc.InternalDatabaseConnection;
import com.jalvelio.platform.core.node.connection.jdbc.JdbcConnection;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.storage.JdbcStorage;
import com.jalvelio.platform.core.node.task.SqlCommand;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataInput;
import com.jalvelio.platform.core.node.task.dataflow.output.JdbcDataOutput;
import com.jalvelio.platform.core.runtime.model.ModelInfo;
import com.jalvelio.platform.core.xml.ModelXmlProvider;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.RandomGuid;
import com.jalvelio.platform.util.xml.IncompatibleXmlSchemaVersionException;
import com.jalvelio.platform.util.xml.XmlException;
import com.jalvelio.platform.util.xml.XmlManager;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

public class ModelBuilderDialog extends OkDialog {

	/**
	 * Property table model for the external connection. It drops the notes and afterLogonSql rows
	 * and offers only storage-capable database types in the databaseType row.
	 */
	private static class DatabaseConnectionTableModel extends NodePropertiesTableModel {

		/**
		 * Static, so every instance shares it and it holds the row found by the most recent call
		 * to getEditableProperties.
		 */
		private static int databaseTypeIndex;

		public DatabaseConnectionTableModel(ExternalDatabaseConnection databaseConnection) {
			super(databaseConnection, getEditableProperties(databaseConnection));
		}

		/**
		 * Starts from the properties the UI spec marks visible for the connection and removes the
		 * two rows not wanted here. It records where databaseType ends up so that
		 * getCellPossibleValues can recognise that row.
		 */
		private static ListMap<Property> getEditableProperties(ExternalDatabaseConnection databaseConnection) {
			ListMap<Property> properties = UiSpecRegistry.get(databaseConnection.getSpec()).getVisibleNodeProperties(
					databaseConnection);

			properties.removeById("notes");
			properties.removeById("afterLogonSql");

			// obtém index da propriedade para deixar somente os tipos suportados para armazenamento
			databaseTypeIndex = properties.indexOf(properties.getById("databaseType"));

			return properties;
		}

		/**
		 * Column 1 of the recorded databaseType row gets the restricted storage type list; every
		 * other cell falls back to the inherited choices.
		 */
		@Override
		public List getCellPossibleValues(int row, int column) {

			if (column == 1 && row == databaseTypeIndex) {
				return ExternalDatabaseConnection.getPossibleStorageDatabaseTypes();
			}

			return super.getCellPossibleValues(row, column);
		}

	}

	/**
	 * Set by the public show method that opened the dialog. It decides the title, the default
	 * connection name, whether the model is renamed and which service calls save it.
	 */
	private enum OperationType {
		NEW_MODEL, COPY_MODEL, CHANGE_STORAGE, IMPORT_MODEL
	}

	private PropertyTable jTableJdbcConnectionProperties;
	/**
	 * Created fresh each time the user switches to external storage and set to null when switching
	 * back to embedded. It is only read by the OK handler when embeddedStorage is false.
	 */
	private ExternalDatabaseConnection databaseConnection;
	private JdbcStorage jdbcStorage;
	private EngineService service;
	/**
	 * model is the model saved on OK; for IMPORT_MODEL it is already loaded from the file before
	 * the dialog opens. originalModel is the caller's model for copy and storage changes, and null
	 * otherwise.
	 */
	private Model model, originalModel;
	/**
	 * For CHANGE_STORAGE it carries the version passed to updateModel. After OK, or after a
	 * partial update failure, it holds the info returned by the service.
	 */
	private ModelInfo modelInfo;
	private ModelManager modelManager;
	private OperationType operationType;
	private File importedModelFile;
	/**
	 * Mirrors the storage radio buttons and guards both radio handlers, so that re-clicking the
	 * already selected option does nothing.
	 */
	private boolean embeddedStorage;

	/**
	 * Builds the generated components once; each show call resets them for its operation.
	 */
	public ModelBuilderDialog(Window owner) {
		super(owner);

		initComponents();

		GuiBuilder.configureScrollPane(jScrollPaneProperties);

		setLocationRelativeTo(owner);
	}

	/**
	 * Replaces the connection and its property table with a new SQL Server connection. Any values
	 * typed into a previous table are discarded.
	 */
	private void createExternalConnection() {

		databaseConnection = null;
		databaseConnection = new ExternalDatabaseConnection();

		// The two copy-like operations have an originalModel with connections, so they can pick a
		// name that is free among its JDBC connections. New and imported models simply use the
		// spec's default name.
		if (operationType == OperationType.NEW_MODEL || operationType == OperationType.IMPORT_MODEL) {
			// novo modelo ou importação: usa o nome padrão da especificação
			databaseConnection.setName(databaseConnection.getSpec().getName());
		} else {
			// cópia ou redefinição: usa o próximo nome padrão livre entre as conexões do modelo original
			databaseConnection.setName(NodeUtil.getNextChildDefaultName(originalModel.getConnections().getJdbcConnections(),
					databaseConnection.getSpec()));
		}

		databaseConnection.setDatabaseType(DatabaseType.SQL_SERVER); // default

		// cria nova tabela de propriedades
		jTableJdbcConnectionProperties = new PropertyTable();
		// A new PropertyTable is placed in the scroll pane each time. This also replaces a table
		// that the embedded handler disabled and emptied.
		jScrollPaneProperties.setViewportView(jTableJdbcConnectionProperties);

		// associa opções de edição dessa classe ao editor da tabela de propriedades
		DatabaseConnectionTableModel databaseConnectionTableModel = new DatabaseConnectionTableModel(databaseConnection);
		jTableJdbcConnectionProperties.setModel(databaseConnectionTableModel);
	}

	/**
	 * No original model and no model manager; the OK handler builds a default Model instance.
	 */
	public boolean showNewModelDialog(EngineService service, String defaultModelName) {
		operationType = OperationType.NEW_MODEL;
		modelInfo = null;
		modelManager = null; // não será usado
		return showOkDialog(service, defaultModelName, null);
	}

	/**
	 * originalModel is the model copied on OK; the result is saved as a new model.
	 */
	public boolean showCopyModelDialog(EngineService service, String defaultModelName, Model originalModel) {
		operationType = OperationType.COPY_MODEL;
		modelInfo = null;
		modelManager = null; // não será usado
		return showOkDialog(service, defaultModelName, originalModel);
	}

	/**
	 * originalModel is edited in place on OK. modelInfo supplies the version for updateModel, and
	 * modelManager receives the updated info.
	 */
	public boolean showChangeStorageDialog(EngineService service, String defaultModelName, Model originalModel, ModelInfo modelInfo,
			ModelManager modelManager) {
		operationType = OperationType.CHANGE_STORAGE;
		this.modelInfo = modelInfo;
		this.modelManager = modelManager;
		return showOkDialog(service, defaultModelName, originalModel);
	}

	/**
	 * Loads and upgrades the file before any UI is shown. A missing file, an incompatible schema,
	 * any other XML error or a failed upgrade shows a message and returns false without opening
	 * the dialog.
	 */
	public boolean showImportModelDialog(EngineService service, File modelFile) {
		operationType = OperationType.IMPORT_MODEL;
		modelManager = null; // não será usado
		importedModelFile = modelFile;

		if (importedModelFile.exists()) {

			model = new Model();
			XmlManager xmlManager = new XmlManager(new ModelXmlProvider());

			try {
				xmlManager.fromXml(model, importedModelFile);

				// The model saved through createNewModel gets a new random id instead of the id
				// read from the file.
				model.setId(new RandomGuid().toString()); // reseta o ID do modelo importado
			} catch (IncompatibleXmlSchemaVersionException ex) {
				GuiHelper.showWarning(this, "Modelo incompatível com a versão instalada do Jalvelio.");
				return false;
			} catch (XmlException ex) {
				GuiHelper.showError(this, "Erro ao importar modelo.", ex);
				return false;
			}

			try {
				model.upgrade();
			} catch (Exception ex) {
				GuiHelper.showError(this, "Erro ao fazer upgrade do modelo importado.", ex);
				return false;
			}

			// The name read from the file becomes the editable default name.
			return showOkDialog(service, model.getName(), null);
		}

		GuiHelper.showError(this, "O modelo a ser importado não existe.");

		return false;
	}

	/**
	 * Configures the shared components for the current operation, then blocks in the inherited
	 * showOkDialog. Any exception during setup shows an error and returns false without displaying
	 * the dialog.
	 */
	private boolean showOkDialog(EngineService service, String defaultModelName, Model originalModel) {

		try {
			switch (operationType) {
				case NEW_MODEL: {
					setTitle("Novo Modelo");
					break;
				}
				case COPY_MODEL: {
					setTitle("Cópia de Modelo");
					break;
				}
				case CHANGE_STORAGE: {
					setTitle("Redefinição de Armazenamento");
					// Nothing in this class enables the field again.
					jTextFieldModelName.setEnabled(false); // o nome não é alterado na redefinição de armazenamento
					break;
				}
				case IMPORT_MODEL: {
					setTitle("Importação de Modelo");
					break;
				}
			}

			this.service = service;
			this.originalModel = originalModel;
			jTextFieldModelName.setText(defaultModelName);
			jTextFieldModelName.requestFocus();
			jTextFieldModelName.selectAll();

			// por padrão associa a novos modelos o armazenamento interno
			jRadioButtonEmbeddedStorage.setSelected(true);
			// JRadioButton.setSelected does not fire ActionEvents, so the embedded handler does
			// not run here and the flag must be reset by hand to match the selection.
			embeddedStorage = true;

			// Each opening starts with the external connection table hidden and the filler panel
			// taking its space.
			showExternalStorageConfig(false);

			// mostra opção para remover dados do armazenamento atual somente se este for interno
			if (operationType == OperationType.CHANGE_STORAGE && originalModel.getStorage().isInternal()) {
				// Offered only when changing the storage of a model whose current storage is
				// internal.
				jCheckBoxClearCurrenStorage.setVisible(true);
			} else {
				jCheckBoxClearCurrenStorage.setVisible(false);
			}

		} catch (Exception ex) {
			// Setup failed, so the dialog is never shown and the caller gets false.
			GuiHelper.showError(this, ex);
			return false;
		}

		return super.showOkDialog();
	}

	/**
	 * Returns null after the new, copy or change-storage show methods reset it, until OK succeeds
	 * or a partial update fails.
	 */
	public ModelInfo getModelInfo() {
		return modelInfo;
	}

	public boolean isEmbeddedStorage() {
		return embeddedStorage;
	}

	/**
	 * Returns the raw field text, while the OK handler trims it before applying it to the model.
	 */
	public String getModelName() {
		return jTextFieldModelName.getText();
	}

	/**
	 * The filler panel and the scroll pane both carry weight 1.0 in adjacent grid rows. Showing
	 * one and hiding the other keeps the buttons at the bottom either way.
	 */
	private void showExternalStorageConfig(boolean show) {
		jLabelJdbcConnectionConfiguration.setVisible(show);
		jScrollPaneProperties.setVisible(show);
		jPanelFiller.setVisible(!show);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
private void initComponents() {

	buttonGroup1 = new ButtonGroup();
	jLabelModelName = new JLabel();
	jLabelJdbcConnectionConfiguration = new JLabel();
	jScrollPaneProperties = new JScrollPane();
	jPanelButtons = new JPanel();
	jButtonOk = new JButton();
	jButtonCancel = new JButton();
	jRadioButtonEmbeddedStorage = new JRadioButton();
	jRadioButtonExternalStorage = new JRadioButton();
	jCheckBoxClearCurrenStorage = new JCheckBox();
	jPanelFiller = new JPanel();
	jPanel1 = new JPanel();
	jTextFieldModelName = new JTextField();

	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	setMinimumSize(new Dimension(500, 400));
	// GridBag rows run from the top: name label 0, name field 1, clear-storage checkbox 3, the two
	// storage radios 4 and 5, connection label 7, property table 8, filler 9, buttons 10.
	getContentPane().setLayout(new GridBagLayout());

	jLabelModelName.setText("Nome do Modelo:");
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.anchor = GridBagConstraints.WEST;
	gridBagConstraints.insets = new Insets(4, 4, 4, 4);
	getContentPane().add(jLabelModelName, gridBagConstraints);

	jLabelJdbcConnectionConfiguration.setText("Configuração da Conexão com Banco de Dados:");
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 7;
	gridBagConstraints.anchor = GridBagConstraints.WEST;
	// The left inset of 30 indents the connection label and table under the external storage
	// radio.
	gridBagConstraints.insets = new Insets(4, 30, 4, 4);
	getContentPane().add(jLabelJdbcConnectionConfiguration, gridBagConstraints);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 8;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 1.0;
	gridBagConstraints.insets = new Insets(0, 30, 0, 5);
	getContentPane().add(jScrollPaneProperties, gridBagConstraints);

	jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

	jButtonOk.setText("Ok");
	jButtonOk.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			jButtonOkActionPerformed(evt);
		}
	});
	jPanelButtons.add(jButtonOk);

	jButtonCancel.setText("Cancelar");
	jButtonCancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			jButtonCancelActionPerformed(evt);
		}
	});
	jPanelButtons.add(jButtonCancel);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 10;
	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	getContentPane().add(jPanelButtons, gridBagConstraints);

	// Both radios share buttonGroup1, so selecting one deselects the other; each fires its own
	// handler.
	buttonGroup1.add(jRadioButtonEmbeddedStorage);
	jRadioButtonEmbeddedStorage.setText("Armazenamento Interno");
	jRadioButtonEmbeddedStorage.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			jRadioButtonEmbeddedStorageActionPerformed(evt);
		}
	});
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 4;
	gridBagConstraints.anchor = GridBagConstraints.WEST;
	gridBagConstraints.insets = new Insets(4, 4, 0, 4);
	getContentPane().add(jRadioButtonEmbeddedStorage, gridBagConstraints);

	buttonGroup1.add(jRadioButtonExternalStorage);
	jRadioButtonExternalStorage.setText("Armazenamento Externo");
	jRadioButtonExternalStorage.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			jRadioButtonExternalStorageActionPerformed(evt);
		}
	});
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 5;
	gridBagConstraints.anchor = GridBagConstraints.WEST;
	gridBagConstraints.insets = new Insets(4, 4, 4, 4);
	getContentPane().add(jRadioButtonExternalStorage, gridBagConstraints);

	jCheckBoxClearCurrenStorage.setText("Remover dados do armazenamento atual");
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	gridBagConstraints.insets = new Insets(4, 4, 4, 4);
	getContentPane().add(jCheckBoxClearCurrenStorage, gridBagConstraints);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 9;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 1.0;
	getContentPane().add(jPanelFiller, gridBagConstraints);

	jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.LINE_AXIS));
	jPanel1.add(jTextFieldModelName);

	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints.insets = new Insets(4, 4, 4, 4);
	getContentPane().add(jPanel1, gridBagConstraints);

	// Sizes the dialog before the constructor centres it on the owner.
	pack();
}// </editor-fold>//GEN-END:initComponents

	/**
	 * Closes with a false result and leaves the model and service untouched.
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt) {
		closeOkDialog(false);
	}

	/**
	 * Validates the name, builds the target model for the current operation and attaches storage,
	 * then saves through the service. The dialog closes with true only if every step succeeds; any
	 * failure shows a message and leaves the dialog open.
	 */
	private void jButtonOkActionPerformed(ActionEvent evt) {

		try {
			// The default cursor is restored in the finally block on every exit path, including
			// the early returns.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if (jTableJdbcConnectionProperties != null && jTableJdbcConnectionProperties.isEditing()) {
				// Finaliza a edição caso o usuário esteja editando uma célula da tabela de propriedades,
				// assim ele não precisa apertar enter em uma propriedade em edição para se o valor dela ser atualizado
				jTableJdbcConnectionProperties.getCellEditor().stopCellEditing();
			}

			// Blank or whitespace-only names are rejected before anything is built or modified.
			if (jTextFieldModelName.getText().trim().isEmpty()) {
				if (operationType == OperationType.IMPORT_MODEL) {
					GuiHelper.showWarning(this, "O Arquivo do Modelo deve ser definido.");
				} else {
					GuiHelper.showWarning(this, "O Nome do Modelo deve ser definido.");
				}
				return;
			}

			// IMPORT_MODEL has no case because model was already filled from the file in
			// showImportModelDialog.
			switch (operationType) {
				case NEW_MODEL: {
					model = NodeBuilder.createDefaultInstance(Model.class);
					break;
				}
				case COPY_MODEL: {
					if (originalModel != null) {
						model = NodeUtil.<Model> copy(originalModel);
					}
					break;
				}
				case CHANGE_STORAGE: {
					if (originalModel != null) {
						// CHANGE_STORAGE works on the caller's model object itself, so the changes
						// below are visible through originalModel.
						model = originalModel;

						if (jCheckBoxClearCurrenStorage.isSelected()) {
							// Declining the confirmation returns before any data or model change,
							// and the dialog stays open.
							if (!GuiHelper.showConfirmation(this, "Deseja realmente apagar os dados do armazenamento atual?")) {
								return;
							}
							try {
								// Stored data is cleared by model id before the model's own
								// storage reference is cleared on the next step.
								service.clearStorageData(model.getId());
							} catch (Exception ex) {
								GuiHelper.showError(this, "Erro ao remover dados do armazenamento já existente.", ex);
								return;
							}
						}

						model.clearStorage();
					}
					break;
				}
			}

			// The persistence name is kept equal to the trimmed display name; storage changes keep
			// both names as they were.
			if (operationType != OperationType.CHANGE_STORAGE) {
				// não renomeia modelo em caso de alteração de armazenamento
				String modelName = jTextFieldModelName.getText().trim();
				model.setName(modelName); // renomeia modelo (ou define com novo nome, em caso de novo ou cópia)

				// atualiza nome para nome de persistência também
				model.setPersistenceName(modelName);
			}

			if (!embeddedStorage) {
				// adiciona ao modelo o tipo de nó de conexão externa escolhido
				// primeiro verifica se no modelo já existe uma conexão interna (embedded)
				JdbcConnection embeddedJdbcConnection = null;

				// Only the first embedded connection found is removed before the external one is
				// added.
				for (JdbcConnection jdbcConnection : model.getConnections().getJdbcConnections()) {
					if (jdbcConnection.isEmbedded()) {
						embeddedJdbcConnection = jdbcConnection;
						break;
					}
				}

				if (embeddedJdbcConnection != null) {
					// excluí uma conexão interna existente antes de adicionar uma externa
					model.getConnections().getJdbcConnections().removeById(embeddedJdbcConnection.getId());
				}

				// uma conexão com banco de dados externo foi escolhida.
				databaseConnection.validate();
				// The connection is validated before it is added to the model and referenced by
				// the new JdbcStorage.
				model.getConnections().getJdbcConnections().add(databaseConnection);

				// redireciona a persistência do modelo para essa nova conexão
				jdbcStorage = NodeBuilder.createDefaultInstance(JdbcStorage.class);
				jdbcStorage.setJdbcConnection(databaseConnection);

				model.setStorage(jdbcStorage);

				model.validate();

			} else {
				// adiciona ao modelo o tipo de nó de conexão interno.
				NodeSerializer<InternalDatabaseConnection> nodeSerializer = service.getNewInternalDatabaseConnection();
				InternalDatabaseConnection internalConnection = nodeSerializer.getNode();
				model.getConnections().getJdbcConnections().add(internalConnection);

				// Copied and imported models bring their own storage connection. Every SqlCommand,
				// JdbcDataInput and JdbcDataOutput whose connection id matches the current storage
				// connection is pointed at the new internal connection. This step casts the
				// current storage to JdbcStorage.
				if (operationType == OperationType.COPY_MODEL || operationType == OperationType.IMPORT_MODEL) {
					// pega o id da conexão de armazenamento atual do modelo
					String oldStorageConnectionId = ((JdbcStorage) model.getStorage()).getJdbcConnection().getId();

					// redireciona para o novo armazenamento as conexões dos nós que usavam o armazenamento antigo
					for (SqlCommand sqlCommand : model.getNodeRegistry().getNodes(SqlCommand.class)) {
						if (sqlCommand.getJdbcConnection().getId().equals(oldStorageConnectionId)) {
							sqlCommand.setJdbcConnection(internalConnection);
						}
					}

					for (JdbcDataInput dataInput : model.getNodeRegistry().getNodes(JdbcDataInput.class)) {
						if (dataInput.getJdbcConnection().getId().equals(oldStorageConnectionId)) {
							dataInput.setJdbcConnection(internalConnection);
						}
					}

					for (JdbcDataOutput dataOutput : model.getNodeRegistry().getNodes(JdbcDataOutput.class)) {
						if (dataOutput.getJdbcConnection().getId().equals(oldStorageConnectionId)) {
							dataOutput.setJdbcConnection(internalConnection);
						}
					}
				}

				// Clearing comes after the rewiring above, because the rewiring reads the id of
				// the old storage connection.
				model.clearStorage(); // apagar conexão de armazenamento existente, se houver

				// adiciona uma nova conexão de armazenamento
				JdbcStorage jdbcStorage = NodeBuilder.createDefaultInstance(JdbcStorage.class);
				jdbcStorage.setJdbcConnection(internalConnection);
				model.setStorage(jdbcStorage);
			}

			ModelResult modelResult = null;

			if (operationType == OperationType.CHANGE_STORAGE) {
				// The storage change is saved against the caller's version. The returned info is
				// pushed into the client-side model manager before modelInfo is overwritten below.
				modelResult = service.updateModel(model, modelInfo.getVersion());

				// client's model manager must be updated too
				modelManager.updateModel(modelResult.getModelInfo());
			} else if (operationType == OperationType.COPY_MODEL || operationType == OperationType.IMPORT_MODEL) {
				// cria o modelo e em seguida o atualiza com a versão retornada
				modelResult = service.createNewModel(model);
				modelResult = service.updateModel(model, modelResult.getModelInfo().getVersion());
			} else {
				modelResult = service.createNewModel(model);
			}

			// Callers read this after the dialog returns true.
			modelInfo = modelResult.getModelInfo();

			closeOkDialog(true); // seta result como true, indicando que o usuário escolheu ok e a operação foi feita sem erros.

		} catch (InvalidNodeException | ModelNameExistsException ex) {
			GuiHelper.showWarning(this, ex.getMessage());

		} catch (PartialModelUpdateException ex) {
			// Even when the update only partly succeeds, the returned info is kept so callers can
			// see the saved state.
			modelInfo = ex.getModelInfo(); // salva modelInfo mesmo se houver erro
			GuiHelper.showError(this, ex.getMessage(), ex);

		} catch (Exception ex) {
			GuiHelper.showError(this, ex);
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Acts only on a real switch from embedded. Each switch builds a brand-new connection and
	 * property table.
	 */
	private void jRadioButtonExternalStorageActionPerformed(ActionEvent evt) {
		if (embeddedStorage) {
			createExternalConnection();
			showExternalStorageConfig(true);
			embeddedStorage = false;
		}
	}

	/**
	 * The connection is dropped and the table is emptied and disabled. The model's existing
	 * connections are left alone, so cancelling loses nothing.
	 */
	private void jRadioButtonEmbeddedStorageActionPerformed(ActionEvent evt) {
		if (!embeddedStorage) {
			// limpar a tabela de propriedades de conexão com banco de dados e deixar a tela em branco.
			// não apaga a conexão do modelo caso o usuário cancele a operação.
			jTableJdbcConnectionProperties.setEnabled(false);

			// A pending cell edit is stopped before the table model is swapped, so the editor does
			// not write into the discarded model.
			if (jTableJdbcConnectionProperties.getCellEditor() != null) {
				jTableJdbcConnectionProperties.getCellEditor().stopCellEditing();
			}

			jTableJdbcConnectionProperties.setModel(new DefaultTableModel());

			databaseConnection = null;

			showExternalStorageConfig(false);
			embeddedStorage = true;
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
private ButtonGroup buttonGroup1;
private JButton jButtonCancel;
private JButton jButtonOk;
/**
 * Shown only for storage changes on internal storage. When it is ticked, OK asks for confirmation
 * and clears the stored data.
 */
private JCheckBox jCheckBoxClearCurrenStorage;
private JLabel jLabelJdbcConnectionConfiguration;
private JLabel jLabelModelName;
private JPanel jPanel1;
private JPanel jPanelButtons;
/**
 * Takes the vertical space of the hidden property table so the layout does not collapse.
 */
private JPanel jPanelFiller;
private JRadioButton jRadioButtonEmbeddedStorage;
private JRadioButton jRadioButtonExternalStorage;
private JScrollPane jScrollPaneProperties;
private JTextField jTextFieldModelName;
// End of variables declaration//GEN-END:variables
}
