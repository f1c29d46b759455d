// Stand-in for the team platform's memento (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.util;

public interface IMemento {

	/** The element name. */
	String getType();

	String getString(String key);

	Boolean getBoolean(String key);

	Integer getInteger(String key);

	/** The text content of the element, or null. */
	String getTextData();

	IMemento getChild(String type);

	IMemento[] getChildren(String type);

	IMemento[] getChildren();

	IMemento createChild(String type);

	void putString(String key, String value);

	void putBoolean(String key, Boolean value);

	void putInteger(String key, int value);

	void putTextData(String data);

	String[] getAttributeKeys();
}
