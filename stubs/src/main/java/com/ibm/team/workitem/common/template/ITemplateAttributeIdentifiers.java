// Stand-in for the team platform's template attribute identifiers (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.template;

public interface ITemplateAttributeIdentifiers {

	/** The elements of a work item template that hold its name and its description end with these ids. */
	com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> NAME = com.ibm.team.workitem.common.model.Identifier.create(com.ibm.team.workitem.common.model.IAttribute.class, "name"); //$NON-NLS-1$

	com.ibm.team.workitem.common.model.Identifier<com.ibm.team.workitem.common.model.IAttribute> DESCRIPTION = com.ibm.team.workitem.common.model.Identifier.create(com.ibm.team.workitem.common.model.IAttribute.class, "description"); //$NON-NLS-1$
}
