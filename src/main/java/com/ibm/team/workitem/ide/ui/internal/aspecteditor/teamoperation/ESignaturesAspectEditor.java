/*
 * Edits the electronic-signature settings of a process operation: the signature message texts,
 * whether a comment or a predefined comment is required, the list of predefined comments, and, for
 * each work item type, which approvals, workflow actions and attributes need a signature. init
 * reads type categories, workflows and workflow bindings from the site configuration. restoreState
 * then loads the memento into ESignatureData and into SignatureProperty objects that are kept both
 * in a list and in a map keyed by type. createControl builds form sections whose widgets start
 * from that data, write edits back and mark the editor dirty. saveState writes everything back
 * into the memento, and the shared resource manager owns fonts and icons until dispose.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.AttributeDescriptor;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditLiteralDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.DecoratedTable;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow.WFAction;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBinding;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowBindingManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Aspect editor for Electronic Signatures.
 */
public class ESignaturesAspectEditor extends OperationDetailsAspectEditor {

    /**
     * Approval types and workflow actions get these prefixes on their ids so that they share one
     * id space with plain attribute ids inside Attribute and SignatureProperty. getAttributeName,
     * the label providers and isSupportedSignatureAttribute all tell the three kinds apart by
     * these prefixes.
     */
    private static final String APPROVALS_PREFIX = "approvals/";
    private static final String WORKFLOW_PREFIX = "workflow/";

    /* serialization */
    private static final String PROPERTY = "property"; //$NON-NLS-1$
    /**
     * The ID key is used in three places: on each esignaturedata property child, on each
     * workItemType child, and on each property child under a type.
     */
    private static final String ID = "id"; //$NON-NLS-1$
    private static final String VALUE= "value"; //$NON-NLS-1$
    /**
     * restoreState treats a boolean property as set only when its stored text equals this value;
     * any other text, or no value at all, reads as false.
     */
    private static final String TRUE = "true"; //$NON-NLS-1$
    private static final String WORK_ITEM_TYPE = "workItemType"; //$NON-NLS-1$
    /**
     * Name of the single memento child that holds the message texts and comment settings. The
     * per-type signature properties are stored beside it as workItemType children.
     */
    private static final String ESIGNATURE_DATA = "esignaturedata"; //$NON-NLS-1$
    private static final String COMMON_MESSAGE = "signatureRequiredMessage"; //$NON-NLS-1$
    private static final String COMMENT_REQUIRED = "commentRequired"; //$NON-NLS-1$
    private static final String PREDEFINED_COMMENT_REQUIRED = "predefinedCommentRequired"; //$NON-NLS-1$
    private static final String PREDEFINED_COMMENTS = "predefinedComments"; //$NON-NLS-1$
    private static final String APPROVAL_ACTION_MESSAGE = "approvalTypeActionMessage"; //$NON-NLS-1$
    private static final String WORKFLOW_ACTION_MESSAGE = "workflowActionMessage"; //$NON-NLS-1$


    /**
     * Data class for the electronic signature data
     */
    public static class ESignatureData {
        /** common message for all signatures **/
        public String commonMessage = Messages.ESignaturesAspectEditor_SIGNATURE_MESSAGE_DEFAULT_TEXT;
        /** is a comment required **/
        public boolean commentRequired = false;
        /** is a predefined comment required **/
        public boolean predefinedCommentRequired = false;
        /** predefined comments, separated by line breaks **/
        public String predefinedComments = ""; //$NON-NLS-1$
        /** signature text for approvals **/
        public String approvalMessage = Messages.ESignaturesAspectEditor_APPROVALS_DEFAULT_MESSAGE;
        /** signature text for workflow actions */
        public String workflowActionMessage = Messages.ESignaturesAspectEditor_WORKFLOW_ACTION_DEFAULT_MESSAGE;
    }

    /**
     * Data class to store which signature properties (ie approvals, workflow actions and
     * built-in attributes) are electronic signatures properties for which types or
     * work item categories.
     */
    public static class SignatureProperty {
        /**
         * The type or category that this property belongs to; its identifier is the grouping key
         * that saveState writes out.
         */
        private final ModeledElement fTypeOrCategory;
        /**
         * Mutable list of the signature attributes. editProperty replaces its contents in place
         * through the getter, so every holder of this SignatureProperty sees the change.
         */
        private final List<Attribute> fSignatureAttributes;

        public SignatureProperty(ModeledElement typeOrCategory) {
            fTypeOrCategory = typeOrCategory;
            fSignatureAttributes = new ArrayList<Attribute>();
        }

        public ModeledElement getTypeOrCategory() {
            return fTypeOrCategory;
        }

        /**
         * Returns the live list, not a copy, so callers may clear and refill it directly.
         */
        public List<Attribute> getSignatureAttributes() {
            return fSignatureAttributes;
        }

        public void addSignatureAttribute(Attribute attribute) {
            fSignatureAttributes.add(attribute);
        }
    }

    /**
     * Pairs an id (an attribute id, an "approvals/" id or a "workflow/" id) with a display name.
     * Identity is the id alone, so sets and containsAll treat two instances with the same id but
     * different names as the same attribute.
     */
    public static class Attribute {
        private final String fId;
        private final String fName;

        public Attribute(String id, String name) {
            fId = id;
            fName = name;
        }

        public String getId() {
            return fId;
        }

        public String getName() {
            return fName;
        }

        /**
         * Compares ids only and ignores names; for example, ("approvals/x", "A") equals
         * ("approvals/x", "B"). Objects that are not Attribute instances fall back to identity
         * equality.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Attribute) {
                return (((Attribute)o).fId.equals(fId));
            }
            return super.equals(o);
        }

        /**
         * Derived from the id alone, matching equals, so that HashSet deduplication and removeAll
         * in EditPropertyDialog work by id.
         */
        @Override
        public int hashCode() {
            return fId.hashCode();
        }
    }

    /**
     * Owns the bold header fonts, the type icons and the resources passed to the dialogs. It is
     * disposed and set to null in dispose.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    /**
     * Created in restoreState. It holds the same SignatureProperty objects as fPropertyTypeMap,
     * and saveState iterates this list rather than the map.
     */
    private List<SignatureProperty> fSignatureProperties;

    /* controls */
    private TreeViewer fPropertiesViewer;
    private Text fESignatureMessageText;
    private Button fCommentRequiredCheckbox;
    private Button fPredefinedCommentRequiredCheckbox;
    private Text fApprovalText;
    private Text fWorkflowActionText;
    private DecoratedTable fDecoratedTable;
    private Table fTable;
    private Button fAddButton;
    private Button fEditButton;
    private Button fRemoveButton;

    /**
     * Starts with the defaults from ESignatureData. restoreState overwrites its fields, and the
     * widgets copy their values from it only when they are created.
     */
    private ESignatureData fESignatureData = new ESignatureData();
    /**
     * Filled by readCategories during init. restoreState may append an "unspecified" category to
     * it, and it serves as input for the type tree.
     */
    private List<TypeCategory> fCategories;
    private Map<ModeledElement, SignatureProperty> fPropertyTypeMap; //maps a work item Types or Category to the corresponding SignatureProperty
    /**
     * Lazy cache that getBuiltInAttributes fills on first success. It stays null when the fetch is
     * interrupted or fails, so the next call tries again.
     */
    private List<Attribute> fBuiltInAttributes;
    /**
     * Created only when restoreState meets a stored type id that matches no known type. It then
     * collects every such type.
     */
    private TypeCategory fUnspecified;
    /**
     * Workflows and bindings are read in init. The workflows resolve "workflow/" names, and both
     * lists are handed to EditPropertyDialog.
     */
    private List<WFWorkflow> fWorkflows;
    private List<WorkflowBinding> fBindings;

    /**
     * Rebuilds the property list and the map from scratch on each call, then fills ESignatureData.
     * The widgets read ESignatureData only when createControl builds them, so they show restored
     * values only if this runs first.
     */
    @Override
    public void restoreState(IMemento memento) {
        fSignatureProperties = new ArrayList<SignatureProperty>();
        fPropertyTypeMap = new HashMap<ModeledElement, SignatureProperty>();

        // A missing esignaturedata child leaves every field of fESignatureData at its default.
        IMemento esignatureData = memento.getChild(ESIGNATURE_DATA);
        if (esignatureData != null) {
            for (IMemento property : esignatureData.getChildren()) {
                String id = property.getString(ID);
                String value = property.getString(VALUE);
                switch (id) {
                    case COMMON_MESSAGE:
                        // A null or empty stored message keeps the previous (default) text instead
                        // of blanking the message. The approval and workflow messages below follow
                        // the same rule.
                        if (value != null && value.length() > 0) {
                            fESignatureData.commonMessage = value;
                        }
                        break;
                    case COMMENT_REQUIRED:
                        // Any stored value other than the text "true", including a missing one,
                        // sets the flag to false.
                        fESignatureData.commentRequired = TRUE.equals(value);
                        break;
                    case PREDEFINED_COMMENT_REQUIRED:
                        fESignatureData.predefinedCommentRequired = TRUE.equals(value);
                        break;
                    case PREDEFINED_COMMENTS:
                        // Unlike the message texts, an empty string is accepted here, because an
                        // empty list of predefined comments is a valid state.
                        if (value != null) {
                            fESignatureData.predefinedComments = value;
                        }
                        break;
                    case APPROVAL_ACTION_MESSAGE:
                        if (value != null && value.length() > 0) {
                            fESignatureData.approvalMessage = value;
                        }
                        break;
                    case WORKFLOW_ACTION_MESSAGE:
                        if (value != null && value.length() > 0) {
                            fESignatureData.workflowActionMessage = value;
                        }
                        break;
                }
            }
        }

        //restore signature properties
        for (IMemento properties : memento.getChildren(WORK_ITEM_TYPE)) {
            // Each workItemType child carries a type id plus property children. A child without an
            // id is skipped completely.
            String type = properties.getString(ID);
            if (type != null) {
                // findType searches the categories read in init. A stored type that no category
                // knows is still kept, by creating a placeholder in the unspecified category, so
                // saving writes it back unchanged.
                ModeledElement typeOrCategory = findType(type);
                if (typeOrCategory == null) {
                    typeOrCategory = createTypeInUnspecifiedCategory(type);
                }
                SignatureProperty prop = new SignatureProperty(typeOrCategory);
                for (IMemento property : properties.getChildren(PROPERTY)) {
                    String id = property.getString(ID);
                    if (id != null) {
                        // The stored id is normalized through the property identifier before it is
                        // used as the Attribute id, so it matches the ids that
                        // getBuiltInAttributes and the dialog produce. The same normalized id is
                        // also resolved to a display name.
                        prop.addSignatureAttribute(new Attribute(WorkItemAttributes.getPropertyIdentifier(id).getStringIdentifier(), getAttributeName(WorkItemAttributes.getPropertyIdentifier(id).getStringIdentifier())));
                    }
                }
                fSignatureProperties.add(prop);
                // Registering the property in the map is what lets the tree label provider and
                // editProperty find it by type.
                fPropertyTypeMap.put(typeOrCategory, prop);
            }
        }
    }


    /**
     * Builds a type whose name is its own id, with no icon and no custom attributes. The
     * unspecified category is created and appended to fCategories on first use.
     */
    private Type createTypeInUnspecifiedCategory(String typeId) {
        if (fUnspecified == null) {
            fUnspecified = new TypeCategory(Messages.ESignaturesAspectEditor_UNSPECIFIED_CATEGORY);
            fCategories.add(fUnspecified);
        }
        Type type = fUnspecified.new Type(typeId, typeId, null, null, new ArrayList<CustomAttribute>());
        fUnspecified.addType(type);
        return type;
    }


    /**
     * Linear search through every category. It returns the first type whose id matches, or null
     * when the categories are not loaded or the id is null.
     */
    private Type findType(String typeId) {
        if (fCategories == null || typeId == null) {
            return null;
        }
        for (TypeCategory category : fCategories) {
            for (Type t : category.getTypes()) {
                if (t.getId().equals(typeId)) {
                    return t;
                }
            }
        }
        return null;
    }


    /**
     * Resolves the built-in work item attributes once. For a process area it queries the
     * repository; for a process definition it uses the static attribute descriptors; any other
     * process item throws. Internal attributes are left out in both cases, and each id is
     * normalized the same way restoreState normalizes stored ids.
     */
    private List<Attribute> getBuiltInAttributes() {
        if (fBuiltInAttributes == null) {
            //runnable needed to prevent ui freezing
            final IProcessItem processItem = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem();
            final List<IAttribute> attributes = new ArrayList<IAttribute>();
            if (processItem instanceof IProcessArea) {
                try {
                    // The arguments (true, true) make the workbench window run the fetch in a
                    // forked thread with a cancelable progress dialog. The results are collected
                    // into the final attributes list, which is read after run returns.
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
                        @Override
                        public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            IProcessArea processArea = (IProcessArea) processItem;
                            ITeamRepository teamRepository = (ITeamRepository) processItem.getOrigin();
                            IWorkItemClient workitemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
                            try {
                                // The handles of the built-in attributes of the project area are
                                // resolved with the small profile, and permissions are taken into
                                // account, so the list may hold fewer attributes than were found.
                                List<IAttributeHandle> builtInAttributes = workitemClient.findBuiltInAttributes(processArea.getProjectArea(), monitor);
                                attributes.addAll(workitemClient.getAuditableCommon().resolveAuditablesPermissionAware(
                                        builtInAttributes, IAttribute.SMALL_PROFILE, monitor));
                            }
                            catch (TeamRepositoryException e) {
                                // A repository error is only logged inside the runnable. The run
                                // still completes, and the cache below is then set from whatever
                                // was collected, possibly nothing.
                                WorkItemIDEUIPlugin.getDefault().log(Messages.ESignaturesAspectEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
                            }
                        }
                    });
                }
                catch (InvocationTargetException e) {
                    WorkItemIDEUIPlugin.getDefault().log(Messages.ESignaturesAspectEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
                    // Returns an empty list without setting the cache, so a later call tries
                    // again.
                    return Collections.emptyList();
                }
                catch (InterruptedException e) {
                    WorkItemIDEUIPlugin.getDefault().log(Messages.ESignaturesAspectEditor_ERROR_RETRIEVING_ATTRIBUTES, e);
                    return Collections.emptyList();
                }

                // The cache is assigned here even when no attributes came back, so later calls
                // return it without querying again.
                fBuiltInAttributes = new ArrayList<Attribute>();
                for (IAttribute attribute : attributes) {
                    if (attribute.isInternal()) {
                        continue;
                    }
                    Identifier<IAttribute> ident = WorkItemAttributes.getPropertyIdentifier(attribute.getIdentifier());
                    fBuiltInAttributes.add(new Attribute(ident.getStringIdentifier(), attribute.getDisplayName()));
                }
            }
            else if (processItem instanceof IProcessDefinition) {
                //process definition: use the static attribute descriptors
                fBuiltInAttributes = new ArrayList<Attribute>();
                // With no repository to ask, the statically known attribute descriptors stand in
                // for the built-in attributes.
                for (AttributeDescriptor desc : AttributeIdentifiers.ATTRIBUTE_DESCRIPTORS) {
                    if (desc.isInternal()) {
                        continue;
                    }
                    Identifier<IAttribute> ident = WorkItemAttributes.getPropertyIdentifier(desc.getIdentifier());
                    fBuiltInAttributes.add(new Attribute(ident.getStringIdentifier(), desc.getDisplayName()));
                }
            }
            else {
                throw new UnsupportedOperationException(Messages.ESignaturesAspectEditor_NEITHER_AREA_NOR_DEFINITION);
            }
        }
        return fBuiltInAttributes;
    }


    /**
     * Resolves a display name in a fixed order: approval type, then workflow action, then built-in
     * attribute, then custom attribute of any category, and finally the id itself. A "workflow/"
     * id with no matching action falls through to the later lookups; for example, "workflow/x"
     * with no match ends up returning "workflow/x".
     */
    private String getAttributeName(String attributeId) {
        if (attributeId.startsWith(APPROVALS_PREFIX)) {
            String typeIdentifier = attributeId.substring(APPROVALS_PREFIX.length());
            // The part after the prefix is passed to WorkItemApprovals as an approval type
            // identifier.
            return WorkItemApprovals.getType(typeIdentifier).getDisplayName();
        }
        if (attributeId.startsWith(WORKFLOW_PREFIX)) {
            String actionId = attributeId.substring(WORKFLOW_PREFIX.length());
            for (WFWorkflow workflow : fWorkflows) {
                for (WFAction action : workflow.getActions()) {
                    if (action.getId().equals(actionId)) {
                        return action.getName();
                    }
                }
            }
        }
        // This lookup may trigger the lazy repository query in getBuiltInAttributes, with its
        // progress dialog, while the memento is being restored.
        for (Attribute attribute : getBuiltInAttributes()) {
            if (attribute.getId().equals(attributeId)) {
                return attribute.getName();
            }
        }
        for (TypeCategory category : fCategories) {
            for (TypeCategory.CustomAttribute customAttribute : category.getCustomAttributes()) {
                if (customAttribute.getId().equals(attributeId)) {
                    return customAttribute.getName();
                }
            }
        }
        // Unresolvable ids are shown as raw ids instead of being dropped.
        return attributeId;
    }


    /**
     * Writes the per-type properties only when at least one exists, and always writes the
     * esignaturedata block. Every call reports success.
     */
    @Override
    public boolean saveState(IMemento memento) {

        //store signature properties
        if (fSignatureProperties != null && fSignatureProperties.size() > 0) {

            //group the attribute ids by type or category
            Map<String, Set<String>> map = new HashMap<String, Set<String>>();
            for (SignatureProperty prop : fSignatureProperties) {
                // Grouping by identifier merges properties that share a type identifier, so each
                // type appears once in the memento.
                String key = prop.getTypeOrCategory().getIdentifier();
                if (map.get(key) == null) {
                    map.put(key, new HashSet<String>());
                }
                Set<String> list = map.get(key);
                for (Attribute attribute : prop.getSignatureAttributes()) {
                    // The sets drop duplicate ids; for example, two properties for the same type
                    // that both hold "approvals/a" write a single property child.
                    list.add(attribute.getId());
                }
            }

            //add to the memento
            for (Entry<String, Set<String>> e : map.entrySet()) {
                // The types come from a HashMap and the ids from HashSets, so the order of the
                // children in the memento is not fixed from one save to the next.
                IMemento type = memento.createChild(WORK_ITEM_TYPE);
                type.putString(ID, e.getKey());
                for (String propertyId : e.getValue()) {
                    IMemento prop = type.createChild(PROPERTY);
                    prop.putString(ID, propertyId);
                }
            }
        }

        // Each value goes into its own property child with an id and a value, which is the shape
        // restoreState reads back.
        IMemento esignatureData = memento.createChild(ESIGNATURE_DATA);
        addEsignatureStringProperty(esignatureData, COMMON_MESSAGE, fESignatureData.commonMessage);
        addEsignatureBooleanProperty(esignatureData, COMMENT_REQUIRED, fESignatureData.commentRequired);
        // The flag is saved as true only if comments exist. For example, with the box checked and
        // the comments "", the saved value is false and restores unchecked.
        boolean predefinedCommentsRequired = fESignatureData.predefinedCommentRequired && fESignatureData.predefinedComments.length() > 0;
        addEsignatureBooleanProperty(esignatureData, PREDEFINED_COMMENT_REQUIRED, predefinedCommentsRequired);
        addEsignatureStringProperty(esignatureData, PREDEFINED_COMMENTS, fESignatureData.predefinedComments);
        addEsignatureStringProperty(esignatureData, APPROVAL_ACTION_MESSAGE, fESignatureData.approvalMessage);
        addEsignatureStringProperty(esignatureData, WORKFLOW_ACTION_MESSAGE, fESignatureData.workflowActionMessage);

        return true;
    }


    /**
     * Builds the sections top to bottom in a two-column grid, and each section spans both columns.
     */
    @Override
    public void createControl(Composite parent, FormToolkit toolkit) {

        // Two columns so that the table section can place its button column beside the table.
        GridLayout outterLayout = new GridLayout(2, false);
        parent.setLayout(outterLayout);

        addCommonMessageContainer(parent, toolkit);
        addCommentsSection(parent, toolkit);
        addCommentsTable(parent, toolkit);
        addMessageSection(parent, toolkit);
        addTreeSection(parent, toolkit);
    }


    /**
     * Creates the section with the multi-line text for the common signature message and keeps that
     * text in sync with fESignatureData.commonMessage.
     */
    private void addCommonMessageContainer(Composite parent, FormToolkit toolkit) {
        Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.FOCUS_TITLE);
        section.setText(Messages.ESignaturesAspectEditor_ESIGNATURE_MESSAGE_SECTION);
        GridDataFactory.fillDefaults().span(2, 1).grab(false, true).applyTo(section);
        Composite container = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
        GridDataFactory.fillDefaults().span(2, 1).grab(false, true).applyTo(container);
        section.setClient(container);

        Label eSignatureMessageLabel = toolkit.createLabel(container, Messages.ESignaturesAspectEditor_SIGNATURE_MESSAGE_LABEL, SWT.WRAP);
        eSignatureMessageLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        fESignatureMessageText = toolkit.createText(container, "", SWT.MULTI  | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER); //$NON-NLS-1$
        fESignatureMessageText.setText(fESignatureData.commonMessage);
        // Sizes the text for four lines: for example, a line height of 15 gives 60 pixels, and
        // computeTrim then adds the border and scroll bar to reach the outer height used as the
        // hint.
        int h = (fESignatureMessageText.getLineHeight() * 4);
        h = fESignatureMessageText.computeTrim(0, 0, 100, h).height;

        GridDataFactory.fillDefaults().grab(false, false).span(2, 1).hint(200, h).applyTo(fESignatureMessageText);

        fESignatureMessageText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                // The model is updated and the editor marked dirty only when the text really
                // differs from the stored message, so setting the same text again does not mark
                // the editor dirty.
                if (fESignatureMessageText.getText().length() != fESignatureData.commonMessage.length() || !fESignatureMessageText.getText().equals(fESignatureData.commonMessage)) {
                    fESignatureData.commonMessage = fESignatureMessageText.getText();
                    setDirty();
                }
            }
        });
    }


    /**
     * Creates the two comment checkboxes; each writes its state straight into fESignatureData.
     */
    private void addCommentsSection(Composite parent, FormToolkit toolkit) {

        Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.FOCUS_TITLE);
        section.setText(Messages.ESignaturesAspectEditor_COMMENTS_SECTION);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(section);
        Composite container = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
        section.setClient(container);

        fCommentRequiredCheckbox = new Button(container, SWT.CHECK);
        fCommentRequiredCheckbox.setBackground(container.getBackground());
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fCommentRequiredCheckbox);
        // This explicit GridData replaces the layout data applied by the factory on the line
        // above, so the checkbox fills the row and spans both columns.
        fCommentRequiredCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        fCommentRequiredCheckbox.setText(Messages.ESignaturesAspectEditor_COMMENT_REQUIRED);
        fCommentRequiredCheckbox.setSelection(fESignatureData.commentRequired);
        fCommentRequiredCheckbox.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Marks the editor dirty on every click, even if the net state ends up unchanged.
                setDirty();
                if (fESignatureData != null) {
                    fESignatureData.commentRequired = fCommentRequiredCheckbox.getSelection();
                }
            }
        });

        fPredefinedCommentRequiredCheckbox = new Button(container, SWT.CHECK);
        fPredefinedCommentRequiredCheckbox.setBackground(container.getBackground());
        GridDataFactory.swtDefaults().span(2, 1).align(SWT.BEGINNING, SWT.CENTER).applyTo(fPredefinedCommentRequiredCheckbox);

        fPredefinedCommentRequiredCheckbox.setText(Messages.ESignaturesAspectEditor_PREDEFINED_COMMENT_REQUIRED);
        fPredefinedCommentRequiredCheckbox.setSelection(fESignatureData.predefinedCommentRequired);
        fPredefinedCommentRequiredCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setDirty();
                if (fESignatureData != null) {
                    fESignatureData.predefinedCommentRequired = fPredefinedCommentRequiredCheckbox.getSelection();
                }
                // Rechecks whether "predefined comment required" is now set while the comment list
                // is empty, and shows or clears the error on the table.
                validatePredefinedComments();
            }
        });
    }


    /**
     * Builds the predefined comments table and its Add, Edit and Remove buttons. The table rows
     * are the working copy of the comments, and updateCommentsModel joins them back into the
     * single newline-separated model string.
     */
    private void addCommentsTable(Composite parent, FormToolkit toolkit) {

        Section commentsTableSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.FOCUS_TITLE);
        commentsTableSection.setText(Messages.ESignaturesAspectEditor_PREDEFINED_COMMENTS_SECTION);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(commentsTableSection);
        Composite container = toolkit.createComposite(commentsTableSection);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
        commentsTableSection.setClient(container);

        Composite tableContainer = toolkit.createComposite(container);
        GridLayoutFactory.fillDefaults().applyTo(tableContainer);
        GridData tableContainerData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Spanning three rows lets the table sit beside the whole button column.
        tableContainerData.verticalSpan = 3;
        tableContainer.setLayoutData(tableContainerData);
        fDecoratedTable = new DecoratedTable(tableContainer, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        fTable = fDecoratedTable.getTable();
        fTable.setLinesVisible(true);

        TableColumn column1 = new TableColumn(fTable, SWT.NONE);
        column1.setWidth(450);

        // The empty check is needed because splitting "" yields one empty element, which would
        // show a blank row; "a\nb" gives two rows.
        String[] comments = (fESignatureData.predefinedComments.length() > 0) ? fESignatureData.predefinedComments.split("\n") : new String[0]; //$NON-NLS-1$
        for (int i = 0; i < comments.length; i++) {
            TableItem item = new TableItem(fTable, SWT.FILL);
            item.setText(new String[] { comments[i] });
        }

        TableColumnLayout colLayout = new TableColumnLayout();
        // The single column takes all of the table width; the 450 set earlier is only an initial
        // value.
        colLayout.setColumnData(column1, new ColumnWeightData(100, true));
        tableContainer.setLayout(colLayout);
        GridData tableData = new GridData(SWT.LEFT, SWT.FILL, true, true);
        fTable.setLayoutData(tableData);

        Composite buttonContainer = toolkit.createComposite(container);
        GridLayoutFactory.fillDefaults().applyTo(buttonContainer);
        buttonContainer.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, true));

        fAddButton = toolkit.createButton(buttonContainer, Messages.ESignaturesAspectEditor_ADD_COMMENT, SWT.FLAT);
        GridData addButtonData = new GridData(SWT.CENTER, SWT.TOP, false, false);
        fAddButton.setLayoutData(addButtonData);


        // A confirmed dialog appends a row and selects it. The model is then rebuilt from the rows
        // and revalidated, which can clear a "comments required" error.
        fAddButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                AddEditLiteralDialog d = getCommentDialog(Messages.ESignaturesAspectEditor_ADD_COMMENT_HEADER, ""); //$NON-NLS-1$
                if (d.open() == Window.OK) {
                    TableItem item = new TableItem(fTable, SWT.FILL);
                    item.setText(d.getName());
                    // The new row is always the last one, at index itemCount - 1.
                    fTable.setSelection(fTable.getItemCount() - 1);
                    updateCommentsModel();
                    validatePredefinedComments();
                    setDirty();
                }
            }
        });
        fAddButton.setEnabled(true);
        fEditButton = toolkit.createButton(buttonContainer, Messages.ESignaturesAspectEditor_EDIT_COMMENT, SWT.FLAT);
        GridData editButtonData = new GridData(SWT.CENTER, SWT.TOP, false, false);
        editButtonData.minimumWidth = 50;
        editButtonData.minimumHeight = 50;
        fEditButton.setLayoutData(editButtonData);
        fEditButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Takes the first selected row. The Edit button is enabled only while exactly one
                // row is selected, which keeps this index valid.
                TableItem selected = fTable.getSelection()[0];
                AddEditLiteralDialog d = getCommentDialog(Messages.ESignaturesAspectEditor_EDIT_COMMENT_HEADER, selected.getText());
                if (d.open() == Window.OK) {
                    String name = d.getName();
                    // An unchanged name leaves the model and the dirty state alone.
                    if (!name.equals(selected.getText())) {
                        selected.setText(name);
                        updateCommentsModel();
                        setDirty();
                    }
                }
            }
        });
        fEditButton.setEnabled(false);
        fRemoveButton = toolkit.createButton(buttonContainer, Messages.AbstractAttributesAdvisorEditor_REMOVE_BUTTON_LABEL, SWT.FLAT);
        GridData removeButtonData = new GridData(SWT.CENTER, SWT.TOP, false, false);
        fRemoveButton.setLayoutData(removeButtonData);
        fRemoveButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (fTable.getSelectionCount() > 0) {
                    // Removes every selected row at once, then rebuilds the model. The button
                    // state is refreshed because no selection remains.
                    fTable.remove(fTable.getSelectionIndices());
                    updateCommentsModel();
                    validatePredefinedComments();
                    updatedButtonEnablement();
                    setDirty();
                }
            }
        });
        fRemoveButton.setEnabled(false);

        fAddButton.pack();
        fEditButton.pack();
        fRemoveButton.pack();

        // Packs the three buttons to their natural sizes, then gives all of them the widest width
        // and the height of the Add button, so they line up in one column.
        int maxButonWidth = getMaxButtonWidth(fAddButton.getSize().x, fEditButton.getSize().x, fRemoveButton.getSize().x);
        int buttonHeight = fAddButton.getSize().y;

        // One GridData instance is shared by all three buttons, so they always have the same size.
        GridData buttonData = new GridData(maxButonWidth, buttonHeight);
        fAddButton.setLayoutData(buttonData);
        fEditButton.setLayoutData(buttonData);
        fRemoveButton.setLayoutData(buttonData);

        // Both normal and default selection refresh Edit and Remove.
        fTable.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                updatedButtonEnablement();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                updatedButtonEnablement();
            }

        });
        // On focus loss the buttons are reevaluated; updatedButtonEnablement keeps them enabled
        // only while the table has focus.
        fTable.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent event) {
                updatedButtonEnablement();
            }

            @Override
            public void focusGained(FocusEvent event) {
            }

        });
    }


    /**
     * Creates the approval and workflow-action message texts under bold headers. Each text writes
     * back to its field in fESignatureData, using the same change check as the common message.
     */
    private void addMessageSection(Composite parent, FormToolkit toolkit) {

        Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.FOCUS_TITLE);
        section.setText(Messages.ESignaturesAspectEditor_ACTION_MESSAGE_SECTION);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(section);
        Composite container = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().applyTo(container);
        section.setClient(container);

        Label approvalsHeader = toolkit.createLabel(container, Messages.ESignaturesAspectEditor_APPROVALS_HEADER, SWT.BEGINNING);
        FontDescriptor descriptor = FontDescriptor.createFrom(approvalsHeader.getFont());
        descriptor = descriptor.setStyle(SWT.BOLD);
        // The bold font is created through fResourceManager, so dispose releases it.
        approvalsHeader.setFont(fResourceManager.createFont(descriptor));
        approvalsHeader.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        Label approvalLabel = toolkit.createLabel(container, Messages.ESignaturesAspectEditor_APPROVALS_MESSAGE_LABEL, SWT.WRAP);
        approvalLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

        fApprovalText = toolkit.createText(container, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(fApprovalText);
        fApprovalText.setText(fESignatureData.approvalMessage);

        fApprovalText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                if (fApprovalText.getText().length() != fESignatureData.approvalMessage.length() || !fApprovalText.getText().equals(fESignatureData.approvalMessage)) {
                    fESignatureData.approvalMessage = fApprovalText.getText();
                    setDirty();
                }
            }
        });
        Label workflowHeader = toolkit.createLabel(container, Messages.ESignaturesAspectEditor_WORKFLOW_ACTIONS_HEADER, SWT.BEGINNING);
        // The descriptor is again derived from the font of the approvals header, so both headers
        // use the same bold font.
        descriptor = FontDescriptor.createFrom(approvalsHeader.getFont());
        descriptor = descriptor.setStyle(SWT.BOLD);
        workflowHeader.setFont(fResourceManager.createFont(descriptor));
        workflowHeader.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        toolkit.createLabel(container, Messages.ESignaturesAspectEditor_WORKFLOW_ACTION_MESSAGE_LABEL, SWT.WRAP);

        // The text is first created with the default message and then replaced with the restored
        // value from fESignatureData.
        fWorkflowActionText = toolkit.createText(container, Messages.ESignaturesAspectEditor_WORKFLOW_ACTION_DEFAULT_MESSAGE, SWT.SINGLE | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fWorkflowActionText);
        fWorkflowActionText.setText(fESignatureData.workflowActionMessage);

        // Same rule as the other texts: the model is updated and the editor marked dirty only on a
        // real change.
        fWorkflowActionText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                if (fWorkflowActionText.getText().length() != fESignatureData.workflowActionMessage.length() || !fWorkflowActionText.getText().equals(fESignatureData.workflowActionMessage)) {
                    fESignatureData.workflowActionMessage = fWorkflowActionText.getText();
                    setDirty();
                }
            }
        });
    }


    /**
     * Builds the two-column tree of work item types with their signature properties, plus the Edit
     * entry points: double-click, the context menu and a button. All three go through
     * editProperty.
     */
    private void addTreeSection(Composite parent, FormToolkit toolkit) {

        Section workItemSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.FOCUS_TITLE);
        workItemSection.setText(Messages.ESignaturesAspectEditor_WORKITEM_TYPE_SECTION);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(workItemSection);

        Composite workItemTypeSection = toolkit.createComposite(workItemSection);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(workItemTypeSection);
        workItemTypeSection.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));
        workItemSection.setClient(workItemTypeSection);

        Tree tree = new Tree(workItemTypeSection, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree.setHeaderVisible(true);

        TreeColumn typeColumn = new TreeColumn(tree, SWT.NONE);
        typeColumn.setWidth(250);
        typeColumn.setResizable(true);
        typeColumn.setText(Messages.ESignaturesAspectEditor_TYPE);

        TreeColumn propertiesColumn = new TreeColumn(tree, SWT.NONE);
        propertiesColumn.setWidth(200);
        propertiesColumn.setResizable(true);
        propertiesColumn.setText(Messages.ESignaturesAspectEditor_PROPERTIES);

        fPropertiesViewer = new TreeViewer(tree);
        fPropertiesViewer.setColumnProperties(new String[] { Messages.ESignaturesAspectEditor_TYPE, Messages.ESignaturesAspectEditor_PROPERTIES });
        // Column 0 shows the icon and name of the type. Column 1 shows its signature properties,
        // and the whole row is grayed when the type has no signature attributes.
        fPropertiesViewer.setLabelProvider(new CellLabelProvider() {

            @Override
            public void update(ViewerCell cell) {
                Object element = cell.getElement();

                if (cell.getColumnIndex() == 0
                        && element instanceof Type) {

                    // A type without an icon path gets a null image, which clears any icon left
                    // over from a reused row.
                    if (((Type) element).getIcon() != null) {
                        cell.setImage(getImage(element, ((Type) element).getIcon()));
                    }
                    else {
                        cell.setImage(null);
                    }

                    cell.setText(((Type) element).getName());
                }
                else if (cell.getColumnIndex() == 1) {
                    String attributes = getAttributes((ModeledElement) element);
                    cell.setText(attributes);
                    // The row is shown in the normal color only when the type has a property with
                    // at least one attribute. A missing property and an empty property both gray
                    // out both cells.
                    if (fPropertyTypeMap.get(element) != null && !fPropertyTypeMap.get(element).getSignatureAttributes().isEmpty()) {
                        cell.setForeground(null);
                        cell.getViewerRow().setForeground(0, null);
                    }
                    else {
                        cell.setForeground(WorkItemIDEUIPlugin.getDefault().getMidShadow());
                        cell.getViewerRow().setForeground(0, WorkItemIDEUIPlugin.getDefault().getMidShadow());
                    }
                }
            }

            // Builds the text for column 1: the attributes of the type are deduplicated by id,
            // sorted by name with the collator, decorated by kind, and joined pairwise, so the
            // names a, b, c become bind(bind(a, b), c). A type with no attributes shows the "none"
            // text.
            private String getAttributes(ModeledElement element) {
                Set<Attribute> attributes = new HashSet<Attribute>();
                SignatureProperty prop = fPropertyTypeMap.get(element);
                if (prop != null) {
                    attributes.addAll(prop.getSignatureAttributes());
                }
                String result = ""; //$NON-NLS-1$

                List<Attribute> sorted = new ArrayList<Attribute>(attributes);
                Collections.sort(sorted, new Comparator<Attribute>() {

                    Collator collator = CollatorCache.getInstance();

                    @Override
                    public int compare(Attribute o1, Attribute o2) {
                        if (o1.getName() == null || o2.getName() == null) {
                            return -1;
                        }
                        return collator.compare(o1.getName(), o2.getName());
                    }

                });

                if (!sorted.isEmpty()) {
                    for (Attribute attribute : sorted) {
                        String name = attribute.getName();
                        // Workflow actions and approvals are wrapped in their own message formats
                        // so they can be told apart from plain attributes in the list.
                        if (attribute.getId().startsWith(WORKFLOW_PREFIX)) {
                            name = NLS.bind(Messages.ESignaturesAspectEditor_ACTION_NAME, name);
                        }
                        else if (attribute.getId().startsWith(APPROVALS_PREFIX)) {
                            name = NLS.bind(Messages.ESignaturesAspectEditor_APPROVAL_NAME, name);
                        }

                        // The first name starts the result; each later name is combined with the
                        // text built so far through the list message.
                        if (!result.equals("")) { //$NON-NLS-1$
                            result = NLS.bind(Messages.ESignaturesAspectEditor_LIST_OF_PROPERTIES, result, name);
                        }
                        else {
                            result = name;
                        }
                    }
                }
                else {
                    result = Messages.ESignaturesAspectEditor_NONE;
                }
                return result;
            }

            // Loads the icon through the shared resource manager. When AspectEditorUtil runs the
            // callback, a label-change event is fired for the element so that the viewer redraws
            // that row.
            private Image getImage(Object element, String iconPath) {
                return AspectEditorUtil.getImage(getAspect().getProcessContainerWorkingCopy(), iconPath, fResourceManager, new Runnable() {
                    @Override
                    public void run() {
                        fireChanged(element);
                    }
                });
            }

            private void fireChanged(final Object element) {
                fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));
            }
        });
        // Shows a flat list: every type of every category at the top level, with no child nodes.
        fPropertiesViewer.setContentProvider(new ITreeContentProvider() {

            @Override
            public Object[] getChildren(Object parentElement) {
                // No element has children, so hasChildren below always returns false and
                // categories never appear as nodes.
                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                // A type still reports its category as its parent, found by searching fCategories.
                if (element instanceof Type) {
                    return findCategory((Type) element);
                }
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                if (getChildren(element).length > 0) {
                    return true;
                }
                return false;
            }

            @Override
            public Object[] getElements(Object inputElement) {
                // Reads fCategories directly and ignores the viewer input. The order is category
                // order, then type order within each category.
                if (fCategories != null) {
                    List<Type> types = new ArrayList<Type>();
                    for (TypeCategory category : fCategories) {
                        types.addAll(category.getTypes());
                    }
                    return types.toArray();
                }
                return new Object[0];
            }

            @Override
            public void dispose() {
            }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

        });
        // A double-click or Enter on a row opens the same edit dialog as the button.
        fPropertiesViewer.addOpenListener(new IOpenListener() {

            @Override
            public void open(OpenEvent event) {
                editProperty((IStructuredSelection) event.getSelection());
            }

        });

        // The menu is rebuilt each time it is shown, because setRemoveAllWhenShown clears it, so
        // the listener below decides its contents from the current selection.
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        final IAction edit = new Action(Messages.ESignaturesAspectEditor_EDIT) {
            @Override
            public void run() {
                editProperty((IStructuredSelection) fPropertiesViewer.getSelection());
            }
        };
        menuMgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // Edit is offered only for a single selection, matching the enablement of the
                // button.
                if (fPropertiesViewer != null && ((IStructuredSelection) fPropertiesViewer.getSelection()).size() == 1) {
                    manager.add(edit);
                }
                // The "additions" separator leaves a standard slot where other contributions can
                // be added to the menu.
                manager.add(new Separator("additions")); //$NON-NLS-1$
            }

        });

        Menu menu = menuMgr.createContextMenu(fPropertiesViewer.getControl());
        fPropertiesViewer.getControl().setMenu(menu);

        final Button editButton = toolkit.createButton(workItemTypeSection, Messages.ESignaturesAspectEditor_EDIT, SWT.FLAT);
        GridData editButtonData = new GridData(SWT.CENTER, SWT.TOP, false, false);
        // Indenting by the tree header height lines the button up with the first row instead of
        // the header.
        editButtonData.verticalIndent = fPropertiesViewer.getTree().getHeaderHeight();
        editButton.setLayoutData(editButtonData);
        editButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editProperty((IStructuredSelection) fPropertiesViewer.getSelection());
            }
        });
        editButton.setEnabled(false);

        fPropertiesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The guard prevents a selection event that arrives after the button has been
                // disposed from touching it.
                if (!editButton.isDisposed()) {
                    editButton.setEnabled(((IStructuredSelection) fPropertiesViewer.getSelection()).size() == 1);
                }
            }
        });

        // The content provider ignores this input and reads fCategories itself, so the input
        // mainly triggers the first population of the tree.
        fPropertiesViewer.setInput(fCategories);
    }


    /**
     * Add an eSignature string property to the esignatureData memento.
     */
    protected void addEsignatureStringProperty(IMemento esignatureData, String id, String value) {
        // Each call adds a separate property child, so calling it twice with the same id writes
        // two entries; restoreState applies them in order, so the later one wins.
        IMemento prop = esignatureData.createChild(PROPERTY);
        prop.putString(ID, id);
        prop.putString(VALUE, value);
    }


    /**
     * Add an eSignature Boolean property to the esignatureData memento.
     */
    protected void addEsignatureBooleanProperty(IMemento esignatureData, String id, Boolean value) {
        // The value is written with putBoolean, while restoreState reads it back with getString
        // and compares it with "true".
        IMemento prop = esignatureData.createChild(PROPERTY);
        prop.putString(ID, id);
        prop.putBoolean(VALUE, value);
    }


    /**
     * Returns false, and shows an error on the table, when "predefined comment required" is
     * checked but the model holds no comments. Otherwise it clears any error and returns true.
     * Callers in this class do not use the returned value.
     */
    private boolean validatePredefinedComments() {
        if (fPredefinedCommentRequiredCheckbox.getSelection() && fESignatureData.predefinedComments.length() == 0) {
            // The error status is set only when the current status is OK, so an error that is
            // already shown is not replaced again.
            if (fDecoratedTable != null && fDecoratedTable.getStatus().getSeverity() == IStatus.OK) {
                fDecoratedTable.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.ESignaturesAspectEditor_PREDEFINED_COMMENTS_REQUIRED)); //$NON-NLS-1$
            }
            return false;
        }
        // Resets the status only when it is not OK already.
        if (fDecoratedTable != null && fDecoratedTable.getStatus().getSeverity() != IStatus.OK) {
            fDecoratedTable.setStatus(Status.OK_STATUS);
        }
        return true;
    }


    /**
     * Rebuilds the newline-separated comments string from the table rows and marks the editor
     * dirty only when the result differs from the stored string.
     */
    protected void updateCommentsModel() {
        // With no rows and a non-empty model, the model is cleared here. The rebuild below then
        // produces "" too and finds nothing more to change.
        if (fTable.getItemCount() == 0 && fESignatureData.predefinedComments.length() > 0) {
            fESignatureData.predefinedComments = ""; //$NON-NLS-1$
            setDirty();
        }
        String firstItem = fTable.getItemCount() == 0 ? "" : fTable.getItem(0).getText(); //$NON-NLS-1$
        StringBuilder comments = new StringBuilder(firstItem);
        if (fTable.getItemCount() > 1) {
            for (int i = 1; i < fTable.getItems().length; i++) {
                TableItem item = fTable.getItems()[i];
                // Empty rows after the first are skipped, so the rows "a", "", "b" give "a\nb". An
                // empty first row is still copied as the start of the string.
                if (item.getText().length() > 0) {
                    comments.append("\n"); //$NON-NLS-1$
                    comments.append(item.getText());
                }
            }
        }

        // Comparing the lengths first is a quick way to detect a difference before comparing the
        // full strings.
        if (comments.length() != fESignatureData.predefinedComments.length() || !comments.toString().equals(fESignatureData.predefinedComments)) {
            fESignatureData.predefinedComments = comments.toString();
            setDirty();
        }
    }


    /**
     * Remove needs at least one selected row and Edit exactly one, and both need the table to hold
     * focus.
     */
    private void updatedButtonEnablement() {
        fRemoveButton.setEnabled(fTable.isFocusControl() && fTable.getSelectionCount() > 0);
        fEditButton.setEnabled(fTable.isFocusControl() && fTable.getSelectionCount() == 1);
    }


    /**
     * Returns the first category whose type list contains the type, or null when none does.
     */
    private TypeCategory findCategory(Type type) {
        for (TypeCategory c : fCategories) {
            if (c.getTypes().contains(type)) {
                return c;
            }
        }
        return null;
    }


    /**
     * Maximum of three values; for example, (60, 80, 70) gives 80.
     */
    private int getMaxButtonWidth(int x, int y, int z) {
        return ((x > y) ? ((x > z) ? x : z) : ((y > z) ? y : z));
    }


    /**
     * Returns the eSignature data object.
     */
    protected ESignatureData getESignatureData() {
        return fESignatureData;
    }


    /**
     * Sets the eSignature data object.
     */
    protected void setESignatureData(ESignatureData data) {
        // Only the field is replaced; widgets that already exist keep the values they copied from
        // the previous object.
        fESignatureData = data;
    }


    /**
     * Returns the signature properties.
     */
    protected List<SignatureProperty> getSignatureProperties() {
        return fSignatureProperties;
    }


    /**
     * Sets the signature properties.
     */
    protected void setSignatureProperties(List<SignatureProperty> properties) {
        // Replaces only the list. fPropertyTypeMap, which the tree and editProperty read, keeps
        // the properties it already holds.
        fSignatureProperties = properties;
    }


    /**
     * Add a work item type category.
     */
    protected void addTypeCategory(TypeCategory category) {
        // Creates the list on first use, so categories can be added before readCategories sets the
        // field; readCategories later replaces the whole list.
        if (fCategories == null) {
            fCategories = new ArrayList<TypeCategory>();
        }
        fCategories.add(category);
    }


    /**
     * Multiplies the dialog font height by the row count; for example, 4 rows at 15 pixels give
     * 60. The GC is disposed in finally even if reading the metrics fails.
     */
    static int convertHeightInCharsToPixels(int numRows, Control c) {
        GC gc = new GC (c);
        try {
            gc.setFont(JFaceResources.getDialogFont ());
            FontMetrics fontMetrics = gc.getFontMetrics();
            return fontMetrics.getHeight() * numRows;
        }
        finally {
            gc.dispose();
        }
    }


    /**
     * Opens the property dialog for the first selected element. Cancel, an empty selection where
     * nothing was set, and an unchanged selection all leave the model alone. Otherwise the
     * property is created if needed and its attributes are replaced by the checked set.
     */
    private void editProperty(IStructuredSelection selection) {
        ModeledElement element = (ModeledElement) selection.getFirstElement();
        ModeledElement el = element;
        Type type = null;
        TypeCategory category;
        // A category is used as is; a type is looked up to find the category whose custom
        // attributes and workflow binding the dialog needs.
        if (el instanceof TypeCategory) {
            category = (TypeCategory) el;
        }
        else {
            type = (Type)el;
            category = findCategory(type);
        }
        SignatureProperty property = fPropertyTypeMap.get(element);
        // Passing getBuiltInAttributes here can run the one-time repository query before the
        // dialog opens.
        EditPropertyDialog d = new EditPropertyDialog(Display.getCurrent().getActiveShell(),
                NLS.bind(Messages.ESignaturesAspectEditor_EDIT_TYPE, element.getName()),
                category, property, getBuiltInAttributes(), fWorkflows, fBindings, fResourceManager);
        if (d.open() == Window.OK) {
            Collection<Attribute> selectedAttributes = d.getSelectedAttributes();
            // Nothing was set before and nothing is checked now, so no empty property gets
            // created.
            if ((property == null || property.getSignatureAttributes().isEmpty()) && selectedAttributes.isEmpty()) {
                return;
            }
            // Mutual containsAll means the two collections hold the same ids, so the model and the
            // dirty state stay unchanged.
            if (property != null && property.getSignatureAttributes().containsAll(selectedAttributes) && selectedAttributes.containsAll(property.getSignatureAttributes())) {
                return;
            }
            // A property is created only at this point, and it is added to both the list and the
            // map so that saving and the tree both see it.
            if (property == null) {
                property = new SignatureProperty(element);
                fSignatureProperties.add(property);
                fPropertyTypeMap.put(element, property);
            }
            // Copies the set of the dialog into the existing list. The dialog worked on its own
            // copy, so a cancelled dialog never touched this list.
            property.getSignatureAttributes().clear();
            property.getSignatureAttributes().addAll(selectedAttributes);
            setDirty();
            fPropertiesViewer.refresh();
        }
    }


    /**
     * Releasing the manager frees every font and image created through it.
     */
    @Override
    public void dispose() {
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
    }


    /**
     * Reads the work item type categories from the site configuration data for work item types.
     */
    private void readCategories() {
        ModelElement typeElement = getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
        fCategories = TypeManager.readTypeCategories(typeElement);
    }


    /**
     * Workflows and their bindings come from two separate configuration entries and are used only
     * together when a dialog is built.
     */
    private void readWorkflows() {
        fWorkflows = WorkflowManager.readWorkflows(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflow")); //$NON-NLS-1$
        fBindings = WorkflowBindingManager.readWorkflowBindings(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding")); //$NON-NLS-1$
    }


    /**
     * Calls super.init first, which receives the site that getSite() is then asked for, and then
     * reads categories and workflows so that restoreState can find types and action names.
     */
    @Override
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        super.init(site, inputAspect);
        readCategories();
        readWorkflows();
    }


    /**
     * Only "approvals/" ids pass. For example, "approvals/x" returns true, while "workflow/y" or a
     * plain attribute id returns false, so this filter decides which built-in and custom
     * attributes the dialog offers.
     */
    private static boolean isSupportedSignatureAttribute(String propertyId) {
        if (propertyId.startsWith(APPROVALS_PREFIX)) {
            return true;
        }
        return false;
    }


    /**
     * Builds the add/edit dialog for one comment, prefilled with the given value and sharing the
     * resource manager of the editor.
     */
    private AddEditLiteralDialog getCommentDialog(String headerComment, String defaultValue) {

        AddEditLiteralDialog d = new AddEditLiteralDialog(Display.getCurrent().getActiveShell(),
                headerComment, Messages.ESignaturesAspectEditor_COMMENT_LABEL, defaultValue, Messages.ESignaturesAspectEditor_EMPTY_NAME, "com.ibm.team.workitem.ide.ui", fResourceManager); //$NON-NLS-1$
        return d;
    }


    /**
     * Dialog with a checkbox tree of three fixed groups: attributes, approvals and workflow
     * actions. Checking an item adds it to fSignature and unchecking removes it. editProperty
     * reads fSignature after OK.
     */
    static class EditPropertyDialog extends ProcessAttachmentIconSelectionDialog {

        /**
         * Holds the check state shown in the tree. fSignature is the model that the check listener
         * keeps in step with it.
         */
        CheckboxTreeViewer fAttributeViewer;

        List<Attribute> fAllAttributes;
        private SignatureProperty fProperty;
        /**
         * Working copy of the selected attributes, keyed by Attribute identity, which means by id.
         */
        Set<Attribute> fSignature;
        List<Attribute> fApprovalAttributes;
        List<Attribute> fWorkflowAttributes;



        /**
         * Builds the three group lists and the initial selection. The icon parameters of the base
         * dialog are passed as null.
         */
        public EditPropertyDialog(Shell parentShell, String title, TypeCategory category, SignatureProperty property, List<Attribute> builtInAttributes, List<WFWorkflow> workflows, List<WorkflowBinding> bindings, ResourceManager resourceManager) {
            super(parentShell, title, null, null, resourceManager);
            fProperty = property;

            Set<Attribute> attributes = new HashSet<Attribute>();
            // Built-in attributes that fail isSupportedSignatureAttribute are not offered in the
            // attribute group.
            for (Attribute attribute : builtInAttributes) {
                if (isSupportedSignatureAttribute(attribute.getId())) {
                    attributes.add(attribute);
                }
            }
            for (CustomAttribute attr : category.getCustomAttributes()) {
                if (isSupportedSignatureAttribute(attr.getId())) {
                    // Custom attribute ids are normalized like the built-in ones so that they
                    // compare equal to stored ids.
                    attributes.add(new Attribute(WorkItemAttributes.getPropertyIdentifier(attr.getId()).getStringIdentifier(), attr.getName()));
                }
            }
            // The approval group always lists the approval, review and verification types, each
            // with an "approvals/" id.
            fApprovalAttributes = new ArrayList<Attribute>();
            fApprovalAttributes.add(new Attribute(APPROVALS_PREFIX + WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), WorkItemApprovals.APPROVAL_TYPE.getDisplayName()));
            fApprovalAttributes.add(new Attribute(APPROVALS_PREFIX + WorkItemApprovals.REVIEW_TYPE.getIdentifier(), WorkItemApprovals.REVIEW_TYPE.getDisplayName()));
            fApprovalAttributes.add(new Attribute(APPROVALS_PREFIX + WorkItemApprovals.VERIFICATION_TYPE.getIdentifier(), WorkItemApprovals.VERIFICATION_TYPE.getDisplayName()));

            fWorkflowAttributes = new ArrayList<Attribute>();
            // only the first binding of the category is used
            for (WorkflowBinding binding : bindings) {
                // Only a binding whose category id equals this category's identifier counts, and
                // only the actions of the first workflow with a matching id are listed.
                if (binding.getCategoryId().equals(category.getIdentifier())) {
                    for (WFWorkflow workflow : workflows) {
                        if (binding.getWorkflowId().equals(workflow.getId())) {
                            for (WFAction action : workflow.getActions()) {
                                fWorkflowAttributes.add(new Attribute(WORKFLOW_PREFIX + action.getId(), action.getName()));
                            }
                            break;
                        }
                    }
                    break;
                }
            }

            // Copying the property's list means that changes in the dialog reach the model only
            // through editProperty after OK.
            fSignature = (fProperty != null) ? new HashSet<Attribute>(fProperty.getSignatureAttributes()) : new HashSet<Attribute>();
            // Selected attributes that none of the three groups offer are added to the attribute
            // group, so they stay visible and can be unchecked. For example, a stored "foo"
            // appears there checked.
            HashSet<Attribute> diff = new HashSet<ESignaturesAspectEditor.Attribute>(fSignature);
            diff.removeAll(attributes);
            diff.removeAll(fApprovalAttributes);
            diff.removeAll(fWorkflowAttributes);
            attributes.addAll(diff);
            fAllAttributes = new ArrayList<Attribute>(attributes);

            Collator collator = CollatorCache.getInstance();
            // With SECONDARY strength the collator ignores differences in case but not in accents
            // when it compares names. The strength is set on the instance returned by
            // CollatorCache.
            collator.setStrength(Collator.SECONDARY);
            Comparator<Attribute> comparator = new Comparator<Attribute>() {

                @Override
                public int compare(Attribute o1, Attribute o2) {
                    if (o1.getName() == null || o2.getName() == null) {
                        return -1;
                    }
                    return collator.compare(o1.getName(), o2.getName());
                }
            };
            Collections.sort(fAllAttributes, comparator);
            Collections.sort(fApprovalAttributes, comparator);
            Collections.sort(fWorkflowAttributes, comparator);
        }


        /**
         * Any icon change triggers validation in the base dialog.
         */
        @Override
        protected void iconChanged() {
            validate();
        }

        /**
         * Returns the live set that the check listener edits, not a copy.
         */
        protected Collection<Attribute> getSelectedAttributes() {
            return fSignature;
        }

        /**
         * Creates the instruction label and the single-column checkbox tree; the group strings are
         * the roots and the Attribute lists are their children.
         */
        @Override
        protected void createUpperDialogPart(Composite parent) {
            Label messageLabel = new Label(parent, SWT.NONE);
            messageLabel.setText(Messages.ESignaturesAspectEditor_SELECT_PROPERTIES_MESSAGE);
            GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            messageLabel.setLayoutData(layoutData);

            Tree tree = new Tree(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
            layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            layoutData.verticalIndent = 5;
            tree.setLayoutData(layoutData);
            TreeColumn column = new TreeColumn(tree, SWT.NONE);
            column.setWidth(300);
            fAttributeViewer = new CheckboxTreeViewer(tree);
            // Workflow actions and approvals get the same decorated names as in the main tree; the
            // group strings fall through to the default text.
            fAttributeViewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    if (element instanceof Attribute) {
                        String name = ((Attribute) element).getName();
                        if (((Attribute) element).getId().startsWith(WORKFLOW_PREFIX)) {
                            name = NLS.bind(Messages.ESignaturesAspectEditor_ACTION_NAME, name);
                        }
                        else if (((Attribute) element).getId().startsWith(APPROVALS_PREFIX)) {
                            name = NLS.bind(Messages.ESignaturesAspectEditor_APPROVAL_NAME, name);
                        }
                        return name;
                    }
                    return super.getText(element);
                }
            });
            // Children are chosen by comparing the parent string with the three group messages, so
            // any other string has no children.
            fAttributeViewer.setContentProvider(new ITreeContentProvider() {

                @Override
                public Object[] getChildren(Object parentElement) {
                    if (parentElement instanceof String) {
                        if (parentElement.equals(Messages.ESignaturesAspectEditor_CUSTOM_ATTRIBUTE_PARENT)) {
                            return fAllAttributes.toArray();
                        }
                        else if (parentElement.equals(Messages.ESignaturesAspectEditor_APPROVAL_PARENT)) {
                            return fApprovalAttributes.toArray();
                        }
                        else if (parentElement.equals(Messages.ESignaturesAspectEditor_WORKFLOW_PARENT)) {
                            return fWorkflowAttributes.toArray();
                        }
                    }
                    return new Object[0];
                }

                @Override
                public Object getParent(Object element) {
                    return null;
                }

                @Override
                public boolean hasChildren(Object element) {
                    // Each group string reports children even when its list is empty, so an empty
                    // group still shows an expand control.
                    if (element instanceof String) {
                        return true;
                    }
                    return false;
                }

                @Override
                public Object[] getElements(Object inputElement) {
                    // The three groups are the roots, in this fixed order, whatever the input.
                    return new Object[] {
                            Messages.ESignaturesAspectEditor_CUSTOM_ATTRIBUTE_PARENT,
                            Messages.ESignaturesAspectEditor_APPROVAL_PARENT,
                            Messages.ESignaturesAspectEditor_WORKFLOW_PARENT,
                    };
                }

                @Override
                public void dispose() {
                }

                @Override
                public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                }
            });
            // A leaf toggles one attribute; a group toggles every attribute in its list, as the
            // existing comment below describes.
            fAttributeViewer.addCheckStateListener(new ICheckStateListener() {
                @Override
                public void checkStateChanged(CheckStateChangedEvent event) {
                    if (event.getElement() instanceof Attribute) {
                        Attribute attribute = (Attribute) event.getElement();
                        if (event.getChecked()) {
                            fSignature.add(attribute);
                        }
                        else {
                            fSignature.remove(attribute);
                        }
                    }
                    else if (event.getElement() instanceof String) {
                        String parent = (String)event.getElement();
                        List<Attribute> children;
                        if (parent.equals(Messages.ESignaturesAspectEditor_CUSTOM_ATTRIBUTE_PARENT)) {
                            children = fAllAttributes;
                        }
                        else if (parent.equals(Messages.ESignaturesAspectEditor_APPROVAL_PARENT)) {
                            children = fApprovalAttributes;
                        }
                        else if (parent.equals(Messages.ESignaturesAspectEditor_WORKFLOW_PARENT)) {
                            children = fWorkflowAttributes;
                        }
                        else {
                            children = Collections.emptyList();
                        }

                        // Checking or unchecking a group node applies to all of its children in
                        // the model and in the viewer.
                        for (Attribute child : children) {
                            if (event.getChecked()) {
                                fSignature.add(child);
                            }
                            else {
                                fSignature.remove(child);
                            }
                        }
                        fAttributeViewer.setSubtreeChecked(event.getElement(), event.getChecked());

                        // The group is set to a plain check state, not a gray one, after its
                        // subtree is updated.
                        fAttributeViewer.setGrayChecked(event.getElement(), false);
                    }
                }
            });
            // A dummy input; the content provider ignores it and builds the roots itself.
            fAttributeViewer.setInput(new Object[0]);
            // Expanding first creates every child item, so the setCheckedElements call that
            // follows can mark them.
            fAttributeViewer.expandAll();
            // Only the attributes get an initial check; group nodes start unchecked even when all
            // of their children are checked.
            fAttributeViewer.setCheckedElements(fSignature.toArray());
        }

        /**
         * Left empty, so this dialog shows no icon selection area.
         */
        @Override
        protected void createIconDialogPart(Composite parent) {

        }
    }
}
