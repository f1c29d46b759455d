package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import java.util.List;

/**
 * Adds the ability to move an item to a specific position
 */
public interface IReorderableList {

	/**
	 * Move the item to the new position in the ordering.
	 * 
	 * @param position
	 * @param element
	 */
	void moveTo(int position, Object element);

	/**
	 * Get the position of the object in the collection of objects the source of the reordering wants us to work on
	 * @param objectToLookupPosition
	 * @return
	 */
	int indexOf(Object objectToLookupPosition);

	/**
	 * Get the "current" list of managed objects. Reordering code will compare {@link #indexOf(Object)} with the position in this list in
	 * order to ensure that we haven't partially made updates or otherwise have someone other than us making changes (dialog boxes, etc)
	 * Objects in this list do not need to be distinct, but like in the case of work item descriptions, two objects with the same ID should
	 * be considered equal
	 */
	List<Object> getCurrentObjects();

	/**
	 * Return the String ID of this object, use this method when comparing two objects to see if they are actually the same
	 * 
	 * @param object
	 * @return
	 */
	String getObjectsId(Object object);
}
