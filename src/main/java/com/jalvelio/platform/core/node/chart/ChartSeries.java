/*
 * Abstract chart series node that refers to a primary field, a secondary numeric or boolean field
 * and an optional filter by string id, and resolves those ids to objects on demand. Fields resolve
 * against the transformation child's default data output when one is present; otherwise they
 * resolve against the closest field provider found from this node. The filter resolves against the
 * nearest Element ancestor. Each id is stored through a Property whose setter writes the backing
 * field, so the typed setters go through the property list. While the node is optimized, resolved
 * fields, the filter and the required-field list are cached, and initOptimized clears those
 * caches.
 */
package com.jalvelio.platform.core.node.chart;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldUtil;
import com.jalvelio.platform.core.node.NodeUtil;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.annotation.NoDefaultInstance;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.transformation.TransformableNode;
import com.jalvelio.platform.core.node.transformation.Transformation;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.List;

public abstract class ChartSeries
  extends AbstractNode
  implements TransformableNode
{

  /**
   * Property ids shared by the property list, getPossiblePropertyValues and the typed setters that
   * look a property up by id.
   */
  public static String PROP_PRIMARY_FIELD_ID = "primaryFieldId";
  public static String PROP_SECONDARY_FIELD_ID = "secondaryFieldId";
  public static final String PROP_FILTER_ID = "filterId";

  private String primaryFieldId;
  private String secondaryFieldId;
  private String filterId;

  /**
   * Child transformation node; when non-null it becomes the source for field lookups in
   * doGetFieldById and getPossiblePrimaryFields, and for the required input fields.
   */
  @ChildNode(Transformation.class)
  @NoDefaultInstance
  private Transformation transformation;

  /**
   * Resolution caches used only while isOptimized() is true; null means not yet resolved, and
   * initOptimized resets all four.
   */
  private Field cachedPrimaryField;
  private Field cachedSecondaryField;
  private Filter cachedFilter;
  private ListMap<Field> cachedRequiredElementFields;

  public ChartSeries() {

    // Constructor
  }

  /**
   * The source id goes to the base constructor. Each source property value is then copied only
   * when this instance has a property with the same id, so properties this class does not define
   * are dropped. Last, the transformation is handed over through setTransformation.
   */
  public ChartSeries(final ChartSeries chartSeries) {

    // Constructor

    // Base class
    super(chartSeries.getId());

    // Properties
    for (final Property property : chartSeries.getProperties()) {
      if (this.getProperties().containsId(property.getId())) {
        this.getProperties().getById(property.getId()).setValue(property.getValue());
      }
    }

    // Transformation
    this.setTransformation(chartSeries.getTransformation());
  }

  @Override
  public Transformation getTransformation() {
    return this.transformation;
  }

  /**
   * Removes the previous transformation from the children list before adding the new one, so this
   * method never leaves two of them there; passing null only removes.
   */
  @Override
  public void setTransformation(final Transformation transformation) {
    if (this.transformation != null) {
      this.getChildren().remove(this.transformation);
    }
    if (transformation != null) {
      this.getChildren().add(transformation);
    }
  }

  /**
   * Each property reads and writes its plain string field through doGetValue/doSetValue, and
   * getIdentifiableValue resolves the stored id to the referenced object.
   */
  @Override
  protected void initProperties() {
    super.initProperties();

    Property prop = null;

    // Primary field
    prop = new Property(PROP_PRIMARY_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
      @Override
      protected Object doGetValue() {
        return primaryFieldId;
      }

      @Override
      protected void doSetValue(final Object newValue) {
        primaryFieldId = (String) newValue;
      }

      @Override
      public Identifiable getIdentifiableValue() {
        return getPrimaryField();
      }
    };
    prop.setName("Campo primário");
    this.getProperties().add(prop);

    // Secondary field
    prop = new Property(PROP_SECONDARY_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
      @Override
      protected Object doGetValue() {
        return secondaryFieldId;
      }

      @Override
      protected void doSetValue(final Object newValue) {
        secondaryFieldId = (String) newValue;
      }

      @Override
      public Identifiable getIdentifiableValue() {
        return getSecondaryField();
      }
    };
    prop.setName("Campo secundário (numérico)");
    this.getProperties().add(prop);

    // Filter
    prop = new Property(PROP_FILTER_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {
      @Override
      protected Object doGetValue() {
        return filterId;
      }

      @Override
      protected void doSetValue(final Object newValue) {
        filterId = (String) newValue;
        // Drops the cached filter so the next optimized getFilter resolves the new id.
        cachedFilter = null;
      }

      @Override
      public Identifiable getIdentifiableValue() {
        return getFilter();
      }
    };
    prop.setName("Filtro");
    prop.setRequired(false);
    this.getProperties().add(prop);
  }

  @Override
  protected void initOptimized() {
    super.initOptimized();
    this.cachedPrimaryField = null;
    this.cachedSecondaryField = null;
    this.cachedFilter = null;
    this.cachedRequiredElementFields = null;
  }

  protected String getPrimaryFieldId() {
    return this.primaryFieldId;
  }

  /**
   * Goes through the property so that doSetValue updates primaryFieldId; the other typed setters
   * follow the same pattern.
   */
  protected void setPrimaryFieldId(final String primaryFieldId) {
    this.getProperties().getById(PROP_PRIMARY_FIELD_ID).setValue(primaryFieldId);
  }

  /**
   * With optimization on, the first lookup result is kept. A null result is not cached, so an id
   * that does not resolve is looked up again on every call.
   */
  public Field getPrimaryField() {
    if (this.isOptimized()) {
      if (this.cachedPrimaryField == null) {
        this.cachedPrimaryField = this.doGetFieldById(this.primaryFieldId);
      }
      return this.cachedPrimaryField;
    } else {
      return this.doGetFieldById(this.primaryFieldId);
    }
  }

  /**
   * Searches the transformation's default output when a transformation exists, since the series
   * then reads transformed data; otherwise it searches outward from this node through
   * FieldProviderUtil.
   */
  private Field doGetFieldById(final String fieldId) {

    Field field;
    // Within transformation
    if (this.transformation != null) {
      field = this.transformation.getDefaultDataOutputFieldById(fieldId);
    } // Outside transformation
    else {
      field = FieldProviderUtil.getClosestFieldById(this, fieldId);
    }
    return field;
  }

  /**
   * Null clears the reference by storing an empty id rather than null.
   */
  public void setPrimaryField(final Field field) {
    // Set new field
    if (field != null) {
      this.setPrimaryFieldId(field.getId());
    } // Clear field
    else {
      this.setPrimaryFieldId("");
    }
  }

  /**
   * Candidates come from the same source that doGetFieldById searches, so any offered field can be
   * resolved back by its id.
   */
  public ListMap<Field> getPossiblePrimaryFields() {
    if (this.transformation != null) {
      return this.transformation.getDefaultDataOutputFields();
    } else {
      return FieldProviderUtil.getClosestFields(this);
    }
  }

  /**
   * Secondary candidates are the primary candidates narrowed to numeric or boolean field types.
   */
  public ListMap<Field> getPossibleSecondaryFields() {
    return FieldUtil.getFieldsForTypes(this.getPossiblePrimaryFields(), FieldUtil.getNumericOrBooleanFieldTypes());
  }

  public String getSecondaryFieldId() {
    return this.secondaryFieldId;
  }

  public void setSecondaryFieldId(final String secondaryFieldId) {
    this.getProperties().getById(PROP_SECONDARY_FIELD_ID).setValue(secondaryFieldId);
  }

  public Field getSecondaryField() {
    if (this.isOptimized()) {
      if (this.cachedSecondaryField == null) {
        this.cachedSecondaryField = this.doGetFieldById(this.secondaryFieldId);
      }
      return this.cachedSecondaryField;
    } else {
      return this.doGetFieldById(this.secondaryFieldId);
    }
  }

  public void setSecondaryField(final Field field) {
    // Set new field
    if (field != null) {
      this.setSecondaryFieldId(field.getId());
    } // Clear field
    else {
      this.setSecondaryFieldId("");
    }
  }

  public Filter getFilter() {
    if (this.isOptimized()) {
      if (this.cachedFilter == null) {
        this.cachedFilter = this.doGetFilter();
      }
      return this.cachedFilter;
    } else {
      return this.doGetFilter();
    }
  }

  /**
   * Resolves filterId against the filters of the nearest Element ancestor; with no such ancestor
   * there is no filter.
   */
  private Filter doGetFilter() {

    // Retrieve filter from element
    final Element element = NodeUtil.getFirstAncestorByClass(this, Element.class);
    if (element != null) {
      return element.getFilters().getById(this.filterId);
    }
    // No element, no filter
    else {
      return null;
    }
  }

  /**
   * Offers the nearest Element's filters, or an empty list when the series sits under no Element.
   */
  public ListMap<Filter> getPossibleFilterValues() {
    final Element element = NodeUtil.getFirstAncestorByClass(this, Element.class);
    if (element != null) {
      return element.getFilters();
    } // If no element, cannot return filters
    else {
      return ListMaps.emptyListMap();
    }
  }

  /**
   * Supplies the choice lists for the three reference properties and passes every other id to the
   * base class.
   */
  @Override
  public List getPossiblePropertyValues(final String propertyId) {
    // Primary field list
    if (PROP_PRIMARY_FIELD_ID.equals(propertyId)) {
      return this.getPossiblePrimaryFields();
    }
    // Secondary field list
    else if (PROP_SECONDARY_FIELD_ID.equals(propertyId)) {
      return this.getPossibleSecondaryFields();
    }
    // Filter list
    else if (propertyId.equals(ChartSeries.PROP_FILTER_ID)) {
      return this.getPossibleFilterValues();
    }
    // Other properties
    else {
      return super.getPossiblePropertyValues(propertyId);
    }
  }

  /**
   * With a transformation, the list holds its required input fields. Without one, it holds the
   * resolved primary and secondary fields, skipping any that do not resolve. In both cases the
   * filter's required fields are appended.
   */
  private ListMap<Field> doGetRequiredElementFields() {
    final ListMap<Field> requiredFields = new ArrayListMap<>();

    // Add fields required by transformation or, if there's no transformation, add fields from properties
    if (this.getTransformation() != null) {
      requiredFields.addAll(this.getTransformation().getRequiredInputFields());
    } else {
      Field field = this.getPrimaryField();
      if (field != null) {
        requiredFields.add(field);
      }
      field = this.getSecondaryField();
      if (field != null) {
        requiredFields.add(field);
      }
    }

    // Add fields required by filter
    if (this.getFilter() != null) {
      requiredFields.addAll(this.getFilter().getRequiredFields());
    }
    return requiredFields;
  }

  /**
   * Caches the built list while optimized; an empty list is non-null, so it also stays cached.
   */
  public ListMap<Field> getRequiredElementFields() {
    if (this.isOptimized()) {
      if (this.cachedRequiredElementFields == null) {
        this.cachedRequiredElementFields = this.doGetRequiredElementFields();
      }
      return this.cachedRequiredElementFields;
    } else {
      return this.doGetRequiredElementFields();
    }
  }

  /**
   * Values stored under obsolete property ids are discarded on upgrade instead of being passed to
   * the base class.
   */
  @Override
  public void upgradeProperty(final String propertyId, final String propertyValue) {
    // Obsolete properties are ignored
    if (propertyId.equals("isPrimaryFieldCategory")) {
    }
    else if (propertyId.equals("primaryFieldDisplayFormat") || propertyId.equals("secondaryFieldDisplayFormat")) {
    }
    else {
      super.upgradeProperty(propertyId, propertyValue);
    }
  }
}
