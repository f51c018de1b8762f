/*
 * Shows a tree of an entity's pictures and of the picture comparators registered in the model, and
 * opens browser sites for the chosen node. Top-level items fetch their children lazily. Expanding
 * a picture or comparator runs a summaries operation on the engine service for that one node,
 * keyed by model id, entity id and the site's record key value. Each returned info becomes a leaf,
 * whose label is built once from its date and filter names or comparison counts. The Explore
 * button reads the tree selection and, by item type, adds, links, loads and navigates to a new or
 * existing site in the browser.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.browser.Browser;
import com.jalvelio.platform.app.ui.browser.Link;
import com.jalvelio.platform.app.ui.browser.MaximumSitesExceededException;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.app.ui.browser.element.group.PictureCompSearchSite;
import com.jalvelio.platform.app.ui.browser.element.group.PictureRelationsSite;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.app.ui.util.GuiBuilder;
import com.jalvelio.platform.app.ui.util.GuiHelper;
import com.jalvelio.platform.app.ui.util.tree.AbstractLeafTreeItem;
import com.jalvelio.platform.app.ui.util.tree.AbstractTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItem;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemCellRenderer;
import com.jalvelio.platform.app.ui.util.tree.DefaultTreeItemModel;
import com.jalvelio.platform.app.ui.util.tree.TreeItem;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.element.PictureUtil;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.core.runtime.task.GetPictureSummariesOperation;
import com.jalvelio.platform.core.runtime.task.GetPictureSummariesResult;
import com.jalvelio.platform.core.runtime.task.PictureInfo;
import com.jalvelio.platform.core.runtime.task.PictureSummary;
import com.jalvelio.platform.core.runtime.task.deprecated.GetPictureComparatorSummariesOperation;
import com.jalvelio.platform.core.runtime.task.deprecated.GetPictureComparatorSummariesResult;
import com.jalvelio.platform.core.runtime.task.deprecated.PictureComparatorInfo;
import com.jalvelio.platform.core.runtime.task.deprecated.PictureComparatorSummary;
import com.jalvelio.platform.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;

public class PictureRelationsPanel extends JPanel {
	/**
	 * Site this panel belongs to. It supplies the element, the record key value used in every
	 * summaries query, and the browser that receives new sites.
	 */
	private ElementSite elementSite;
	
	/**
	 * Model behind jTreeRelations. Its hidden root holds the picture and comparator items, built
	 * once in initRelationsTree.
	 */
	private DefaultTreeItemModel treeModelRelations;
	/**
	 * Formats the dates in leaf labels. It is created in the constructor before any leaf can be
	 * built.
	 */
	private DateUtil dateUtil;
	
	// Controles visuais
	private JButton jButtonExplore;
	private JScrollPane jScrollPane1;
	private JToolBar jToolBar;
	private JTree jTreeRelations;
	
	/**
	 * Top-level node for one picture of the entity. It always reports itself as a branch, so the
	 * tree shows an expand handle before any children are fetched.
	 */
	private class PictureSummaryTreeItem extends AbstractTreeItem implements TreeItem {
		private Picture picture;
		/**
		 * Null until first asked for, then cached, so the engine is queried at most once per item.
		 */
		private List<PictureInfoTreeItem> children;
		
		public PictureSummaryTreeItem(TreeItem parent, Picture picture) {
			super(parent);
			this.picture = picture;
			children = null;
		}
		
		/**
		 * Fills children on first use by calling loadPictureSummary, which happens when the tree
		 * asks for the child count on expansion. A null summary from a failed load leaves an empty
		 * list that stays cached, and the load is not retried for this item.
		 */
		private List<PictureInfoTreeItem> getChildren() {
			if (children == null) {
				children = new ArrayList<PictureInfoTreeItem>();
				PictureSummary pictureSummary = loadPictureSummary(picture);
				if (pictureSummary != null) {
					for (PictureInfo pictureInfo : pictureSummary.getPictureInfos()) {
						// Passing this item as parent lets each leaf reach the picture through
						// getParent.
						children.add(new PictureInfoTreeItem(this, pictureInfo));
					}
				}
			}
			return children;
		}

		@Override
		public Icon getIcon() {
			return picture.getIcon(IconType.SMALL);
		}
		
		public Picture getPicture() {
			return picture;
		}
		
		@Override
		public String toString() {
			return picture.getName();
		}
		
		@Override
		public boolean isLeaf() {
			return false;
		}

		@Override
		public TreeItem getChild(int index) {
			return getChildren().get(index);
		}

		@Override
		public int getChildCount() {
			return getChildren().size();
		}

		@Override
		public int getIndexOfChild(TreeItem child) {
			return getChildren().indexOf(child);
		}
	}
	
	/**
	 * Leaf for one stored occurrence of a picture. Its label and link name are computed once in
	 * the constructor.
	 */
	private class PictureInfoTreeItem extends AbstractLeafTreeItem implements TreeItem {
		private PictureInfo pictureInfo;
		private String name;
		/**
		 * Holds only the filter names, used as the label of the browser link when this leaf is
		 * explored.
		 */
		private String linkName;
		
		public PictureInfoTreeItem(TreeItem parent, PictureInfo pictureInfo) {
			super(parent);
			this.pictureInfo = pictureInfo;
			StringBuilder strbName = new StringBuilder();
			StringBuilder strbLinkName = new StringBuilder();
			// The label starts with the formatted date, and each filter id is looked up in the
			// picture's filters and appended in brackets. With filters named A and B, the label is
			// the date followed by " [A] [B]" and the link name is "[A] [B]".
			strbName.append(dateUtil.formatDate(pictureInfo.getDate()));
			for (String filterId : pictureInfo.getFilterIds()) {
				// getPicture already works here because super(parent) has stored the parent.
				Filter filter = getPicture().getFilters().getById(filterId);
				strbName.append(" [");
				strbName.append(filter.getName());
				strbName.append("]");
				strbLinkName.append("[");				
				strbLinkName.append(filter.getName());
				strbLinkName.append("] ");
			}
			name = strbName.toString();
			// Drops the trailing space left by the last filter. With no filters the link name
			// stays empty.
			if (strbLinkName.length() > 0) {
				strbLinkName.setLength(strbLinkName.length() - 1);  // Retira último espaço
			}
			linkName = strbLinkName.toString();
		}
		
		public Picture getPicture() {
			// Assumes the parent is a PictureSummaryTreeItem, which holds for leaves created in
			// its getChildren.
			return ((PictureSummaryTreeItem) getParent()).getPicture();
		}

		@Override
		public Icon getIcon() {
			return getParent().getIcon();
		}
		
		public PictureInfo getPictureInfo() {
			return pictureInfo;
		}
		
		public String getLinkName() {
			return linkName;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	/**
	 * Top-level node for one picture comparator. It works like PictureSummaryTreeItem but loads a
	 * comparator summary and builds comparison leaves.
	 */
	private class PictureComparatorSummaryTreeItem extends AbstractTreeItem implements TreeItem {
		private PictureComparator pictureComparator;
		private List<PictureComparatorInfoTreeItem> children;
		
		public PictureComparatorSummaryTreeItem(TreeItem parent, PictureComparator pictureComparator) {
			super(parent);
			this.pictureComparator = pictureComparator;
			children = null;
		}
		
		/**
		 * Uses the same lazy, cached loading as PictureSummaryTreeItem, and a failed load likewise
		 * gives an empty cached list.
		 */
		private List<PictureComparatorInfoTreeItem> getChildren() {
			if (children == null) {
				children = new ArrayList<PictureComparatorInfoTreeItem>();
				PictureComparatorSummary pictureComparatorSummary = 
						loadPictureComparatorSummary(pictureComparator);
				if (pictureComparatorSummary != null) {
					for (PictureComparatorInfo pictureComparatorInfo 
							: pictureComparatorSummary.getInfos()) {
						children.add(
								new PictureComparatorInfoTreeItem(this, pictureComparatorInfo));
					}
				}
			}
			return children;
		}

		@Override
		public Icon getIcon() {
			return pictureComparator.getIcon(IconType.SMALL);
		}
		
		public PictureComparator getPictureComparator() {
			return pictureComparator;
		}
		
		@Override
		public String toString() {
			return pictureComparator.getName();
		}
		
		@Override
		public boolean isLeaf() {
			return false;
		}

		@Override
		public TreeItem getChild(int index) {
			return getChildren().get(index);
		}

		@Override
		public int getChildCount() {
			return getChildren().size();
		}

		@Override
		public int getIndexOfChild(TreeItem child) {
			return getChildren().indexOf(child);
		}
	}
	
	/**
	 * Leaf describing how this record's picture takes part in one comparator, either as the
	 * reference or as a compared picture.
	 */
	private class PictureComparatorInfoTreeItem extends AbstractLeafTreeItem implements TreeItem {
		private PictureComparatorInfo pictureComparatorInfo;
		private String name;
		
		public PictureComparatorInfoTreeItem(TreeItem parent, 
				PictureComparatorInfo pictureComparatorInfo) {
			super(parent);
			this.pictureComparatorInfo = pictureComparatorInfo;
			StringBuilder strb = new StringBuilder();
			// The label is the formatted picture date, the role, the result count and the score.
			// For one reference result it reads "<date> (Referência) - 1 resultado, pontuação
			// <score>". For three compared results it reads "<date> (Comparada) - 3 resultados,
			// pontuação máxima <score>".
			strb.append(dateUtil.formatDate(pictureComparatorInfo.getPictureDate()));
			if (pictureComparatorInfo.isReferencePicture()) {
				strb.append(" (Referência) - ");
			} else {
				strb.append(" (Comparada) - ");
			}
			strb.append(pictureComparatorInfo.getResultCount());
			// Singular wording is used only for exactly one result; zero uses the plural form.
			if (pictureComparatorInfo.getResultCount() == 1) {
				strb.append(" resultado, pontuação ");
			} else {
				strb.append(" resultados, pontuação máxima ");
			}
			strb.append(pictureComparatorInfo.getMaxScore());
			name = strb.toString();
		}
		
		public PictureComparator getPictureComparator() {
			// Assumes the parent is a PictureComparatorSummaryTreeItem, as set in its getChildren.
			return ((PictureComparatorSummaryTreeItem) getParent()).getPictureComparator();
		}

		@Override
		public Icon getIcon() {
			return getParent().getIcon();
		}
		
		public PictureComparatorInfo getPictureComparatorInfo() {
			return pictureComparatorInfo;
		}

		@Override
		public String toString() {
			return name;
		}
	}
	
	/**
	 * initComponents must run before initRelationsTree, because that method configures
	 * jTreeRelations, which initComponents creates.
	 */
	public PictureRelationsPanel(ElementSite elementSite) {
		this.elementSite = elementSite;
		this.dateUtil = new DateUtil();
		initComponents();
		
		GuiBuilder.configureToolBar(jToolBar);
		
		initRelationsTree();
	}
	
	/**
	 * Asks the engine for the summary of one picture of the current record and returns the first
	 * entry of the result. The wait cursor shows during the call and is restored in finally, also
	 * on failure. Any exception is shown to the user and yields null, which the tree item treats
	 * as no children.
	 */
	private PictureSummary loadPictureSummary(Picture picture) {
		try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Entity entity = (Entity) elementSite.getElement();
			// The query is keyed by model id, entity id and the site's record key value, and
			// restricted to this picture's id.
			GetPictureSummariesOperation operation = new GetPictureSummariesOperation(
					elementSite.getBrowser().getContext().getModel().getId(),
					entity.getId(), elementSite.getElementData().getKeyValue(),
					Collections.singleton(picture.getId()));
			GetPictureSummariesResult result = (GetPictureSummariesResult) 
					elementSite.getBrowser().getContext().getEngineService()
					.executeOperation(operation);
			return result.getPictureSummaries().get(0);			
		} catch (Exception ex) {
			GuiHelper.showError(this, ex);
			return null;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Follows the same pattern as loadPictureSummary for one picture comparator: wait cursor,
	 * one-id query, first summary returned, and null after an error shown to the user.
	 */
	private PictureComparatorSummary loadPictureComparatorSummary(
			PictureComparator pictureComparator) {
		try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Entity entity = (Entity) elementSite.getElement();
            GetPictureComparatorSummariesOperation operation = 
            		new GetPictureComparatorSummariesOperation(
            				elementSite.getBrowser().getContext().getModel().getId(),
            				entity.getId(), elementSite.getElementData().getKeyValue(), 
            				Collections.singleton(pictureComparator.getId()));
			GetPictureComparatorSummariesResult result = (GetPictureComparatorSummariesResult) 
					elementSite.getBrowser().getContext().getEngineService()
					.executeOperation(operation);
			return result.getPictureComparatorSummaries().get(0);			
		} catch (Exception ex) {
			GuiHelper.showError(this, ex);
			return null;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Builds the tree once, with picture items first and comparator items after, under a hidden
	 * root. An element that is not an Entity gives an empty root. An error is shown to the user,
	 * and if it occurs before setModel the JTree keeps its previous model and settings.
	 */
	private void initRelationsTree() {
		try {
			Element element = elementSite.getElement();
			
			DefaultTreeItem root = new DefaultTreeItem("Root");
			treeModelRelations = new DefaultTreeItemModel(root);			
			
			if (element instanceof Entity) {
				// Relações de foto
				Entity entity = (Entity) element;
				for (Picture picture : PictureUtil.getEntityPictures(entity)) {
					root.addChild(new PictureSummaryTreeItem(root, picture));
				}
				// Relações de comparação de foto
				for (PictureComparator pictureComparator : elementSite.getBrowser().getContext().getModel()
						.getNodeRegistry().getNodes(PictureComparator.class)) {
					// Comparators come from the model's node registry, so the same list appears
					// for any entity of the model. Their summaries are still queried for this
					// record.
					root.addChild(new PictureComparatorSummaryTreeItem(root, pictureComparator));
				}
			}
			
			// Hiding the root while showing handles makes the top-level items appear as expandable
			// roots.
			jTreeRelations.setRootVisible(false);
			jTreeRelations.setShowsRootHandles(true);
			jTreeRelations.setCellRenderer(new DefaultTreeItemCellRenderer());
			jTreeRelations.setModel(treeModelRelations);
		} catch (Exception ex) {
			GuiHelper.showError(this, ex);
		}
	}
	
	/**
	 * Acts on the last selected node by type. It opens a picture relations site, opens or reuses
	 * the element site of a stored picture record, or opens a comparator result site. No
	 * selection, or a node without an explore action such as a top-level comparator, gives a
	 * warning. Exceeding the browser's site limit is reported as a warning, and other exceptions
	 * as errors.
	 */
	private void exploreSelectedItem() {
		try {
			TreeItem selectedItem = (TreeItem) jTreeRelations.getLastSelectedPathComponent();
			if (selectedItem != null) {
				if (selectedItem instanceof PictureSummaryTreeItem) {
					Browser browser = elementSite.getBrowser();
					PictureSummaryTreeItem pictureRelationTreeItem = (PictureSummaryTreeItem) selectedItem;
					PictureRelationsSite pictureRelationsSite = new PictureRelationsSite(
							pictureRelationTreeItem.getPicture(), elementSite.getElementData().getKeyValue());
					// The new site is added under this site and linked from it, then loaded before
					// navigation.
					browser.addSite(pictureRelationsSite, elementSite, 1);
					browser.addLink(new Link(elementSite, pictureRelationsSite));
					browser.loadSite(pictureRelationsSite.getId());
					browser.goTo(pictureRelationsSite);
				} else if (selectedItem instanceof PictureInfoTreeItem) {					
					Browser browser = elementSite.getBrowser();
					PictureInfoTreeItem pictureInfoTreeItem = (PictureInfoTreeItem) selectedItem;
					
					// The site id is derived from the picture and the stored record's key value.
					// Looking it up first reuses a site already open for that record instead of
					// adding a second one.
					String siteId = ElementSite.getId(pictureInfoTreeItem.getPicture(), 
							pictureInfoTreeItem.getPictureInfo().getKeyValue());
					ElementSite pictureSite = (ElementSite) browser.getSite(siteId);
					if (pictureSite == null) {
						pictureSite = new ElementSite(pictureInfoTreeItem.getPicture(), 
								pictureInfoTreeItem.getPictureInfo().getKeyValue());
						browser.addSite(pictureSite, elementSite, 1);
						browser.loadSite(pictureSite.getId());
					}
					
					// A link is added on every explore, also when the site was reused, and is
					// labelled with the leaf's filter names.
					browser.addLink(new Link(elementSite, pictureSite, pictureInfoTreeItem.getLinkName()));
					browser.goTo(pictureSite);
				} else if (selectedItem instanceof PictureComparatorInfoTreeItem) {
					Browser browser = elementSite.getBrowser();
					PictureComparatorInfoTreeItem pictureCompInfoTreeItem 
						= (PictureComparatorInfoTreeItem) selectedItem;						

					Site site = null;
					// The reference role opens a search-results site, and the compared role opens
					// a site for that compared picture. Both are keyed by the picture key value
					// from the info.
					if (pictureCompInfoTreeItem.getPictureComparatorInfo().isReferencePicture()) {
						// Tela para visualizar resultados de referência.
						site = new PictureCompSearchSite(
								pictureCompInfoTreeItem.getPictureComparator(), 
								pictureCompInfoTreeItem.getPictureComparatorInfo().getPictureKeyValue());
					} else {
						// Tela para visualizar resultados associados a uma foto comparada.
						site = new PictureCompSite(
								pictureCompInfoTreeItem.getPictureComparator(), 
								pictureCompInfoTreeItem.getPictureComparatorInfo().getPictureKeyValue());
					}
					browser.addSite(site, elementSite, 1);
					browser.addLink(new Link(elementSite, site));
					browser.goTo(site);
					browser.loadSite(site.getId());
				} else {
					GuiHelper.showWarning(this, "O item selecionado não suporta a operação " +
							"'Explorar'.");
				}
			} else {
				GuiHelper.showWarning(this, "Selecione um relacionamento a ser explorado.");
			}
		} catch (MaximumSitesExceededException ex) {
			GuiHelper.showWarning(this, ex);
		} catch (Exception ex) {
			GuiHelper.showError(this, ex);
		}
	}

	/**
	 * Puts a non-floating toolbar with the Explore button at the top and the scrollable tree in
	 * the centre.
	 */
	private void initComponents() {
        jToolBar = new JToolBar();
        jButtonExplore = new JButton();
        jScrollPane1 = new JScrollPane();
        jTreeRelations = new JTree();

        setLayout(new BorderLayout());

        jToolBar.setFloatable(false);

        jButtonExplore.setIcon(AppUiIcons.EXPLORE);
        jButtonExplore.setText("Explorar");
        jButtonExplore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonExploreActionPerformed(evt);
            }
        });
        jToolBar.add(jButtonExplore);

        add(jToolBar, BorderLayout.PAGE_START);

        jScrollPane1.setViewportView(jTreeRelations);

        add(jScrollPane1, BorderLayout.CENTER);
    }

    private void jButtonExploreActionPerformed(ActionEvent evt) {
    	exploreSelectedItem();
    }
}
