/*
 * Shows one record of a model element in the browser, identified by the element plus a key value,
 * and fetches that record's data and HTML views through the engine service. load clears cached
 * state, runs a GetHtmlViewDataOperation for entities and pictures, rebuilds subtitle and tooltip
 * from the key fields, and has the panel rebuild its display, publishing status changes before and
 * after. exploreField follows a chain of link fields to open or reuse sites for linked records.
 * canAutoLinkTo and getAutoLinkTo compare this record's link values with another loaded site's key
 * to decide whether the browser joins the two sites. The data getters assert the SUCCESS status.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.browser.Link;
import com.jalvelio.platform.app.ui.browser.MaximumSitesExceededException;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.app.ui.browser.SiteShape;
import com.jalvelio.platform.app.ui.resource.AppUiIcons;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.LinkAttribute;
import com.jalvelio.platform.core.node.element.LinkField;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.element.Relation;
import com.jalvelio.platform.core.node.element.html.HtmlView;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.runtime.EventStatus;
import com.jalvelio.platform.core.runtime.MemoryData;
import com.jalvelio.platform.core.runtime.element.html.GetHtmlViewDataOperation;
import com.jalvelio.platform.core.runtime.element.html.GetHtmlViewDataResult;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class ElementSite extends ElementDependentSite<Element, ElementSitePanel> {
    
    /**
     * Raised when the engine returns no result for the key; load catches it and ends in SUCCESS
     * with a fixed subtitle instead of reporting an error.
     */
    private class ElementKeyNotFoundException extends RuntimeException {
        public ElementKeyNotFoundException(String message) {
            super(message);
        }
        
        public ElementKeyNotFoundException(String message, Throwable ex) {
            super(message, ex);
        }
    }
    
    private final static Logger logger = Logger.getLogger(ElementSite.class.getName());
    
    /**
     * Key of the shown record; together with the element id it forms the site id, so it stays
     * fixed for the life of the site.
     */
    private final Object keyValue;
    private String title;
    private String subtitle;
    private String toolTipText;
    /**
     * Record from the last successful load; null before any load, after resetData, for a missing
     * record, and for elements that are neither Entity nor Picture.
     */
    private MemoryData elementData;
    /**
     * HTML fragments returned with the record, paired with the views in htmlVisualizations.
     */
    private List<String> htmlViewDatas;
    private ListMap<HtmlView> htmlVisualizations;
    /**
     * Lazy cache from linked element id to the link fields of this record; built on the first
     * auto-link check and nulled by resetData so it follows each reload.
     */
    private Map<String, List<FieldValue>> linkFieldsByElement;
    
    /**
     * Pairs a link field with the non-null key value it holds in this record.
     */
    private static class FieldValue {
        public LinkField linkField;
        public Object keyValue;
        
        public FieldValue(LinkField linkField, Object keyValue) {
            this.linkField = linkField;
            this.keyValue = keyValue;
        }
    }
    
    /**
     * Site id is the element id with the key's string form appended, e.g. element id "E1" and key
     * 42 give "E142"; exploreField builds the same string to find an open site. A null keyValue
     * throws NullPointerException.
     */
    public static String getId(Element element, Object keyValue) {
        return element.getId() + keyValue.toString();
    }
    
    /**
     * Title, subtitle and tooltip are computed before any data exists, so the subtitle starts null
     * and the tooltip holds only the title until load runs.
     */
    public ElementSite(Element element, Object keyValue) {
        super(getId(element, keyValue));
        setElement(element);
        this.keyValue = keyValue;
        refreshTitle();
        refreshSubtitle();
        refreshToolTipText();
        resetData();
    }
    
    @Override
    protected ElementSitePanel createPanel() {
        return new ElementSitePanel(this);
    }
    
    private void resetData() {
        elementData = null;
        // Empty collections rather than null, so the getters return something iterable even when
        // no query ran.
        htmlViewDatas = Collections.emptyList();
        htmlVisualizations = ListMaps.emptyListMap();
        // Null forces getLinkFieldsByElement to rebuild from the newly loaded data.
        linkFieldsByElement = null;
    }
    
    @Override
    protected void load() throws ElementKeyNotFoundException {
        super.load();
        try {
            // RUNNING is published first so listeners see the site busy while the old display is
            // removed and data is fetched.
            setStatus(EventStatus.RUNNING);
            fireStatusChanged();
            
            setError(null);
            // The previous display is removed up front and rebuilt only on success, so a missing
            // record or a failure leaves the panel without a display.
            getPanel().removeDisplayPanel();
            resetData();
            
            // Only entities and pictures have data to fetch; any other element kind skips the
            // query and still reaches SUCCESS with null data and empty views.
            if ((getElement() instanceof Entity) || (getElement() instanceof Picture)) {
                GetHtmlViewDataOperation operation = null;
                if (getElement() instanceof Entity) {
                    Entity entity = (Entity) getElement();
                    htmlVisualizations = entity.getHtmlViews();
                    operation = new GetHtmlViewDataOperation(
                            getBrowser().getContext().getModel().getId(),
                            entity, htmlVisualizations, keyValue);
                } else {
                    // A picture uses the HTML views of its underlying entity but passes itself to
                    // the operation.
                    Picture picture = (Picture) getElement();
                    htmlVisualizations = picture.getEntity().getHtmlViews();
                    operation = new GetHtmlViewDataOperation(
                            getBrowser().getContext().getModel().getId(),
                            picture, htmlVisualizations, keyValue);
                }
                
                // A null result means no record matches keyValue; it becomes
                // ElementKeyNotFoundException so the catch below treats it apart from real
                // failures.
                GetHtmlViewDataResult result = (GetHtmlViewDataResult) getBrowser().getContext().getEngineService().executeOperation(operation);
                if (result != null) {
                    elementData = result.getData();
                    htmlViewDatas = result.getHtmls();
                } else {
                    throwElementKeyNotFountException();
                }
            }
            
            refreshSubtitle();
            refreshToolTipText();
            setExpired(false);
            
            setStatus(EventStatus.SUCCESS);
            fireStatusChanged();
            
            // Rebuilt only after SUCCESS is set, since the data getters it may rely on assert that
            // status.
            getPanel().refreshDisplayPanel();
        } catch (ElementKeyNotFoundException ex) {
            subtitle = "<Elemento não existe mais>";
            setStatus(EventStatus.SUCCESS);
            fireStatusChanged();
        } catch (Exception ex) {
            subtitle = null;
            Exception error = new Exception("Erro no carregamento dos dados.", ex);
            setStatus(EventStatus.ERROR);
            setError(error);
            fireStatusChanged();
        }
    }
    
    /**
     * Logs the message and key at FINE, then throws, so it never returns normally; load relies on
     * its own catch to handle the exception.
     */
    private void throwElementKeyNotFountException() {
        ElementKeyNotFoundException ex = new ElementKeyNotFoundException("O elemento '" + getElement().getName() + "' solicitado não existe mais.");
        logger.log(Level.FINE, "{0} (PK = {1})", new Object[]{ex.getMessage(), keyValue});
        throw ex;
    }
    
    @Override
    public String getTitle() {
        return title;
    }
    
    private void refreshTitle() {
        if (getElement() != null) {
            title = getElement().getName();
        }
    }
    
    @Override
    public String getSubtitle() {
        return subtitle;
    }
    
    /**
     * Joins the string form of each non-null leaf key field with single spaces in field order,
     * e.g. values 10 and "A" give "10 A"; a null value adds no extra space because the separator
     * is set only after the first appended value.
     */
    private void refreshSubtitle() {
        if ((getElement() != null) && (elementData != null)) {
            StringBuilder strb = new StringBuilder();
            String separator = "";
            for (ElementField field: getElement().getFields()) {
                if (field.isLeafField() && field.isKey()) {
                    Object fieldValue = elementData.getFieldValue(field);
                    if (fieldValue != null) {
                        strb.append(separator);
                        strb.append(ElementFieldUtil.toStringValue(field, fieldValue));
                        separator = " ";
                    }
                }
            }
            subtitle = strb.toString();
        } else {
            subtitle = null;
        }
    }
    
    /**
     * Builds HTML with a centred title row, plus one row per leaf key field when loaded data is
     * present; a null value leaves the row with only the field name.
     */
    private void refreshToolTipText() {
        if (getElement() != null) {
            StringBuilder strb = new StringBuilder();
            strb.append("<html>");
            
            strb.append("<table cellspacing=0 cellpadding=2 width=100%>");
            strb.append("<tr><td align=center><b>");
            strb.append(getTitle());
            strb.append("</b></td></tr>");
            strb.append("</table>");
            
            // The status check comes first because getElementData asserts SUCCESS.
            if ((getStatus() == EventStatus.SUCCESS) && (getElementData() != null)) {
                strb.append("<table cellspacing=0 cellpadding=0 width=100%>");
                for (ElementField field: getElement().getFields()) {
                    if (field.isLeafField() && field.isKey()) {
                        strb.append("<tr><td><b>");
                        strb.append(field.getName());
                        strb.append(": </b></td>");
                        Object fieldValue = getElementData().getFieldValue(field);
                        if (fieldValue != null) {
                            strb.append("<td>");
                            strb.append(ElementFieldUtil.toStringValue(field, fieldValue));
                            strb.append("</td>");
                        }
                        strb.append("</tr>");
                    }
                }
                strb.append("</table>");
                
                strb.append("</html>");
            }
            
            toolTipText = strb.toString();
        } else {
            toolTipText = null;
        }
    }
    
    /**
     * Asserts that a load has succeeded; the value can still be null for other element kinds or a
     * missing record.
     */
    public MemoryData getElementData() {
        assertStatus(EventStatus.SUCCESS);
        return elementData;
    }
    
    @Override
    public Icon getIcon(IconType type) {
        // A null element, which updateModel also handles, shows the inconsistent-status icon.
        if (getElement() != null) {
            return getElement().getIcon(type);
        } else {
            return AppUiIcons.STATUS_INCONSISTENT;
        }
    }
    
    @Override
    public String getIconPath(IconType type) {
        if (getElement() != null) {
            return getElement().getIconPath(type);
        } else {
            // Resource path of the same fallback image that getIcon returns.
            return "/com/jalvelio/platform/app/ui/resource/images/StatusInconsistent_16x16.png";
        }
    }
    
    /**
     * After super.updateModel the title is taken from the current element; if the element still
     * exists the record is reloaded, otherwise subtitle and tooltip are set to null without a
     * query.
     */
    @Override
    public void updateModel(Model model) {
        super.updateModel(model);
        refreshTitle();
        if (getElement() != null) {
            load();
        } else {
            refreshSubtitle();
            refreshToolTipText();
        }
    }
    
    /**
     * Walks from the field up through its parents and returns the chain root-first, skipping
     * UNDEFINED grouping fields; e.g. link field C inside group G inside link field A gives [A,
     * C].
     */
    private List<ElementField> getParentFieldList(ElementField field) {
        List<ElementField> fieldList = new ArrayList<ElementField>();
        while (field != null) {
            if (field.getFieldType() != FieldType.UNDEFINED) {
                fieldList.add(0, field);
            }
            field = field.getParentField();
        }
        return fieldList;
    }
    
    public ElementSite exploreField(String fieldId) throws MaximumSitesExceededException {
        return exploreField(fieldId, 1);
    }
    
    /**
     * Opens the linked record for a possibly nested link field: each link in the parent chain is
     * read from the site reached so far, reusing an open site or creating, adding with the given
     * gap and loading a new one. Returns the last site of the chain, or null when the field has no
     * value in this record.
     */
    public ElementSite exploreField(String fieldId, int gap) throws MaximumSitesExceededException {
        try {
            ElementField field = getElement().getFieldById(fieldId);
            if (field == null) {
                throw new IllegalArgumentException("There is no field with the informed fieldId.");
            }
            if (!(field instanceof LinkField)) {
                throw new IllegalArgumentException("The field corresponding to the fieldId is not a LinkField.");
            }
            
            // getElementData asserts SUCCESS, so exploring needs a loaded site.
            Object fieldValue = getElementData().getFieldValue(field);
            if (fieldValue == null) {
                return null;
            } else {
                List<ElementField> fieldList = getParentFieldList(field);
                
                ElementSite parentSite = this;
                ElementSite childSite = null;
                for (int i = 0; i < fieldList.size(); i++) {
                    ElementField parentField = fieldList.get(i);
                    // The first id is already relative to this element; later ids are made
                    // relative to the previous link so they resolve on the linked element's site.
                    String relativeParentFieldId = parentField.getId();
                    if (i > 0) {
                        relativeParentFieldId = NodeUtil.getRelativeId(fieldList.get(i-1).getId(), parentField.getId());
                    }
                    
                    ElementField relativeParentField = parentSite.getElement().getFieldById(relativeParentFieldId);
                    // The value of the link field is the key of the linked record.
                    Object parentKeyValue = parentSite.getElementData().getFieldValue(relativeParentField);
                    
                    if (parentKeyValue == null) {
                        throw new RuntimeException("No keyValue for Element.");
                    }
                    
                    LinkField linkField = (LinkField) parentField;
                    // Same id formula as getId, so a site already open for that record is found
                    // here.
                    childSite = (ElementSite) getBrowser().getSite(linkField.getLinkedElement().getId() + parentKeyValue.toString());
                    if (childSite == null) {
                        childSite = new ElementSite(linkField.getLinkedElement(), parentKeyValue);
                        // New sites are attached to the previous site in the chain, so nested
                        // links build a path from this site outward.
                        getBrowser().addSite(childSite, parentSite, gap);
                        getBrowser().loadSite(childSite.getId());
                    } else {
                        // An open site is not reloaded; the browser is only asked to recheck its
                        // auto links.
                        getBrowser().requireAutoLinkUpdate(childSite);
                    }
                    parentSite = childSite;
                }
                return childSite;
            }
        } catch (MaximumSitesExceededException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException("Erro na exploração dos dados.");
        }
    }
    
    public void exploreEntityRelation(Relation relation, LinkAttribute linkAttribute) {
        getPanel().getDisplayPanel().exploreEntityRelation(relation, linkAttribute);
    }
    
    /**
     * Indexes root fields by linked element id, including link fields one level inside UNDEFINED
     * groups; fields without a linked element add nothing, and a null value creates the list for
     * that element id but adds no entry.
     */
    private Map<String, List<FieldValue>> getLinkFieldsByElement() {
        if (linkFieldsByElement == null) {
            linkFieldsByElement = new HashMap<String, List<FieldValue>>();
            
            for (Field field: getElement().getFields(Element.FieldScope.ROOT)) {
                LinkField linkField = null;
                if (field instanceof LinkField) {
                    linkField = (LinkField) field;
                    if (linkField.getLinkedElement() != null) {
                        addLinkFieldByElementItem(linkField);
                    }
                } else if (field.getFieldType() == FieldType.UNDEFINED) {
                    ElementField elementField = (ElementField) field;
                    for (ElementField childField: elementField.getChildFields()) {
                        if (childField instanceof LinkField) {
                            linkField = (LinkField) childField;
                            if (linkField.getLinkedElement() != null) {
                                addLinkFieldByElementItem(linkField);
                            }
                        }
                    }
                }
            }
        }
        return linkFieldsByElement;
    }
    
    private void addLinkFieldByElementItem(LinkField linkField) {
        List<FieldValue> fieldValues = linkFieldsByElement.get(linkField.getLinkedElement().getId());
        if (fieldValues == null) {
            fieldValues = new ArrayList<FieldValue>();
            linkFieldsByElement.put(linkField.getLinkedElement().getId(), fieldValues);
        }
        Object fieldKeyValue = getElementData().getFieldValue(linkField);
        if (fieldKeyValue != null) {
            fieldValues.add(new FieldValue(linkField, fieldKeyValue));
        }
    }
    
    @Override
    public boolean canAutoLinkTo(Site targetSite) {
        // Both sites must be loaded ElementSites with data; the status checks also keep
        // getElementData's assertion from failing.
        if ((getStatus() == EventStatus.SUCCESS)
                && (targetSite.getStatus() == EventStatus.SUCCESS)
                && (targetSite instanceof ElementSite)
                && (elementData != null)
                && (((ElementSite) targetSite).elementData != null)) {
            ElementSite targetElementSite = (ElementSite) targetSite;
            // A picture links only to the site of its own entity whose key equals the picture's
            // entity field value.
            if (getElement() instanceof Picture) {
                Picture picture = (Picture) getElement();
                if (targetElementSite.getElement().getId().equals(picture.getEntity().getId())) {
                    Object entityKeyValue = getElementData().getFieldValue(picture.getEntityField());
                    if ((entityKeyValue != null) && entityKeyValue.equals(targetElementSite.getElementData().getKeyValue())) {
                        return true;
                    }
                }
            } else if (getElement() instanceof Entity) {
                // An entity links to a target when any of its link fields to the target's element
                // holds the target's key.
                List<FieldValue> fieldValues = getLinkFieldsByElement().get(targetElementSite.getElement().getId());
                if (fieldValues != null) {
                    for (FieldValue fieldValue : fieldValues) {
                        if (fieldValue.keyValue.equals(targetElementSite.getElementData().getKeyValue())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    @Override
    public Link getAutoLinkTo(Site targetSite) {
        // Same preconditions as canAutoLinkTo; an entity link carries the matching link field's
        // name as its label.
        if ((getStatus() == EventStatus.SUCCESS)
                && (targetSite.getStatus() == EventStatus.SUCCESS)
                && (targetSite instanceof ElementSite)
                && (elementData != null)
                && (((ElementSite) targetSite).elementData != null)) {
            ElementSite targetElementSite = (ElementSite) targetSite;
            if (getElement() instanceof Picture) {
                Picture picture = (Picture) getElement();
                // Here a picture matches any Entity target whose key equals its entity field
                // value.
                if (targetElementSite.getElement() instanceof Entity) {
                    Object entityKeyValue = getElementData().getFieldValue(picture.getEntityField());
                    if ((entityKeyValue != null) && entityKeyValue.equals(targetElementSite.getElementData().getKeyValue())) {
                        return new Link(this, targetSite);
                    }
                }
            } else if (getElement() instanceof Entity) {
                List<FieldValue> fieldValues = getLinkFieldsByElement().get(targetElementSite.getElement().getId());
                if (fieldValues != null) {
                    for (FieldValue fieldValue : fieldValues) {
                        if (fieldValue.keyValue.equals(targetElementSite.getElementData().getKeyValue())) {
                            return new Link(this, targetSite, fieldValue.linkField.getName());
                        }
                    }
                }
            }
        }
        return null;
    }
    
    @Override
    public String getToolTipText() {
        return toolTipText;
    }
    
    /**
     * Package-private getters for code in this package; both assert SUCCESS.
     */
    List<String> getHtmlViewDatas() {
        assertStatus(EventStatus.SUCCESS);
        return htmlViewDatas;
    }
    
    List<HtmlView> getHtmlVisualizations() {
        assertStatus(EventStatus.SUCCESS);
        return htmlVisualizations;
    }
    
    @Override
    public SiteShape getShape() {
        return SiteShape.ICON;
    }
    
    @Override
    public String getHelpID() {
        // Help topic chosen by element kind; any other kind gets the blank topic.
        if (getElement() instanceof Entity) {
            return "info_Browser_Entity";
        } else if (getElement() instanceof Picture) {
            return "info_Browser_Picture";
        } else {
            return "blank";
        }
    }
    
}
