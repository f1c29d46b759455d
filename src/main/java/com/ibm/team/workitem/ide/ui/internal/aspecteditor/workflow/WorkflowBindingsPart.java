/*
 * Builds and drives the workflow section of the work item type editor. Selecting exactly one type
 * loads the binding for that type's category, fills the read-only combo with the real workflows
 * plus a NONE entry, and enables the edit toolbar only when a real workflow is bound. Choosing a
 * different workflow in the enabled combo rewrites the shared binding object in place and marks
 * the editor dirty through the tracker. The edit button jumps to the workflow aspect editor. The
 * validate link runs a background count of work items the bound workflow may not fit and reports
 * the result in dialogs.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.ide.ui.IProcessConfigurationPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.Workbench;

/**
 * Part of the type aspect editor that binds a workflow to the
 * category of the selected work item type.
 *
 */
public class WorkflowBindingsPart extends WITeamFormPart implements ISelectionChangedListener {
    /**
     * First entry in the combo; it is a String, not a WFWorkflow, so picking it sets the binding's
     * workflow id to null.
     */
    private static final String NONE = Messages.WorkflowBindingAspectEditor_NONE;
    
    /**
     * Owns the images allocated for the edit icon and the resources handed to the category
     * warning.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    
    private DecoratedCombo fWorkflowCombo;

    /**
     * Receives setDirty whenever the bound workflow id actually changes.
     */
    private IDirtyStateTracker fTracker;

    /**
     * Binding for the selected type's category, taken from the editor's list and changed in place;
     * null when that category has no binding.
     */
    private WorkflowBinding fBinding;

    private TypeAspectEditor fEditor;

    /**
     * Category of the last single selected type; it is not cleared when the selection changes to
     * something else, so validate keeps using it.
     */
    private TypeCategory fCategory;

    private CategoryWarning fCatWarning;

    private ToolBar fToolBar;

    public WorkflowBindingsPart(IDirtyStateTracker tracker, TypeAspectEditor editor) {
        this.fTracker = tracker;
        this.fEditor = editor;
    }
    
    private void setDirty() {
        this.fTracker.setDirty();
    }
    
    /**
     * A workflow can only be chosen when exactly one work item type is
     * selected. If the type's category holds several types, a warning
     * is shown since the workflow applies to all of them.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection sel = (IStructuredSelection) event.getSelection();
        Object first = sel.getFirstElement();
        // For example, selecting two types, or one element that is not a type, goes to the else
        // branch, which disables the combo and toolbar and shows NONE.
        if(sel.size() == 1 && first instanceof TypeCategory.Type) {
            fWorkflowCombo.getCombo().setEnabled(true);
            TypeCategory.Type type = (TypeCategory.Type)first;
            this.fCategory = type.getCategory();
            // A category holding, say, three types shows all three names joined by commas, since
            // one binding covers every type in it.
            if(fCategory.getTypes().size() > 1) {
                String warnMessage = CategoryWarning.join(fCategory.getTypes(), ", "); //$NON-NLS-1$
                this.fCatWarning.showWarning(NLS.bind(Messages.WorkflowBindingsPart_WORKFLOW_CATEGORY_WARNING, warnMessage));
            }
            else {
                this.fCatWarning.hideWarning();
            }
            // Reset before searching so a category without a binding never keeps the previous one;
            // the first binding whose category id matches wins.
            this.fBinding = null;
            for(WorkflowBinding binding : this.fEditor.getWFBindings()) {
                if(binding.getCategoryId().equals(this.fCategory.getIdentifier())) {
                    this.fBinding = binding;
                    break;
                }
            }
            // Refresh the choices before setting a value so the combo reflects the editor's
            // current workflow list.
            updateValueSet();
            if(fBinding != null) {
                // Only a real workflow with the bound id is shown and enables the edit toolbar; a
                // placeholder for a missing workflow is skipped and falls through to NONE.
                for(WFWorkflow w : this.fEditor.getExistingWorkflows()) {
                    if(w.getIdentifier().equals(this.fBinding.getWorkflowId())) {
                        if (!(w instanceof WFWorkflow.NonexistenWFWorkflow)) {
                            this.fWorkflowCombo.setValue(w);
                            this.fToolBar.setEnabled(true);
                            return;
                        }
                    }
                }
                // If the bound id names no real workflow, the combo is disabled before showing
                // NONE, so that reset cannot overwrite the id; a binding with a null id stays
                // editable.
                this.fWorkflowCombo.getCombo().setEnabled(this.fBinding.getWorkflowId() == null);
                this.fWorkflowCombo.setValue(NONE);
                this.fToolBar.setEnabled(false);
            }
            else {
                // With no binding for this category the combo stays enabled, but the listener only
                // writes through an existing binding, so a choice made here changes nothing.
                this.fWorkflowCombo.setValue(NONE);
                this.fToolBar.setEnabled(false);
            }
        }
        else {
            this.fCatWarning.hideWarning();
            this.fWorkflowCombo.getCombo().setEnabled(false);
            this.fToolBar.setEnabled(false);
            this.fWorkflowCombo.setValue(NONE);
        }
    }

    public void setInput(Object input) {
    }

    public void createContent(Composite parent) {
        FormToolkit toolkit = getSite().getToolkit();
        // Four columns hold the label, combo, toolbar and validate link in one row.
        GridLayout layout = new GridLayout(4, false);
        layout.marginWidth = 0;
        parent.setLayout(layout);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(parent);
        
        this.fCatWarning = new CategoryWarning(parent, 4, toolkit, fResourceManager);

        Label l = toolkit.createLabel(parent, Messages.WorkflowBindingAspectEditor_WORKFLOW, SWT.NONE);
        l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        
        fWorkflowCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 4);
        toolkit.adapt(fWorkflowCombo.getCombo());
        fWorkflowCombo.getLayoutControl().setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        // Workflows show their name, or their identifier when the name is null or blank; the NONE
        // string is shown as it is.
        fWorkflowCombo.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                if(element instanceof WFWorkflow) {
                    String name = ((WFWorkflow)element).getName();
                    if(name == null || "".equals(name.trim())) { //$NON-NLS-1$
                        name = ((WFWorkflow)element).getIdentifier();
                    }
                    return name;
                }
                else if(element instanceof String) {
                    return (String)element;
                }
                
                return null;
            }
        });
        fWorkflowCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Ignores changes made while the combo is disabled, so the resets to NONE in
                // selectionChanged never clear a binding.
                if(WorkflowBindingsPart.this.fWorkflowCombo.getCombo().isEnabled()) {
                    Object value = WorkflowBindingsPart.this.fWorkflowCombo.getValue();
                    // NONE, or any other value that is not a workflow, maps to a null id, which
                    // also disables the edit toolbar.
                    String element = value instanceof WFWorkflow ? ((WFWorkflow)value).getIdentifier() : null;
                    
                    WorkflowBindingsPart.this.fToolBar.setEnabled(element != null);
                    
                    if(WorkflowBindingsPart.this.fBinding != null) {
                        // Marks dirty only on a real change; re-selecting the current workflow, as
                        // selectionChanged does when loading, leaves the editor clean.
                        if(!AspectEditorUtil.equals(element, WorkflowBindingsPart.this.fBinding.getWorkflowId())) {
                            WorkflowBindingsPart.this.fBinding.setWorkflowId(element);
                            setDirty();
                        }
                    }
                }
            }
        });
        
        this.fToolBar = new ToolBar(parent, SWT.FLAT);
        this.fToolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        toolkit.adapt(this.fToolBar);
        
        final ToolItem editItem = new ToolItem(fToolBar, SWT.PUSH);
        editItem.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.EDIT_QUERY_ACTION_ICON));
        
        editItem.setToolTipText(com.ibm.team.workitem.ide.ui.internal.aspecteditor.Messages.ButtonAndContextMenu_EDIT);
        editItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Expects the active editor's active page to be a process configuration page;
                // after revealing the workflow aspect, the current aspect editor is cast to the
                // workflow editor and its combo is set to each workflow whose id matches the
                // binding.
                IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                if(part instanceof FormEditor) {
                    FormEditor pEditor = (FormEditor) part;
                    IProcessConfigurationPage pPage = (IProcessConfigurationPage) pEditor.getActivePageInstance();
                    pPage.selectAndRevealAspect(constructWorkflowAspectPath());
                    WorkflowAspectEditor wfEditor = (WorkflowAspectEditor)pPage.getCurrentAspectEditor();
                    if(WorkflowBindingsPart.this.fBinding != null) {
                        for(WFWorkflow workflow : wfEditor.getAllCategories()) {
                            if(WorkflowBindingsPart.this.fBinding.getWorkflowId().equals(workflow.getId())) {
                                wfEditor.setComboInput(workflow);
                            }
                        }
                    }
                }
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        // "validate workflow" link
        Hyperlink checkWorkflow = toolkit.createHyperlink(parent, Messages.WorkflowBindingAspectEditor_VALIDATE_LABEL, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).span(1, 1).align(SWT.END, SWT.TOP).applyTo(checkWorkflow);
        checkWorkflow.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                validate(WorkflowBindingsPart.this.fCategory);
            }
        });
        
        updateValueSet();
    }

    /**
     * Ordered path of ids passed to selectAndRevealAspect to reach the workflow aspect.
     */
    private java.util.List<Object> constructWorkflowAspectPath() {
        java.util.List<Object> path = new ArrayList<Object>();
        path.add("project.configuration"); //$NON-NLS-1$
        path.add("project.data"); //$NON-NLS-1$
        path.add("com.ibm.team.workitem.category"); //$NON-NLS-1$
        path.add("com.ibm.team.workitem.configuration.workflow"); //$NON-NLS-1$
        return path;
    }
    
    /**
     * Copies the editor's workflows, removes nonexistent-workflow placeholders by walking
     * backwards so a removal does not shift indices still to be visited, then puts NONE first.
     */
    private void updateValueSet() {
        List<Object> valueSet = new ArrayList<Object>(fEditor.getExistingWorkflows());
        for (int i = valueSet.size() - 1; i >= 0; i--) {
            Object workFlow = valueSet.get(i);
            if (workFlow instanceof WFWorkflow.NonexistenWFWorkflow) {
                valueSet.remove(i);
            }
        }
        valueSet.add(0, NONE);
        this.fWorkflowCombo.setValueSet(valueSet.toArray());
    }
    
    public void validate(ModeledElement element) {
        // The count runs against the repository, so while there are unsaved edits the user is told
        // to save first and nothing runs.
        if (this.fEditor.isDirty()) {
            MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages.WorkflowBindingsPart_SAVING_PA, Messages.WorkflowBindingsPart_SAVING_PA_MESSAGE);
            return;
        }
        WFWorkflow workflow = null;
        if (this.fBinding != null) {
            // Unlike the combo, this lookup also accepts a placeholder workflow, matching by id
            // alone.
            for (WFWorkflow wf : this.fEditor.getExistingWorkflows()) {
                if(wf.getId().equals(this.fBinding.getWorkflowId())) {
                    workflow = wf;
                    break;
                }
            }
        }

        final Shell shell = Display.getCurrent().getActiveShell();
        if(workflow == null) {
            MessageDialog.openInformation(shell, Messages.WorkflowBindingAspectEditor_WORKFLOW_NOT_FOUND, Messages.WorkflowBindingAspectEditor_BOUND_WORKFLOW_INVALID);
            return;
        }
        final WFWorkflow wf = workflow;
        
        
        // fCategory stays null until a single type has been selected once.
        if(this.fCategory == null) {
            MessageDialog.openInformation(shell, Messages.WorkflowBindingAspectEditor_CATEGORY_NOT_FOUND, Messages.WorkflowBindingAspectEditor_BOUND_CATEGORY_INVALID);
            return;
        }
    
        // Collects the ids of every type in the category, since the binding applies to all of
        // them.
        final List<String> typeIdentifiers = new ArrayList<String>();
        for (Object t : this.fCategory.getTypes()) {
            typeIdentifiers.add(((TypeCategory.Type) t).getIdentifier());
        }
        
        final IProjectArea pa = (IProjectArea)this.fEditor.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
        // The query is built and counted off the UI thread in runInBackground; runInUI then reads
        // fQuery and fCount to choose the dialog.
        UIUpdaterJob job = new UIUpdaterJob(Messages.WorkflowBindingAspectEditor_VALIDATING_MESSAGE) {
            Expression fQuery;
            int fCount;
            
            public IStatus runInBackground(IProgressMonitor monitor) {
                // A null query means there is nothing to check, and runInUI then shows the
                // no-types message.
                this.fQuery = WorkflowAspectEditor.getValidateQuery(pa, wf, typeIdentifiers);
                if(this.fQuery != null) {
                    IQueryClient qc = (IQueryClient) ((ITeamRepository) pa.getOrigin()).getClientLibrary(IQueryClient.class);
                    try {
                        fCount = qc.countExpressionResults(pa, this.fQuery, monitor);
                    } catch (TeamRepositoryException e) {
                        // A query failure returns an ERROR status carrying the exception instead
                        // of a count.
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.WorkflowBindingAspectEditor_QUERY_ERROR, e); //$NON-NLS-1$
                    }
                }
                return Status.OK_STATUS;
            }    

            public IStatus runInUI(IProgressMonitor monitor) {
                if(this.fQuery == null) {
                    MessageDialog.openInformation(shell, Messages.WorkflowBindingAspectEditor_NO_TYPE, Messages.WorkflowBindingAspectEditor_NO_TYPES_BOUND);
                }
                else if(this.fCount == 0) {
                    MessageDialog.openInformation(shell, Messages.WorkflowBindingAspectEditor_NO_PROBLEMS, NLS.bind(Messages.WorkflowBindingAspectEditor_ALL_PRESENT,wf.getName()));
                }
                else {
                    if(MessageDialog.openQuestion(shell, NLS.bind(Messages.WorkflowBindingAspectEditor_POTENTIAL_PROBLEMS, fCount), NLS.bind(Messages.WorkflowBindingAspectEditor_WANNA_SHOW_PROBLEMATIC_ITEMS, fCount))) {
                        QueriesUI.showQueryResults(Workbench.getInstance().getActiveWorkbenchWindow(), (ITeamRepository)pa.getOrigin(), pa, NLS.bind(Messages.WorkflowBindingAspectEditor_QUERY_NAME, wf.getName()), this.fQuery);
                    }
                }
                
                return Status.OK_STATUS;
            }
        };
        // Marks the job as started by the user, so its progress is shown to them.
        job.setUser(true);
        job.schedule();
    }
}
