package com.jalvelio.platform.app.model.browser;

import com.mxgraph.model.mxGeometry;
import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.swing.util.mxSwingConstants;
import com.mxgraph.util.mxRectangle;
import com.jalvelio.platform.app.ui.browser.BrowserContext;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.OnlineHelp;
import com.jalvelio.platform.app.ui.util.SubtitlePanel;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemModel;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.app.ui.util.tree.TreeUtil;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.EntitySubGroup;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Painel de componentes que podem ser arrastados para o browser.
 * 
 */
class BrowserPalette extends JPanel {
    
    /* Painel de paletas */
    private JScrollPane jScrollPane;
    
    /* Paleta de componentes */
    private JTree jTreePalette;
    
    /* Browser context */
    private BrowserContext browserContext;    
    

    /**
     * Construtor da classe.
     * 
     * @param browserContext
     */
    public BrowserPalette(BrowserContext browserContext) {
        
        /* Inicializa componentes */
        initComponents();
        // The scroll pane and tree exist only after initComponents, so this call must follow it.
        // The browser context must also be assigned before initPalette, which reads the model
        // through it.
        GuiBuilder.configureScrollPane(jScrollPane);
        
        /* Inicializa o browser context */
        this.browserContext = browserContext;
        
        /* Insere os títulos e dados */
        add(new SubtitlePanel("Componentes"), BorderLayout.NORTH);
        
        /* Inicializa a paleta */
        initPalette();        
    }
        
    /**
     * Inicializa a paleta
     */
    private void initPalette() {
        
        /* Cria o item raiz da palette */
        DefaultTreeItem rootPaletteItem = new DefaultTreeItem();        
        
        /* Cria o modelo da árvore */
        DefaultTreeItemModel paletteTreeModel = new DefaultTreeItemModel(rootPaletteItem);
       
        /* --- Cria palette para entidades --- */
        
        /* Cria a palette */
        DefaultTreeItem entitiesPaletteItem = new MainGroupPaletteTreeItem(rootPaletteItem, "Pesquisa de Entidade", "info_Browser_EntitySearch", AppUiIcons.FIND);
        // Entity branch: subgroups become plain DefaultTreeItem folders, which are not
        // PaletteTreeItem and so can't be dragged. Only Entity children become draggable leaves,
        // and other node types are skipped.
        rootPaletteItem.addChild(entitiesPaletteItem);
        
        /* Cria os itens filhos recursivamente */
        addChildEntitiesPalette(browserContext.getModel().getEntities(), entitiesPaletteItem);

        /* --- Cria palette para figuras --- */
        
        /* Cria a palette */
        DefaultTreeItem picturesPaletteItem = new MainGroupPaletteTreeItem(rootPaletteItem, "Pesquisa de Fotografia", "info_Browser_PictureSearch", AppUiIcons.FIND);
        // Pictures are listed flat, in the order the model returns them, with no subgroup folders.
        rootPaletteItem.addChild(picturesPaletteItem);
        
        /* Cria os itens filhos */
        for (Picture picture : browserContext.getModel().getPictures()) {                        
            
            /* Cria item */
            PicturePaletteTreeItem picturePaletteItem = new PicturePaletteTreeItem(picturesPaletteItem, picture);
            
            /* insere na lista de filhos */
            picturesPaletteItem.addChild(picturePaletteItem);
        }
        
        /* --- Cria a palette para grupo de elementos --- */
        
        /* Cria a palette */
        DefaultTreeItem groupViewsPaletteItem = new MainGroupPaletteTreeItem(rootPaletteItem, "Vis\u00e3o Agrupada", "info_Browser_GroupView", AppUiIcons.GROUP_SEARCH);
        // The group view branch mirrors the entity tree, with the same folders and entities. Its
        // leaves are GroupViewPaletteTreeItem, so dropping one creates a GROUP_VIEW cell instead
        // of an ELEMENT_SEARCH one.
        rootPaletteItem.addChild(groupViewsPaletteItem);
        
        /* Cria os itens filhos recursivamente */
        addChildGroupViewsPalette(browserContext.getModel().getEntities(), groupViewsPaletteItem);
        
        /* Atribui à árvore */
        jTreePalette.setRootVisible(false);
        // The root is hidden, so root handles are needed to expand and collapse the three
        // top-level groups.
        jTreePalette.setShowsRootHandles(true);
        // The palette is built once here. Nothing in this class rebuilds the tree from the model
        // afterwards. The model goes in before the renderer, which casts every value to TreeItem.
        jTreePalette.setModel(paletteTreeModel);        
        jTreePalette.setCellRenderer(new PaletteTreeItemCellRenderer());
        
        /* Cria listener de inicio de arrastamento */
        DragGestureListener dragGestureListener = new DragGestureListener() {
            // A drag starts only when exactly one item is selected and it is a PaletteTreeItem.
            // Subgroup folders and multiple selections never start a drag.
            public void dragGestureRecognized(DragGestureEvent e) {
                
                /* Verifica se existe um item selecionado e se é valido */
                if (jTreePalette.getSelectionCount() == 1 && jTreePalette.getLastSelectedPathComponent() instanceof PaletteTreeItem) {
                                        
                    /* obtém item selecionado */
                    PaletteTreeItem treeItem = (PaletteTreeItem) jTreePalette.getLastSelectedPathComponent();
                    
                    /* Cria geometria */
                    mxGeometry geometry = new mxGeometry(0, 0, 32, 32);
                    
                    /* Cria a cell para o site */
                    SiteCell cell = null;
                    
                    // Each palette item becomes a site-less RoundedBoxSiteCell carrying the
                    // element name, a cell Type and the element id. The target uses these to
                    // create the real site.
                    if (treeItem instanceof EntityPaletteTreeItem) {
                        
                        EntityPaletteTreeItem entityPaletteTreeItem = (EntityPaletteTreeItem) treeItem;
                        
                        cell = new RoundedBoxSiteCell(entityPaletteTreeItem.getValue().getName(), RoundedBoxSiteCell.Type.ELEMENT_SEARCH, entityPaletteTreeItem.getValue().getId());                        
                    }
                    else if (treeItem instanceof PicturePaletteTreeItem) {
                        
                        PicturePaletteTreeItem picturePaletteTreeItem = (PicturePaletteTreeItem) treeItem;
                        
                        // Pictures produce the same ELEMENT_SEARCH type as entities; only the id
                        // tells them apart.
                        cell = new RoundedBoxSiteCell(picturePaletteTreeItem.getValue().getName(), RoundedBoxSiteCell.Type.ELEMENT_SEARCH, picturePaletteTreeItem.getValue().getId());                        
                    }
                    else if (treeItem instanceof PictureCompPaletteTreeItem) {
                        
                        PictureCompPaletteTreeItem pictureCompPaletteTreeItem = (PictureCompPaletteTreeItem) treeItem;
                        
                        // Picture comparator items map to PICTURE_COMPARISON.
                        cell = new RoundedBoxSiteCell(pictureCompPaletteTreeItem.getValue().getName(), RoundedBoxSiteCell.Type.PICTURE_COMPARISON, pictureCompPaletteTreeItem.getValue().getId());                        
                    }
                    else if (treeItem instanceof GroupViewPaletteTreeItem) {
                        
                        GroupViewPaletteTreeItem groupViewPaletteTreeItem = (GroupViewPaletteTreeItem) treeItem;
                        
                        // Group view items carry the same Entity value as entity items, but map to
                        // GROUP_VIEW.
                        cell = new RoundedBoxSiteCell(groupViewPaletteTreeItem.getValue().getName(), RoundedBoxSiteCell.Type.GROUP_VIEW, groupViewPaletteTreeItem.getValue().getId());                        
                    }                    
                    
                    if (cell == null) {
                        return;
                    }
                    
                    /*Cria uma tranferível utilizando a célula do item como elemento e a
                      geometria informada */                                        
                    mxRectangle rectangle = (mxRectangle) geometry.clone();                    
                    // The transfer bounds are a 32x32 clone of the geometry at the origin. The
                    // cell's own geometry is 24x24.
                    mxGraphTransferable transfer = new mxGraphTransferable(new Object[]{ cell }, rectangle);
                    
                    /* Executa o arrastamento */
                    e.startDrag(null, mxSwingConstants.EMPTY_IMAGE, new Point(), transfer, null);
                }
            }
        };
        
        
        /* Cria arrastador */
        DragSource dragSource = new DragSource();
        // Only copy is offered, so dragging leaves the palette unchanged. The recognizer binds the
        // listener to this tree.
        dragSource.createDefaultDragGestureRecognizer(jTreePalette, DnDConstants.ACTION_COPY, dragGestureListener);
    }
    
    /**
     * Cria itens de palette a partir de um nó base.
     *      
     */    
    private void addChildEntitiesPalette(Node parentNode, DefaultTreeItem parentTreeItem) {
        
        /* Obtém quantidade de filhos */
        int childCount = parentNode.getChildren().getCount();
        
        /* Cria itens para os filhos */
        for (int i = 0; i < childCount; i++) {
            
            /* Obtém o filho de acordo com o índice */
            Node node = parentNode.getChildren().get(i);
            
            /* Verifica se é uma entidade */
            if (node instanceof Entity) {
                
                /* Cria o item */
                EntityPaletteTreeItem entityPaletteItem = new EntityPaletteTreeItem(parentTreeItem, (Entity) node);
                
                /* adiciona à lista */
                parentTreeItem.addChild(entityPaletteItem);
            }
            /* Verifica se é um sub-grupo de entidades */
            else if (node instanceof EntitySubGroup) {
                
                /* Cria um item de nó */
                DefaultTreeItem subGroupTreeItem = new DefaultTreeItem(parentTreeItem, node.getName(), node.getIcon(IconType.SMALL));
                                
                /* Adiciona à lista */
                parentTreeItem.addChild(subGroupTreeItem);
                
                /* Adiciona filhos recursivamente */
                addChildEntitiesPalette(node, subGroupTreeItem);
            }
        }
    }
    
    /**
     * Cria itens de palette para elementos agrupados a partir de um nó base.
     *      
     */    
    private void addChildGroupViewsPalette(Node parentNode, DefaultTreeItem parentTreeItem) {
        
        /* Obtém quantidade de filhos */
        int childCount = parentNode.getChildren().getCount();
        
        /* Cria itens para os filhos */
        for (int i = 0; i < childCount; i++) {
            
            /* Obtém o filho de acordo com o índice */
            Node node = parentNode.getChildren().get(i);
            
            /* Verifica se é uma entidade */
            if (node instanceof Entity) {
                
                /* Cria o item */
                GroupViewPaletteTreeItem groupViewPaletteItem = new GroupViewPaletteTreeItem(parentTreeItem, (Entity) node);
                
                /* adiciona à lista */
                parentTreeItem.addChild(groupViewPaletteItem);
            }
            /* Verifica se é um sub-grupo de entidades */
            else if (node instanceof EntitySubGroup) {
                
                /* Cria um item de nó */
                DefaultTreeItem subGroupTreeItem = new DefaultTreeItem(parentTreeItem, node.getName(), node.getIcon(IconType.SMALL));
                                
                /* Adiciona à lista */
                parentTreeItem.addChild(subGroupTreeItem);
                
                /* Adiciona filhos recursivamente */
                addChildGroupViewsPalette(node, subGroupTreeItem);
            }
        }
    }    
    
    /**
     * Inicializa compontens da palette.
     * 
     */
    private void initComponents() {
        
        // Both fields are created here, before the constructor configures the scroll pane and
        // initPalette fills the tree.
        jScrollPane = new JScrollPane();
        jTreePalette = new JTree();

        /* Define tamanho mínimo */
        setMinimumSize(new Dimension(200, 50));

        /* Define layout */
        setLayout(new BorderLayout());

        /* Árvore de componentes */
        jTreePalette.addMouseListener(new MouseAdapter() {
            public void mousePressed(final MouseEvent evt) {
                jTreePaletteMousePressed(evt);
            }
        });
        jTreePalette.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent evt) {
                // Every selection change updates the online help topic.
                jTreePaletteValueChanged(evt);
            }
        });

        /* Define a visão da árvore */
        jScrollPane.setViewportView(jTreePalette);

        /* Acrescenta painel */
        add(jScrollPane, BorderLayout.CENTER);        
    }
    
    /**
     * Expande o item clicado.
     * 
     * 
     */
    private void jTreePaletteMousePressed(MouseEvent evt) {

        /* Delega ao utilitário de árvore */
        TreeUtil.expandIfLeftClicked(jTreePalette, evt);
    }
    
    /**
     * Altera o ID da ajuda online de acordo com o novo nó selecionado.
     * 
     * 
     */
    private void jTreePaletteValueChanged(TreeSelectionEvent evt) {        
        
        /* obtém item selecionado */
        TreeItem selectedTreeItem = (TreeItem) jTreePalette.getLastSelectedPathComponent();
        
        /* Verifica se é instancia correta */
        if (selectedTreeItem instanceof PaletteTreeItem) {
            
            // Main group headers and their leaves return the same help ID, so a group and its
            // items open the same topic.
            OnlineHelp.setRootID(((PaletteTreeItem) selectedTreeItem).getHelpID());
        }
        else {
        
            // An empty selection (null), subgroup folders and any other non-palette item all fall
            // back to this ID.
            OnlineHelp.setRootID("blank");
        }
    }
    
    /**
     * Item de palette que é selecionável.
     * 
     */  
    private interface PaletteTreeItem extends TreeItem {
        
        /**
         * Obtém o ID utilizado para obter a ajuda online.
         * 
         * @return
         */
        public String getHelpID();
    }
    
    /**
     * Item de grupo principal de palette.
     * 
     */    
    private class MainGroupPaletteTreeItem extends DefaultTreeItem<TreeItem, String> implements TreeItem, PaletteTreeItem {
        
        /**
         * Fixed at construction; entity, picture and group view leaves instead return a constant
         * per class.
         */
        private String helpID;
        
        public MainGroupPaletteTreeItem(TreeItem parentItem, String text, String helpID, Icon icon) {
        
            super(parentItem, text, icon);
            
            this.helpID = helpID;
        }

        public String getHelpID() {
            return helpID;
        }  
    }
    
    /**
     * Item de representação de entidade em palette.
     * 
     */    
    private class EntityPaletteTreeItem extends DefaultTreeItem<TreeItem, Entity> implements TreeItem, PaletteTreeItem {
        
        public EntityPaletteTreeItem(TreeItem parentItem, Entity entity) {
        
            super(parentItem, entity, entity.getIcon(IconType.SMALL));
        }

        public String getHelpID() {
            // This matches the ID of the entity search group header.
            return "info_Browser_EntitySearch";
        }        
    }
    
    /**
     * Item de representação de visão agrupada de elementos em palette.
     * 
     */    
    private class GroupViewPaletteTreeItem extends DefaultTreeItem<TreeItem, Entity> implements TreeItem, PaletteTreeItem {
        
        public GroupViewPaletteTreeItem(TreeItem parentItem, Entity entity) {
        
            super(parentItem, entity, entity.getIcon(IconType.SMALL));
        }

        public String getHelpID() {
            // This matches the ID of the group view header.
            return "info_Browser_GroupView";
        }        
    }
    
    /**
     * Item de representação de figura em palette.
     * 
     */    
    private class PicturePaletteTreeItem extends DefaultTreeItem<TreeItem, Picture> implements TreeItem, PaletteTreeItem {
        
        public PicturePaletteTreeItem(TreeItem parentItem, Picture picture) {
        
            super(parentItem, picture, picture.getIcon(IconType.SMALL));
        }

        public String getHelpID() {
            // This matches the ID of the picture search header.
            return "info_Browser_PictureSearch";
        }        
    }
    
    /**
     * Item de comparador de figuras em palette.
     * 
     */    
    private class PictureCompPaletteTreeItem extends DefaultTreeItem<TreeItem, PictureComparator> implements TreeItem, PaletteTreeItem {
        
        public PictureCompPaletteTreeItem(TreeItem parentItem, PictureComparator pictureComparator) {
        
            super(parentItem, pictureComparator, pictureComparator.getIcon(IconType.SMALL));
        }

        public String getHelpID() {
            // This is the same ID used when nothing selectable is selected.
            return "blank";
        }        
    }
    
    /**
     * Personalizador de cada item da árvore.
     * 
     */    
    private class PaletteTreeItemCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
        
        /* Fontes que serão utilizadas para formatação dos itens */
        private Font boldFont = null;
        /**
         * Captured on the first render together with boldFont. A null boldFont marks the fonts as
         * not yet taken.
         */
        private Font plainFont;
        
        /**
         * Construtor.
         * 
         */
        public PaletteTreeItemCellRenderer() {}
        
        /**
         * The same component is reused for every row, so the font and icon are set again on each
         * call.
         */
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean hasFocus) {
            
            /* Inicializa o renderer */
            super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);
            
            /* obter fontes para renderização */
            if (boldFont == null) {
            
                /* Fonte plain */
                plainFont = getFont();
                
                /* Fonte em negrito */
                boldFont = getFont().deriveFont(Font.BOLD);
            }
            
            /* Define a fonte de acordo com o conteúdo */
            if (value instanceof TreeItem) {
                
                /* Verifica se é  um grupo principal */
                if (value instanceof MainGroupPaletteTreeItem) {
                    // Only the top-level group headers are bold.
                    setFont(boldFont);
                }
                else {
                
                    /* Altera para fonte "plain" */
                    setFont(plainFont);
                }
            }
            
            /* Realiza a customização da árvore */
            setIcon(((TreeItem) value).getIcon());
            // Unselected rows use the tree's own background, so they don't show the renderer's
            // default colour.
            setBackgroundNonSelectionColor(tree.getBackground());
            
            /* Retorna o componente */
            return this;
        }
    }
}
