// Stand-in for the team platform's work item attribute item: the definition of a built-in or custom attribute of a project area.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IAttribute;

public class Attribute extends Auditable implements IAttribute {

	public static final ItemTypeImpl ITEM_TYPE = ItemTypeImpl.register("Attribute", "com.ibm.team.workitem", Handles.Attribute::new, Attribute::new); //$NON-NLS-1$ //$NON-NLS-2$

	public static final String IDENTIFIER = "identifier"; //$NON-NLS-1$
	public static final String DISPLAY_NAME = "displayName"; //$NON-NLS-1$
	public static final String ATTRIBUTE_TYPE = "attributeType"; //$NON-NLS-1$
	public static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	public static final String BUILT_IN = "builtIn"; //$NON-NLS-1$
	public static final String INTERNAL = "internal"; //$NON-NLS-1$
	public static final String READ_ONLY = "readOnly"; //$NON-NLS-1$

	public String getIdentifier() {
		return (String) getProperty(IDENTIFIER);
	}

	public String getAttributeType() {
		return (String) getProperty(ATTRIBUTE_TYPE);
	}

	public String getDisplayName() {
		return (String) getProperty(DISPLAY_NAME);
	}

	public IProjectAreaHandle getProjectArea() {
		return (IProjectAreaHandle) getProperty(PROJECT_AREA);
	}

	public boolean isBuiltIn() {
		return Boolean.TRUE.equals(getProperty(BUILT_IN));
	}

	public boolean isInternal() {
		return Boolean.TRUE.equals(getProperty(INTERNAL));
	}

	public boolean isReadOnly() {
		return Boolean.TRUE.equals(getProperty(READ_ONLY));
	}

	public Object getNullValue(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		if ("decimal".equals(getAttributeType())) //$NON-NLS-1$
			return java.math.BigDecimal.ZERO; // a decimal is never without a number
		if (com.ibm.team.workitem.common.model.AttributeTypes.isListAttributeType(getAttributeType()))
			return new java.util.ArrayList<Object>(); // a list without values
		com.ibm.team.repository.client.internal.TeamRepository repository = (com.ibm.team.repository.client.internal.TeamRepository) getOrigin();
		if ("category".equals(getAttributeType())) // the project area's root category, "Unassigned" //$NON-NLS-1$
			for (com.ibm.team.workitem.common.model.ICategory category : repository.store().<com.ibm.team.workitem.common.model.ICategory> all(com.ibm.team.workitem.common.model.ICategory.ITEM_TYPE))
				if (category.isUnassigned() && category.getProjectArea().sameItemId(getProjectArea()))
					return category;
		if ("contributor".equals(getAttributeType())) // the null contributor, "Unassigned" //$NON-NLS-1$
			return repository.store().current(com.ibm.team.workitem.common.internal.model.DefaultModel.NULL_CONTRIBUTOR_ITEM_ID);
		com.ibm.team.workitem.common.IWorkItemCommon common = (com.ibm.team.workitem.common.IWorkItemCommon) ((com.ibm.team.repository.client.ITeamRepository) getOrigin()).getClientLibrary(com.ibm.team.workitem.common.IWorkItemCommon.class);
		com.ibm.team.workitem.common.model.IEnumeration<?> enumeration = common.resolveEnumeration(this, monitor);
		return enumeration instanceof Enumeration ? ((Enumeration<?>) enumeration).getNullLiteral() : null;
	}

	public static final String EXTERNAL_URI = "externalURI"; //$NON-NLS-1$

	public String getExternalURI() {
		return (String) getProperty(EXTERNAL_URI);
	}

	public Object[] getValueSet(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, com.ibm.team.workitem.common.model.IWorkItem workItem, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		com.ibm.team.workitem.common.internal.WorkItemCommon common = (com.ibm.team.workitem.common.internal.WorkItemCommon) ((com.ibm.team.repository.client.ITeamRepository) getOrigin()).getClientLibrary(com.ibm.team.workitem.common.IWorkItemCommon.class);
		if ("interval".equals(getAttributeType())) { //$NON-NLS-1$
			com.ibm.team.process.common.IDevelopmentLine line = common.findDevelopmentLine(workItem.getProjectArea(), monitor);
			return line == null ? new Object[0] : com.ibm.team.workitem.common.internal.util.IterationsHelper.findIterations(auditableCommon, line, com.ibm.team.workitem.common.model.ItemProfile.createFullProfile(com.ibm.team.process.common.IIteration.ITEM_TYPE), false, monitor).toArray();
		}
		if ("contributor".equals(getAttributeType())) { // Unassigned and the members of the project area and of its team areas //$NON-NLS-1$
			com.ibm.team.repository.client.internal.TeamRepository repository = (com.ibm.team.repository.client.internal.TeamRepository) getOrigin();
			ProjectArea area = (ProjectArea) repository.store().fetch(getProjectArea());
			java.util.List<com.ibm.team.repository.common.IContributorHandle> members = new java.util.ArrayList<com.ibm.team.repository.common.IContributorHandle>(java.util.Arrays.asList(area.getMembers()));
			for (com.ibm.team.process.common.ITeamAreaHandle team : area.getTeamAreas())
				members.addAll(java.util.Arrays.asList(((TeamArea) repository.store().fetch(team)).getMembers()));
			java.util.Set<Object> users = new java.util.LinkedHashSet<Object>();
			users.add(getNullValue(auditableCommon, monitor));
			for (com.ibm.team.repository.common.IContributorHandle member : members)
				users.add(repository.store().fetch(member));
			return users.toArray();
		}
		if ("deliverable".equals(getAttributeType())) // the releases of the project area, archived ones aside //$NON-NLS-1$
			return ((com.ibm.team.workitem.client.IWorkItemClient) common).findDeliverablesByProjectArea(getProjectArea(), false, null, monitor).toArray();
		com.ibm.team.workitem.common.model.IEnumeration<?> enumeration = common.resolveEnumeration(this, monitor);
		if (enumeration == null)
			return new Object[0];
		java.util.List<Object> ids = new java.util.ArrayList<Object>();
		for (com.ibm.team.workitem.common.model.ILiteral literal : enumeration.getEnumerationLiterals())
			ids.add(literal.getIdentifier2());
		return ids.toArray();
	}

	public Object[] getValueSet(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, com.ibm.team.workitem.common.model.IWorkItem workItem, boolean all, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		if (!"tags".equals(getAttributeType())) //$NON-NLS-1$
			return getValueSet(auditableCommon, workItem, monitor);
		java.util.Set<String> tags = new java.util.TreeSet<String>();
		for (com.ibm.team.workitem.common.model.IWorkItem w : ((com.ibm.team.repository.client.internal.TeamRepository) getOrigin()).store().<com.ibm.team.workitem.common.model.IWorkItem> all(com.ibm.team.workitem.common.model.IWorkItem.ITEM_TYPE))
			if (w.getProjectArea().sameItemId(getProjectArea()) && w.getTags() != null)
				for (String tag : w.getTags().split(",")) //$NON-NLS-1$
					if (!tag.trim().isEmpty())
						tags.add(tag.trim());
		return tags.toArray();
	}


	public static final String DEPENDENCIES = "dependencies"; //$NON-NLS-1$

	public java.util.List<com.ibm.team.workitem.common.model.IAttributeHandle> getDependencies() {
		return getListProperty(DEPENDENCIES);
	}

	/** An enumeration, an interval and tags have values to choose from. */
	public boolean hasValueSet(com.ibm.team.workitem.common.IAuditableCommon auditableCommon, org.eclipse.core.runtime.IProgressMonitor monitor) throws com.ibm.team.repository.common.TeamRepositoryException {
		return "interval".equals(getAttributeType()) || "tags".equals(getAttributeType()) //$NON-NLS-1$ //$NON-NLS-2$
				|| ((com.ibm.team.workitem.common.internal.WorkItemCommon) ((com.ibm.team.repository.client.ITeamRepository) getOrigin()).getClientLibrary(com.ibm.team.workitem.common.IWorkItemCommon.class)).resolveEnumeration(this, monitor) != null;
	}
}
