/*
 * Shows, in a work item editor form, a table of the work item's references for one link end point,
 * with add, open and remove buttons, a context menu, drag and drop, and tooltips. The end point
 * comes from the presentation's "endpointId" property, which getEndPoint parses lazily and caches.
 * createContent builds the widgets and must run before setInput, because setInput uses the viewer
 * and the add button without null checks. setInput binds the viewer to the shared editor input
 * provider and registers a presentation updater that keeps the table in step with changes to the
 * references attribute. dispose unregisters that updater and the viewer part.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.internal.util.Dates;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.internal.registry.LinkTypeRegistry;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.util.ILinkTypeFilter;
import com.ibm.team.workitem.common.internal.util.ProcessNatureSupport;
import com.ibm.team.workitem.common.model.ReferencesChangeDetails;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInputProvider;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.links.AddLinkAction;
import com.ibm.team.workitem.ide.ui.internal.editor.links.DeleteLinkAction;
import com.ibm.team.workitem.ide.ui.internal.editor.links.LinkActionHelper;
import com.ibm.team.workitem.ide.ui.internal.editor.links.OpenLinkAction;
import com.ibm.team.workitem.ide.ui.internal.editor.part.LinksPart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.ide.ui.internal.LinkLabelProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Presentation part for a single link end point; the layout slots "label" and "wideContent"
 * receive the optional label and the table with its button column.
 */
public class ReferencePart extends PresentationPart {
    private TableViewer fViewer;
    private ViewerPart fViewerPart;
    private LinksPart.ActionButton fAddLinkButton;
    private LinksPart.ActionButton fRemoveLinkButton;
    /**
     * Shared by the viewer (as its input), the content provider, the add and delete actions and
     * the context menu helper, so setting its input reaches all of them at once; dispose sets it
     * to null.
     */
    private WorkItemEditorInputProvider fEditorInput = new WorkItemEditorInputProvider();
    private LinkLabelProvider fLinkLabelProvider;
    /**
     * Cached result of getEndPoint; while the presentation property cannot be resolved it stays
     * null and is parsed again on the next call.
     */
    private IEndPointDescriptor fEndPoint;
    /**
     * Only created when isLabelVisible() is true, which is why every use checks it for null and
     * disposal first.
     */
    private RequiredPropertyLabel fAttributeName;

    /**
     * Registered in addListeners for the references attribute and removed in removeListeners; it
     * drives visibility, the required marker, read-only state and table updates.
     */
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
        public void setVisible(boolean visible) {
            List<Control> changedControls = new ArrayList<Control>();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
                changedControls.add(fAttributeName.getLayoutControl());
            }
            if (fViewer != null && !fViewer.getTable().isDisposed()) {
                // The viewer's parent is the content composite, so hiding it also hides the button
                // column beside the table.
                TeamFormUtil.setVisible(fViewer.getControl().getParent(), visible);
                changedControls.add(fViewer.getControl().getParent());
            }
            // Only the controls actually toggled are passed, so the form relayout touches the
            // label and content composite and nothing else.
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
        }

        public void setRequired(boolean required) {
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setRequired(required);
            }
        }

        public void setReadOnly(boolean readOnly) {
            ReferencePart.this.updateReadOnly(readOnly);
        }

        // Without ReferencesChangeDetails the whole table is refreshed from the working copy; with
        // details, only added or removed references whose end point equals this part's end point
        // are applied, and references of other link types are ignored.
        public void attributeChanged(WorkItemChangeEvent event) {
            IAdaptable details = event.getAttributeChangeDetails("references"); //$NON-NLS-1$

            if (details == null) {
                fViewer.refresh();
                return;
            }

            ReferencesChangeDetails change = details.getAdapter(ReferencesChangeDetails.class);
            if (change == null) {
                fViewer.refresh();
                return;
            }

            for (IReference reference : change.getAdded()) {
                IEndPointDescriptor referenceType = WorkItemLinkTypes.getEndPointDescriptor(reference);
                // A null end point, either for the reference or for this part, never matches, so a
                // misconfigured part receives no incremental updates.
                if (referenceType != null && getEndPoint() != null && referenceType.equals(getEndPoint())) {
                    fViewer.add(reference);
                    fViewer.refresh();
                }
            }
            for (IReference reference : change.getRemoved()) {
                IEndPointDescriptor referenceType = WorkItemLinkTypes
                        .getEndPointDescriptor(reference);
                if (referenceType != null && getEndPoint() != null && referenceType.equals(getEndPoint())) {
                    fViewer.remove(reference);
                    fViewer.refresh();
                }
            }
        }
    };

    /**
     * Sorts references by their link's modification date; a link with a date sorts before one
     * without, e.g. modified1 null and modified2 set returns 1, so e1 goes after e2.
     */
    private static class LinkComparator extends ViewerComparator {
        public int compare(Viewer viewer, Object e1, Object e2) {

            if (e1 instanceof IReference && ((IReference) e1).getLink() != null && e2 instanceof IReference && ((IReference) e2).getLink() != null) {
                Date modified1 = ((IReference) e1).getLink().modified();
                Date modified2 = ((IReference) e2).getLink().modified();
                if (modified1 == null && modified2 == null) {
                    // Both undated, or either element not a linked reference (such as the
                    // configuration error row), falls back to the default ViewerComparator
                    // ordering.
                    return super.compare(viewer, e1, e2);
                }
                if (modified1 == null) {
                    return 1;
                }
                if (modified2 == null) {
                    return -1;
                }

                // both not null
                return Dates.compareTo(modified1, modified2);
            }
            return super.compare(viewer, e1, e2);
        }
    }

    /**
     * Ignores the viewer's input object and reads the working copy through fEditorInput instead.
     */
    private class ReferenceContentProvider implements IStructuredContentProvider {
        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public Object[] getElements(Object inputElement) {
            if (getEndPoint() != null && fEditorInput.getWorkingCopy() != null) {
                return fEditorInput.getWorkingCopy().getReferences().getReferences(getEndPoint()).toArray();
            } else if (getEndPoint() == null) {
                // An unresolvable end point shows one row holding the configuration error message,
                // not an empty table; a missing working copy with a valid end point gives no rows.
                return new Object[] { Messages.ReferencePart_CONFIGURATION_ERROR };
            }
            return new Object[0];
        }
    }
    
    /**
     * Selection provider for context menu contributions: it turns each selected reference into a
     * repository item handle, so contributed actions see items, not raw references.
     */
    public static class InternalConvertingSelectionProvider extends ConvertingSelectionProvider {

        private Viewer fViewer;

        public InternalConvertingSelectionProvider(Viewer viewer) {
            super(viewer);
            fViewer = viewer;
        }
        
        /**
         * Non-structured selections, or a viewer without a working copy, are passed through
         * unchanged; otherwise order is kept and any element that cannot be resolved to a handle
         * stays as it was.
         */
        protected ISelection convertFrom(ISelection viewerSelection) {
            if (!(viewerSelection instanceof IStructuredSelection))  {
                return viewerSelection;
            }
            WorkItemWorkingCopy input = ReferencePart.getInput(fViewer);
            if (input == null) {
                return viewerSelection;
            }
            
            IStructuredSelection selection = (IStructuredSelection) viewerSelection;
            List<Object> result = new ArrayList<Object>(selection.size());
            for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
                Object element = iter.next();
                Object adapter = null;
                if (element instanceof ArtifactLink) {
                    // Artifact links are unwrapped to their reference first so that they go
                    // through the same handle lookup as plain references.
                    element = ((ArtifactLink) element).getReference();
                }
                
                if (element instanceof IReference) {
                    // The lookup is made against the working copy's repository URI, so handles are
                    // only found for items in that repository.
                    adapter = ClientUtils.findItemHandle(input.getTeamRepository().getRepositoryURI(), (IReference)element);
                }
                
                if (adapter != null) {
                    result.add(adapter);
                } else {
                    result.add(element);
                }
            }
            
            return new StructuredSelection(result);
        }

    }
    
    /**
     * Parses "endpointId" as "linkTypeId/endPointId", e.g. "a.b/source" gives link type "a.b" and
     * end point "source". Symmetric link types always use the target descriptor, whatever follows
     * the slash. Asymmetric types need the part after the slash, matched either against the
     * literal "source" or "target" or against a descriptor id; without a slash they leave the end
     * point unresolved.
     */
    private IEndPointDescriptor getEndPoint() {
        if (fEndPoint == null && getPresentation() != null && getPresentation().getProperties() != null) {
            String combinedId = (String) getPresentation().getProperties().get("endpointId"); //$NON-NLS-1$
            if (combinedId != null) {
                String linkTypeId = null;
                String endPointId = null;
                if (combinedId.contains("/")) { //$NON-NLS-1$
                    // Splits at the first slash only, so "x/y/z" gives link type "x" and end point
                    // "y/z".
                    linkTypeId = combinedId.substring(0, combinedId.indexOf('/'));
                    endPointId = combinedId.substring(combinedId.indexOf('/') + 1);
                } else {
                    linkTypeId = combinedId;
                }
                ILinkType linkType = LinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
                if (linkType != null) {
                    if (WorkItemLinkTypes.isSymmetric(linkType)) {
                        fEndPoint = linkType.getTargetEndPointDescriptor();
                    } else if (endPointId != null) { 
                        if("source".equals(endPointId) || endPointId.equals(linkType.getSourceEndPointDescriptor().getId())) { //$NON-NLS-1$
                            fEndPoint = linkType.getSourceEndPointDescriptor();
                        } else if ("target".equals(endPointId) || endPointId.equals(linkType.getTargetEndPointDescriptor().getId())) { //$NON-NLS-1$
                            fEndPoint = linkType.getTargetEndPointDescriptor();
                        }
                    
                    }
                }
            }
        }
        return fEndPoint;
    }

    /**
     * The process filter is only available once the editor input is resolved; until then the no-op
     * filter is returned, so drops are not filtered.
     */
    private ILinkTypeFilter getFilter() {
        if (fEditorInput.getInput() != null && fEditorInput.getInput().isResolved()) {
            return fEditorInput.getInput().getProcessNatureSupport().getFilter();
        }
        return ProcessNatureSupport.NULL_FILTER;
    }

    /**
     * Builds the optional label, then a two-column composite with the table on the left and the
     * tool panel on the right. The viewer is fully wired (providers, open, tooltip, drag, drop,
     * selection, menu) before the tool panel is created, because the buttons are bound to fViewer.
     */
    public void createContent(ITeamFormLayout formLayout) {

        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = formLayout.getContainer();
        if (isLabelVisible()) {
            fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        }
        Composite content = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());

        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 1;
        layout.marginWidth = 1;
        content.setLayout(layout);
        toolkit.paintBordersFor(content);
        formLayout.add(content, "wideContent"); //$NON-NLS-1$

        fViewer = new TableViewer(content, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        Control control = fViewer.getControl();
        initAccessible(control);
        toolkit.adapt(control, false, false);
        // Key read by the form toolkit's border painting, set on the table so
        // paintBordersFor(content) draws a tree-style border around it.
        control.setData("FormWidgetFactory.drawBorder", "treeBorder"); //$NON-NLS-1$ //$NON-NLS-2$
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 200;
        // Starts the table at roughly two rows high; it fills the rest of the space through the
        // grab flags.
        data.heightHint = fViewer.getTable().getItemHeight() * 2;
        control.setLayoutData(data);
        fViewer.setContentProvider(new ReferenceContentProvider());
        fLinkLabelProvider = new LinkLabelProvider();
        fViewer.setLabelProvider(fLinkLabelProvider);
        fViewer.setComparator(new LinkComparator());
        fViewer.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                new OpenLinkAction(fViewer).run();
            }
        });

        createTooltipSupport(control);

        createDragSource();

        createDropTarget();

        // Makes the table's selection the site's selection while the control has focus, so
        // editor-wide actions act on the selected references.
        getSite().registerSelectionProvider(fViewer, control);

        createContextMenu(fViewer, control);

        // The viewer pane is optional; only when present is the table registered under the
        // "references" id, and dispose removes it again.
        ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
        if (viewerPane != null) {
            fViewerPart = new ViewerPart(fViewer, "references"); //$NON-NLS-1$
            viewerPane.addViewerPart(fViewerPart);
        }

        Control toolBar = createToolPanel(content, toolkit);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
    }

    /**
     * Link edits go straight into the working copy's references, so this part never holds unsaved
     * state of its own.
     */
    protected boolean isDirty() {
        return false;
    }

    /**
     * Disables the table and the add and remove buttons together; the open button is not touched
     * here.
     */
    protected void doUpdateReadOnly(boolean readOnly) {
        if (fViewer != null && !fViewer.getControl().isDisposed()) {
            fViewer.getControl().setEnabled(!readOnly);
        }
        if (fAddLinkButton != null && !fAddLinkButton.getControl().isDisposed()) {
            fAddLinkButton.setEnabled(!readOnly);
        }
        if (fRemoveLinkButton != null && !fRemoveLinkButton.getControl().isDisposed()) {
            fRemoveLinkButton.setEnabled(!readOnly);
        }
    }

    private void createTooltipSupport(Control control) {
        new TooltipSupport(control, true, true) {
            // Only item references are mapped to their referenced item; URI references and the
            // error row map to null, so they get no item tooltip.
            protected Object mapElement(int x, int y) {
                Object element = super.mapElement(x, y);
                if (element instanceof IReference && ((IReference) element).isItemReference()) {
                    return ((IItemReference) element).getReferencedItem();
                }
                return null;
            }
        };
    }

    private void createDragSource() {
        // If the user makes use of drag/drop, then this gives us the second
        // chance to remove that original source object that was dragged.
        new ViewerDragSupport(fViewer) {
            // Runs after a successful move drop, where the target has added the references, and
            // removes the dragged references from this viewer's working copy.
            protected void dragFinished(DragSourceEvent event) {
                if (event.doit && (event.detail & DND.DROP_MOVE) != 0) {
                    WorkItemWorkingCopy input = ReferencePart.getInput(ReferencePart.this.fViewer);
                    // The dragged elements are read from the global local selection transfer, not
                    // from the viewer, since the viewer selection may have changed during the
                    // drag.
                    Iterator<?> iterator = ReferencePart.getSelectionIterator();
                    
                    // Verify that the drag was performed within the work item
                    // editor.
                    if (input == null || iterator == null) {
                        return;
                    }

                    while (iterator.hasNext()) {
                        Object element = iterator.next();
                        if (element instanceof IReference) {
                            IReference reference = (IReference) element;
                            input.getReferences().remove(reference);
                        }
                    }
                }
            }

            protected boolean validateSelection(ISelection selection) {
                // A drag is allowed only when every selected element is a reference; one error row
                // or other object cancels it.
                if (super.validateSelection(selection)) {
                    IStructuredSelection structured = (IStructuredSelection) selection;

                    for (Object element : structured.toArray()) {
                        if (!(element instanceof IReference)) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }

            protected URIReference[] createReferences(Object[] elements) {
                Assert.isNotNull(elements);
                // Requires the viewer to have a resolved working copy, because its team repository
                // is used to build the URIs.
                return Util.createURIReferences(elements, ReferencePart.getInput(ReferencePart.this.fViewer).getTeamRepository());
            }
        };
    }

    private void createDropTarget() {
        // Accepts move, copy and link drops of local selections or HTML, such as links dragged
        // from a browser.
        DropTarget target = new DropTarget(fViewer.getControl(), DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
        target.setTransfer(new Transfer[] {
                LocalSelectionTransfer.getTransfer(),
                HTMLTransfer.getInstance()
        });

        // Link creation itself is done by the shared links drop listener; this subclass only
        // supplies this part's end point, working copy, control and filter.
        target.addDropListener(new LinksPart.LinkDropTargetListener() {

            protected IEndPointDescriptor getEndPoint(DropTargetEvent event) {
                return ReferencePart.this.findDropTargetType(event);
            }

            protected WorkItemWorkingCopy getWorkingCopy() {
                return ReferencePart.getInput(ReferencePart.this.fViewer);
            }

            protected Control getControl() {
                return ReferencePart.this.fViewer.getControl();
            }

            protected ILinkTypeFilter getFilter() {
                return ReferencePart.this.getFilter();
            }
        });
    }

    /**
     * The event is ignored, so every drop creates links of the configured end point, or none if it
     * is unresolved.
     */
    private IEndPointDescriptor findDropTargetType(DropTargetEvent event) {
        return getEndPoint();
    }

    /**
     * Returns null when there is no non-empty structured selection, which dragFinished treats as a
     * drag from outside the editor.
     */
    private static Iterator<?> getSelectionIterator() {
        IStructuredSelection selection = getStructuredSelection();
        if (selection == null) {
            return null;
        }
        return selection.iterator();
    }

    /**
     * Get the current structured selection for the drag
     */
    private static IStructuredSelection getStructuredSelection() {
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        if (!(selection instanceof IStructuredSelection) || selection.isEmpty()) {
            return null;
        }
        return (IStructuredSelection) selection;
    }

    /**
     * Stacks three buttons in one column: add, open and remove. The add button only gets a label
     * here; its action is set in setInput once the editor input and end point are known.
     */
    private Control createToolPanel(Composite parent, FormToolkit toolkit) {
        Composite composite = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        toolkit.paintBordersFor(composite);

        String actionLabel = Messages.ReferencePart_ADD;
        if (getEndPoint() != null) {
            // With a resolved end point the button reads like "Add <link type>..."; otherwise it
            // keeps the generic add label.
            actionLabel = NLS.bind(Messages.ReferencePart_OPERATION_LABEL_ELLIPSIS, LinkActionHelper.getLinkTypeLabel(getEndPoint()));
        }
        fAddLinkButton = new LinksPart.ActionButton(fViewer, actionLabel, composite, toolkit);
        fAddLinkButton.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        LinksPart.ActionButton openLink = new LinksPart.ActionButton(fViewer, new OpenLinkAction(fViewer), composite, toolkit);
        openLink.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        // The delete action gets the shared input provider so that it removes references from the
        // current working copy.
        fRemoveLinkButton = new LinksPart.ActionButton(fViewer, new DeleteLinkAction(fViewer, fEditorInput), composite, toolkit);
        fRemoveLinkButton.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        return composite;
    }

    private void createContextMenu(Viewer viewer, Control control) {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is cleared on each show and rebuilt by the listener, so its contents follow the
        // current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // The add action is offered only when nothing is selected, and only if it reports
                // itself enabled; the end point specific actions from the helper are added in
                // every case.
                if (fViewer.getSelection().isEmpty()) {
                    // add action
                    IAction add = new AddLinkAction(getSite().getWorkbenchPage(), fEditorInput, getEndPoint(),
                                   NLS.bind(Messages.ReferencePart_OPERATION_LABEL_ELLIPSIS, LinkActionHelper.getLinkTypeLabel(getEndPoint())));
                    if (add.isEnabled()) {
                        manager.add(add);
                    }
                }
                LinkActionHelper helper = new LinkActionHelper(fEditorInput);
                helper.addEndpointActions(getSite().getWorkbenchPage(), manager, getEndPoint(), fViewer);
            }
        });
        // Registered under this part's id with the converting provider, so contributed menu items
        // see item handles instead of references.
        getSite().registerContextMenu(getId(), menuMgr, new InternalConvertingSelectionProvider(viewer));

        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);
    }
    
    public boolean stretchHorizontally() {
        return true;
    }

    public boolean stretchVertically() {
        return true;
    }

    /**
     * Focus goes to the table only while it exists and is not disposed; otherwise the call does
     * nothing.
     */
    public void setFocus() {
        if (fViewer != null && !fViewer.getTable().isDisposed()) {
            fViewer.getTable().setFocus();
        }
    }

    private void addListeners() {
        PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
        if (mgr != null) {
            // The descriptor is cloned so that setting the attribute id to the references property
            // does not change this part's own presentation descriptor.
            PresentationDescriptor desc = Util.cloneDescriptor(getPresentation());
            desc.setAttributeId(WorkItemAttributes.getPropertyIdentifier("references")); //$NON-NLS-1$
            mgr.addPresentationUpdater(fPresentationUpdater, desc);
        }
    }

    /**
     * Listeners are removed first so that repeated calls never register the updater twice. Only a
     * resolved WorkItemEditorInput is bound; any other input clears the provider and viewer and
     * disables the table.
     */
    public void setInput(Object input) {
        removeListeners();
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
            fEditorInput.setInput((WorkItemEditorInput) input);
            addListeners();           
            
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                String label = getLabel();
                // Label fallback order: configured label, then the end point display name, then
                // the configuration error message.
                if (label == null && getEndPoint() != null) {
                        label = getEndPoint().getDisplayName();
                    
                }
                if (label == null) {
                    label = Messages.ReferencePart_CONFIGURATION_ERROR;
                }
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, label));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }
            
                // Uses fViewer and fAddLinkButton unchecked, so createContent must have run before
                // the first setInput.
                fViewer.setInput(fEditorInput);
                fViewer.getTable().setEnabled(true);

                // With no end point the table stays disabled and the add button keeps no action,
                // but it still shows the configuration error row.
                if (getEndPoint() != null) {
                    fAddLinkButton.setAction(new AddLinkAction(getSite().getWorkbenchPage(), fEditorInput, getEndPoint(),
                            NLS.bind(Messages.ReferencePart_OPERATION_LABEL_ELLIPSIS, LinkActionHelper.getLinkTypeLabel(getEndPoint()))));
                } else {
                    fViewer.getTable().setEnabled(false);
                }
            
        } else {
            fEditorInput.setInput(null);
            fViewer.setInput(null);
            fViewer.getTable().setEnabled(false);
        }
    }

    private void removeListeners() {
        // getSite() is checked because dispose and setInput may run when no site is available.
        if (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
            }
        }
    }

    /**
     * Unregisters from the viewer pane and presentation handler, then drops the viewer and
     * provider; the part cannot be used afterwards.
     */
    public void dispose() {
        if (fViewerPart != null) {
            ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
            if (viewerPane != null) {
                viewerPane.removeViewerPart(fViewerPart);
            }
            fViewerPart = null;
        }

        removeListeners();

        fViewer = null;
        fEditorInput.setInput(null);
        fEditorInput = null;
        super.dispose();
    }

    /**
     * Accepts either a working copy or the editor input provider as the viewer input; this part
     * sets the provider. Any other input, or a null viewer, yields null.
     */
    private static WorkItemWorkingCopy getInput(Viewer viewer) {
        if (viewer != null) {
            Object input = viewer.getInput();
            if (input instanceof WorkItemWorkingCopy) {
                return (WorkItemWorkingCopy) input;
            } else if (input instanceof WorkItemEditorInputProvider) {
                WorkItemEditorInputProvider provider = (WorkItemEditorInputProvider) input;
                WorkItemEditorInput editorInput = provider.getInput();
                return editorInput.getWorkingCopy();
            }
        }
        return null;
    }
}
