/*
 * Builds a tree palette of the DataStep specs that a DataFlow can contain, grouped by spec group,
 * from which the user drags steps onto the graph. initPalette reads the DataFlow spec from
 * SpecRegistry and keeps the editable child specs whose main class is a DataStep. Deprecated specs
 * are kept only when AppUiConfig allows them. A bold group node is added only for groups that
 * still have entries, and every group starts expanded. A drag gesture on a single selected step
 * creates a DataStepCell wrapped in an mxGraphTransferable. Selection changes also point
 * OnlineHelp at the selected spec's help id or, failing that, at DataFlow's.
 */
package com.jalvelio.platform.app.ui.edit.task.dataflow.editor;

import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.swing.util.mxSwingConstants;
import com.mxgraph.util.mxRectangle;
import com.jalvelio.platform.app.ui.AppUiConfig;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.OnlineHelp;
import com.jalvelio.platform.app.ui.util.SubtitlePanel;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemModel;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.app.ui.util.tree.TreeUtil;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.task.dataflow.DataFlow;
import com.jalvelio.platform.core.node.task.dataflow.DataStep;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Lista de agrupamento dos DataSteps
 */
class DataFlowPalette extends JPanel {

	private JScrollPane jScrollPane1;
	private JTree jTreePalette;

	/**
	 * Item de DataStep
	 */
	private static class DataStepTreeItem extends DefaultTreeItem<TreeItem, Spec> {

		/**
		 * Leaf entry whose value is the Spec; its icon is the spec's default small icon.
		 */
		public DataStepTreeItem(TreeItem parent, Spec spec) {
			super(parent, spec, spec.getDefaultSmallIcon());
		}
	}

	/**
	 * Grupo do DataStep
	 */
	private static class MainGroupPaletteTreeItem extends DefaultTreeItem<TreeItem, String> implements TreeItem {

		/**
		 * Group header entry whose value is the group's display name.
		 */
		public MainGroupPaletteTreeItem(TreeItem treeItem, String group) {
			super(treeItem, group);
		}

	}

	/**
	 * Renderizador
	 */
	private class PaletteTreeItemCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

		private Font plainFont;
		/**
		 * A null boldFont means the fonts haven't been captured yet; both are taken from the first
		 * rendered cell.
		 */
		private Font boldFont = null;

		public PaletteTreeItemCellRenderer() {
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The superclass sets the text and selection colours first; the font and icon are
			// overridden afterwards.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (boldFont == null) {
				plainFont = getFont();
				boldFont = getFont().deriveFont(Font.BOLD);
			}
			// Group rows are bold and have no icon, while step rows use plain text and the item's
			// own icon.
			if (value instanceof MainGroupPaletteTreeItem) {
				setFont(boldFont);
				setIcon(null);
			} else if (value instanceof TreeItem) {
				setFont(plainFont);
				setIcon(((TreeItem) value).getIcon());
			}
			// Unselected rows use the tree's background, so they don't stand out from it.
			setBackgroundNonSelectionColor(tree.getBackground());
			return this;
		}

	}

	/**
	 * Creates new form DataFlowPalette
	 */
	public DataFlowPalette() {
		// Must run before configureScrollPane and initPalette, which use the scroll pane and tree
		// it creates.
		initComponents();
		GuiBuilder.configureScrollPane(jScrollPane1);
		add(new SubtitlePanel("Componentes"), BorderLayout.NORTH);
		initPalette();
	}

	private void initPalette() {
		// Read once, when the palette is built; changing the setting later has no effect on this
		// palette.
		boolean showDeprecatedNodes = AppUiConfig.isShowDeprecatedNodes();

		DefaultTreeItem rootPaletteItem = new DefaultTreeItem();
		DefaultTreeItemModel paletteTreeModel = new DefaultTreeItemModel(rootPaletteItem);
		// Carregar todas as Specs dos DataSteps
		Spec dataFlowSpec = SpecRegistry.get(DataFlow.class);

		for (String group : dataFlowSpec.getEditableChildSpecGroups()) {
			ListMap<Spec> groupSpecs = dataFlowSpec.getEditableChildSpecs(group);
			ListMap<Spec> validDataStepSpecs = new ArrayListMap<>();
			// Verificar quais são DataSteps e se são visíveis
			for (Spec spec : groupSpecs) {
				// A spec is kept only if its main class is a DataStep subtype, and a deprecated
				// one only when showDeprecatedNodes is true.
				if (DataStep.class.isAssignableFrom(spec.getMainClass())
						&& (!spec.isMainClassDeprecated() || showDeprecatedNodes)) {
					validDataStepSpecs.add(spec);
				}
			}
			// Groups left with no entries are skipped, for example a group whose specs are all
			// deprecated while deprecated nodes are hidden.
			if (!validDataStepSpecs.isEmpty()) {
				// Grupo
				String groupName = dataFlowSpec.getGroupName(group);
				MainGroupPaletteTreeItem groupPaletteItem = new MainGroupPaletteTreeItem(rootPaletteItem, groupName);
				rootPaletteItem.addChild(groupPaletteItem);
				// Itens
				for (Spec spec : validDataStepSpecs) {
					DataStepTreeItem specPaletteItem = new DataStepTreeItem(groupPaletteItem, spec);
					groupPaletteItem.addChild(specPaletteItem);
				}
			}
		}

		// Hiding the root while showing root handles makes the groups appear as top-level
		// collapsible nodes.
		jTreePalette.setRootVisible(false);
		jTreePalette.setShowsRootHandles(true);
		jTreePalette.setCellRenderer(new PaletteTreeItemCellRenderer());
		jTreePalette.setModel(paletteTreeModel);

		// Expansion must happen after setModel, since the paths have to exist in the tree's
		// current model.
		for (int i = 0; i < rootPaletteItem.getChildCount(); i++) {
			TreeItem treeItem = rootPaletteItem.getChild(i);
			jTreePalette.expandPath(treeItem.getTreePath());
		}

		// Escutador para o drag na transferencia
		DragGestureListener dragGestureListener = new DragGestureListener() {
			@Override
			public void dragGestureRecognized(DragGestureEvent e) {
				// Only an exact single selection of a step entry starts a drag; group rows and
				// multiple selections are ignored.
				if (jTreePalette.getSelectionCount() == 1
						&& jTreePalette.getLastSelectedPathComponent() instanceof DataStepTreeItem) {
					// Obter o no selecionado da arvore
					DataStepTreeItem dataStepTreeItem = (DataStepTreeItem) jTreePalette.getLastSelectedPathComponent();
					// Criar a célula
					DataStepCell cell = new DataStepCell(0.0, 0.0, dataStepTreeItem.getValue());
					// Configurar o Drag
					mxRectangle bounds = (mxRectangle) cell.getGeometry().clone();
					// The bounds are a clone of the cell's geometry, so later changes to the cell
					// don't alter the transferable's bounds.
					mxGraphTransferable gt = new mxGraphTransferable(new Object[]{cell}, bounds);
					// Efetuar o drag
					e.startDrag(null, mxSwingConstants.EMPTY_IMAGE, new Point(), gt, null);
				}
			}
		};

		// ACTION_COPY means dragging never removes the entry from the palette.
		DragSource dragSource = new DragSource();
		// Associar o objeto e o escutador no Swing drag source
		dragSource.createDefaultDragGestureRecognizer(
				jTreePalette, DnDConstants.ACTION_COPY, dragGestureListener);
	}

	@SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTreePalette = new javax.swing.JTree();

        setMinimumSize(new java.awt.Dimension(200, 50));
        setLayout(new java.awt.BorderLayout());

        jTreePalette.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTreePaletteMousePressed(evt);
            }
        });
        jTreePalette.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                jTreePaletteValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jTreePalette);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }

	private void jTreePaletteValueChanged(javax.swing.event.TreeSelectionEvent evt) {
		// The last selected component is null when the selection is cleared; null fails the
		// instanceof test and falls through to the DataFlow help id.
		TreeItem selectedTreeItem = (TreeItem) jTreePalette.getLastSelectedPathComponent();
		if (selectedTreeItem instanceof DataStepTreeItem) {
			DataStepTreeItem dataStepTreeItem = (DataStepTreeItem) selectedTreeItem;
			// The help id is "node_" followed by the spec id.
			OnlineHelp.setRootID("node_" + dataStepTreeItem.getValue().getId());
		} else {
            // DataFlow
            OnlineHelp.setRootID("node_" + SpecRegistry.get(DataFlow.class).getId());
        }
	}

    private void jTreePaletteMousePressed(java.awt.event.MouseEvent evt) {
        // Delegates to TreeUtil, which expands the clicked node on a left click.
        TreeUtil.expandIfLeftClicked(jTreePalette, evt);
    }
}
