/*
 * Shows, in a work item editor's quick-information area, the references of one link end point
 * chosen by the "endpointId" configuration property, with a title link, an image label, one link
 * per reference and an extra summary link. init must run first: it builds the shared URI-opening
 * listener, resolves fEndPoint and registers a listener for "references" changes, which dispose
 * removes again. Per-reference links get hrefs, tooltips, context menus and drag support, while
 * the title and image get a summary tooltip, an end point context menu and a drop target that
 * creates links. When references of the tracked end point are added or removed, triggerUpdate asks
 * the part to refresh, reflowing only when visibility flips.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.foundation.common.internal.util.Dates;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.dnd.DragSupport;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class EnumeratingReferenceQuickInformationEntry extends ItemizedQuickInformationEntry<IReference> {

    /**
     * Prefix of the short identifiers built by getShortIdentifier, for example "#3".
     */
    private static final String ENTRY_SHORT_IDENTIFIER_PREFIX = "#"; //$NON-NLS-1$

    /**
     * End point whose references are listed; stays null until assignDescriptor finds a match, and
     * canShow reports false while it is null.
     */
    private IEndPointDescriptor fEndPoint;
    private final WorkItemListener fWorkItemListener = new WorkItemListener();
    /**
     * Last known visibility; triggerUpdate compares canShow against it to choose between a
     * reflowing and a plain refresh of the part.
     */
    private boolean fShowState = false;
    /**
     * Created in init and shared by every element link, so adaptElementLink must not run before
     * init; it opens an href only when that href is a URI.
     */
    private HyperlinkAdapter fURILinks;

    /**
     * Visible only when the end point is resolved and has at least one reference.
     */
    public boolean canShow() {
        if (fEndPoint == null) {
            return false;
        }
        if (getReferences(fEndPoint).isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Only a reflowing show sets fShowState to true; a plain show leaves the stored state
     * untouched.
     */
    public void shown(boolean reflow) {
        if (reflow) {
            fShowState = true;
        }
    }

    /**
     * Item references get an href built from the referenced item and the repository URI, URI
     * references use their own URI; references of any other kind are only added to the link group
     * with no href or listeners.
     */
    public void adaptElementLink(Hyperlink link, final IReference element) {
        getQuickInformationPart().getLinkGroup().add(link);
        if (element.isItemReference()) {
            IItemReference itemRef = (IItemReference) element;
            Location itemLoc = Location.itemLocation(itemRef.getReferencedItem(), getWorkingCopy().getTeamRepository().getRepositoryURI());
            link.setHref(itemLoc.toAbsoluteUri());
            link.addHyperlinkListener(fURILinks);
            addTooltipSupport(itemRef, link);
            addContextMenu(itemRef, link);
            new ItemDragSupport(link, itemRef.getReferencedItem());
        } else if (element.isURIReference()) {
            IURIReference uriRef = (IURIReference) element;
            link.setHref(uriRef.getURI());
            link.addHyperlinkListener(fURILinks);
            addTooltipSupport(uriRef, link);
            addContextMenu(uriRef, link);
            new URIDragSupport(link, uriRef);
        }
    }

    /**
     * Clicking runs the part activator named by the "linkTarget" property when one exists;
     * hovering shows every reference of the end point.
     */
    public void adaptLDotsLink(Hyperlink link) {
        getQuickInformationPart().getLinkGroup().add(link);
        String property = getConfigurationEntry().getProperty("linkTarget"); //$NON-NLS-1$
        IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(property);
        if (hyperlinkListener != null) {
            link.addHyperlinkListener(hyperlinkListener);
        }        
        // The tooltip keeps the sorted list taken now, so it shows the references as they were
        // when the link was adapted.
        new ReferenceToolTipSupport(link, getTitle(), getElements());
    }

    /**
     * Title link and image label get the same summary tooltip, end point context menu and drop
     * target, so either one can be used to add links.
     */
    public void adaptTitleLink(Hyperlink titleLink, Label imageLabel) {
        getQuickInformationPart().getLinkGroup().add(titleLink);
        String property = getConfigurationEntry().getProperty("linkTarget"); //$NON-NLS-1$
        IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(property);
        if (hyperlinkListener != null) {
            titleLink.addHyperlinkListener(hyperlinkListener);
        }               
        new ReferenceToolTipSupport(titleLink, getTitle(), getElements());
        new ReferenceToolTipSupport(imageLabel, getTitle(), getElements());

        // The end point overload adds a menu only when the end point is user writable.
        addContextMenu(fEndPoint, titleLink);
        addContextMenu(fEndPoint, imageLabel);
        addItemDropTarget(fEndPoint, titleLink);
        addItemDropTarget(fEndPoint, imageLabel);
    }

    /**
     * Removes the listener that init registered under the same "references" key; without the UI
     * listener there is nothing to remove.
     */
    public void dispose() {
        if (getQuickInformationPart().getUIListener() != null) {
            getQuickInformationPart().getUIListener().removeListener(fWorkItemListener, "references"); //$NON-NLS-1$
        }
    }

    /**
     * Sorts by link modification date, ascending through Dates.compareTo, with null references and
     * null dates pushed to the end; links modified at t2, unknown and t1, with t1 earlier, come
     * out as t1, t2, unknown. The sort runs on the list that getReferences returns, and is redone
     * on every call.
     */
    public java.util.List<IReference> getElements() {
        List<IReference> references = getReferences(fEndPoint);
        Collections.sort(references, new Comparator<IReference>() {
            public int compare(IReference o1, IReference o2) {
                if (o1 == null) {
                    return 1;
                }
                if (o2 == null) {
                    return -1;
                }
                Date modified1 = o1.getLink().modified();
                Date modified2 = o2.getLink().modified();
                if (modified1 == null) {
                    return 1;
                }
                if (modified2 == null) {
                    return -1;
                }
                return Dates.compareTo(modified1, modified2);
            }
        });
        return references;
    }

    public Image getImage() {
        return getQuickInformationPart().getLinkLableProvider().getColumnImage(fEndPoint, 0);
    }

    /**
     * Uses the 1-based position in the sorted list: the third element yields "#3", and an element
     * not in the list yields null.
     */
    public String getShortIdentifier(IReference element) {
        int index = getElements().indexOf(element);
        if (index == -1) {
            return null;
        }
        return new StringBuilder(ENTRY_SHORT_IDENTIFIER_PREFIX).append(String.valueOf(index + 1)).toString();
    }

    /**
     * A configured title wins over the end point's display name; the fallback needs fEndPoint to
     * be resolved.
     */
    public String getTitle() {
        if (getConfigurationEntry().getTitle() != null) {
            return getConfigurationEntry().getTitle();
        }
        return fEndPoint.getDisplayName();
    }

    public void init() {
        fURILinks = new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent evt) {
                if (evt.getHref() instanceof URI) {
                    Hyperlinks.openHyperlink((URI) evt.getHref());
                }
            }
        };

        // Resolving the end point here lets canShow and the adapt methods work before any change
        // event arrives.
        assignDescriptor();

        // With no UI listener the entry never hears of reference changes and never triggers an
        // update.
        if (getQuickInformationPart().getUIListener() != null) {
            getQuickInformationPart().getUIListener().addListener(fWorkItemListener, "references"); //$NON-NLS-1$
        }
    }

    /**
     * Non-writable end points get no menu at all; the menu's selection is empty, so the
     * contributed actions receive only the end point element.
     */
    private void addContextMenu(IEndPointDescriptor endPoint, Control control) {
        // Check if the link group is not user writable, if so then return
        if (!WorkItemLinkTypes.isUserWritable(endPoint)) {
            return;
        }

        // Create a selection provider with no selection
        ISelectionProvider selectionProvider = new SelectionProvider() {
            public ISelection getSelection() {
                return StructuredSelection.EMPTY;
            }
        };

        createContextMenu(endPoint, selectionProvider, control);
    }

    private void addContextMenu(final IURIReference reference, Control control) {

        // Create a selection provider with one URI reference
        ISelectionProvider selectionProvider = new SelectionProvider() {
            public ISelection getSelection() {
                return reference == null ? StructuredSelection.EMPTY : new StructuredSelection(reference);
            }
        };

        createContextMenu(reference, selectionProvider, control);
    }

    private void addContextMenu(final IItemReference reference, Control control) {
        // Create a selection provider with one element
        SelectionProvider selectionProvider = new SelectionProvider() {
            public ISelection getSelection() {
                IItemHandle item = reference.getReferencedItem();
                return item == null ? StructuredSelection.EMPTY : new StructuredSelection(item);
            }
        };

        createContextMenu(reference, selectionProvider, control);
    }

    /**
     * Accepts local selection transfers for copy, move and link; the LinksPart drop listener
     * performs the linking with this end point, the entry's working copy and the part's filter.
     */
    private void addItemDropTarget(final IEndPointDescriptor endPoint, final Control control) {
        DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
        target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
        target.addDropListener(new LinksPart.LinkDropTargetListener() {

            public void dragEnter(DropTargetEvent event) {
                super.dragEnter(event);
                // The underline is drop feedback, shown only when super.dragEnter left a drop
                // operation other than none.
                if (control instanceof Hyperlink && event.detail != DND.DROP_NONE) {
                    ((Hyperlink) control).setUnderlined(true);
                }
            }

            public void dragLeave(DropTargetEvent event) {
                super.dragLeave(event);
                // The underline is cleared on every leave, whether or not it was set.
                if (control instanceof Hyperlink) {
                    ((Hyperlink) control).setUnderlined(false);
                }
            }

            protected IEndPointDescriptor getEndPoint(DropTargetEvent event) {
                return endPoint;
            }

            protected WorkItemWorkingCopy getWorkingCopy() {
                return EnumeratingReferenceQuickInformationEntry.this.getWorkingCopy();
            }

            protected ILinkTypeFilter getFilter() {
                return getQuickInformationPart().getFilter();
            }
        });
    }

    private void addTooltipSupport(final IURIReference reference, Control control) {
        // Every hover position maps to the same reference, and an open request opens its URI.
        new TooltipSupport(control, true, true) {
            protected Object mapElement(int x, int y) {
                return reference;
            }

            protected void openRequested(Object element) {
                Hyperlinks.openHyperlink(reference.getURI());
            }
        };
    }

    private void addTooltipSupport(final IItemReference reference, Control control) {
        // The item handle is read once here, while its location is built from the repository URI
        // only when opening is requested.
        final IItemHandle item = reference.getReferencedItem();
        new TooltipSupport(control, true, true) {
            protected Object mapElement(int x, int y) {
                return item;
            }

            protected void openRequested(Object element) {
                Location itemLoc = Location.itemLocation(item, getWorkingCopy().getTeamRepository().getRepositoryURI());
                Hyperlinks.openHyperlink(itemLoc.toAbsoluteUri());
            }
        };
    }

    /**
     * Matches the combined id from the "endpointId" property against the working copy's reference
     * types; a null result leaves the entry hidden and is retried on the next reference change.
     */
    private void assignDescriptor() {
        List<IEndPointDescriptor> descriptors = getWorkingCopy().getReferences().getTypes();
        String combinedId = getConfigurationEntry().getProperty("endpointId"); //$NON-NLS-1$
        fEndPoint = QuickInformationConfigurationManager.findEndpointDescriptor(descriptors, combinedId);
    }

    /**
     * Example: with the entry hidden (fShowState false), the first reference added makes canShow
     * true, so the part reflows and fShowState becomes true; a second reference gives equal states
     * and only a plain update.
     */
    private void triggerUpdate() {
        boolean show = canShow();
        if (show != fShowState) {
            getQuickInformationPart().updateItems(true);
            fShowState = show;
        } else {
            getQuickInformationPart().updateItems(false);
        }
    }

    /**
     * The menu is emptied before each showing and refilled by the part's addSelectionActions for
     * this element; registering it with the site under the part id lets contributions see the
     * given selection provider.
     */
    private void createContextMenu(final Object element, ISelectionProvider selectionProvider, final Control control) {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(createMenuListener(element));
        getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId(), menuMgr, selectionProvider);
        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);
    }

    private IMenuListener createMenuListener(final Object element) {
        return new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                getQuickInformationPart().addSelectionActions(element, manager);
            }
        };
    }

    /**
     * Reacts only to "references" changes on this editor's work item and ignores dependency
     * changes.
     */
    private class WorkItemListener implements IWorkItemListener {

        public void workItemAttributeChanged(WorkItemChangeEvent event) {
            if (!event.affects(getWorkingCopy().getWorkItem())) {
                return;
            }
            if (event.affects("references")) { //$NON-NLS-1$
                // The end point may not exist when init runs, so it is looked up again here before
                // the change is checked.
                if (fEndPoint == null) {
                    assignDescriptor();
                }
                if (fEndPoint == null) {
                    return;
                }

                IAdaptable details = event.getAttributeChangeDetails("references"); //$NON-NLS-1$
                // Without change details it cannot tell which end point changed, so it updates
                // unconditionally.
                if (details == null) {
                    EnumeratingReferenceQuickInformationEntry.this.triggerUpdate();
                    return;
                }

                ReferencesChangeDetails change = details.getAdapter(ReferencesChangeDetails.class);
                if (change == null) {
                    return;
                }
                // The first added or removed reference belonging to the tracked end point triggers
                // one update and ends the scan; changes to other end points are ignored.
                for (Iterator iterator = change.getAdded().iterator(); iterator.hasNext();) {
                    IReference ref = (IReference) iterator.next();
                    IEndPointDescriptor addedEndPoint = WorkItemLinkTypes.getEndPointDescriptor(ref);
                    if (addedEndPoint.equals(fEndPoint)) {
                        EnumeratingReferenceQuickInformationEntry.this.triggerUpdate();
                        return;
                    }
                }
                for (Iterator iterator = change.getRemoved().iterator(); iterator.hasNext();) {
                    IReference ref = (IReference) iterator.next();
                    IEndPointDescriptor removedEndPoint = WorkItemLinkTypes.getEndPointDescriptor(ref);
                    if (removedEndPoint.equals(fEndPoint)) {
                        EnumeratingReferenceQuickInformationEntry.this.triggerUpdate();
                        return;
                    }
                }
            }
        }

        public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
        }
    }

    /**
     * Tooltip showing the title with the reference count in bold, followed by a bulleted list of
     * the references.
     */
    private class ReferenceToolTipSupport extends TooltipSupport {

        private final List<IReference> fReferences;
        private final String fTitle;

        public ReferenceToolTipSupport(Control control, String title, List<IReference> references) {
            super(control, true, false);
            fTitle = title;
            fReferences = references;
        }

        protected Object mapElement(int x, int y) {
            return fReferences;
        }

        protected String getMarkup(Object element, boolean isFocus) {
            StringBuffer result = new StringBuffer();
            result.append("<ul>"); //$NON-NLS-1$
            for (IReference r: fReferences) {
                String uri = null;
                if (isFocus && getWorkingCopy() != null) { // don't calculate uris if we are in a tooltip that doesn't support for focus
                    // Item references link to an auditable URI in the work item's repository,
                    // provided the referenced item is known.
                    if (r.isItemReference()) {
                        if (((IItemReference)r).getReferencedItem() != null) {
                            uri = URIService.createAuditableURI((ITeamRepository) getWorkingCopy().getWorkItem().getOrigin(), ((IItemReference)r).getReferencedItem()).toString();
                        }
                    } else if (r.isURIReference()) {
                        // URI references are resolved relative to the location of their link item,
                        // which needs the link and its origin repository.
                        if (r.getLink() != null && r.getLink().getOrigin() != null) {
                            URI context = Location.itemLocation(r.getLink(), ((ITeamRepository) r.getLink().getOrigin()).getRepositoryURI()).toAbsoluteUri();
                            uri = Hyperlinks.resolveURI(((IURIReference)r).getURI(), context).toString();
                        }
                    }
                }
                String text = AspectEditorUtil.safeGetLinkText(r, getQuickInformationPart().getLinkLableProvider());
                if (uri == null) {
                    result.append("<li>").append(text).append("</li>"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    // The URI is XML-escaped and single quotes are then replaced, since the href
                    // attribute is delimited by single quotes.
                    result.append("<li><a href='").append(XMLString.createFromPlainText(uri).getXMLText().replace("'", "&#39;")).append("'>").append(text).append("</a></li>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                }
            }
            result.append("</ul>"); //$NON-NLS-1$
            // The title, link text and URIs are escaped as XML.
            String title = new StringBuilder("<b>").append(XMLString.createFromPlainText(fTitle).getXMLText()).append(": ").append(fReferences.size()).append("</b><br />").toString(); //$NON-NLS-1$ //$NON-NLS-2$
            // The title is put before the list, so it carries the count of the whole list.
            return new StringBuilder(title).append(result.toString()).toString();
        }

    }

    /**
     * Drag source for a single URI reference; validateSelection rejects a selection unless the
     * base check passes and every element is a URI reference.
     */
    private static class URIDragSupport extends DragSupport {
        private final IURIReference fUri;

        public URIDragSupport(Control control, IURIReference uri) {
            super(control);
            fUri = uri;
        }

        protected boolean validateSelection(ISelection selection) {
            if (super.validateSelection(selection)) {
                IStructuredSelection structured = (IStructuredSelection) selection;
                for (Object element : structured.toArray()) {
                    if (!(element instanceof IURIReference)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        public ISelection getSelection() {
            // Always offers the one reference given at construction, whatever is under the cursor.
            return new StructuredSelection(fUri);
        }
    }
}
