/*
 * Model element that stands for one editor presentation, identified only by its editor id. The
 * binding block creates it as combo input for the presentation aspect editor. The nested Attribute
 * holds one attribute's identifier, type, display name and flags.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;

public class EditorPresentation extends ModeledElement {

	private String fId;

	public EditorPresentation(String editorId) {
		fId = editorId;
	}
	
	@Override
	public String getIdentifier() {
		return fId;
	}

	/**
	 * Apart from the configured-in-spec flag, every value is fixed at construction.
	 */
	public static class Attribute {

		private String fDisplayName;
		private String fAttributeType;
		private Identifier<IAttribute> fIdentifier;
		private boolean fCustomAttribute;
		private boolean fConfiguredInSpec;

		public Attribute(Identifier<IAttribute> identifier, String attributeType, String displayName, boolean customAttribute, boolean configuredInSpec) {
			fIdentifier = identifier;
			fAttributeType = attributeType;
			fDisplayName = displayName;
			fCustomAttribute = customAttribute;
			fConfiguredInSpec = configuredInSpec;
		}

		public String getDisplayName() {
			return fDisplayName;
		}

		public String getAttributeType() {
			return fAttributeType;
		}

		public Identifier<IAttribute> getIdentifier() {
			return fIdentifier;
		}

		public boolean isCustomAttribute() {
			return fCustomAttribute;
		}
		
		public boolean isConfiguredInSpec() {
			return fConfiguredInSpec;
		}
		
		/**
		 * The only mutator, so an attribute's spec state can change after it is created.
		 */
		public void setConfiguredInSpec(boolean configured) {
			fConfiguredInSpec = configured;
		}
	}
}
