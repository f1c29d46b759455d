/*
 * Shows a work item's references in the quick information area as short hyperlinks, preferring the
 * abbreviation from a resolved resource preview and otherwise deriving one from the link comment.
 * createContent lets the superclass build the links, then resolves the elements in the background.
 * Each update is posted to the UI thread, where computeMaxElementIndex measures how many
 * abbreviations fit, links are created, retitled or disposed, and an ellipsis link marks any
 * cut-off. getReferences supplies the references and wraps URI references as ResourceReference
 * objects.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.calm.foundation.client.internal.ResourceReference;
import com.ibm.team.calm.foundation.client.preview.ResourceReferenceResolver;
import com.ibm.team.calm.foundation.common.preview.IResourceReferenceResolver;
import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * QuickInformationEntry that shows references by abbreviation or short ID
 *
 */
public class AbbreviationReferenceQuickInformationEntry extends EnumeratingReferenceQuickInformationEntry {
	
	/**
	 * The part of a comment up to the first occurrence of this character becomes the fallback
	 * abbreviation.
	 */
	private static final char ABBREVIATION_INDICATOR= ' ';
	/**
	 * Limits the length of an abbreviation taken from a comment
	 */
	private static final int ABBREVIATION_CHARACTER_LIMIT= 8;
	
	/**
	 * Matches a digit run followed by a colon; for "Defect 1234: crash" group 2 is "1234". Only
	 * the first match is used.
	 */
	private static final Pattern numberPattern = Pattern.compile("([^0-9]*)([0-9]+):([^0-9]*)"); //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.EnumeratingReferenceQuickInformationEntry#createContent(org.eclipse.swt.widgets.Composite)
	 */
	public void createContent(final Composite parent) {
		super.createContent(parent);
		
		IResourceReferenceResolver resourceReferenceResolver = new ResourceReferenceResolver();
		// Resolution runs off the UI thread, and its results arrive through the listener added
		// below.
		resourceReferenceResolver.resolveInBackground(getElements());

		resourceReferenceResolver.addReferencesListener(new IResourceReferenceResolver.IResourceReferenceListener() {
			public void referencesUpdated(final List<IReference> references) {
				// The listener may be called from a background thread, so SWT widget work is
				// handed to the display thread.
				parent.getDisplay().asyncExec(new Runnable() {
					public void run() {
						updateInUIThread(references);
					}
				});
				
			}

			private void updateInUIThread(final List<IReference> references) {

				// Handle disposal of our UI before everything else
				if (fElementLinksComposite.isDisposed()) {
					// The popup may have closed before background resolution finished, and
					// touching disposed widgets would throw.
					return;
				}

				// Now, based on the updated set of references, update all the UI
				// controls.
				
				int elemsCount = references.size();
				// Number of references to show. With an empty list the computed index is -1, so
				// this is 0 and neither loop runs.
				int maxElemsCount = computeMaxElementIndex(references) + 1;
						
				if (fDotsLink != null) {
					// The ellipsis link is recreated at the end only when some references are cut
					// off, so any old one is removed first.
					fDotsLink.dispose();
				}

				for (int idx = 0; idx < maxElemsCount; idx++) {
					IReference curRef = references.get(idx);
					
					String abbreviation = getAbbreviation(curRef);

					// Links are keyed by reference. An existing link keeps its place, and its text
					// is refreshed only when the resolved abbreviation differs.
					Hyperlink curLink = fElementLinks.get(curRef);
					if(curLink == null) {
						curLink = createElementLink(curRef, idx, abbreviation);
						fElementLinks.put(curRef, curLink);
					} else {
						if(abbreviation != null && !abbreviation.equals(curLink.getText())) {
							if(!curLink.isDisposed()) {
									curLink.setText(abbreviation);
							}
						}
					}
				}

				// References beyond the fitting count lose their link, so a shortened row keeps no
				// stale entries.
				for (int idx = maxElemsCount; idx < elemsCount; idx++) {
					IReference curRef = references.get(idx);
					// dispose of any removed items
					Hyperlink curLink = fElementLinks.remove(curRef);
					if (curLink != null) {
						curLink.dispose();
					}
				}

				if (maxElemsCount < elemsCount) {
					// If the number of shown links is less than the total, show
					// the (...) link
					createDotsLink();
				}

				// Force the parent to refresh our changes
				fElementLinksComposite.getParent().layout(true, true);
			}
		});
	}

	/**
	 * Returns an empty list for a missing working copy, a null descriptor or an internal link
	 * type. For a symmetric link type, references at both the source and target endpoints are
	 * collected. URI references are wrapped in ResourceReference, and the repository is set as
	 * context only on the non-symmetric path.
	 */
	public List<IReference> getReferences(IEndPointDescriptor d) {
		if (getWorkingCopy() == null
				|| d == null
				|| d.getLinkType().isInternal()) {
			return Collections.emptyList();
		}
		
		List<IReference> result = new ArrayList<IReference>();
		IWorkItemReferences references = getWorkingCopy().getReferences();
		
		if (!WorkItemLinkTypes.isSymmetric(d)) {
			for (Iterator iterator = references.getReferences(d).iterator(); iterator.hasNext();) {
				IReference curRef = (IReference) iterator.next();
				if (curRef.isURIReference()) {
					curRef = new ResourceReference((IURIReference) curRef);
					((ResourceReference)curRef).setContext(getWorkingCopy().getTeamRepository());
				}
				result.add(curRef);
			}
		} else {
			ILinkType lt = d.getLinkType();
			for (Iterator iterator = references
					.getReferences(lt.getSourceEndPointDescriptor()).iterator(); iterator
					.hasNext();) {
				IReference curRef = (IReference) iterator.next();
				if (curRef.isURIReference()) {
					curRef = new ResourceReference((IURIReference) curRef);
				}
				result.add(curRef);
			}
			for (Iterator iterator = references
					.getReferences(lt.getTargetEndPointDescriptor()).iterator(); iterator
					.hasNext();) {
				IReference curRef = (IReference) iterator.next();
				if (curRef.isURIReference()) {
					curRef = new ResourceReference((IURIReference) curRef);
				}
				result.add(curRef);
			}
		}
		return result;
	}
	
	/**
	 * Routes the superclass's identifier requests to the same abbreviation logic used for link
	 * labels.
	 */
	public String getShortIdentifier(IReference ref) {
		return getAbbreviation(ref);
	}
	
	/**
	 * Charges each reference the width of its abbreviation, a ", " separator and 2 pixels against
	 * getSpaceForElements(). When the remainder minus getRequiredSpace for that text goes
	 * negative, that element's index is returned; otherwise the last index is returned. Example:
	 * with 100 available, "1234" 24 wide and a separator 6 wide, 100 - 32 = 68, and if 68 minus
	 * the required space is below zero, index 0 is returned and one link is shown.
	 */
	private int computeMaxElementIndex(List<IReference> references) {
		int maxElementIndex= 0;
		int elementsCount= 0;
		// The GC uses the composite's font so measured widths match the rendered links; it is
		// disposed in finally.
		GC gc= new GC(fElementLinksComposite);
		try {
			gc.setFont(fElementLinksComposite.getFont());
			int availableSpace= getSpaceForElements();
			
			elementsCount= references.size();
			maxElementIndex= elementsCount - 1;
			
			for (Iterator iter=references.iterator(); iter.hasNext();) {
				IReference elem= (IReference) iter.next();
				
				String linkText= getAbbreviation(elem);
				
				availableSpace-= gc.stringExtent(linkText).x + gc.stringExtent(", ").x + 2;  //$NON-NLS-1$
				
				if (availableSpace - getRequiredSpace(linkText, true, gc) < 0) {
					// The element that no longer fits is still included
					maxElementIndex= references.indexOf(elem);
					break;
				}
			}
		} finally {		
			gc.dispose();
		}
		return maxElementIndex;
	}

	
	/**
	 * Uses the plain text of the abbreviation from a resolved ResourcePreview. Any other resolved
	 * object, or a preview without an abbreviation, falls back to the comment.
	 */
	private String getAbbreviation(IReference ref) {
		Object refResolved = ref.resolve();
		if(refResolved instanceof ResourcePreview) {
			ResourcePreview curTarget = (ResourcePreview) refResolved;
			XMLString abbrHtml = curTarget.getAbbreviation();
			if(abbrHtml != null) {
				return abbrHtml.getPlainText();
			}
		}

		return createAbbreviationFromComment(ref);
	}
	
	/**
	 * A number before a colon wins. Otherwise the comment is taken up to its first space and cut
	 * to 8 characters: "Login page" gives "Login", and "Specification" gives "Specific". Links
	 * rejected by isValidLink, or whose comment fails isValidString, get the superclass's short
	 * identifier.
	 */
	private String createAbbreviationFromComment(IReference ref) {
		String abbreviation = null;
		String comment = ref.getComment();
		
		if (isValidLink(ref)
				&& isValidString(comment)) {
			
			Matcher matcher = numberPattern.matcher(comment);
			if(matcher.find()) {
				abbreviation = matcher.group(2);
			}
			
			
			if (!isValidString(abbreviation)) {		
				int firstSpace= comment.indexOf(ABBREVIATION_INDICATOR);					
				if(firstSpace == -1) {
					// With no space, the whole comment is the candidate, still subject to the
					// length limit.
					firstSpace = comment.length();
				}
				
				if (firstSpace <= ABBREVIATION_CHARACTER_LIMIT) {
					abbreviation = comment.substring(0, firstSpace);
				} else {
					abbreviation = comment.substring(0, ABBREVIATION_CHARACTER_LIMIT);
				}
			}
		} else {
			abbreviation = super.getShortIdentifier(ref);
		}
			
		return abbreviation;
	}
	
	/**
	 * Keeps change set, tracks-changes, related-artifact and mentions endpoints from getting
	 * comment-derived abbreviations.
	 */
	private boolean isValidLink(IReference ref) {
		return !isChangeSetLink(ref) 
			&& !isTracksChangesLink(ref) 
			&& ref.getLink().getThisEndpointDescriptor(ref) != WorkItemEndPoints.RELATED_ARTIFACT
			&& ref.getLink().getThisEndpointDescriptor(ref) != WorkItemEndPoints.MENTIONS; 
	}
	
	private boolean isTracksChangesLink(IReference ref) {
		// If the link type is not registered the result is false; otherwise it is true when this
		// reference sits on that type's target endpoint.
		boolean regitered = ILinkTypeRegistry.INSTANCE.isRegistered("com.ibm.team.workitem.linktype.scm.tracksChanges"); //$NON-NLS-1$
		if (regitered) {
			return !(ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.scm.tracksChanges").getTargetEndPointDescriptor() != ref.getLink().getThisEndpointDescriptor(ref)); //$NON-NLS-1$
		}
		return false;
	}
	
	private boolean isChangeSetLink(IReference ref) {
		// If the link type is not registered the result is false; otherwise it is true when this
		// reference sits on that type's source endpoint.
		boolean regitered = ILinkTypeRegistry.INSTANCE.isRegistered("com.ibm.team.filesystem.workitems.change_set"); //$NON-NLS-1$
		if (regitered) {
			return !(ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.filesystem.workitems.change_set").getSourceEndPointDescriptor() != ref.getLink().getThisEndpointDescriptor(ref)); //$NON-NLS-1$
		}
		return false;
	}
	

	
}
