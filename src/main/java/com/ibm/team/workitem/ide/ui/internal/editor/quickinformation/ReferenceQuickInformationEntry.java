/*
 * Shows, in a work item editor's quick-information area, the references of one link end point,
 * chosen by the configuration's "endpointId" property. init resolves that end point from the
 * working copy's reference types and registers a listener for "references" changes, and dispose
 * removes the listener. When added or removed references belong to the end point, triggerUpdate
 * asks the part to refresh, with a full reflow only when the entry's visibility flips. The title
 * link and image label each get a tooltip listing the references, a context menu for user-writable
 * end points, and a drop target bound to the end point.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager;
import com.ibm.team.workitem.common.internal.util.ILinkTypeFilter;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.editor.part.LinksPart;

import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class ReferenceQuickInformationEntry extends ItemizedQuickInformationEntry<IReference> {

	/**
	 * Reacts only to events that affect this entry's own work item and touch its "references"
	 * attribute.
	 */
	private class WorkItemListener implements IWorkItemListener {
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			if (!event.affects(getWorkingCopy().getWorkItem())) {
				return;
			}
			if (event.affects("references")) { //$NON-NLS-1$
				// init may have found no matching end point; the working copy's type list can
				// change, so resolution is retried before the event is discarded.
				if (fEndPoint == null) {
					assignDescriptor();
				}
				if (fEndPoint == null) {
					return;
				}
				IAdaptable details = event.getAttributeChangeDetails("references"); //$NON-NLS-1$
				if (details == null) {
					return;
				}
				ReferencesChangeDetails change = details.getAdapter(ReferencesChangeDetails.class);
				if (change == null) {
					return;
				}
				// Added references are checked before removed ones, and the first match triggers
				// one update and returns, so a change touching several matching references
				// refreshes only once; changes with no match leave the UI untouched.
				for (Iterator iter = change.getAdded().iterator(); iter.hasNext();) {
					IReference ref = (IReference) iter.next();
					IEndPointDescriptor desc = WorkItemLinkTypes.getEndPointDescriptor(ref);
					if (desc.equals(fEndPoint)) {
						triggerUpdate();
						return;
					}
				}
				for (Iterator iter = change.getRemoved().iterator(); iter.hasNext();) {
					IReference ref = (IReference) iter.next();
					IEndPointDescriptor desc = WorkItemLinkTypes.getEndPointDescriptor(ref);
					if (desc.equals(fEndPoint)) {
						triggerUpdate();
						return;
					}
				}
			}
		}

		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
			// nothing to do here
		}
	}

	/**
	 * Tooltip shared by the title link and the image label; mapElement returns the whole list
	 * whatever the pointer position, so one markup covers the entire control.
	 */
	private class ReferenceToolTipSupport extends TooltipSupport {
		private List<IReference> fReferences;
		private String fTitle;

		public ReferenceToolTipSupport(Control control, String title, List<IReference> references) {
			super(control, true, false);
			this.fTitle = title;
			this.fReferences = references;
		}

		@Override
		protected Object mapElement(int x, int y) {
			return fReferences;
		}

		/**
		 * Produces a bold "title: count" header followed by a list, e.g. title "Blocks" with two
		 * references gives "<b>Blocks: 2</b><br />" then a ul with two li entries; entries become
		 * anchors only for a focused tooltip with a working copy.
		 */
		protected String getMarkup(Object element, boolean isFocus) {
			StringBuffer result = new StringBuffer();
			result.append("<ul>"); //$NON-NLS-1$
			for (IReference r : fReferences) {
				String uri = null;
				if (isFocus && getWorkingCopy() != null) {
					if (r.isItemReference()) {
						if (((IItemReference) r).getReferencedItem() != null) {
							// Item references link to an auditable URI in the work item's
							// repository; an unresolved referenced item leaves the entry as plain
							// text.
							uri = URIService.createAuditableURI((ITeamRepository) getWorkingCopy().getWorkItem().getOrigin(),
									((IItemReference) r).getReferencedItem()).toString();
						}
					} else if (r.isURIReference()) {
						if (r.getLink() != null && r.getLink().getOrigin() != null) {
							// URI references are resolved against the absolute location of their
							// own link item, so relative URIs become absolute.
							URI context = Location.itemLocation(r.getLink(), ((ITeamRepository) r.getLink().getOrigin()).getRepositoryURI()).toAbsoluteUri();
							uri = Hyperlinks.resolveURI(((IURIReference) r).getURI(), context).toString();
						}
					}
				}
				// Link text is XML-escaped so characters such as < in a summary cannot break the
				// markup.
				String text = XMLString.createFromPlainText(AspectEditorUtil.safeGetLinkText(r, getQuickInformationPart().getLinkLableProvider())).getXMLText();
				if (uri == null) {
					result.append("<li>" + text + "</li>"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					result.append("<li><a href='" + escapeAttribute(uri) + "'>" + text + "</a></li>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			result.append("</ul>"); //$NON-NLS-1$

			String title = "<b>" + XMLString.createFromPlainText(fTitle).getXMLText() + ": " + fReferences.size() + "</b><br />"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			return title + result.toString();
		}

		/**
		 * XML escaping is followed by replacing apostrophes with &#39;, because the href is
		 * wrapped in single quotes.
		 */
		private String escapeAttribute(String value) {
			return XMLString.createFromPlainText(value).getXMLText().replace("'", "&#39;"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Null until assignDescriptor finds a matching end point; canShow stays false while it is
	 * null.
	 */
	private IEndPointDescriptor fEndPoint;
	private WorkItemListener fWorkItemListener;
	/**
	 * Last visibility known to this entry, compared against canShow in triggerUpdate to decide
	 * between reflow and content refresh.
	 */
	private boolean fShowState;

	public ReferenceQuickInformationEntry() {
		fWorkItemListener = new WorkItemListener();
		fShowState = false;
	}

	@Override
	public boolean canShow() {
		return !(fEndPoint == null || getReferences(fEndPoint).isEmpty());
	}

	@Override
	public void shown(boolean reflow) {
		// Only a reflowing show marks the entry visible; a call without reflow leaves the recorded
		// state as it was.
		if (reflow) {
			fShowState = true;
		}
	}

	@Override
	public void adaptElementLink(Hyperlink link, IReference element) {
	}

	@Override
	public void adaptLDotsLink(Hyperlink link) {
	}

	@Override
	public void adaptTitleLink(Hyperlink titleLink, Label imageLabel) {
		// The listener comes from the part for the configured "linkTarget" property and is
		// attached only when the part supplies one.
		getQuickInformationPart().getLinkGroup().add(titleLink);
		final IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(getConfigurationEntry().getProperty("linkTarget")); //$NON-NLS-1$
		if (hyperlinkListener != null) {
			titleLink.addHyperlinkListener(hyperlinkListener);
		}

		// set the tooltip markup for the title link and the image label
		new ReferenceToolTipSupport(titleLink, getTitle(), getElements());
		new ReferenceToolTipSupport(imageLabel, getTitle(), getElements());

		// attach the context menu on the image section too
		createContextMenu(titleLink, fEndPoint);
		createContextMenu(imageLabel, fEndPoint);

		addItemDropTarget(titleLink, fEndPoint);
		addItemDropTarget(imageLabel, fEndPoint);
	}

	private void createContextMenu(final Control control, final IEndPointDescriptor endPoint) {
		// Read-only end points get no menu at all. The menu is emptied on each show and refilled
		// by the part with actions for this end point.
		if (!WorkItemLinkTypes.isUserWritable(endPoint)) {
			return;
		}
		// create context menu
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		ISelectionProvider selectionProvider = new SelectionProvider() {
			@Override
			public ISelection getSelection() {
				return StructuredSelection.EMPTY;
			}
		};
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				getQuickInformationPart().addSelectionActions(endPoint, manager);
			}
		});
		// Registering under the part's id lets menu contributions join; the selection provider
		// always reports an empty selection.
		getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId(), menuMgr, selectionProvider);
		Menu menu = menuMgr.createContextMenu(control);
		control.setMenu(menu);
	}

	private void addItemDropTarget(final Control control, final IEndPointDescriptor endPoint) {
		// Only local selection transfers are accepted, for copy, move or link operations.
		DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		target.addDropListener(new LinksPart.LinkDropTargetListener() {
			@Override
			public void dragEnter(DropTargetEvent event) {
				super.dragEnter(event);
				// The underline is drop feedback, shown only while the operation is accepted and
				// cleared again on leave.
				if (control instanceof Hyperlink) {
					if (event.detail != DND.DROP_NONE) {
						((Hyperlink) control).setUnderlined(true);
					}
				}
			}

			@Override
			public void dragLeave(DropTargetEvent event) {
				super.dragLeave(event);
				if (control instanceof Hyperlink) {
					((Hyperlink) control).setUnderlined(false);
				}
			}

			// These overrides bind the inherited drop handling to this entry's end point, working
			// copy and the part's link type filter.
			@Override
			protected IEndPointDescriptor getEndPoint(DropTargetEvent event) {
				return endPoint;
			}

			@Override
			protected WorkItemWorkingCopy getWorkingCopy() {
				return ReferenceQuickInformationEntry.this.getWorkingCopy();
			}

			@Override
			protected ILinkTypeFilter getFilter() {
				return getQuickInformationPart().getFilter();
			}
		});
	}

	@Override
	public void dispose() {
		// Same null guard as init, so entries in a part without a UI listener dispose without
		// error.
		if (getQuickInformationPart().getUIListener() != null) {
			getQuickInformationPart().getUIListener().removeListener(fWorkItemListener, "references"); //$NON-NLS-1$
		}
	}

	@Override
	public List<IReference> getElements() {
		return getReferences(fEndPoint);
	}

	@Override
	public Image getImage() {
		// The icon is the label provider's column-zero image for the end point itself.
		return getQuickInformationPart().getLinkLableProvider().getColumnImage(fEndPoint, 0);
	}

	@Override
	public String getShortIdentifier(IReference element) {
		return null;
	}

	@Override
	public String getTitle() {
		// A configured title wins; otherwise the end point's display name is used, which relies on
		// fEndPoint being resolved.
		if (getConfigurationEntry().getTitle() != null) {
			return getConfigurationEntry().getTitle();
		}
		return fEndPoint.getDisplayName();
	}

	@Override
	public void init() {
		// The end point is resolved before the listener is registered, so the first event already
		// has a descriptor to compare with.
		assignDescriptor();
		if (getQuickInformationPart().getUIListener() != null) {
			getQuickInformationPart().getUIListener().addListener(fWorkItemListener, "references"); //$NON-NLS-1$
		}
	}

	private void assignDescriptor() {
		// The configured combined id is matched against the working copy's current reference
		// types; the result is null when none matches.
		List<IEndPointDescriptor> descriptors = getWorkingCopy().getReferences().getTypes();
		String combinedId = getConfigurationEntry().getProperty("endpointId"); //$NON-NLS-1$
		fEndPoint = QuickInformationConfigurationManager.findEndpointDescriptor(descriptors, combinedId);
	}

	private void triggerUpdate() {
		// Example: the entry is visible and its last reference is removed, so canShow is false,
		// differs from fShowState, and updateItems(true) re-lays out the part; if it stays
		// visible, updateItems(false) only refreshes content.
		boolean show = canShow();
		if (show != fShowState) {
			getQuickInformationPart().updateItems(true);
			fShowState = show;
		} else {
			// update the content
			getQuickInformationPart().updateItems(false);
		}
	}

}
