/*
 * Edits the enumeration definitions of a process configuration as one aspect of the work item
 * configuration editor. readElements loads the enumerations and the work item type categories,
 * createEditorArea builds a scrolled form holding a single EnumerationPart section, and
 * inputChanged hands the selected enumeration to that form. New and duplicated enumerations come
 * from an ID dialog that also asks for an external URI. Usage checks for the validate link and for
 * removal run as background jobs that query work items in the project area and report back on the
 * UI thread. The type categories read in readElements are the only source for the removal check
 * when there is no repository or project area.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.internal.expression.ASTExpression;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AbstractWorkItemAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog.IDialogValidator;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog.ModeledElementIdSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration.EnumerationChangeEvent;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration.EnumerationChangeListener;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration.UILiteral;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.internal.Workbench;

public class EnumerationAspectEditor extends AbstractWorkItemAspectEditor implements IPrefixProvider {

    /**
     * Joined with a leading slash by getIconPrefix, giving "/enumeration".
     */
    public static final String ENUMERATION_PREFIX = "enumeration";

    /**
     * Shared by both ID dialogs through getMessageProvider, so that creating and duplicating show
     * the same prompts and duplicate-ID message.
     */
    private static final IAspectMessageProvider MESSAGE_PROVIDER = new IAspectMessageProvider() {

        public String getChooseMessage() {
            return Messages.EnumerationAspectEditor_CHOOSE_ENUMERATION;
        }

        public String getSameIdMessage() {
            return Messages.EnumerationAspectEditor_SAME_ID;
        }

        public String getEnterIdMessage() {
            return Messages.EnumerationAspectEditor_ENTER_ENUMERATION_ID;
        }
    };

    /**
     * Attached only to the enumeration that is the form's current input (see inputChanged), so
     * edits to other enumerations never refresh the labels. It reacts only when the changed object
     * is a UIEnumeration itself.
     */
    private final EnumerationChangeListener fEnumerationChangeListener = new EnumerationChangeListener() {

        public void enumerationChanged(EnumerationChangeEvent e) {
            if (e.getChanged() instanceof UIEnumeration) {
                updateComboLabels();
            }
        }
    };

    /**
     * The only form part in this editor. It is created in createEditorArea and receives the input
     * through the managed form.
     */
    private EnumerationPart fEnumeration;
    /**
     * Null before createEditorArea runs and again after doDispose. inputChanged dereferences it
     * without a check, so it must not be called outside that window.
     */
    private ManagedForm fManagedForm;
    /**
     * Type categories from the work item types configuration, refreshed on each readElements call.
     * removeElement's offline path iterates it, so it must have been read before a removal is
     * attempted.
     */
    private List<TypeCategory> fTypes;

    EnumerationAspectEditor(String configurationDataId) {
        super(configurationDataId);
        setHelpContextId("com.ibm.team.workitem.ide.ui.enumeration_aspect_editor"); //$NON-NLS-1$
    }

    @Override
    protected void commit(List<? extends ModeledElement> elements, IMemento memento) {
        // The cast is unchecked. It holds because every element this editor reads, creates or
        // duplicates is a UIEnumeration.
        UIEnumerationManager.writeEnumerations(getProcessContainer().getUnderlyingProcessItem(), memento,
                (List<UIEnumeration>) elements);
    }

    /**
     * Same unchecked view of the inherited element list, typed for callers in this package.
     */
    List<UIEnumeration> getAllCategories() {
        return (List<UIEnumeration>) getAllElements();
    }

    @Override
    protected void createEditorArea(Composite parent, FormToolkit toolkit) {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        fManagedForm = new ManagedForm(toolkit, toolkit.createScrolledForm(parent));
        ScrolledForm form = fManagedForm.getForm();
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 200).applyTo(form);
        Composite body = form.getBody();
        FormLayout layout = new FormLayout();
        layout.spacing = 5;
        body.setLayout(layout);
        List<WITeamFormPart> tfp = new ArrayList<WITeamFormPart>();
        fEnumeration = new EnumerationPart(this, this, this);
        tfp.add(fEnumeration);
        // The list of parts that share this aspect editor holds only the enumeration part.
        fEnumeration.setTeamFormPartsInSameAspectEditor(tfp);
        TeamFormSectionPart enumerationSection = new TeamFormSectionPart(fManagedForm,
                ExpandableComposite.TITLE_BAR, Messages.EnumerationAspectEditor_ENUMERATION, new TeamFormPart[] {
                    fEnumeration
                });
        // The section is attached at 0% left, 100% right and 0% top. With no bottom attachment,
        // its height follows its content while it spans the full width.
        FormData formData = new FormData();
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.top = new FormAttachment(0);
        enumerationSection.getSection().setLayoutData(formData);
        fManagedForm.addPart(enumerationSection);
    }

    public String getIconPrefix() {
        return "/" + ENUMERATION_PREFIX; //$NON-NLS-1$
    }

    public ITeamRepository getRepository() {
        // The repository is taken as the origin of the underlying process item. The cast assumes
        // that origin is an ITeamRepository.
        return (ITeamRepository) getProcessContainerWorkingCopy().getUnderlyingProcessItem().getOrigin();
    }

    public IProcessContainerWorkingCopy getProcessContainer() {
        return getProcessContainerWorkingCopy();
    }

    @Override
    protected IAspectMessageProvider getMessageProvider() {
        return MESSAGE_PROVIDER;
    }

    @Override
    protected ModeledElement createNewElement() {
        // An AtomicBoolean is used so the anonymous listeners can update the choice. Its initial
        // value, false, makes process specification storage the default.
        final AtomicBoolean storeToDb = new AtomicBoolean(false);
        EnumerationElementIdSelectionDialog d = new EnumerationElementIdSelectionDialog(Display.getDefault().getActiveShell(),
                Messages.EnumerationAspectEditor_ENTER_ID, getMessageProvider(), getAllElements(),
                getResourceManager()) {

            @Override
            protected void createUpperDialogPart(Composite parent) {
                super.createUpperDialogPart(parent);

                Label label = new Label(parent, SWT.NONE);
                label.setText(Messages.EnumerationAspectEditor_STORE_ENUM);
                label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
                ((GridData)label.getLayoutData()).verticalIndent = 10;

                final Button storeToProcessCheck = new Button(parent, SWT.RADIO);
                storeToProcessCheck.setText(Messages.EnumerationAspectEditor_STORE_ENUM_PROCESS_SPEC);
                storeToProcessCheck.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
                ((GridData)storeToProcessCheck.getLayoutData()).horizontalIndent = 10;

                storeToProcessCheck.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Selecting the process option records the inverse of its own selection
                        // state, so choosing it clears the database flag.
                        storeToDb.set(!storeToProcessCheck.getSelection());
                    }
                });

                final Button storeToDbCheck = new Button(parent, SWT.RADIO);
                storeToDbCheck.setText(Messages.EnumerationAspectEditor_STORE_ENUM_TO_DB);
                storeToDbCheck.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
                ((GridData)storeToDbCheck.getLayoutData()).horizontalIndent = 10;

                // Database storage is offered only when the process item is a project area handle.
                // Otherwise the button is disabled and no listener is added, so storeToDb stays
                // false.
                if (getProcessContainer().getUnderlyingProcessItem() instanceof IProjectAreaHandle) {
                    storeToDbCheck.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent e) {
                            storeToDb.set(storeToDbCheck.getSelection());
                        }
                    });

                    // Starts the database option unselected, because storeToDb is still false
                    // here.
                    storeToDbCheck.setSelection(storeToDb.get());
                }
                else {
                    storeToDbCheck.setEnabled(false);
                }
                // Starts with the process option selected, because storeToDb is still false at
                // this point.
                storeToProcessCheck.setSelection(!storeToDb.get());
            }
        };
        if (d.open() != Window.OK)
            return null;
        return new UIEnumeration(d.getId(), d.getName(), d.getExternalValue(), storeToDb.get());
    }

    @Override
    protected void inputChanged(ModeledElement newElement) {
        Object currentInput = fManagedForm.getInput();
        if (currentInput instanceof UIEnumeration) {
            UIEnumeration enumeration = (UIEnumeration) currentInput;
            enumeration.removeListener(fEnumerationChangeListener);
        }
        if (newElement instanceof UIEnumeration) {
            UIEnumeration enumeration = (UIEnumeration) newElement;
            enumeration.addListener(fEnumerationChangeListener);
        }
        fManagedForm.setInput(newElement);
    }

    @Override
    protected boolean canDuplicate() {
        return true;
    }

    @Override
    protected boolean canValidate() {
        return getProcessContainer().getUnderlyingProcessItem() instanceof IProjectArea;
    }

    @Override
    protected String getValidateLinkLabel() {
        return Messages.EnumerationAspectEditor_CHECK_USAGES;
    }

    @Override
    protected void validate(ModeledElement element) {
        if (!(element instanceof UIEnumeration))
            return;
        final UIEnumeration enumeration = (UIEnumeration) element;
        final ITeamRepository repo = getRepository();
        final IProjectArea projectArea = (IProjectArea) getProcessContainer().getUnderlyingProcessItem();

        final IWorkItemClient workItemClient = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);

        final Shell shell = Display.getDefault().getActiveShell();
        UIUpdaterJob job = new UIUpdaterJob(Messages.EnumerationAspectEditor_VALIDATING_JOB) {

            // These fields are written in runInBackground and read in runInUI. An empty candidates
            // list tells the UI phase that no attribute uses this enumeration.
            List<IAttribute> candidates = new ArrayList<IAttribute>();
            Expression fQuery;
            int fCount;

            @Override
            public IStatus runInBackground(IProgressMonitor monitor) {
                List<IAttribute> attributes;
                try {
                    attributes = workItemClient.findAttributes(projectArea, monitor);
                }
                catch (TeamRepositoryException e) {
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                            Messages.EnumerationAspectEditor_EXCEPTION_FETCHING_ATTRIBUTES, e);
                }

                // Only attributes whose type equals this enumeration's attribute type ID are
                // checked.
                for (IAttribute a : attributes) {
                    if (enumeration.getAttributeTypeId().equals(a.getAttributeType())) {
                        candidates.add(a);
                    }
                }

                if (candidates.isEmpty()) {
                    // no attributes referencing this enumeration, see runInUI for notification
                    return Status.OK_STATUS;
                }

                WorkItemQueryModel model = WorkItemQueryModel.ROOT;
                List<String> attributeId = new ArrayList<String>();
                List<String> literalId = new ArrayList<String>();
                IPredicate prio = null;
                IPredicate sev = null;
                // Collects the IDs of every current literal. A work item value outside this set is
                // treated as a possible problem.
                for (UILiteral lit : enumeration.getLiterals()) {
                    literalId.add(lit.getId());
                }
                String[] litIds = literalId.toArray(new String[literalId.size()]);
                // Built-in priority and severity have their own query fields, so each gets a "not
                // in literals" predicate. Any other built-in candidate gets no predicate. Custom
                // attributes are gathered by identifier for the string-extension query.
                for (IAttribute candidate : candidates) {
                    if (candidate.isBuiltIn()) {
                        if (IWorkItem.PRIORITY_PROPERTY.equals(candidate.getIdentifier())) {
                            prio = model.internalPriority()._in(litIds)._not();
                        }
                        if (IWorkItem.SEVERITY_PROPERTY.equals(candidate.getIdentifier())) {
                            sev = model.internalSeverity()._in(litIds)._not();
                        }
                    }
                    else {
                        attributeId.add(candidate.getIdentifier());
                    }
                }
                // Matches string extensions whose value is not one of the literal IDs. It is only
                // used together with the key restriction below, so values of unrelated extensions
                // are not matched.
                IPredicate literals = model.stringExtensions().value()._in(litIds)._not();
                IPredicate custom = null;
                if (!attributeId.isEmpty()) {
                    custom = model.stringExtensions().key()
                            ._in(attributeId.toArray(new String[attributeId.size()]))
                            ._and(literals);
                }
                IPredicate builtIn = null;
                // Built-in predicates are ORed, so a work item is matched if either its priority
                // or its severity is outside the literals.
                if (prio != null && sev != null) {
                    builtIn = prio._or(sev);
                }
                else if (prio != null) {
                    builtIn = prio;
                }
                else if (sev != null) {
                    builtIn = sev;
                }
                IPredicate qu;
                // Worked example: literals l1 and l2, used by custom attribute foo and by built-in
                // priority, give: project area equals pa AND ((extension key in [foo] AND value
                // not in [l1, l2]) OR priority not in [l1, l2]).
                if (builtIn != null && custom != null) {
                    qu = model.projectArea()._eq(projectArea)._and(custom._or(builtIn));
                }
                else if (builtIn != null) {
                    qu = model.projectArea()._eq(projectArea)._and(builtIn);
                }
                else if (custom != null) {
                    qu = model.projectArea()._eq(projectArea)._and(custom);
                }
                else {
                    // Reached when every candidate is built-in but neither priority nor severity,
                    // so no predicate can be formed.
                    return Status.CANCEL_STATUS;
                }
                ASTExpression expression = new ASTExpression(
                        IItemQuery.FACTORY.newInstance(WorkItemQueryModel.ROOT).filter(qu),
                        Collections.<ASTExpression> emptyList());
                expression.setProjectArea(projectArea);

                // Result columns are type, ID and summary plus one column per candidate attribute,
                // so the displayed results show the values in question.
                SelectClause santaClause = new SelectClause();
                santaClause.addColumnIdentifiers(Arrays.asList(IWorkItem.TYPE_PROPERTY, IWorkItem.ID_PROPERTY,
                        IWorkItem.SUMMARY_PROPERTY));
                for (IAttribute candidate : candidates) {
                    santaClause.addColumnIdentifier(candidate.getIdentifier());
                }
                fQuery = new Statement(santaClause, expression);

                IQueryClient qc = (IQueryClient) repo.getClientLibrary(IQueryClient.class);
                try {
                    // Only the count is fetched here. The full statement is kept in fQuery so the
                    // UI phase can open it as a result view.
                    fCount = qc.countExpressionResults(projectArea, fQuery, monitor);
                }
                catch (TeamRepositoryException e) {
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                            Messages.EnumerationAspectEditor_ERROR_EXECUTING_QUERY, e);
                }

                return Status.OK_STATUS;
            }

            @Override
            public IStatus runInUI(IProgressMonitor monitor) {
                // Three outcomes: no attribute uses the enumeration; attributes exist but no work
                // item holds an unknown value; or fCount items do. In the last case the user is
                // asked whether to see them.
                if (candidates.isEmpty()) {
                    MessageDialog.openInformation(shell, Messages.EnumerationAspectEditor_NO_ATTRIBUTES_FOUND,
                            Messages.EnumerationAspectEditor_NO_ATTRIBUTES_USE_ENUM);
                }
                else if (fCount == 0) {
                    MessageDialog.openInformation(shell, Messages.EnumerationAspectEditor_NO_PROBLEMS_FOUND,
                            NLS.bind(Messages.EnumerationAspectEditor_ALL_LITERALS_PRESENT, enumeration.getName()));
                }
                else {
                    if (MessageDialog.openQuestion(
                            shell,
                            NLS.bind(Messages.EnumerationAspectEditor_POTENTIAL_PROBLEMS, fCount),
                            NLS.bind(Messages.EnumerationAspectEditor_ITEMS_REFERENCING_LITERALS, fCount))) {
                        // Opens the result view for the same statement that was counted, named
                        // after the enumeration.
                        QueriesUI.showQueryResults(
                                Workbench.getInstance().getActiveWorkbenchWindow(),
                                repo,
                                projectArea,
                                NLS.bind(Messages.EnumerationAspectEditor_QUERY_NAME,
                                        enumeration.getName()), fQuery);
                    }
                }
                return Status.OK_STATUS;

            }

        };
        job.setUser(true);
        job.schedule();
    }

    @Override
    protected ModeledElement duplicateElement(ModeledElement original) {
        EnumerationElementIdSelectionDialog d = new EnumerationElementIdSelectionDialog(Display.getDefault()
                .getActiveShell(), Messages.EnumerationAspectEditor_DUPLICATE_ENUMERATION, getMessageProvider(),
                getAllElements(), getResourceManager());
        if (d.open() != Window.OK)
            return null;
        return ((UIEnumeration) original).duplicate(d.getId(), d.getName(), d.getExternalValue());
    }

    @Override
    protected boolean canRemove() {
        return true;
    }

    @Override
    protected boolean removeElement(final ModeledElement element) {
        final ITeamRepository repository = getRepository();
        IProjectArea area = null;
        if (getProcessContainer().getUnderlyingProcessItem() instanceof IProjectArea) {
            area = (IProjectArea) getProcessContainer().getUnderlyingProcessItem();
        }
        // Copied into a final local so the job below can capture it.
        final IProjectArea pa = area;
        final Shell shell = Display.getCurrent().getActiveShell();

        if (repository == null || pa == null) {
            // no repository or project area, only check the locally known work item types
            String ident = element.getIdentifier();
            Set<String> attributeList = new HashSet<String>();
            for (TypeCategory tc : fTypes) {
                for (CustomAttribute ca : tc.getCustomAttributes()) {
                    if (ca.getAttributeType().equals(ident)) {
                        attributeList.add(ca.getName());
                    }
                }
            }
            // Built-in priority and severity attributes are not among the custom attributes, so
            // they are added by display name when the identifier is "priority" or "severity".
            if ("priority".equals(ident)) { //$NON-NLS-1$
                attributeList.add(Messages.EnumerationAspectEditor_PRIORITY);
            }
            if ("severity".equals(ident)) { //$NON-NLS-1$
                attributeList.add(Messages.EnumerationAspectEditor_SEVERITY);
            }
            // When no attribute uses the enumeration, a plain confirmation decides the result.
            if (attributeList.isEmpty()) {
                return MessageDialog.openConfirm(shell, Messages.EnumerationAspectEditor_REMOVE,
                        NLS.bind(Messages.EnumerationAspectEditor_WANNA_REMOVE, element.getIdentifier()));
            }
            else {
                // The names are sorted with the locale-aware Collator and joined pairwise through
                // the ATTRIBUTE_LIST pattern. For example, names c, a, b sort to a, b, c, and the
                // result is bind(pattern, bind(pattern, a, b), c).
                List<String> sorted = new ArrayList<String>(attributeList);
                final Collator collator = Collator.getInstance();
                Collections.sort(sorted, new Comparator<String>() {

                    public int compare(String o1, String o2) {
                        return collator.compare(o1, o2);
                    }
                });
                String attrs = ""; //$NON-NLS-1$
                for (String a : sorted) {
                    if (!attrs.equals("")) { //$NON-NLS-1$
                        attrs = NLS.bind(Messages.EnumerationAspectEditor_ATTRIBUTE_LIST, attrs,
                                a);
                    }
                    else {
                        attrs = a;
                    }
                }
                String message = NLS.bind(Messages.EnumerationAspectEditor_REMOVE_MESSAGE, element
                        .getIdentifier(), attrs);

                // The result is whether the user confirmed the removal message that lists the
                // dependent attributes.
                if (!MessageDialog.openConfirm(shell,
                        Messages.EnumerationAspectEditor_REMOVE, message)) {
                    return false;
                }
                return true;
            }
        }

        // Button indexes are 0 for Yes, 1 for No and 2 for showing affected items, with Yes as the
        // default.
        MessageDialog md = new MessageDialog(shell, Messages.EnumerationAspectEditor_REMOVE, null, NLS.bind(
                Messages.EnumerationAspectEditor_REMOVING_WARNING, element.getIdentifier()), MessageDialog.WARNING,
                new String[] {
                        IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
                    Messages.EnumerationAspectEditor_SHOW_AFFECTED_ITEMS
                }, 0);

        boolean search = false;
        boolean remove = false;
        // Only Yes sets remove. No, closing the dialog and showing affected items all leave remove
        // false.
        switch (md.open()) {
        case 0: // YES
            remove = true;
            break;
        case 2: // show affected items
            search = true;
            break;
        default:
            break;
        }

        // Choosing the search does not remove the element. The job is scheduled and this method
        // still returns false.
        if (search) {
            final IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);

            UIUpdaterJob job = new UIUpdaterJob(Messages.EnumerationPart_SEARCHING_FOR_AFFECTED) {
                // These fields are set in runInBackground and read in runInUI. fQuery stays null
                // when there is no custom attribute to query.
                Expression fQuery;
                private boolean fBuiltIn;
                private List<String> fAttributeId = new ArrayList<String>();

                @Override
                public IStatus runInBackground(IProgressMonitor monitor) {
                    List<IAttribute> candidates = new ArrayList<IAttribute>();
                    List<IAttribute> attributes;
                    try {
                        attributes = workItemClient.findAttributes(pa, monitor);
                    }
                    catch (TeamRepositoryException e) {
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                                Messages.EnumerationPart_EXCEPTION_RETRIEVING_ATTRIBUTES, e);
                    }
                    for (IAttribute a : attributes) {
                        if (element.getIdentifier().equals(a.getAttributeType())) {
                            candidates.add(a);
                        }
                    }

                    if (candidates.isEmpty()) {
                        // no attributes referencing this enumeration
                        return Status.OK_STATUS;
                    }

                    WorkItemQueryModel model = WorkItemQueryModel.ROOT;
                    fAttributeId = new ArrayList<String>();
                    for (IAttribute candidate : candidates) {
                        // Built-in attributes are only flagged, because this query covers string
                        // extensions only.
                        if (candidate.isBuiltIn()) {
                            fBuiltIn = true;
                        }
                        else {
                            fAttributeId.add(candidate.getIdentifier());
                        }
                    }

                    // With only built-in users there is nothing to query, so fQuery stays null and
                    // the UI phase shows the built-in message without opening results.
                    if (fAttributeId.isEmpty()) {
                        return Status.OK_STATUS;
                    }
                    IPredicate custom = model.stringExtensions().key()
                            ._in(fAttributeId.toArray(new String[fAttributeId.size()]));
                    ASTExpression expression = new ASTExpression(
                            IItemQuery.FACTORY.newInstance(WorkItemQueryModel.ROOT).filter(
                                    model.projectArea()._eq(pa)._and(custom)),
                            Collections.<ASTExpression> emptyList());
                    expression.setProjectArea(pa);

                    SelectClause santaClause = new SelectClause();
                    santaClause.addColumnIdentifiers(Arrays.asList(IWorkItem.TYPE_PROPERTY, IWorkItem.ID_PROPERTY,
                            IWorkItem.SUMMARY_PROPERTY));
                    for (IAttribute candidate : candidates) {
                        santaClause.addColumnIdentifier(candidate.getIdentifier());
                    }
                    fQuery = new Statement(santaClause, expression);

                    return Status.OK_STATUS;
                }

                @Override
                public IStatus runInUI(IProgressMonitor monitor) {
                    // Four outcomes: no attributes; built-in only, which gives a message with the
                    // omit text; built-in plus custom, which gives a message and then opens
                    // results; custom only, which opens results directly.
                    if (fAttributeId.isEmpty() && !fBuiltIn) {
                        MessageDialog.openInformation(shell,
                                Messages.EnumerationPart_NO_ATTRIBUTES_FOUND,
                                Messages.EnumerationPart_NO_ATTRIBUTES_MESSAGE);
                    }
                    else {
                        if (fBuiltIn) {
                            if (fAttributeId.isEmpty()) {
                                String omit = Messages.EnumerationAspectEditor_ALL_AFFECTED_OMIT;
                                MessageDialog.openInformation(shell,
                                        Messages.EnumerationAspectEditor_BUILT_IN_AFFECTED,
                                        NLS.bind(Messages.EnumerationAspectEditor_REMOVEAL_AFFECTS, omit));
                            }
                            else {
                                String omit = Messages.EnumerationAspectEditor_ALL_AFFECTED_ADDITIONAL;
                                MessageDialog.openInformation(shell, Messages.EnumerationAspectEditor_BUILT_IN_AFFECTED,
                                        NLS.bind(Messages.EnumerationAspectEditor_REMOVEAL_AFFECTS, omit));
                                QueriesUI.showQueryResults(
                                        Workbench.getInstance().getActiveWorkbenchWindow(),
                                        repository,
                                        pa,
                                        NLS.bind(
                                                Messages.EnumerationAspectEditor_AFFECTED_ITEMS_QUERY_NAME,
                                                element.getIdentifier()), fQuery);
                            }
                        }
                        else if (!fAttributeId.isEmpty() && fQuery != null) {
                            QueriesUI.showQueryResults(
                                    Workbench.getInstance().getActiveWorkbenchWindow(),
                                    repository,
                                    pa,
                                    NLS.bind(Messages.EnumerationAspectEditor_AFFECTED_ITEMS_QUERY_NAME,
                                            element.getIdentifier()), fQuery);
                        }
                    }
                    return Status.OK_STATUS;
                }
            };

            job.setUser(true);
            job.schedule();

        }
        return remove;
    }

    private List<TypeCategory> readTypes() {
        // Parses the type categories from the work item types configuration data of this editor's
        // site.
        return TypeManager.readTypeCategories(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes")); //$NON-NLS-1$
    }

    @Override
    protected List<? extends ModeledElement> readElements(ModelElement newConfig) {
        // Types are refreshed together with the enumerations, so the offline removal check sees
        // the same configuration state.
        fTypes = readTypes();
        return UIEnumerationManager.readEnumerations(getProcessContainer().getUnderlyingProcessItem(), newConfig);
    }

    @Override
    protected void doDispose() {
        if (fManagedForm != null) {
            fManagedForm.dispose();
            fManagedForm = null;
        }
    }

    /**
     * Extends the ID dialog with an external URI field. Its validator adds a URI check on top of
     * the base ID checks.
     */
    static class EnumerationElementIdSelectionDialog extends ModeledElementIdSelectionDialog {

        private Text fExternalValueField;
        private String fExternalValue;

        public EnumerationElementIdSelectionDialog(Shell parentShell, String title,
                IAspectMessageProvider messageProvider, List<? extends ModeledElement> allElements,
                ResourceManager resourceManager) {
            super(parentShell, title, messageProvider, allElements, resourceManager);
        }

        @Override
        protected boolean checkIdLength() {
            // Overrides the base ID length check to report success for every ID.
            return true;
        }

        @Override
        protected int getMaxPrefixLength() {
            // Reports 10, the length of ".literal.l", as the maximum prefix length.
            return ".literal.l".length(); //$NON-NLS-1$
        }

        public String getExternalValue() {
            // Returns null when the field was never edited, otherwise the trimmed text.
            return fExternalValue != null ? fExternalValue.trim() : null;
        }

        @Override
        protected IDialogValidator getDialogValidator() {
            return new EnumerationElementIdSelectionDialogValidator();
        }

        @Override
        protected void resizeDialog() {
            // The shell is packed after the base resize so the added rows get room.
            super.resizeDialog();
            getShell().pack(true);
        }

        @Override
        protected void createUpperDialogPart(Composite parent) {
            super.createUpperDialogPart(parent);

            Label l = new Label(parent, SWT.NONE);
            l.setText(Messages.EnumerationAspectEditor_EXTERNAL_URI);
            l.setLayoutData(new GridData());

            fExternalValueField = new Text(parent, SWT.BORDER);
            // The field is prefilled only when a value was already captured.
            if (fExternalValue != null) {
                fExternalValueField.setText(fExternalValue);
            }
            fExternalValueField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

            // Each edit stores the trimmed text and re-runs validation, so the OK state follows
            // the URI as the user types.
            fExternalValueField.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    fExternalValue = fExternalValueField.getText().trim();
                    validate();
                }
            });
        }

        private class EnumerationElementIdSelectionDialogValidator extends
                ModeledElementIdSelectionDialogValidator {
            @Override
            public IStatus isValid() {
                IStatus status = super.isValid();
                if (Status.OK_STATUS.equals(status)
                        && !AspectEditorUtil.isValidExternalURI(fExternalValue)) {
                    status = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                            Messages.EnumerationPart_INVALID_EXTERNAL_URI);
                }
                return status;
            }

        }
    }
}
