/*
 * Keeps a picture comparator's list of field comparisons and the table model that shows them in
 * step. Every edit (adding, removing, reordering, or generating comparisons from chosen fields)
 * first changes the comparator's comparisons list and then fires the matching table event so the
 * view rereads it. A listener registered in the constructor refreshes the whole table when the
 * reference or compared album property changes. Each new comparison gets a persistence name made
 * of "COMP" plus the smallest positive number not already in use.
 */
package com.jalvelio.platform.app.ui.edit.task.deprecated;

import com.jalvelio.platform.app.ui.AppException;
import com.jalvelio.platform.core.node.NodeEvent;
import com.jalvelio.platform.core.node.NodeListener;
import com.jalvelio.platform.core.node.element.ElementField;
import com.jalvelio.platform.core.node.task.deprecated.PictureComparator;
import com.jalvelio.platform.core.node.task.deprecated.PictureFieldComparison;
import com.jalvelio.platform.util.ArrayListMap;
import com.jalvelio.platform.util.ListMap;
import com.jalvelio.platform.util.Property;

import java.util.ArrayList;
import java.util.List;

public class ComparisonsDetailsControl
{
	private static final String BASE_ATTRIBUTE_PERSISTENCE_NAME = "COMP";
	private PictureComparator pictureComp;
	private ComparisonsTableModel tableModel;
	/**
	 * The listener instance registered on the comparator in the constructor.
	 */
	private NodeListener pictureCompListener;

	public ComparisonsDetailsControl(PictureComparator pictureComp)
	{
		this.pictureComp = pictureComp;
		tableModel = new ComparisonsTableModel(pictureComp);

		// Only PROPERTY_CHANGED events for the two album ids trigger a refresh, and the refresh
		// covers every row. Other property changes and event types are ignored.
		pictureCompListener = (new NodeListener()
		{
			@Override
			public void changed(NodeEvent e)
			{
				if (e.getType() == NodeEvent.NodeEventType.PROPERTY_CHANGED)
				{
					if (e.getPropertyEvent().getProperty().getId().equals("referenceAlbumId") || e.getPropertyEvent().getProperty().getId().equals("comparedAlbumId"))
					{
						tableModel.fireTableDataChanged();
					}
				}
			}
		});
		pictureComp.addNodeListener(pictureCompListener);
	}

	public PictureComparator getPictureComp()
	{
		return pictureComp;
	}

	public ComparisonsTableModel getTableModel()
	{
		return tableModel;
	}

	public void removeAttributes(int[] indices)
	{
		// Removes from the highest position down, so earlier removals don't shift indices still to
		// be removed; it expects indices in ascending order. For {1, 3}, 3 goes first; removing 1
		// first would move the old row 3 to 2.
		for(int i = indices.length - 1; i >= 0; i--)
			pictureComp.getComparisons().remove(indices[i]);
		tableModel.fireTableDataChanged();
	}

	public int addAttribute()
	{
		// create attribute
		PictureFieldComparison att = new PictureFieldComparison();
		att.setPersistenceName(getNextAttributePersistenceName(pictureComp.getComparisons()));
		pictureComp.getComparisons().add(att);
		
		// The index is looked up after adding instead of being assumed, and then a single inserted
		// row is announced.
		int index = pictureComp.getComparisons().indexOf(att);
		tableModel.fireTableRowsInserted(index, index);
		return index;
	}

	public int moveAttributeUp(int index)
	{
		// A negative result means nothing moved, and then no event fires. Otherwise both swapped
		// rows repaint: moving row 4 up returns 3, so rows 3 to 4 refresh.
		int newIndex = pictureComp.getComparisons().getChildren().moveUp(pictureComp.getComparisons().get(index));
		if (newIndex > -1)
			tableModel.fireTableRowsUpdated(newIndex, index);
		return newIndex;
	}

	public int moveAttributeDown(int index)
	{
		// Mirrors moveAttributeUp: moving row 2 down returns 3, so rows 2 to 3 refresh.
		int newIndex = pictureComp.getComparisons().getChildren().moveDown(pictureComp.getComparisons().get(index));
		if (newIndex > -1)
			tableModel.fireTableRowsUpdated(index, newIndex);
		return newIndex;
	}

	private String getNextAttributePersistenceName(List<PictureFieldComparison> attributes)
	{
		// Tries 1, 2, 3… and rescans the whole list after each hit, so it returns the lowest free
		// number. With COMP1 and COMP3 present, it finds 1 taken, then 2 free, and returns COMP2.
		// Each existing comparison needs a non-null persistence name, because equals is called on
		// it.
		int index = 1;
		boolean exists = false;
		do
		{
			exists = false;
			for(PictureFieldComparison attribute : attributes)
			{
				if (attribute.getPersistenceName().equals(BASE_ATTRIBUTE_PERSISTENCE_NAME + index))
				{
					exists = true;
					index++;
					break;
				}
			}
		}
		while (exists);
		return BASE_ATTRIBUTE_PERSISTENCE_NAME + index;
	}
	
	public ListMap<ElementField> getPossibleComparedFields()
	{
		// Requires a compared album to be set, since the chain dereferences it directly.
		return pictureComp.getComparedAlbum().getPicture().getFields();
	}

	/**
	 * A field counts as used only if some comparison has it as its compared field, by equals.
	 * Reference fields are not checked. The cost grows with fields times comparisons.
	 */
	public ListMap<ElementField> getUnusedComparedFields()
	{
		ListMap<ElementField> possibleFields = getPossibleComparedFields();
		ListMap<ElementField> unusedFields = new ArrayListMap<ElementField>();
		for(ElementField field : possibleFields)
		{
			boolean hasAttributeForField = false;
			for(PictureFieldComparison comparison : pictureComp.getComparisons())
			{
				if (comparison.getComparedField().equals(field))
				{
					hasAttributeForField = true;
					break;
				}
			}
			if (!hasAttributeForField)
				unusedFields.add(field);
		}
		return unusedFields;
	}

	public int addComparisonsForFields(ListMap<ElementField> fields)
	{
		List<PictureFieldComparison> attributesToAdd = new ArrayList<PictureFieldComparison>();
		// We need to keep track of all attributes while adding to ensure that persistence names don't get repeated.
		List<PictureFieldComparison> tempAllAttributes = new ArrayList<PictureFieldComparison>(pictureComp.getComparisons());
		for (ElementField field : fields)
		{
			PictureFieldComparison comparison = new PictureFieldComparison();
			comparison.setPersistenceName(getNextAttributePersistenceName(tempAllAttributes));
			// A field is compared against the same field in the reference album.
			comparison.setComparedField(field);
			comparison.setReferenceField(field);
			attributesToAdd.add(comparison);
			tempAllAttributes.add(comparison);
		}
		
		// The whole batch is appended in one call and the table gets a single full refresh. The
		// panel uses the returned count to select the last rows.
		pictureComp.getComparisons().addAll(attributesToAdd);
		tableModel.fireTableDataChanged();
		return attributesToAdd.size();
	}

	public int addCrossAttributesForFields(ListMap<ElementField> fields)
	{
		List<PictureFieldComparison> attributesToAdd = new ArrayList<PictureFieldComparison>();
		// We need to keep track of all attributes while adding to ensure that persistence names don't get repeated.
		List<PictureFieldComparison> tempAllAttributes = new ArrayList<PictureFieldComparison>(pictureComp.getComparisons());
		// Builds every ordered pair, including each field with itself, so n fields give n×n
		// comparisons. Three fields give 9, with both (A,B) and (B,A).
		for (ElementField comparedField : fields)
		{
			for (ElementField referenceField : fields)
			{
				PictureFieldComparison comparison = new PictureFieldComparison();
				comparison.setPersistenceName(getNextAttributePersistenceName(tempAllAttributes));
				comparison.setComparedField(comparedField);
				comparison.setReferenceField(referenceField);
				attributesToAdd.add(comparison);
				tempAllAttributes.add(comparison);
			}
		}
		
		pictureComp.getComparisons().addAll(attributesToAdd);
		tableModel.fireTableDataChanged();
		return attributesToAdd.size();
	}
	
	/**
	 * The reference album is checked first, so when both are missing only the reference property
	 * is reported. The message uses the property's display name.
	 */
	public void checkReferenceAndComparedAlbuns() throws AppException
	{
		if (pictureComp.getReferenceAlbum() == null)
		{
			Property prop = pictureComp.getProperties().getById("referenceAlbumId");
			throw new AppException("A propriedade '" + prop.getName() + "' deve ser selecionada primeiro.");
		}
		else if (pictureComp.getComparedAlbum() == null)
		{
			Property prop = pictureComp.getProperties().getById("comparedAlbumId");
			throw new AppException("A propriedade '" + prop.getName() + "' deve ser selecionada primeiro.");			
		}
	}
}
