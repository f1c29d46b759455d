// Stand-in for the team platform's work item category item (a node of the project area's category tree).
package team.platform.stubs.internal;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.List;

public class Category extends Auditable implements ICategory {

	public static final String CATEGORY_ID = "categoryId"; //$NON-NLS-1$
	public static final String ARCHIVED = "archived"; //$NON-NLS-1$
	public static final String PROJECT_AREA = "projectArea"; //$NON-NLS-1$
	public static final String TEAM_AREAS = "teamAreas"; //$NON-NLS-1$

	public String getName() {
		return (String) getProperty(NAME_PROPERTY);
	}

	public CategoryId getCategoryId() {
		return (CategoryId) getProperty(CATEGORY_ID);
	}

	public CategoryId getParentId2() {
		String path = getCategoryId().getInternalRepresentation();
		if (path.equals("/")) //$NON-NLS-1$
			return null;
		String parent = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
		return CategoryId.createCategoryId(parent);
	}

	/** The root category ("/") stands for "unassigned". */
	public boolean isUnassigned() {
		return "/".equals(getCategoryId().getInternalRepresentation()); //$NON-NLS-1$
	}

	public boolean isArchived() {
		return Boolean.TRUE.equals(getProperty(ARCHIVED));
	}

	public IProjectAreaHandle getProjectArea() {
		return (IProjectAreaHandle) getProperty(PROJECT_AREA);
	}

	public XMLString getHTMLDescription() {
		XMLString description = (XMLString) getProperty(DESCRIPTION_PROPERTY);
		return description == null ? XMLString.EMPTY : description;
	}

	public List<ITeamAreaHandle> getTeamAreas() {
		return getListProperty(TEAM_AREAS);
	}

	/*
	 * What the category editor keeps besides (see com.ibm.team.workitem.common.internal.util.CategoryTreeNode):
	 * the team area associations (a map from development line item id, "" for the default of all
	 * development lines, to the associated team area, or the project area itself), whether the
	 * category is hidden in the work item editors (filtered), whether reading its work items is
	 * restricted to the team (read access), and whether it is a default category.
	 */
	public static final String ASSOCIATIONS = "associations"; //$NON-NLS-1$
	public static final String FILTERED = "filtered"; //$NON-NLS-1$
	public static final String READ_ACCESS = "readAccess"; //$NON-NLS-1$
	public static final String DEFAULT_CATEGORY = "defaultCategory"; //$NON-NLS-1$
}
