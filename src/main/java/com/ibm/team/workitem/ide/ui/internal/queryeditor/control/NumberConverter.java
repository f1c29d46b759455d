/*
 * Converts text into a Number subtype by calling that subtype's public String constructor through
 * reflection, and converts back to text with String.valueOf.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Generic converter for handling conversions of number objects.
 * 
 */
public class NumberConverter<T extends Number> implements IValueConverter {

	private Constructor<T> fConstructor;


	public static <T extends Number> NumberConverter<T> create(Class<T> clazz) {
		return new NumberConverter<T>(clazz);
	}
	
	/**
	 * A class without a public String constructor, or one whose lookup is denied, is rejected with
	 * IllegalArgumentException; Integer.class passes because it has Integer(String).
	 */
	private NumberConverter(Class<T> clazz) {
		try {
			fConstructor = clazz.getConstructor(String.class);
		} catch (SecurityException e) {
			throw new IllegalArgumentException();
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException();
		}
	}
	
	public Object convertFrom(Object object) {
		if (object instanceof String) {
			try {
				String stringValue = object.toString().trim();
				// Blank text yields an empty string rather than a number, so an empty field stays
				// empty.
				if (stringValue.length() == 0)
					return "";
				return fConstructor.newInstance(object.toString());
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				// A NumberFormatException thrown by the constructor is rethrown as is, and other
				// causes are wrapped; instantiation or access errors fall through and return the
				// input unchanged.
				if (e.getCause() instanceof NumberFormatException)
					throw (NumberFormatException) e.getCause();
				throw new RuntimeException(e.getCause());
			}
		}
		return object;
	}

	public Object convertTo(Object object) {
		return String.valueOf(object);
	}

}
