/*
 * Holds a data flow task: its processing steps, the links that connect them, and a configurable
 * error limit. From the link list it builds lazy per-step maps of input and output steps, and a
 * listener on the link list keeps those maps current as links are added or removed. Validation
 * rejects duplicate step names. The upgrade path turns old input nodes into read or search steps,
 * drops an obsolete property, and rewrites field ids downstream of upgraded element inputs by
 * walking the flow graph from each input.
 */
package com.jalvelio.platform.core.node.task.dataflow;

import com.jalvelio.platform.core.node.Child;
import com.jalvelio.platform.core.node.Field;
import com.jalvelio.platform.core.node.InvalidNodeException;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.core.node.NodeSpecification;
import com.jalvelio.platform.core.node.annotation.ChildNode;
import com.jalvelio.platform.core.node.task.AbstractDocumentedTask;
import com.jalvelio.platform.core.node.task.Task;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataRead;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementDataSearch;
import com.jalvelio.platform.core.node.task.dataflow.input.ElementInputField;
import com.jalvelio.platform.core.node.task.dataflow.input.InputField;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataRead;
import com.jalvelio.platform.core.node.task.dataflow.input.JdbcDataSearch;
import com.jalvelio.platform.core.node.task.dataflow.input.OldElementDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.OldJdbcDataInput;
import com.jalvelio.platform.core.node.task.dataflow.input.ParameterInputQualifier;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataJoin;
import com.jalvelio.platform.core.node.task.dataflow.transform.DataUnion;
import com.jalvelio.platform.core.node.task.dataflow.transform.JoinType;
import com.jalvelio.platform.core.resource.CoreBundle;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.ListMapEvent;
import com.jalvelio.platform.util.ListMapListener;
import com.jalvelio.platform.util.ListMaps;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.PropertyValueUtil;
import com.jalvelio.platform.util.classfactory.ClassId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ClassId("DataFlow")
@NodeSpecification(defaultSmallIconPath = "/com/jalvelio/platform/core/resource/images/DataFlow_16x16.png",
		children = {
		@Child(classId = "DataLink", editable = true),
		@Child(group = "CHILD_GROUP_INPUT", classId = "FileDataInput", editable = true),
		@Child(group = "CHILD_GROUP_INPUT", classId = "JdbcDataRead", editable = true),
		@Child(group = "CHILD_GROUP_INPUT", classId = "ElementDataRead", editable = true),
		@Child(group = "CHILD_GROUP_SEARCH", classId = "JdbcDataSearch", editable = true),
		@Child(group = "CHILD_GROUP_SEARCH", classId = "ElementDataSearch", editable = true),
		@Child(group = "CHILD_GROUP_FIELD", classId = "FieldCreator", editable = true),
		@Child(group = "CHILD_GROUP_FIELD", classId = "FieldsManipulator", editable = true),
		@Child(group = "CHILD_GROUP_FIELD", classId = "FieldsInverter", editable = true),
		@Child(group = "CHILD_GROUP_FIELD", classId = "FieldSplitter", editable = true),
		@Child(group = "CHILD_GROUP_FIELD", classId = "FieldsOrganizer", editable = true),
		@Child(group = "CHILD_GROUP_DATA", classId = "DataAggregation", editable = true),
		@Child(group = "CHILD_GROUP_DATA", classId = "DataJoin", editable = true),
		@Child(group = "CHILD_GROUP_DATA", classId = "DataUnion", editable = true),
		@Child(group = "CHILD_GROUP_DATA", classId = "DataFilter", editable = true),
		@Child(group = "CHILD_GROUP_DATA", classId = "DataSort", editable = true),
		@Child(group = "CHILD_GROUP_DATA", classId = "CountDataReduction", editable = true),
		@Child(group = "CHILD_GROUP_DATA", classId = "KeyDataReduction", editable = true),
		@Child(group = "CHILD_GROUP_OUTPUT", classId = "ChartsViewer", editable = true),
		@Child(group = "CHILD_GROUP_OUTPUT", classId = "ElementDataOutput", editable = true),
		@Child(group = "CHILD_GROUP_OUTPUT", classId = "VariableTextFileDataOutput", editable = true),
		@Child(group = "CHILD_GROUP_OUTPUT", classId = "JdbcDataOutput", editable = true),
		@Child(group = "CHILD_GROUP_DEPRECATED", classId = "FieldsCreator", editable = true),
		@Child(group = "CHILD_GROUP_DEPRECATED", classId = "ElementJoin", editable = true),
		@Child(group = "CHILD_GROUP_DEPRECATED", classId = "FixedValueGenerator", editable = true),
		@Child(group = "CHILD_GROUP_DEPRECATED", classId = "StringToDateConverter", editable = true),
		@Child(group = "CHILD_GROUP_DEPRECATED", classId = "IntegerToDateConverter", editable = true),
		@Child(group = "CHILD_GROUP_DEPRECATED", classId = "StringTrimConverter", editable = true),
		@Child(group = "CHILD_GROUP_DEPRECATED", classId = "SimpleStringReplaceConverter", editable = true),
		@Child(group = "CHILD_GROUP_DEPRECATED", classId = "NumberToStringConverter", editable = true),
		@Child(group = "CHILD_GROUP_DEPRECATED", classId = "SubstringGenerator", editable = true),
		@Child(group = "CHILD_GROUP_DEPRECATED", classId = "StringAppendFieldGenerator", editable = true) })
public final class DataFlow extends AbstractDocumentedTask implements Task {

	// These group keys are the same literal strings used in the group attributes of the
	// NodeSpecification annotation above.
	public static final String CHILD_GROUP_INPUT = "CHILD_GROUP_INPUT";
	public static final String CHILD_GROUP_SEARCH = "CHILD_GROUP_SEARCH";
	public static final String CHILD_GROUP_FIELD = "CHILD_GROUP_FIELD";
	public static final String CHILD_GROUP_DATA = "CHILD_GROUP_DATA";
	public static final String CHILD_GROUP_OUTPUT = "CHILD_GROUP_OUTPUT";
	public static final String CHILD_GROUP_DEPRECATED = "CHILD_GROUP_DEPRECATED";
	public static final String CHILD_GROUP_BETA = "CHILD_GROUP_BETA";

	// Property id for maxErrors; the property has a default of 100 and accepts no value below 1.
	public static final String PROP_MAX_ERRORS = "maxErrors";

	// Only recognised by upgradeProperty, which discards any value stored under this id.
	@Deprecated
	private static final String PROP_MIN_OUTPUT_DATA_COUNT = "minOutputDataCount";

	// Written only through the property's doSetValue, so every value that reaches it has passed
	// the minimum-of-1 check.
	private int maxErrors;

	@ChildNode(DataStep.class)
	private ListMap<DataStep> steps;

	@ChildNode(DataLink.class)
	private ListMap<DataLink> links;

	// Both maps are keyed by step id and stay null until the first call that needs them. The first
	// map lists the source steps feeding each target, and the second lists the targets fed by each
	// source.
	private Map<String, ListMap<DataStep>> inputStepsByTargetMap;
	private Map<String, ListMap<DataStep>> outputStepsBySourceMap;

	@Override
	protected void initProperties() {
		super.initProperties();
		Property prop = null;

		// The anonymous Property reads and writes the maxErrors field directly, which makes the
		// property list the single place that sets this value.
		prop = new Property(PROP_MAX_ERRORS, PropertyType.NUMBER, 100) {

			@Override
			protected Object doGetValue() {
				return maxErrors;
			}

			@Override
			protected void doSetValue(Object newValue) {
				// Parses before range-checking, so 0 or a negative number is rejected and
				// maxErrors keeps its previous value.
				int intValue = PropertyValueUtil.parseIntValue(this, newValue);
				PropertyValueUtil.validateIntMinValue(this, intValue, 1);
				maxErrors = intValue;
			}

		};
		prop.setName(CoreBundle.getString("DataFlow.PROP_MAX_ERRORS"));
		getProperties().add(prop);
	}

	public int getMaxErrors() {
		return maxErrors;
	}

	public void setMaxErrors(int maxErrors) {
		// Goes through the property rather than the field, so the same parsing and minimum check
		// apply here as in the editor.
		getProperties().getById(PROP_MAX_ERRORS).setValue(maxErrors);
	}

	public ListMap<DataStep> getSteps() {
		return steps;
	}

	public ListMap<DataLink> getLinks() {
		return links;
	}

	// Lazily builds the input/output step maps and keeps them in sync with the links
	private void initInputAndOutpuMaps() {
		// Both maps are created together, so checking both for null tells whether initialisation
		// has already happened.
		if (inputStepsByTargetMap == null && outputStepsBySourceMap == null) {
			inputStepsByTargetMap = new HashMap<String, ListMap<DataStep>>();
			outputStepsBySourceMap = new HashMap<String, ListMap<DataStep>>();

			// The listener is registered before the existing links are loaded. It reacts only to
			// ITEMS_ADDED and ITEMS_REMOVED and ignores every other event type.
			links.addListMapListener(new ListMapListener<DataLink>() {
				@Override
				public void changed(ListMapEvent<DataLink> e) {
					if (e.getType() == ListMapEvent.ListMapEventType.ITEMS_ADDED) {
						for (DataLink link : e.getItems()) {
							addLinkInputAndOutputToMaps(link);
						}
					} else if (e.getType() == ListMapEvent.ListMapEventType.ITEMS_REMOVED) {
						for (DataLink link : e.getItems()) {
							DataStep targetStep = link.getTargetStep();
							if (targetStep != null) {
								// On removal, the link's source is taken out of the target's input
								// list by id, and its target out of the source's output list.
								ListMap<DataStep> inputSteps = inputStepsByTargetMap.get(targetStep.getId());
								if (inputSteps != null)
									inputSteps.removeById(link.getSourceStepId());
							}

							DataStep sourceStep = link.getSourceStep();
							if (sourceStep != null) {
								ListMap<DataStep> outputSteps = outputStepsBySourceMap.get(sourceStep.getId());
								if (outputSteps != null)
									outputSteps.removeById(link.getTargetStepId());
							}
						}
					}
				}
			});

			// Seeds the maps from the links that existed before the listener was attached.
			for (DataLink link : links) {
				addLinkInputAndOutputToMaps(link);
			}
		}
	}

	// Records one link in both directions: a link from A to B adds A to B's input list and B to
	// A's output list. A target with a null source still gets an empty entry.
	private void addLinkInputAndOutputToMaps(DataLink link) {
		DataStep targetStep = link.getTargetStep();
		if (targetStep != null) {
			ListMap<DataStep> inputSteps = inputStepsByTargetMap.get(targetStep.getId());
			if (inputSteps == null) {
				inputSteps = new ArrayListMap<DataStep>();
				inputStepsByTargetMap.put(targetStep.getId(), inputSteps);
			}

			DataStep inputStep = link.getSourceStep();
			if (inputStep != null) {
				inputSteps.add(inputStep);
			}
		}

		DataStep sourceStep = link.getSourceStep();
		if (sourceStep != null) {
			ListMap<DataStep> outputSteps = outputStepsBySourceMap.get(sourceStep.getId());
			if (outputSteps == null) {
				outputSteps = new ArrayListMap<DataStep>();
				outputStepsBySourceMap.put(sourceStep.getId(), outputSteps);
			}

			DataStep outputStep = link.getTargetStep();
			if (outputStep != null) {
				outputSteps.add(outputStep);
			}
		}
	}

	// Returns a read-only view of the current input list, so callers cannot change the cached map.
	// A step with no incoming link gets an empty list instead of null.
	public ListMap<DataStep> getInputSteps(DataStep targetStep) {
		initInputAndOutpuMaps();

		ListMap<DataStep> inputSteps = inputStepsByTargetMap.get(targetStep.getId());
		if (inputSteps != null)
			return ListMaps.unmodifiableListMap(inputSteps);
		else
			return ListMaps.emptyListMap();
	}

	// Mirrors getInputSteps for the outgoing side, keyed by the source step's id.
	public ListMap<DataStep> getOutputSteps(DataStep sourceStep) {
		initInputAndOutpuMaps();

		ListMap<DataStep> outputSteps = outputStepsBySourceMap.get(sourceStep.getId());
		if (outputSteps != null)
			return ListMaps.unmodifiableListMap(outputSteps);
		else
			return ListMaps.emptyListMap();
	}

	// Input order for a target follows the order of its links in the links list. Swapping two
	// inputs is therefore done by swapping their two links in that list. Both indexes must be
	// below the number of inputs.
	public void swapInputSteps(DataStep targetStep, int inputIndex1, int inputIndex2) {
		initInputAndOutpuMaps();

		ListMap<DataStep> inputSteps = inputStepsByTargetMap.get(targetStep.getId());
		if (inputSteps.size() <= inputIndex1)
			throw new IllegalArgumentException("Parameter inputindex1 is out of range.");
		if (inputSteps.size() <= inputIndex2)
			throw new IllegalArgumentException("Parameter inputindex2 is out of range.");

		try {
			// Each input step is resolved back to the link joining it to targetStep, because that
			// link is what gets moved.
			DataLink link1 = getLink(inputSteps.get(inputIndex1), targetStep);
			DataLink link2 = getLink(inputSteps.get(inputIndex2), targetStep);

			if (link1 == null)
				throw new RuntimeException("Could not find first link.");

			if (link2 == null)
				throw new RuntimeException("Could not find second link.");

			int link1Index = links.indexOf(link1);
			int link2Index = links.indexOf(link2);
			// Only the links list is reordered here; the cached maps are not edited directly.
			ListMaps.swap(links, link1Index, link2Index);
		} catch (Exception ex) {
			// Any failure discards both cached maps, so the next query rebuilds them from the
			// links.
			inputStepsByTargetMap = null;
			outputStepsBySourceMap = null;
			throw new RuntimeException("Error swaping input steps.", ex);
		}
	}

	// Linear scan that compares ids and returns the first matching link, or null when no link
	// joins the two steps.
	public DataLink getLink(DataStep sourceStep, DataStep targeStep) {
		for (DataLink link : links) {
			if (link.getSourceStepId().equals(sourceStep.getId()) && link.getTargetStepId().equals(targeStep.getId()))
				return link;
		}

		return null;
	}

	@Override
	public void validate() throws InvalidNodeException {
		super.validate();

		// The node is marked invalid before checking, so a thrown exception leaves it invalid. For
		// example, a second step named "Read" throws on that step.
		setValid(false);

		// check step names
		Set<String> stepNames = new HashSet<String>();
		for (DataStep step : steps) {
			if (stepNames.contains(step.getName())) {
				throw new InvalidNodeException(step, CoreBundle
						.getString("DataFlow.MESSAGE_VALIDATE_STEPS_NAME_DUPLICATION"));
			}
			stepNames.add(step.getName());
		}

		setValid(true);
	}

	@Override
	public void upgradeProperty(String propertyId, String propertyValue) {
		// Values stored under the obsolete minOutputDataCount id are dropped silently instead of
		// being handed to the superclass.
		if (PROP_MIN_OUTPUT_DATA_COUNT.equals(propertyId)) {
			// do nothing
		} else {
			super.upgradeProperty(propertyId, propertyValue);
		}
	}

	@Override
	public void upgrade() {
		// Runs in three phases: collect element inputs flagged as upgrading from a node reference,
		// rewrite field ids downstream of each one, then clear the PARAMETERS target qualifier on
		// every link.
		super.upgrade();

		// elementFieldId upgrading
		List<ElementDataInput> upgradingInputs = new ArrayListMap<ElementDataInput>();
		for (DataStep step : getSteps()) {
			if (step instanceof ElementDataInput) {
				ElementDataInput elementDataInput = (ElementDataInput) step;
				if (elementDataInput.isUpgradingFromNodeRef())
					upgradingInputs.add(elementDataInput);
			}
		}

		for (ElementDataInput elementDataInput : upgradingInputs) {
			// Maps each old source field id to the id of the input field that now carries it.
			// Every input field is cast to ElementInputField.
			Map<String, String> idsMap = new HashMap<String, String>();
			for (InputField inputField : elementDataInput.getInputFields()) {
				ElementInputField elementInputField = (ElementInputField) inputField;
				idsMap.put(elementInputField.getSourceFieldId(), elementInputField.getId());
			}
			// Starts the walk at the input itself, so there is no previous step.
			upgradeFromNodeRef(null, elementDataInput, idsMap);
		}

		for (DataLink dataLink : getLinks()) {
			// Links that targeted the PARAMETERS qualifier are reset to a null qualifier.
			if (dataLink.getTargetQualifier() == ParameterInputQualifier.PARAMETERS) {
				dataLink.setTargetQualifier(null);
			}
		}
	}

	// Recursive walk down the flow that rewrites stored field ids using idsMap. The map can be
	// narrowed for later steps at a join's secondary side or at a union.
	private void upgradeFromNodeRef(DataStep previousStep, DataStep step, Map<String, String> idsMap) {

		Map<String, String> nextStepIdsMap = idsMap;

		if (step instanceof ElementDataInput) {
			// Nothing to do
		} else if (step instanceof DataJoin) {
			DataJoin dataJoin = (DataJoin) step;
			// When the walk enters the join through its primary input, only the primary field ids
			// are rewritten and the map passes on unchanged.
			if (dataJoin.getPrimaryInputStep().getId().equals(previousStep.getId())) {
				// Set new id for the primary field
				for (FieldPair fieldPair : dataJoin.getFieldPairs()) {
					Property primaryFieldProperty = fieldPair.getProperties().getById(
							FieldPair.PROP_PRIMARY_FIELD_ID);
					if (idsMap.containsKey((String) primaryFieldProperty.getValue())) {
						String newId = idsMap.get((String) primaryFieldProperty.getValue());
						primaryFieldProperty.setValue(newId);
					}
				}
			} else {
				// Set new id for the secondary field and remove the old secondary fields from the map

				nextStepIdsMap = new HashMap<String, String>(idsMap);
				// This branch works on a copy, so trimming it does not affect sibling branches.
				// Old secondary ids are removed even when they had no mapping, so later steps do
				// not rewrite them.
				for (FieldPair fieldPair : dataJoin.getFieldPairs()) {
					Property secondaryFieldProperty = fieldPair.getProperties().getById(
							FieldPair.PROP_SECONDARY_FIELD_ID);
					String oldId = (String) secondaryFieldProperty.getValue();
					if (idsMap.containsKey(oldId)) {
						String newId = idsMap.get(oldId);
						secondaryFieldProperty.setValue(newId);
					}
					nextStepIdsMap.remove(oldId);
				}
				// A NON_JOINED_ONLY join stops the walk here, and steps after it are not visited
				// along this path.
				if (dataJoin.getJoinType() == JoinType.NON_JOINED_ONLY)
					return;// don't go deeper
			}
		} else if (step instanceof DataUnion) {

			// Remove the ids that do not belong in their fields table
			nextStepIdsMap = new HashMap<String, String>(idsMap);
			// Keeps only entries whose new id names a field of the union. For example, with
			// entries a→x and b→y and union fields {x}, only a→x goes forward.
			ListMap<Field> fields = step.getFields();
			Set<String> idsToRemove = new HashSet<String>();
			for (String id : nextStepIdsMap.keySet()) {
				if (!fields.containsId(nextStepIdsMap.get(id)))
					idsToRemove.add(id);
			}

			for (String id : idsToRemove) {
				nextStepIdsMap.remove(id);
			}
		} else {
			// New id for fields in properties for this step or any of its children steps
			upgradeNodeRefProperties(step, idsMap);
		}

		// go deeper in the flow
		for (DataStep nextStep : step.getOutputSteps()) {
			// There is no visited set, so a step reachable by two paths is processed once per
			// path, each time with that path's map.
			upgradeFromNodeRef(step, nextStep, nextStepIdsMap);
		}
	}

	private void upgradeNodeRefProperties(Node node, Map<String, String> idsMap) {
		// upgrading the ids of the fields referenced by editable properties
		for (Property property : node.getProperties()) {
			// Only editable identifiable-reference properties are rewritten. Any property with id
			// elementFieldId is skipped.
			if (property.getType() == PropertyType.IDENTIFIABLE_REFERENCE
					&& !property.isReadOnly() && !property.getId().equals("elementFieldId")) {
				String id = (String) property.getValue();
				if (id != null && idsMap.containsKey(id)) {
					String newId = idsMap.get(id);
					property.setValue(newId);
				}
			}
		}

		// go deeper in the children
		for (int i = 0; i < node.getChildren().getCount(); i++) {
			Node child = node.getChildren().get(i);
			// Recurses through every child node, so nested configuration nodes get the same id
			// rewriting.
			upgradeNodeRefProperties(child, idsMap);
		}
	}

	@Override
	protected Node upgradeChildNode(Node childNode) {
		// An old element input becomes an ElementDataRead when it has no search field pairs, and
		// an ElementDataSearch otherwise.
		if (childNode instanceof OldElementDataInput) {
			OldElementDataInput oldElementDataInput = (OldElementDataInput) childNode;
			if (oldElementDataInput.getSearchFieldPairs().isEmpty())
				return new ElementDataRead(oldElementDataInput);
			else
				return new ElementDataSearch(oldElementDataInput);
		} else if (childNode instanceof OldJdbcDataInput) {
			OldJdbcDataInput oldJdbcDataInput = (OldJdbcDataInput) childNode;
			// An old JDBC input becomes a JdbcDataRead when it has no SQL query parameters, and a
			// JdbcDataSearch otherwise. All other child types go to the superclass.
			if (oldJdbcDataInput.getSqlQueryParameters().isEmpty())
				return new JdbcDataRead(oldJdbcDataInput);
			else
				return new JdbcDataSearch(oldJdbcDataInput);
		} else {
			return super.upgradeChildNode(childNode);
		}
	}
}
