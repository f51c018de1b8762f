package com.jalvelio.platform.app.ui.spec;

import com.jalvelio.platform.app.ui.edit.PropertyConfigurator;
import com.jalvelio.platform.app.ui.util.table.ValueConfigurator;
import com.jalvelio.platform.core.node.Node;
import com.jalvelio.platform.util.AbstractIdentifiable;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * UiSpec are specifications that define how a {@link com.jalvelio.platform.core.node.Node}
 * will be visualized.
 */
public class UiSpec extends AbstractIdentifiable implements Identifiable {

	public static final String KEY_ID = "id";
	public static final String KEY_DETAILS_PANEL_CLASS_NAME = "detailsPanelClassName";
	public static final String KEY_SINGLETON_DETAILS_PANEL = "singletonDetailsPanel";
	public static final String KEY_CHILDREN_VISIBLE = "childrenVisible";
	public static final String KEY_ASK_FOR_NAME = "askForName";

	private String id;
	private String detailsPanelClassName;
	private boolean singletonDetailsPanel;
	private boolean childrenVisible;
	private boolean askForName;
	private ListMap<Property> properties;
	private LinkedHashSet<String> hiddenNodePropertyIds;
	private HashMap<String, Class<? extends ValueConfigurator>> customPropertyConfigurators;


	public UiSpec() {
		properties = new ArrayListMap<Property>();
		hiddenNodePropertyIds = new LinkedHashSet<String>();
		// "id" starts out hidden, so getVisibleNodeProperties leaves out the node id unless
		// setNodePropertyVisible("id", true) is called.
		hiddenNodePropertyIds.add("id");
		initProperties();
	}


	private void initProperties() {
		Property prop = null;

		// id
		prop = new Property(KEY_ID, PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return UiSpec.this.id;
			}

			@Override
			protected void doSetValue(Object newValue) {
				UiSpec.this.id = (String) newValue;
			}
		};
		prop.setName(KEY_ID);
		properties.add(prop);

		// detailsPanelClassName
		prop = new Property(KEY_DETAILS_PANEL_CLASS_NAME, PropertyType.TEXT, "") {
			@Override
			protected Object doGetValue() {
				return detailsPanelClassName;
			}

			@Override
			protected void doSetValue(Object newValue) {
				detailsPanelClassName = (String) newValue;
			}
		};
		prop.setName(KEY_DETAILS_PANEL_CLASS_NAME);
		properties.add(prop);

		// singletonDetailsPanel
		prop = new Property(KEY_SINGLETON_DETAILS_PANEL, PropertyType.TEXT, "true") {
			@Override
			protected Object doGetValue() {
				return singletonDetailsPanel;
			}

			@Override
			protected void doSetValue(Object newValue) {
				singletonDetailsPanel = Boolean.parseBoolean((String) newValue);
			}
		};
		prop.setName(KEY_SINGLETON_DETAILS_PANEL);
		properties.add(prop);

		// childrenVisible
		prop = new Property(KEY_CHILDREN_VISIBLE, PropertyType.TEXT, "false") {
			@Override
			protected Object doGetValue() {
				return childrenVisible;
			}

			@Override
			protected void doSetValue(Object newValue) {
				childrenVisible = Boolean.parseBoolean((String) newValue);
			}
		};
		prop.setName(KEY_CHILDREN_VISIBLE);
		properties.add(prop);

		// askForName
		prop = new Property(KEY_ASK_FOR_NAME, PropertyType.TEXT, "true") {
			@Override
			protected Object doGetValue() {
				return askForName;
			}

			@Override
			protected void doSetValue(Object newValue) {
				askForName = Boolean.parseBoolean((String) newValue);
			}
		};
		prop.setName(KEY_ASK_FOR_NAME);
		properties.add(prop);
	}


	public String getValue(String key) {
		Property property = properties.getById(key);
		if (property == null)
			return null;
		return property.getValue().toString();
	}

	/**
	 * Known keys write through to their backing field. An unknown key becomes an ad hoc TEXT
	 * property that keeps the string in its own field, so attributes this class does not know
	 * about are still kept.
	 */
	public void putValue(String key, String value) {
		Property property = properties.getById(key);
		if (property == null) {
			property = new Property(key, PropertyType.TEXT, value) {
				private String value;

				@Override
				protected Object doGetValue() {
					return this.value;
				}

				@Override
				protected void doSetValue(Object newValue) {
					this.value = (String) newValue;
				}
			};

			properties.add(property);
		}
		property.setValue(value);
	}

	protected ListMap<Property> getProperties() {
		return properties;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The fully qualified name of the class that implements the
	 * details panel.
	 *
	 * @return the fully qualified name of the class that implements the
	 * details panel.
	 */
	public String getDetailsPanelClassName() {
		return detailsPanelClassName;
	}

	public void setDetailsPanelClassName(String detailsPanelClassName) {
		this.detailsPanelClassName = detailsPanelClassName;
	}

	/**
	 * Gets the flag that determines visibility of a node's children.
	 *
	 * @return <code>true</code> if the children are always visible or
	 * <code>false</code> if the children are only visible on demand.
	 */
	public boolean isChildrenVisible() {
		return childrenVisible;
	}

	/**
	 * Sets the flag that determines visibility of a node's children.
	 *
	 * @param childrenVisible Is a boolean variable:<br>
	 * <code>true</code> makes the children always visible
	 * <code>false</code> makes the children only visible on demand
	 */
	public void setChildrenVisible(boolean childrenVisible) {
		this.childrenVisible = childrenVisible;
	}

	/**
	 * Gets the flag that determines if a name should
	 * be requested for the node.
	 *
	 * @return <code>true</code> if a name should be
	 * requested for the node or <code>false</code> if not.
	 */
	public boolean getAskForName() {
		return this.askForName;
	}

	/**
	 * Sets the flag that determines if a name should
	 * be requested for the node.
	 *
	 * @param askForName Is a boolean variable:<br>
	 * <code>true</code> makes it ask for a name when
	 * creating a new node;
	 * <code>false</code> prevents this request.
	 */
	public void setAskForName(boolean askForName) {
		this.askForName = askForName;
	}

	/**
	 * Hiding an id twice has no effect. The set keeps first-insertion order, and
	 * getHiddenNodePropertyIds returns ids in that order.
	 */
	public void setNodePropertyVisible(String propertyId, boolean visible) {
		if (visible)
			hiddenNodePropertyIds.remove(propertyId);
		else
			hiddenNodePropertyIds.add(propertyId);
	}

	public boolean isNodePropertyVisible(String propertyId) {
		return !hiddenNodePropertyIds.contains(propertyId);
	}

	public String[] getHiddenNodePropertyIds() {
		// Returns a new array, so changes to it do not affect this spec.
		return hiddenNodePropertyIds.toArray(new String[0]);
	}

	public boolean isSingletonDetailsPanel() {
		return singletonDetailsPanel;
	}

	public void setSingletonDetailsPanel(boolean singletonDetailsPanel) {
		this.singletonDetailsPanel = singletonDetailsPanel;
	}

	/**
	 * id must be non-null here. An empty id accepts a node of any spec. Otherwise the node's spec
	 * id must equal this id.
	 */
	public ListMap<Property> getVisibleNodeProperties(Node node) {
		if (! id.isEmpty() && ! node.getSpec().getId().equals(id))
			throw new IllegalArgumentException("The node does not corresponds to this UiSpec.");

		ListMap<Property> visibleProperties = new ArrayListMap<Property>();

		for (Property property : node.getProperties())
			if (! hiddenNodePropertyIds.contains(property.getId()))
				visibleProperties.add(property);

		return visibleProperties;
	}

	/**
	 * The map is created on first use, and getNewCustomPropertyConfigurator treats a missing map
	 * as having no configurators. Registering the same propertyId again replaces the earlier
	 * class.
	 */
	public void setCustomPropertyConfigurator(String propertyId, String className) {
		if (customPropertyConfigurators == null)
			customPropertyConfigurators = new HashMap<String, Class<? extends ValueConfigurator>>();

		try {
			@SuppressWarnings("rawtypes")
			Class propertyConfiguratorClass = Class.forName(className);
			// This check throws inside the try, so the catch below wraps it too. Every failure
			// here surfaces as "Invalid property configurator class name".
			if (! ValueConfigurator.class.isAssignableFrom(propertyConfiguratorClass))
				throw new RuntimeException(
						"The class '" + className + "' is not a PropertyConfigurator.");

			customPropertyConfigurators.put(
					propertyId,
					propertyConfiguratorClass);

		} catch (Exception ex) {
			throw new RuntimeException(
					"Invalid property configurator class name: " + className, ex);
		}
	}

	/**
	 * Returns a new instance on each call, or null when no configurator is registered for
	 * propertyId.
	 */
	public PropertyConfigurator getNewCustomPropertyConfigurator(Node node, String propertyId) {
		if (customPropertyConfigurators == null)
			return null;

		Class<?> propertyConfiguratorClass = customPropertyConfigurators.get(propertyId);
		if (propertyConfiguratorClass == null)
			return null;

		try {
			// The class needs an accessible no-arg constructor and must also be a
			// PropertyConfigurator. Otherwise the failure is rethrown wrapped in a
			// RuntimeException.
			PropertyConfigurator configurator = (PropertyConfigurator) propertyConfiguratorClass.newInstance();
			configurator.setNode(node);
			configurator.setPropertyId(propertyId);

			return configurator;

		} catch (Exception ex) {
			throw new RuntimeException(
					"Error creating custom property configurator.", ex);
		}
	}
}
