/*
 * Keeps the browser's sites and links as cells on one BrowserGraph, indexed in siteCells by site
 * id and in linkCells by source id followed by target id. A new site is placed either relative to
 * an anchor site (below it, shifted sideways by gap columns) or at a given point, and may then be
 * pushed down until it overlaps no other cell. Every added site gets the shared listener, which
 * restyles its cell on status changes and marks it in updatedSiteCells. updateAutoLinks later
 * pairs marked sites with others in SUCCESS status to create or replace dynamic links, then clears
 * the marks. Removing a site first bridges its directional incoming and outgoing links.
 */
package com.jalvelio.platform.app.model.browser;

import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxUtils;
import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.browser.Browser;
import com.jalvelio.platform.app.ui.browser.BrowserContext;
import com.jalvelio.platform.app.ui.browser.Link;
import com.jalvelio.platform.app.ui.browser.MaximumSitesExceededException;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.app.ui.browser.SiteEvent;
import com.jalvelio.platform.app.ui.browser.SiteListener;
import com.jalvelio.platform.app.ui.browser.element.group.ElementSearchSite;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.EventStatus;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Browser implementation.
 * <p/>
 */
class BrowserImpl extends Browser {
	
	/**
	 * checkMaxSites refuses a new site once this many cells are held.
	 */
	public static final int MAX_SITES = 500;
	/**
	 * Overlap tests treat every cell as 120 wide and 10 taller than it is. A cell placed below
	 * another starts 10 + 5 = 15 units under its bottom, and each gap step shifts right by 120 +
	 * 15 = 135.
	 */
	public static final int CELL_VIRTUAL_WIDTH = 120;
	public static final int CELL_VIRTUAL_HEIGHT_INCREMENT = 10;
	public static final int CELL_VERTICAL_SEPARATOR = 5;
	public static final int CELL_HORIZONTAL_SEPARATOR = 15; 

	private BrowserGraph graph;
	private Map<String, SiteCell> siteCells;
	/**
	 * Cells added, refreshed, or whose status changed since the last updateAutoLinks; that method
	 * consumes and clears it.
	 */
	private Map<String, SiteCell> updatedSiteCells;
	/**
	 * Keyed by source site id concatenated with target site id, the same string getLinkCell,
	 * removeLink and updateAutoLink build.
	 */
	private Map<String, LinkCell> linkCells;
	private BrowserContextImpl browserContext;
	private SiteListener siteListener;
	/**
	 * Only stored and returned here, for callers that track where the next site should go.
	 */
	private Point addPoint;
	
	public BrowserImpl(BrowserContextImpl browserContext, BrowserGraph graph) {
		this.browserContext = browserContext;
		this.graph = graph;
		this.siteCells = new HashMap<>();
		this.updatedSiteCells = new HashMap<>();
		this.linkCells = new HashMap<>();
		this.addPoint = null;
		// One listener is shared by every site. Style and value are changed inside one model
		// update so the cell is redrawn once. The cell is then marked for auto-link recomputation.
		// Sites without a cell here are ignored.
		siteListener = new SiteListener() {
			@Override
			public void statusChanged(SiteEvent e) {
				Site site = e.getSite();
				SiteCell siteCell = getSiteCell(site);
				if (siteCell != null) {
					graph.getModel().beginUpdate();
			    	graph.getModel().setStyle(siteCell, siteCell.formatStyle());
					graph.getModel().setValue(siteCell, siteCell.formatValue());
			    	graph.getModel().endUpdate();
					updatedSiteCells.put(siteCell.getKey(), siteCell);
				}
			}
		};
	}
	
	public Point getAddPoint() {
		return addPoint;
	}
	
	public void setAddPoint(Point addPoint) {
		this.addPoint = addPoint;
	}
	
	public BrowserContext getBrowserContext() {
		return browserContext;
	}
	
	public BrowserGraph getGraph() {
		return graph;
	}

	@Override
	public Site getSite(String siteId) {
		SiteCell cell = siteCells.get(siteId);
		if (cell != null) {
			return cell.getSite();
		} else {
			return null;
		}
	}

	/**
	 * As pesquisas de entidade e de fotografia têm células próprias.
	 */
	private static SiteCell newRoundedBoxSiteCell(Site site) {
		if (site instanceof ElementSearchSite) {
			Element element = ((ElementSearchSite) site).getElement();
			if (element instanceof Entity)
				return new EntitySearchSiteCell(site);
			if (element instanceof Picture)
				return new PictureSearchSiteCell(site);
		}
		// Rounded-box sites that are neither entity nor picture searches get the plain rounded box
		// cell.
		return new RoundedBoxSiteCell(site);
	}

	private SiteCell getSiteCell(Site site) {
		return siteCells.get(site.getId());
	}
	
	private LinkCell getLinkCell(Link link) {
		return linkCells.get(link.getSource().getId() + link.getTarget().getId());
	}

	@Override
	public void goTo(Site site) {
		SiteCell cell = siteCells.get(site.getId());
		if (cell != null) {
			// Selecting the cell is the whole navigation; sites without a cell are ignored.
			graph.setSelectionCell(cell);
		}
	}
	
	private void checkMaxSites() throws MaximumSitesExceededException {
		// Uses >=, so with 499 cells one more is accepted, and with 500 every further add throws.
		if (siteCells.size() >= MAX_SITES) {
			throw new MaximumSitesExceededException();
		}
	}
	
	@Override
	public void addSite(Site site, Site nextToSite, int gap) throws MaximumSitesExceededException {
		// All checks run before a cell is built, so a rejected call leaves the graph untouched.
		checkMaxSites();
		if (gap < 0)
			throw new IllegalArgumentException("Gap must be non negative.");
		if (siteCells.containsKey(site.getId()))
			throw new IllegalArgumentException("A site with the same id already exists.");
		// Without an explicit anchor, the first selected site cell serves as one; with neither,
		// the cell keeps its own default geometry.
		if (nextToSite == null && getSelectedSiteCell() != null) {
			nextToSite = getSelectedSiteCell().getSite();
		}
		SiteCell cell = null;		
		switch (site.getShape()) {
			case ICON: 
				cell = new IconSiteCell(site);
				break;
			case ROUNDED_BOX:
				cell = newRoundedBoxSiteCell(site);
				break;
			default:
				throw new RuntimeException("Unsupported SiteShape: " + site.getShape());
		}		
		if (nextToSite != null) {
			// nextToSite must already have a cell in this browser.
			SiteCell nextToCell = siteCells.get(nextToSite.getId());
			mxGeometry nextToGeometry = nextToCell.getGeometry();
			mxGeometry geometry = cell.getGeometry();
			// Example: anchor at x=100 with width 80, new cell width 40, gap 2 gives x = 100 + 20
			// + 2*135 = 390; gap 0 centres the new cell under the anchor.
			double x = nextToGeometry.getX()
					+ (nextToGeometry.getWidth() - cell.getGeometry().getWidth()) / 2.0
					+ gap * (CELL_VIRTUAL_WIDTH + CELL_HORIZONTAL_SEPARATOR);
			geometry.setX(x);
			double y = nextToGeometry.getY() + nextToGeometry.getHeight() + CELL_VIRTUAL_HEIGHT_INCREMENT + CELL_VERTICAL_SEPARATOR;
			geometry.setY(y);
			// The new cell is not in the graph yet, so it cannot collide with itself while being
			// pushed down.
			moveGeometryToEmptyLocation(geometry);
		}
		graph.addCell(cell);
		addSiteCell(cell);
	}
	
	public void addSite(Site site, Point location) throws MaximumSitesExceededException {
		// Places exactly at the point, without any overlap check.
		addSite(site, location, false);
	}

	public void addSite(Site site, Point location, boolean moveToEmptyLocation) throws MaximumSitesExceededException {
		checkMaxSites();
		// Unlike the anchored overload, a duplicate id is silently skipped. checkMaxSites still
		// runs first, so a full browser throws even for a duplicate.
		if (!siteCells.containsKey(site.getId())) {
			SiteCell cell = null;		
			switch (site.getShape()) {
				case ICON: 
					cell = new IconSiteCell(site);
					break;
				case ROUNDED_BOX:
					cell = newRoundedBoxSiteCell(site);
					break;
				default:
					throw new RuntimeException("Unsupported SiteType: " + site.getShape());
			}
			// The location is the cell's top centre: x is moved left by half the cell width.
			cell.getGeometry().setX(location.getX() - (cell.getGeometry().getWidth() / 2.0));
			cell.getGeometry().setY(location.getY());
			if (moveToEmptyLocation) 
				moveGeometryToEmptyLocation(cell.getGeometry());
			graph.addCell(cell);
			addSiteCell(cell);
		}
	}
	
	/**
	 * Browser algorithm: moves geometry down until it no longer overlaps an existing cell.
	 * 
	 * @param geometry
	 */
	private void moveGeometryToEmptyLocation(mxGeometry geometry) {
		// Each hit moves the geometry to 15 units below the blocking cell's bottom and tests again
		// against every vertex. Movement is only downward, and the loop ends at the first position
		// with no overlap.
		SiteCell existentCell = getSiteCellAt(geometry);
		while (existentCell != null) {
			mxGeometry existentGeometry = existentCell.getGeometry();
			double y = existentGeometry.getY() + existentGeometry.getHeight() + CELL_VIRTUAL_HEIGHT_INCREMENT + CELL_VERTICAL_SEPARATOR;
			geometry.setY(y);
			existentCell = getSiteCellAt(geometry);
		}
	}
		
	public void addSiteCell(SiteCell cell) {
		siteCells.put(cell.getKey(), cell);
		// Marking the new cell makes the next updateAutoLinks consider it against the existing
		// sites.
		updatedSiteCells.put(cell.getKey(), cell);
		cell.getSite().addSiteListener(siteListener);
		configureSiteBrowser(cell.getSite());
	}
	
	@Override
	public void addLink(Link link) {		
		String linkId = link.getSource().getId() + link.getTarget().getId();
		// Links whose key already exists, or whose endpoints have no cells here, are dropped
		// without error.
		if (!linkCells.containsKey(linkId)) {
			SiteCell sourceCell = siteCells.get(link.getSource().getId());
			SiteCell targetCell = siteCells.get(link.getTarget().getId());
			if (sourceCell != null && targetCell != null) {
				LinkCell linkCell = new LinkCell(link);
				addLinkCell(linkCell, sourceCell, targetCell);
			}
		}		
	}
		
	private void addLinkCell(LinkCell linkCell, SiteCell sourceCell, SiteCell targetCell) {
		graph.addEdge(linkCell, null, sourceCell, targetCell, null);
		// Moving the edge to the back keeps it drawn beneath the site cells.
		graph.orderCells(true, new Object[] { linkCell });
		linkCells.put(linkCell.getKey(), linkCell);
	}
	
	public Map<String, SiteCell> getSiteCells() {
		return siteCells;
	}
	
	public Map<String, LinkCell> getLinkCells() {
		return linkCells;		
	}
	
	public SiteCell getSelectedSiteCell() {
		// Returns the first SiteCell in selection order, or null when none is selected.
		Object [] selectedObjects = graph.getSelectionCells();
		for(Object obj : selectedObjects) {
			if (obj instanceof SiteCell) {
				return (SiteCell)obj;
			}
		}
		return null;
	}
	
	public LinkCell getSelectedLinkCell() {
		Object [] selectedObjects = graph.getSelectionCells();
		for(Object obj : selectedObjects) {
			if (obj instanceof LinkCell) {
				return (LinkCell)obj;
			}
		}
		return null;		
	}
	
	public int getSelectedSiteCellsCount() {
		int count = 0;
		Object [] selectedObjects = graph.getSelectionCells();
		for(Object obj : selectedObjects) {
			if (obj instanceof SiteCell) {
				count++;
			}
		}
		return count;
	}
	
	public int getSelectedLinkCellsCount() {
		int count = 0;	
		Object [] selectedObjects = graph.getSelectionCells();
		for(Object obj : selectedObjects) {
			if (obj instanceof LinkCell) {
				count++;
			}
		}
		return count;
	}
	
	public Map<String, SiteCell> getSelectedSiteCells() {
		Object [] selectedObjects = graph.getSelectionCells();
		Map<String, SiteCell> selectedSiteCells = new HashMap<>();
		for(Object obj : selectedObjects) {
			if (obj instanceof SiteCell) {
				SiteCell siteCell = (SiteCell)obj;
				selectedSiteCells.put(siteCell.getKey(), siteCell);
			}
		}
		return selectedSiteCells;
	}
	
	public Map<String, LinkCell> getSelectedLinkCells() {		
		Object [] selectedObjects = graph.getSelectionCells();
		Map<String, LinkCell> selectedLinkCells = new HashMap<>();
		for(Object obj : selectedObjects) {
			if (obj instanceof LinkCell) {
				LinkCell linkCell = (LinkCell)obj;
				selectedLinkCells.put(linkCell.getKey(), linkCell);				
			}
		}
		return selectedLinkCells;
	}
		
	private List<LinkCell> getCellInputLinks(SiteCell siteCell) {
		List<LinkCell> inputLinkCells = new ArrayList<LinkCell>();
		// Incoming links are those whose key ends with the site's key, that is, whose target id
		// comes last; getCellOutputLinks matches the key prefix instead.
		for (String key : linkCells.keySet()) {
			if (key.endsWith(siteCell.getKey()))
				inputLinkCells.add(linkCells.get(key));
		}
		return inputLinkCells;		
	}
	
	private List<LinkCell> getCellOutputLinks(SiteCell siteCell) {
		List<LinkCell> outputLinkCells = new ArrayList<LinkCell>();
		for (String key : linkCells.keySet()) {
			if (key.startsWith(siteCell.getKey()))
				outputLinkCells.add(linkCells.get(key));
		}
		return outputLinkCells;		
	}
	
	public void removeSite(Site site) {
		SiteCell siteCell = getSiteCell(site);		
		// A running site is stopped before its links and cell are taken away.
		if (siteCell.getSite().getStatus() == EventStatus.RUNNING) {
			stopSite(siteCell.getSite().getId());
		}
		List<LinkCell> inputLinks = getCellInputLinks(siteCell);
		List<LinkCell> outputLinks = getCellOutputLinks(siteCell);
		for(LinkCell inputLinkCell : inputLinks) {
			for(LinkCell outputLinkCell : outputLinks) {
				// Example: A→B labelled "x" and B→C labelled "y" become A→C labelled "x.y". With
				// one label null or empty, no dot is added, giving "y". A round trip such as
				// A→B→A, or any non-directional link, is not bridged.
				if (inputLinkCell.getLink().isDirectional()
						&& outputLinkCell.getLink().isDirectional()
						&& !inputLinkCell.getSource().getSite().equals(outputLinkCell.getTarget().getSite())) {
					String inputLinkLabel = inputLinkCell.getLink().getLabel() == null? "" : inputLinkCell.getLink().getLabel();
					String outputLinkLabel = outputLinkCell.getLink().getLabel() == null? "" : outputLinkCell.getLink().getLabel();
					String linkLabel = inputLinkLabel 
							+ (!inputLinkLabel.isEmpty() && !outputLinkLabel.isEmpty()? "." : "")
							+ outputLinkLabel;
					addLink(new Link(
							inputLinkCell.getSource().getSite(),
							outputLinkCell.getTarget().getSite(),
							linkLabel));
				}
			}			
		}
		// The old links are removed only after bridging, because bridging reads their endpoints.
		for(LinkCell linkCell : inputLinks) {
			removeLinkCell(linkCell);
		}
		for(LinkCell linkCell : outputLinks) {
			removeLinkCell(linkCell);
		}
		siteCells.remove(siteCell.getKey());
		updatedSiteCells.remove(siteCell.getKey());
		graph.removeCells(new Object[] { siteCell });
		siteCell.getSite().dispose();
	}
	
	public void removeAllSites() {
		// Copies the values first, because removeSite deletes from siteCells while the loop runs.
		List<SiteCell> siteCellsToRemove = new ArrayList<>(siteCells.values());
		for (SiteCell siteCell : siteCellsToRemove)
			removeSite(siteCell.getSite());
	}

	public void removeLinkCell(LinkCell linkCell) {
		linkCells.remove(linkCell.getKey());
		// Passing true also removes edges attached to the link cell.
		graph.removeCells(new Object[] { linkCell }, true);
		linkCell.getLink().dispose();		
	}
			
	private SiteCell getSiteCellAt(mxGeometry geometry) {
		mxGeometry virtualGeometry = getVirtualCellGeometry(geometry);
		// Scans the graph's vertices rather than siteCells and returns the first cell whose
		// virtual box intersects.
		for (Object obj : graph.getChildVertices(graph.getDefaultParent())) {
			if (obj instanceof SiteCell) {
				SiteCell siteCell = (SiteCell)obj;
				mxGeometry siteCellVirtualGeometry = getVirtualCellGeometry(siteCell.getGeometry());
				if (siteCellVirtualGeometry.getRectangle().intersects(virtualGeometry.getRectangle())) {
					return siteCell;
				}
			}
		}
		return null;
	}
	
	/**
	 * Browser algorithm: virtual geometry rectangle.
	 * 
	 * @param geometry
	 */
	private mxGeometry getVirtualCellGeometry(mxGeometry geometry) {
		// Example: a cell at x=100 with width 40 and height 30 has centre 120, giving box x=60,
		// width 120, height 40; every cell counts as 120 wide whatever its real width.
		return new mxGeometry(geometry.getCenterX() - CELL_VIRTUAL_WIDTH / 2.0, geometry.getY(), CELL_VIRTUAL_WIDTH, geometry.getHeight() + CELL_VIRTUAL_HEIGHT_INCREMENT); 
	}
	
	public void refreshModel() {
		Model model = browserContext.getModel();
		graph.getModel().beginUpdate();							
		for (SiteCell siteCell : siteCells.values()) {
			// Every site re-reads the current model and is marked, so the next updateAutoLinks
			// reconsiders all of them.
			siteCell.getSite().updateModel(model);
			graph.getModel().setStyle(siteCell, siteCell.formatStyle());
			graph.getModel().setValue(siteCell, siteCell.formatValue());
			updatedSiteCells.put(siteCell.getKey(), siteCell);
		}
		graph.getModel().endUpdate();		
		for (LinkCell linkCell : linkCells.values()) {				
			linkCell.getLink().updateModel(model);
		}
		// Cleared only after every site and link has been given the model.
		browserContext.getObjectMap().clear();
	}
			
	public void setSiteColor(Site site, Color color) {
		SiteCell siteCell = getSiteCell(site);
		if (siteCell != null) {
			// The colour is stored as a hex string label colour, then the whole style is
			// recomputed from the cell.
			siteCell.setLabelColor(mxUtils.hexString(color));
			graph.getModel().setStyle(siteCell, siteCell.formatStyle());
		}
	}
	
	public void renameSite(Site site, String name) throws AppException {
		try {
			// Any failure, including a site with no cell here, reaches the caller as an
			// AppException.
			SiteCell siteCell = getSiteCell(site);
			siteCell.setCustomLabel(name);
			graph.getModel().setValue(siteCell, siteCell.formatValue());
		} catch (Exception ex) {
			throw new AppException("Erro ao renomear componente.", ex);
		}
	}
	
	public void renameLink(Link link, String name) throws AppException {
		try {
			LinkCell linkCell = getLinkCell(link);
			linkCell.setCustomLabel(name);
			graph.getModel().setValue(linkCell, linkCell.formatValue());
		} catch (Exception ex) {
			throw new AppException("Erro ao renomear link.", ex);
		}		
	}
		
	private void removeLink(Site sourceSite, Site targetSite) {
		LinkCell linkCell = linkCells.get(sourceSite.getId() + targetSite.getId());
		if (linkCell != null) {
			removeLinkCell(linkCell);
		}
	}
	
	private void updateAutoLink(Site siteA, Site siteB) {
		Link abLink = null;
		LinkCell abLinkCell = linkCells.get(siteA.getId() + siteB.getId());
		if (abLinkCell != null) {
			abLink = abLinkCell.getLink();
		}		
		// An existing A→B link that is not dynamic is left alone and ends the update; a dynamic
		// one is removed and may be recreated below.
		if (abLink != null) {
			// Only dynamic links are replaced
			if (!abLink.isDynamic()) {
				return;
			} else {
				removeLink(siteA, siteB);
			}
		}
		if (siteA.canAutoLinkTo(siteB)) {
			// A new A→B link is added only when no B→A link exists, so auto-linking gives at most
			// one direction per pair.
			boolean baLinkExists = linkCells.containsKey(siteB.getId() + siteA.getId());
			if (!baLinkExists) {
				Link link = siteA.getAutoLinkTo(siteB);			
				SiteCell sourceCell = siteCells.get(siteA.getId());
				SiteCell targetCell = siteCells.get(siteB.getId());
				LinkCell linkCell = new LinkCell(link);
				addLinkCell(linkCell, sourceCell, targetCell);
			}
		}
	}
		
	@Override
	public synchronized void updateAutoLinks() {		
		if (!updatedSiteCells.isEmpty()) {
			List<SiteCell> updatedSiteCellsList = new ArrayList<>(updatedSiteCells.values());
			List<SiteCell> nonUpdatedSiteCellsList = new ArrayList<>(siteCells.values());
			nonUpdatedSiteCellsList.removeAll(updatedSiteCellsList);			
			// Each updated SUCCESS site is paired with every non-updated SUCCESS site and with the
			// updated ones after it; j > i avoids visiting a pair twice. Each pair is tried in
			// both directions.
			for (int i = 0; i < updatedSiteCellsList.size(); i++) {
				SiteCell updatedSiteCell = updatedSiteCellsList.get(i);				
				Site updatedSite = updatedSiteCell.getSite();
				if (updatedSite.getStatus() == EventStatus.SUCCESS) {
					for (SiteCell nonUpdatedSiteCell : nonUpdatedSiteCellsList) {
						Site nonUpdatedSite = nonUpdatedSiteCell.getSite();
						if (nonUpdatedSite.getStatus() == EventStatus.SUCCESS) {
							updateAutoLink(updatedSite, nonUpdatedSite);
							updateAutoLink(nonUpdatedSite, updatedSite);
						}					
					}
					for (int j = i + 1; j < updatedSiteCellsList.size(); j++) {
						Site updatedSiteB = updatedSiteCellsList.get(j).getSite();
						if (updatedSiteB.getStatus() == EventStatus.SUCCESS) {
							updateAutoLink(updatedSite, updatedSiteB);
							updateAutoLink(updatedSiteB, updatedSite);
						}
					}				
				}
			}
			// Marks are cleared even for sites that were not in SUCCESS, so those wait for a later
			// status change or refresh.
			updatedSiteCells.clear();
		}
	}	
	
	@Override
	public void requireAutoLinkUpdate(Site site) {
		SiteCell siteCell = getSiteCell(site);
		// Marks the cell for the next updateAutoLinks; unknown sites are ignored.
		if (siteCell != null)
			updatedSiteCells.put(siteCell.getId(), siteCell);
	}

	public Rectangle2D getSiteBounds(Site site) {
		return getSiteCell(site).getGeometry().getRectangle();
	}

	public void dispose() {
		// Disposes every site and link but leaves the cells and maps in place.
		for (SiteCell siteCell : siteCells.values()) {
			siteCell.getSite().dispose();
		}
		for (LinkCell linkCell : linkCells.values()) {
			linkCell.getLink().dispose();
		}
	}
	
	@Override
	public BrowserContext getContext() {
		return browserContext;
	}
	
}
