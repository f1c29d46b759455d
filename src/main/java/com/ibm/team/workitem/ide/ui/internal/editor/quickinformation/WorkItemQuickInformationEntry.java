/*
 * Shows the work items linked to the current work item through one configured link endpoint, each
 * as a hyperlink with tooltip, context menu and drag support. init picks the endpoint from the
 * configuration and registers one listener with both the part's UI listener and the work item
 * client. It then schedules a background job that resolves the referenced handles into full work
 * items, publishes them as a fresh map under a lock, and asks the part to refresh on the UI
 * thread. getElements reads that map and records in fRefs which reference produced each item, so
 * later hyperlink adaptation can find it. dispose cancels the job and unregisters the listener.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager;
import com.ibm.team.workitem.common.internal.util.ILinkTypeFilter;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.part.LinksPart;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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
 * Elements are resolved IWorkItem values. getTitle (when the configuration has no title) and
 * showNumberOfElements dereference fEndPoint, so they rely on assignDescriptor having found a
 * descriptor.
 */
public class WorkItemQuickInformationEntry extends ItemizedQuickInformationEntry<IWorkItem> {

    private class WorkitemComparator implements Comparator<IWorkItem> {

        /**
         * Orders by ascending numeric id, e.g. ids 12 and 7 give 5, so item 7 sorts first.
         */
        public int compare(IWorkItem e1, IWorkItem e2) {
            return e1.getId() - e2.getId();

        }
    }

    /**
     * Null until assignDescriptor finds a descriptor matching the configured "endpointId";
     * canShow, getNumberOfElements and the listener check for null before using it.
     */
    private IEndPointDescriptor fEndPoint;

    /**
     * Created in init and shared by every element link; it opens the link's href only when that
     * href is a URI.
     */
    private IHyperlinkListener fURILinks;
    /**
     * One instance is registered in init with both the UI listener and the work item client, so
     * dispose can remove exactly the same object from both.
     */
    private WorkItemListener fWorkItemReferencesListener = new WorkItemListener();
    /**
     * Created lazily on the first update and reused for each later one.
     */
    private ResolveItemsJob fResolverJob;
    /**
     * Last visibility that the part was told about; triggerUpdate compares canShow against it to
     * decide whether to pass true to updateItems.
     */
    private boolean fShowState = false;
    /**
     * Replaced as a whole by ResolveItemsJob and not changed after it is published, so readers may
     * use the reference they got under fWIIdLock without holding the lock.
     */
    private HashMap<UUID, IWorkItem> fWorkItems = new HashMap<UUID, IWorkItem>();

    /**
     * Item id to the reference that links it, filled by getElements and read by adaptElementLink
     * to give each hyperlink's context menu its reference.
     */
    HashMap<UUID, IReference> fRefs = new HashMap<UUID, IReference>();

    /**
     * Guards only the swap and read of the fWorkItems reference between the background job and UI
     * callers.
     */
    private final Object fWIIdLock = new Object();

    /**
     * The reference is looked up in fRefs, so the element is expected to come from an earlier
     * getElements call on this entry.
     */
    public void adaptElementLink(Hyperlink link, IWorkItem element) {
        adaptItemHyperlink(link, element, fRefs.get(element.getItemId()));
        new ItemDragSupport(link, element);
    }

    /**
     * The title, count and element list are read once here, so the tooltip shows a snapshot taken
     * when the link is adapted.
     */
    public void adaptLDotsLink(Hyperlink link) {
        getQuickInformationPart().getLinkGroup().add(link);
        // The "linkTarget" property names a part to activate; when the part has no activator for
        // it, the link gets no extra listener.
        IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(getConfigurationEntry().getProperty("linkTarget"));
        if (hyperlinkListener != null) {
            link.addHyperlinkListener(hyperlinkListener);
        }
        new WorkItemToolTipSupport(link, getTitle(), getNumberOfElements(), getElements()) {
            @Override
            protected WorkItemWorkingCopy getWorkingCopy() {
                return WorkItemQuickInformationEntry.this.getWorkingCopy();
            }
        };
    }

    @Override
    public void init() {
        fURILinks = new HyperlinkAdapter() {

            @Override
            public void linkActivated(HyperlinkEvent e) {
                if (e.getHref() instanceof URI) {
                    Hyperlinks.openHyperlink((URI) e.getHref());
                }
            }
        };

        // canShow needs fEndPoint, so the descriptor must be assigned before the visibility check
        // below.
        assignDescriptor();

        // Reference edits in the editor arrive through this "references" channel, while changes to
        // other work items come from the client listener below.
        if (getQuickInformationPart().getUIListener() != null) {
            getQuickInformationPart().getUIListener().addListener(fWorkItemReferencesListener, "references");
        }

        // The repository is the origin of the working copy's work item; the same lookup is
        // repeated in dispose to remove the listener.
        IWorkItemClient workItemClient = (IWorkItemClient) ((ITeamRepository) getWorkingCopy().getWorkItem().getOrigin()).getClientLibrary(IWorkItemClient.class);
        workItemClient.addWorkItemListener(fWorkItemReferencesListener);

        // Resolving is started only when the endpoint has at least one reference; otherwise
        // fWorkItems stays empty.
        if (canShow()) {
            updateWorkItems();
        }

    }

    /**
     * Sets fEndPoint to the descriptor among the working copy's reference types that matches the
     * configured "endpointId", or to null when findEndpointDescriptor finds none.
     */
    private void assignDescriptor() {
        // Reset Endpoint
        List<IEndPointDescriptor> descriptors = getWorkingCopy().getReferences().getTypes();
        String combinedId =  getConfigurationEntry().getProperty("endpointId");
        fEndPoint = QuickInformationConfigurationManager.findEndpointDescriptor(descriptors, combinedId);
    }

    /**
     * True only when an endpoint is set and the working copy holds at least one reference of that
     * endpoint, resolved or not.
     */
    @Override
    public boolean canShow() {
        if (fEndPoint != null && !getReferences(fEndPoint).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Only a reflowing show marks the entry as visible; shown(false) leaves fShowState unchanged.
     */
    @Override
    public void shown(boolean reflow) {
        if (reflow) {
            fShowState = true;
        }
    }

    /**
     * The title link and the image label get the same tooltip, context menu and drop target, so
     * hovering or dropping on either behaves alike.
     */
    public void adaptTitleLink(Hyperlink titleLink, Label imageLabel) {
        getQuickInformationPart().getLinkGroup().add(titleLink);

        IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(getConfigurationEntry().getProperty("linkTarget"));
        if (hyperlinkListener != null) {
            titleLink.addHyperlinkListener(hyperlinkListener);
        }

        new WorkItemToolTipSupport(titleLink, getTitle(), getNumberOfElements(), getElements()) {
            @Override
            protected WorkItemWorkingCopy getWorkingCopy() {
                return WorkItemQuickInformationEntry.this.getWorkingCopy();
            }
        };

        new WorkItemToolTipSupport(imageLabel, getTitle(), getNumberOfElements(), getElements()) {
            @Override
            protected WorkItemWorkingCopy getWorkingCopy() {
                return WorkItemQuickInformationEntry.this.getWorkingCopy();
            }
        };

        // Menus are added only when checkEndPoint accepts the endpoint, whereas drop targets below
        // are always added.
        createItemContextMenu(titleLink, fEndPoint);
        createItemContextMenu(imageLabel, fEndPoint);
        addItemDropTarget(titleLink, fEndPoint);
        addItemDropTarget(imageLabel, fEndPoint);
    }

    @Override
    public void dispose() {
        // Cancelling keeps a pending resolve from calling back into the part after disposal.
        if (fResolverJob != null) {
            fResolverJob.cancel();
        }
        if (getQuickInformationPart().getUIListener() != null) {
            getQuickInformationPart().getUIListener().removeListener(fWorkItemReferencesListener, "references");
        }
        IWorkItemClient workItemClient = (IWorkItemClient) ((ITeamRepository) getWorkingCopy().getWorkItem().getOrigin()).getClientLibrary(IWorkItemClient.class);
        workItemClient.removeWorkItemListener(fWorkItemReferencesListener);
    }

    /**
     * Builds the list from the current references, not from the resolved map, so references
     * removed from the working copy drop out at once. References whose work item is not yet
     * resolved are skipped: with 3 references and 2 resolved items the list has 2 entries while
     * getNumberOfElements returns 3.
     */
    @Override
    public List<IWorkItem> getElements() {
        List<IWorkItem> workitems = new ArrayList<IWorkItem>();
        HashMap<UUID, IWorkItem> resolved;
        // Only the reference is read under the lock; iteration can happen outside it because the
        // job publishes a new map rather than editing this one.
        synchronized (fWIIdLock) {
            resolved = fWorkItems;
        }
        for (IReference ref : getReferences(fEndPoint)) {
            if (ref.isItemReference()) {
                IItemReference iref = (IItemReference) ref;
                if (iref.getReferencedItem() instanceof IWorkItemHandle) {
                    IWorkItem wi = resolved.get(iref.getReferencedItem().getItemId());
                    if (wi != null) {
                        workitems.add(wi);
                        // Each listed item records its reference here so adaptElementLink can pass
                        // it to the item's context menu.
                        fRefs.put(wi.getItemId(), iref);
                    }
                }
            }
        }
        Collections.sort(workitems, new WorkitemComparator());
        return workitems;
    }

    /**
     * The endpoint itself is the element given to the link label provider, so the icon depends on
     * the link type.
     */
    public Image getImage() {
        return getQuickInformationPart().getLinkLableProvider().getColumnImage(fEndPoint, 0);
    }

    public String getShortIdentifier(IWorkItem element) {
        return String.valueOf(element.getId());
    }

    /**
     * A title set in the configuration wins over the endpoint's display name.
     */
    public String getTitle() {
        if (getConfigurationEntry().getTitle() != null) {
            return getConfigurationEntry().getTitle();
        }
        return fEndPoint.getDisplayName();
    }

    /**
     * A count is shown only for endpoints that allow several links.
     */
    @Override
    public boolean showNumberOfElements() {
        return fEndPoint.isMultiValued();
    }

    /**
     * Counts references rather than resolved items, so the number can exceed the size of
     * getElements while resolution is pending or has failed.
     */
    @Override
    public int getNumberOfElements() {
        if (fEndPoint != null) {
            return getReferences(fEndPoint).size();
        }
        return super.getNumberOfElements();
    }

    /**
     * One job instance is kept and scheduled again for each update.
     */
    private void updateWorkItems() {
        if (fResolverJob == null) {
            fResolverJob = new ResolveItemsJob(Messages.WorkItemQuickInformationEntry_RESOLVING_LINKS);
        }
        fResolverJob.schedule();
    }

    /**
     * Closed work items join the part's closed group and all others the link group.
     */
    private void adaptItemHyperlink(Hyperlink link, final IWorkItem item, final IReference ref) {
        if (isStateClosed(item)) {
            this.getQuickInformationPart().getClosedGroup().add(link);
        } else {
            this.getQuickInformationPart().getLinkGroup().add(link);
        }
        // The href is the item's auditable URI in the working copy's repository; fURILinks opens
        // it on click, and the tooltip's open request uses the same URI.
        final URI uri = URIService.createAuditableURI(getWorkingCopy().getTeamRepository(), item);
        link.setHref(uri);
        link.addHyperlinkListener(fURILinks);

        new TooltipSupport(link, true, true) {
            @Override
            protected Object mapElement(int x, int y) {
                return item;
            }

            @Override
            protected void openRequested(Object element) {
                Hyperlinks.openHyperlink(uri);
            }
        };

        // The context menu sees the single item as its selection so contributed actions can act on
        // it.
        ISelectionProvider selectionProvider = new SelectionProvider() {
            public ISelection getSelection() {
                return item == null ? StructuredSelection.EMPTY : new StructuredSelection(item);
            }
        };

        MenuManager menuMgr = new MenuManager("#PopupMenu");//$NON-NLS-1$
        // With remove-all-when-shown the menu is emptied before each showing and rebuilt by the
        // listener, so addSelectionActions always sees the current reference.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                getQuickInformationPart().addSelectionActions(ref, manager);
            }
        });
        getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId(), menuMgr, selectionProvider);

        Menu menu = menuMgr.createContextMenu(link);
        link.setMenu(menu);

    }

    /**
     * True only for endpoints the user may write whose referenced item type is a work item; other
     * endpoints get no title context menu.
     */
    private boolean checkEndPoint(IEndPointDescriptor endPoint) {
        if (!WorkItemLinkTypes.isUserWritable(endPoint)) {
            return false;
        }

        if (endPoint.getReferencedItemType() == IWorkItem.ITEM_TYPE) {
            return true;
        }
        return false;
    }

    private void createItemContextMenu(final Control control, final IEndPointDescriptor endPoint) {
        if (!checkEndPoint(endPoint)) {
            return;
        }

        MenuManager menuMgr = new MenuManager("#PopupMenu");//$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        // The selection is empty because these actions work on the endpoint, not on a particular
        // linked item.
        ISelectionProvider selectionProvider = new SelectionProvider() {
            public ISelection getSelection() {
                return StructuredSelection.EMPTY;
            }
        };
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                getQuickInformationPart().addSelectionActions(endPoint, manager);
            }
        });
        getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId(), menuMgr, selectionProvider);
        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);
    }

    private void addItemDropTarget(final Control control, final IEndPointDescriptor endPoint) {
        // Accepts copy, move and link drops carrying a local selection;
        // LinksPart.LinkDropTargetListener handles the drop using the endpoint, working copy and
        // filter given below.
        DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
        target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
        target.addDropListener(new LinksPart.LinkDropTargetListener() {

            @Override
            public void dragEnter(DropTargetEvent event) {
                super.dragEnter(event);
                if (control instanceof Hyperlink) {
                    // The underline is shown only when the superclass left the drop allowed, as
                    // feedback that releasing here will add a link.
                    if (event.detail != DND.DROP_NONE) {
                        ((Hyperlink) control).setUnderlined(true);
                    }
                }
            }

            @Override
            public void dragLeave(DropTargetEvent event) {
                super.dragLeave(event);
                // Drag leave always clears the underline, whether or not it was set.
                if (control instanceof Hyperlink) {
                    ((Hyperlink) control).setUnderlined(false);
                }
            }

            @Override
            protected IEndPointDescriptor getEndPoint(DropTargetEvent event) {
                return endPoint;
            }

            @Override
            protected WorkItemWorkingCopy getWorkingCopy() {
                return WorkItemQuickInformationEntry.this.getWorkingCopy();
            }

            @Override
            protected ILinkTypeFilter getFilter() {
                return getQuickInformationPart().getFilter();
            }
        });

    }

    /**
     * Returns false when no workflow info is cached for the item, so such items are shown as open.
     */
    private static boolean isStateClosed(IWorkItem workitem) {
        IWorkflowInfo workflowInfo = WorkflowUtilities.findCachedWorkflowInfo(workitem);
        if (workflowInfo != null) {
            // state group 2 is the closed group
            if (workflowInfo.getStateGroup(workitem.getState2()) == 2) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Asks for a full update (true) only when visibility changed since the last recorded state,
     * e.g. the first reference added makes canShow go from false to true; otherwise a plain update
     * is requested.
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
     * Tooltip showing a list of work items as markup. The label provider is disposed when the
     * control is disposed.
     */
    abstract static class WorkItemToolTipSupport extends TooltipSupport {

        private List<IWorkItem> fReferences;
        private String fTitle;
        private int fCount;
        private StandardLabelProvider fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());

        protected abstract WorkItemWorkingCopy getWorkingCopy();

        public WorkItemToolTipSupport(Control control, String title, int count, List<IWorkItem> references) {
            super(control, true, false);
            control.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    if (fStandardLabelProvider != null) {
                        fStandardLabelProvider.dispose();
                        fStandardLabelProvider = null;
                    }
                }
            });
            fTitle = title;
            fCount = count;
            fReferences = references;
        }

        /**
         * The whole list is the tooltip element wherever the pointer is.
         */
        @Override
        protected Object mapElement(int x, int y) {
            return fReferences;
        }

        /**
         * Splits a label at its first colon and keeps the colon in the name: "42: Fix login" gives
         * id "42" and name ": Fix login". With no colon, or a colon at index 0, the id is empty
         * and the whole label is the name.
         */
        private String[] splitId(String label) {
            String id = "", name = label;
            int c = label.indexOf(':');
            if (c > 0) {
                id = label.substring(0, c);
                name = label.substring(c);
            }
            return new String[] { id, name };
        }

        @Override
        protected String getMarkup(Object element, boolean isFocus) {
            StringBuffer result = new StringBuffer();
            result.append("<ul>");
            // Counts closed items for the summary in the tooltip title.
            int closed = 0;
            for (Object r : fReferences) {
                String strikeStart = "";
                String strikeEnd = "";
                String fontStart = "";
                String fontEnd = "";
                if (isStateClosed((IWorkItem) r)) {
                    strikeStart = "<strike>";
                    strikeEnd = "</strike>";
                    fontStart = "<font color='darkgray'>";
                    fontEnd = "</font>";
                    closed++;
                }
                // Only the id part is struck through, while the gray font spans both id and name.
                String[] text = splitId(fStandardLabelProvider.getText(r));
                // The name is escaped as XML text so characters in work item summaries cannot
                // break the markup.
                text[1] = XMLString.createFromPlainText(text[1]).getXMLText();
                // Items are turned into anchors only for the focused tooltip and only when a
                // working copy is available to supply the repository.
                if (isFocus && getWorkingCopy() != null) {
                    String uri = URIService.createAuditableURI((ITeamRepository) getWorkingCopy().getWorkItem().getOrigin(), r).toString();
                    result.append("<li><a href='").append(uri).append("'>").append(fontStart).append(strikeStart).append(text[0]).append(strikeEnd).append(text[1]).append(fontEnd).append(
                                    "</a></li>");
                } else {
                    result.append("<li>").append(fontStart).append(strikeStart).append(text[0]).append(strikeEnd).append(text[1]).append(fontEnd).append("</li>");
                }
            }
            result.append("</ul>");
            StringBuffer title = new StringBuffer();
            // Summary starts with the total reference count, e.g. ": 3".
            String openClosed = ": " + fCount;
            // With 3 references all closed the summary becomes ": 3" plus the all-complete text;
            // with 1 of 3 closed it gets the some-complete text bound to 1. The fCount != 0 test
            // keeps an empty list, where closed and fCount are both 0, from being reported as all
            // complete.
            if (closed == fCount && fCount != 0) {
                openClosed += Messages.WorkItemQuickInformationEntry_ALL_COMPLETE;
            } else if (closed > 0) {
                openClosed += NLS.bind(Messages.WorkItemQuickInformationEntry_SOME_COMPLETE, closed);
            }
            String unsaved = "";
            // A list shorter than the reference count, e.g. 2 resolved of 3, adds the note that
            // some items cannot be displayed.
            if (fReferences.size() != fCount) {
                unsaved = Messages.WorkItemQuickInformationEntry_SOME_CANNOT_BE_DISPLAYED;
            }
            title.append("<b>").append(XMLString.createFromPlainText(fTitle).getXMLText()).append(openClosed).append("</b>").append(unsaved).append("<br />");
            return title.toString() + result.toString();
        }

    }

    /**
     * Resolves the endpoint's work item handles in the background, then refreshes the part on the
     * UI thread.
     */
    private class ResolveItemsJob extends UIUpdaterJob {

        public ResolveItemsJob(String name) {
            super(name);
        }

        @Override
        public IStatus runInBackground(IProgressMonitor monitor) {
            // Only item references pointing at work items are collected; other references for the
            // endpoint are ignored.
            List<IWorkItemHandle> wiToResolve = new ArrayList<IWorkItemHandle>();
            for (IReference cur : getReferences(fEndPoint)) {
                if (cur.isItemReference()) {
                    IItemReference iref = (IItemReference) cur;
                    if (iref.getReferencedItem() instanceof IWorkItemHandle) {
                        wiToResolve.add((IWorkItemHandle) iref.getReferencedItem());
                    }
                }
            }
            List<IWorkItem> wiResolved = null;
            // Without a working copy, or when resolution throws, wiResolved stays null and an
            // empty map is published, so getElements then returns nothing.
            if (getWorkingCopy() != null) {
                IAuditableClient auditableClient = (IAuditableClient) ((ITeamRepository) getWorkingCopy().getWorkItem().getOrigin()).getClientLibrary(IAuditableClient.class);
                try {
                    wiResolved = auditableClient.resolveAuditables(wiToResolve, IWorkItem.DEFAULT_PROFILE, monitor);
                } catch (TeamRepositoryException e) {
                    WorkItemIDEUIPlugin.getDefault().log(Messages.WorkItemQuickInformationEntry_ERROR_RESOLVING_WORKITEMS, e);
                }
            }
            // Builds a fresh map and swaps the field in one step under the lock, skipping null
            // entries in the result.
            synchronized (fWIIdLock) {
                HashMap<UUID, IWorkItem> workItems = new HashMap<UUID, IWorkItem>();
                if (wiResolved != null) {
                    for (IWorkItem wi : wiResolved) {
                        if (wi != null) {
                            workItems.put(wi.getItemId(), wi);
                        }
                    }
                }
                fWorkItems = workItems;
            }
            // The superclass supplies the returned status.
            return super.runInBackground(monitor);
        }

        /**
         * Runs on the UI thread after the background part, so the part is refreshed with the newly
         * published map.
         */
        @Override
        public IStatus runInUI(IProgressMonitor monitor) {
            triggerUpdate();
            return Status.OK_STATUS;
        }

    }

    /**
     * Encapsulates all workitem listener functionallity for one repository in one listener.
     *
     */
    private class WorkItemListener implements IWorkItemListener {

        /**
         * Handles events for other work items: only state changes matter, because the closed state
         * decides grouping and strike-through. The job is rescheduled once if any displayed item
         * is affected.
         */
        private void checkAndActUponStateChange(final WorkItemChangeEvent event) {
            if (!event.affects(IWorkItem.STATE_PROPERTY)) {
                return;
            }

            // The endpoint may have been missing at init time, so its lookup is retried before
            // deciding whether the event is relevant.
            if (fEndPoint == null) {
                // Make sure EndPoint is assigned
                assignDescriptor();
            }

            if (fEndPoint == null) {
                return;
            }

            // Stops at the first affected item, since one resolve refreshes all of them.
            for (IWorkItem workItem : getElements()) {
                if (event.affects(workItem)) {
                    updateWorkItems();
                    break;
                }
            }
        }

        /**
         * Events for other work items are passed to the state check; for this entry's own work
         * item only reference changes are handled.
         */
        public void workItemAttributeChanged(WorkItemChangeEvent event) {
            if (!event.affects(getWorkingCopy().getWorkItem())) {
                // Make sure any state change is covered by this case as well
                checkAndActUponStateChange(event);
                return;
            }

            if (event.affects("references")) {

                if (fEndPoint == null) {
                    // Make sure EndPoint is assigned
                    assignDescriptor();
                }

                if (fEndPoint == null) {
                    return;
                }

                // Without change details for "references" there is no way to tell whether this
                // endpoint changed, so nothing is updated.
                IAdaptable details = event.getAttributeChangeDetails("references");
                if (details == null)
                    return;
                ReferencesChangeDetails change = details.getAdapter(ReferencesChangeDetails.class);
                if (change == null)
                    return;

                // An added reference of this endpoint needs a new work item resolved, so the job
                // is scheduled.
                for (IReference ref : change.getAdded()) {
                    IEndPointDescriptor desc = WorkItemLinkTypes.getEndPointDescriptor(ref);
                    if (desc.equals(fEndPoint)) {
                        updateWorkItems();
                        return;
                    }

                }

                // A removed reference needs no resolving, because getElements already filters by
                // the current references; a refresh is enough.
                for (IReference ref : change.getRemoved()) {
                    IEndPointDescriptor desc = WorkItemLinkTypes.getEndPointDescriptor(ref);
                    if (desc.equals(fEndPoint)) {
                        triggerUpdate();
                        return;
                    }
                }

            }
        }

        /**
         * Dependency changes do not affect the items shown, so they are ignored.
         */
        public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
        }

    }
}
