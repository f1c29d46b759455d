// Stand-in for the team platform's category id (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.model;

public class CategoryId {

	private final String fPath;

	private CategoryId(String path) {
		fPath = path;
	}

	/** A category id from its path: the names of the category and its parents, as "/Parent/Child/". */
	public static CategoryId createCategoryId(String path) {
		return new CategoryId(path);
	}

	public String getInternalRepresentation() {
		return fPath;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CategoryId && ((CategoryId) obj).fPath.equals(fPath);
	}

	@Override
	public int hashCode() {
		return fPath.hashCode();
	}

	@Override
	public String toString() {
		return fPath;
	}

	/** Orders by path, so a parent comes before its children. */
	public int compareTo(CategoryId other) {
		return fPath.compareTo(other.fPath);
	}
}
