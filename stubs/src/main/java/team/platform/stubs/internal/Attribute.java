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
		com.ibm.team.workitem.common.IWorkItemCommon common = (com.ibm.team.workitem.common.IWorkItemCommon) ((com.ibm.team.repository.client.ITeamRepository) getOrigin()).getClientLibrary(com.ibm.team.workitem.common.IWorkItemCommon.class);
		com.ibm.team.workitem.common.model.IEnumeration<?> enumeration = common.resolveEnumeration(this, monitor);
		return enumeration instanceof Enumeration ? ((Enumeration<?>) enumeration).getNullLiteral() : null;
	}
}
