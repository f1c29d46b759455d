package com.ibm.team.workitem.ide.ui.internal.editor.links;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.workitem.common.internal.util.ILinkTypeFilter;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LinkTypeFilter implements ILinkTypeFilter {

	/**
	 * Filters out attachment links. MANY is stored here, but filters() never reads it.
	 */
	public static final LinkTypeFilter DEFAULT_ATTACHMENT_FILTER = new LinkTypeFilter(Arrays.asList(new ILinkType[] { WorkItemEndPoints.ATTACHMENT
			.getLinkType() }), Cardinality.MANY);

	public enum Cardinality {
		/**
		 * Specifies that a link can only have one link with the specified link type
		 */
		ONE,
		/**
		 * Specifies that a link can have any number of links with the specified link type
		 */
		MANY
	};

	private final Collection<ILinkType> fLinkTypes;

	private final Cardinality fCardinality;

	/**
	 * Only the link types found within the linkTypes collection are filtered.
	 * 
	 * @param linkTypes
	 *            collection of link types to be filtered
	 * @param card
	 *            the cardinality of the filter
	 */
	public LinkTypeFilter(Collection<ILinkType> linkTypes, Cardinality card) {
		// The collection is kept as given, not copied, so later changes to it change what this
		// filter does.
		fLinkTypes = linkTypes;
		fCardinality = card;
	}

	@Override
	public boolean filters(ILinkType linkType) {
		return fLinkTypes.contains(linkType);
	}

	/**
	 * @return the filter's cardinality as defined by <code>Cardinality.ONE</code> or <code>Cardinality.MANY</code>
	 * @see LinkTypeFilter#Cardinality
	 */
	public Cardinality getCardinality() {
		return fCardinality;
	}

	/**
	 * The combined filter excludes a link type if either filter excludes it. A null filter adds
	 * nothing.
	 */
	public ILinkTypeFilter combine(final ILinkTypeFilter filter) {
		return new ILinkTypeFilter() {
			@Override
			public boolean filters(ILinkType linkType) {
				return LinkTypeFilter.this.filters(linkType) || (filter != null && filter.filters(linkType));
			}
		};
	}

	/**
	 * Parses a collection of link type id's. This collection is represented by a list separated by ", " and may be enclosed by "[" at the start
	 * and "]" at the end.
	 * 
	 * @return a set of strings representing the id's of the link types specified in the linkTypeNames string.
	 */
	public static Set<String> parseLinkTypeSet(String linkTypeNames) {
		Set<String> result = new HashSet<String>();
		if (linkTypeNames != null && linkTypeNames.length() > 0) {
			String temp = linkTypeNames;
			if (temp.startsWith("[")) { //$NON-NLS-1$
				temp = temp.substring(1);
			}
			if (temp.endsWith("]")) { //$NON-NLS-1$
				temp = temp.substring(0, temp.length() - 1);
			}
			// A single bracket on either side is stripped on its own, so "a, b]" also gives {a,
			// b}.
			String[] typeArray = temp.split(", "); //$NON-NLS-1$
			if (typeArray.length > 0) {
				result.addAll(Arrays.asList(typeArray));
			}
		}
		return result;
	}

}
