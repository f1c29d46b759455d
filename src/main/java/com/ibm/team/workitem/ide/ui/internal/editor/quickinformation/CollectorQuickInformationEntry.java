/*
 * Shows the work item's link types that no other configured quick-information entry claims, each
 * as an image label and a hyperlink titled with the type's name and reference count. setAllEntries
 * records the endpoint ids that other entries cover, and init then collects the remaining types
 * from the working copy's references. init also registers a listener on the "references"
 * attribute, which dispose removes. When references change, the listener rebuilds the type list or
 * checks the added and removed references, then asks the part to redraw through triggerUpdate.
 * Each hyperlink and image carries a tooltip listing the references of its type.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager;
import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager.QuickInformationConfigurationEntry;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class CollectorQuickInformationEntry  extends AbstractQuickInformationEntry<IReference>   {

	/**
	 * Tooltip over a title link or image that lists one link type's references, headed by the type
	 * name and count.
	 */
	private class ReferenceToolTipSupport extends TooltipSupport {
		
		private List<IReference> fReferences;
		private String fTitle;
		
		public ReferenceToolTipSupport(Control control, String title, List<IReference> references) {
			super(control, true, false);
			fTitle = title;
			fReferences = references;
		}

		/**
		 * Gives back the same list wherever the pointer is, so the whole control shows one
		 * tooltip.
		 */
		@Override
		protected Object mapElement(int x, int y) {
			return fReferences;
		}
		
		protected String getMarkup(Object element, boolean isFocus) {
			StringBuffer result = new StringBuffer();
			result.append("<ul>");		//$NON-NLS-1$
			Iterator<IReference> iter = fReferences.iterator();
			while(iter.hasNext()) {
				IReference r = iter.next();
				String uri = null;
				
				// Hyperlinks are built only for the focused tooltip with a working copy present;
				// otherwise each item is plain escaped text.
				if(isFocus && getWorkingCopy() != null) {
					if(r.isItemReference()) {
						if(((IItemReference) r).getReferencedItem() != null) {
							// Item references resolve to an auditable URI in the repository the
							// edited work item came from.
							uri = URIService.createAuditableURI((ITeamRepository) getWorkingCopy().getWorkItem().getOrigin(), ((IItemReference) r).getReferencedItem()).toString();
						}
					} else if(r.isURIReference()) {
						if(r.getLink() != null && r.getLink().getOrigin() != null) {
							// A URI reference may be relative, so it is resolved against the
							// absolute location of its link in the link's own repository.
							URI context = Location.itemLocation(r.getLink(), ((ITeamRepository)r.getLink().getOrigin()).getRepositoryURI()).toAbsoluteUri();
							uri = Hyperlinks.resolveURI(((IURIReference) r).getURI(), context).toString();
						}
					}
				}
				
				String text = getQuickInformationPart().getLinkLableProvider().getText(r);
				text = XMLString.createFromPlainText(text).getXMLText();
				
				if(uri == null) {
					result.append("<li>" + text + "</li>"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					// The href is wrapped in single quotes, so single quotes are escaped as well
					// as the usual XML characters.
					uri = XMLString.createFromPlainText(uri).getXMLText().replace("'", "&#39;"); //$NON-NLS-1$ //$NON-NLS-2$
					result.append("<li><a href='" + uri + "'>" + text + "</a></li>");	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			
			result.append("</ul>");	//$NON-NLS-1$
			
			// Header such as "<b>Blocks: 3</b><br />", with the name escaped, placed above the
			// list.
			String title = "<b>" + XMLString.createFromPlainText(fTitle).getXMLText() + ": " + fReferences.size() + "</b><br />";	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			return title + result.toString();
		}
		
	}
	
	private class WorkItemListener implements IWorkItemListener {

		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			// Events for other work items are ignored.
			if(!event.affects(getWorkingCopy().getWorkItem())) {
				return;
			}

			if(event.affects("references")) { //$NON-NLS-1$
				// A changed type list needs a redraw whatever the details say, so the detail
				// checks below are skipped.
				if(assignDescriptors()) {
					triggerUpdate();	
					return;
				}
				
				IAdaptable details = event.getAttributeChangeDetails("references"); //$NON-NLS-1$
				if(details == null) {
					return;
				}

				ReferencesChangeDetails change = details.getAdapter(ReferencesChangeDetails.class);
				if(change == null) {
					return;
				}
				
				// With the same types, a redraw is still needed if an added or removed reference
				// belongs to a shown type, because its count changed.
				for(IReference ref : change.getAdded()) {
					IEndPointDescriptor desc = WorkItemLinkTypes.getEndPointDescriptor(ref);
					if(fDescriptors.contains(desc)) {
						triggerUpdate();
						return;
					}
				}
				
				for(IReference ref : change.getRemoved()) {
					IEndPointDescriptor desc = WorkItemLinkTypes.getEndPointDescriptor(ref);
					if(fDescriptors.contains(desc)) {
						triggerUpdate();
						return;
					}
				}
			}
		}

		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
		}
	}
	
	/**
	 * Link types this entry shows, in the order first found. Only assignDescriptors adds to it,
	 * and nothing here removes from it.
	 */
	private List<IEndPointDescriptor> fDescriptors;
	/**
	 * Endpoint ids claimed by other entries, which assignDescriptors leaves out.
	 */
	private Set<String> fAllDescriptorIds;
	private WorkItemListener fWorkItemListener;
	/**
	 * Number of types at the last triggerUpdate, used to tell whether the layout needs rebuilding.
	 */
	private int fSize;
	
	public CollectorQuickInformationEntry() {
		fDescriptors = new ArrayList<IEndPointDescriptor>();
		fAllDescriptorIds = new HashSet<String>();
		fSize = 0;
		fWorkItemListener = new WorkItemListener();
	}
	
	@Override
	public boolean canShow() {
		if(fDescriptors.size() > 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * Must run before init, or the set is empty and assignDescriptors takes every type. Each call
	 * replaces the set. Artifact entries without an endpointId claim the attachment endpoint.
	 */
	public void setAllEntries(
			List<QuickInformationConfigurationEntry> allEntries) {
		fAllDescriptorIds = new HashSet<String>();

		Iterator<QuickInformationConfigurationEntry> iter = allEntries.iterator();
		while(iter.hasNext()) {
			QuickInformationConfigurationEntry entry = iter.next();
			
			if(entry.getProperty("endpointId") != null) { //$NON-NLS-1$
				fAllDescriptorIds.add(entry.getProperty("endpointId")); //$NON-NLS-1$
			} else if("com.ibm.team.workitem.quickinformation.kind.artifact".equals(entry.getKind())) { //$NON-NLS-1$
				fAllDescriptorIds.add(WorkItemEndPoints.ATTACHMENT.getId());
			}
		}
	}
	
	public void adaptTitleLink(IEndPointDescriptor desc, Hyperlink titleLink, Label imageLabel) {
		getQuickInformationPart().getLinkGroup().add(titleLink);
		
		// The "linkTarget" property of this entry's configuration picks the part activated on
		// click. If none is found, the link gets no listener.
		IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(getConfigurationEntry().getProperty("linkTarget")); //$NON-NLS-1$
		if(hyperlinkListener != null) {
			titleLink.addHyperlinkListener(hyperlinkListener);
		}
		
		// The tooltip gets the reference list at the time it is created.
		new ReferenceToolTipSupport(titleLink, getTitle(desc), getElements(desc));
		new ReferenceToolTipSupport(imageLabel, getTitle(desc), getElements(desc));
				
		// Both controls are marked as invalid drop targets so drops are not accepted on them.
		getQuickInformationPart().addInvalidDropTarget(titleLink);
		getQuickInformationPart().addInvalidDropTarget(imageLabel);
	}
	
	@Override
	public void createContent(Composite parent) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getQuickInformationPart().getSite().getToolkit();
		
		Iterator<IEndPointDescriptor> iter = fDescriptors.iterator();
		while(iter.hasNext()) {
			IEndPointDescriptor desc = iter.next();
			
			// Types with no references are skipped, so they take no cells.
			if(getElements(desc).size() == 0) {
				continue;
			}
			
			// Each type fills two cells in the parent: the image label and a link holder. A null
			// background resets it to the control's default.
			Label label = toolkit.createLabel(parent, null);
			label.setImage(getImage(desc));
			label.setBackground(null);
			
			Composite links = toolkit.createComposite(parent);
			links.setBackground(null);
			// Zero margins and spacing keep the link flush with the image label.
			RowLayout rl = new RowLayout();
			rl.marginLeft = 0;
			rl.marginRight = 0;
			rl.marginTop = 0;
			rl.marginBottom = 0;
			rl.spacing = 0;
			links.setLayout(rl);
			
			String nOfItems = "";	//$NON-NLS-1$
			// For example, three references of a "Blocks" type give the text "Blocks (3)".
			nOfItems = " (" + getElements(desc).size() + ")";	//$NON-NLS-1$ //$NON-NLS-2$
			Hyperlink link = toolkit.createCustomHyperlink(links, getTitle(desc) + nOfItems, SWT.NONE);
			adaptTitleLink(desc, link, label);	
		}
	}
	
	@Override
	public void dispose() {
		// Uses the same null check as init, so it only removes a listener that could have been
		// added.
		if(getQuickInformationPart().getUIListener() != null) {
			getQuickInformationPart().getUIListener().removeListener(fWorkItemListener, "references"); //$NON-NLS-1$
		}
	}


	public List<IReference> getElements(IEndPointDescriptor desc) {
		return getReferences(desc);
	}

	public Image getImage(IEndPointDescriptor desc) {
		return getQuickInformationPart().getLinkLableProvider().getColumnImage(desc, 0);
	}

	public String getTitle(IEndPointDescriptor desc) {
		return desc.getDisplayName();
	}

	@Override
	public void init() {
		assignDescriptors();
		if(getQuickInformationPart().getUIListener() != null) {
			getQuickInformationPart().getUIListener().addListener(fWorkItemListener, "references"); //$NON-NLS-1$
		}
	}
	
	// Collects the link types not covered by other entries; returns true if the collected set changed
	private boolean assignDescriptors() {
		List<IEndPointDescriptor> descriptors = new ArrayList<IEndPointDescriptor>(getWorkingCopy().getReferences().getTypes());
		List<IEndPointDescriptor> handled = new ArrayList<IEndPointDescriptor>();
		Iterator<String> iter = fAllDescriptorIds.iterator();
		while(iter.hasNext()) {
			IEndPointDescriptor found = QuickInformationConfigurationManager.findEndpointDescriptor(descriptors, iter.next());
			if(found != null) {
				handled.add(found);
			}
		}
		descriptors.removeAll(handled);
		
		boolean flag = false;
		Iterator<IEndPointDescriptor> iterator = descriptors.iterator();
		while(iterator.hasNext()) {
			IEndPointDescriptor desc = iterator.next();
			if(!fDescriptors.contains(desc)) {
				fDescriptors.add(desc);
				flag = true;
			}
		}
		
		if(!flag && !descriptors.containsAll(fDescriptors)) {
			flag = true;
		}
		
		return flag;
	}
	
	private void triggerUpdate() {
		int size = fDescriptors.size();

		// fSize starts at 0, so the first update after init with two types calls updateItems(true)
		// and sets fSize to 2. Later updates with an unchanged count pass false.
		if(fSize != size) {
			getQuickInformationPart().updateItems(true);
			fSize = size;
		} else {
			getQuickInformationPart().updateItems(false);
		}
	}
	
}
