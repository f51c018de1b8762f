/*
 * Deprecated browser site that shows how one compared picture scores against reference pictures
 * under a PictureComparator. The constructor does all loading at once: it maps each comparison to
 * its compared field and matching reference sub-field, loads the compared picture's values for
 * those fields, then runs a list session filtered to that picture and collects every result row.
 * Getters expose these lists to PictureCompSitePanel, which is built last and receives the
 * forwarded explore actions and model updates.
 */
package com.jalvelio.platform.app.ui.browser.element;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.app.ui.AppUiConstants;
import com.jalvelio.platform.app.ui.browser.MaximumSitesExceededException;
import com.jalvelio.platform.app.ui.browser.Site;
import com.jalvelio.platform.app.ui.browser.SiteShape;
import com.jalvelio.platform.core.engine.EngineService;
import com.jalvelio.platform.core.icon.IconType;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.model.Model;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.core.node.task.deprecated.PictureFieldComparison;
import com.jalvelio.platform.core.runtime.element.FieldValuesDataInfo;
import com.jalvelio.platform.core.runtime.element.ListElementSessionConfig;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.RandomGuid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

@Deprecated
public class PictureCompSite extends Site {

    private PictureComparator pictureComp;
    private Object comparedPictureKeyValue;
    private List<ElementField> comparedPictureFields;
    /**
     * The list handed to the result session as the fields to load: reference sub-fields,
     * comparisons, the score field, then the reference picture field itself.
     */
    private List<ElementField> pictureCompResultsFields;
    private Object[] comparedPictureFieldValues;
    private List<Object[]> pictureCompResultsFieldValues;
    private PictureCompSitePanel pictureCompPanel;
    private String title;

    public PictureCompSite(PictureComparator pictureComp, Object comparedPictureKeyValue) throws AppException {
        // Each site gets a fresh random GUID as its id.
        super(new RandomGuid().toString());
        this.pictureComp = pictureComp;
        this.comparedPictureKeyValue = comparedPictureKeyValue;
        this.comparedPictureFields = new ArrayList<ElementField>();

        List<ElementField> referencePictureFields = new ArrayList<ElementField>();
        ListMap<ElementField> allReferencePictureFields = new ArrayListMap<ElementField>();
        // Indexed by id so each comparison's reference field can be found among the reference
        // picture field's children.
        allReferencePictureFields.addAll(pictureComp.getReferencePictureField().getChildFields());

        for (PictureFieldComparison comparison : pictureComp.getComparisons()) {
            comparedPictureFields.add(comparison.getComparedField());
            // Child ids are the parent's id joined with the comparison's reference field id
            // through NodeUtil.joinIds, so the lookup uses that joined form; both lists stay
            // aligned with the comparisons.
            referencePictureFields.add(allReferencePictureFields.getById(
                    NodeUtil.joinIds(pictureComp.getReferencePictureField().getId(),
                    comparison.getReferenceField().getId())));
        }

        try {
            EngineService server = getBrowser().getContext().getEngineService();

            List<String> comparedPictureFieldsIds = new ArrayList<String>();
            for (Field field : comparedPictureFields) {
                comparedPictureFieldsIds.add(field.getId());
            }
            // Field ids are requested in the order of comparedPictureFields, for the compared
            // album's element and the given key value.
            this.comparedPictureFieldValues = server.loadElement(getBrowser().getContext().getModel().getId(),
                    pictureComp.getComparedAlbum().getElement().getId(),
                    comparedPictureFieldsIds.toArray(new String[0]),
                    comparedPictureKeyValue);

            this.pictureCompResultsFields = new ArrayList<ElementField>();
            this.pictureCompResultsFields.addAll(referencePictureFields);
            this.pictureCompResultsFields.addAll(pictureComp.getComparisons());
            this.pictureCompResultsFields.add(pictureComp.getScoreField());
            this.pictureCompResultsFields.add(pictureComp.getReferencePictureField());

            // Restricts the results to rows whose compared picture field equals this site's key
            // value; a LinkedHashMap keeps insertion order.
            LinkedHashMap<ElementField, Object> fieldsToFilterValues = new LinkedHashMap<ElementField, Object>();
            fieldsToFilterValues.put(pictureComp.getComparedPictureField(), comparedPictureKeyValue);

            // Loaded with the standard fetch size and no user filter.
            ListElementSessionConfig loadConfig = new ListElementSessionConfig(
                    getBrowser().getContext().getModel().getId(), pictureComp,
                    pictureCompResultsFields, AppUiConstants.DATA_FETCH_SIZE, fieldsToFilterValues, (Filter) null);
            String loadTicket = server.startSession(loadConfig);
            FieldValuesDataInfo sessionInfo = (FieldValuesDataInfo) server.getSessionDataInfo(loadTicket);

            // The first page seeds the list and later pages are appended until the engine flags
            // one as last, so the whole result is held in memory.
            this.pictureCompResultsFieldValues = new ArrayList<Object[]>(sessionInfo.getFieldValuesList());
            while (!sessionInfo.isLast()) {
                sessionInfo = (FieldValuesDataInfo) server.getSessionDataInfo(loadTicket);
                this.pictureCompResultsFieldValues.addAll(sessionInfo.getFieldValuesList());
            }
        } catch (Exception ex) {
            // Any failure in loading, including a cast of session data, surfaces as one
            // AppException and the site is not built.
            throw new AppException("Erro na inicialização.", ex);
        }

        title = pictureComp.getName();
        // Built only after every data field above is filled, since the panel is handed this site.
        pictureCompPanel = new PictureCompSitePanel(this);
    }

    public List<ElementField> getComparedPictureFields() {
        return comparedPictureFields;
    }

    public Object[] getComparedPictureFieldValues() {
        return comparedPictureFieldValues;
    }

    public Object getComparedPictureKeyValue() {
        return comparedPictureKeyValue;
    }

    public PictureComparator getPictureComp() {
        return pictureComp;
    }

    public List<ElementField> getPictureCompResultsFields() {
        return pictureCompResultsFields;
    }

    public List<Object[]> getPictureCompResultsFieldValues() {
        return pictureCompResultsFieldValues;
    }

    public PictureCompSitePanel getPictureCompPanel() {
        return pictureCompPanel;
    }

    @Override
    public Icon getIcon(IconType type) {
        return pictureComp.getIcon(type);
    }

    /**
     * Only the SMALL type has a path, the comparator spec's default small icon; any other type
     * throws.
     */
    @Override
    public String getIconPath(IconType type) {
        switch(type) {
            case SMALL:
                return pictureComp.getSpec().getDefaultSmallIconPath();
            default:
                throw new RuntimeException("Unsupported IconType: " + type);
        }
    }

    public JPanel getPanel() {
        return getPictureCompPanel();
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return "";
    }

    /**
     * The base site updates first, then the panel refreshes against the new model.
     */
    @Override
    public void updateModel(Model model) {
        super.updateModel(model);
        pictureCompPanel.updateModel(model);
    }

    /**
     * Both explore methods delegate to the panel and pass on its MaximumSitesExceededException.
     */
    public ElementSite exploreComparedPictureEntity() throws MaximumSitesExceededException {
        return pictureCompPanel.exploreComparedPictureEntity();
    }

    public ElementSite exploreSelectedReferencePictureEntity() throws MaximumSitesExceededException {
        return pictureCompPanel.exploreSelectedReferencePictureEntity();
    }

    @Override
    public SiteShape getShape() {
        return SiteShape.ROUNDED_BOX;
    }

    @Override
    public String getHelpID() {
        return "blank";
    }
}
