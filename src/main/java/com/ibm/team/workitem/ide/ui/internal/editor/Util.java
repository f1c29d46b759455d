package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.workitem.common.internal.util.WorkItemProcessUtils;
import com.ibm.team.workitem.common.internal.util.AttributesAdvisorHelper;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.internal.editor.TeamFormLayout;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.linkdetection.IWorkItemLinkDetectorContextProvider;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.DefaultHyperlinkHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormHeadlessSection;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormSectionContainer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * Some utility/convenience methods.
 */
public class Util {

    private static final int[] COLORS = {  SWT.COLOR_DARK_BLUE, SWT.COLOR_DARK_RED, SWT.COLOR_DARK_GREEN };

    /**
     * The preferred width hint in characters for a text field or link.
     * <p>
     * Note: currently, we cannot expand the grid cell of a text. In a two column layout, we therefore try to avoid
     * assigning too much space to one text field at the cost of another. A width hint for text fields helps Eclipse
     * assign more space to non-text fields. The user will experience more text fields to cut off, but he will get more
     * screen real-estate for other fields.
     * </p>
     */
    public static final int WIDTH_IN_CHARS = 33;

    /**
     * A smaller width hint in characters for a combo field.
     * <p>
     * Combos typically do not expand to the width provided in the layout, but grab and fill up the assigned space. This
     * looks bad if many combos are used in a row because they need to be sized proportionally to their contents, which
     * is not possible. Therefore, the width hint for a combo needs to be lower than what would be needed for a
     * reasonable proportion to other content.
     * </p>
     */
    private static final int NARROW_WIDTH_IN_CHARS = 11;

    /**
     * The width of the left and right margin.
     */
    private static final int BORDER_MARGIN_WIDTH = 1;
    /** The height of the top and bottom margin. */
    private static final int BORDER_MARGIN_HEIGHT = 2;
    /** The space from the left border to the inner text widget. */
    private static final int MARGIN_LEFT = 3;
    /** The vertical space around the inner text widget. */
    private static final int MARGIN_HEIGHT = 2;

    /**
     * Colors the composite and all nested composites in alternating colors, see {@link #color(Composite, int)}.
     * 
     * @param composite
     *            the composite to start coloring at
     */
    public static void color(Composite composite) {
        color(composite, 0);
    }

    /**
     * Converts the a list of IAuditableHandles to a list of hyperlinks.
     * 
     * @param elements
     *            the list of IReferences to be processed
     * @param repository
     *            the team repository of the context that created the elements
     * @return array of IReferences that contain the processed hyperlinks
     */
    public static URIReference[] createURIReferences(Object[] elements, ITeamRepository repository) {
        Collection<URIReference> result = new ArrayList<URIReference>();
        for (Object element : elements) {
            // URI references become links directly. The trimmed comment is the label, and the URI
            // string is used when the comment is blank.
            if (element instanceof IReference && ((IReference) element).isURIReference()) {
                URIReference reference;
                IURIReference referenceClean = (IURIReference) element;
                {
                    String label = referenceClean.getComment().trim();
                    URI uri = referenceClean.getURI();
                    // Relative URIs are resolved against the location of the link
                    if (uri != null && !uri.isAbsolute() && repository != null) {
                        URI baseUri = Location.itemLocation(referenceClean.getLink(),
                                repository.getRepositoryURI()).toAbsoluteUri();
                        uri = Hyperlinks.resolveURI(uri, baseUri);
                    }
                    if (label.length() == 0) {
                        label = uri.toString();
                    }
                    reference = new URIReference(label, "", uri); //$NON-NLS-1$
                }
                result.add(reference);
            } else {
                // Registered hyperlink factories come first; the adapter lookups below run only
                // when none of them produce a link.
                URIReference reference = Hyperlinks.createHyperlink(element);
                if (reference != null) {
                    result.add(reference);
                } else {
                    IAuditableHandle auditable;
                    if (element instanceof IAuditableHandle) {
                        auditable = (IAuditableHandle) element;
                    } else {
                        auditable = Platform.getAdapterManager().getAdapter(element,
                                IAuditableHandle.class);
                        // In case of workItem we try to resolve on this type so that we can create a more
                        // human-readable label
                        if (auditable == null) {
                            auditable = (IAuditableHandle) Platform.getAdapterManager().getAdapter(element,
                                    IWorkItemHandle.class);
                        }

                        // The last fallback is the item that an item reference points to, and only
                        // when that item is auditable.
                        if (auditable == null) {
                            if (element instanceof IReference && ((IReference) element).isItemReference()) {
                                IItemReference itemRef = (IItemReference) element;
                                IItemHandle itemHandle = itemRef.getReferencedItem();
                                if (itemHandle instanceof IAuditableHandle) {
                                    auditable = (IAuditableHandle) itemHandle;
                                }
                            }
                        }
                    }
                    String title = null;
                    URI uri = null;
                    if (auditable != null) {
                        IDomainAdapter handler = DomainAdapterUtils.getDomainAdapter(auditable);
                        // The reference comment is only a fallback title; a domain adapter's label
                        // replaces it below.
                        if (handler == null && element instanceof IReference) {
                            title = ((IReference) element).getComment();
                        }
                        // References build their URI from the repository URI, which may be null,
                        // while plain handles use the repository they came from.
                        if (element instanceof IReference) {
                            uri = ClientUtils.createURI(repository != null ? repository.getRepositoryURI() : null,
                                    (IReference) element);
                        } else {
                            // This cast assumes a plain auditable handle's origin is an
                            // ITeamRepository.
                            uri = URIService.createAuditableURI((ITeamRepository) auditable.getOrigin(), auditable);
                        }
                        if (handler != null) {
                            title = createLabel(handler, auditable);
                        }
                    } else if (element instanceof IReference && ((IReference) element).isURIReference()) {
                        IURIReference reference2 = (IURIReference) element;
                        title = reference2.getComment();
                        uri = reference2.getURI();
                        // Relative URIs are resolved against the location of the link
                        if (uri != null && !uri.isAbsolute() && repository != null) {
                            URI baseUri = Location.itemLocation(reference2.getLink(),
                                    repository.getRepositoryURI()).toAbsoluteUri();
                            uri = Hyperlinks.resolveURI(uri, baseUri);
                        }
                    } else if (element instanceof IAdaptable) {
                        try {
                            final IResource resource = ((IAdaptable) element).getAdapter(IResource.class);
                            if (resource != null) {
                                title = resource.getName();
                                // The workspace-relative full path is used as a file URI path.
                                uri = new URI("file://" + resource.getFullPath()); //$NON-NLS-1$
                            }
                        } catch (URISyntaxException e) {
                            WorkItemIDEUIPlugin.getDefault().log(Messages.Util_INVALID_URI, e);
                        }
                    }
                    // Elements that yield no title or no URI are dropped silently, so the result
                    // can be shorter than the input.
                    if (title != null && !"".equals(title) && uri != null) {  //$NON-NLS-1$
                        result.add(new URIReference(title, title, uri));
                    }
                }
            }
        }
        // The result is never null; it is empty when elements is empty.
        return result.toArray(new URIReference[result.size()]);
    }

    /**
     * Returns a context provider for a work item
     * 
     * @param workItem
     *            the work item to provide the context for
     * @return the context provider
     */
    public static ContextProvider getWorkItemContextProvider(final IWorkItem workItem) {
        // Precondition: the work item must carry its id property, because the context provider
        // reads the id.
        Assert.isTrue(workItem.isPropertySet(IWorkItem.ID_PROPERTY));
        return new TextContextProvider(null, workItem);
    }

    /**
     * Creates a label for the given item. Work items are labeled with their type name and id.
     * 
     * @param domain
     *            the domain adapter used to generate the title of other items
     * @param item
     *            the item to create the label for
     * @return the label
     */
    private static String createLabel(IDomainAdapter domain, IAuditableHandle item) {
        if (item instanceof IWorkItemHandle) {
            try {
                ITeamRepository repo = (ITeamRepository) item.getOrigin();
                IAuditableClient client = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
                IWorkItemClient wic = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);

                // Resolving only the small profile is enough here, since just the type and id are
                // read.
                IWorkItem workItem = (IWorkItem) client.resolveAuditable(item, IWorkItem.SMALL_PROFILE, null);
                IWorkItemType type = wic.findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(),
                        null);
                // If the type cannot be found, the raw work item type id is used instead of a
                // display name.
                String typeName = (type != null) ? type.getDisplayName().toLowerCase() : workItem.getWorkItemType();
                String id = WorkItemTextUtilities.getWorkItemId(workItem);
                return typeName + " " + id; //$NON-NLS-1$
            } catch (TeamRepositoryException e) {
                // On a resolve failure, the exception is logged and the label falls back to the
                // domain adapter's title.
                WorkItemIDEUIPlugin.getDefault().log(Messages.Util_EXCEPTION_RESOLVING_WORK_ITEM, e);
            }
        }
        return domain.generateTitle(item);
    }

    /**
     * Colors the given {@link Composite} and recursively all of its child composites, cycling through the colors.
     * 
     * @param composite
     *            {@link Composite} we are filling with color
     * @param index
     *            the position of the color in the internal list of colors
     */
    private static void color(Composite composite, int index) {
        // Must run on the UI thread: Display.getCurrent() is null anywhere else.
        composite.setBackground(Display.getCurrent().getSystemColor(COLORS[index]));

        // cycle the control looking for a Composite
        final Control[] children = composite.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Composite) {
                // Each level of nesting moves to the next color and wraps after three, so a
                // composite and its direct children never share a color.
                color((Composite) children[i], (index + 1) % COLORS.length);
            }
        }
    }

    /**
     * Returns the workbench page of the window with the given shell, falling back to the active or first window.
     * 
     * @param shell
     *            the shell of the current window, may be null
     * @return the workbench page, or null if none is found
     */
    public static IWorkbenchPage getWorkbenchPage(Shell shell) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = null;

        if (shell != null) {
            IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
            for (IWorkbenchWindow wbWindow : windows) {
                // The window owning the given shell is preferred. After that come the active
                // window, then the first window, and null is returned when no windows exist.
                if (wbWindow.getShell().equals(shell)) {
                    window = wbWindow;
                    break;
                }
            }
        }

        if (window == null) {
            window = workbench.getActiveWorkbenchWindow();
            if (window == null) {
                if (workbench.getWorkbenchWindowCount() > 0) {
                    window = workbench.getWorkbenchWindows()[0];
                } else {
                    return null;
                }
            }
        }

        IWorkbenchPage page = window.getActivePage();
        // The same fallback applies to pages: the active page, then the first page, then null.
        if (page == null) {
            if (window.getPages().length > 0) {
                page = window.getPages()[0];
            } else {
                return null;
            }
        }
        return page;
    }

    /**
     * Returns whether this editor page should have a fixed height.
     * 
     * @param section
     *            the section to be looked at
     * @return true if and only if this editor page should by default not grow or shrink in height
     */
    public static boolean isFixedHeight(final TeamFormSectionContainer section) {
        final Composite content;
        // Only a Section with a Composite client, or a headless section whose layout control is a
        // Composite, is inspected; every other container is reported as fixed.
        if (section.getLayoutControl() instanceof Section && ((Section) section.getLayoutControl()).getClient() instanceof Composite) {
            content = (Composite) ((Section) section.getLayoutControl()).getClient();
        } else if (section.getFormPart() instanceof TeamFormHeadlessSection && section.getLayoutControl() instanceof Composite) {
            content = (Composite) section.getLayoutControl();
        } else {
            return true; // Fixed height for unknown container implementations
        }
        for (final Control control : content.getChildren()) {
            final ITeamFormData data = TeamFormLayouts.getLayoutData(control);
            // A single child that may change height is enough to make the whole page resizable.
            if (data != null && !data.isFixedHeight()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Guesses the weight of this section.
     * <p>
     * Sections that have content with a lot of fixed height will have a low weight so that they do not grow bigger than
     * necessary. Sections that should grow will have a high weight.<br>
     * The weight does not affect horizontal resizing of the sash form.
     * </p>
     * <p>
     * Clients implementing custom {@link TeamFormSectionContainer} should consider what weight to give to their editor
     * pages.
     * </p>
     * 
     * @param section
     *            the section to be looked at
     * @return the guessed weight of the section
     */
    public static int guessWeight(final TeamFormSectionContainer section) {
        final Composite content;
        if (section.getLayoutControl() instanceof Section && ((Section) section.getLayoutControl()).getClient() instanceof Composite) {
            content = (Composite) ((Section) section.getLayoutControl()).getClient();
        } else if (section.getFormPart() instanceof TeamFormHeadlessSection && section.getLayoutControl() instanceof Composite) {
            content = (Composite) section.getLayoutControl();
        } else {
            // Containers this method cannot look into get the lowest weight.
            return 1;
        }
        if (content == null || content.getChildren().length == 0) {
            return 1;
        }
        final ITeamFormLayout layout = TeamFormLayouts.getLayout(content);
        if (layout == null) {
            return 1;
        }
        // Base weight of 5 plus one for each vertical guide. For example, 3 guides gives 8, so
        // sections with more layout rows grow more than sections without content, which weigh 1.
        return 5 + ((TeamFormLayout) layout).getNumberOfVerticalGuides();
    }

    /**
     * Creates a form layout with margins that are used throughout the work item editor.
     * 
     * @return the default form layout used in the work item editor
     */
    public static FormLayout createPageFormLayout() {
        FormLayout layout = new FormLayout();
        // A 10-pixel margin and spacing are used for every editor page.
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.spacing = 10;
        return layout;
    }

    /**
     * Shortens the editor input so that it does not exceed the attribute size limit.
     * <p>
     * The longest prefix of the styled document is searched whose XML representation, followed by a shortening
     * marker, is still valid. The rest of the document is replaced by the marker.
     * <p>
     * 
     * @param type
     *            the work item or a subtype for searching attributes
     * @param id
     *            the id of an attribute in work item
     * @param textPresentation
     *            a styled document representing the attributes value
     * @param highlightShortenedPart
     *            Whether the element should be highlighted because it can be more than one line. In this case, the
     *            shortened part appears as an additional line to indicate that the text is longer, too.
     */
    @Deprecated
    public static void shorten(IType type, String id, IStyledDocument textPresentation, boolean highlightShortenedPart) {
        try {
            // The size limit is checked against the XML form of the text, not its plain length,
            // because the XML is what gets stored.
            String xmlRepresentation = textPresentation.getHTML().getXMLText();
            if (!Utils.isTooLong(type, id, xmlRepresentation))
                return;

            // The marker is measured in XML form as well, so that the prefix and the marker
            // together stay within the limit.
            String shorteningMarker = highlightShortenedPart ? "[...]" : ""; //$NON-NLS-1$ //$NON-NLS-2$
            String xmlMarker = XMLString.createFromPlainText(shorteningMarker).getXMLText();
            // Binary search for the longest prefix length that still validates with the marker
            // appended. Invariant: a prefix of length min is known to fit and one of length max is
            // known to be too long. min starts at -1 so that even a zero-length prefix can be
            // tested, and max starts at the full length, which is already known to be too long.
            int min = -1, max = textPresentation.getLength();
            while (max - min > 1) {
                // Midpoint of min and max; the shift binds looser than the addition, so this is
                // (max + min) / 2. For example, min = -1 and max = 100 gives 49.
                int breakpoint = max + min >> 1;
                // Only a string-size error shrinks the upper bound; any other validation status is
                // treated as fitting.
                if (IItemValidator.INSTANCE.validateAttribute(type, id, textPresentation.getHTML(0, breakpoint).getXMLText()
                        + xmlMarker) instanceof IStringSizeConstraintErrorStatus) {
                    max = breakpoint;
                } else {
                    min = breakpoint;
                }
            }
            // When the marker is shown, the cut moves back to the start of the line holding the
            // last fitting offset, so the marker appears as a line of its own. That start is never
            // past min, so the result still fits.
            if (highlightShortenedPart) {
                min = textPresentation.getLineInformationOfOffset(min).getOffset();
            }
            // Everything from min to the end is replaced by the marker, which is empty when
            // highlightShortenedPart is false.
            textPresentation.replace(min, textPresentation.getLength() - min, shorteningMarker);
        } catch (BadLocationException e) {
            WorkItemIDEUIPlugin.getDefault().log(NLS.bind(Messages.Util_EXCEPTION_SHORTENING_STRING, id), e);
        }
    }

    public static void showAndDisposeOnHide(final Menu menu) {
        // The menu is disposed only after it has been hidden.
        menu.setVisible(true);
        final MenuAdapter listener = new MenuAdapter() {

            @Override
            public void menuHidden(final MenuEvent e) {
                // Disposal is deferred through asyncExec, so the menu still exists while the hide
                // event and any selection it brings are processed.
                e.display.asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        e.widget.dispose();
                    }
                });

            }
        };
        menu.addMenuListener(listener);
    }

    /**
     * Shows the finding of a save on the control's decoration (its severity and summary); none
     * clears the decoration.
     */
    public static void update(DecoratedControl control, IReportInfo info) {
        if (control.getLayoutControl().isDisposed()) {
            return;
        }
        control.setStatus(info == null ? Status.OK_STATUS : new Status(info.getSeverity(), "com.ibm.team.workitem.ide.ui", info.getSummary())); //$NON-NLS-1$
    }

    /**
     * The properties that a save reported missing (the required properties advisor's findings in
     * the operation report of the event's status), by attribute id; empty when none are.
     */
    public static Map<String, IReportInfo> findMissingProperties(WorkingCopyEvent event) {
        Map<String, IReportInfo> result = new HashMap<String, IReportInfo>();
        if (!(event.getStatus() instanceof IDetailedStatus)) {
            return result;
        }
        for (IReportInfo info : WorkItemProcessUtils.getAllReportInfos(((IDetailedStatus) event.getStatus()).getOperationReport())) {
            if (info.getData() == null) {
                continue;
            }
            try {
                result.put(AttributesAdvisorHelper.parseData(info.getData()).getAttributeId(), info);
            } catch (IllegalArgumentException e) {
                // not the finding of an attributes advisor
            }
        }
        return result;
    }

    /**
     * Returns true if and only if this widget is used in a work item editor.
     * 
     * @return true if and only if this widget is used in a work item editor
     */
    public static boolean isInWorkItemEditor(TeamFormPart part) {
        final ITeamFormPartSite site = part.getSite();
        IEditorPart editorPart = (IEditorPart) site.getAdapter(IEditorPart.class);
        return editorPart instanceof WorkItemEditor;
    }

    /**
     * Saves a new work item that is being edited in a work item editor.
     */
    public static boolean saveNewWorkItem(IEditorPart editor, WorkItemWorkingCopy workingCopy) {
        return com.ibm.team.workitem.rcp.ui.internal.util.Utils.saveNewWorkItem(editor.getSite().getWorkbenchWindow(),
                editor, workingCopy);
    }

    /**
     * Adds the width hint to the form control.
     * 
     * @param labelText
     *            the control to add the width hint to
     */
    public static void addWidthHint(Control labelText) {
        addWidthHint(labelText, WIDTH_IN_CHARS);
    }

    /**
     * Adds a smaller width hint to the form control.
     * 
     * @param labelText
     *            the control to add the width hint to
     * @see Util#NARROW_WIDTH_IN_CHARS
     */
    public static void addNarrowWidthHint(Control labelText) {
        addWidthHint(labelText, NARROW_WIDTH_IN_CHARS);
    }

    /**
     * Adds a width hint to the form control.
     * 
     * @param control
     *            the control to which the with hint shall be added
     * @param widthInChars
     *            the number of characters the control may preferably have
     */
    private static void addWidthHint(Control control, int widthInChars) {
        ITeamFormData layoutData = TeamFormLayouts.getLayoutData(control);
        // Controls without team form layout data are left unchanged.
        if (layoutData == null)
            return;
        final GC gc = new GC(control);
        FontMetrics fontMetrics = gc.getFontMetrics();
        // The character count becomes pixels using the control's font. For example, 33 characters
        // times an 8-pixel average width gives 264.
        final int widthHint = widthInChars * fontMetrics.getAverageCharWidth();
        // The GC holds a native resource and is released right after measuring.
        gc.dispose();
        TeamFormLayouts.setLayoutData(control, layoutData.setWidthHint(widthHint));
    }

    /**
     * Updates the form layout by trying to resize the form composite to include the changed children. If the
     * composite is too small to contain all children, the owning form will update it's scroll region.
     * 
     * @param changedControls
     *            the changed controls that should be used to update the form layout.
     */
    public static void updateFormLayout(Control[] changedControls) {
        // Nothing is done for an empty array. Only the first control is used to find the form, so
        // all controls are expected to share one form.
        if (changedControls.length <= 0) {
            return;
        }
        // Find the form that contains one of the children
        SharedScrolledComposite form = findScrolledComposite(changedControls[0]);
        if (form != null) {
            //recompute the scroll region of the form
            form.reflow(true);
            //lay out the changed controls again
            form.layout(changedControls);
        }
    }

    /**
     * Find form enclosing the given control if such a form exists.
     * 
     * @param baseControl
     *            the control that needs to find his parent form
     * @return the found parent form or null
     */
    private static SharedScrolledComposite findScrolledComposite(Control baseControl) {
        // The search starts at the parent, so a scrolled composite passed in itself is not
        // returned.
        Composite parent = baseControl.getParent();
        while (parent != null) {
            if (parent instanceof SharedScrolledComposite)
                return (SharedScrolledComposite) parent;
            parent = parent.getParent();
        }
        return null;
    }
    
    /**
     * Clone a presentation descriptor, copying its properties.
     * @param d the source descriptor
     * @return a new copy of this descriptor
     */
    public static PresentationDescriptor cloneDescriptor(PresentationDescriptor d) {
    	// The properties map is copied entry by entry, so changes to the clone's properties do not
    	// affect the source.
    	PresentationDescriptor result = new PresentationDescriptor(
    			d.getParentSectionId(), d.getId(), d.getKind(), d.getLabel(), d.getDescription(), d.getAttributeId(), new HashMap<String,String>());
		// add all the properties of this descriptor
		for (Map.Entry<String, String> prop : d.getProperties().entrySet()) {
			result.getProperties().put(prop.getKey(),prop.getValue());
		}
		return result;
    }
    
    /**
     * Add attribute id dependencies to a presentation descriptor. The descriptor is always cloned.
     @param d the source descriptor
     @param attrId the new attributes ids to be added 
     @return a copy of the descriptor with additional dependencies added
    */
    public static PresentationDescriptor addDependencies(PresentationDescriptor d, String... attrId) {
    	Set<String> newDependencies = new HashSet<String>();
		// Existing dependencies are stored as one comma-separated string, with whitespace trimmed
		// from each entry.
		String deps = d.getProperties().get("attributeDependency"); //$NON-NLS-1$
		if (deps != null) {
			for (String dep : deps.split(",")) { //$NON-NLS-1$
				newDependencies.add(dep.trim());
			}
		}
		// The descriptor is cloned after the existing dependencies are read, so the caller's
		// descriptor is never changed.
		d = cloneDescriptor(d);
		for (String dep : attrId) {
			newDependencies.add(dep);
		}

		// update the descriptor with the new dependency list
		deps = ""; //$NON-NLS-1$
		// A set removes duplicate ids, but HashSet order is unspecified, so the order in the
		// joined string may vary.
		for (String i : newDependencies) {
			deps += ", " + i; //$NON-NLS-1$
		}
		// The property is only written when there is at least one dependency; otherwise whatever
		// the clone copied is kept.
		if (deps.startsWith(", ")) { //$NON-NLS-1$
			deps = deps.substring(2); // remove the ", "
			d.getProperties().put("attributeDependency", //$NON-NLS-1$
					deps);
		}
		return d;
    }
    
    /**
     * Get a list of presentation descriptors that are children of the given section
     * @param parentId the parent section id to look for children for
     * @param currentMap the map of all presentation descriptors
     * @return a list of all presentation descriptors that are children of a section with the given id
     */
	public static List<AbstractPresentationDescriptor> getPresentationChildren(
			String parentId,
			Map<String, List<AbstractPresentationDescriptor>> currentMap) {

		List<AbstractPresentationDescriptor> children = new ArrayList<AbstractPresentationDescriptor>();
		// A null id or a null map returns an empty, modifiable list rather than null.
		if (parentId == null || currentMap == null) {
			return children;
		}

		// find all children belonging to this parent section
		List<AbstractPresentationDescriptor> childrenList = currentMap.get(parentId);
		if (childrenList == null) {
			return children;
		}

		// create a copy of these children
		for (AbstractPresentationDescriptor d : childrenList) {
			// Only concrete PresentationDescriptors are kept; other descriptor kinds are filtered
			// out.
			if (d instanceof PresentationDescriptor) {
				children.add(d);
			}
		}
		return children;
	}

	/**
	 * Find a section parent for the given control
	 */
	public static Section findSection(Composite control) {
	    Composite curr = control;
	    // The search includes the given composite itself and returns null when no Section encloses
	    // it.
	    while (curr != null && !(curr instanceof Section)) {
	        curr = curr.getParent();
	    }
	    return (Section) curr;
	}

	/**
	 * Add the given action to the toolbar in the section containing the given control
	 */
	public static void addToolbarAction(Composite section,
	        FormToolkit formToolkit2, IAction action) {
	    ToolBarManager toolbar = getToolbar(section, formToolkit2);
	    if (toolbar == null)
	        return;
	    toolbar.add(action);
	    // A null background lets the toolbar inherit its parent's background.
	    toolbar.getControl().setBackground(null);
	    toolbar.update(true);
	}

	/**
	 * Get the link display composite from the section containing the given control
	 */
	public static Composite getLinkDisplayComposite(Composite section,
	        FormToolkit formToolkit2) {
	    ToolBarManager tbm = getToolbar(section, formToolkit2);
	    if (tbm == null)
	        return null;
	    Composite buttonContainer = tbm.getControl().getParent();
	    // The first Composite child of the toolbar's parent is the link composite that getToolbar
	    // creates first.
	    for (Control c : buttonContainer.getChildren()) {
	        if (c instanceof Composite) {
	            return (Composite) c;
	        }
	    }
	    return null;
	}

    public static ToolBarManager getToolbar(Composite section2,
            FormToolkit formToolkit2) {
        Section s = findSection(section2);
        if (s == null)
            return null;

        Control c = s.getTextClient();
        // The toolbar is cached on the section's text client under the "toolbar" key, so repeated
        // calls reuse it.
        if (c instanceof Composite) {
            Object o = ((Composite) c).getData("toolbar"); //$NON-NLS-1$
            if (o instanceof ToolBarManager) {
                return (ToolBarManager) o;
            }
        }

        // text area
        Composite area = new Composite(s, SWT.NONE) {
            @Override
            public void setBounds(int x, int y, int width, int height) {
                // The width is forced to stretch from x to the section's right edge, minus the
                // section margins, whatever width the layout offered.
                super.setBounds(x, y, ((ExpandableComposite) this.getParent()).getSize().x 
                        - x - ((ExpandableComposite) this.getParent()).marginWidth 
                        - ((ExpandableComposite) this.getParent()).titleBarTextMarginWidth,
                        height);
            }
        };
        area.setBackground(null);
        // Three columns: links on the left, a grabbing spacer in the middle, and the toolbar on
        // the right.
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        area.setLayout(layout);

        Composite linkComposite = new Composite(area, SWT.NONE);
        layout = new GridLayout(1, false);
        layout.marginWidth = 10;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.marginTop = 3;
        linkComposite.setLayout(layout);
        linkComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

        // The spacer takes up the extra width, which pushes the toolbar to the right edge.
        Label spacer = new Label(area, SWT.NONE);
        GridData spaceData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        spacer.setLayoutData(spaceData);
        // toolbar
        ToolBarManager tbm = new ToolBarManager(SWT.FLAT);
        Control tb = tbm.createControl(area);
        tb.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        formToolkit2.adapt(tb, false, false);
        tb.setBackground(null);

        // The manager is stored under the key that the lookup above checks.
        area.setData("toolbar", tbm); //$NON-NLS-1$
        s.setTextClient(area);

        return tbm;
    }

    /**
	 * An area with a border that surrounds a single line styled text.
	 * 
	 * @param parent
	 * @param toolkit
	 * @param colorStyle
	 * @return {border, innerArea}
	 */
	public static Composite[] singleLineStyledTextBorder(Composite parent,
            WorkItemEditorToolkit toolkit, int colorStyle) {
        ITeamFormData layoutData = ITeamFormData.SINGLE_LINE_STYLED_TEXT;
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        int marginHeight = 0;
        return styledTextBorder(parent, toolkit, layoutData, gridData,
                marginHeight, colorStyle);
    }

	/**
	 * An area with a border that surrounds a multi line styled text.
	 * 
	 * @param parent
	 * @param toolkit
	 * @param colorStyle
	 * @return {border, innerArea}
	 */
	public static Composite[] multiLineStyledTextBorder(Composite parent,
            WorkItemEditorToolkit toolkit, int colorStyle) {
        ITeamFormData layoutData = ITeamFormData.MULTI_LINE_STYLED_TEXT;
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        int marginHeight = BORDER_MARGIN_HEIGHT;
        return styledTextBorder(parent, toolkit, layoutData, gridData,
                marginHeight, colorStyle);
    }

	/**
	 * display a read only link at the Composite level
	 * 
	 * @param parent the composite on which we are adding the link
	 * @param toolkit the {@link WorkItemEditorToolkit}  involved in the process
	 * @return return the {@link Hyperlink} object containing the formatted link
	 */
	public static Hyperlink createReadOnlyLink(Composite parent,
            WorkItemEditorToolkit toolkit) {
        // Checked before the link composite is added, so this reflects only the existing children.
        boolean containerHasChildren = parent.getChildren().length > 0;

        // Composite is needed to enable cell merge. Otherwise, links are not
        // aligned to the left.
        Composite linkComposite = new Composite(parent, SWT.NONE);
        ((GridLayout) parent.getLayout()).numColumns++;

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        // we do not left ident when we insert a read-only control in a client
        // composite
        // if we do not put something at least, links slide to same column of the
        // combo box
        // it make the look & feel better
        if (containerHasChildren) {
            // Gives a 30-pixel indent beside existing controls.
            layout.marginWidth = 1;
            layout.marginWidth *= 30;
        }
        layout.horizontalSpacing = 0;

        linkComposite.setLayout(layout);
        GridData compositeLayoutData = new GridData(SWT.LEFT, SWT.BOTTOM, true, true);
        linkComposite.setLayoutData(compositeLayoutData);

        Hyperlink readOnlyLink = toolkit.createCustomHyperlink(linkComposite, Messages.WorkItemEditor_CLICK_TO_EDIT_IN_BROWSER, SWT.NULL);
        // Moving above null places the link first in its parent's drawing order.
        readOnlyLink.moveAbove(null);
        readOnlyLink.setBackground(null);
        readOnlyLink.setForeground(linkComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE));

        GridData linkLayoutData = GridDataFactory.copyData(compositeLayoutData);
        readOnlyLink.setLayoutData(linkLayoutData);
        // Common tooltip for all styles.
        readOnlyLink.setToolTipText(Messages.WorkItemEditor_UNSUPPORTED_TEXT_FORMATTING);

        addHyperlinkDecoration(readOnlyLink);
        return readOnlyLink;
    }

	public static void navigateToWebEditor(WorkItemWorkingCopy workingCopy, Shell shell) {

		if (workingCopy == null)
			return;

		WorkItemEditor editor = getWorkItemEditor(workingCopy, shell);

		// A new, unsaved work item with no changes has no id yet, so navigation is refused after
		// telling the user.
		if (editor != null && !editor.isDirty() && workingCopy.getWorkItem().isNewItem()) {
			MessageDialog md = new MessageDialog(shell, Messages.WorkItemEditor_SAVE_WORKITEM_BEFORE_NAVIGATING_TITLE, null, Messages.WorkItemEditor_SAVE_NEW_CLEAN_WORKITEM_BEFORE_NAVIGATING_MESSAGE, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
			switch (md.open()) {
			case 0: // OK
				return;
			default:
				return;
			}

		}
		// A new item with changes must be saved first. Navigation stops if the save is cancelled
		// or leaves the copy dirty.
		if (editor != null && editor.isDirty() && workingCopy.getWorkItem().isNewItem()) {
			MessageDialog md = new MessageDialog(shell, Messages.WorkItemEditor_SAVE_WORKITEM_BEFORE_NAVIGATING_TITLE, null, Messages.WorkItemEditor_SAVE_NEW_WORKITEM_BEFORE_NAVIGATING_MESSAGE, MessageDialog.CONFIRM, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
			switch (md.open()) {
			case 0: // OK
				try {
					editor.doSave(new NullProgressMonitor());
				} catch (OperationCanceledException e) {
					// do nothing
				}
				if (workingCopy.isDirty())
					return;
				break;
			default:
				return;
			}

		}
		// For an existing item with changes, the user may save, skip saving, or cancel.
		if (editor != null && editor.isDirty()) {
			String message = NLS.bind(Messages.WorkItemEditor_SAVE_WORKITEM_BEFORE_NAVIGATING_MESSAGE, editor.getPartName());
			MessageDialog md = new MessageDialog(shell, Messages.WorkItemEditor_SAVE_WORKITEM_BEFORE_NAVIGATING_TITLE, null, message, MessageDialog.QUESTION_WITH_CANCEL, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
			switch (md.open()) {
			case 0: // YES
				try {
					editor.doSave(new NullProgressMonitor());
				} catch (OperationCanceledException e) {
					// do nothing
				}
				if (workingCopy.isDirty())
					return;
				break;
			case 1: // NO
				break;
			default:
				return;
			}
		}
		// Perform navigation
		URI uri = URIService.createWorkItemURI(workingCopy.getTeamRepository(), workingCopy.getWorkItem().getId());
		if (uri != null) {
			try {
				// Opening falls back from the external browser, to the OS program launcher, to the
				// default hyperlink handler.
				PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(uri.toURL());
			} catch (Exception ex) {
				if (!Program.launch(uri.toString())) {
					// Fall back to the default hyperlink handler
					HyperlinkHandler handler = new DefaultHyperlinkHandler();
					handler.open2(uri, null, null);
				}
			}
		}
	}
	
	////////////////////////////////////////
	// Private
	////////////////////////////////////////
	
	/**
     * Creates a bordered container with an inner area for a styled text.
     * 
     * @param colorStyle
     *            Any value in {@link WorkItemEditorToolkit}
     * @return {border, innerArea}
     */
    private static Composite[] styledTextBorder(Composite parent,
            WorkItemEditorToolkit toolkit, ITeamFormData layoutData,
            GridData gridData, int marginHeight, int colorStyle) {
        Composite container = toolkit.createComposite(parent, SWT.NONE,
                colorStyle);
        TeamFormLayouts
                .setLayoutData(container, layoutData.addOffset(BORDER_MARGIN_WIDTH + MARGIN_LEFT, MARGIN_HEIGHT + marginHeight));
        GridLayout layout = new GridLayout();
        layout.marginWidth = BORDER_MARGIN_WIDTH;
        layout.marginHeight = BORDER_MARGIN_HEIGHT;
        container.setLayout(layout);
        toolkit.paintBordersFor(container);
        Composite border = toolkit.createComposite(container);
        border.setLayoutData(gridData);
        // The inner composite is marked so that the toolkit draws a text-style border around it.
        border.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginLeft = MARGIN_LEFT;
        layout.marginHeight = marginHeight;
        border.setLayout(layout);
        return new Composite[] { container, border };
    }

    /**
	 * Adds a decoration to the link that makes the editor user aware of unsupported features. In particular, it is
	 * unclear to the user why in rare cases, the link is not aligned to the beginning of the {@link Control} if
	 * the text exceeds multiple lines.
	 * 
	 * @param readOnlyLink
	 */
	private static void addHyperlinkDecoration(final Hyperlink readOnlyLink) {
	    final ControlDecoration controlDecoration = new ControlDecoration(readOnlyLink, SWT.CENTER | SWT.LEFT);
	    // The decoration starts hidden and appears only after the link's first move, so it is not
	    // drawn at a stale position.
	    controlDecoration.hide();
	    FieldDecoration decoration = FieldDecorationRegistry.getDefault().getFieldDecoration(
	            FieldDecorationRegistry.DEC_INFORMATION);
	
	    controlDecoration.setShowHover(true);
	    controlDecoration.setMarginWidth(5);
	    controlDecoration.setDescriptionText(Messages.WorkItemEditor_UNSUPPORTED_TEXT_FORMATTING);
	    controlDecoration.setImage(decoration.getImage());
	
	    // show the decoration once the link has been positioned
	    readOnlyLink.addControlListener(new ControlListener() {
	
	        @Override
	        public void controlMoved(ControlEvent e) {
	            controlDecoration.show();
	            // The listener removes itself, so the reveal happens only once.
	            readOnlyLink.removeControlListener(this);
	        }
	
	        @Override
	        public void controlResized(ControlEvent e) {
	            // do nothing
	        }
	    });
	
	    // hide and show the decoration together with the link
	    readOnlyLink.addListener(SWT.Hide, new Listener() {
	        @Override
	        public void handleEvent(Event event) {
	            controlDecoration.hide();
	        }
	    });
	
	    readOnlyLink.addListener(SWT.Show, new Listener() {
	        @Override
	        public void handleEvent(Event event) {
	            controlDecoration.show();
	        }
	    });
	}

	private static WorkItemEditor getWorkItemEditor(WorkItemWorkingCopy workingCopy, Shell shell) {
		if (workingCopy == null)
			return null;

		IWorkItemHandle handle = workingCopy.getWorkItem();
		if (handle == null)
			return null;

		// loadAdapter may activate a plug-in to provide the adapter.
		IEditorInput editorInput = (IEditorInput) Platform.getAdapterManager().loadAdapter(handle, IEditorInput.class.getName());
		if (editorInput == null)
			return null;

		IWorkbenchPage page = Util.getWorkbenchPage(shell);
		IEditorPart editor = page == null ? null : page.findEditor(editorInput);
		// This cast assumes that any editor open for a work item input is a WorkItemEditor.
		return (WorkItemEditor) editor;
	}

	/**
     * Context provider for a work item.
     */
    private static class TextContextProvider extends ContextProvider implements IWorkItemLinkDetectorContextProvider {

        private final IWorkItem fWorkItem;

        public TextContextProvider(ContextProvider parent, IWorkItem workItem) {
            super(parent);
            fWorkItem = workItem;
        }

        @Override
        public URIReference getContext() {
            // An id that is not positive, as with an unsaved item, shows as an empty id.
            String id = fWorkItem.getId() > 0 ? String.valueOf(fWorkItem.getId()) : ""; //$NON-NLS-1$
            URIReference ref = new URIReference(Messages.Util_WORK_ITEM, 
            		NLS.bind(Messages.Util_WORK_ITEM_ID, id),
            		Location.itemLocation(fWorkItem, ((ITeamRepository) fWorkItem.getOrigin()).getRepositoryURI()).toAbsoluteUri());
            return ref;
        }

        @Override
        public IProjectAreaHandle getProjectArea() {
            return fWorkItem.getProjectArea();
        }
    }
}
