// Stand-in for the team platform's domain subtree root (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.rcp.ui.teamnavigator;

/** The node under which the team navigator shows a domain's tree for an element (e.g. a process area). */
public class DomainSubtreeRoot {

	private final Domain fDomain;
	private final Object fCategoryElement;

	public DomainSubtreeRoot(Domain domain, Object categoryElement) {
		fDomain = domain;
		fCategoryElement = categoryElement;
	}

	public Domain getDomain() {
		return fDomain;
	}

	/** The element the subtree belongs to. */
	public Object getCategoryElement() {
		return fCategoryElement;
	}
}
