package com.jalvelio.platform.app.ui.edit;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.spec.UiSpec;
import com.jalvelio.platform.app.ui.spec.UiSpecRegistry;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.table.PropertyTable;
import com.jalvelio.platform.app.ui.util.table.PropertyTableModel;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeBuilder;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Painel para edição da lista de nós.
 *
 */
public class NodesEditPanel extends JPanel {

	/**
	 * Lista de nós que podem ser editados.
	 */
	private ListMap<Node> nodes;

	/**
	 * Especificação dos nós que estão sendo editados.
	 */
	private Spec nodeSpec;

	/**
	 * Nó pai que contém a lista de nós que podem ser editados.
	 */
	private Node parent;

	/**
	 * Tabela de propriedades dos nós que estão sendo editados.
	 */
	private PropertyTable table;

	/**
	 * Modelo de tabela de propriedades dos nós que estão sendo editados.
	 */
	private NodesEditTableModel tableModel;

	/**
	 * Valores fixos para algumas propriedades dos nós utilizados na criação de novos nós.
	 */
	private LinkedHashMap<String, InitialPropertyValueCallback> initialValueCallbacks;

	/**
	 * Ação de edição de um item, caso exista. É utilizada para edições do(s) nó(s) em diálogos distintos.
	 */
	private EditCallback editCallback;

	/**
	 * Construtor padrão.
	 */
	public NodesEditPanel() {
		// initComponents must run first, because the toolbar and main panel it creates are used
		// below.
		initComponents();
		GuiBuilder.configureToolBar(jToolBar);
		// Cria o conjunto de valores fixos para alguma propriedades dos nós utilizados na criação de novos nós.
		initialValueCallbacks = new LinkedHashMap<>();
		// Cria o componente de tabela de propriedade.
		table = new PropertyTable();
		// Columns keep the preferred widths set in configureTable, and the scroll pane scrolls
		// horizontally instead of squeezing them.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Several rows can be selected for removal. Moving needs exactly one row, and editing uses
		// the first selected row.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane scrollPane = GuiBuilder.createScrollPane(table);
		jPanelMain.add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Modelo da tabela de propriedades dos nós.
	 */
	private class NodesEditTableModel extends AbstractNodePropertyTableModel implements PropertyTableModel {

		/**
		 * Construtor padrão.
		 */
		public NodesEditTableModel() {
		}

		/**
		 * Lista de propriedades visíveis para edição.
		 */
		private List<String> visiblePropertiesIds = new ArrayList();

		/**
		 * Obtém a lista de propriedades visíveis para edição.
		 * @return lista de propriedades visíveis para edição.
		 */
		private List<String> getVisiblePropertiesIds() {
			// A lista de propriedades pode ser preenchida com base na especificação escolhida.
			// Ao invés de filtrar na tabela, iremos permitir somente as essenciais, ou seja,
			// somente as propriedades editáveis consideradas "visíveis".
			if (visiblePropertiesIds.isEmpty()) {
				// Sem callback de edição, as propriedades visíveis e editáveis do primeiro nó são
				// listadas para edição direta na tabela. Com callback, somente o nome é exibido.
				if (editCallback == null) {
					// Se tiver nós...
					if (!nodes.isEmpty()) {
						// Obtém o primeiro nó para capturar as suas propriedades e aparência (se houver).
						Node firstNode = nodes.getFirst();
						// Obtém a visualização.
						UiSpec uiSpec = UiSpecRegistry.get(firstNode.getSpec());
						// Columns come from the first node only, and every other node is expected
						// to have a property with each of these ids.
						List<Property> props = uiSpec.getVisibleNodeProperties(firstNode);
						for (Property prop : props) {
							if (!prop.isReadOnly()) {
								visiblePropertiesIds.add(prop.getId());
							}
						}
					}
				} else { // Exibe somente o nome, a edição é feita pelo callback.
					visiblePropertiesIds.add("name");
				}
			}
			// Once filled, the list is cached for the life of this model. While it stays empty (no
			// nodes yet), it is rebuilt on every call, so columns appear after the first node is
			// added.
			return visiblePropertiesIds;
		}

		/**
		 * Obtém a propriedade visível para a edição, por coluna e linha.
		 * @param row índice da linha.
		 * @param column índice da coluna.
		 * @return propriedade do nó.
		 */
		private Property getProperty(int row, int column) {
			// Column 0 is the node status column and has no property.
			if (column != 0) {
				// Rows are indexes into nodes. Column 3, for example, reads visible property index
				// 2.
				Node node = nodes.get(row);
				// column - 1, deve-se diminuir 1 para não contar a coluna onde fica o status do nó.
				return node.getProperties().getById(getVisiblePropertiesIds().get(column - 1));
			} else {
				return null;
			}
		}

		/**
		 * Obtém os possíveis valores de uma propriedade de uma célula.
		 * @param row índice da linha.
		 * @param column índice da coluna.
		 * @return possíveis valores de uma propriedade de uma célula.
		 */
		@Override
		public List getCellPossibleValues(int row, int column) {
			if (column != 0) {
				Node node = nodes.get(row);
				return node.getPossiblePropertyValues(getProperty(row, column).getId());
			} else {
				return null;
			}
		}

		/**
		 * Obtém o tipo da propriedade de uma célula.
		 * @param row índice da linha.
		 * @param column índice da coluna.
		 * @return tipo da propriedade de uma célula.
		 */
		@Override
		public PropertyType getCellPropertyType(int row, int column) {
			if (column != 0) {
				return getProperty(row, column).getType();
			} else {
				// The status column is reported as text.
				return PropertyType.TEXT;
			}
		}

		/**
		 * Obtém o número de colunas da tabela.
		 * @return número de colunas da tabela.
		 */
		@Override
		public int getColumnCount() {
			// There is one column per visible property plus the status column. With no nodes and
			// no edit callback this gives 1.
			return getVisiblePropertiesIds().size() + 1;
		}

		/**
		 * Obtém o número de linhas da tabela.
		 * @return número de linhas da tabela.
		 */
		@Override
		public int getRowCount() {
			return nodes.size();
		}

		/**
		 * Obtém o valor de uma célula.
		 * @param rowIndex indice de linha.
		 * @param columnIndex indice de coluna.
		 * @return valor de uma célula.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex != 0) {
				Property property = getProperty(rowIndex, columnIndex);
				// A reference property stores an identifier string and resolves it separately.
				if (property.getType() == PropertyType.IDENTIFIABLE_REFERENCE) {
					String value = (String) property.getValue();
					Object identifiable = property.getIdentifiableValue();
					// A null or empty identifier shows the resolved value. An identifier that
					// resolves to nothing shows the "<inválido>" marker, so the unresolved
					// reference stays visible.
					return value == null || value.isEmpty() || identifiable != null ? identifiable : "<inválido>";
				} else {
					return property.getValue();
				}
			} else {
				return null;
			}
		}

		/**
		 * Define o valor de uma célula.
		 * @param aValue valor.
		 * @param rowIndex indice de linha.
		 * @param columnIndex indice de coluna.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex != 0) {
				Property property = getProperty(rowIndex, columnIndex);
				// The value is set on the property object obtained from the row's node.
				property.setValue(aValue);
			}
		}

		/**
		 * Obtém o nome da coluna.
		 * @param column índice da coluna.
		 * @return nome da coluna.
		 */
		@Override
		public String getColumnName(int column) {
			if (column != 0) {
				if (!nodes.isEmpty()) {
					// Headers are taken from the node in row 0, matching how the columns were
					// chosen.
					return getProperty(0, column).getName();
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		/**
		 * Identifica se a célula é editável.
		 * @param rowIndex índice de linha.
		 * @param columnIndex índice de coluna.
		 * @return se a célula é editável.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// With an edit callback every cell is read-only, and editing happens only through the
			// callback.
			if (editCallback == null) {
				if (columnIndex != 0) {
					Property property = getProperty(rowIndex, columnIndex);
					// Read-only properties were filtered using the first node only, so each row's
					// property is checked again here.
					return !property.isReadOnly() && property.isEnabled();
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * Identifica se a propriedade relacionada a célula é obrigatória.
		 * @param row índice de linha.
		 * @param column índice de coluna.
		 * @return se a propriedade é obrigatória.
		 */
		@Override
		public boolean isCellPropertyRequired(int row, int column) {
			if (column != 0) {
				return getProperty(row, column).isRequired();
			} else {
				return false;
			}
		}

		@Override
		public Color getCellTextColor(int row, int column) {
			if (column != 0) {
				// Disabled properties are still shown, but greyed out.
				return getProperty(row, column).isEnabled() ? Color.BLACK : Color.LIGHT_GRAY;
			} else {
				return Color.BLACK;
			}
		}

	}

	/**
	 * Callback para os valores fixos para algumas propriedades dos nós utilizados na criação de novos nós.
	 */
	public interface InitialPropertyValueCallback {

		/**
		 * Obtém o valor inicial a ser utilizados quando novos nós forem criados.
		 * @return valor inicial a ser utilizado.
		 */
		public Object getInitialValue();

	}

	/**
	 * Callback para a edição de um nó.
	 */
	public interface EditCallback {

		/**
		 * Realiza a edição do nó recebido.
		 * @param node nó escolhido para a edição.
		 */
		public void onEditNode(Node node);

	}

	/**
	 * Configura o painel de edição da lista de nós.
	 * @param parent pai que contem a lista de nó que será editada.
	 * @param nodeSpec especificação do nó que está sendo editado.
	 * @param nodes lista de nós que podem ser editados.
	 */
	public void setup(Node parent, Spec nodeSpec, ListMap<? extends Node> nodes) {
		// Without a callback, properties are edited directly in the table.
		setup(parent, nodeSpec, nodes, null);
	}

	/**
	 * Configura o painel de edição da lista de nós.
	 * @param parent pai que contem a lista de nó que será editada.
	 * @param nodeSpec especificação do nó que está sendo editado.
	 * @param nodes lista de nós que podem ser editados.
	 * @param editCallback ação de edição de um item. Se for null, o botão de edição fica oculto e as
	 * propriedades editáveis são alteradas diretamente na tabela. Caso contrário, a tabela exibe
	 * somente o nome e a edição é feita pelo callback.
	 */
	public void setup(Node parent, Spec nodeSpec, ListMap<? extends Node> nodes, EditCallback editCallback) {
		// All three are required, but nodes may be empty.
		if (parent == null) {
			throw new NullPointerException("Parameter 'parent' cannot be null.");
		}
		if (nodeSpec == null) {
			throw new NullPointerException("Parameter 'nodeSpec' cannot be null.");
		}
		if (nodes == null) {
			throw new NullPointerException("Parameter 'nodes' cannot be null.");
		}
		this.parent = parent;
		this.nodeSpec = nodeSpec;
		// The caller's list is kept, not copied, so nodes added or removed here change it
		// directly. The cast is unchecked.
		this.nodes = (ListMap<Node>) nodes;
		this.editCallback = editCallback;
		// Obtém o modelo da tabela com todos os metadados necessários.
		tableModel = new NodesEditTableModel();
		table.setModel(tableModel);
		configureTable();
		// Se o callback de edição não estiver definido...
		if (editCallback == null) {
			// ... esconde o botão de edição.
			jButtonEditNode.setVisible(false);
			jSeparator2.setVisible(false);
		}
	}

	/**
	 * Configura os callbacks para a definição dos valores fixos para algumas propriedades dos nós
	 * utilizados na criação de novos nós.
	 * @param propertyId identificador da propriedade.
	 * @param callback callback para a definição de um valor fixo para a propriedade do novo nó.
	 */
	public void setupInitialPropertyValue(String propertyId, InitialPropertyValueCallback callback) {
		// Insertion order is kept, and a repeated id replaces its callback in place.
		initialValueCallbacks.put(propertyId, callback);
	}

	/**
	 * Verifica se somente um item da tabela está selecionado.
	 * @return se somente um item da tabela está selecionado.
	 */
	private boolean checkOnlyOneItemIsSelected() {
		// getSelectedRow returns -1 when no row is selected.
		if (table.getSelectedRowCount() > 1) {
			GuiHelper.showWarning(this, "Selecione apenas um item.");
			return false;
		} else if (table.getSelectedRow() == -1) {
			GuiHelper.showWarning(this, "Selecione um item.");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Adiciona um nó na lista.
	 * @return nó adicionado.
	 * @throws AppException
	 */
	private Node addNode() throws AppException {
		try {
			// Cria uma instância para incluir na lista.
			Node node = NodeBuilder.createDefaultInstance(nodeSpec);
			// Define os valores a serem utilizados para edição como valores iniciais nos nós que serão criados.
			for (String propertyId : initialValueCallbacks.keySet()) {
				// Callbacks are called for every new node in registration order, so they may
				// return a different value each time.
				InitialPropertyValueCallback callback = initialValueCallbacks.get(propertyId);
				node.getProperties().getById(propertyId).setValue(callback.getInitialValue());
			}
			// Define o nome padrão do nó, se o nome for editável.
			if (!node.getProperties().getById("name").isReadOnly()) {
				String name = NodeUtil.getNextChildDefaultName(parent, nodeSpec);
				node.setName(name);
			}
			// The node is added before the edit callback runs, so the callback sees it already in
			// the list.
			nodes.add(node);
			// Se tiver um callback para fazer a diálogo de edição...
			if (editCallback != null) {
				// ... abre a edição do novo item.
				editCallback.onEditNode(node);
			}
			// Se a tabela está vazia foi adicionado o primeiro nó, ...
			if (nodes.size() == 1) {
				// ... atualiza a estrutura da tabela e os dados, pois as colunas dependem do primeiro nó.
				tableModel.fireTableStructureChanged();
				tableModel.fireTableDataChanged();
			} else {
				tableModel.fireTableDataChanged();
			}
			return node;
		} catch (Exception ex) {
			// Any failure, including one from the edit callback, is wrapped with a message for
			// display.
			throw new AppException("Erro na adição do item.", ex);
		}
	}

	/**
	 * Remove os itens selecionados da lista.
	 * @param indexes índices dos itens selecionados.
	 */
	public void removeItems(int[] indexes) {
		// Removal runs from the last index down so that each removal does not shift the indices
		// still to be removed. This relies on ascending indexes, as JTable.getSelectedRows returns
		// them. For [1, 3], row 3 is removed first, then row 1.
		for (int i = indexes.length - 1; i >= 0; i--) {
			nodes.remove(indexes[i]);
		}
		tableModel.fireTableDataChanged();
	}

	/**
	 * Move o item de posição para cima.
	 * @param index índice do item.
	 * @return novo índice do item.
	 */
	public int moveItemUp(int index) {
		// The move is applied to the parent's children, with the node found through nodes. A
		// negative result leaves the table untouched.
		int newIndex = parent.getChildren().moveUp(nodes.get(index));
		if (newIndex >= 0) {
			// Updates the moved row and the row it swapped with. A move from 4 to 3 updates rows 3
			// and 4.
			tableModel.fireTableRowsUpdated(newIndex, newIndex + 1);
		}
		return newIndex;
	}

	/**
	 * Move o item de posição para baixo.
	 * @param index índice do item.
	 * @return novo índice do item.
	 */
	public int moveItemDown(int index) {
		int newIndex = parent.getChildren().moveDown(nodes.get(index));
		if (newIndex >= 0) {
			// A move from 3 to 4 updates rows 3 and 4.
			tableModel.fireTableRowsUpdated(newIndex - 1, newIndex);
		}
		return newIndex;
	}

	/**
	 * Define o nó que será selecionado.
	 * @param node nó que será selecionado.
	 */
	public void setSelectedNode(Node node) {
		if (node != null) {
			// A node not in the list clears the selection instead of failing.
			int index = nodes.indexOf(node);
			if (index >= 0) {
				table.setRowSelectionInterval(index, index);
				table.scrollCellToVisible(index, 0);
			} else {
				table.clearSelection();
			}
		} else {
			table.clearSelection();
		}
	}

	/**
	 * Obtém a tabela de propriedades.
	 * @return tabela de propriedades.
	 */
	public PropertyTable getTable() {
		return table;
	}

	/**
	 * Configura as larguras das colunas da tabela.
	 */
	protected void configureTable() {
		// With only the status column, no widths are set.
		if (table.getColumnCount() > 1) {
			// Define a coluna de estado com uma largura menor, pois ela não precisa ter mais do que isto.
			table.getColumnModel().getColumn(0).setPreferredWidth(30);
			for (int i = 1; i < table.getColumnCount(); i++) {
				table.getColumnModel().getColumn(i).setPreferredWidth(250);
			}
		}
		// Revalidates and repaints so that new columns and widths are shown.
		this.validate();
		this.repaint();
	}

	/**
	 * Atualiza a tabela a partir dos dados presentes no modelo de dados.
	 */
	public void refreshTable() {
		// The old model caches its columns once they are filled, so a new model is the way to
		// recompute them.
		tableModel = new NodesEditTableModel();
		table.setModel(tableModel);
		configureTable();
	}

	/**
	 * Realiza a edição do nó escolhido, utilizando uma ação específica.
	 */
	private void editSelectedNode() {
		if (editCallback != null) {
			try {
				int index = table.getSelectedRow();
				if (index >= 0) {
					editCallback.onEditNode(nodes.get(index));
				}
			} catch (Exception ex) {
				GuiHelper.showError(this, ex);
			}
		}
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelMain = new JPanel();
        jToolBar = new JToolBar();
        jButtonAddNode = new JButton();
        jButtonRemoveNodes = new JButton();
        jSeparator1 = new JToolBar.Separator();
        jButtonEditNode = new JButton();
        jSeparator2 = new JToolBar.Separator();
        jButtonMoveNodeUp = new JButton();
        jButtonMoveNodeDown = new JButton();

        setLayout(new BorderLayout());

        jPanelMain.setLayout(new BorderLayout());

        jToolBar.setFloatable(false);
        jToolBar.setRollover(true);

        jButtonAddNode.setIcon(AppUiIcons.ADD);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/jalvelio/platform/app/ui/resource/i18n/AppUiBundle"); // NOI18N
        jButtonAddNode.setToolTipText(bundle.getString("ACTION_ADD")); // NOI18N
        jButtonAddNode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAddNodeActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonAddNode);

        jButtonRemoveNodes.setIcon(AppUiIcons.REMOVE);
        jButtonRemoveNodes.setToolTipText(bundle.getString("ACTION_REMOVE")); // NOI18N
        jButtonRemoveNodes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonRemoveNodesActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonRemoveNodes);
        jToolBar.add(jSeparator1);

        jButtonEditNode.setIcon(AppUiIcons.EDIT);
        jButtonEditNode.setToolTipText(bundle.getString("ACTION_EDIT")); // NOI18N
        jButtonEditNode.setFocusable(false);
        jButtonEditNode.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonEditNode.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonEditNode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEditNodeActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonEditNode);
        jToolBar.add(jSeparator2);

        jButtonMoveNodeUp.setIcon(AppUiIcons.ARROW_1_UP);
        jButtonMoveNodeUp.setToolTipText(bundle.getString("ACTION_MOVE_UP")); // NOI18N
        jButtonMoveNodeUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMoveNodeUpActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonMoveNodeUp);

        jButtonMoveNodeDown.setIcon(AppUiIcons.ARROW_1_DOWN);
        jButtonMoveNodeDown.setToolTipText(bundle.getString("ACTION_MOVE_DOWN")); // NOI18N
        jButtonMoveNodeDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonMoveNodeDownActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonMoveNodeDown);

        jPanelMain.add(jToolBar, BorderLayout.PAGE_START);

        add(jPanelMain, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonAddNodeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddNodeActionPerformed
        try {
            addNode();
            // O novo item é o último, ...
            int index = table.getRowCount() - 1;
            // ... por isto, seleciona-o e garante a sua visibilidade.
            table.setRowSelectionInterval(index, index);
            table.scrollCellToVisible(index, 0);
            // Index 0 means the first node was added. The structure change rebuilt the columns, so
            // their widths are set again here.
            if (index == 0) {
                configureTable();
            }
        } catch (Exception ex) {
            GuiHelper.showError(this, ex);
        }
    }//GEN-LAST:event_jButtonAddNodeActionPerformed

    private void jButtonMoveNodeUpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveNodeUpActionPerformed
        // Moving needs exactly one selected row.
        if (checkOnlyOneItemIsSelected()) {
            try {
                int index = table.getSelectedRow();
                if (index >= 0) {
                    int newIndex = moveItemUp(index);
                    // A negative index leaves the current selection as it was.
                    if (newIndex >= 0) {
                        // Realiza a seleção do item que foi movido.
                        table.setRowSelectionInterval(newIndex, newIndex);
                        table.scrollCellToVisible(newIndex, 0);
                    }
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }//GEN-LAST:event_jButtonMoveNodeUpActionPerformed

    private void jButtonMoveNodeDownActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonMoveNodeDownActionPerformed
        if (checkOnlyOneItemIsSelected()) {
            try {
                int index = table.getSelectedRow();
                if (index >= 0) {
                    int newIndex = moveItemDown(index);
                    if (newIndex >= 0) {
                        // Realiza a seleção do item que foi movido.
                        table.setRowSelectionInterval(newIndex, newIndex);
                        table.scrollCellToVisible(newIndex, 0);
                    }
                }
            } catch (Exception ex) {
                GuiHelper.showError(this, ex);
            }
        }
    }//GEN-LAST:event_jButtonMoveNodeDownActionPerformed

    private void jButtonRemoveNodesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveNodesActionPerformed
        // getSelectedRow returns -1 when no row is selected.
        if (table.getSelectedRow() == -1) {
            GuiHelper.showWarning(this, "Selecione um ou mais itens.");
        } else if (table.getSelectedRow() >= 0) {
            // Solicita confirmação...
            if (GuiHelper.showConfirmation(this, "Confirma remoção do(s) itens(s) selecionado(s)?")) {
                // ... e remove os itens que foram selecionados.
                removeItems(table.getSelectedRows());
            }
        }
    }//GEN-LAST:event_jButtonRemoveNodesActionPerformed

    private void jButtonEditNodeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEditNodeActionPerformed
        editSelectedNode();
    }//GEN-LAST:event_jButtonEditNodeActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jButtonAddNode;
    private JButton jButtonEditNode;
    private JButton jButtonMoveNodeDown;
    private JButton jButtonMoveNodeUp;
    private JButton jButtonRemoveNodes;
    private JPanel jPanelMain;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator2;
    private JToolBar jToolBar;
    // End of variables declaration//GEN-END:variables

}
