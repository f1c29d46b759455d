/*
 * Shows a work item's artifact links (attachments and other linked artifacts) as a quick
 * information entry in the editor. canShow decides visibility by whether the UI working copy has
 * any artifact links. getElements supplies those links sorted, and the adapt methods give each
 * element link, the "..." link and the title link with its image hyperlink listeners, tooltips,
 * drag and drop, and context menus. init creates the open listener that every element link
 * receives, so it needs to run before adaptElementLink; it also registers a "references" listener,
 * which dispose removes. When an attachment reference is added or removed, triggerUpdate compares
 * canShow with fShowState to choose whether the part reflows.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.DragSupport;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.links.OpenLinkAction;
import com.ibm.team.workitem.ide.ui.internal.editor.part.AttachmentsPart;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Generic Quick Information Entry for Attachments and Links to Artifacts
 */
public class ArtifactQuickInformationEntry extends ItemizedQuickInformationEntry<ArtifactLink> {

	static final String ID = "com.ibm.team.workitem.quickinformation.kind.artifact"; //$NON-NLS-1$
	
	/**
	 *  Standard label provider for artifact links
	 */
	private AttachmentsPart.ArtifactLinksLabelProvider fArtifactLabelProvider = new AttachmentsPart.ArtifactLinksLabelProvider();
	/**
	 *  Open artifact hyperlink listener
	 */
	private IHyperlinkListener fArtifactLinks;
	/**
	 * Visibility of the quick info entry
	 */
	private boolean fShowState = false;
	/**
	 * Work Item UI Listener
	 */
	private WorkItemListener fWorkItemListener = new WorkItemListener();
	
	/**
	 * Should this Entry be shown?
	 */
	public boolean canShow() {
		// Requires the working copy to adapt to WorkItemUIWorkingCopy. The entry is shown when at
		// least one artifact link exists; an empty list hides it.
		WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) getWorkingCopy().getAdapter(WorkItemUIWorkingCopy.class);
		
		List<ArtifactLink> artifactLinks = new ArrayList<ArtifactLink>(uiWorkingCopy.getArtifactLinks());
		
		if (artifactLinks.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Entry is shown, store visibility state
	 */
	public void shown(boolean reflow) {
		
		// Only records true here. The state is set back to false only by triggerUpdate, when
		// canShow turns false.
		if (reflow) {
			fShowState = true;
		}
		
	}

	/**
	 * Adapt link to work item
	 */
	public void adaptElementLink(Hyperlink link, ArtifactLink element) {
		adaptArtifactLinkHyperlink(link, element);
		// The drag support constructor hooks itself onto the link, so the instance needs no field.
		new ArtifactDragSupport(link, element);
		
	}

	/**
	 * Adapt l dots link to work item
	 */
	public void adaptLDotsLink(Hyperlink link) {
		getQuickInformationPart().getLinkGroup().add(link);
		
		// Configure the target to be opened
		IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(
				getConfigurationEntry().getProperty("linkTarget")); //$NON-NLS-1$
		// The "linkTarget" configuration property names the part to activate; when no listener is
		// found, the link is left without one.
		if (hyperlinkListener != null) {
			link.addHyperlinkListener(hyperlinkListener);
		}
		
		// getElements returns a fresh sorted copy, so the tooltip lists the links as they are when
		// this link is adapted.
		new ArtifactSummaryTooltipSupport(link, getTitle(), getElements());
	}

	/**
	 * Adapt title link to open defined attach dialog
	 */
	public void adaptTitleLink(Hyperlink titleLink, Label imageLabel) {
		getQuickInformationPart().getLinkGroup().add(titleLink);
		
		// Configure the target to be opened
		IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(
				getConfigurationEntry().getProperty("linkTarget")); //$NON-NLS-1$
		if (hyperlinkListener != null) {
			titleLink.addHyperlinkListener(hyperlinkListener);
		}
		
		// Drop targets go on both the title link and its image, so a drop onto either one reaches
		// the attachment drop listener.
		addArtifactDropTarget(titleLink);
		addArtifactDropTarget(imageLabel);
		
		new ArtifactSummaryTooltipSupport(titleLink, getTitle(), getElements());
		new ArtifactSummaryTooltipSupport(imageLabel, getTitle(), getElements());
		
		createArtifactContextMenu(titleLink);
		createArtifactContextMenu(imageLabel);
	}
	
	/**
	 * Clean up listeners and label provider
	 */
	public void dispose() {
		// Removes the listener that init registered under the same "references" key, guarded by
		// the same null check.
		if (getQuickInformationPart().getUIListener() != null) {
			getQuickInformationPart().getUIListener().removeListener(fWorkItemListener,
				"references" //$NON-NLS-1$
			);
		}
		
		// Nulling the provider makes a second dispose call skip this block.
		if (fArtifactLabelProvider != null) {
			fArtifactLabelProvider.dispose();
			fArtifactLabelProvider = null;
		}
	}

	/**
	 * Get individual links to display in the qi
	 */
	public List<ArtifactLink> getElements() {
		
		WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) getWorkingCopy().getAdapter(WorkItemUIWorkingCopy.class);
		
		List<ArtifactLink> artifactLinks = new ArrayList<ArtifactLink>(uiWorkingCopy.getArtifactLinks());
		
		// Links whose reference comments both start with a number before ':' are ordered
		// numerically; any other pair is ordered by label text. Example: "12: Spec" and "3: Log"
		// sort as 3 then 12, where text order would put "12" first.
		Collections.sort(artifactLinks, new Comparator<ArtifactLink>() {
			
			// Collator.getInstance uses the default locale, so the text fallback follows that
			// locale's ordering rules, not raw character codes.
			Collator collator = Collator.getInstance();
			
			public int compare(ArtifactLink o1, ArtifactLink o2) {
				
				Integer id1 = parseId(o1);
				Integer id2 = parseId(o2);
				
				if (id1 != null && id2 != null) {
					if (id1 < id2) return -1;
					// Compares the int values, because == on two Integer objects compares
					// references and can be false for equal ids above the cached range.
					if (id1.intValue() == id2.intValue()) return 0;
					
					return 1;
				} else {
					return collator.compare(
							fArtifactLabelProvider.getText(o1),
							fArtifactLabelProvider.getText(o2)); 
				}
				
			}

			private Integer parseId(ArtifactLink l) {
				
				// Takes the text before the first ':'. "42: report" gives 42. "abc: x", ": x" and
				// " 42: x" all make parseInt throw, because parseInt does not trim spaces, so they
				// yield null and fall back to text order.
				String comment = l.getReference().getComment();
				
				Integer result = null;
				
				if (comment != null && comment.indexOf(':') > -1) {
					String id = comment.substring(0, comment.indexOf(':'));
					
					try { 
						result = Integer.parseInt(id);
					} catch (NumberFormatException e) {
						
					}
				}
				
				return result;
			}
			
		});
		
		return artifactLinks;
	}

	/**
	 * Get image from Link label provider
	 */
	public Image getImage() {
		// The icon is always the attachment end point's column-0 image from the link label
		// provider, whatever kinds of links are listed.
		return getQuickInformationPart().getLinkLableProvider().getColumnImage(WorkItemEndPoints.ATTACHMENT, 0);
	}
	
	/**
	 * Parse link text up to the first ':', send back everything before 
	 */
	public String getShortIdentifier(ArtifactLink element) {
		// Example: "17: design.pdf" gives "17". Text without a ':' is returned whole, and null is
		// returned as is.
		String linkText = fArtifactLabelProvider.getColumnText(element, 0);
		
		if (linkText != null && linkText.contains(":")) { //$NON-NLS-1$
			linkText = linkText.substring(0, linkText.indexOf(':')).trim();
		}
		
		return linkText;
	}

	
	/**
	 * Title was overwritten properties, else Attachments
	 */
	public String getTitle() {
		// A title set in the configuration entry wins over the default attachments label.
		if (getConfigurationEntry().getTitle() != null) {
			return getConfigurationEntry().getTitle();
		} else {
			return Messages.ArtifactQuickInformationEntry_ATTACHMENTS;
		}
	}
	
	/**
	 * Indicates whether the UI should show the first element
	 */
	public boolean showFirstNElements() {
		// Attachments show first element as without the l-dots
		return isAttachment();
	}

	/**
	 * Initialize structure listener
	 */
	public void init() {
		
		// Opens only hyperlinks whose href is an ArtifactLink, which adaptArtifactLinkHyperlink
		// sets with setHref.
		fArtifactLinks = new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				
				if (e.getHref() instanceof ArtifactLink) {
					OpenLinkAction.openArtifact((ArtifactLink) e.getHref());
				}
				
			}
		};
		
		// Listens only for changes to the "references" attribute; WorkItemListener then filters
		// for attachment end points.
		if (getQuickInformationPart().getUIListener() != null ) {
			getQuickInformationPart().getUIListener().addListener(fWorkItemListener,
				"references" //$NON-NLS-1$
		   );
		}
	}
	

	/**
	 * Test if the link is an attachment
	 */
	private boolean isAttachment() {
		// Inspects only the first link after sorting, and needs at least one link: an empty list
		// makes get(0) throw. The end point descriptor is compared by identity with the attachment
		// end point.
		IReference reference = getElements().get(0).getReference();
		if (reference != null) {
			// Check if the associated link end point is the attachment end point
			if (reference.getLink().getThisEndpointDescriptor(reference) == WorkItemEndPoints.ATTACHMENT) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Create artifact context menu
	 * @param control
	 */
	private void createArtifactContextMenu(Control control) {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
	    
	    // Remove-all-when-shown empties the menu before each showing, so the menu listener
	    // rebuilds it every time.
	    menuMgr.setRemoveAllWhenShown(true);
		
	    // The title and image stand for no single artifact, so menu contributions registered for
	    // the part see an empty selection.
	    ISelectionProvider selectionProvider = new SelectionProvider() {
			public ISelection getSelection() {
				return StructuredSelection.EMPTY;
			}
	    	
	    };
	    
	    menuMgr.addMenuListener(new IMenuListener() {
	    	public void menuAboutToShow(IMenuManager manager) {
	    		// Fresh actions are built on each showing, bound to the entry's current working
	    		// copy.
	    		manager.add(new AttachmentsPart.AddFileAction(getWorkingCopy()));
	    		manager.add(new AttachmentsPart.AddScreenshotAction(getWorkingCopy()));
	    		// The "additions" separator marks where contributions registered through
	    		// registerContextMenu are placed.
	    		manager.add(new Separator("additions")); //$NON-NLS-1$
	    	}
	    });
		getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId() , menuMgr, selectionProvider);
	    Menu menu = menuMgr.createContextMenu(control);
	    control.setMenu(menu);
	}
	
	
	/**
	 * Create context menu for artifact hyperlink control
	 * @param link
	 */
	private void adaptArtifactLinkHyperlink(Hyperlink link, final ArtifactLink aLink) {
		
		getQuickInformationPart().getLinkGroup().add(link);
		// The href is what the shared open listener reads to find the artifact to open.
		link.setHref(aLink);
		
		// Only item references get a tooltip. It maps any position to the referenced item and
		// opens that item through an auditable URI built from the repository URI.
		if (aLink.getReference().isItemReference())
			new TooltipSupport(link, true, true) {
				protected Object mapElement(int x, int y) {
					return ((IItemReference) aLink.getReference()).getReferencedItem();
				}
		
				protected void openRequested(Object element) {
					URI uri = ItemURI.generateAuditableURI(ArtifactQuickInformationEntry.this.getWorkingCopy().getTeamRepository().getRepositoryURI(), element);
					Hyperlinks.openHyperlink(uri);
				}
			};
		
		link.addHyperlinkListener(fArtifactLinks);
	
		
		// The selection is the attachment handle when the link points to an attachment, and the
		// ArtifactLink itself otherwise, so contributed actions can work on the attachment data.
		ISelectionProvider selectionProvider = new SelectionProvider() {
			public ISelection getSelection() {
				if (aLink == null) {
					return StructuredSelection.EMPTY;
				}
				if (aLink.getReference().isItemReference()) {
					// is an attachment
					//try to get the referenced data
					if (((IItemReference) aLink.getReference()).getReferencedItem() instanceof IAttachmentHandle)
						return new StructuredSelection(((IItemReference) aLink.getReference()).getReferencedItem());
				}
				return new StructuredSelection(aLink);
			}
    	
		};
    
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		final IAction openAction = new Action(Messages.ArtifactQuickInformationEntry_OPEN) {
			public void run() {
				OpenLinkAction.openArtifact(aLink);
		    }
		};
		
		final IAction removeItemAction = new Action(Messages.ArtifactQuickInformationEntry_REMOVE) {
			public void run() {
				// Removes the reference from the working copy only; nothing is saved here.
				getWorkingCopy().getReferences().remove(aLink.getReference());
		    }
		};
		
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(openAction);
				manager.add(removeItemAction);
				manager.add(new Separator("additions")); //$NON-NLS-1$
	    	}
		});
		
		getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId() , menuMgr, selectionProvider);
		Menu menu = menuMgr.createContextMenu(link);
	    
	    link.setMenu(menu);
	}

	/**
	 * Add a drop listener to the QI Entry column
	 */
	private void addArtifactDropTarget(final Control control) {
		
		// Accepts copy and link operations carrying either local selections or files;
		// AttachmentDropListener handles the actual drop.
		DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_LINK);
		target.setTransfer(new Transfer[] {LocalSelectionTransfer.getTransfer(), FileTransfer.getInstance()});
		target.addDropListener(new AttachmentsPart.AttachmentDropListener() {
			
			public void dragEnter(DropTargetEvent event) {
				super.dragEnter(event);
				// Underlines only after the parent has set event.detail, so a refused drop
				// (DROP_NONE) gives no underline.
				if(control instanceof Hyperlink && event.detail != DND.DROP_NONE)
					((Hyperlink)control).setUnderlined(true);
			}
			
			public void dragLeave(DropTargetEvent event) {
				super.dragLeave(event);
				if(control instanceof Hyperlink)
					((Hyperlink)control).setUnderlined(false);
			}
			
			@Override
			protected WorkItemWorkingCopy getWorkingCopy() {
				return ArtifactQuickInformationEntry.this.getWorkingCopy();
			}
			
		});
		
	}
	
	
	/**
	 * Updates the visibility of the QI Entry
	 */
	private void triggerUpdate() {
		// Example: with fShowState false, the first attachment makes canShow true, so
		// updateItems(true) reflows and the state becomes true. Later additions call
		// updateItems(false). Removing the last link flips the state back and reflows again.
		boolean show = canShow();
		if (show != fShowState) {
			getQuickInformationPart().updateItems(true);
			fShowState = show;
		} else {
			getQuickInformationPart().updateItems(false);
		}
	}
	
	/**
	 * Add drag support to hyperlink
	 */
	private static class ArtifactDragSupport extends DragSupport
	{
		private final ArtifactLink fLink;

		public ArtifactDragSupport(Control control, ArtifactLink link) {
			super(control);
			fLink = link;
		}
		
		/**
		 * Every selected element must be an attachment handle; a selection that the parent accepts
		 * and that holds no elements passes the loop.
		 */
		protected boolean validateSelection(ISelection selection) {
			if (super.validateSelection(selection)) {
				IStructuredSelection structured = (IStructuredSelection) selection;
				for (Object element : structured.toArray()) {
					if (!(element instanceof IAttachmentHandle))
						return false; 
				}
				return true;
			}
			return false;
		}
		
		/**
		 * Only attachments can be dragged; any other artifact, or a null link, gives an empty
		 * selection.
		 */
		public ISelection getSelection() {
			if (fLink == null) {
				return StructuredSelection.EMPTY;
			}
			if (fLink.getReference().isItemReference()) {
				// is an attachment
				//try to get the referenced data
				if (((IItemReference) fLink.getReference()).getReferencedItem() instanceof IAttachmentHandle) 
					return new StructuredSelection(((IItemReference) fLink.getReference()).getReferencedItem());
			}
		
			// If the artifact is not an attachment, the drag is not
			// supported. 
			return StructuredSelection.EMPTY;
		}
	}
	
	
	/**
	 * Summary Tooltip
	 */
	private class ArtifactSummaryTooltipSupport extends TooltipSupport {
		
		/**
		 * Fixed at construction, so the tooltip shows the links as they were when the control was
		 * adapted.
		 */
		private List<ArtifactLink> fReferences;
		private String fTitle;
		private StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		
		public ArtifactSummaryTooltipSupport(Control control, String title, List<ArtifactLink> references) {
			super(control, true, false);
			
			// Ties the label provider's lifetime to the control, so it is disposed once when the
			// widget goes away.
			control.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (fStandardLabelProvider != null) {
						fStandardLabelProvider.dispose();
						fStandardLabelProvider = null;
					}
				}
			});
			
			fTitle = title;
			fReferences = references;
		}

		
		@Override
		protected Object mapElement(int x, int y) {
			// Returns the whole list for any position, so the control shows one summary tooltip.
			return fReferences;
		}
		
		
		protected String getMarkup(Object element, boolean isFocus) {
			
			// Each label is escaped with XMLString before being embedded. In the focused tooltip
			// with a working copy, every item becomes an anchor to a URI built by ClientUtils from
			// the repository and the reference.
			StringBuffer result = new StringBuffer();
			
			result.append("<ul>"); //$NON-NLS-1$
			
			for (ArtifactLink r : fReferences)
			{
				String text = fArtifactLabelProvider.getText(r);
				
				text = XMLString.createFromPlainText(text).getXMLText();
				
				if (isFocus && getWorkingCopy() != null) {
					String uri = ClientUtils.createURI(
							getWorkingCopy().getTeamRepository().getRepositoryURI(), r.getReference()).toString();
					result.append("<li><a href='" + uri + "'>" + text + "</a></li>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} else {
					result.append("<li>" + text + "</li>"); //$NON-NLS-1$, //$NON-NLS-2$
				}
			}
			
			result.append("</ul>"); //$NON-NLS-1$
			
			// Example: title "Attachments" with two links gives "<b>Attachments: 2</b><br />"
			// ahead of the list.
			String title = "<b>" + XMLString.createFromPlainText(fTitle).getXMLText() + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ fReferences.size() + "</b><br />"; //$NON-NLS-1$
			
			return title + result.toString();
		}
	}

	/**
	 * Work Item Listener - Update if Link Attachments have been added or deleted
	 */
	private class WorkItemListener implements IWorkItemListener 
	{
	  	public void workItemAttributeChanged(WorkItemChangeEvent event) {
			// Ignores events for other work items and for attributes other than references.
			if (!event.affects(getWorkingCopy().getWorkItem()))
				return;
			
			if (event.affects("references")) //$NON-NLS-1$
			{
				IAdaptable details = event.getAttributeChangeDetails("references"); //$NON-NLS-1$
				if (details == null)
					return;
				ReferencesChangeDetails change = details.getAdapter(ReferencesChangeDetails.class);
				if (change == null) 
					return;
				// Only references with the attachment end point matter. The return here and the
				// break below make at most one triggerUpdate per event, even when several
				// attachments change at once.
				for (Object object : change.getAdded()) {
					IReference ref = (IReference) object;
					IEndPointDescriptor desc = WorkItemLinkTypes.getEndPointDescriptor(ref);
					if (desc.equals(WorkItemEndPoints.ATTACHMENT)) {
						triggerUpdate();
						return;
					}
				}
				for (Object object : change.getRemoved()) {
					IReference ref = (IReference) object;
					IEndPointDescriptor desc = WorkItemLinkTypes.getEndPointDescriptor(ref);
					if (desc.equals(WorkItemEndPoints.ATTACHMENT)) {
						triggerUpdate();
						break;
					}
				}
			}
		}

		/**
		 * Dependency changes are ignored, because only the references attribute affects this
		 * entry.
		 */
		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
			// Not needed for attachments
		}
	}

}
