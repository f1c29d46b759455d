/*
 * Shows, in a work item editor's quick-information area, the other work items that a full-text
 * duplicate search rates as similar to the item being edited. init wires the hyperlink handlers,
 * registers a listener for summary, description and comment changes, and schedules a background
 * RetrieveDuplicatesJob; each such edit reschedules it. The job queries the full-text library,
 * resolves each hit to a work item with a small property profile, and stores the list and count in
 * fields. Its UI step clears the loading overlay and asks the part to update its items, and
 * createContent lays out a title link plus score-tagged item links that fit the width. dispose
 * removes the listeners and cancels the job.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.quickinformation;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.fulltext.client.IFullTextClientLibrary;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class PotentialDuplicatesQuickinformationEntry extends ItemizedQuickInformationEntry<IResolvedResult<IWorkItem>> {

    /** id of the kind */
    public static final String KIND_ID = "com.ibm.team.workitem.quickinformation.kind.potentialDuplicates"; //$NON-NLS-1$
    /**
     * Full-text type names are built as namespace URI, a dot, then name; WORKITEM_TYPE is the type
     * of the query item and, together with ATTACHMENT_TYPE, the search scope.
     */
    private static final String WORKITEM_TYPE = IWorkItem.ITEM_TYPE.getNamespaceURI() + "." + IWorkItem.ITEM_TYPE.getName(); //$NON-NLS-1$
    private static final String ATTACHMENT_TYPE = IAttachment.ITEM_TYPE.getNamespaceURI() + "." + IAttachment.ITEM_TYPE.getName(); //$NON-NLS-1$
    /**
     * Created in init and nulled in dispose; every path that reschedules checks it for null, so
     * after dispose, edits and Refresh requests do nothing.
     */
    private RetrieveDuplicatesJob fJob;
    /**
     * Replaced wholesale by the job with a new list, or cleared when the search fails; getElements
     * hands out copies, so callers never hold this list.
     */
    private List<IResolvedResult<IWorkItem>> fDuplicates = new ArrayList<IResolvedResult<IWorkItem>>();
    /**
     * Number of resolved duplicates from the last successful search, or -1 before the first one
     * and after a failed one; -1 keeps the item count out of the title text.
     */
    private int fQueryCount = -1;
    private HyperlinkAdapter fURILinks;
    private WorkItemListener fWorkItemListener = new WorkItemListener();
    private HyperlinkAdapter fTitleLink;
    /**
     * True from scheduling until the job's UI step runs, and drives the overlay on fImageLabel.
     */
    private boolean fLoading = false;
    /**
     * Created in createContent, so it may still be null or already disposed when
     * setAppropriateImage runs, which that method checks.
     */
    private Label fImageLabel;
    /**
     * Loads only what the display needs: the id for the link text, plus type and project area,
     * which isStateClosed requires before it looks up the workflow.
     */
    private ItemProfile<IWorkItem> fSmallProfile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[] { IWorkItem.ID_PROPERTY, 
                        IWorkItem.TYPE_PROPERTY, IWorkItem.SUMMARY_PROPERTY, IWorkItem.STATE_PROPERTY, IWorkItem.PROJECT_AREA_PROPERTY });
    

    
    @Override
    public void init() {
        // Opens the URI that adaptItemHyperlink stores as each item link's href; a href that is
        // not a URI is ignored.
        this.fURILinks = new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                if (e.getHref() instanceof URI) {
                    Hyperlinks.openHyperlink((URI)e.getHref());
                }
            }
        };
        // The title link opens the related work items view for the edited item, and does nothing
        // while there is no working copy.
        this.fTitleLink = new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                if (PotentialDuplicatesQuickinformationEntry.this.getWorkingCopy() != null) {
                    QueriesUI.showRelatedWorkItems(getQuickInformationPart().getSite().getWorkbenchPage().getWorkbenchWindow(),
                                                   PotentialDuplicatesQuickinformationEntry.this.getWorkingCopy());
                }
            }
        };
        // Keeps an existing job if init runs again, so only one job instance is ever scheduled.
        if (this.fJob == null) {
            this.fJob = new RetrieveDuplicatesJob(Messages.PotentialDuplicatesQuickinformationEntry_SEARCHING_DUPLICATES);
        }
        // Listeners are added only when the part offers a UI listener; dispose removes the same
        // three properties under the same check.
        if (getQuickInformationPart().getUIListener() != null) {
            getQuickInformationPart().getUIListener().addListener(this.fWorkItemListener, IWorkItem.SUMMARY_PROPERTY);
            getQuickInformationPart().getUIListener().addListener(this.fWorkItemListener, IWorkItem.DESCRIPTION_PROPERTY);
            getQuickInformationPart().getUIListener().addListener(this.fWorkItemListener, IWorkItem.COMMENTS_PROPERTY);
        }
        // The first search starts 150 ms after init; scheduleJob asserts a current display, so
        // init must run on the UI thread.
        scheduleJob(150);
    }

    @Override
    public boolean canShow() {
        // Shown for a new item, or for a saved one whose state is not in the closed group;
        // isStateClosed also answers false when no workflow info is cached, so such items show the
        // entry.
        if (getWorkingCopy().getWorkItem().isNewItem() || !isStateClosed(getWorkingCopy().getWorkItem()))
            return true;
        return false;
    }
    
    @Override
    public boolean showNumberOfElements() {
        return false;
    }

    @Override
    public void adaptElementLink(Hyperlink link, IResolvedResult<IWorkItem> element) {
        // Each element link gets its href, tooltip, context menu and group through
        // adaptItemHyperlink, plus drag support that carries the work item.
        adaptItemHyperlink(link, element.getItem());
        new ItemDragSupport(link, element.getItem());
    }

    @Override
    public void adaptLDotsLink(Hyperlink link) {
        getQuickInformationPart().getLinkGroup().add(link);
        // The activator for the configured "linkTarget" property is attached only if the part
        // returns one for it.
        IHyperlinkListener hyperlinkListener = getQuickInformationPart().getPartActivator(getConfigurationEntry().getProperty("linkTarget")); //$NON-NLS-1$
        if (hyperlinkListener != null) {
            link.addHyperlinkListener(hyperlinkListener);
        }
        // The tooltip lists every current duplicate, unwrapped from its score, not just those that
        // fit on the line.
        List<IResolvedResult<IWorkItem>> elements = getElements();
        List<IWorkItem> workItems = new ArrayList<IWorkItem>(elements.size());
        for (IResolvedResult<IWorkItem> wi : elements) {
            workItems.add(wi.getItem());           
        }
        new WorkItemQuickInformationEntry.WorkItemToolTipSupport(link, getTitle(), workItems.size(), workItems) {
            @Override
            protected WorkItemWorkingCopy getWorkingCopy() {
                return PotentialDuplicatesQuickinformationEntry.this.getWorkingCopy();
            }
        };
    }

    
    @Override
    public void adaptTitleLink(Hyperlink link, final Label imageLabel) {
        
        // Unlike the ellipsis link, the title link opens related work items; the tooltip goes on
        // both the link and the image label, and both get the Refresh context menu.
        getQuickInformationPart().getLinkGroup().add(link);
        link.addHyperlinkListener(this.fTitleLink);
        
        List<IResolvedResult<IWorkItem>> elements = getElements();
        List<IWorkItem> workItems = new ArrayList<IWorkItem>(elements.size());
        for (IResolvedResult<IWorkItem> wi : elements) {
            workItems.add(wi.getItem());           
        }
        new WorkItemQuickInformationEntry.WorkItemToolTipSupport(link, getTitle(), workItems.size(), workItems) {
            @Override
            protected WorkItemWorkingCopy getWorkingCopy() {
                return PotentialDuplicatesQuickinformationEntry.this.getWorkingCopy();
            }
        };
        new WorkItemQuickInformationEntry.WorkItemToolTipSupport(imageLabel, getTitle(), workItems.size(), workItems) {
            @Override
            protected WorkItemWorkingCopy getWorkingCopy() {
                return PotentialDuplicatesQuickinformationEntry.this.getWorkingCopy();
            }
        };
        
        createItemContextMenu(link);
        createItemContextMenu(imageLabel);
    }

    /**
     * The menu is rebuilt each time it opens and holds one Refresh action that reschedules the
     * search with no delay; the selection provider always reports an empty selection, so
     * contributions registered under the part id see no item here.
     */
    private void createItemContextMenu(Control control) {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        ISelectionProvider selectionProvider = new SelectionProvider() {
            @Override
            public ISelection getSelection() {
                return StructuredSelection.EMPTY;
            }};
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(final IMenuManager manager) {
                Action action = new Action(Messages.PotentialDuplicatesQuickinformationEntry_REFRESH) {
                    @Override
                    public void run() {
                        // After dispose fJob is null, so Refresh from a still-open menu does
                        // nothing.
                        if (PotentialDuplicatesQuickinformationEntry.this.fJob != null) {
                            scheduleJob(0);                            
                        }
                    }
                };
                action.setImageDescriptor(ImagePool.REFRESH);
                manager.add(action);
            }
        });
        getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId(), menuMgr, selectionProvider);
        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);
    }
    

    @Override
    public List<IResolvedResult<IWorkItem>> getElements() {
        // Always returns a new list, empty or a copy, so callers may modify it without touching
        // fDuplicates.
        if (this.fDuplicates.isEmpty()) 
            return new ArrayList<IResolvedResult<IWorkItem>>();
        return new ArrayList<IResolvedResult<IWorkItem>>(this.fDuplicates);
    }

    
    @Override
    public void createContent(Composite parent) {
        // The site's toolkit is cast to the editor toolkit because createCustomHyperlink is needed
        // below.
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit)getQuickInformationPart().getSite().getToolkit();
        this.fImageLabel = toolkit.createLabel(parent, null);
        // The image follows fLoading right away, so a rebuild during a search still shows the
        // overlay.
        setAppropriateImage();
        this.fImageLabel.setBackground(null);

        Composite links = toolkit.createComposite(parent);
        links.setBackground(null);
        // Zero margins and spacing leave the separator labels as the only gaps between links.
        RowLayout rl = new RowLayout();
        rl.marginLeft = 0;
        rl.marginRight = 0;
        rl.marginTop = 0;
        rl.marginBottom = 0;
        rl.spacing = 0;
        rl.center = true;
        links.setLayout(rl);
        
        if (getElements().size() != 0) {
            GC gc = new GC(parent);
            gc.setFont(parent.getFont());
            // Width budget: parent width minus 12, minus the image label width plus 5, minus the
            // title link width; each separator and item link is then subtracted as it is placed.
            // Example: parent 400 and image 16 leave 400-12-21 = 367 before the title.
            int availableSpace = parent.getBounds().width - 12;
            availableSpace -= this.fImageLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 5;
            String nOfItems = ""; //$NON-NLS-1$
            // The item count appears only after a successful search, since a failure resets
            // fQueryCount to -1.
            if (this.fQueryCount != -1) {
                nOfItems = NLS.bind(Messages.PotentialDuplicatesQuickinformationEntry_N_ITEMS, Integer.valueOf(this.fQueryCount));
            }
            Hyperlink link = toolkit.createCustomHyperlink(links, NLS.bind(Messages.PotentialDuplicatesQuickinformationEntry_LINKS_PRESENT, getTitle(), nOfItems), 0);
            adaptTitleLink(link, this.fImageLabel );
            boolean first = true;
            availableSpace -= link.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
            int displayableArtifacts = 0;
            List<IResolvedResult<IWorkItem>> elements = new ArrayList<IResolvedResult<IWorkItem>>(getElements());
            for (IResolvedResult<IWorkItem> element : elements) {
                // At most five item links are shown, however much room is left.
                if (displayableArtifacts == 5)
                    break;
                String linkText = getShortIdentifier(element);
                if (linkText == null || linkText.length() == 0) 
                    continue;
                // The fit test uses the GC's string extents for the text, one space and 2 pixels
                // of slack; at the first item that does not fit, a blank label is added and the
                // loop stops, so later, shorter items are not tried.
                if (availableSpace - gc.stringExtent(linkText).x - gc.stringExtent(" ").x - 2 < 0) { //$NON-NLS-1$
                    Label l = toolkit.createLabel(links, " "); //$NON-NLS-1$
                    l.setBackground(null);
                    break;
                }
                displayableArtifacts++;
                // The first item link is preceded by a space, later ones by a comma and a space;
                // the measured label width comes off the budget.
                if (first) {
                    first = false;
                    Label l = toolkit.createLabel(links, " "); //$NON-NLS-1$
                    l.setBackground(null);
                    availableSpace -= l.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                } else {
                    Label l = toolkit.createLabel(links, ", "); //$NON-NLS-1$
                    l.setBackground(null);
                    availableSpace -= l.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                }
                Hyperlink elementLink = toolkit.createCustomHyperlink(links, linkText, 0);
                adaptElementLink(elementLink, element);
                // Item links are registered with the part as invalid drop targets.
                getQuickInformationPart().addInvalidDropTarget(elementLink);
                availableSpace -= elementLink.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
            }
            // The GC was created here for measuring text and is released once the loop ends.
            gc.dispose();   
            // When no item link was placed, the title text is cut before its last colon, provided
            // one follows the first character.
            if (displayableArtifacts == 0  && link.getText().lastIndexOf(':') > 0) 
                link.setText(link.getText().substring(0, link.getText().lastIndexOf(':'))); 
        } else {
            // Used whenever there are no elements, which covers before the first search, an empty
            // result and a failed search.
            Hyperlink link = toolkit.createCustomHyperlink(links, NLS.bind(Messages.PotentialDuplicatesQuickinformationEntry_LINKS_NONE, getTitle()), 0);
            adaptTitleLink(link, this.fImageLabel );
            
            String text = Messages.PotentialDuplicatesQuickinformationEntry_BLANK_NONE;
            Label label = toolkit.createLabel(links, text);
            label.setBackground(null);
        }
    }

    @Override
    public Image getImage() {
        // No image from the entry itself; the image is managed on fImageLabel by
        // setAppropriateImage.
        return null;
    }

    @Override
    public String getShortIdentifier(IResolvedResult<IWorkItem> element) {
        // The score, kept as a fraction, is shown as a whole percent by truncation; a stored 0.857
        // gives 85.
        return NLS.bind(Messages.PotentialDuplicatesQuickinformationEntry_ID_SCORE, element.getItem().getId(), (int)(element.getScore() * 100));
    }

    private void adaptItemHyperlink(final Hyperlink link, final IWorkItem item) {
        
        // Saved items in a closed state join the part's closed group, all others its link group.
        if ( !item.isNewItem() && isStateClosed( item ) ) {
            getQuickInformationPart().getClosedGroup().add( link );
        } else {
            getQuickInformationPart().getLinkGroup().add( link );            
        }
            
        // The href is the item's auditable URI in the working copy's repository; both a click,
        // through fURILinks, and the tooltip's open request open it.
        final URI uri = URIService.createAuditableURI(getWorkingCopy().getTeamRepository(), item);
        link.setHref(uri);
        link.addHyperlinkListener(this.fURILinks);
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
        
        // Unlike the title menu, this provider selects the item itself, and addSelectionActions
        // refills the menu for it each time it opens.
        ISelectionProvider selectionProvider = new SelectionProvider() {
            @Override
            public ISelection getSelection() {
                if (item == null) {
                    return StructuredSelection.EMPTY;
                }
                return new StructuredSelection(item);
            }};
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(final IMenuManager manager) {
                PotentialDuplicatesQuickinformationEntry.this.getQuickInformationPart().addSelectionActions(item, manager);
            }
        });
        getQuickInformationPart().getSite().registerContextMenu(getQuickInformationPart().getId(), menuMgr, selectionProvider);
        Menu menu = menuMgr.createContextMenu(link);
        link.setMenu(menu);
    }

    private static boolean isStateClosed(IWorkItem workitem) {

        // Both type and project area must be loaded; otherwise, or when no workflow info is
        // cached, the item counts as not closed.
        if ( workitem.isPropertySet( IWorkItem.TYPE_PROPERTY ) && workitem.isPropertySet( IWorkItem.PROJECT_AREA_PROPERTY ) ) {

            // Only the cached workflow info is consulted, so this check makes no server request.
            IWorkflowInfo workflowInfo = WorkflowUtilities.findCachedWorkflowInfo( workitem );

            if ( workflowInfo != null ) {

                // state group 2 is the closed group
                if ( workflowInfo.getStateGroup( workitem.getState2() ) == 2 ) {
                    return true;
                }

                return false;
            }
            
        }

        return false;
    }

    
    private void scheduleJob( int millis ) 
    {
    	
    	// Must run on the display thread, since setLoadingState touches the image label.
    	Assert.isNotNull(Display.getCurrent());
        if (this.fJob != null) {  
            // Loading is set before scheduling, so the overlay is up even if the job starts at
            // once.
            setLoadingState(true);
            this.fJob.schedule(millis);
        }
    }

    private void setLoadingState(boolean loading) {
        // The image is rebuilt only when the loading flag actually changes.
        boolean load = this.fLoading;
        this.fLoading = loading;
        if (load != loading) {
        	setAppropriateImage();
        }
    }

	private void setAppropriateImage() {
		Assert.isNotNull(Display.getCurrent());
		if (this.fImageLabel != null && !this.fImageLabel.isDisposed()) {
			ImageDescriptor desc;
			// While loading, the find-duplicates icon carries the refresh overlay, placed by
			// SWT.TOP | SWT.RIGHT; otherwise the plain icon is used.
			if (this.fLoading) {
				ImageDescriptor overlay = ImagePool.REFRESH_OVR;
				desc = new OverlayIcon(ImagePool.FIND_DUPLICATES_ENABLED, 
				                       new ImageDescriptor[] { null, overlay }, 
				                       SWT.TOP | SWT.RIGHT);
			} else {
				desc = ImagePool.FIND_DUPLICATES_ENABLED;
			}
			// The image is created through the part's resource manager rather than directly.
			this.fImageLabel.setImage(getQuickInformationPart().getResourceManager().createImage(desc));		
		}
	}

    @Override
    public String getTitle() {
        // A title from the configuration entry takes precedence over the default message.
        if (getConfigurationEntry().getTitle() != null) {
            return getConfigurationEntry().getTitle();
        }
        return Messages.PotentialDuplicatesQuickinformationEntry_POTENTIAL_DUPLICATES;
    }

    /**
     * Runs the search in runInBackground and refreshes the display in runInUI.
     */
    private class RetrieveDuplicatesJob extends UIUpdaterJob {

        public RetrieveDuplicatesJob(String name) {
            super(name);
        }

        @Override
        public IStatus runInBackground(IProgressMonitor monitor) {
            try {
                ITeamRepository teamRepository = PotentialDuplicatesQuickinformationEntry.this.getWorkingCopy().getTeamRepository();
                
                IFullTextClientLibrary lib = (IFullTextClientLibrary)teamRepository.getClientLibrary(IFullTextClientLibrary.class);
                // Searches work items and attachments, narrowed to the item's project area when it
                // has one and unscoped (null context) otherwise.
                String[] searchScope = new String[] { WORKITEM_TYPE, ATTACHMENT_TYPE };
                IWorkItem workItem = PotentialDuplicatesQuickinformationEntry.this.getWorkingCopy().getWorkItem();
                IProjectAreaHandle projectArea = workItem.getProjectArea();
                UUID[] context = null;
                if (projectArea != null) {
                    context = new UUID[]{projectArea.getItemId()};
                }
                IScoredResult[] results = null;
				// For a dirty copy, the search text is the item's current plain-text summary, plus
				// a content string of the description, every existing comment and the unsaved new
				// comment, each comment on its own line.
				boolean isDirty = PotentialDuplicatesQuickinformationEntry.this.getWorkingCopy().isDirty();
				if (isDirty) {
					// push pending editor changes into the work item before reading its text
					IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy)PotentialDuplicatesQuickinformationEntry.this.getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);
					((WorkItemUIWorkingCopy)uiCopy).synchronizeDocumentChanges();
					UUID itemId = workItem.getItemId();
                	StringBuilder summaryBuilder = new StringBuilder();
                    if (workItem.getHTMLSummary() != null) {
                        summaryBuilder.append(workItem.getHTMLSummary().getPlainText());
                    }
                    StringBuilder contentBuilder = new StringBuilder();
                    if (workItem.getHTMLDescription() != null) {
                        contentBuilder.append(workItem.getHTMLDescription().getPlainText());
                    }
                    IComments comments = workItem.getComments();
                    if (comments != null) {
                        for (IComment comment : comments.getContents()) {
                            contentBuilder.append("\n").append(comment.getHTMLContent().getPlainText()); //$NON-NLS-1$
                        }
                    }
                    // The unsaved comment is read from the UI working copy's document and added
                    // only when it is not empty.
                    if (uiCopy.getNewComment().getLength() > 0) {
                        contentBuilder.append("\n").append(XMLString.createFromPlainText(uiCopy.getNewComment().get()).getPlainText()); //$NON-NLS-1$
                    }
                    String summary = summaryBuilder.toString();
                    String content = contentBuilder.toString();
                    // An unsaved item (no item id, new, or id -1) is searched by text alone; a
                    // saved one also passes a reference to its own relative URI, with the summary
                    // as both of its labels.
                    if (itemId == null || workItem.isNewItem() || workItem.getId() == -1) {
                    	results = lib.findDuplicate(summary, content, WORKITEM_TYPE, searchScope, context, monitor);
                    } else {
                        Location itemLocation = Location.itemLocation(workItem, teamRepository.getRepositoryURI());
                        URI uri = itemLocation.toRelativeUri();
	                	URIReference reference = new URIReference(summary, summary, WORKITEM_TYPE, uri);
                        results = lib.findDuplicate(reference, summary,  content, searchScope, context, monitor);
                    }
				} else if (!workItem.isNewItem() && workItem.getId() != -1) {
	                Location itemLocation = Location.itemLocation(workItem, teamRepository.getRepositoryURI());
	                URI uri = itemLocation.toRelativeUri();
                	URIReference reference = new URIReference(uri.toString(), uri.toString(), WORKITEM_TYPE, uri);
                	results = lib.findDuplicate(reference, null, null, searchScope, context, monitor);
				}
				// Hits that do not resolve to a work item are dropped, so the count includes only
				// work items.
				IAuditableClient client = (IAuditableClient)ClientUtils.getClientLibrary(PotentialDuplicatesQuickinformationEntry.this.getWorkingCopy().getWorkItem(), IAuditableClient.class);
                List<IResolvedResult<IWorkItem>> duplicates = new ArrayList<IResolvedResult<IWorkItem>>();
                if (results != null) {
                    for (IScoredResult result : results) {
                    	IResolvedResult<IWorkItem> resolvedResult = toResolvedResult(client, result, monitor);
                    	if (resolvedResult != null) {
                    		duplicates.add(resolvedResult);
                        }
                    }
                }
                // Count and list are set on the job's thread before runInUI asks the part to
                // rebuild.
                PotentialDuplicatesQuickinformationEntry.this.fQueryCount = duplicates.size();
                PotentialDuplicatesQuickinformationEntry.this.fDuplicates = duplicates;
                
            }
            catch (TeamRepositoryException e) {
                // On a repository failure the list is emptied, the count returns to -1, and the
                // job reports cancel status.
                PotentialDuplicatesQuickinformationEntry.this.fDuplicates.clear();
                PotentialDuplicatesQuickinformationEntry.this.fQueryCount = -1;
                return Status.CANCEL_STATUS;
            }
            return super.runInBackground(monitor);
        }

        @Override
        public IStatus runInUI(IProgressMonitor monitor) {
            // Clears the loading overlay, then has the part update its items, which rebuilds the
            // content from the new fields.
            setLoadingState(false);
            getQuickInformationPart().updateItems(false);
            return super.runInUI(monitor);
        }

    }

    @Override
    public void dispose() {
        // Mirrors init: the same three properties are removed under the same check.
        if (getQuickInformationPart().getUIListener() != null) {
            getQuickInformationPart().getUIListener().removeListener(this.fWorkItemListener, IWorkItem.SUMMARY_PROPERTY);
            getQuickInformationPart().getUIListener().removeListener(this.fWorkItemListener, IWorkItem.DESCRIPTION_PROPERTY);
            getQuickInformationPart().getUIListener().removeListener(this.fWorkItemListener, IWorkItem.COMMENTS_PROPERTY);
        }
        if (this.fJob != null) {
            // Cancels any pending search; nulling the field makes later listener events and
            // Refresh requests no-ops.
            this.fJob.cancel();
            this.fJob = null;
        }
    }
    
    private class WorkItemListener implements IWorkItemListener {

        public void workItemAttributeChanged(WorkItemChangeEvent event) {
            // Events about other work items are ignored.
            if (!event.affects(getWorkingCopy().getWorkItem())) 
                return;
            if (PotentialDuplicatesQuickinformationEntry.this.fJob != null) {
                // Only summary, description or comment changes trigger a new search, scheduled 300
                // ms later.
                if (event.affects(IWorkItem.SUMMARY_PROPERTY) || event.affects(IWorkItem.DESCRIPTION_PROPERTY) || event.affects(IWorkItem.COMMENTS_PROPERTY)) {
                	scheduleJob(300);
                }
            }
        }
        
        /**
         * Dependency changes do not trigger a search.
         */
        public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) { }
        
    }
    
    /**
     * Convert a scored result into a resolved scored result. 
     * 
     * @param client the auditables client
     * @param result the scored result to convert
     * @param monitor progress monitor
     * @return a resolved result, or <tt>null</tt> if the result does not resolve to a work item.
     * @throws TeamRepositoryException if an exception occured
     */
    private IResolvedResult<IWorkItem> toResolvedResult(IAuditableClient client, IScoredResult result, IProgressMonitor monitor) throws TeamRepositoryException {
    	IWorkItem item = null;
    	double score = 0.0;
        URIReference reference = result.getResult();
        // The item handle is taken from the hit's URI; only work item handles are resolved, using
        // the small profile.
        IItemHandle itemHandle = Location.location(reference.getURI()).getItemHandle();
        if (itemHandle instanceof IWorkItemHandle) {
        	item = (IWorkItem)client.resolveAuditable((IWorkItemHandle)itemHandle, fSmallProfile, monitor);                            	                           
        }
        // The raw score is divided by 100000; a raw 85000 becomes 0.85, which getShortIdentifier
        // shows as 85.
        score = result.getScore()/100000.0;
        if (item != null) {
            return new ResolvedResult<IWorkItem>(item, score);
        }
    	return null;
    }
    
    /**
     * Scored result implementation.
     * 
     * @param <T> the result type.
     */
    private static class ResolvedResult<T> implements IResolvedResult<T> {
		private final T fItem;
		private final double fScore;
		/**
		 * Creates a new result.
		 * 
		 * @param item the item represented by this result
		 * @param score the score
		 */
		public ResolvedResult(T item, double score) {
			fItem = item;		
			fScore = score;
		}

		public T getItem() {
			return fItem;
		}

		public double getScore() {
			return fScore;
		}
    }
}
