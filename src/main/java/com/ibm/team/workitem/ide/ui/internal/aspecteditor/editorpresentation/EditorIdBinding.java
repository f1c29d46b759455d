/*
 * Models the link between a work item type, a binding target id and the editor id chosen for that
 * pair. Identity and name come from the wrapped ReadOnlyType, which is an immutable-field holder
 * for a type's id, name, icon URL and aliases.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;

import java.util.Collections;
import java.util.List;

/**
 * Ties an editor to a configuration target of a work item type.
 */
public class EditorIdBinding extends ModeledElement {

	private ReadOnlyType fType;
	private String fEditorId;
	private String fTarget;

	public EditorIdBinding(String target, ReadOnlyType type, String editorId) {
		fType = type;
		fEditorId = editorId;
		fTarget = target;
	}

	/**
	 * Falls back to null when no type is bound, so callers must expect a null identifier.
	 */
	@Override
	public String getIdentifier() {
		return fType != null ? fType.getId() : null;
	}

	@Override
	public String getName() {
		return fType != null ? fType.getName() : super.getName();
	}

	public String getTarget() {
		return fTarget;
	}

	/**
	 * The editor id is the only mutable part of a binding. The binding block sets it to null when
	 * a placeholder entry is chosen.
	 */
	public void setEditorId(String editorId) {
		fEditorId = editorId;
	}

	public ReadOnlyType getType() {
		return fType;
	}

	public String getEditorId() {
		return fEditorId;
	}

	/**
	 * Fields are final and have no setters. The aliases list is stored and returned as given, not
	 * copied.
	 */
	public static class ReadOnlyType extends ModeledElement {

		final String fId;
		final String fName;
		final String fIconUrl;
		final List<String> fAliases;

		/**
		 * Defaults to no icon URL and an empty alias list.
		 */
		public ReadOnlyType(String id, String name) {
			this(id, name, null, Collections.<String> emptyList());
		}

		public ReadOnlyType(String id, String name, String iconUrl, List<String> aliases) {
			fId = id;
			fName = name;
			fIconUrl = iconUrl;
			fAliases = aliases;
		}

		public List<String> getAliases() {
			return fAliases;
		}

		public String getId() {
			return fId;
		}

		@Override
		public String getIdentifier() {
			return getId();
		}

		@Override
		public String getName() {
			return fName;
		}

		public String getIconUrl() {
			return fIconUrl;
		}
	}
}
