package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

/**
 * A generic interface for converting between value representations.
 *
 */
public interface IValueConverter {

	/**
	 * Converts the given value from its internal representation into an external
	 * representation.
	 * 
	 * @param value
	 *            the value in its internal representation
	 * @return the converted value
	 */
	Object convertFrom(Object value);
	
	/**
	 * Converts the given <code>value</code> from an external representation into
	 * an internal representation.
	 * 
	 * @param value
	 *            the value in its external representation
	 * @return the converted value
	 */
	Object convertTo(Object value);
}
