/*
 * Base for subsets that point to an element and a filter by id, and carry a persistence name. All
 * three values are held as editable properties, and the setters write through those properties
 * rather than directly to the fields. Subclasses resolve the ids into objects via `getElement` and
 * `getFilter`. Naming the subset fills in an empty persistence name.
 */
package com.jalvelio.platform.core.node.element;

import com.jalvelio.platform.core.node.AbstractNode;
import com.jalvelio.platform.util.Identifiable;
import com.jalvelio.platform.util.Property;
import com.jalvelio.platform.util.PropertyType;
import com.jalvelio.platform.util.StringUtil;

public abstract class AbstractSubset extends AbstractNode implements Subset {

	private String persistenceName;
	private String elementId;
	private String filterId;

	@Override
	protected void initProperties() {
		super.initProperties();

		Property prop = null;

		prop = new Property("persistenceName", PropertyType.PLAIN_LOWERCASE_TEXT, "") {

				@Override
				protected Object doGetValue() {
					return persistenceName;
				}

				@Override
				protected void doSetValue(Object newValue) {
					// Every value stored, whether from the editor or from `setPersistenceName`, is
					// normalized by `StringUtil.toPlainLowerCase`.
					persistenceName = StringUtil.toPlainLowerCase((String) newValue);
				}
			};
		prop.setName("Nome de persistência");
		getProperties().add(prop);

		prop = new Property("elementId", PropertyType.IDENTIFIABLE_REFERENCE, "") {

				@Override
				protected Object doGetValue() {
					return elementId;
				}

				@Override
				protected void doSetValue(Object newValue) {
					elementId = (String) newValue;
				}

				@Override
				public Identifiable getIdentifiableValue() {
					// The property stores only the id string, and the referenced object comes from
					// the subclass's `getElement`.
					return getElement();
				}

			};
		prop.setName("Elemento");
		getProperties().add(prop);

		prop = new Property("filterId", PropertyType.IDENTIFIABLE_REFERENCE, "") {

				@Override
				protected Object doGetValue() {
					return filterId;
				}

				@Override
				protected void doSetValue(Object newValue) {
					filterId = (String) newValue;
				}

				@Override
				public Identifiable getIdentifiableValue() {
					// Resolution is delegated to the subclass's `getFilter`, so the property can
					// show the actual filter object.
					return getFilter();
				}

			};
		prop.setName("Filtro");
		getProperties().add(prop);

	}

	@Override
	public void setName(String name) {
		super.setName(name);
		// The name is copied into the persistence name only while the persistence name is empty.
		// After that, renaming leaves it unchanged.
		if (getPersistenceName().isEmpty()) {
			setPersistenceName(name);
		}
	}

	@Override
	public String getPersistenceName() {
		return persistenceName;
	}

	@Override
	public void setPersistenceName(String persistenceName) {
		// Routed through the property so that the lower-case normalization in `doSetValue`
		// applies.
		getProperties().getById("persistenceName").setValue(persistenceName);
	}

	protected String getElementId() {
		return elementId;
	}

	protected void setElementId(String elementKey) {
		getProperties().getById("elementId").setValue(elementKey);
	}

	protected String getFilterId() {
		return filterId;
	}

	protected void setFilterId(String newVal) {
		getProperties().getById("filterId").setValue(newVal);
	}

}
