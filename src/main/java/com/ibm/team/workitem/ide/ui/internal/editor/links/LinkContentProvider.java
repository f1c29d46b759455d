/*
 * Supplies the tree of links shown for a work item, reading references from the working copy that
 * inputChanged stores. Outside Cardinality.ONE, the roots are end point descriptors (a symmetric
 * type appears once, under its target end) and getChildren returns their references. In ONE mode
 * the tree is flat: getElements returns the references themselves and getParent returns null.
 * Internal link types and types rejected by the LinkTypeFilter are hidden. PLE link types with a
 * mapped global configuration have their children wrapped in GlobalConfigurationAwareReference.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.links;

import com.ibm.team.calm.foundation.rcp.ui.preview.ResourceReferenceContentProvider;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.util.GlobalConfigurationAwareReference;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class LinkContentProvider extends ResourceReferenceContentProvider
		implements ITreeContentProvider {
	/**
	 * Never null: it falls back to LinkTypeFilter.DEFAULT_ATTACHMENT_FILTER.
	 */
	private final LinkTypeFilter fFilter;
	/**
	 * Maps a link type id to its global configuration value; it may be null, in which case no
	 * reference is wrapped.
	 */
	private Map<String, String> fLinkTypeToGlobalConfigurationMap;
	/**
	 * Set by inputChanged and cleared by dispose. getElements tolerates null, but hasChildren and
	 * getChildren read it without a check, so they rely on an input having been set.
	 */
	private WorkItemWorkingCopy fWorkingCopy;

	public LinkContentProvider(LinkTypeFilter filter,
			ITeamRepository teamRepository,
			Map<String, String> linkTypeToGlobalConfigurationMap) {
		super(teamRepository);
		fFilter = filter != null ? filter
				: LinkTypeFilter.DEFAULT_ATTACHMENT_FILTER;
		fLinkTypeToGlobalConfigurationMap = linkTypeToGlobalConfigurationMap;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Only descriptor nodes can have children; references are leaves.
		if (element instanceof IEndPointDescriptor) {
			IEndPointDescriptor referenceType = (IEndPointDescriptor) element;
			if (referenceType.getLinkType().isInternal())
				return false;
			IWorkItemReferences references = fWorkingCopy.getReferences();
			// A non-symmetric descriptor has children only if its own end holds references.
			if (!WorkItemLinkTypes.isSymmetric(referenceType)) {
				return references.hasReferences(referenceType);
			}
			ILinkType linkType = referenceType.getLinkType();
			// symmetric link types may hold references on either end point
			if (!references.hasReferences(linkType
					.getSourceEndPointDescriptor())
					&& !references.hasReferences(linkType
							.getTargetEndPointDescriptor()))
				return false;
			return true;
		}
		return false;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Starts empty, so a non-descriptor parent, an internal link type or a filtered link type
		// yields no children.
		Object[] result = new Object[0];
		if (parentElement instanceof IEndPointDescriptor) {
			IEndPointDescriptor referenceType = (IEndPointDescriptor) parentElement;
			if (referenceType.getLinkType().isInternal()
					|| fFilter.filters(referenceType.getLinkType())) {
				return super.getElements(result);
			}
			IWorkItemReferences references = fWorkingCopy.getReferences();
			if (!WorkItemLinkTypes.isSymmetric(referenceType)) {
				result = references.getReferences(referenceType).toArray();
				// Wrapping happens only for PLE link type ids that have a mapped value, and each
				// element is cast to Reference for the wrapper.
				if (WorkItemLinkTypes.ALL_PLE_LINK_TYPES
						.contains(getLinkTypeIdFromReferenceType(referenceType))) {
					String globalConfigurationValue = getGlobalConfiguration(referenceType);
					if (globalConfigurationValue != null) {
						for (int i = 0; i < result.length; i++) {
							result[i] = new GlobalConfigurationAwareReference(
									(Reference) result[i],
									globalConfigurationValue);
						}
					}
				}
			} else {
				// A symmetric root shows references from both ends, matching getElements, which
				// lists symmetric types only by their target end.
				List<IReference> list = new ArrayList<IReference>();
				ILinkType linkType = referenceType.getLinkType();
				list.addAll(references.getReferences(linkType
						.getSourceEndPointDescriptor()));
				list.addAll(references.getReferences(linkType
						.getTargetEndPointDescriptor()));
				result = list.toArray();
			}
		}
		return super.getElements(result);
	}

	/**
	 * Returns null when there is no map or no entry for the link type id.
	 */
	private String getGlobalConfiguration(IEndPointDescriptor referenceType) {
		String result = null;
		if (fLinkTypeToGlobalConfigurationMap != null) {
			String linkTypeId = getLinkTypeIdFromReferenceType(referenceType);
			result = fLinkTypeToGlobalConfigurationMap.get(linkTypeId);
		}
		return result;
	}

	/**
	 * Tolerates a null descriptor or link type and returns null in either case.
	 */
	private String getLinkTypeIdFromReferenceType(
			IEndPointDescriptor referenceType) {
		String result = null;
		if (referenceType != null) {
			ILinkType linkType = referenceType.getLinkType();
			if (linkType != null) {
				result = linkType.getLinkTypeId();
			}
		}
		return result;
	}

	@Override
	public Object getParent(Object element) {
		// In ONE mode references are roots and have no parent; otherwise a reference's parent is
		// its end point descriptor.
		if (fFilter.getCardinality() != LinkTypeFilter.Cardinality.ONE
				&& element instanceof IReference)
			return WorkItemLinkTypes
					.getEndPointDescriptor((IReference) element);
		return null;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (fWorkingCopy == null)
			return new Object[0];
		List<IEndPointDescriptor> descriptors = fWorkingCopy.getReferences()
				.getTypes();
		// A set, so an element reached twice is listed once. Outside ONE mode, both ends of a
		// symmetric type map to the same target descriptor and appear once.
		Set<Object> visible = new HashSet<Object>();
		// In the ONE mode the tree is flat: the references themselves are collected. For symmetric
		// types, both the source and the target end are read.
		if (fFilter.getCardinality() == LinkTypeFilter.Cardinality.ONE) {
			for (Iterator<IEndPointDescriptor> iter = descriptors.iterator(); iter
					.hasNext();) {
				IEndPointDescriptor descriptor = iter.next();
				if (descriptor.getLinkType().isInternal()
						|| fFilter.filters(descriptor.getLinkType())) {
					continue;
				}
				IEndPointDescriptor curType;
				if (!WorkItemLinkTypes.isSymmetric(descriptor)) {
					curType = descriptor;
				} else {
					curType = descriptor.getLinkType()
							.getTargetEndPointDescriptor();
					visible.addAll(fWorkingCopy.getReferences().getReferences(
							descriptor.getLinkType().getSourceEndPointDescriptor()));
				}
                IWorkItemReferences references = fWorkingCopy.getReferences();
                visible.addAll(references.getReferences(curType));
			}
		} else {
			for (final Iterator<IEndPointDescriptor> iter = descriptors.iterator(); iter.hasNext();) {
				IEndPointDescriptor descriptor= iter.next();
				if (descriptor.getLinkType().isInternal() || fFilter.filters(descriptor.getLinkType()))
					continue;
				if (!WorkItemLinkTypes.isSymmetric(descriptor)) {
					visible.add(descriptor);
					continue;
				}
				// A symmetric type always appears under its target end, which is the node
				// getChildren expands with both ends' references.
				visible.add(descriptor.getLinkType().getTargetEndPointDescriptor());
			}
		}
		return triggerElementResolution(visible.toArray());
	}

	/**
	 * Resolves a single reference through the superclass's element resolution and casts the result
	 * back to IReference.
	 */
	public IReference triggerReferenceResolution(IReference element) {
		return (IReference) triggerElementResolution(element);
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		super.inputChanged(viewer, oldInput, newInput);
		// The new input must be a WorkItemWorkingCopy or null; anything else fails this cast.
		fWorkingCopy = (WorkItemWorkingCopy) newInput;
	}

	@Override
	public void dispose() {
		// After this, getElements returns an empty array until a new input arrives.
		fWorkingCopy = null;
	}
	
	/**
	 * Lets callers check a link type against the same filter this provider uses to hide types.
	 */
	public boolean isFiltered(ILinkType linkType) {
		return fFilter.filters(linkType);
	}
}
