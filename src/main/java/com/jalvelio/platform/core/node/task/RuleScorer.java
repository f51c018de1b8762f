/*
 * Holds the settings of a task that writes a score into a field of an entity or picture: the
 * target element, an optional filter of that element, a BIGINT score field, and a Score child
 * carrying the rules. The three references are kept as string ids through Property objects and
 * resolved on demand, the element through the node registry and the filter and score field on that
 * element, so both depend on the current elementId. While the node is optimized, resolved objects
 * are cached until initOptimized clears them. validate requires a possible score field for the
 * chosen element, and upgradeChildNode turns a ScoreRuleGroup child into a Score.
 */
package com.jalvelio.platform.core.node.task;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.FieldProvider;
import com.jalvelio.platform.core.node.FieldProviderNode;
import com.jalvelio.platform.core.node.FieldProviderUtil;
import com.jalvelio.platform.core.node.FieldType;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.element.Element;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.element.ElementFieldUtil;
import com.jalvelio.platform.core.node.element.Entity;
import com.jalvelio.platform.core.node.element.Picture;
import com.jalvelio.platform.core.node.lang.Filter;
import com.jalvelio.platform.core.node.lang.Score;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.List;

/**
 * A tarefa de marcação por regras realiza a marcação de uma entidade ou fotografia conforme uma regra.
 * Essa marcação é armazenada em um campo específico desses elementos.
 * 
 */
@ClassId("RuleScorer")
@NodeSpecification(defaultSmallIconPath="/com/jalvelio/platform/core/resource/images/RuleScorer_16x16.png", children={
		@Child(classId="ScoreRuleGroup", editable=true), @Child(classId="Score", editable=true)})
public final class RuleScorer extends AbstractDocumentedTask implements Task, FieldProviderNode {
	
	// Ids under which the three reference properties are registered in initProperties;
	// getPossiblePropertyValues dispatches on the same strings.
	public static final String PROP_ELEMENT_ID = "elementId";
	public static final String PROP_ELEMENT_FILTER_ID = "elementFilterId";
	public static final String PROP_SCORE_FIELD_ID = "scoreFieldId";
	
	// Raw ids held by the properties; the objects they name are resolved by getElement,
	// getElementFilter and getScoreField.
	private String elementId;
	private String elementFilterId;
	private String scoreFieldId;
	
	// Child node carrying the score rules; upgradeChildNode builds one from a ScoreRuleGroup
	// child.
	@ChildNode(Score.class)
	private Score score;
	
	// Resolved objects reused while the node is optimized; initOptimized sets them back to null,
	// and the doSetValue overrides in initProperties leave them untouched.
	private Element cachedElement;
	private Filter cachedElementFilter;
	private ElementField cachedScoreField;
	
	// Exposes the fields of whatever element elementId resolves to at call time, giving an empty
	// map or null when no element resolves.
	private class ScorerFieldProvider implements FieldProvider {

		public ListMap<? extends Field> getFields() {

			Element element = getElement();
			if (element != null) {
				return element.getFields();
			} else {
				return ListMaps.emptyListMap();
			}			
		}

		public Field getFieldById(String fieldId) {

			Element element = getElement();
			if (element != null) {
				return element.getFieldById(fieldId);
			} else {
				return null;
			}			
		}		
	}
	
	private FieldProvider fieldProvider = new ScorerFieldProvider();
	
	public FieldProvider getFieldProvider() {
		return fieldProvider;
	}
	
	public void setFieldProvider(FieldProvider fielProvider) {
		this.fieldProvider = fielProvider;
	}
	
	protected void initProperties() {
	    super.initProperties();
	    
	    Property prop = null;
	    
	    // Each property's getter and setter read and write the matching field directly, while
	    // getIdentifiableValue resolves the stored id to the referenced node.
	    prop = new Property(PROP_ELEMENT_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {
				
				return elementId;
			}

			@Override
			protected void doSetValue(Object newValue) {

				elementId = (String)newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {

				return getElement();
			}    		
	    };
	    prop.setName("Elemento a ser pontuado");
	    getProperties().add(prop);
	    
	    prop = new Property(PROP_ELEMENT_FILTER_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {

				return elementFilterId;
			}

			@Override
			protected void doSetValue(Object newValue) {

				elementFilterId = (String)newValue;
			}
			
			@Override
			public Identifiable getIdentifiableValue() {

				return getElementFilter();
			}
	    	
	    };
	    prop.setName(CoreBundle.getString("RuleScorer.PROP_ELEMENT_ID"));
	    // Of the three references, the filter is the only one marked not required.
	    prop.setRequired(false);
	    getProperties().add(prop);

	    prop = new Property(PROP_SCORE_FIELD_ID, PropertyType.IDENTIFIABLE_REFERENCE, "") {

			@Override
			protected Object doGetValue() {

				return scoreFieldId;
			}

			@Override
			protected void doSetValue(Object newValue) {

				scoreFieldId = (String)newValue;
			}

			@Override
			public Identifiable getIdentifiableValue() {

				return getScoreField();
			}
	    };
	    prop.setName(CoreBundle.getString("RuleScorer.PROP_SCORE_FIELD_ID"));
	    getProperties().add(prop);
	}
	 
	protected void initOptimized() {

		this.cachedElement = null;
    	this.cachedElementFilter = null;
    	this.cachedScoreField = null;
    	
    	super.initOptimized();
	}
	
	protected String getElementId() {

		return elementId;
	}
	
	protected void setElementId(String elementId) {

		// Writes through the registered property rather than the field, so the change passes
		// through Property.setValue.
		this.getProperties().getById(PROP_ELEMENT_ID).setValue(elementId);
	}
	
	public Element getElement() {
		
		// When optimized, the registry lookup runs once and its result is kept; a null result is
		// not kept, so a missing element is looked up again on every call. Otherwise each call
		// asks the registry.
		if (this.isOptimized()) {
			
			if (cachedElement == null) {
				this.cachedElement = (Element)getNodeRegistry().getNode(this.elementId);
			}
			
			return this.cachedElement;
		} else {

			return (Element)getNodeRegistry().getNode(this.elementId);
		}
	}
	
	public void setElement(Element element) {

		// A null element stores an empty id instead of null.
		if (element != null) {
			this.setElementId(element.getId());
		} else {
			this.setElementId("");
		}
	}
	
	protected String getElementFilterId() {

		return elementFilterId;
	}
	
	protected void setElementFilterId(String elementFilterId) {

		this.getProperties().getById(PROP_ELEMENT_FILTER_ID).setValue(elementFilterId);
	}
	
	public Filter getElementFilter() {
		
		if (this.isOptimized()) {
			
			if (cachedElementFilter == null) {
				this.cachedElementFilter = doGetElementFilter();
			}
			
			return this.cachedElementFilter;
		} else {

			return doGetElementFilter();
		}
	}
	
	private Filter doGetElementFilter() {

		// The filter is searched among the resolved element's filters, so it follows elementId;
		// with no element it is null, and when optimized a null is retried on the next call.
		Element element = getElement();
		if (element != null) {
			return element.getFilters().getById(this.elementFilterId);
		} else {
			return null;
		}
	}
	
	public void setElementFilter(Filter elementFilter) {

		if (elementFilter != null) {
			this.setElementFilterId(elementFilter.getId());
		} else {
			this.setElementFilterId("");
		}
	}
	
	protected String getScoreFieldId() {

		return scoreFieldId;
	}
	
	protected void setScoreFieldId(String scoreFieldId) {

		this.getProperties().getById(PROP_SCORE_FIELD_ID).setValue(scoreFieldId);
	}
	
	public ElementField getScoreField() {
		
		if (this.isOptimized()) {
			
			if (cachedScoreField == null) {
				this.cachedScoreField = doGetScoreField();
			}
			
			return this.cachedScoreField;
		} else {

			return doGetScoreField();
		}
	}
	
	private ElementField doGetScoreField() {
		
		// Like the filter, the score field is looked up by id among the resolved element's fields,
		// so changing the element changes what scoreFieldId resolves to.
		Element element = getElement();
		if (element != null) {
			return element.getFieldById(this.scoreFieldId);
		} else {
			return null;
		}
	}
	
	public void setScoreField(ElementField scoreField) {

		if (scoreField != null) {
			this.setScoreFieldId(scoreField.getId());
		} else {
			this.setScoreFieldId("");
		}
	}
	
	public Score getScore() {

		return score;
	}
	
	public ListMap<Element> getPossibleElements() {
		
		// Builds a new list on each call: every Entity node from the registry, then every Picture
		// node.
		ListMap<Element> possibleElements = new ArrayListMap<Element>();
		
		possibleElements.addAll(getNodeRegistry().getNodes(Entity.class));
		possibleElements.addAll(getNodeRegistry().getNodes(Picture.class));
		
		return possibleElements;
	}
	
	public ListMap<? extends Filter> getPossibleElementFilters() {
		
		Element element = getElement();
		if (element != null) {
			return element.getFilters();
		} else {
			return ListMaps.emptyListMap();
		}
	}
	
	public ListMap<ElementField> getPossibleScoreFields() {
		
		Element element = getElement();
		if (element != null) {
			// Candidates are the element's PERSISTED fields passed with FieldType.BIGINT through
			// ElementFieldUtil.getFreelyModifiableFields.
			return ElementFieldUtil.getFreelyModifiableFields(element.getFields(Element.FieldScope.PERSISTED), FieldType.BIGINT);
		} else {
			return ListMaps.emptyListMap();
		}
	}
	
	@Override
	public List getPossiblePropertyValues(String propertyId) {
		
		// Supplies the candidate list for each reference property; any other property id falls
		// through to the superclass.
		if (PROP_ELEMENT_ID.equals(propertyId)) {
			return this.getPossibleElements();
		} else if (PROP_ELEMENT_FILTER_ID.equals(propertyId)) {
			return this.getPossibleElementFilters();
		} else if (PROP_SCORE_FIELD_ID.equals(propertyId)) {
			return this.getPossibleScoreFields();
		} else {
			return super.getPossiblePropertyValues(propertyId);
		}
	}
	
	public void validate() throws InvalidNodeException {
	    
		// Marked invalid first, so any exception below leaves the node invalid.
		this.setValid(false);
		
		Element element = getElement();
		// With no resolved element the score-field check is skipped entirely.
		if (element != null) {

			// Fails only when no score field resolves and there is no candidate either; a set
			// scoreFieldId that resolves to nothing still passes if a candidate exists. Example:
			// an Entity with no candidate fields and no chosen field throws the entity message
			// built from the element's name and BIGINT.
			if ((this.getScoreField() == null) && (this.getPossibleScoreFields().isEmpty())) {
				if (element instanceof Entity) {
					throw new InvalidNodeException(this, CoreBundle.getString(
							"RuleScorer.MESSAGE_VALIDATE_ENTITY_DO_NOT_HAVE_A_FIELD_TO_STORE_SCORE", 
							element.getName(), FieldType.BIGINT.toString()));
				} else if (element instanceof Picture) {
					throw new InvalidNodeException(this, CoreBundle.getString(
							"RuleScorer.MESSAGE_VALIDATE_PHOTOGRAPHY_DO_NOT_HAVE_A_FIELD_TO_STORE_SCORE", 
							element.getName(), FieldType.BIGINT.toString()));
				} else {
					throw new InvalidNodeException(this, CoreBundle.getString(
							"RuleScorer.MESSAGE_VALIDATE_ELEMENT_DO_NOT_HAVE_A_FIELD_TO_STORE_SCORE", 
							element.getName(), FieldType.BIGINT.toString()));
				}
			}
		}
		
		// Remaining checks are handed to FieldProviderUtil with this node as the field provider
		// node.
		FieldProviderUtil.validadeFieldProviderNode(this);

		// Valid is set true before super.validate() runs.
		this.setValid(true);
		
		super.validate();
	}
	
	@Override
	protected Node upgradeChildNode(Node childNode) {
		
		// A ScoreRuleGroup child, still accepted by the node specification, is replaced by a new
		// Score whose score rules receive all of the group's rules; any other child goes to the
		// superclass.
		if (childNode instanceof ScoreRuleGroup) {
			
			Score newScore = new Score();
			newScore.getScoreRules().addAll((ScoreRuleGroup) childNode);
			
			return newScore;
		}
		
		return super.upgradeChildNode(childNode);
		
	}
}
