package com.jalvelio.platform.app.ui.edit.task.jobflow;

import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.SubtitlePanel;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemModel;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.app.ui.util.tree.TreeUtil;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.Spec;
import com.jalvelio.platform.core.node.SpecRegistry;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.TaskSubGroup;
import com.jalvelio.platform.core.node.task.jobflow.JobGroup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Lista dos componentes de um JobFlow: o grupo de trabalhos e as tarefas do modelo. Os itens são
 * arrastados para o diagrama como os textos que JobGroupTransferHandler interpreta.
 */
class JobFlowPalette extends JPanel
{
    private final JTree jTreePalette;

    /**
     * Grupo da paleta
     */
    private static class MainGroupPaletteTreeItem extends DefaultTreeItem<TreeItem, String>
    {
        public MainGroupPaletteTreeItem(TreeItem parent, String group)
        {
            super(parent, group);
        }
    }

    /**
     * Item de grupo de trabalhos
     */
    private static class JobGroupPaletteTreeItem extends DefaultTreeItem<TreeItem, Spec>
    {
        public JobGroupPaletteTreeItem(TreeItem parent, Spec spec)
        {
            super(parent, spec, spec.getDefaultSmallIcon());
        }
    }

    /**
     * Item de tarefa, ou de subgrupo de tarefas
     */
    private static class NodePaletteTreeItem extends DefaultTreeItem<TreeItem, Node>
    {
        public NodePaletteTreeItem(TreeItem parent, Node node)
        {
            super(parent, node, node.getIcon(IconType.SMALL));
        }
    }

    private static class PaletteTreeItemCellRenderer extends DefaultTreeCellRenderer
    {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if (value instanceof MainGroupPaletteTreeItem) {
                setFont(tree.getFont().deriveFont(Font.BOLD));
                setIcon(null);
            } else if (value instanceof TreeItem) {
                setFont(tree.getFont());
                setIcon(((TreeItem) value).getIcon());
            }
            setBackgroundNonSelectionColor(tree.getBackground());
            return this;
        }
    }

    public JobFlowPalette()
    {
        super(new BorderLayout());
        setMinimumSize(new java.awt.Dimension(200, 50));

        jTreePalette = new JTree();
        jTreePalette.setRootVisible(false);
        jTreePalette.setShowsRootHandles(true);
        jTreePalette.setCellRenderer(new PaletteTreeItemCellRenderer());
        jTreePalette.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                TreeUtil.expandIfLeftClicked(jTreePalette, evt);
            }
        });

        JScrollPane jScrollPane = new JScrollPane(jTreePalette);
        GuiBuilder.configureScrollPane(jScrollPane);
        add(new SubtitlePanel("Componentes"), BorderLayout.NORTH);
        add(jScrollPane, BorderLayout.CENTER);

        // A drag starts only with one job group or task item selected.
        DragGestureListener dragGestureListener = new DragGestureListener() {
            @Override
            public void dragGestureRecognized(DragGestureEvent e)
            {
                if (jTreePalette.getSelectionCount() == 1) {
                    Object item = jTreePalette.getLastSelectedPathComponent();
                    String tag = null;
                    if (item instanceof JobGroupPaletteTreeItem) {
                        tag = JobTransferHandler.TAG_ADD_GROUP;
                    } else if ((item instanceof NodePaletteTreeItem) && (((NodePaletteTreeItem) item).getValue() instanceof Task)) {
                        tag = JobTransferHandler.TAG_ADD_TASK + ((NodePaletteTreeItem) item).getValue().getId();
                    }
                    if (tag != null) {
                        e.startDrag(DragSource.DefaultCopyDrop, new StringSelection(tag));
                    }
                }
            }
        };

        DragSource dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(jTreePalette, DnDConstants.ACTION_COPY, dragGestureListener);
    }

    /**
     * Carrega o grupo de trabalhos e as tarefas do modelo, com os subgrupos de tarefas como pastas.
     */
    public void loadPalette(Model model)
    {
        DefaultTreeItem rootPaletteItem = new DefaultTreeItem();

        MainGroupPaletteTreeItem controlGroupItem = new MainGroupPaletteTreeItem(rootPaletteItem, "Controle");
        rootPaletteItem.addChild(controlGroupItem);
        controlGroupItem.addChild(new JobGroupPaletteTreeItem(controlGroupItem, SpecRegistry.get(JobGroup.class)));

        MainGroupPaletteTreeItem tasksGroupItem = new MainGroupPaletteTreeItem(rootPaletteItem, "Tarefas");
        rootPaletteItem.addChild(tasksGroupItem);
        addTaskItems(tasksGroupItem, model.getTasks());

        jTreePalette.setModel(new DefaultTreeItemModel(rootPaletteItem));

        for (int i = 0; i < rootPaletteItem.getChildCount(); i++) {
            jTreePalette.expandPath(rootPaletteItem.getChild(i).getTreePath());
        }
    }

    private void addTaskItems(DefaultTreeItem parentItem, Node parentNode)
    {
        for (int i = 0; i < parentNode.getChildren().getCount(); i++) {
            Node child = parentNode.getChildren().get(i);
            if ((child instanceof TaskSubGroup) || (child instanceof Task)) {
                NodePaletteTreeItem item = new NodePaletteTreeItem(parentItem, child);
                parentItem.addChild(item);
                if (child instanceof TaskSubGroup) {
                    addTaskItems(item, child);
                }
            }
        }
    }
}
