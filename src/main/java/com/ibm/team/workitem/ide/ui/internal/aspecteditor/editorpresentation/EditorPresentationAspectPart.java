/*
 * Edits the layout of an editor presentation as a tree of tabs, the sections in each tab and the
 * presentations in each section, all held in one shared map from an element id to its ordered
 * child descriptors. setRequiredListsAndMaps installs that map with the id lists, tab layouts and
 * attributes, and rebuilds the caches of which editors use each tab and which tabs use each
 * section. setInput then picks the editor to show. The content provider reads the map on demand
 * and records each child's parent in fParents, and moves, drops, duplicates and removals all rely
 * on it. Changes to a shared tab or section first ask whether to unlock the sharing or copy the
 * element; accepted changes edit the map in place, mark the tracker dirty and refresh the tree.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.AttributeTypePresentationIdBindingManager;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.AddCustomAttributeWizard;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.IProcessConfigurationDataProvider;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorTabs;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.KindAttributeDescriptor;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationsManager;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EditorPresentationAspectPart extends TeamFormPart {

    /**
     * Key looked up in the current theme's color registry by getCellForeground. It colors entries
     * that sit inside a shared container the user has unlocked.
     */
    private static final String SHAREDUNLOCKED_COLOR = "com.ibm.team.workitem.ide.ui.SHAREDUNLOCKED"; //$NON-NLS-1$

    /**
     * Shared model from an element id to its ordered children: an editor id maps to tabs, a tab id
     * to sections, and a section id to presentations. The caller's map is kept by reference, so
     * every add, move and remove here changes the caller's data directly. Because lists are keyed
     * by id, two tabs that reuse one section id see the same child list.
     */
    private Map<String, List<AbstractPresentationDescriptor>> fPresentationsMap;
    /**
     * For each section id, the set of tab descriptors that contain it. isAShared treats a section
     * as shared when this set holds more than one tab. The whole map is replaced by
     * initializeDependencyCache.
     */
    private Map<String, Set<TabDescriptor>> fSectionDependencyCache = new HashMap<String, Set<TabDescriptor>>();
    /**
     * For each tab id, the set of editor ids whose tab lists contain it. A tab is shared when more
     * than one editor uses it.
     */
    private Map<String, Set<String>> fEditorDependencyCache = new HashMap<String, Set<String>>();
    /**
     * Ids of sections whose sharing the user unlocked, so presentations inside them no longer
     * trigger the shared-section dialog. unlockASharing fills it for a section, unlockInSharing
     * for a presentation, keyed by the section id in both cases.
     */
    private Set<String> fUnlockedPresentations = new HashSet<String>();
    /**
     * Ids of tabs whose sharing the user unlocked, so sections inside them no longer trigger the
     * shared-tab dialog.
     */
    private Set<String> fUnlockedSections = new HashSet<String>();
    private TreeViewer fPresentationViewer;

    /**
     * Editor presentation given to setInput, or null when the input was of another type. With
     * null, updateEnablement disables the tree and the tab, header and id buttons.
     */
    private EditorPresentation fEPresentation;
    /**
     * Receives every modification notice through setDirty.
     */
    private IDirtyStateTracker fTracker;

    /**
     * Maps a section to its tab and a presentation to its section. It is filled lazily by the
     * content provider's getChildren, so it only knows parents of elements whose container the
     * viewer has asked for children. Tabs get no entry, and getSiblingEntries treats a descriptor
     * without an entry as a tab of the current editor. A section object listed in two tabs keeps
     * whichever parent getChildren recorded last.
     */
    Map<AbstractPresentationDescriptor, AbstractPresentationDescriptor> fParents = new HashMap<AbstractPresentationDescriptor, AbstractPresentationDescriptor>();
    /**
     * Placeholder put first in every combo's value set to stand for no choice.
     */
    static final String NONE = Messages.EditorPresentationAspectPart_NONE;
    /**
     * Used as the properties table's column headings, as the column property names the cell
     * modifier compares, and as the key and value of the placeholder row that the + button adds.
     */
    private static final String KEY_LABEL = Messages.EditorPresentationAspectPart_KEY_LABEL;
    private static final String VALUE_LABEL = Messages.EditorPresentationAspectPart_VALUE_LABEL;
    /**
     * Local resource registry handed to every dialog; disposed and cleared in dispose.
     */
    ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    /**
     * Attributes offered in presentation dialogs: a new list built from the input with state,
     * resolution and start date left out. openAddAttributeDialog appends newly created custom
     * attributes.
     */
    private List<EditorPresentation.Attribute> fAttributes;
    /**
     * All known section ids, passed to dialogs for choosing an existing section and for checking
     * new ids. Created and duplicated section ids are appended here.
     */
    private List<String> fSectionIds;
    /**
     * All known tab ids, extended by created and duplicated tabs and by addHeader, and shrunk only
     * when a header tab is removed.
     */
    private List<String> fTabIds;
    /**
     * Tab id to layout id. A tab is the header tab exactly when its layout is "internalHeader",
     * and the layout also decides which slots a section in that tab may use.
     */
    private Map<String, String> fTabLayouts;
    private Button fAddTab;
    /**
     * Every editor id whose tabs feed the dependency caches when they are rebuilt.
     */
    private List<String> fEditorIds;
    /**
     * fShowIds is switched on while dialogs are open and fIdToggle follows the Show IDs check box.
     * showIds() is true when either is set, so closing a dialog does not turn off ids the user
     * asked for.
     */
    private boolean fShowIds;
    private boolean fIdToggle;
    private Button fIdToobleButton;
    private Button fAddHeader;
    /**
     * Supplies the process item, whose origin is the repository used by getKinds, and the
     * configuration data read by openAddAttributeDialog.
     */
    private IProcessConfigurationDataProvider fProcessProvider;

    /**
     * Drop operation of the current drag, 1 (copy) or 2 (move). It's 2 by default.
     */
    private int fEventDetail = 2;

    /**
     * Stores references only. The tree is built later by createContent, and the model arrives
     * through setRequiredListsAndMaps, which must run before setInput gives the viewer an editor
     * to show.
     */
    EditorPresentationAspectPart(IDirtyStateTracker tracker, IProcessConfigurationDataProvider processProvider) {
        fTracker = tracker;
        fProcessProvider = processProvider;
    }

    /**
     * Every accepted change to the map or a descriptor ends here, so the surrounding editor knows
     * it has unsaved work.
     */
    private void setDirty() {
        fTracker.setDirty();
    }

    /**
     * Returns the live cache rather than a copy, so changes made through it affect isAShared and
     * the dialogs here.
     */
    public Map<String, Set<String>> getEditorDependencyCache() {
        return fEditorDependencyCache;
    }

    public Map<String, Set<TabDescriptor>> getSectionDependencyCache() {
        return fSectionDependencyCache;
    }

    /**
     * Returns the shared model map itself.
     */
    public Map<String, List<AbstractPresentationDescriptor>> getPresentationsMap() {
        return fPresentationsMap;
    }

    /**
     * Builds a two-column grid with no margins: the tree area fills the left and grows, while the
     * button column keeps its natural width at the top right.
     */
    public void createContent(Composite parent) {
        // Set the layout so that the viewer margins match that of the normal form
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        parent.setLayout(layout);

        // Composite for viewer on the left and buttonBar on the right
        FormToolkit toolkit = this.getSite().getToolkit();
        Composite viewer = toolkit.createComposite(parent, SWT.NONE);
        viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite buttonBar = toolkit.createComposite(parent, SWT.NONE);
        GridData data = new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
        buttonBar.setLayoutData(data);

        // createViewer has to run before the listener setup below, because those calls attach to
        // the tree and the viewer that it creates.
        createViewer(viewer, buttonBar);

        addDragAndDropSupport();
        addMouseListenerSupport();
        addKeyListenerSupport();
    }

    /*
     * Check if the kind is appropriate for the given Attribute
     */
    static IStatus isValid(String kind, EditorPresentation.Attribute attribute) {
        // With both a kind and an attribute, the attribute's type is first checked against the
        // types the kind supports; then, if that passes, an INFO status is returned when the kind
        // needs no attribute at all. Example: a kind supports types A and B, with B deprecated; an
        // attribute of type B ends with supported and deprecated both true, so the result is a
        // WARNING that lists only A.
        if (kind != null && attribute != null) {
            List<KindAttributeDescriptor> supportedTypeDesc = PresentationsManager.getAttributeTypes(kind);

            // An empty list of supported types puts no restriction on the attribute's type, so
            // only the needs-attribute check below applies.
            if (!supportedTypeDesc.isEmpty()) {
                boolean supported = false;
                boolean deprecated = false;
                // The loop does not stop at the first match, so if several descriptors match the
                // attribute type, the deprecation flag of the last matching one decides.
                for (Iterator iterator = supportedTypeDesc.iterator(); iterator.hasNext();) {
                    KindAttributeDescriptor desc = (KindAttributeDescriptor) iterator.next();
                    // get the description for the given kind that matches the type of the given attribute
                    if (PresentationsManager.isValidForAttribute(desc.getAttributeType(), attribute.getAttributeType())) {
                        // the kind specifies the given attribute
                        supported = true;
                        // remember whether it is deprecated
                        deprecated = desc.isDeprecated();
                    }
                }
                // An unsupported type gives ERROR, while a supported but deprecated one gives
                // WARNING; the message names the kind, the attribute, its type and the
                // non-deprecated type names.
                if (!supported || deprecated) {
                    String attributeTypeNames = getSupportedTypeNames(supportedTypeDesc);
                    String name = PresentationsManager.getDisplayName(kind);
                    String message = NLS
                            .bind(
                                    Messages.EditorPresentationAspectPart_KIND_DOES_NOT_SUPPORT_ATTRIBUTE,
                                    name, new Object[] { attribute
                                            .getDisplayName(), attribute
                                            .getAttributeType(),
                                            attributeTypeNames });
                    return new Status(!supported ? IStatus.ERROR
                            : IStatus.WARNING, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                            message);
                }
            }
            // It is valid to use the kind. Make sure the kind does not need an attribute
            if (!PresentationsManager.needsAttribute(kind)) {
                // Reached only when the type check passed or was skipped; the INFO status tells
                // the user that the chosen kind does not need an attribute.
                String name = PresentationsManager.getDisplayName(kind);
                return new Status(
                        IStatus.INFO,
                        "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                        NLS
                                .bind(
                                        Messages.EditorPresentationAspectPart_KIND_DOES_NOT_NEED_ATTRIBUTE,
                                        name, new Object[0]));
            }
        }
        // With no kind, an attribute whose type has a default kind bound to it only gets an INFO
        // naming that default. Without a default, the result is an ERROR listing every kind that
        // can present the attribute's type.
        if (kind == null && attribute != null) {
            // use the default kind bound to the attribute type, if there is one
            String aKind = AttributeTypePresentationIdBindingManager.getAttributeTypePresentationId(attribute
                    .getAttributeType());
            if (aKind != null) {
                String name = PresentationsManager.getDisplayName(aKind);
                return new Status(
                        IStatus.INFO,
                        "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                        NLS
                                .bind(
                                        Messages.EditorPresentationAspectPart_ATTRIBUTE_USES_DEFAULT_KIND,
                                        attribute.getDisplayName(), new Object[] { name }));
            }
            Map<String, KindAttributeDescriptor> possibleKinds = PresentationsManager.getPossibleKinds(attribute
                    .getAttributeType());
            // The first kind name starts the text, and each later one is folded into it through
            // the localized list pattern, so the separators follow the message bundle.
            String kindNames = ""; //$NON-NLS-1$
            for (KindAttributeDescriptor k : possibleKinds.values()) {
                if (!kindNames.equals("")) { //$NON-NLS-1$
                    kindNames = NLS.bind(Messages.EditorPresentationAspectPart_LIST_POSSIBLE_KINDS, kindNames,
                            new Object[] { k.getPresentationName() });
                } else {
                    kindNames = k.getPresentationName();
                }
            }
            String message = NLS
                    .bind(Messages.EditorPresentationAspectPart_ATTRIBUTE_NO_DEFAULT_KIND, attribute
                            .getDisplayName(), new Object[] { kindNames });
            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", message); //$NON-NLS-1$
        }
        // A kind without an attribute is an ERROR only when the kind requires one; otherwise it
        // falls through to OK.
        if (kind != null && attribute == null) {
            if (PresentationsManager.needsAttribute(kind)) {

                String name = PresentationsManager.getDisplayName(kind);
                List<KindAttributeDescriptor> supportedTypeDesc = PresentationsManager.getAttributeTypes(kind);
                String attributeTypeNames = getSupportedTypeNames(supportedTypeDesc);
                String message = NLS.bind(Messages.EditorPresentationAspectPart_KIND_NEEDS_ATTRIBUTE_OF_TYPE, name,
                        new Object[] { attributeTypeNames });
                return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", message); //$NON-NLS-1$
            }
        }
        // Also reached when both the kind and the attribute are null.
        return Status.OK_STATUS;
    }

    private static String getSupportedTypeNames(Collection<KindAttributeDescriptor> supportedTypeDesc) {
        // Joins the type names of the non-deprecated descriptors, the first name as is and each
        // later one through the localized list pattern. The result is empty when the collection is
        // empty or every descriptor is deprecated.
        String attributeTypeNames = ""; //$NON-NLS-1$
        for (KindAttributeDescriptor desc : supportedTypeDesc) {
            if (!desc.isDeprecated()) {
                if (!attributeTypeNames.equals("")) { //$NON-NLS-1$
                    attributeTypeNames = NLS.bind(Messages.EditorPresentationAspectPart_LIST_ATTRIBUTE_NAMES,
                            attributeTypeNames, new Object[] { desc.getAttributeType(), });
                } else {
                    attributeTypeNames = desc.getAttributeType();
                }
            }
        }
        return attributeTypeNames;
    }

    /**
     * Selects and reveals the given tree path; before createContent has built the viewer the call
     * does nothing.
     */
    public void select(TreeSelection selection) {
        if (fPresentationViewer != null) {
            fPresentationViewer.setSelection(selection, true);
        }
    }

    /**
     * Creates the tree, its content provider and tooltips, the button column with its listeners,
     * and the context menu. It ends by setting the initial enablement and id display.
     */
    private void createViewer(Composite viewer, Composite buttonBar) {
        FormToolkit toolkit = this.getSite().getToolkit();

        // Set the layout so that the viewer margins match that of the normal form
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        viewer.setLayout(layout);

        // MULTI lets Remove act on several rows at once; most other actions require exactly one
        // selected row.
        Tree t = new Tree(viewer, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Sizes the tree by its row height: at least 6 rows, 12 rows preferred.
        data.minimumHeight = t.getItemHeight() * 6;
        data.heightHint = t.getItemHeight() * 12;
        t.setLayoutData(data);

        // Names the tree control itself (CHILDID_SELF) for assistive technologies; individual
        // items are left alone.
        t.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF) {
                    e.result = Messages.EditorPresentationAspectEditor_EDITOR_PRESENTATION;
                }
            }
        });

        fPresentationViewer = new TreeViewer(t);
        fPresentationViewer.setLabelProvider(new EditorPresentationAspectPartCellLabelProvider(this));
        // Children are looked up by element id in fPresentationsMap on every call, so after a
        // refresh the tree mirrors the map. Each lookup also stores the parent of every returned
        // child in fParents, which is how the rest of this class finds parents.
        fPresentationViewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getChildren(Object parentElement) {
                // A tab's children are the SectionDescriptor entries of its list; entries of other
                // types are skipped.
                if (parentElement instanceof TabDescriptor) {
                    TabDescriptor desc = (TabDescriptor) parentElement;
                    List<SectionDescriptor> children = new ArrayList<SectionDescriptor>();
                    List<AbstractPresentationDescriptor> list = fPresentationsMap.get(desc.getElementId());
                    if (list != null) {
                        for (AbstractPresentationDescriptor d : list) {
                            if (d instanceof SectionDescriptor) {
                                // A section object listed in several tabs is remapped to whichever
                                // tab was asked for its children last.
                                children.add((SectionDescriptor) d);
                                // keep parent for section descriptor
                                fParents.put(d, desc);
                            }
                        }
                    }
                    return children.toArray();
                } else if (parentElement instanceof SectionDescriptor) {
                    // A section's children are the PresentationDescriptor entries of its list.
                    SectionDescriptor desc = (SectionDescriptor) parentElement;
                    List<PresentationDescriptor> children = new ArrayList<PresentationDescriptor>();
                    List<AbstractPresentationDescriptor> list = fPresentationsMap.get(desc.getElementId());
                    if (list != null) {
                        for (AbstractPresentationDescriptor d : list) {
                            if (d instanceof PresentationDescriptor) {
                                children.add((PresentationDescriptor) d);
                                // keep parent for presentation descriptor
                                fParents.put(d, desc);
                            }
                        }
                    }
                    return children.toArray();
                }
                return new Object[0];
            }

            // Parents are tracked in fParents instead, so the viewer receives no parent from here.
            public Object getParent(Object element) {
                return null;
            }

            // Decides by building the child array, which records the children's parents in
            // fParents as a side effect.
            public boolean hasChildren(Object element) {
                if (getChildren(element).length > 0) {
                    return true;
                }
                return false;
            }

            // Roots are the TabDescriptor entries listed under the current editor's identifier, so
            // fEPresentation must be set whenever the viewer has input.
            public Object[] getElements(Object inputElement) {
                List<TabDescriptor> elements = new ArrayList<TabDescriptor>();
                List<AbstractPresentationDescriptor> list = fPresentationsMap.get(fEPresentation.getIdentifier());
                if (list != null) {
                    for (AbstractPresentationDescriptor d : list) {
                        if (d instanceof TabDescriptor) {
                            elements.add((TabDescriptor) d);
                        }
                    }
                }
                // With no tabs yet, focus moves to the Add Header button. asyncExec runs this
                // after the viewer finishes its current update.
                if (elements.size() == 0) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            fAddHeader.setFocus();
                        }
                    });
                }
                return elements.toArray();
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        // Tooltips appear only over presentation rows and show the isValid message when it is an
        // ERROR or WARNING; INFO and OK results show nothing.
        new TooltipSupport(fPresentationViewer.getControl(), false, false) {
            @Override
            protected Object mapElement(int x, int y) {
                TreeItem item = fPresentationViewer.getTree().getItem(new Point(x, y));
                if (item != null) {
                    Object data = item.getData();
                    if (data instanceof PresentationDescriptor) {
                        return data;
                    }
                }
                return null;
            }

            @Override
            protected String getMarkup(Object element, boolean isFocus) {
                // The presentation's attribute is resolved through findAttribute, so an attribute
                // missing from fAttributes is validated as no attribute at all.
                if (element instanceof PresentationDescriptor) {
                    IStatus status = isValid(((PresentationDescriptor) element).getKind(), findAttribute((PresentationDescriptor) element));
                    if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.WARNING) {
                        return status.getMessage();
                    }
                }
                return null;
            }
        };
        layout = new GridLayout();
        buttonBar.setLayout(layout);

        // Every button starts disabled, and the selection listener below enables each one for
        // suitable selections.
        final Button editEntry = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_EDIT, SWT.FLAT);
        editEntry.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        editEntry.setEnabled(false);
        editEntry.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editEntry();
            }

        });
        // Spacer between the edit button and the add group; later fillers separate the duplicate
        // and remove group and the move buttons.
        AspectEditorUtil.createFiller(buttonBar, toolkit, 0);
        final Button addPresentation = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_ADD_PRESENTATION,
                SWT.FLAT);
        addPresentation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        addPresentation.setEnabled(false);
        addPresentation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addPresentation();
            }

        });
        final Button addSection = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_ADD_SECTION,
                SWT.FLAT);
        addSection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        addSection.setEnabled(false);
        addSection.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addSection();
            }

        });

        // Kept in fields because updateEnablement and the add or remove of a header change their
        // state outside the selection listener.
        this.fAddTab = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_ADD_TAB, SWT.FLAT);
        fAddTab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fAddTab.setEnabled(false);
        fAddTab.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addTab();
            }
        });
        this.fAddHeader = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_ADD_HEADER, SWT.FLAT);
        fAddHeader.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fAddHeader.setEnabled(false);
        fAddHeader.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addHeader();
            }
        });
        AspectEditorUtil.createFiller(buttonBar, toolkit, 0);
        final Button duplicateEntry = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_DUPLICATE,
                SWT.FLAT);
        duplicateEntry.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        duplicateEntry.setEnabled(false);
        duplicateEntry.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                duplicateEntry(false);
            }

        });

        final Button removeEntry = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_REMOVE,
                SWT.FLAT);
        removeEntry.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        removeEntry.setEnabled(false);
        removeEntry.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                removeEntry();
            }

        });
        AspectEditorUtil.createFiller(buttonBar, toolkit, 6);
        final Button moveUpButton = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_MOVE_UP,
                SWT.FLAT);
        moveUpButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        moveUpButton.setEnabled(false);
        final Button moveDownButton = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_MOVE_DOWN,
                SWT.FLAT);
        moveDownButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        moveDownButton.setEnabled(false);
        // Acts only when the first selected element is a descriptor. After moving it marks the
        // part dirty and recomputes both move buttons, since the new position changes which moves
        // are possible.
        moveUpButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (fPresentationViewer.getSelection() instanceof IStructuredSelection) {
                    IStructuredSelection selection = (IStructuredSelection) fPresentationViewer.getSelection();
                    Object o = selection.getFirstElement();
                    if (o instanceof AbstractPresentationDescriptor) {
                        moveSelectedItemsUpOrDownOne(true);
                        setDirty();
                        updateMoveButtons(moveUpButton, moveDownButton);
                    }
                }
            }

        });
        moveDownButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (fPresentationViewer.getSelection() instanceof IStructuredSelection) {
                    IStructuredSelection selection = (IStructuredSelection) fPresentationViewer.getSelection();
                    Object o = selection.getFirstElement();
                    if (o instanceof AbstractPresentationDescriptor) {
                        moveSelectedItemsUpOrDownOne(false);
                        setDirty();
                        updateMoveButtons(moveUpButton, moveDownButton);
                    }
                }
            }

        });
        // The check box stores the user's choice in fIdToggle and refreshes the tree so every
        // label is recomputed.
        this.fIdToobleButton = toolkit.createButton(buttonBar, Messages.EditorPresentationAspectPart_SHOW_IDS, SWT.CHECK);
        fIdToobleButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        fIdToobleButton.setEnabled(false);
        fIdToobleButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fIdToggle = fIdToobleButton.getSelection();
                fPresentationViewer.refresh();
            }
        });

        // Recomputes every button on each selection change. Remove needs a non-empty selection,
        // and Edit needs exactly one row that is not the header tab.
        fPresentationViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                removeEntry.setEnabled(!fPresentationViewer.getSelection().isEmpty());
                boolean isHeaderTab =false;
                if( ((IStructuredSelection)fPresentationViewer.getSelection()).size() == 1
                        && ((IStructuredSelection)fPresentationViewer.getSelection()).getFirstElement() instanceof TabDescriptor){
                    if(isHeaderTab((AbstractPresentationDescriptor)((IStructuredSelection)fPresentationViewer.getSelection()).getFirstElement())){
                        isHeaderTab = true;
                    }
                }
                // Edit uses the size of the selection; Add Presentation and Add Section rely on
                // their own single-selection checks.
                editEntry.setEnabled(!isHeaderTab && ((IStructuredSelection)fPresentationViewer.getSelection()).size() == 1);
                addPresentation.setEnabled(validAddPresentationSelection());
                boolean isHeaderSection = false;
                if( ((IStructuredSelection)fPresentationViewer.getSelection()).size() == 1
                        && ((IStructuredSelection)fPresentationViewer.getSelection()).getFirstElement() instanceof SectionDescriptor ){
                    // The header-section check reads the section's parent from fParents, so it
                    // depends on the tab having been expanded.
                    if(isHeaderTab(fParents.get(((IStructuredSelection)fPresentationViewer.getSelection()).getFirstElement()))){
                        isHeaderSection = true;
                    }
                }

                addSection.setEnabled(validAddSectionSelection());
                // Duplicate needs a single tab or section; it is refused for the header tab, and
                // for a header section unless that section is shared.
                duplicateEntry.setEnabled(
                        (!isHeaderSection || isAShared((AbstractPresentationDescriptor)((IStructuredSelection)fPresentationViewer.getSelection()).getFirstElement()))
                        && !isHeaderTab && validDuplicateSelection());
                updateMoveButtons(moveUpButton, moveDownButton);
            }
        });
        // Double-click opens the editor for a single selection, except on the header tab, for
        // which no edit dialog is opened.
        fPresentationViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                if (((IStructuredSelection) fPresentationViewer.getSelection()).size() == 1) {
                    if (isHeaderTab((AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer
                            .getSelection()).getFirstElement())) {
                        return;
                    }
                    editEntry();
                }
            }
        });
        // Sets the initial enablement before any input exists; showIds(false) also syncs the check
        // box and refreshes the tree.
        updateEnablement();
        showIds(false);
        createContextMenu();
    }

    /**
     * The menu is emptied and rebuilt each time it opens (setRemoveAllWhenShown), applying the
     * same rules as the buttons to the current selection.
     */
    private void createContextMenu() {
        final MenuManager contextMenuMgr = new MenuManager(
                "#PopupMenu"); //$NON-NLS-1$
        contextMenuMgr.setRemoveAllWhenShown(true);

        contextMenuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                IStructuredSelection selection = (IStructuredSelection) fPresentationViewer
                        .getSelection();
                boolean isHeaderTab = false;

                if (selection.size() == 1
                        && selection.getFirstElement() instanceof TabDescriptor) {
                    if (isHeaderTab((AbstractPresentationDescriptor) selection
                            .getFirstElement())) {
                        isHeaderTab = true;
                    }
                }
                // Edit is offered under the same condition as the Edit button: one selected row
                // that is not the header tab.
                if (!isHeaderTab && selection.size() == 1) {
                    Action edit = new Action(
                            Messages.EditorPresentationAspectPart_EDIT) {
                        @Override
                        public void run() {
                            editEntry();
                        }
                    };
                    contextMenuMgr.add(edit);
                    contextMenuMgr.add(new Separator());
                }
                if (validAddPresentationSelection()) {
                    Action addPresentation = new Action(
                            Messages.EditorPresentationAspectPart_ADD_PRESENTATION) {
                        @Override
                        public void run() {
                            addPresentation();
                        }
                    };
                    contextMenuMgr.add(addPresentation);
                }
                if (validAddSectionSelection()) {
                    Action addSection = new Action(
                            Messages.EditorPresentationAspectPart_ADD_SECTION) {
                        @Override
                        public void run() {
                            addSection();
                        }
                    };
                    contextMenuMgr.add(addSection);
                }
                // Add Tab is always offered, even without input.
                Action addTab = new Action(
                        Messages.EditorPresentationAspectPart_ADD_TAB) {
                    @Override
                    public void run() {
                        addTab();
                    }
                };
                contextMenuMgr.add(addTab);
                // Add Header is offered only when the current editor's tab list holds no header
                // tab, mirroring updateEnablement.
                boolean hasHeader = false;
                if (fEPresentation != null
                        && fPresentationsMap.get(fEPresentation
                                .getIdentifier()) != null) {
                    for (AbstractPresentationDescriptor desc : fPresentationsMap
                            .get(fEPresentation.getIdentifier())) {
                        if (isHeaderTab(desc)) {
                            hasHeader = true;
                            break;
                        }
                    }
                }
                if (!hasHeader) {
                    Action addHeader = new Action(
                            Messages.EditorPresentationAspectPart_ADD_HEADER) {
                        @Override
                        public void run() {
                            addHeader();
                        }
                    };
                    contextMenuMgr.add(addHeader);
                }
                contextMenuMgr.add(new Separator());

                boolean isHeaderSection = false;
                if (selection.size() == 1
                        && selection.getFirstElement() instanceof SectionDescriptor) {
                    if (isHeaderTab(fParents.get(selection.getFirstElement()))) {
                        isHeaderSection = true;
                    }
                }
                if ((!isHeaderSection || isAShared((AbstractPresentationDescriptor) selection
                        .getFirstElement())) && !isHeaderTab
                        && validDuplicateSelection()) {
                    Action duplicate = new Action(
                            Messages.EditorPresentationAspectPart_DUPLICATE) {
                        @Override
                        public void run() {
                            duplicateEntry(false);
                        }
                    };
                    contextMenuMgr.add(duplicate);
                }

                if (!selection.isEmpty()) {
                    Action remove = new Action(
                            Messages.EditorPresentationAspectPart_REMOVE) {
                        @Override
                        public void run() {
                            removeEntry();
                        }
                    };
                    contextMenuMgr.add(remove);
                }
            }
        });
        fPresentationViewer.getTree().setMenu(
                contextMenuMgr.createContextMenu(fPresentationViewer.getControl()));
    }

    /**
     * Sets the dialog-driven flag, puts the combined state into the check box and refreshes so
     * labels follow it.
     */
    private void showIds(boolean show) {
        fShowIds = show;
        fIdToobleButton.setSelection(showIds());
        fPresentationViewer.refresh();
    }

    /**
     * True while a dialog needs ids shown or the user has turned them on.
     */
    final boolean showIds() {
        if (fShowIds || fIdToggle) {
            return true;
        }
        return false;
    }

    /**
     * Header detection uses the tab's layout stored in fTabLayouts rather than its id. A null or
     * non-tab descriptor gives false, and fTabLayouts must already be set.
     */
    final boolean isHeaderTab(AbstractPresentationDescriptor desc) {
        if (desc instanceof TabDescriptor
                && "internalHeader".equals(fTabLayouts.get(desc //$NON-NLS-1$
                        .getElementId()))) {
            return true;
        }
        return false;
    }

    /**
     * Also true for a section whose recorded parent is the header tab; a section whose parent has
     * not yet been recorded in fParents counts as ordinary.
     */
    private boolean isHeaderTabOrSectionOfHeaderTab(
            AbstractPresentationDescriptor desc) {
        if (desc instanceof TabDescriptor && isHeaderTab(desc)) {
            return true;
        }
        if (desc instanceof SectionDescriptor
                && isHeaderTab(fParents.get(desc))) {
            return true;
        }
        return false;
    }

    /**
     * Duplicate sections and tabs
     */
    private boolean validDuplicateSelection() {
        // Only exactly one tab or section can be duplicated; presentations and multiple selections
        // are refused.
        if (((IStructuredSelection) fPresentationViewer.getSelection()).size() != 1) {
            return false;
        }
        Object entry = ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();
        if (!(entry instanceof SectionDescriptor) && !(entry instanceof TabDescriptor)) {
            return false;
        }
        return true;
    }

    /**
     * Add presentation
     * select sections or presentations
     */
    private boolean validAddPresentationSelection() {
        // Needs exactly one section, to add into it, or one presentation, to add a new one right
        // after it within its section.
        if (((IStructuredSelection) fPresentationViewer.getSelection()).size() != 1) {
            return false;
        }
        Object entry = ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();
        if (!(entry instanceof PresentationDescriptor) && !(entry instanceof SectionDescriptor)) {
            return false;
        }
        return true;
    }

    /**
     * Add section
     * select tabs that are not headers and headers that don't have sections
     */
    private boolean validAddSectionSelection() {
        if (((IStructuredSelection) fPresentationViewer.getSelection()).size() != 1) {
            return false;
        }
        Object entry = ((IStructuredSelection) fPresentationViewer.getSelection()).getFirstElement();
        // An ordinary tab always qualifies, while the header tab qualifies only while its list is
        // missing or empty. Example: a header tab holding one section gives false.
        if (entry instanceof TabDescriptor && (!isHeaderTab((AbstractPresentationDescriptor) entry) ||(fPresentationsMap.get(((TabDescriptor) entry)
                .getElementId()) == null || fPresentationsMap.get(((TabDescriptor) entry).getElementId()).isEmpty()))) {
            return true;
        }
        return false;
    }

    /**
     * A section is shared when more than one tab lists it, and a tab when more than one editor
     * lists it. The cache must already hold an entry for the id; initializeEditorDependency,
     * addSection, addTab, addHeader and the duplicate paths create these entries.
     */
    final boolean isAShared(AbstractPresentationDescriptor desc) {
            if (desc instanceof SectionDescriptor) {
                if (fSectionDependencyCache.get(desc.getElementId()).size() > 1) {
                    return true;
                }
                return false;
            } else if (desc instanceof TabDescriptor) {
                if (fEditorDependencyCache.get(desc.getElementId()).size() > 1) {
                    return true;
                }
                return false;
            }
            return false;
    }

    /**
     * Answers whether the element lies inside a shared container: a presentation inside a shared
     * section, or a presentation or section inside a shared tab. Depends on fParents holding the
     * parents involved.
     */
    private boolean isInShared(AbstractPresentationDescriptor desc) {
            if (desc instanceof PresentationDescriptor) {
                AbstractPresentationDescriptor section = fParents.get(desc);
                if (fSectionDependencyCache.get(section.getElementId()).size() > 1) {
                    return true;
                }
                // A presentation whose own section is not shared is then judged by the section's
                // tab.
                desc = section;
            }
            if (desc instanceof SectionDescriptor) {
                AbstractPresentationDescriptor p = fParents.get(desc);
                if (fEditorDependencyCache.get(p.getElementId()).size() > 1) {
                    return true;
                }
                return false;
            }
            return false;
    }

    /**
     * Answers whether the element's container was unlocked: a presentation by its section's id in
     * fUnlockedPresentations, a section by its tab's id in fUnlockedSections. Tabs always give
     * false.
     */
    private boolean isInUnlocked(AbstractPresentationDescriptor desc) {
        if (desc instanceof PresentationDescriptor) {
            return fUnlockedPresentations.contains(fParents.get(desc).getElementId());
        } else if (desc instanceof SectionDescriptor) {
            return fUnlockedSections.contains(fParents.get(desc).getElementId());
        }
        return false;
    }


    /**
     * Answers whether the element was itself unlocked as a container, using the same sets as
     * isInUnlocked: a section by its id in fUnlockedPresentations, a tab in fUnlockedSections.
     */
    private boolean isAUnlocked(AbstractPresentationDescriptor desc) {
        if (desc instanceof SectionDescriptor) {
            return fUnlockedPresentations.contains(desc.getElementId());
        } else if (desc instanceof TabDescriptor) {
            return fUnlockedSections.contains(desc.getElementId());
        }
        return false;
    }

    /**
     * Returns null only when the viewer's selection is not structured.
     */
    private IStructuredSelection getSelection() {
        if (this.fPresentationViewer.getSelection() instanceof IStructuredSelection) {
            return (IStructuredSelection) fPresentationViewer.getSelection();
        }
        return null;
    }

    /**
     * Ctrl+Alt+Up or Ctrl+Alt+Down moves the single selected row, checked on key release; the
     * button enablement follows from the selection event that the move raises.
     */
    private void addKeyListenerSupport() {
        this.fPresentationViewer.getTree().addListener(SWT.KeyUp, new Listener() {
            public void handleEvent(Event event) {
                if ((event.stateMask & SWT.CTRL) != 0 && (event.stateMask & SWT.ALT) != 0) {
                    if (event.keyCode == SWT.ARROW_UP) {
                        moveSelectedItemsUpOrDownOne(true);
                    } else if (event.keyCode == SWT.ARROW_DOWN) {
                        moveSelectedItemsUpOrDownOne(false);
                    }
                }
            }
        });
    }

    /**
     * Moves one selected element a single step. Inside its sibling list it just changes place; at
     * either end of the list a section crosses into the neighboring tab and a presentation into
     * the neighboring section or tab, while tabs stay in the editor's list. Example: presentations
     * [a, b] in section S; moving b down gives index 2, equal to the size, so b crosses into the
     * next section.
     */
    private synchronized void moveSelectedItemsUpOrDownOne(boolean isMoveUp) {
        final IStructuredSelection selection = getSelection();
        if (selection == null || selection.isEmpty() || selection.size() != 1) {
            return;
        }
        AbstractPresentationDescriptor selected = (AbstractPresentationDescriptor) selection.getFirstElement();
        List<AbstractPresentationDescriptor> entries = getSiblingEntries(selected);

        // indexOf is -1 if the element is not among its siblings, which makes both targets fall
        // outside the list.
        int currentIndex = entries.indexOf(selected);
        int moveToIndex = isMoveUp ? currentIndex - 1 : currentIndex + 1;

        // Moving to or from index 0 is refused when the first tab is the header, which keeps the
        // header first. A step up from index 0 below an ordinary first tab gives -1, which
        // moveItemWithinSiblings ignores.
        if (selected instanceof TabDescriptor) {
            if ((moveToIndex == 0 || currentIndex == 0) && isHeaderTabOrSectionOfHeaderTab(entries.get(0))) {
                return;
            }
            // The last tab cannot move down.
            if (moveToIndex == entries.size()) {
                return;
            }
            moveItemWithinSiblings(selected, entries, moveToIndex);
        } else if (selected instanceof SectionDescriptor) {

            // Leaving the list at either end means crossing into the adjacent tab, if
            // canMoveItemBetweenParents allows.
            if (moveToIndex == -1 || moveToIndex == entries.size()) {
                moveItemBetweenParents(selected, entries, isMoveUp);
            } else {
                moveItemWithinSiblings(selected, entries, moveToIndex);
            }
        } else if (selected instanceof PresentationDescriptor) {
            // Leaving the list at either end means crossing into the adjacent section, or into a
            // section of the adjacent tab.
            if (moveToIndex == -1 || moveToIndex == entries.size()) {
                movePresentationBetweenSectionsAndTabs(selected, entries, isMoveUp);
            } else {
                moveItemWithinSiblings(selected, entries, moveToIndex);
           }
        }
        return;
    }

    /**
     * Moves the element into the adjacent parent: moving up appends it to the end of the previous
     * parent, moving down inserts it at index 0 of the next. Dependency checks run for the moved
     * element and for the target, and a cancel in either dialog stops the move.
     */
    private void moveItemBetweenParents(AbstractPresentationDescriptor selected, List<AbstractPresentationDescriptor> selectedsSiblings, boolean isMoveUp) {

        if (!canMoveItemBetweenParents(selected, selectedsSiblings, isMoveUp)) {
            return;
        }

        // The parent must be recorded in fParents; its position among its own siblings picks the
        // neighboring parent.
        AbstractPresentationDescriptor parent = fParents.get(selected);

        List<AbstractPresentationDescriptor> parentsSiblings = getSiblingEntries(parent);
        int parentIndex = parentsSiblings.indexOf(parent);
        int siblingIndexForMove = isMoveUp ? parentIndex - 1 : parentIndex + 1;

        // Deal with dependencies
        selected = handleItemDependencyChecks(selected);
        // A null result means the user cancelled the sharing dialog.
        if (selected == null) {
            return;
        }

        AbstractPresentationDescriptor parentSibling = parentsSiblings.get(siblingIndexForMove);

        // An empty target is checked itself; otherwise its first child is checked, since the
        // in-container check of a child covers the sharing of the target.
        List<AbstractPresentationDescriptor> relatedsChildren = fPresentationsMap.get(parentSibling.getElementId());
        if (relatedsChildren == null || relatedsChildren.isEmpty()) {
            parentSibling = handleItemDependencyChecks(parentSibling);
            if (parentSibling == null) {
                return;
            }
        } else {
            AbstractPresentationDescriptor child = relatedsChildren.get(0);
            child = handleItemDependencyChecks(child);
            if (child == null) {
                return;
            }
        }

        // Remove selected from its selectedsSiblings
        selectedsSiblings.remove(selected);

        // Add it to the parents siblings
        if (relatedsChildren == null) {
            // A target with no list yet gets a new one, registered under its id so that
            // getChildren finds it.
            relatedsChildren = new ArrayList<AbstractPresentationDescriptor>();
            relatedsChildren.add(selected);
            fPresentationsMap.put(parentSibling.getElementId(), relatedsChildren);
        } else {
            // Appending when moving up and prepending when moving down keeps the element next to
            // the boundary it crossed.
            if (isMoveUp) {
                relatedsChildren.add(selected);
            } else {
                relatedsChildren.add(0, selected);
            }
        }

        // Set dirty and refresh viewer
        setDirty();
        fPresentationViewer.refresh();
        // Expands the new parent so the moved row is shown before it is selected.
        if (selected instanceof PresentationDescriptor) {
            fPresentationViewer.expandToLevel(parentSibling, 3);
        } else if (selected instanceof SectionDescriptor) {
            fPresentationViewer.expandToLevel(parentSibling, 1);
        }
        fPresentationViewer.setSelection(new StructuredSelection(selected), true);
    }

    /**
     * A presentation in the first section moving up, or in the last section moving down, crosses
     * into the neighboring tab: to the end of that tab's last section, or to the start of its
     * first section. Otherwise it crosses into the adjacent section of its own tab through
     * moveItemBetweenParents. Example: tabs T1[S1, S2] and T2[S3]; the last presentation of S2
     * moving down lands at index 0 of S3.
     */
    private void movePresentationBetweenSectionsAndTabs(AbstractPresentationDescriptor selected, List<AbstractPresentationDescriptor> selectedsSiblings, boolean isMoveUp) {

        if (!canMovePresentationBetweenSectionsAndTabs(selected, selectedsSiblings, isMoveUp)) {
            return;
        }

        AbstractPresentationDescriptor parentSection = fParents.get(selected);

        List<AbstractPresentationDescriptor> parentsSiblings = getSiblingEntries(parentSection);
        int parentIndex = parentsSiblings.indexOf(parentSection);
        // The grandparent tab is reached through two fParents lookups, so both levels must have
        // been expanded.
        if ((isMoveUp && parentIndex == 0) || (!isMoveUp && parentIndex == parentsSiblings.size() - 1)) {
            AbstractPresentationDescriptor grandParentTab = fParents.get(parentSection);
            List<AbstractPresentationDescriptor> grandParentsSiblings = getSiblingEntries(grandParentTab);
            int grandParentIndex = grandParentsSiblings.indexOf(grandParentTab);
            int grandParentIndexForMove = isMoveUp ? grandParentIndex - 1 : grandParentIndex + 1;

            AbstractPresentationDescriptor moveToTab = grandParentsSiblings.get(grandParentIndexForMove);

            List<AbstractPresentationDescriptor> moveToTabsChildren = fPresentationsMap.get(moveToTab.getElementId());
            // canMovePresentationBetweenSectionsAndTabs has already made sure the target tab
            // exists and has children, so these lookups stay in range.
            AbstractPresentationDescriptor moveToSection = isMoveUp ? moveToTabsChildren.get(moveToTabsChildren.size() - 1) : moveToTabsChildren.get(0);
            List<AbstractPresentationDescriptor> moveToSectionsChildren = fPresentationsMap.get(moveToSection.getElementId());

            // Deal with dependencies
            selected = handleItemDependencyChecks(selected);
            // Cancelling the sharing dialog leaves the map untouched.
            if (selected == null) {
                return;
            }

            // An empty target section is checked itself; otherwise its first presentation stands
            // in for the section's sharing.
            if (moveToSectionsChildren == null || moveToSectionsChildren.isEmpty()) {
                moveToSection = handleItemDependencyChecks(moveToSection);
                if (moveToSection == null) {
                    return;
                }
            } else {
                AbstractPresentationDescriptor child = moveToSectionsChildren.get(0);
                child = handleItemDependencyChecks(child);
                if (child == null) {
                    return;
                }
            }

            // Remove selected from its selectedsSiblings
            selectedsSiblings.remove(selected);

            // Add it to the parents siblings
            if (moveToSectionsChildren == null) {
                moveToSectionsChildren = new ArrayList<AbstractPresentationDescriptor>();
                moveToSectionsChildren.add(selected);
                fPresentationsMap.put(moveToSection.getElementId(), moveToSectionsChildren);
            } else {
                // Moving up appends at the end of the target section, moving down inserts at its
                // front.
                int moveToIndex = isMoveUp ? moveToSectionsChildren.size() : 0;
                if (isMoveUp) {
                    moveToSectionsChildren.add(moveToIndex, selected);
                } else {
                    moveToSectionsChildren.add(0, selected);
                }
            }

            // Set dirty and refresh viewer
            setDirty();
            fPresentationViewer.refresh();
            // Expands the target tab and then its section so the moved presentation is shown
            // before it is selected.
            fPresentationViewer.expandToLevel(moveToTab, 1);
            fPresentationViewer.expandToLevel(moveToSection, 2);
            fPresentationViewer.setSelection(new StructuredSelection(selected), true);
        } else {
            moveItemBetweenParents(selected, selectedsSiblings, isMoveUp);
        }
    }

    /**
     * Checks container sharing first, then moves the element inside its list. Example: [a, b, c]
     * with b moving down gives target 2; removing b leaves [a, c], and inserting at 2 gives [a, c,
     * b].
     */
    private void moveItemWithinSiblings(AbstractPresentationDescriptor selected, List<AbstractPresentationDescriptor> entries, int moveToLocation) {

        // Deal with dependencies
        selected = handleInDependency(selected);
        if (selected == null) {
            return;
        }

        // Targets of -1 or the list size are ignored, so callers can pass an unchecked step.
        if (moveToLocation != -1 && moveToLocation != entries.size()) {
            // Remove selected from entries
            entries.remove(selected);

            // Add it back in at the new location
            entries.add(moveToLocation, selected);

            // Set dirty and refresh viewer
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.setSelection(new StructuredSelection(selected), true);
            return;
        }
    }

    /**
     * Mirrors moveSelectedItemsUpOrDownOne for the Move Up and Move Down buttons, without changing
     * anything or opening dialogs.
     */
    private boolean canSelectedItemsBeMoved(IStructuredSelection selection, boolean isMoveUp) {

        if (selection == null || selection.isEmpty() || selection.size() != 1) {
            return false;
        }

        AbstractPresentationDescriptor selected = (AbstractPresentationDescriptor) selection.getFirstElement();

        List<AbstractPresentationDescriptor> entries = getSiblingEntries(selected);

        int currentIndex = entries.indexOf(selected);
        int moveToIndex = isMoveUp ? currentIndex - 1 : currentIndex + 1;

        if (selected instanceof TabDescriptor) {
            if ((moveToIndex == 0 || currentIndex == 0) && isHeaderTabOrSectionOfHeaderTab(entries.get(0))) {
                return false;
            }

            if (moveToIndex == entries.size()) {
                return false;
            }
            return true;
        } else if (selected instanceof SectionDescriptor) {

            if (moveToIndex == -1 || moveToIndex == entries.size()) {
                return canMoveItemBetweenParents(selected, entries, isMoveUp);
            } else {
                return true;
            }
        } else if (selected instanceof PresentationDescriptor) {
            if (moveToIndex == -1 || moveToIndex == entries.size()) {
                return canMovePresentationBetweenSectionsAndTabs(selected, entries, isMoveUp);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether an element at the end of its list may cross into the adjacent parent; the
     * check is mostly that such a parent exists.
     */
    private boolean canMoveItemBetweenParents(AbstractPresentationDescriptor selected,
            List<AbstractPresentationDescriptor> selectedsSiblings, boolean isMoveUp) {

        // Header sections never leave the header tab.
        if (selected instanceof SectionDescriptor && isHeaderTabOrSectionOfHeaderTab(selected)) {
            return false;
        }

        AbstractPresentationDescriptor parent = fParents.get(selected);

        List<AbstractPresentationDescriptor> parentsSiblings = getSiblingEntries(parent);
        int parentIndex = parentsSiblings.indexOf(parent);
        int siblingIndexForMove = isMoveUp ? parentIndex - 1 : parentIndex + 1;

        boolean canMove = false;
        // Moving up is refused when there is no previous parent, and for a section also when the
        // previous tab is the header. Example: tabs [Header, A]; a section at the top of A moving
        // up meets the header at index 0 and is refused.
        if (isMoveUp) {
            // Check if the parent is the first item
            if (selected instanceof PresentationDescriptor) {
                if (siblingIndexForMove != -1) {
                    canMove = true;
                }
            } else if (selected instanceof SectionDescriptor) {
                // For sections the previous parent is a tab, so this check keeps ordinary sections
                // out of the header tab.
                if (siblingIndexForMove != -1 && !isHeaderTabOrSectionOfHeaderTab(parentsSiblings.get(siblingIndexForMove))) {
                    canMove = true;
                }
            }
        } else {
            if (selected instanceof PresentationDescriptor) {
                // Check if the parent is the last item
                if (siblingIndexForMove != parentsSiblings.size()) {
                    canMove = true;
                }
            } else if (selected instanceof SectionDescriptor) {
                // Check if the parent is the last item
                if (siblingIndexForMove != parentsSiblings.size()) {
                    canMove = true;
                }
            }
        }
        return canMove;
    }

    /**
     * Restricts only a crossing into another tab; a move between sections of the same tab always
     * passes here.
     */
    private boolean canMovePresentationBetweenSectionsAndTabs(AbstractPresentationDescriptor selected,
            List<AbstractPresentationDescriptor> selectedsSiblings, boolean isMoveUp) {

        AbstractPresentationDescriptor parentSection = fParents.get(selected);

        List<AbstractPresentationDescriptor> parentsSiblings = getSiblingEntries(parentSection);
        int parentIndex = parentsSiblings.indexOf(parentSection);
        if ((isMoveUp && parentIndex == 0) || (!isMoveUp && parentIndex == parentsSiblings.size() - 1)) {
            AbstractPresentationDescriptor grandParentTab = fParents.get(parentSection);
            List<AbstractPresentationDescriptor> grandParentsSiblings = getSiblingEntries(grandParentTab);
            int grandParentIndex = grandParentsSiblings.indexOf(grandParentTab);
            int grandParentIndexForMove = isMoveUp ? grandParentIndex - 1 : grandParentIndex + 1;

            // There is no tab before the first or after the last.
            if ((isMoveUp && grandParentIndexForMove == -1) || (!isMoveUp && grandParentIndexForMove == grandParentsSiblings.size())) {
                return false;
            }

            AbstractPresentationDescriptor moveToTab = grandParentsSiblings.get(grandParentIndexForMove);

            List<AbstractPresentationDescriptor> moveToTabsChildren = fPresentationsMap.get(moveToTab.getElementId());

            // A target tab without sections cannot receive a presentation.
            if (moveToTabsChildren == null || moveToTabsChildren.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Updates the cursor as the mouse moves over the tree and when a button is released.
     */
    private void addMouseListenerSupport() {
        this.fPresentationViewer.getTree().addListener(SWT.MouseMove, new Listener() {
            public void handleEvent(Event event) {
                updateMouseCursor(event);
            }
        });
        this.fPresentationViewer.getTree().addListener(SWT.MouseUp, new Listener() {
            public void handleEvent(Event event) {
                updateMouseCursor(event);
            }
        });
    }

    /**
     * Shows a hand over a selected row that can be dragged and an arrow over header rows and
     * unselected rows; over empty space the cursor is left unchanged.
     */
    private void updateMouseCursor(Event event) {
        Point point = new Point(event.x, event.y);
        Tree tree = ((Tree) event.widget);
        TreeItem item = tree.getItem(point);
        if (item == null) {
            return;
        }
        TreeItem[] selectedItems = tree.getSelection();
        boolean itemIsSelected = false;
        for (TreeItem selectedItem : selectedItems) {
            if (selectedItem.equals(item)) {
                itemIsSelected = true;
                break;
            }
        }
        // Header rows get the arrow because dragStart refuses them.
        if (itemIsSelected) {
            AbstractPresentationDescriptor descriptor = (AbstractPresentationDescriptor) item.getData();
            if (isHeaderTabOrSectionOfHeaderTab(descriptor)) {
                tree.setCursor(tree.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
            } else {
                tree.setCursor(tree.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            }
        } else {
            tree.setCursor(tree.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
        }
    }

    /**
     * Drag and drop stays within the tree, using LocalSelectionTransfer to carry the selection
     * object itself.
     */
    private void addDragAndDropSupport() {
        Transfer[] transfers = new Transfer[]{LocalSelectionTransfer.getTransfer()};
        addDragSupport(transfers);
        addDropSupport(transfers);
    }

    private void addDragSupport(Transfer[] transfers) {
        // Copy and move are both offered; the target chooses between them through event.detail.
        this.fPresentationViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, transfers, new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                // Only a single selection can be dragged.
                IStructuredSelection selection = getSelection();
                if (selection == null || selection.isEmpty() || selection.size() != 1) {
                    event.doit = false;
                    return;
                } else {
                    AbstractPresentationDescriptor descriptor = (AbstractPresentationDescriptor) selection.getFirstElement();
                    AbstractPresentationDescriptor parent = fParents.get(descriptor);
                    // The header tab and sections whose recorded parent is the header tab cannot
                    // be dragged.
                    if (isHeaderTab(descriptor) || (parent != null && isHeaderTab(parent))) {
                        event.doit = false;
                        return;
                    }
                }
                LocalSelectionTransfer.getTransfer().setSelection(selection);
                event.doit = true;
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                // Hands over the same selection object that dragStart stored in the transfer.
                event.data = LocalSelectionTransfer.getTransfer().getSelection();
            }
        });
    }

    private void addDropSupport(Transfer[] transfers) {
        // Validates the data and the row under the pointer, then dispatches by the dragged type:
        // tabs only onto tabs, sections onto sections or tabs, presentations onto presentations or
        // sections.
        this.fPresentationViewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE, transfers, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetEvent event) {
                // currentDataType was chosen in dragEnter.
                if (!LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
                    return;
                }
                if (!(event.data instanceof IStructuredSelection)) {
                    return;
                }
                IStructuredSelection selection = (IStructuredSelection) event.data;

                if (selection == null || selection.isEmpty() || selection.size() != 1) {
                    return;
                }

                // Dropping onto empty space or a row without a descriptor does nothing.
                if (event.item == null || event.item.getData() == null || !(event.item.getData() instanceof AbstractPresentationDescriptor)) {
                    return;
                }

                AbstractPresentationDescriptor mouseOverDescriptor = (AbstractPresentationDescriptor) event.item.getData();
                AbstractPresentationDescriptor selectedDescriptor = (AbstractPresentationDescriptor) selection.getFirstElement();

                // A tab dropped on anything other than a tab is ignored here, matching dragOver's
                // refusal.
                if (selectedDescriptor instanceof TabDescriptor) {
                    if (!(mouseOverDescriptor instanceof TabDescriptor)) {
                        return;
                    }
                    handleTabDescriptionDrop((TabDescriptor) selectedDescriptor, (TabDescriptor) mouseOverDescriptor, event);

                } else if (selectedDescriptor instanceof SectionDescriptor) {
                    if (mouseOverDescriptor instanceof PresentationDescriptor) {
                        return;
                    }
                    if (mouseOverDescriptor instanceof SectionDescriptor || mouseOverDescriptor instanceof TabDescriptor) {
                        handleSectionAndPresentationDrop(selectedDescriptor, mouseOverDescriptor, event);
                    }

                } else if (selectedDescriptor instanceof PresentationDescriptor) {
                    if (mouseOverDescriptor instanceof TabDescriptor) {
                        return;
                    }
                    if (mouseOverDescriptor instanceof SectionDescriptor || mouseOverDescriptor instanceof PresentationDescriptor) {
                        handleSectionAndPresentationDrop(selectedDescriptor, mouseOverDescriptor, event);
                    }
                }
                // Every drop resets the operation, so the next drag starts as a move.
                fEventDetail = DND.DROP_MOVE;
            }

            // Remembers the operation the user switched to during the drag so that dragOver
            // reports it.
            @Override
            public void dragOperationChanged(DropTargetEvent event) {
                fEventDetail = event.detail;
            }

            // Sets feedback and the allowed operation for the row under the pointer. The dragged
            // element is read from the viewer's selection, which is the element dragStart
            // accepted.
            @Override
            public void dragOver(DropTargetEvent event) {
                // Defaults to no feedback, which stays in effect when the transfer type is not
                // supported.
                event.feedback = DND.FEEDBACK_NONE;
                if (LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType)) {
                    IStructuredSelection selection = getSelection();

                    if (selection == null || selection.isEmpty() || selection.size() != 1) {
                        event.feedback = DND.FEEDBACK_NONE;
                        event.detail = DND.DROP_NONE;
                        return;
                    }

                    if (event.item == null || event.item.getData() == null || !(event.item.getData() instanceof AbstractPresentationDescriptor)) {
                        event.feedback = DND.FEEDBACK_NONE;
                        event.detail = DND.DROP_NONE;
                        return;
                    }

                    AbstractPresentationDescriptor mouseOverDescriptor = (AbstractPresentationDescriptor) event.item.getData();
                    AbstractPresentationDescriptor selectedDescriptor = (AbstractPresentationDescriptor) selection.getFirstElement();
                    
                    // A tab may be dropped onto any other tab, compared by element id, with
                    // insert-after feedback.
                    if (selectedDescriptor instanceof TabDescriptor) {
                        if (mouseOverDescriptor instanceof TabDescriptor
                                && !mouseOverDescriptor.getElementId().equals(selectedDescriptor.getElementId())) {
                            event.feedback = DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_SCROLL;
                            // detail is 1 or 2 depending on the action. it's 2 by default.
                            event.detail = fEventDetail;
                        } else {
                            event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                            event.detail = DND.DROP_NONE;
                        }
                    } else if (selectedDescriptor instanceof SectionDescriptor) {
                        // A section may go after another section that is not a header section, or
                        // into a tab that is not the header.
                        if (mouseOverDescriptor instanceof SectionDescriptor
                                && !mouseOverDescriptor.getElementId().equals(selectedDescriptor.getElementId())
                                && !isHeaderTabOrSectionOfHeaderTab(mouseOverDescriptor)) {
                            event.feedback = DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_SCROLL;
                            // detail is 1 or 2 depending on the action. it's 2 by default.
                            event.detail = fEventDetail;
                        } else if (mouseOverDescriptor instanceof TabDescriptor
                                && !isHeaderTab(mouseOverDescriptor)) {
                            event.feedback = DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                            // detail is 1 or 2 depending on the action. it's 2 by default.
                            event.detail = fEventDetail;
                        } else {
                            event.feedback = DND.FEEDBACK_SCROLL;
                            event.detail = DND.DROP_NONE;
                        }
                    } else if (selectedDescriptor instanceof PresentationDescriptor) {
                        if ((mouseOverDescriptor instanceof PresentationDescriptor || mouseOverDescriptor instanceof SectionDescriptor)
                                && !mouseOverDescriptor.getElementId().equals(selectedDescriptor.getElementId())) {
                            event.feedback = DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                            // detail is 1 or 2 depending on the action. it's 2 by default.
                            event.detail = fEventDetail;
                        } else {
                            event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                            event.detail = DND.DROP_NONE;
                        }
                    }
                }
            }

            // Picks the local selection type among the offered types so that drop's
            // isSupportedType check passes; if several match, the last one wins.
            @Override
            public void dragEnter(DropTargetEvent event) {
                for (TransferData transferData : event.dataTypes) {
                    if (LocalSelectionTransfer.getTransfer().isSupportedType(transferData)) {
                        event.currentDataType = transferData;
                    }
                }
            }
        });
    }

    /**
     * Move takes the tab out and reinserts it at the hovered tab, one position later when the
     * feedback is insert-after or select. Copy duplicates through the dialog and then moves the
     * copy the same way. Example for a move: [A, B, C] with A dropped after C; removing A gives
     * [B, C], C's index 1 plus one is 2, giving [B, C, A].
     */
    private void handleTabDescriptionDrop(TabDescriptor selectedDescriptor, TabDescriptor mouseOverDescriptor, DropTargetEvent event) {
        List<AbstractPresentationDescriptor> siblings = getSiblingEntries(selectedDescriptor);
        // The event's detail decides between move and copy; it was set by dragOver from
        // fEventDetail.
        if (event.detail == DND.DROP_MOVE) {
            siblings.remove(selectedDescriptor);
            int index = siblings.indexOf(mouseOverDescriptor);
            // The position is computed after the dragged tab was removed, so indexes refer to the
            // shortened list.
            if (event.feedback == DND.FEEDBACK_INSERT_AFTER || event.feedback == DND.FEEDBACK_SELECT) {
                index++;
            }
            if (index > siblings.size()) {
                siblings.add(selectedDescriptor);
            } else {
                siblings.add(index, selectedDescriptor);
            }
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.setSelection(new StructuredSelection(selectedDescriptor), true);
        } else if (event.detail == DND.DROP_COPY) {
            // duplicateEntry works on the current selection, which is the dragged tab, and places
            // the copy right after the original; cancelling its dialog ends the drop.
            if (!duplicateEntry(false)) {
                return;
            }
            // The copy sits at the index right after the original, because getNextIndex put it
            // there.
            int indexOfDup = siblings.indexOf(selectedDescriptor) + 1;
            AbstractPresentationDescriptor duplicate = siblings.get(indexOfDup);
            siblings.remove(duplicate);
            int index = siblings.indexOf(mouseOverDescriptor);
            if (event.feedback == DND.FEEDBACK_INSERT_AFTER || event.feedback == DND.FEEDBACK_SELECT) {
                index++;
            }
            if (index > siblings.size()) {
                siblings.add(duplicate);
            } else {
                siblings.add(index, duplicate);
            }
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.setSelection(new StructuredSelection(duplicate), true);
        }
    }

    /**
     * Drops of a section or a presentation. The target's sharing is checked first and, for a move,
     * also the container sharing of the dragged element. The element then goes to the front of its
     * own parent, to the front of another container, or right after a sibling-type element under
     * the same or a different parent.
     */
    private void handleSectionAndPresentationDrop(AbstractPresentationDescriptor selectedDescriptor, AbstractPresentationDescriptor mouseOverDescriptor,
            DropTargetEvent event) {

        // The target may be replaced by an unshared copy if the user chooses to remove sharing.
        mouseOverDescriptor = handleItemDependencyChecks(mouseOverDescriptor);
        // if null, the action is canceled
        if (mouseOverDescriptor == null) {
            return;
        }

        // A copy leaves the original in place, so only a move needs the source's sharing check.
        if (event.detail == DND.DROP_MOVE) {
            selectedDescriptor = handleInDependency(selectedDescriptor);
            // if null, the action is canceled
            if (selectedDescriptor == null) {
                return;
            }
        }

        // The dragged element's parent must be recorded in fParents, which holds for rows visible
        // in the tree.
        AbstractPresentationDescriptor selectParent = fParents.get(selectedDescriptor);
        if ((mouseOverDescriptor instanceof TabDescriptor && selectedDescriptor instanceof SectionDescriptor)
                || (mouseOverDescriptor instanceof SectionDescriptor && selectedDescriptor instanceof PresentationDescriptor)) {

            // Dropped onto its own container, the element moves to the front of its siblings.
            if (selectParent.equals(mouseOverDescriptor)) {
                handleSelectionDropOnParentItem(selectedDescriptor, mouseOverDescriptor, event);
            } else {
                // When the other container already has children, its first child stands in for the
                // container's sharing check.
                List<AbstractPresentationDescriptor> children = fPresentationsMap.get(mouseOverDescriptor.getElementId());
                if (children != null && children.size() != 0) {
                    AbstractPresentationDescriptor childDescriptor = children.get(0);
                    childDescriptor = handleInDependency(childDescriptor);
                    // if null, the action is canceled
                    if (childDescriptor == null) {
                        return;
                    }
                }
                handleSelectionDropOnAnotherPerentItem(selectedDescriptor, mouseOverDescriptor, event);
            }
        } else if ((mouseOverDescriptor instanceof SectionDescriptor && selectedDescriptor instanceof SectionDescriptor)
                || (mouseOverDescriptor instanceof PresentationDescriptor && selectedDescriptor instanceof PresentationDescriptor)) {
            // The hovered element's parent also comes from fParents; equal parents mean reordering
            // within one list.
            AbstractPresentationDescriptor mouseOverParent = fParents.get(mouseOverDescriptor);
            if (mouseOverParent.equals(selectParent)) {
                handleSelectionDropWithinSameParent(selectedDescriptor, mouseOverDescriptor, event);

            } else {
                handleSelectionDropWithinDifferentParent(selectedDescriptor, mouseOverDescriptor, event);
            }
        }
    }

    /**
     * Puts the element, or for a section copy its duplicate, at the front of its own sibling list.
     */
    private void handleSelectionDropOnParentItem(AbstractPresentationDescriptor selectedDescriptor, AbstractPresentationDescriptor mouseOverDescriptor,
            DropTargetEvent event) {

        List<AbstractPresentationDescriptor> siblings = getSiblingEntries(selectedDescriptor);
        // A copy of a presentation is handled as a move, since only tabs and sections can be
        // duplicated.
        if (event.detail == DND.DROP_MOVE || (event.detail == DND.DROP_COPY && selectedDescriptor instanceof PresentationDescriptor)) {
            siblings.remove(selectedDescriptor);
            siblings.add(0, selectedDescriptor);
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.setSelection(new StructuredSelection(selectedDescriptor), true);

        } else if (event.detail == DND.DROP_COPY && !(selectedDescriptor instanceof PresentationDescriptor)) {
            // The duplicate is created right after the section and then moved to the front.
            if (!duplicateEntry(false)) {
                return;
            }
            int indexOfDup = siblings.indexOf(selectedDescriptor) + 1;
            AbstractPresentationDescriptor duplicate = siblings.get(indexOfDup);
            siblings.remove(duplicate);
            siblings.add(0, duplicate);
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.setSelection(new StructuredSelection(duplicate), true);
        }
    }

    /**
     * Puts the element, or its duplicate, at index 0 of the target container's list.
     */
    private void handleSelectionDropOnAnotherPerentItem(AbstractPresentationDescriptor selectedDescriptor, AbstractPresentationDescriptor mouseOverDescriptor, DropTargetEvent event) {

        List<AbstractPresentationDescriptor> selectedItemSiblings = getSiblingEntries(selectedDescriptor);
        if (mouseOverDescriptor instanceof TabDescriptor || mouseOverDescriptor instanceof SectionDescriptor) {

            // The target's own child list, which is missing when the container is still empty.
            List<AbstractPresentationDescriptor> mousedOverItemSiblings = fPresentationsMap.get(mouseOverDescriptor.getElementId());

            if (event.detail == DND.DROP_MOVE || (event.detail == DND.DROP_COPY && selectedDescriptor instanceof PresentationDescriptor)) {
                selectedItemSiblings.remove(selectedDescriptor);
                if (mousedOverItemSiblings == null) {
                    mousedOverItemSiblings = new ArrayList<AbstractPresentationDescriptor>();
                    mousedOverItemSiblings.add(selectedDescriptor);
                    fPresentationsMap.put(mouseOverDescriptor.getElementId(), mousedOverItemSiblings);
                } else {
                    mousedOverItemSiblings.add(0, selectedDescriptor);
                }
                setDirty();
                fPresentationViewer.refresh();
                fPresentationViewer.setSelection(new StructuredSelection(selectedDescriptor), true);

            } else if (event.detail == DND.DROP_COPY && !(selectedDescriptor instanceof PresentationDescriptor)) {
                // A cancelled duplicate dialog leaves everything unchanged.
                if (!duplicateEntry(false)) {
                    return;
                }
                int indexOfDup = selectedItemSiblings.indexOf(selectedDescriptor) + 1;
                AbstractPresentationDescriptor duplicate = selectedItemSiblings.get(indexOfDup);
                selectedItemSiblings.remove(duplicate);
                // A child list is created for the target parent when missing, as in the move
                // branch above.
                if (mousedOverItemSiblings == null) {
                    mousedOverItemSiblings = new ArrayList<AbstractPresentationDescriptor>();
                    fPresentationsMap.put(mouseOverDescriptor.getElementId(), mousedOverItemSiblings);
                }
                mousedOverItemSiblings.add(0, duplicate);
                setDirty();
                fPresentationViewer.refresh();
                fPresentationViewer.setSelection(new StructuredSelection(duplicate), true);
            }
        }
    }

    /**
     * Reorders within one list: the element is taken out and reinserted right after the hovered
     * sibling. Example: [a, b, c] with a dropped on c gives [b, c] and then index 2, so [b, c, a];
     * with c dropped on a, [a, b] and index 1 give [a, c, b].
     */
    private void handleSelectionDropWithinSameParent(AbstractPresentationDescriptor selectedDescriptor, AbstractPresentationDescriptor mouseOverDescriptor, DropTargetEvent event) {

        List<AbstractPresentationDescriptor> siblings = getSiblingEntries(selectedDescriptor);
        if (event.detail == DND.DROP_MOVE || (event.detail == DND.DROP_COPY && selectedDescriptor instanceof PresentationDescriptor)) {
            siblings.remove(selectedDescriptor);
            // The hovered sibling's index is taken after the removal, so dropping below the last
            // element appends.
            int index = siblings.indexOf(mouseOverDescriptor) + 1;
            if (index > siblings.size()) {
                siblings.add(selectedDescriptor);
            } else {
                siblings.add(index, selectedDescriptor);
            }
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.setSelection(new StructuredSelection(selectedDescriptor), true);

        } else if (event.detail == DND.DROP_COPY && !(selectedDescriptor instanceof PresentationDescriptor)) {
            if (!duplicateEntry(false)) {
                return;
            }
            int indexOfDup = siblings.indexOf(selectedDescriptor) + 1;
            AbstractPresentationDescriptor duplicate = siblings.get(indexOfDup);
            siblings.remove(duplicate);
            int index = siblings.indexOf(mouseOverDescriptor) + 1;
            if (index > siblings.size()) {
                siblings.add(duplicate);
            } else {
                siblings.add(index, duplicate);
            }
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.setSelection(new StructuredSelection(duplicate), true);
        }
    }

    /**
     * Moves the element, or its duplicate, from its own list into another parent's list right
     * after the hovered element; both lists are found through fParents.
     */
    private void handleSelectionDropWithinDifferentParent(AbstractPresentationDescriptor selectedDescriptor, AbstractPresentationDescriptor mouseOverDescriptor, DropTargetEvent event) {

        List<AbstractPresentationDescriptor> selectedItemSiblings = getSiblingEntries(selectedDescriptor);
        List<AbstractPresentationDescriptor> mousedOverItemSiblings = getSiblingEntries(mouseOverDescriptor);

        if (event.detail == DND.DROP_MOVE || (event.detail == DND.DROP_COPY && selectedDescriptor instanceof PresentationDescriptor)) {
            selectedItemSiblings.remove(selectedDescriptor);
            // Insertion right after the hovered element of the other list.
            int index = mousedOverItemSiblings.indexOf(mouseOverDescriptor) + 1;
            if (index > mousedOverItemSiblings.size()) {
                mousedOverItemSiblings.add(selectedDescriptor);
            } else {
                mousedOverItemSiblings.add(index, selectedDescriptor);
            }
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.setSelection(new StructuredSelection(selectedDescriptor), true);
        } else if (event.detail == DND.DROP_COPY && !(selectedDescriptor instanceof PresentationDescriptor)) {
            if (!duplicateEntry(false)) {
                return;
            }
            int indexOfDup = selectedItemSiblings.indexOf(selectedDescriptor) + 1;
            AbstractPresentationDescriptor duplicate = selectedItemSiblings.get(indexOfDup);
            selectedItemSiblings.remove(duplicate);
            int index = mousedOverItemSiblings.indexOf(mouseOverDescriptor) + 1;
            if (index > mousedOverItemSiblings.size()) {
                mousedOverItemSiblings.add(duplicate);
            } else {
                mousedOverItemSiblings.add(index, duplicate);
            }
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.setSelection(new StructuredSelection(duplicate), true);
        }
    }

    /**
     * Walks back from the element to the nearest entry of exactly the same class and returns -1
     * when there is none.
     */
    private int getPreviousIndex(List<AbstractPresentationDescriptor> entries, AbstractPresentationDescriptor desc) {
        int current = entries.indexOf(desc);
        int previous = current - 1;
        while (previous >= 0 && !entries.get(previous).getClass().equals(desc.getClass())) {
            previous--;
        }
        return previous;
    }

    /**
     * Walks forward to the next entry of exactly the same class and returns the list size when
     * none follows, so inserting there puts a copy right after the original or at the end.
     * Example: [T1, T2, T3] with T1 gives 1. If the element is absent, the scan starts at 0.
     */
    private int getNextIndex(List<AbstractPresentationDescriptor> entries, AbstractPresentationDescriptor desc) {
        int current = entries.indexOf(desc);
        int next = current + 1;
        while (next < entries.size() && !entries.get(next).getClass().equals(desc.getClass())) {
            next++;
        }
        return next;
    }

    /**
     * A tab is checked as a shared container itself; a section or presentation is checked through
     * the sharing of its containers.
     */
    private AbstractPresentationDescriptor handleItemDependencyChecks(AbstractPresentationDescriptor selected) {
        if (selected instanceof TabDescriptor) {
            return handleADependency(selected);
        } else {
            return handleInDependency(selected);
        }
    }

    /**
     * If the element lies in a shared container that is not unlocked, the user chooses between
     * unlocking and removing the sharing. Removing the sharing copies the shared tab and/or
     * section under the new ids, and the originals leave this editor. Returns null on cancel,
     * otherwise the original element, which the copies still list.
     */
    private AbstractPresentationDescriptor handleInDependency(AbstractPresentationDescriptor selected) {
        if (isInShared(selected) && !isInUnlocked(selected)) {
            if (selected instanceof PresentationDescriptor) {
                // The tab is reached through two fParents lookups, so the presentation's section
                // and tab must both have been expanded.
                AbstractPresentationDescriptor tab = fParents.get(fParents.get(selected));
                AbstractPresentationDescriptor section = fParents.get(selected);
                boolean tabShared = isAShared(tab);
                String currentSectionId = section.getElementId();
                String currentTabId = tab.getElementId();
                // The dialog learns whether the tab is shared as well, so it can ask for a new tab
                // id too.
                SharedSectionDialog d = new SharedSectionDialog(Display.getCurrent().getActiveShell(),
                        Messages.EditorPresentationAspectPart_LOCKED_SECTION, fTabIds, fSectionIds, fResourceManager, tabShared, currentSectionId, currentTabId);
                if (d.open() != Window.OK) {
                    return null;
                }

                // unlockASharing records the section's id only when the section itself is shared.
                if (d.shouldUnlockSharing()) {
                    unlockASharing(section);
                    return selected;
                } else if (!d.shouldUnlockSharing()) {
                    // The shared tab is copied and removed first, so that the section copy below
                    // is made inside the new tab.
                    if (tabShared) {
                        // Make a copy of the tab (the tab is not shared any more so don't unlock it now)
                        duplicateEntry(tab, d.getTabId());
                        // Remove the tab (i.e., the old shared one), all its children and their caches
                        removeDescriptor(tab);
                        setDirty();
                        fPresentationViewer.refresh();
                    }
                    // Make a copy of the section shared
                    duplicateEntry(section, d.getSectionId());
                    // Remove the old shared descriptor and its children
                    removeDescriptor(section);
                    setDirty();
                    fPresentationViewer.refresh();
                    // The original presentation is returned; the section copy lists the same
                    // presentation objects, so it lives on there.
                    return selected;
                }
            } else if (selected instanceof SectionDescriptor) {
                // Ids are shown while the shared-tab dialog is open.
                showIds(true);
                String currentTabId = fParents.get(selected).getElementId();

                // Offers unlocking the tab or copying it under a new id.
                SharedTabDialog d = new SharedTabDialog(Display.getCurrent().getActiveShell(),
                        Messages.EditorPresentationAspectPart_LOCKED_TAB, fTabIds, fResourceManager, currentTabId);
                if (d.open() != Window.OK) {
                    return null;
                }
                // Unlocking records the tab's id in fUnlockedSections, so other sections of that
                // tab no longer ask.
                if (d.shouldUnlockSharing()) {
                    unlockInSharing(selected);
                    return selected;
                } else if (!d.shouldUnlockSharing()) {
                    // The tab copy lists the same section objects, so the selected section
                    // survives in the copy.
                    AbstractPresentationDescriptor sharedTab = fParents.get(selected);
                    // Duplicate the shared tab, including all the sections and fields in it
                    duplicateEntry(sharedTab, d.getTabId());
                    // Remove the shared tab, all its children and all their caches
                    removeDescriptor(sharedTab);
                    setDirty();
                    // Refresh because we removed the reference to the selected node
                    fPresentationViewer.refresh();
                    // The viewer is refreshed because the old tab left the editor's list.
                    return selected;
                }
                showIds(false);
            }
        }
        return selected;
    }

    /**
     * Handles an element that is itself shared and not unlocked: a section, possibly in a shared
     * tab that is then copied first, or a tab. Unlike handleInDependency, it returns the copy when
     * sharing is removed, so callers go on with the editable element; it returns null on cancel.
     */
    private AbstractPresentationDescriptor handleADependency(AbstractPresentationDescriptor selected) {
        if (isAShared(selected) && !isAUnlocked(selected)) {
            if (selected instanceof SectionDescriptor) {
                showIds(true);
                // Here tabShared means the section's tab is shared, which adds a tab id field to
                // the dialog.
                boolean tabShared = isInShared(selected);
                String currentSectionId = selected.getElementId();
                String currentTabId = fParents.get(selected).getElementId();
                SharedSectionDialog d = new SharedSectionDialog(Display.getCurrent().getActiveShell(),
                        Messages.EditorPresentationAspectPart_LOCKED_SECTION, fTabIds, fSectionIds, fResourceManager, tabShared, currentSectionId, currentTabId);
                if (d.open() != Window.OK) {
                    return null;
                }

                // Unlocking keeps the shared section and records its id, so later checks pass.
                if (d.shouldUnlockSharing()) {
                    unlockASharing(selected);
                    return selected;
                } else if (!d.shouldUnlockSharing()) {
                    // A shared tab is copied and removed first, so the section copy lands in the
                    // new tab.
                    if (tabShared) {
                        AbstractPresentationDescriptor sharedTab = fParents.get(selected);
                        // Make a copy of the tab (the tab is not shared any more so don't unlock it now)
                        duplicateEntry(sharedTab, d.getTabId());
                        // Remove the tab (i.e., the old shared one), all its children and their caches
                        removeDescriptor(sharedTab);
                        setDirty();
                        fPresentationViewer.refresh();
                    }
                    // Create a duplicate copy of the selected section that is now unlocked
                    AbstractPresentationDescriptor newSection = duplicateEntry(selected, d.getSectionId());
                    // Then remove the old shared section
                    removeDescriptor(selected);
                    setDirty();
                    fPresentationViewer.refresh();
                    // The copy takes the place of the removed shared section.
                    return newSection;
                }
                showIds(false);
            } else if (selected instanceof TabDescriptor) {
                // Offers unlocking the tab or replacing it by a copy under a new id.
                String currentTabId = selected.getElementId();

                SharedTabDialog d = new SharedTabDialog(Display.getCurrent().getActiveShell(),
                        Messages.EditorPresentationAspectPart_LOCKED_TAB, fTabIds, fResourceManager, currentTabId);
                if (d.open() != Window.OK) {
                    return null;
                }
                if (d.shouldUnlockSharing()) {
                    unlockASharing(selected);
                    return selected;
                } else if (!d.shouldUnlockSharing()) {
                    // The copy lists the same sections and takes the original's place next to it
                    // in the editor's list.
                    AbstractPresentationDescriptor newTab = duplicateEntry(selected, d.getTabId());
                    // Then remove the old one
                    removeDescriptor(selected);
                    setDirty();
                    fPresentationViewer.refresh();
                    // The copy replaces the removed shared tab.
                    return newTab;
                }
            }
        }
        return selected;
    }

    /**
     * The target is the selected section, or the parent of a selected presentation, in which case
     * the new presentation goes right after it. Example: section list [p0, p1] with p0 selected
     * gives index 0, so the new one is inserted at 1.
     */
    private void addPresentation() {
        AbstractPresentationDescriptor selected = (AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer
                .getSelection()).getFirstElement();

        AbstractPresentationDescriptor section;
        int index = -1;
        // The parent and the position come from fParents and the section's list.
        if (selected instanceof PresentationDescriptor) {
            section = fParents.get(selected);
            index = this.fPresentationsMap.get(section.getElementId()).indexOf(selected);
        } else {
            section = selected;
        }
        // Deal with dependencies
        section = handleADependency(section);
        // If the section was replaced by a copy, its list keeps the same presentations in the same
        // order, so the index still applies.
        if (section == null) {
            return;
        }

        // Ids stay visible while the dialog is open.
        showIds(true);
        // Null id, attribute, kind, label and description mean a new presentation; the dialog also
        // receives the attributes not yet used in this editor and the full list.
        AddEditPresentationDialog d = new AddEditPresentationDialog(Display.getCurrent().getActiveShell(),
                Messages.EditorPresentationAspectPart_ADD_PRESENTATION_TITLE, null, null, null, null, null, new HashMap<String, String>(), getKinds(),
                computeAlreadyExistingAttributes(),
                fAttributes, fProcessProvider, fResourceManager, this);
        if (d.open() == Window.OK) {
            String id = d.getId();
            EditorPresentation.Attribute att = d.getAttribute();
            String kind = d.getKind();
            String label = d.getLabel();
            String description = d.getDescription();

            // A presentation may have no attribute, and its identifier then stays null.
            Identifier<IAttribute> ident = null;
            if (att != null) {
                ident = att.getIdentifier();
            }

            // The new descriptor records its section's id as its owner.
            PresentationDescriptor desc = new PresentationDescriptor(section
                    .getElementId(), id, kind, label, description, ident, d
                    .getProperties());

            // A section without a list yet gets one, and its id is added to fSectionIds if
            // missing.
            if (this.fPresentationsMap.get(section.getElementId()) == null) {
                this.fPresentationsMap.put(section.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                if (!fSectionIds.contains(section.getElementId())) {
                    fSectionIds.add(section.getElementId());
                }
            }
            // The insertion follows the selected presentation, or appends when a section was
            // selected.
            if (index > -1) {
                this.fPresentationsMap.get(section.getElementId()).add(index + 1, desc);
            } else {
                this.fPresentationsMap.get(section.getElementId()).add(desc);
            }
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.expandToLevel(desc, 3);
            fPresentationViewer.setSelection(new StructuredSelection(desc), true);
        }
        showIds(false);
    }

    /**
     * Compute the attributes that are not yet used by a presentation of the current editor
     *
     * @return the list of remaining attributes
     */
    private List<EditorPresentation.Attribute> computeAlreadyExistingAttributes() {
        // Walks editor, tabs, sections and presentations, collecting every attribute id in use,
        // then returns fAttributes without those, in the original order. Presentations without an
        // attribute add nothing.
        Set<Identifier<IAttribute>> configuredAttributeIds = new HashSet<Identifier<IAttribute>>();
        List<AbstractPresentationDescriptor> tabs = fPresentationsMap.get(fEPresentation.getIdentifier());
        if (tabs != null) {
            for (AbstractPresentationDescriptor tab : tabs) {
                if (tab instanceof TabDescriptor) {
                    List<AbstractPresentationDescriptor> sections = fPresentationsMap.get(tab.getElementId());
                    if (sections != null) {
                        for (AbstractPresentationDescriptor section : sections) {
                            if (section instanceof SectionDescriptor) {
                                List<AbstractPresentationDescriptor> presentations = fPresentationsMap.get(section.getElementId());
                                if (presentations != null) {
                                    for (AbstractPresentationDescriptor presentation : presentations) {
                                        if (presentation instanceof PresentationDescriptor) {
                                            Identifier<IAttribute> attributeId = ((PresentationDescriptor) presentation)
                                                    .getAttributeId();
                                            if (attributeId != null) {
                                                configuredAttributeIds.add(attributeId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The result is a new list, so the dialog cannot change fAttributes through it.
        List<EditorPresentation.Attribute> preferred = new ArrayList<EditorPresentation.Attribute>();
        for (EditorPresentation.Attribute a : fAttributes) {
            if (configuredAttributeIds.contains(a.getIdentifier())) {
                continue;
            }
            preferred.add(a);
        }
        return preferred;
    }

    /**
     * Returns true only if a section was added; addHeader relies on that to drop a header left
     * empty. A shared tab is handled first and may be replaced by its copy. The slot choice comes
     * from the tab's layout.
     */
    private boolean addSection() {
        AbstractPresentationDescriptor descriptor = null;
        Object object = ((IStructuredSelection) fPresentationViewer
                .getSelection()).getFirstElement();

        // Sharing is checked for the selected element itself, so a shared tab triggers the dialog.
        if (object instanceof AbstractPresentationDescriptor) {
            descriptor = (AbstractPresentationDescriptor) object;
            // Deal with dependencies
            descriptor = handleADependency(descriptor);
        }
        // A selection that is not a tab, or a cancelled dialog, adds nothing.
        if (!(descriptor instanceof TabDescriptor)) {
            return false;
        }
        TabDescriptor tab = (TabDescriptor) descriptor;
        showIds(true);
        // For the header tab the dialog hides title and slot, and the new section gets the title
        // "none".
        boolean isHeader = isHeaderTab(tab);
        AddEditExistingCreateNewSectionDialog d = new AddEditExistingCreateNewSectionDialog(Display.getCurrent().getActiveShell(),
                isHeader ? Messages.EditorPresentationAspectPart_ADD_HEADER_SECTION : Messages.EditorPresentationAspectPart_ADD_SECTION_TITLE, null, null, null,
                null, fSectionIds, WorkItemEditorTabs.getLayoutSlots(fTabLayouts.get(tab.getElementId())), fResourceManager);
        if (isHeader) {
            d.setHeader(true);
        }

        boolean created = false;
        if (d.open() == Window.OK) {
            // getSectionId returns either the typed new id or the chosen existing one.
            SectionDescriptor desc = new SectionDescriptor(d.getSectionId(), isHeader ? "none" : d.getTitel(), d.getSlot(), d.getProperties()); //$NON-NLS-1$
            // Only a newly created id is added to fSectionIds and gets an empty child list; a
            // reused id keeps the existing list, which is shared through the map.
            if (d.isCreate()) {
                fSectionIds.add(desc.getElementId());
                if (this.fPresentationsMap.get(desc.getElementId()) == null) {
                    this.fPresentationsMap.put(desc.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                }
            }

            // A tab without a list yet gets one, and its id is added to fTabIds if missing.
            if (this.fPresentationsMap.get(tab.getElementId()) == null) {
                this.fPresentationsMap.put(tab.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                if (!fTabIds.contains(tab.getElementId())) {
                    fTabIds.add(tab.getElementId());
                }
            }
            this.fPresentationsMap.get(tab.getElementId()).add(desc);
            // Records that this tab now contains the section, which makes a reused section shared
            // once it sits in a second tab.
            if (this.fSectionDependencyCache.get(desc.getElementId()) == null) {
                this.fSectionDependencyCache.put(desc.getElementId(), new HashSet<TabDescriptor>());
            }
            this.fSectionDependencyCache.get(desc.getElementId()).add(tab);

            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.expandToLevel(desc, 2);
            fPresentationViewer.setSelection(new StructuredSelection(desc), true);
            created = true;
        }
        showIds(false);
        return created;
    }

    /*
     * Add in the header tab and section
     */
    private void addHeader() {
        // The header tab's id is the editor's id plus ".internalHeader", and its layout
        // "internalHeader" is what isHeaderTab looks for. Example: editor "e1" gets the tab
        // "e1.internalHeader".
        TabDescriptor header = new TabDescriptor(fEPresentation.getIdentifier() + "." + "internalHeader", "none", new HashMap<String, String>()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Registering the layout is what makes isHeaderTab recognize this tab.
        fTabLayouts.put(header.getElementId(), "internalHeader"); //$NON-NLS-1$
            fTabIds.add(header.getElementId());
        if (this.fPresentationsMap.get(header.getElementId()) == null) {
            this.fPresentationsMap.put(header.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
        }
        if (this.fPresentationsMap.get(fEPresentation.getIdentifier()) == null) {
            this.fPresentationsMap.put(fEPresentation.getIdentifier(), new ArrayList<AbstractPresentationDescriptor>());
        }
        // The header is inserted at index 0 of the editor's tab list; the move rules keep it
        // first.
        this.fPresentationsMap.get(fEPresentation.getIdentifier()).add(0, header);
        // The editor is recorded as a user of the header tab so isAShared finds an entry.
        if (this.fEditorDependencyCache.get(header.getElementId()) == null) {
            this.fEditorDependencyCache.put(header.getElementId(), new HashSet<String>());
        }
        this.fEditorDependencyCache.get(header.getElementId()).add(fEPresentation.getIdentifier());

        setDirty();
        // Disabled at once; removeDescriptor enables it again when the header is removed.
        fAddHeader.setEnabled(false);
        fPresentationViewer.refresh();
        fPresentationViewer.setSelection(new StructuredSelection(header), true);
        // The header stays selected, so addSection targets it; if no section is added, removeEntry
        // removes the selected header again.
        if (!addSection()) {
            // remove the tab if no section was added
            removeEntry();
        }
    }

    /**
     * The dialog either creates a new tab id or reuses an existing one; a reused tab is appended
     * to this editor and then shares its sections with the other editors that list it.
     */
    private void addTab() {
        showIds(true);
        AddEditExistingCreateNewTabDialog d = new AddEditExistingCreateNewTabDialog(Display.getCurrent().getActiveShell(),
                Messages.EditorPresentationAspectPart_ADD_TAB_TITLE, null, null, null, null, fTabIds, fResourceManager);
        if (d.open() == Window.OK) {
            TabDescriptor tab = new TabDescriptor(d.getTabId(), d.getTitle(), d.getProperties());

            // The chosen layout is stored for the id in both cases, replacing a reused tab's
            // earlier layout.
            fTabLayouts.put(tab.getElementId(), d.getTabLayout());
            // Only a created id is added to fTabIds and gets an empty child list.
            if (d.isCreate()) {
                fTabIds.add(tab.getElementId());
                if (this.fPresentationsMap.get(tab.getElementId()) == null) {
                    this.fPresentationsMap.put(tab.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                }
            }
            // The editor gets a tab list if it has none.
            if (this.fPresentationsMap.get(fEPresentation.getIdentifier()) == null) {
                this.fPresentationsMap.put(fEPresentation.getIdentifier(), new ArrayList<AbstractPresentationDescriptor>());
            }
            this.fPresentationsMap.get(fEPresentation.getIdentifier()).add(tab);
            if (this.fEditorDependencyCache.get(tab.getElementId()) == null) {
                this.fEditorDependencyCache.put(tab.getElementId(), new HashSet<String>());
            }
            this.fEditorDependencyCache.get(tab.getElementId()).add(fEPresentation.getIdentifier());

            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.expandToLevel(tab, 1);
            fPresentationViewer.setSelection(new StructuredSelection(tab), true);
        }
        showIds(false);
    }

    /**
     * Checks container sharing first, then opens the dialog for the element's type and writes back
     * only the values that changed, marking the part dirty for each change.
     */
    private void editEntry() {
        AbstractPresentationDescriptor selected = (AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer
                .getSelection()).getFirstElement();

        // Deal with dependencies
        selected = handleInDependency(selected);
        // Cancelling the sharing dialog opens no edit dialog.
        if (selected == null) {
            return;
        }
        // Ids stay visible while the edit dialog is open.
        showIds(true);

        // Presentations edit id, attribute, kind, label, description and properties.
        if (selected instanceof PresentationDescriptor) {
            PresentationDescriptor desc = (PresentationDescriptor) selected;
            AddEditPresentationDialog d = new AddEditPresentationDialog(Display.getCurrent().getActiveShell(),
                    Messages.EditorPresentationAspectPart_EDIT_PRESENTATION_TITLE, desc.getId(), findAttribute(desc), desc.getKind(), desc
                            .getLabel(), desc.getDescription(), desc.getProperties(), getKinds(),
                            computeAlreadyExistingAttributes(), fAttributes,
                            fProcessProvider, fResourceManager, this);

            if (d.open() == Window.OK) {
                // AspectEditorUtil.equals compares each old and new value, so unchanged values do
                // not mark the part dirty.
                if (!AspectEditorUtil.equals(desc.getId(), d.getId())) {
                    desc.setId(d.getId());
                    setDirty();
                }

                // No chosen attribute clears the presentation's attribute id.
                EditorPresentation.Attribute att = d.getAttribute();
                Identifier<IAttribute> ident = null;
                if (att != null) {
                    ident = att.getIdentifier();
                }
                if (!AspectEditorUtil.equals(desc.getAttributeId(), ident)) {
                    desc.setAttributeId(ident);
                    setDirty();
                }
                if (!AspectEditorUtil.equals(desc.getKind(), d.getKind())) {
                    desc.setKind(d.getKind());
                    setDirty();
                }
                if (!AspectEditorUtil.equals(desc.getLabel(), d.getLabel())) {
                    desc.setLabel(d.getLabel());
                    setDirty();
                }
                if (!AspectEditorUtil.equals(desc.getDescription(), d
                        .getDescription())) {
                    desc.setDescription(d.getDescription());
                    setDirty();
                }

                // The properties come from the dialog's own copy and replace the descriptor's map
                // only if they differ.
                Map<String, String> properties = d.getProperties();
                if (!AspectEditorUtil.equalMaps(properties, desc
                        .getProperties())) {
                    desc.setProperties(properties);
                    setDirty();
                }
                fPresentationViewer.refresh();
            }
        } else if (selected instanceof SectionDescriptor) {
            // Sections edit title, slot and properties; the slot choice depends on the layout of
            // the parent tab.
            SectionDescriptor desc = (SectionDescriptor) selected;
            AbstractPresentationDescriptor tab = fParents.get(desc);
            boolean isHeader = isHeaderTab(tab);
            // The parent tab comes from fParents, so its layout gives the slots offered.
            AddEditExistingCreateNewSectionDialog d = new AddEditExistingCreateNewSectionDialog(
                    Display.getCurrent().getActiveShell(), isHeader ? Messages.EditorPresentationAspectPart_EDIT_HEADER_SECTION
                            : Messages.EditorPresentationAspectPart_EDIT_SECTION_TITLE, desc.getElementId(), desc.getTitle(),
                            desc.getSlot(), desc.getProperties(), fSectionIds, WorkItemEditorTabs
                            .getLayoutSlots(fTabLayouts.get(tab.getElementId())), fResourceManager);
            if (isHeader) {
                d.setHeader(true);
            }
            if (d.open() == Window.OK) {
                // For header sections title and slot are not taken from the dialog; the title is
                // set to "none" without marking dirty.
                if (!isHeader && !AspectEditorUtil.equals(d.getTitel(), desc.getTitle())) {
                    desc.setTitle(d.getTitel());
                    setDirty();
                } else if (isHeader) {
                    desc.setTitle("none"); //$NON-NLS-1$
                }
                // Slots only change for sections outside the header.
                if (!isHeader && !AspectEditorUtil.equals(d.getSlot(), desc.getSlot())) {
                    desc.setSlot(d.getSlot());
                    setDirty();
                }
                Map<String, String> properties = d.getProperties();
                if (!AspectEditorUtil.equalMaps(properties, desc
                        .getProperties())) {
                    desc.setProperties(properties);
                    setDirty();
                }
                fPresentationViewer.refresh();
            }
        } else if (selected instanceof TabDescriptor) {
            // Tabs edit title, layout and properties; changing the layout can turn a tab into the
            // header or back, since isHeaderTab reads it.
            TabDescriptor desc = (TabDescriptor) selected;
            AddEditExistingCreateNewTabDialog d = new AddEditExistingCreateNewTabDialog(Display.getCurrent().getActiveShell(),
                    Messages.EditorPresentationAspectPart_EDIT_TAB_TITLE, desc.getElementId(), desc.getTitle(),
                    fTabLayouts.get(desc.getElementId()), desc.getProperties(), fTabIds, fResourceManager);
            if (d.open() == Window.OK) {
                if (!AspectEditorUtil.equals(d.getTitle(), desc.getTitle())) {
                    desc.setTitle(d.getTitle());
                    setDirty();
                }
                // Layouts are stored in fTabLayouts, not on the descriptor.
                if (!AspectEditorUtil
                        .equals(fTabLayouts.get(desc.getElementId()), d
                                .getTabLayout())) {
                    fTabLayouts.put(desc.getElementId(), d.getTabLayout());
                    setDirty();
                }
                Map<String, String> properties = d.getProperties();
                if (!AspectEditorUtil.equalMaps(properties, desc
                        .getProperties())) {
                    desc.setProperties(properties);
                    setDirty();
                }
                fPresentationViewer.refresh();
            }
        }
        // Restores the id display after the dialog closes.
        showIds(false);
    }

    /**
     * Removes every selected element. For the header tab its sections go first and then the tab; a
     * header section is removed and the header tab goes after the loop. Other elements first pass
     * the container sharing check, and cancelling it returns at once, after any earlier elements
     * of the loop have already been removed.
     */
    private void removeEntry() {
        AbstractPresentationDescriptor single = null;
        AbstractPresentationDescriptor parent = null;
        // Only a single selection remembers its parent, to select it afterwards.
        if (((IStructuredSelection) fPresentationViewer.getSelection()).size() == 1) {
            single = (AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer
                    .getSelection()).getFirstElement();
        }
        // Header tab of a removed header section; it is removed as well
        AbstractPresentationDescriptor affectedHeaderTab = null;
        // Copies the selection, since the removals change the tree.
        List<AbstractPresentationDescriptor> list  = new ArrayList<AbstractPresentationDescriptor>( ((IStructuredSelection) fPresentationViewer.getSelection()).toList());
        for (AbstractPresentationDescriptor selected : list) {
            // Removing the header tab removes each of its sections before the tab itself.
            if (isHeaderTab(selected)) {
                // A copy, because removeDescriptor edits the header's own list while the loop
                // runs.
                List<AbstractPresentationDescriptor> sList = new ArrayList<AbstractPresentationDescriptor>(fPresentationsMap.get(selected
                        .getElementId()));
                if (sList != null && sList.size() > 0) {
                    for (AbstractPresentationDescriptor hs : sList) {
                        removeDescriptor(hs);
                    }
                }
            } else if (fParents.get(selected) != null && isHeaderTab(fParents.get(selected))) {
                // A header section needs no sharing dialog; the header tab is remembered and
                // removed after the loop.
                affectedHeaderTab = fParents.get(selected);
            } else if (handleInDependency(selected) == null) {
                // The in-container check may copy a shared container; a null result means the user
                // cancelled.
                return;
            }
            // Recorded before removal, while fParents still gives the parent.
            if (single != null && fParents.get(selected) != null) {
                parent = fParents.get(selected);
            }
            removeDescriptor(selected);
        }

        // The header tab is removed together with its section.
        if (affectedHeaderTab != null) {
            removeDescriptor(affectedHeaderTab);
        }

        // One dirty mark and refresh cover all removals.
        setDirty();
        fPresentationViewer.refresh();
        if (parent != null) {
            fPresentationViewer.setSelection(new StructuredSelection(parent), true);
        }
    }

    /**
     * Detaches the element from its sibling list and from the dependency caches. Its own child
     * list stays in the map, so another tab that reuses the id keeps its content. A header tab is
     * also dropped from fTabIds, the layouts and the map, and Add Header becomes available again.
     */
    private void removeDescriptor(AbstractPresentationDescriptor descriptor) {
        List<AbstractPresentationDescriptor> entries = getSiblingEntries(descriptor);
        entries.remove(descriptor);
        // The dependency cache must hold an entry for the section, and its parent must be recorded
        // in fParents.
        if (descriptor instanceof SectionDescriptor) {
            this.fSectionDependencyCache.get(descriptor.getElementId()).remove(fParents.get(descriptor));
        } else if (descriptor instanceof TabDescriptor) {
            this.fEditorDependencyCache.get(descriptor.getElementId()).remove(fEPresentation.getIdentifier());
            // Only the header tab loses its id, layout and child list; other tabs stay known by id
            // for reuse.
            if (isHeaderTab(descriptor)) {
                fTabIds.remove(descriptor.getElementId());
                fTabLayouts.remove(descriptor.getElementId());
                fPresentationsMap.remove(descriptor.getElementId());
                if (fPresentationsMap.get(this.fEPresentation.getIdentifier()) != null) {
                    fPresentationsMap.get(this.fEPresentation.getIdentifier()).remove(descriptor);
                }
                fAddHeader.setEnabled(true);
            }
        }
    }

    /**
     * Copies a section or tab under a given id without asking, for the sharing dialogs. The copy
     * gets copies of the properties but lists the same child objects, and it is placed right after
     * the original. Returns the copy, or null for other types and for a section without a recorded
     * tab.
     */
    private AbstractPresentationDescriptor duplicateEntry(AbstractPresentationDescriptor selected, String newID) {
        if (selected instanceof SectionDescriptor) {
            SectionDescriptor sec = (SectionDescriptor) selected;
            AbstractPresentationDescriptor descriptor = this.fParents.get(sec);
            if (!(descriptor instanceof TabDescriptor)) {
                return null;
            }
            TabDescriptor tab = (TabDescriptor) descriptor;

            // For a header section, the copy replaces the original in the header tab: after the
            // copy is placed, the original leaves the tab's list and its dependency entry.
            if (this.isHeaderTab(tab)) {
                SectionDescriptor desc = new SectionDescriptor(newID, sec.getTitle(), sec.getSlot(), sec.getProperties() != null ? new HashMap<String, String>(sec.getProperties())
                        : new HashMap<String, String>());
                // The new id is added to fSectionIds, so later dialogs know it.
                this.fSectionIds.add(newID);
                if (this.fPresentationsMap.get(desc.getElementId()) == null) {
                    this.fPresentationsMap.put(desc.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                }
                List<AbstractPresentationDescriptor> list = fPresentationsMap.get(desc.getElementId());
                List<AbstractPresentationDescriptor> clist = fPresentationsMap.get(sec.getElementId());
                if (clist != null) {
                    for (AbstractPresentationDescriptor a : clist) {
                        if (a instanceof PresentationDescriptor) {
                            list.add(a);
                        }
                    }
                }
                // add to the tab
                int index = getNextIndex(this.fPresentationsMap.get(tab.getElementId()), sec);
                // getNextIndex never returns less than 0, so the copy is inserted right after the
                // original or at the end.
                if (index > -1) {
                    this.fPresentationsMap.get(tab.getElementId()).add(index, desc);
                } else {
                    this.fPresentationsMap.get(tab.getElementId()).add(desc);
                }
                // The copy starts its dependency set with this tab only.
                if (this.fSectionDependencyCache.get(desc.getElementId()) == null) {
                    this.fSectionDependencyCache.put(desc.getElementId(), new HashSet<TabDescriptor>());
                }
                this.fSectionDependencyCache.get(desc.getElementId()).add(tab);
                setDirty();
                // The original is taken out of the header tab, so the header keeps a single
                // section.
                List<AbstractPresentationDescriptor> entries = getSiblingEntries(sec);
                entries.remove(sec);
                this.fSectionDependencyCache.get(sec.getElementId()).remove(this.fParents.get(sec));
                fPresentationViewer.refresh();
                fPresentationViewer.expandToLevel(desc, 2);
                fPresentationViewer.setSelection(new StructuredSelection(desc), true);
                return desc;
            }
            // Ordinary sections keep the original beside the copy in the same tab.
            SectionDescriptor desc = new SectionDescriptor(newID, sec.getTitle(), sec.getSlot(), sec.getProperties() != null ? new HashMap<String, String>(sec.getProperties())
                    : new HashMap<String, String>());
            this.fSectionIds.add(newID);
            if (this.fPresentationsMap.get(desc.getElementId()) == null) {
                this.fPresentationsMap.put(desc.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
            }
            List<AbstractPresentationDescriptor> list = fPresentationsMap.get(desc.getElementId());
            List<AbstractPresentationDescriptor> clist = fPresentationsMap.get(sec.getElementId());
            if (clist != null) {
                for (AbstractPresentationDescriptor a : clist) {
                    if (a instanceof PresentationDescriptor) {
                        list.add(a);
                    }
                }
            }
            // add to the tab
            int index = getNextIndex(this.fPresentationsMap.get(tab.getElementId()), sec);
            if (index > -1) {
                this.fPresentationsMap.get(tab.getElementId()).add(index, desc);
            } else {
                this.fPresentationsMap.get(tab.getElementId()).add(desc);
            }
            if (this.fSectionDependencyCache.get(desc.getElementId()) == null) {
                this.fSectionDependencyCache.put(desc.getElementId(), new HashSet<TabDescriptor>());
            }
            this.fSectionDependencyCache.get(desc.getElementId()).add(tab);
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.expandToLevel(desc, 2);
            fPresentationViewer.setSelection(new StructuredSelection(desc), true);
            return desc;
        } else if (selected instanceof TabDescriptor) {
            // A tab copy gets the original's layout and lists the same section objects.
            TabDescriptor tab = (TabDescriptor) selected;

            TabDescriptor desc = new TabDescriptor(newID, tab.getTitle(), tab.getProperties() != null ? new HashMap<String, String>(tab.getProperties())
                    : new HashMap<String, String>());
            this.fTabIds.add(newID);
            // Copying the layout keeps the copy of a header tab a header.
            String tabLayout = this.fTabLayouts.get(tab.getElementId());
            if (tabLayout != null) {
                this.fTabLayouts.put(desc.getElementId(), tabLayout);
            }
            // desc's id equals newID, so the new list is registered under the copy's id.
            if (this.fPresentationsMap.get(desc.getElementId()) == null) {
                this.fPresentationsMap.put(newID, new ArrayList<AbstractPresentationDescriptor>());
            }
            List<AbstractPresentationDescriptor> list = fPresentationsMap.get(desc.getElementId());
            List<AbstractPresentationDescriptor> clist = fPresentationsMap.get(tab.getElementId());
            if (clist != null) {
                for (AbstractPresentationDescriptor a : clist) {
                    if (a instanceof SectionDescriptor) {
                        list.add(a);
                        // Each section now also belongs to the new tab, so it becomes shared
                        // between the two tabs until the original is removed.
                        Set<TabDescriptor> dep = this.fSectionDependencyCache.get(a.getElementId());
                        if (dep == null) {
                            this.fSectionDependencyCache.put(a.getElementId(), new HashSet<TabDescriptor>());
                        }
                        this.fSectionDependencyCache.get(a.getElementId()).add(desc);
                    }
                }
            }
            // add to the editor
            int index = getNextIndex(this.fPresentationsMap.get(fEPresentation.getIdentifier()), tab);
            // The copy goes right after the original in the editor's tab list.
            if (index > -1) {
                this.fPresentationsMap.get(fEPresentation.getIdentifier()).add(index, desc);
            } else {
                this.fPresentationsMap.get(fEPresentation.getIdentifier()).add(desc);
            }
            if (this.fEditorDependencyCache.get(desc.getElementId()) == null) {
                this.fEditorDependencyCache.put(desc.getElementId(), new HashSet<String>());
            }
            this.fEditorDependencyCache.get(desc.getElementId()).add(fEPresentation.getIdentifier());
            setDirty();
            fPresentationViewer.refresh();
            fPresentationViewer.expandToLevel(desc, 1);
            fPresentationViewer.setSelection(new StructuredSelection(desc), true);
            return desc;
        }
        return null;
    }

    /**
     * Duplicates the selected tab or section with an id asked from the user; the dialog receives
     * the existing ids. Returns false when the sharing check or the dialog is cancelled. The copy
     * is placed right after the original, which the drop handlers rely on to find it.
     * performRefresh controls whether the tree is refreshed and the copy selected here.
     */
    private boolean duplicateEntry(boolean performRefresh) {
        AbstractPresentationDescriptor selected = (AbstractPresentationDescriptor) ((IStructuredSelection) fPresentationViewer
                .getSelection()).getFirstElement();
        // Deal with dependencies
        selected = handleInDependency(selected);
        // The container's sharing is checked first; a null result means the user cancelled.
        if (selected == null) {
            return false;
        }
        // Sections are copied within their recorded tab, with the same presentation objects.
        if (selected instanceof SectionDescriptor) {
            SectionDescriptor sec = (SectionDescriptor) selected;
            AbstractPresentationDescriptor descriptor = this.fParents.get(sec);
            if (!(descriptor instanceof TabDescriptor)) {
                return false;
            }
            TabDescriptor tab = (TabDescriptor) descriptor;
            // A header section's copy replaces the original in the header tab, as in the id-based
            // duplicate.
            if (this.isHeaderTab(tab)) {
                showIds(true);
                DuplicateEntryIdSelectionDialog d = new DuplicateEntryIdSelectionDialog(Display.getCurrent().getActiveShell(),
                        Messages.EditorPresentationAspectPart_DUP_HEADER,
                        Messages.EditorPresentationAspectPart_SECTION_ID_EXISTS,
                        Messages.EditorPresentationAspectPart_ENTER_ID, fSectionIds, fResourceManager);
                // Cancelling the id dialog leaves everything unchanged.
                if (d.open() != Window.OK) {
                    return false;
                }
                String id = d.getId();
                SectionDescriptor desc = new SectionDescriptor(id, sec.getTitle(), sec.getSlot(), sec.getProperties() != null ? new HashMap<String, String>(sec
                        .getProperties()) : new HashMap<String, String>());
                this.fSectionIds.add(id);
                if (this.fPresentationsMap.get(desc.getElementId()) == null) {
                    this.fPresentationsMap.put(desc.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                }
                List<AbstractPresentationDescriptor> list = fPresentationsMap.get(desc.getElementId());
                List<AbstractPresentationDescriptor> clist = fPresentationsMap.get(sec.getElementId());
                // The copy lists the same presentation objects as the original.
                if (clist != null) {
                    for (AbstractPresentationDescriptor a : clist) {
                        if (a instanceof PresentationDescriptor) {
                            list.add(a);
                        }
                    }
                }
                // need to add the duplicate section to the tab next to the currently selected section

                int index = getNextIndex(this.fPresentationsMap.get(tab.getElementId()), sec);
                if (index > -1) {
                    this.fPresentationsMap.get(tab.getElementId()).add(index, desc);
                } else {
                    this.fPresentationsMap.get(tab.getElementId()).add(desc);
                }
                if (this.fSectionDependencyCache.get(desc.getElementId()) == null) {
                    this.fSectionDependencyCache.put(desc.getElementId(), new HashSet<TabDescriptor>());
                }
                this.fSectionDependencyCache.get(desc.getElementId()).add(tab);
                setDirty();
                // The original header section is taken out, so the header keeps a single section.
                List<AbstractPresentationDescriptor> entries = getSiblingEntries(sec);
                entries.remove(sec);
                this.fSectionDependencyCache.get(sec.getElementId()).remove(this.fParents.get(sec));
                // Without a refresh the caller must refresh before the copy shows.
                if (performRefresh) {
                    fPresentationViewer.refresh();
                    fPresentationViewer.expandToLevel(desc, 2);
                    fPresentationViewer.setSelection(new StructuredSelection(desc), true);
                }
                showIds(false);
            } else {
                // For ordinary sections the original stays in the tab, with the copy right after
                // it.
                showIds(true);
                DuplicateEntryIdSelectionDialog d = new DuplicateEntryIdSelectionDialog(Display.getCurrent().getActiveShell(),
                        Messages.EditorPresentationAspectPart_DUPLICATE_SECTION,
                        Messages.EditorPresentationAspectPart_SECTION_ID_EXISTS,
                        Messages.EditorPresentationAspectPart_ENTER_DUP_SECTION_ID, fSectionIds, fResourceManager);
                if (d.open() != Window.OK) {
                    return false;
                }
                String id = d.getId();
                SectionDescriptor desc = new SectionDescriptor(id, sec.getTitle(), sec.getSlot(),
                        sec.getProperties() != null ? new HashMap<String, String>(sec.getProperties())
                                : new HashMap<String, String>());
                this.fSectionIds.add(id);
                if (this.fPresentationsMap.get(desc.getElementId()) == null) {
                    this.fPresentationsMap.put(desc.getElementId(), new ArrayList<AbstractPresentationDescriptor>());
                }
                List<AbstractPresentationDescriptor> list = fPresentationsMap.get(desc.getElementId());
                List<AbstractPresentationDescriptor> clist = fPresentationsMap.get(sec.getElementId());
                if (clist != null) {
                    for (AbstractPresentationDescriptor a : clist) {
                        if (a instanceof PresentationDescriptor) {
                            list.add(a);
                        }
                    }
                }
                // need to add the duplicate section to the tab next to the currently selected section
                int index = getNextIndex(this.fPresentationsMap.get(tab.getElementId()), sec);
                if (index > -1) {
                    this.fPresentationsMap.get(tab.getElementId()).add(index, desc);
                } else {
                    this.fPresentationsMap.get(tab.getElementId()).add(desc);
                }
                if (this.fSectionDependencyCache.get(desc.getElementId()) == null) {
                    this.fSectionDependencyCache.put(desc.getElementId(), new HashSet<TabDescriptor>());
                }
                this.fSectionDependencyCache.get(desc.getElementId()).add(tab);
                setDirty();
                if (performRefresh) {
                    fPresentationViewer.refresh();
                    fPresentationViewer.expandToLevel(desc, 2);
                    fPresentationViewer.setSelection(new StructuredSelection(desc), true);
                }
                showIds(false);
            }
        } else if (selected instanceof TabDescriptor) {
            // Tabs are copied with their layout and the same section objects, and every section
            // records the new tab.
            TabDescriptor tab = (TabDescriptor) selected;
            showIds(true);
            DuplicateEntryIdSelectionDialog d = new DuplicateEntryIdSelectionDialog(Display.getCurrent().getActiveShell(),
                    Messages.EditorPresentationAspectPart_DUPLICATE_TAB,
                    Messages.EditorPresentationAspectPart_TAB_ID_EXISTS,
                    Messages.EditorPresentationAspectPart_ENTER_DUP_TAB_ID, fTabIds, fResourceManager);
            if (d.open() != Window.OK) {
                return false;
            }

            String id = d.getId();
            TabDescriptor desc = new TabDescriptor(id, tab.getTitle(),
                    tab.getProperties() != null ? new HashMap<String, String>(tab.getProperties())
                            : new HashMap<String, String>());
            // The chosen id becomes a known tab id.
            this.fTabIds.add(id);
            // Copying the layout keeps the copy of a header tab a header.
            String tabLayout = this.fTabLayouts.get(tab.getElementId());
            if (tabLayout != null) {
                this.fTabLayouts.put(desc.getElementId(), tabLayout);
            }
            if (this.fPresentationsMap.get(desc.getElementId()) == null) {
                this.fPresentationsMap.put(id, new ArrayList<AbstractPresentationDescriptor>());
            }
            List<AbstractPresentationDescriptor> list = fPresentationsMap.get(desc.getElementId());
            List<AbstractPresentationDescriptor> clist = fPresentationsMap.get(tab.getElementId());
            if (clist != null) {
                for (AbstractPresentationDescriptor a : clist) {
                    if (a instanceof SectionDescriptor) {
                        list.add(a);
                        // Each section now lists the new tab as well, which makes it shared.
                        Set<TabDescriptor> dep = this.fSectionDependencyCache.get(a.getElementId());
                        if (dep == null) {
                            this.fSectionDependencyCache.put(a.getElementId(), new HashSet<TabDescriptor>());
                        }
                        this.fSectionDependencyCache.get(a.getElementId()).add(desc);
                    }
                }
            }
            // need to add the duplicate tab to the editor next to the currently selected tab
            int index = getNextIndex(this.fPresentationsMap.get(fEPresentation.getIdentifier()), tab);
            if (index > -1) {
                this.fPresentationsMap.get(fEPresentation.getIdentifier()).add(index, desc);
            } else {
                this.fPresentationsMap.get(fEPresentation.getIdentifier()).add(desc);
            }
            if (this.fEditorDependencyCache.get(desc.getElementId()) == null) {
                this.fEditorDependencyCache.put(desc.getElementId(), new HashSet<String>());
            }
            this.fEditorDependencyCache.get(desc.getElementId()).add(fEPresentation.getIdentifier());
            setDirty();
            // Drop handlers pass false and refresh after moving the copy.
            if (performRefresh) {
                fPresentationViewer.refresh();
                fPresentationViewer.expandToLevel(desc, 1);
                fPresentationViewer.setSelection(new StructuredSelection(desc), true);
            }
            showIds(false);
        }
        // True whenever a copy was made or the selection was neither a tab nor a section.
        return true;
    }

    /**
     * Records the container of the element as unlocked: for a presentation its section's id in
     * fUnlockedPresentations, for a section its tab's id in fUnlockedSections. Nothing is recorded
     * unless isInShared holds.
     */
    private void unlockInSharing(AbstractPresentationDescriptor desc) {
        if (desc instanceof PresentationDescriptor) {
            if (isInShared(desc)) {
                fUnlockedPresentations.add(fParents.get(desc).getElementId());
            }
        } else if (desc instanceof SectionDescriptor) {
            if (isInShared(desc)) {
                fUnlockedSections.add(fParents.get(desc).getElementId());
            }
        }
        fPresentationViewer.refresh();
    }

    /**
     * Records the element itself as unlocked: a section's id in fUnlockedPresentations, a tab's id
     * in fUnlockedSections. Nothing is recorded unless it is shared.
     */
    private void unlockASharing(AbstractPresentationDescriptor desc) {
        if (desc instanceof SectionDescriptor) {
            if (isAShared(desc)) {
                fUnlockedPresentations.add(desc.getElementId());
            }
        } else if (desc instanceof TabDescriptor) {
            if (isAShared(desc)) {
                fUnlockedSections.add(desc.getElementId());
            }
        }
        fPresentationViewer.refresh();
    }

    /**
     * Lists every registered presentation kind, leaving out those whose part reports that it is
     * not available for the process item's repository. Kinds without a registered part are kept.
     */
    private List<String> getKinds() {
        // The process item's origin is cast to ITeamRepository, so it must be one.
        ITeamRepository repository = (ITeamRepository) this.fProcessProvider.getProcessItem().getOrigin();
        Set<String> presentations = PresentationsManager.getPresentations();
        List<String> result = new ArrayList<String>(presentations.size());
        for (String id : presentations) {
            PresentationPart part = PresentationsManager.getPresentation(id);
            if (part != null && !part.isAvailable(repository)) {
                continue;
            }
            result.add(id);
        }
        return result;
    }

    /*
     * Update the enablement of the Move Up and Move Down buttons based on what the current selection is
     */
    private void updateMoveButtons(Button moveUp, Button moveDown) {
        // Each button gets its own check, so a row may move in one direction only.
        IStructuredSelection selection = getSelection();
        moveUp.setEnabled(canSelectedItemsBeMoved(selection, true));
        moveDown.setEnabled(canSelectedItemsBeMoved(selection, false));
    }

    /*
     * Get the sibling entries of a descriptor: the children of its parent, or the editor's tabs if it has no parent.
     */
    private List<AbstractPresentationDescriptor> getSiblingEntries(AbstractPresentationDescriptor desc) {
        // The list returned is the live list in the map, so callers that remove or add through it
        // edit the model directly. It is null when the parent, or the current editor, has no list.
        AbstractPresentationDescriptor p = this.fParents.get(desc);
        List<AbstractPresentationDescriptor> entries;
        // Without a recorded parent, the element is treated as a tab of the current editor.
        if (p != null) {
            entries = this.fPresentationsMap.get(p.getElementId());
        } else {
            entries = fPresentationsMap.get(fEPresentation.getIdentifier());
        }
        return entries;
    }

    /**
     * Does nothing before createContent or after disposal. Without input the tree, Add Tab, Add
     * Header and Show IDs are disabled.
     */
    private void updateEnablement() {
        if (fPresentationViewer == null || fPresentationViewer.getControl().isDisposed()) {
            return;
        }
        // The tree control is disabled without input, so it accepts no selection or drag.
        fPresentationViewer.getControl().setEnabled(fEPresentation != null);
        fAddTab.setEnabled(fEPresentation != null);
        boolean hasHeader = false;
        if (fEPresentation != null && fPresentationsMap.get(fEPresentation.getIdentifier()) != null) {
            for (AbstractPresentationDescriptor desc : fPresentationsMap.get(fEPresentation.getIdentifier())) {
                if (isHeaderTab(desc)) {
                    hasHeader = true;
                    break;
                }
            }
        }
        // Add Header is offered only when the editor has no header tab yet.
        fAddHeader.setEnabled(fEPresentation != null && !hasHeader);
        fIdToobleButton.setEnabled(fEPresentation != null);
    }

    /**
     * Replaces the caches and the unlock sets with fresh ones, so unlocks do not survive a new
     * setRequiredListsAndMaps, then records every editor's tabs and sections.
     */
    private void initializeDependencyCache() {
        fSectionDependencyCache = new HashMap<String, Set<TabDescriptor>>();
        fEditorDependencyCache = new HashMap<String, Set<String>>();
        fUnlockedPresentations = new HashSet<String>();
        fUnlockedSections = new HashSet<String>();
        // Adds the editors of each tab to fEditorDependencyCache
        // and the tabs of each section to fSectionDependencyCache. Sets the unlocked sets to empty
        for (String editorId : fEditorIds) {
            // fPresentationsMap and fEditorIds must already be set, which setRequiredListsAndMaps
            // does before calling here.
            initializeEditorDependency(editorId);
        }
    }

    /**
     * Adds editorId to the editor set of each of its tabs and each tab to the tab set of its
     * sections. The sets ignore duplicates, so a second call for the same editor changes nothing.
     */
    void initializeEditorDependency(String editorId) {
        // Add this editor to the cache entries of its tabs in fEditorDependencyCache
        if (this.fPresentationsMap.get(editorId) == null) {
            return;
        }
        // Only TabDescriptor entries count; other entries in an editor's list are skipped.
        for (AbstractPresentationDescriptor tab : this.fPresentationsMap.get(editorId)) {
            if (tab instanceof TabDescriptor) {
                if (this.fEditorDependencyCache.get(tab.getElementId()) == null) {
                    this.fEditorDependencyCache.put(tab.getElementId(), new HashSet<String>());
                }
                this.fEditorDependencyCache.get(tab.getElementId()).add(editorId);
                // Add this tab to the cache entries of its sections in fSectionDependencyCache
                if (this.fPresentationsMap.get(tab.getElementId()) == null) {
                    // A tab without a list has no sections to record.
                    continue;
                }
                // Only SectionDescriptor entries of the tab are recorded.
                for (AbstractPresentationDescriptor section : this.fPresentationsMap.get(tab.getElementId())) {
                    if (section instanceof SectionDescriptor) {
                        // Add a cache entry for this section on this tab in this editor
                        if (this.fSectionDependencyCache.get(section.getElementId()) == null) {
                            this.fSectionDependencyCache.put(section.getElementId(), new HashSet<TabDescriptor>());
                        }
                        this.fSectionDependencyCache.get(section.getElementId()).add((TabDescriptor) tab);
                    }
                }
            }
        }
    }

    /**
     * Removes editorId from every tab's editor set. Tabs and sections keep their entries, and an
     * emptied set simply makes isAShared false.
     */
    void cleanUpEditorDependency(String editorId) {
        // Remove editorId from the dependency caches
        // Doesn't remove tabs and sections that the editor may have depended on
        for (Map.Entry<String, Set<String>> entry : fEditorDependencyCache.entrySet()) {
            // Each set is changed in place while the entry set is iterated; no map entry is
            // removed.
            if (entry.getValue().contains(editorId)) {
                entry.getValue().remove(editorId);
            }
        }
        // Doesn't need to remove from the section Cache because
        // dependencies between the tabs and sections haven't changed
    }

    /**
     * Keeps references to the caller's map and lists, so edits here change them. The attribute
     * list is filtered into a new list, and the dependency caches are rebuilt last because they
     * need the map and editor ids.
     */
    public void setRequiredListsAndMaps(Map<String, List<AbstractPresentationDescriptor>> presentationsMap,
            List<String> editorIds, List<String> tabIds, Map<String, String> tabLayouts, List<String> sectionIds, List<EditorPresentation.Attribute> attributes) {
        this.fPresentationsMap = presentationsMap;
        this.fEditorIds = editorIds;
        this.fTabIds = tabIds;
        this.fTabLayouts = tabLayouts;
        this.fSectionIds = sectionIds;
        // filter out state, resolution and start date
        fAttributes = new ArrayList<EditorPresentation.Attribute>();
        // State and resolution are compared by attribute identifier, the start date by its string
        // identifier.
        for (EditorPresentation.Attribute a : attributes) {
            if (WorkItemAttributes.STATE.equals(a.getIdentifier())
                    || WorkItemAttributes.RESOLUTION.equals(a.getIdentifier())
                    || WorkItem.START_DATE_PROPERTY
                            .equals(a.getIdentifier().getStringIdentifier())) {
                continue;
            }
            fAttributes.add(a);
        }
        // Any earlier unlock choices are discarded along with the old caches.
        initializeDependencyCache();
    }

    @Override
    public boolean stretchHorizontally() {
        return true;
    }

    @Override
    public boolean stretchVertically() {
        return true;
    }

    @Override
    public void setInput(Object input) {
        // Only an EditorPresentation is accepted; any other input, including null, clears the
        // part.
        if (input instanceof EditorPresentation) {
            this.fEPresentation = (EditorPresentation) input;
            fPresentationViewer.setInput(fEPresentation);
        } else {
            // Clearing the input empties the tree, and updateEnablement disables the controls.
            this.fEPresentation = null;
            fPresentationViewer.setInput(null);
        }
        updateEnablement();
        // Expanding two levels shows the tabs and their sections; the getChildren calls this
        // triggers record those parents in fParents.
        fPresentationViewer.expandToLevel(2);
    }


    @Override
    public void dispose() {
        // Cleared after disposal so a second call does not dispose it again.
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        super.dispose();
    }

    /**
     * Finds the attribute by a linear search of fAttributes. The result is null when the
     * presentation has no attribute id or its attribute is not in the list, for example one of the
     * filtered-out attributes.
     */
    final EditorPresentation.Attribute findAttribute(PresentationDescriptor desc) {
        EditorPresentation.Attribute attribute = null;
        if (desc.getAttributeId() != null) {
            for (EditorPresentation.Attribute a : fAttributes) {
                if (a.getIdentifier().equals(desc.getAttributeId())) {
                    attribute = a;
                    break;
                }
            }
        }
        return attribute;
    }

    /**
     * Inside a shared and unlocked container the theme color registered under SHAREDUNLOCKED_COLOR
     * is used, inside a shared locked container the widget shadow color, and otherwise the normal
     * list foreground.
     */
    final Color getCellForeground(AbstractPresentationDescriptor desc) {
        return isInShared(desc) ? isInUnlocked(desc) ? PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().get(SHAREDUNLOCKED_COLOR)
                : Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW) : Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    }

    /**
     * Take user to add custom attribute dialog.
     */
    protected EditorPresentation.Attribute openAddAttributeDialog() {
        // Reads the work item types and the bindings of editor ids to types from the process
        // configuration to find the type that uses this editor.
        List<EditorIdBinding.ReadOnlyType> types = WorkitemTypeEditorIdBindingManager.readWorkItemTypes(fProcessProvider.getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes")); //$NON-NLS-1$
        List<EditorIdBinding> bindings = WorkitemTypeEditorIdBindingManager.readEditorIdBindings(fProcessProvider.getConfigurationData("com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding"), types); //$NON-NLS-1$
        String type = null;
        // The first binding for this editor's id decides; with none, the wizard receives a null
        // type.
        for (EditorIdBinding editorIdBinding : bindings) {
            if (editorIdBinding.getEditorId().equals(fEPresentation.getIdentifier())) {
                type = editorIdBinding.getType().getIdentifier();
                break;
            }
        }
        // The wizard gets the process provider, the resource manager and the type found.
        AddCustomAttributeWizard wiz = new AddCustomAttributeWizard(fProcessProvider, fResourceManager, type);
        WizardDialog wdlg = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wiz);
        wdlg.create();
        int rc = wdlg.open();
        // On OK the new attribute is added to fAttributes so dialogs can offer it at once, and the
        // part is marked dirty; cancelling returns null.
        if (rc == Window.OK) {
            TypeCategory.CustomAttribute customAttribute = wiz.getCreated();
            Identifier<IAttribute> ident = WorkItemAttributes.getPropertyIdentifier(customAttribute.getId());
            setDirty();
            EditorPresentation.Attribute attr = new EditorPresentation.Attribute(ident, customAttribute.getAttributeType(), customAttribute.getName(), true, true);
            fAttributes.add(attr);
            return attr;
        }
        return null;
    }


    /**
     * Dialog for adding a tab, where the user creates a new id or reuses an existing one, or for
     * editing one, where the id is shown read-only. It works on copies of the tab id list, sorted,
     * and of the properties; the caller reads the results through the getters after OK.
     */
    static class AddEditExistingCreateNewTabDialog extends ProcessAttachmentIconSelectionDialog {
        DecoratedCombo fTabsCombo;
        List<String> fTabs;
        String fTitle;
        String fLayout;
        String fTabId;
        String fCreateId;
        private Map<String, String> fProperties = new HashMap<String, String>();
        boolean fCreate;
        Text fIdField;

        private Button fExistingButton;

        private Button fNewButton;

        /**
         * A null tab id puts the dialog in add mode.
         */
        protected AddEditExistingCreateNewTabDialog(Shell parentShell, String title, String tabId, String tabTitle, String tabLayout,
                Map<String, String> properties, List<String> tabs, ResourceManager resourceManager) {
            super(parentShell, title, null, null, resourceManager);
            this.fTitle = tabTitle;
            this.fLayout = tabLayout;
            this.fTabId = tabId;
            // A null list gives an empty choice; otherwise a sorted copy is shown.
            if (tabs == null) {
                this.fTabs = new ArrayList<String>();
            } else {
                this.fTabs = new ArrayList<String>(tabs);
                Collections.sort(fTabs);
            }
            if (properties == null) {
                this.fProperties = new HashMap<String, String>();
            } else {
                this.fProperties = new HashMap<String, String>(properties);
            }

            // The validator decides when OK is allowed.
            setValidator(new EditorPresentationAspectPartTabDialogValidator(this));
        }

        public String getTabLayout() {
            return fLayout;
        }

        public String getTitle() {
            return fTitle;
        }

        /**
         * Returns the typed new id when creating, otherwise the chosen or given id.
         */
        public String getTabId() {
            if (fCreate) {
                return fCreateId;
            }
            return fTabId;
        }

        public boolean isCreate() {
            return fCreate;
        }

        public Map<String, String> getProperties() {
            return fProperties;
        }

        /**
         * Builds title, layout and properties fields, plus the create-or-reuse group in add mode.
         */
        @Override
        protected void createUpperDialogPart(Composite parent) {
            Label l = new Label(parent, SWT.NONE);
            l.setText(Messages.EditorPresentationAspectPart_TITLE_LABEL);
            l.setLayoutData(new GridData());

            final Text titleField = new Text(parent, SWT.BORDER);
            if (this.fTitle != null) {
                titleField.setText(this.fTitle);
            }
            titleField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            titleField.addModifyListener(new EditorPresentationAspectPartTabTitleModifyListener(this, titleField));

            l = new Label(parent, SWT.NONE);
            l.setText(Messages.EditorPresentationAspectPart_LAYOUT_LABEL);
            l.setLayoutData(new GridData());

            // Read-only combo of NONE followed by every tab layout id.
            DecoratedCombo layoutCombo = new DecoratedCombo(parent, SWT.READ_ONLY,
                    SWT.DROP_DOWN);
            AspectEditorUtil.adaptCombo(layoutCombo.getCombo());
            layoutCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

            layoutCombo.setLabelProvider(new LayoutDisplayLabelProvider(this));

            layoutCombo.addSelectionChangedListener(new LayoutComboSelectionListener(this, layoutCombo));

            List<String> layoutIds = new ArrayList<String>(WorkItemEditorTabs
                    .getTabLayouts());
            Collections.sort(layoutIds);
            // NONE comes first, then the layout ids in sorted order. Example: layouts {b, a} give
            // [NONE, a, b].
            Object[] valueSet = new Object[WorkItemEditorTabs.getTabLayouts()
                    .size() + 1];
            valueSet[0] = EditorPresentationAspectPart.NONE;
            for (int i = 1; i <= layoutIds.size(); i++) {
                valueSet[i] = layoutIds.get(i - 1);
            }
            layoutCombo.setValueSet(valueSet);
            if (this.fLayout == null) {
                layoutCombo.setValue(EditorPresentationAspectPart.NONE);
            } else {
                layoutCombo.setValue(this.fLayout);
            }

            // The create-or-reuse group exists only in add mode; edit mode shows the id as a
            // label.
            if (this.fTabId == null) {
                Group g = new Group(parent, SWT.NONE);
                g
                        .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                GridLayout layout = new GridLayout(2, false);
                g.setLayout(layout);
                g.setText(Messages.EditorPresentationAspectPart_TAB);

                this.fNewButton = new Button(g, SWT.RADIO);
                this.fNewButton.setText(Messages.EditorPresentationAspectPart_CREATE_TAB);
                this.fNewButton.setLayoutData(new GridData());
                this.fNewButton.addSelectionListener(new CreateNewSelectionListener(this));

                this.fIdField = new Text(g, SWT.BORDER);
                this.fIdField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                this.fIdField.addModifyListener(new CreateIdModifyListener(this));

                this.fExistingButton = new Button(g, SWT.RADIO);
                this.fExistingButton.setText(Messages.EditorPresentationAspectPart_REUSE_TAB);
                this.fExistingButton.setLayoutData(new GridData());
                this.fExistingButton.addSelectionListener(new ExistingSelectionListener(this));

                fTabsCombo = new DecoratedCombo(g, SWT.READ_ONLY, SWT.DROP_DOWN);
                AspectEditorUtil.adaptCombo(fTabsCombo.getCombo());
                fTabsCombo.getCombo().getAccessible().addAccessibleListener(new ExistingTabsAccessibleAdapter(this));

                fTabsCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

                this.fTabsCombo.setLabelProvider(new StringLabelProvider(this));
                this.fTabsCombo.addSelectionChangedListener(new EditorPresentationAspectPartTabsComboSelectionListener(this));
                valueSet = new Object[this.fTabs.size() + 1];
                valueSet[0] = EditorPresentationAspectPart.NONE;
                for (int i = 1; i <= fTabs.size(); i++) {
                    valueSet[i] = fTabs.get(i - 1);
                }
                this.fTabsCombo.setValueSet(valueSet);
                // fTabId is always null inside add mode, so the combo starts at NONE.
                if (this.fTabId == null) {
                    fTabsCombo.setValue(EditorPresentationAspectPart.NONE);
                } else {
                    fTabsCombo.setValue(this.fTabId);
                }
                // fCreate is false at first, so reusing an existing tab is preselected.
                updateSelection(this.fCreate);
            } else {
                l = new Label(parent, SWT.NONE);
                l.setText(Messages.EditorPresentationAspectPart_TAB_LABEL);
                l.setLayoutData(new GridData());
                l = new Label(parent, SWT.BORDER);
                l.setText(this.fTabId);
                l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            }
            // The properties table edits fProperties in place.
            createPropertiesControl(parent, this.fProperties);
        }

        @Override
        protected void createIconDialogPart(Composite parent) {
            // Nothing here
        }

        /**
         * Keeps the radio buttons and their fields in step; it uses widgets created only in add
         * mode.
         */
        final void updateSelection(boolean create) {
            this.fTabsCombo.getCombo().setEnabled(!create);
            this.fExistingButton.setSelection(!create);
            this.fIdField.setEnabled(create);
            this.fNewButton.setSelection(create);
        }
    }

    /**
     * Asks whether to unlock a shared section, the default, or to remove the sharing by copying
     * the section, and also its tab when the tab is shared, under new ids. The new ids default to
     * the current id plus "_duplicate", for example "s1" becomes "s1_duplicate".
     */
    static class SharedSectionDialog extends ProcessAttachmentIconSelectionDialog {

        List<String> fTabs;
        List<String> fSections;

        private Label fCreateTabIdLabel;
        String fCreateTabId;
        Text fTabIdField;

        private Label fCreateSectionIdLabel;
        String fCreateSectionId;
        Text fSectionIdField;

        boolean fUnlockSharing;

        private Button fRemoveSharing;
        private Button fUnlock;
        boolean fIsInShared;

        private String fCurrentSectionId;

        private String fCurrentTabId;

        /**
         * isInShared tells whether the section's tab is shared too, which adds a tab id field.
         */
        protected SharedSectionDialog(Shell parentShell, String title, List<String> tabs, List<String> sections,
                ResourceManager resourceManager, boolean isInShared, String currentSectionId, String currentTabId) {
            super(parentShell, title, null, null, resourceManager);
            this.fIsInShared = isInShared;
            // Unlocking is preselected, so OK without changes keeps the sharing.
            this.fUnlockSharing = true; // Unlock is the default
            this.fCurrentSectionId = currentSectionId;
            this.fCurrentTabId = currentTabId;
            if (tabs == null) {
                this.fTabs = new ArrayList<String>();
            } else {
                this.fTabs = new ArrayList<String>(tabs);
                Collections.sort(fTabs);
            }
            if (sections == null) {
                this.fSections = new ArrayList<String>();
            } else {
                this.fSections = new ArrayList<String>(sections);
                Collections.sort(fSections);
            }

            setValidator(new SharedSectionValidator(this));
        }

        /**
         * The new tab id; it is only set when the tab id field exists.
         */
        public String getTabId() {
            return fCreateTabId;
        }

        public String getSectionId() {
            return fCreateSectionId;
        }

        /**
         * True when the user kept the sharing and unlocked it.
         */
        public boolean shouldUnlockSharing() {
            return fUnlockSharing;
        }

        /**
         * Builds the message, the two radio choices with explanations and the id fields for
         * removing sharing.
         */
        @Override
        protected void createUpperDialogPart(Composite parent) {
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            parent.setLayout(layout);

            GridData gd = new GridData();
            gd.horizontalSpan = 2;
            gd.widthHint = 500;

            GridData explanationData = new GridData();
            explanationData.horizontalIndent = 21;
            explanationData.horizontalSpan = 2;
            explanationData.widthHint = 479;

            Label msg = new Label(parent, SWT.WRAP);
            msg.setText(Messages.EditorPresentationAspectPart_SECTION_LOCKED);
            msg.setLayoutData(gd);

            GridData gd2 = new GridData();
            gd2.horizontalSpan = 2;

            Group g = new Group(parent, SWT.NONE);
            g
                    .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            GridLayout layout2 = new GridLayout(2, false);
            g.setLayout(layout2);

            Composite radioComp = new Composite(g, SWT.NONE);
            GridLayout radioLayout = new GridLayout(2, false);
            radioLayout.marginWidth = 0;
            radioComp.setLayout(radioLayout);
            radioComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            g.getAccessible().addAccessibleListener(new SharedSectionAccessibleAdapter(this));

            fUnlock = new Button(radioComp, SWT.RADIO);
            fUnlock.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_UNLOCK);
            fUnlock.setLayoutData(gd2);
            fUnlock.addSelectionListener(new UnlockSharingSelectionListener(this));
            Composite unlockComp = new Composite(radioComp, SWT.NONE);
            GridLayout unlockLayout = new GridLayout(2, false);
            unlockLayout.marginWidth = 0;
            unlockComp.setLayout(unlockLayout);
            unlockComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            Label unlockExplanation = new Label(unlockComp, SWT.WRAP);
            unlockExplanation.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_UNLOCK_EXPLANATION);
            unlockExplanation.setLayoutData(explanationData);

            GridData explanationData2 = new GridData();
            explanationData2.horizontalIndent = 21;
            explanationData2.horizontalSpan = 2;

            fRemoveSharing = new Button(radioComp, SWT.RADIO);
            Composite removeComp = new Composite(radioComp, SWT.NONE);
            GridLayout removeLayout = new GridLayout(2, false);
            removeLayout.marginWidth = 0;
            removeComp.setLayout(removeLayout);
            removeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            Label removeSharingExplanation = new Label(removeComp, SWT.WRAP);
            // Texts differ when the tab is shared too, since the tab is then copied as well.
            if (fIsInShared) {
                fRemoveSharing.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_TAB_REMOVE_SHARING);
                removeSharingExplanation
                        .setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_TAB_REMOVE_SHARING_EXPLANATION);
            } else {
                fRemoveSharing.setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_REMOVE_SHARING);
                removeSharingExplanation
                        .setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_REMOVE_SHARING_EXPLANATION);
            }
            fRemoveSharing.setLayoutData(gd2);
            removeSharingExplanation.setLayoutData(explanationData);

            fRemoveSharing.addSelectionListener(new LockSharingSelectionListener(this));
            GridData data = new GridData();
            data.horizontalIndent = 21;
            data.widthHint = 200;
            data.horizontalAlignment = GridData.END;
            // The tab id field appears only when the tab is shared.
            if (fIsInShared) {

                fCreateTabIdLabel = new Label(removeComp, SWT.WRAP);
                fCreateTabIdLabel
                        .setText(Messages.EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING_TAB);
                fCreateTabIdLabel.setLayoutData(data);

                fTabIdField = new Text(removeComp, SWT.BORDER);
                // The field and the stored id get the same default, so OK without typing returns
                // it.
                fTabIdField.setText(this.fCurrentTabId + "_duplicate"); //$NON-NLS-1$
                this.fCreateTabId = this.fCurrentTabId + "_duplicate"; //$NON-NLS-1$
                fTabIdField.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
                fTabIdField.addModifyListener(new SharedSectionTabIdModifyListener(this));
            }

            // The section id field is always present.
            fCreateSectionIdLabel = new Label(removeComp, SWT.WRAP);
            fCreateSectionIdLabel
                    .setText(Messages.EditorPresentationAspectPart_SHARED_SECTION_REMOVE_SHARING_SECTION);
            fCreateSectionIdLabel.setLayoutData(data);

            fSectionIdField = new Text(removeComp, SWT.BORDER);
            fSectionIdField.setText(this.fCurrentSectionId + "_duplicate"); //$NON-NLS-1$
            this.fCreateSectionId = this.fCurrentSectionId + "_duplicate"; //$NON-NLS-1$
            fSectionIdField.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
            fSectionIdField.addModifyListener(new SharedSectionIdModifyListener(this));
            // Applies the initial choice, which disables the id fields.
            updateSelection(this.fUnlockSharing);
        }

        @Override
        protected void createIconDialogPart(Composite parent) {
            // Nothing here
        }

        /**
         * The id fields are enabled only while removing sharing is chosen.
         */
        final void updateSelection(boolean unlock) {
            this.fUnlock.setSelection(unlock);
            this.fRemoveSharing.setSelection(!unlock);
            if (fIsInShared) {
                this.fCreateTabIdLabel.setEnabled(!unlock);
                this.fTabIdField.setEnabled(!unlock);
            }
            this.fCreateSectionIdLabel.setEnabled(!unlock);
            this.fSectionIdField.setEnabled(!unlock);
        }
    }

    /**
     * Asks whether to unlock a shared tab, the default, or to remove the sharing by copying the
     * tab under a new id that defaults to the current id plus "_duplicate".
     */
    static class SharedTabDialog extends ProcessAttachmentIconSelectionDialog {

        List<String> fTabs;

        private Label fCreateTabIdLabel;
        String fCreateTabId;
        Text fTabIdField;

        boolean fUnlockSharing;

        private Button fRemoveSharing;
        private Button fUnlock;

        private String fCurrentTabId;

        /**
         * Unlocking is preselected, and a sorted copy of the tab ids is kept.
         */
        protected SharedTabDialog(Shell parentShell, String title, List<String> tabs, ResourceManager resourceManager,
                String currentTabId) {
            super(parentShell, title, null, null, resourceManager);
            this.fUnlockSharing = true; // Unlock is the default
            this.fCurrentTabId = currentTabId;
            if (tabs == null) {
                this.fTabs = new ArrayList<String>();
            } else {
                this.fTabs = new ArrayList<String>(tabs);
                Collections.sort(fTabs);
            }

            setValidator(new SharedTabValidator(this));
        }

        /**
         * The new id for the copy, prefilled when the dialog area is built.
         */
        public String getTabId() {
            return fCreateTabId;
        }

        public boolean shouldUnlockSharing() {
            return fUnlockSharing;
        }

        /**
         * Same layout as the shared-section dialog, with only a tab id field.
         */
        @Override
        protected void createUpperDialogPart(Composite parent) {
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            parent.setLayout(layout);

            GridData gd = new GridData();
            gd.horizontalSpan = 2;
            gd.widthHint = 500;

            GridData explanationData = new GridData();
            explanationData.horizontalIndent = 21;
            explanationData.horizontalSpan = 2;
            explanationData.widthHint = 479;

            Label msg = new Label(parent, SWT.WRAP);
            msg.setText(Messages.EditorPresentationAspectPart_TAB_LOCKED);
            msg.setLayoutData(gd);

            GridData gd2 = new GridData();
            gd2.horizontalSpan = 2;

            Group g = new Group(parent, SWT.NONE);
            g
                    .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            GridLayout layout2 = new GridLayout(2, false);
            g.setLayout(layout2);

            Composite radioComp = new Composite(g, SWT.NONE);
            GridLayout radioLayout = new GridLayout(2, false);
            radioLayout.marginWidth = 0;
            radioComp.setLayout(radioLayout);
            radioComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            g.getAccessible().addAccessibleListener(new SharedTabAccessibleAdapter(this));

            fUnlock = new Button(radioComp, SWT.RADIO);
            fUnlock.setText(Messages.EditorPresentationAspectPart_SHARED_TAB_UNLOCK);
            fUnlock.setLayoutData(gd2);
            fUnlock.addSelectionListener(new SharedTabUnlockSelectionListener(this));

            Composite unlockComp = new Composite(radioComp, SWT.NONE);
            GridLayout unlockLayout = new GridLayout(2, false);
            unlockLayout.marginWidth = 0;
            unlockComp.setLayout(unlockLayout);
            unlockComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            Label unlockExplanation = new Label(unlockComp, SWT.WRAP);
            unlockExplanation.setText(Messages.EditorPresentationAspectPart_SHARED_TAB_UNLOCK_EXPLANATION);
            unlockExplanation.setLayoutData(explanationData);

            fRemoveSharing = new Button(radioComp, SWT.RADIO);
            Composite removeComp = new Composite(radioComp, SWT.NONE);
            GridLayout removeLayout = new GridLayout(2, false);
            removeLayout.marginWidth = 0;
            removeComp.setLayout(removeLayout);
            removeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            fRemoveSharing.setText(Messages.EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING);
            fRemoveSharing.setLayoutData(gd2);
            fRemoveSharing.addSelectionListener(new SharedTabLockSelectionListener(this));
            GridData explanationData2 = new GridData();
            explanationData2.horizontalIndent = 21;
            explanationData2.horizontalSpan = 2;
            Label removeSharingExplanation = new Label(removeComp, SWT.WRAP);
            removeSharingExplanation.setText(Messages.EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING_EXPLANATION);
            removeSharingExplanation.setLayoutData(explanationData2);

            GridData data = new GridData();
            data.horizontalIndent = 21;
            data.widthHint = 200;
            data.horizontalAlignment = GridData.END;

            fCreateTabIdLabel = new Label(removeComp, SWT.WRAP);
            fCreateTabIdLabel
                    .setText(Messages.EditorPresentationAspectPart_SHARED_TAB_REMOVE_SHARING_TAB);
            fCreateTabIdLabel.setLayoutData(data);

            fTabIdField = new Text(removeComp, SWT.BORDER);
            // The field and the stored id get the same default, so OK without typing returns it.
            fTabIdField.setText(this.fCurrentTabId + "_duplicate"); //$NON-NLS-1$
            this.fCreateTabId = this.fCurrentTabId + "_duplicate"; //$NON-NLS-1$
            fTabIdField.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
            fTabIdField.addModifyListener(new SharedTabIdModifyListener(this));
            updateSelection(this.fUnlockSharing);
        }

        @Override
        protected void createIconDialogPart(Composite parent) {
            // Nothing here
        }

        /**
         * The tab id field is enabled only while removing sharing is chosen.
         */
        final void updateSelection(boolean unlock) {
            this.fUnlock.setSelection(unlock);
            this.fRemoveSharing.setSelection(!unlock);
            this.fCreateTabIdLabel.setEnabled(!unlock);
            this.fTabIdField.setEnabled(!unlock);
        }
    }

    /**
     * Dialog for adding a section, where the user creates a new id or reuses an existing one, or
     * for editing one, where the id is shown read-only. Header mode hides title and slot, and the
     * slot choices come from the tab's layout.
     */
    static class AddEditExistingCreateNewSectionDialog extends ProcessAttachmentIconSelectionDialog {

        DecoratedCombo fSectionsCombo;
        Text fTitleField;
        List<String> fSections;
        String fTitle;
        String fSlot;
        String fSectionId;
        String fCreateId;
        private Map<String, String> fProperties = new HashMap<String, String>();
        private List<String> fSlots;
        boolean fCreate;
        Text fIdField;

        private Button fExistingButton;

        private Button fNewButton;

        boolean fIsHeader = false;

        /**
         * A null section id puts the dialog in add mode; the lists and properties are copied.
         */
        protected AddEditExistingCreateNewSectionDialog(Shell parentShell, String title, String sectionid,
                String sectionTitle, String slot, Map<String, String> properties,
                List<String> sections, Set<String> slots, ResourceManager resourceManager) {
            super(parentShell, title, null, null, resourceManager);
            this.fTitle = sectionTitle;
            this.fSlot = slot;
            this.fSectionId = sectionid;
            if (sections == null) {
                this.fSections = new ArrayList<String>();
            } else {
                this.fSections = new ArrayList<String>(sections);
                Collections.sort(fSections);
            }
            if (properties == null) {
                this.fProperties = new HashMap<String, String>();
            } else {
                this.fProperties = new HashMap<String, String>(properties);
            }
            // Slots keep the order of the given set; section ids are sorted.
            if (slots == null) {
                this.fSlots = new ArrayList<String>();
            } else {
                this.fSlots = new ArrayList<String>(slots);
            }
            // The validator decides when OK is allowed.
            setValidator(new EditorPresentationAspectPartSectionDialogValidator(this));
        }

        /**
         * Must be called before the dialog opens, since createUpperDialogPart reads fIsHeader.
         */
        public void setHeader(boolean header) {
            this.fIsHeader = true;
        }

        public String getSlot() {
            return fSlot;
        }

        public String getTitel() {
            return fTitle;
        }

        public boolean isCreate() {
            return fCreate;
        }

        /**
         * Returns the typed new id when creating, otherwise the chosen or given id.
         */
        public String getSectionId() {
            if (fCreate) {
                return fCreateId;
            }
            return fSectionId;
        }

        public Map<String, String> getProperties() {
            return fProperties;
        }

        /**
         * Title and slot controls appear only outside header mode; the create-or-reuse group only
         * in add mode.
         */
        @Override
        protected void createUpperDialogPart(Composite parent) {
            Label l = null;
            // Header sections have no title or slot to edit.
            if (!fIsHeader) {
                l = new Label(parent, SWT.NONE);
                l.setText(Messages.EditorPresentationAspectPart_TITLE_LABEL);
                l.setLayoutData(new GridData());
                this.fTitleField = new Text(parent, SWT.BORDER);
                if (this.fTitle != null) {
                    this.fTitleField.setText(this.fTitle);
                }
                this.fTitleField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                this.fTitleField.addModifyListener(new EditorPresentationAspectPartSectionTitleModifyListener(this));

                l = new Label(parent, SWT.NONE);
                l.setText(Messages.EditorPresentationAspectPart_SLOT_LABEL);
                l.setLayoutData(new GridData());

                DecoratedCombo slotCombo = new DecoratedCombo(parent,
                        SWT.READ_ONLY, SWT.DROP_DOWN);
                AspectEditorUtil.adaptCombo(slotCombo.getCombo());
                slotCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

                slotCombo.setLabelProvider(new EditorPresentationAspectPartSectionSlotLabelProvider());

                slotCombo.addSelectionChangedListener(new EditorPresentationAspectPartSectionSlotSelectionListener(this, slotCombo));
                // NONE comes first, then the slots of the tab's layout.
                Object[] valueSet = new Object[fSlots.size() + 1];
                valueSet[0] = EditorPresentationAspectPart.NONE;
                for (int i = 1; i <= fSlots.size(); i++) {
                    valueSet[i] = fSlots.get(i - 1);
                }
                slotCombo.setValueSet(valueSet);
                if (this.fSlot == null) {
                    slotCombo.setValue(EditorPresentationAspectPart.NONE);
                } else {
                    slotCombo.setValue(this.fSlot);
                }
            }

            // The create-or-reuse group exists only in add mode; edit mode shows the section id as
            // a label.
            if (this.fSectionId == null) {
                Group g = new Group(parent, SWT.NONE);

                g
                        .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
                GridLayout layout = new GridLayout(2, false);
                g.setLayout(layout);
                g.setText(Messages.EditorPresentationAspectPart_SECTION);

                this.fNewButton = new Button(g, SWT.RADIO);
                this.fNewButton.setText(Messages.EditorPresentationAspectPart_CREATE_SECTION);
                this.fNewButton.setLayoutData(new GridData());
                this.fNewButton.addSelectionListener(new EditorPresentationAspectPartCreateNewSectionSelectionListener(this));

                this.fIdField = new Text(g, SWT.BORDER);
                this.fIdField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
                this.fIdField.addModifyListener(new EditorPresentationAspectPartSectionIdModifyListener(this));

                this.fExistingButton = new Button(g, SWT.RADIO);
                this.fExistingButton.setText(Messages.EditorPresentationAspectPart_REUSE_SECTION);
                this.fExistingButton.setLayoutData(new GridData());
                this.fExistingButton.addSelectionListener(new EditorPresentationAspectPartExistingSectionSelectionListener(this));

                fSectionsCombo = new DecoratedCombo(g, SWT.READ_ONLY, SWT.DROP_DOWN);

                AspectEditorUtil.adaptCombo(fSectionsCombo.getCombo());
                fSectionsCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

                this.fSectionsCombo.setLabelProvider(new EditorPresentationAspectPartSectionIdLabelProvider());
                this.fSectionsCombo.addSelectionChangedListener(new EditorPresentationAspectPartSectionsComboSelectionListener(this));
                Object[] valueSet = new Object[this.fSections.size() + 1];
                valueSet[0] = EditorPresentationAspectPart.NONE;
                for (int i = 1; i <= fSections.size(); i++) {
                    valueSet[i] = fSections.get(i - 1);
                }
                fSectionsCombo.setValueSet(valueSet);
                if (this.fSectionId == null) {
                    fSectionsCombo.setValue(EditorPresentationAspectPart.NONE);
                } else {
                    fSectionsCombo.setValue(this.fSectionId);
                }
                // fCreate is false at first, so reusing an existing section is preselected.
                updateSelection(this.fCreate);
            } else {
                l = new Label(parent, SWT.NONE);
                l.setText(Messages.EditorPresentationAspectPart_SECTION_LABEL);
                l.setLayoutData(new GridData());
                l = new Label(parent, SWT.BORDER);
                l.setText(this.fSectionId);
                l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            }
            createPropertiesControl(parent, this.fProperties);
        }

        @Override
        protected void createIconDialogPart(Composite parent) {
            // Nothing here
        }

        /**
         * Keeps the radio buttons and their fields in step; it uses widgets created only in add
         * mode.
         */
        final void updateSelection(boolean create) {
            this.fSectionsCombo.getCombo().setEnabled(!create);
            this.fExistingButton.setSelection(!create);
            this.fIdField.setEnabled(create);
            this.fNewButton.setSelection(create);
        }
    }

    /**
     * Asks for the id of a duplicate; the existing ids and the id-exists message go to its
     * validator.
     */
    public static class DuplicateEntryIdSelectionDialog extends ProcessAttachmentIconSelectionDialog {

        Text fIdField;
        String fId;
        List<String> fAllElements;
        private String fEnterIdMessage;

        public DuplicateEntryIdSelectionDialog(Shell parentShell, String title, final String idExistsMessage,
                String enterIdMessage, List<String> allElements, ResourceManager resourceManager) {
            super(parentShell, title, null, null, resourceManager);
            // Copies the existing ids; a null list is not accepted here.
            this.fAllElements = new ArrayList<String>(allElements);
            this.fEnterIdMessage = enterIdMessage;
            setValidator(new DuplicateEntryIdValidator(this, idExistsMessage));
        }

        /**
         * Returns the typed id without surrounding whitespace.
         */
        public String getId() {
            return fId.trim();
        }

        /**
         * Shows the explanation across both columns, then the id field.
         */
        @Override
        protected void createUpperDialogPart(Composite parent) {
            Composite message = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.marginWidth = 0;
            message.setLayout(layout);
            message.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

            Label msg = new Label(message, SWT.WRAP);
            msg.setText(this.fEnterIdMessage);
            msg.setLayoutData(new GridData());

            Label l = new Label(parent, SWT.NONE);
            l.setText(Messages.EditorPresentationAspectPart_ID_LABEL);
            l.setLayoutData(new GridData());

            fIdField = new Text(parent, SWT.BORDER);
            // Starts empty unless an id was set before the area is built.
            if (fId != null) {
                fIdField.setText(fId);
            }
            fIdField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            fIdField.addModifyListener(new DuplicateEntryIdModifyListener(this));
        }

        @Override
        protected void createIconDialogPart(Composite parent) {
            // Nothing here
        }
    }

    /**
     * Builds a two-column key/value table that edits the given map in place, one row per map
     * entry, re-read on every refresh. Double-click or F2 opens a key/value dialog, + adds a
     * placeholder row and starts editing its key, - removes the selected keys, and cells can be
     * edited directly.
     */
    private static void createPropertiesControl(Composite parent, final Map<String, String> properties) {

        Composite props = new Composite(parent, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.verticalIndent = 5;
        props.setLayoutData(data);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        props.setLayout(layout);

        Label l = new Label(props, SWT.NONE);
        l.setText(Messages.EditorPresentationAspectPart_PROPERTIES_LABEL);
        l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        // MULTI lets - remove several entries at once.
        final Table t = new Table(props, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        t.setHeaderVisible(true);
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.minimumHeight = t.getItemHeight() * 6;
        data.widthHint = 280;
        t.setLayoutData(data);

        TableColumn c = new TableColumn(t, SWT.NONE);
        c.setWidth(140);
        c.setResizable(true);
        c.setText(KEY_LABEL);

        c = new TableColumn(t, SWT.NONE);
        c.setWidth(140);
        c.setResizable(true);
        c.setText(VALUE_LABEL);

        // The column properties are the labels, which the cell modifier compares.
        final TableViewer propertiesViewer = new TableViewer(t);
        propertiesViewer.setColumnProperties(new String[] { KEY_LABEL, VALUE_LABEL });
        propertiesViewer.setLabelProvider(new ITableLabelProvider() {
            public String getColumnText(Object element, int columnIndex) {
                // Column 0 shows the key, column 1 the value.
                if (element instanceof Map.Entry) {
                    if (columnIndex == 0) {
                        return (String) ((Map.Entry) element).getKey();
                    } else if (columnIndex == 1) {
                        return (String) ((Map.Entry) element).getValue();
                    }
                }
                return null;
            }

            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }

            public void addListener(ILabelProviderListener listener) {
            }

            public void dispose() {
            }

            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            public void removeListener(ILabelProviderListener listener) {
            }


        });
        propertiesViewer.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                // Only a Set input yields rows.
                if (inputElement instanceof Set) {
                    return ((Set) inputElement).toArray();
                }
                return null;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

            }
        }
        );
        // The live entry set is the input, so a refresh shows every change to the map.
        propertiesViewer.setInput(properties.entrySet());
        propertiesViewer.addOpenListener(new IOpenListener() {
            public void open(OpenEvent event) {
                // The dialog starts from the first selected entry, if any.
                KeyValuePairDialog dialog = new KeyValuePairDialog(new SameShellProvider(propertiesViewer.getControl().getShell()));
                Map.Entry<String, String> firstElement = null;
                if (propertiesViewer.getSelection() instanceof IStructuredSelection) {
                    IStructuredSelection structured = (IStructuredSelection) propertiesViewer.getSelection();
                    firstElement = (Map.Entry<String, String>) structured.getFirstElement();
                    dialog.setInitialKeyValue(firstElement);
                }
                dialog.create();
                dialog.getShell().setText(
                        Messages.EditorPresentationAspectPart_EDIT_PROPERTIES);
                dialog.open();

                if (dialog.getReturnCode() == Window.OK) {
                    String key = dialog.getKey();
                    // The old key is removed before the new pair is put, so renaming moves the
                    // entry, and a pair with both key and value empty deletes it. Example: editing
                    // ("a", "1") to ("b", "1") removes a and puts b.
                    if (firstElement != null) {
                        properties.remove(firstElement.getKey());
                    }
                    if (key != null) {
                        String value = dialog.getValue();
                        if (value == null) {
                            value = ""; //$NON-NLS-1$
                        }
                        if (key.length() > 0 || value.length() > 0) {
                            properties.put(key, value);
                        }
                    }
                    propertiesViewer.refresh();
                }

            }
        });
        // F2 opens the same dialog as a double-click, with the same update rules.
        t.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.F2) {
                    KeyValuePairDialog dialog = new KeyValuePairDialog(new SameShellProvider(propertiesViewer.getControl().getShell()));
                    Map.Entry<String, String> firstElement = null;
                    if (propertiesViewer.getSelection() instanceof IStructuredSelection) {
                        IStructuredSelection structured = (IStructuredSelection) propertiesViewer.getSelection();
                        firstElement = (Map.Entry<String, String>) structured.getFirstElement();
                        dialog.setInitialKeyValue(firstElement);
                    }
                    dialog.create();
                    dialog.getShell().setText(
                            Messages.EditorPresentationAspectPart_EDIT_PROPERTIES);
                    dialog.open();

                    if (dialog.getReturnCode() == Window.OK) {
                        String key = dialog.getKey();
                        if (firstElement != null) {
                            properties.remove(firstElement.getKey());
                        }
                        if (key != null) {
                            String value = dialog.getValue();
                            if (value == null) {
                                value = ""; //$NON-NLS-1$
                            }
                            if (key.length() > 0 || value.length() > 0) {
                                properties.put(key, value);
                            }
                        }
                        propertiesViewer.refresh();
                    }
                }
            }
        });

        Composite buttonBar = new Composite(props, SWT.NONE);
        data = new GridData(SWT.FILL, SWT.FILL, false, true);
        // The button column is indented by the header height so the buttons line up with the first
        // row.
        data.verticalIndent = t.getHeaderHeight();
        buttonBar.setLayoutData(data);
        layout = new GridLayout();
        buttonBar.setLayout(layout);

        final Button addButton = new Button(buttonBar, SWT.FLAT);
        addButton.setText("+"); //$NON-NLS-1$
        addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Adds the placeholder pair; as map keys are unique, a second click while the
                // placeholder exists only rewrites it.
                properties.put(KEY_LABEL,VALUE_LABEL);
                propertiesViewer.refresh();
                // Finds the placeholder row and opens its key cell for editing.
                for (Iterator i = properties.entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) i.next();

                    if (KEY_LABEL.equals(entry.getKey()) && VALUE_LABEL.equals(entry.getValue())) {
                        propertiesViewer.editElement(entry, 0);
                        break;
                    }
                }
            }
        });

        final Button removeButton = new Button(buttonBar, SWT.FLAT);
        removeButton.setText("-"); //$NON-NLS-1$
        removeButton.setEnabled(false);
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Removes the key of every selected entry, then refreshes once.
                for (Object item : ((IStructuredSelection) propertiesViewer.getSelection()).toList()) {
                    properties.remove(((Map.Entry<String, String>) item)
                            .getKey());
                }
                propertiesViewer.refresh();
            }
        });

        propertiesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                removeButton.setEnabled(!propertiesViewer.getSelection().isEmpty());
            }
        });

        // Text editors for both columns; the column properties tie them to the modifier.
        propertiesViewer.setCellEditors(new CellEditor[] { new TextCellEditor(t), new TextCellEditor(t) });
        propertiesViewer.setColumnProperties(new String[] { KEY_LABEL, VALUE_LABEL });
        ICellModifier modifier = new ICellModifier() {
            // Both key and value can be edited in every row.
            public boolean canModify(Object element, String property) {
               return true;
            }


            public Object getValue(Object element, String property) {
                if (element instanceof Map.Entry) {
                    if (property.equals(KEY_LABEL)) {
                        return ((Map.Entry) element).getKey();
                    } else if (property.equals(VALUE_LABEL)) {
                        return ((Map.Entry) element).getValue();
                    }
                }
                return null;
            }

            public void modify(Object element, String property, Object value) {
                // The viewer passes the table item; its data is the map entry.
                if (element instanceof Item) {
                    element = ((Item) element).getData();
                }
                if (!(element instanceof Map.Entry) || !(value instanceof String)) {
                    return;
                }
                Map.Entry<String, String> entry = (Map.Entry<String, String>) element;
                // A new key moves the value: the old key is removed and the value put under the
                // new one, while a value edit overwrites under the same key.
                if (property.equals(KEY_LABEL)) {
                    properties.remove(entry.getKey());
                    properties.put((String) value, entry.getValue());
                } else if (property.equals(VALUE_LABEL)) {
                    properties.put(entry.getKey(), (String) value);
                }
                propertiesViewer.refresh();
            }
        };
        propertiesViewer.setCellModifier(modifier);
        // Splits the width equally between the two columns, except on the gtk platform.
        if (!"gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$
            Utils.updateColumnWidths(propertiesViewer.getTable(), new int[] { 1, 1 });
        }
    }
}
