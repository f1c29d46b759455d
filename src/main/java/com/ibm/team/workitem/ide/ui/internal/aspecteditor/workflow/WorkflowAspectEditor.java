/*
 * Edits the workflow definitions of a process configuration, along with the state groups they
 * share. readElements loads type bindings, type categories, state groups and workflows.
 * createEditorArea stacks six form sections that all take their input from the selected workflow.
 * commit writes the state groups and then the workflows back into the memento. validate and
 * removeElement each build a work item query in a background job and show the results on the UI
 * thread, so a user can see which existing work items a workflow's states, resolutions or bindings
 * would affect.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.internal.expression.ASTExpression;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AbstractWorkItemAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ModeledElement;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog.ModeledElementIdSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeManager;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.Workbench;

public class WorkflowAspectEditor extends AbstractWorkItemAspectEditor implements IPrefixProvider {

	/**
	 * Supplies the prompt, duplicate-id and empty-id texts to the id selection dialogs opened by
	 * createNewElement and duplicateElement.
	 */
	private static final IAspectMessageProvider MESSAGE_PROVIDER = new IAspectMessageProvider() {
		public String getChooseMessage() {
			return Messages.WorkflowAspectEditor_CHOOSE_WORKFLOW;
		}

		public String getSameIdMessage() {
			return Messages.WorkflowAspectEditor_ID_EXISTS;
		}

		public String getEnterIdMessage() {
			return Messages.WorkflowAspectEditor_ENTER_WF_ID;
		}
	};

	private WorkflowEditorPart fWFEditor;
	private TransitionsPart fTransitionsPart;
	private StatesPart fStatesPart;
	private ActionsPart fActionsPart;
	private ResolutionsPart fResolutionsPart;
	private StateGroupsPart fStateGroupsPart;
	/**
	 * Filled by readElements from the workflow binding configuration. findTypeIdentifier guards
	 * against null, but removeElement iterates it directly.
	 */
	private List<WorkflowBinding> fBindings;

	public static final String WORKFLOW_PREFIX = "workflow"; //$NON-NLS-1$
	
	private ManagedForm fManagedForm;
	private List<TypeCategory> fTypes;
	/**
	 * Read once in readElements. The same list is handed to every workflow read or created here,
	 * and commit writes it back.
	 */
	private List<WFStateGroup> fStateGroups;

	public WorkflowAspectEditor(String dataId) {
		super(dataId);
		setHelpContextId("com.ibm.team.workitem.ide.ui.workflow_aspect_editor"); //$NON-NLS-1$
	}
	
	public List<WFStateGroup> getStateGroups(){
		return fStateGroups;
	}

	@Override
	protected void commit(List<? extends ModeledElement> elements, IMemento memento) {
		// State groups come from the editor's own list, not from elements. The elements list is
		// cast raw so the workflow writer accepts it.
		WorkflowManager.writeStateGroups(memento, this.fStateGroups);
		WorkflowManager.writeWorkflows(memento, (List) elements);
	}

	@Override
	protected void createEditorArea(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		// Every section is registered on this managed form, so the single setInput call in
		// inputChanged reaches all parts.
		fManagedForm = new ManagedForm(toolkit, toolkit.createScrolledForm(parent));
		ScrolledForm form = fManagedForm.getForm();
		// Grabs the spare space in both directions; the 300x200 hint sets the preferred size
		// before content is laid out.
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 200).applyTo(form);
		Composite body = form.getBody();
		FormLayout layout = new FormLayout();
		// FormLayout places the sections by attachments, with 3 pixels between attached edges.
		layout.spacing = 3;
		body.setLayout(layout);
		// The editor itself is passed as all three constructor arguments.
		fWFEditor = new WorkflowEditorPart(this,this,this);
		TeamFormSectionPart workflowSection = new TeamFormSectionPart(fManagedForm, Section.TITLE_BAR, Messages.WorkflowAspectEditor_WORKFLOW, new TeamFormPart[]{fWFEditor});
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		// Only the workflow section attaches its top to the form edge. Each later section attaches
		// its top to the section before it, which gives a vertical stack. Moving a section means
		// changing the attachment of the section below it too.
		formData.top = new FormAttachment(0);
		workflowSection.getSection().setLayoutData(formData);
		fManagedForm.addPart(workflowSection);
		
		// Unlike the other parts, the transitions part gets the process container working copy
		// directly.
		fTransitionsPart = new TransitionsPart(getProcessContainerWorkingCopy(), this,this);
		// TWISTIE makes the section collapsible; EXPANDED makes it start open.
		TeamFormSectionPart transitionsSection = new TeamFormSectionPart(fManagedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.WorkflowAspectEditor_TRANSITIONS, new TeamFormPart[]{fTransitionsPart});
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(workflowSection.getSection());
		transitionsSection.getSection().setLayoutData(formData);
		fManagedForm.addPart(transitionsSection);

		fStatesPart = new StatesPart(this,this,this);
		TeamFormSectionPart statesSection = new TeamFormSectionPart(fManagedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.WorkflowAspectEditor_STATES, new TeamFormPart[]{fStatesPart});
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(transitionsSection.getSection());
		statesSection.getSection().setLayoutData(formData);
		fManagedForm.addPart(statesSection);

		fActionsPart = new ActionsPart(this,this,this);
		TeamFormSectionPart actionsSection = new TeamFormSectionPart(fManagedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.WorkflowAspectEditor_ACTIONS, new TeamFormPart[]{fActionsPart});
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(statesSection.getSection());
		actionsSection.getSection().setLayoutData(formData);
		fManagedForm.addPart(actionsSection);

		fResolutionsPart = new ResolutionsPart(this,this,this);
		TeamFormSectionPart resolutionsSection = new TeamFormSectionPart(fManagedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.WorkflowAspectEditor_RESOLUTIONS, new TeamFormPart[]{fResolutionsPart});
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(actionsSection.getSection());
		resolutionsSection.getSection().setLayoutData(formData);
		fManagedForm.addPart(resolutionsSection);

		fStateGroupsPart = new StateGroupsPart(this,this,this);
		TeamFormSectionPart stateGroupsSection = new TeamFormSectionPart(fManagedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.WorkflowAspectEditor_StateGroups, new TeamFormPart[]{fStateGroupsPart});
		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(resolutionsSection.getSection());
		stateGroupsSection.getSection().setLayoutData(formData);
		fManagedForm.addPart(stateGroupsSection);
		
		// The states, actions and resolutions parts each receive this list of four parts. The
		// transitions part is not in the list, and the state groups part is never given it.
		List<WITeamFormPart> tfp = new ArrayList<WITeamFormPart>();
		tfp.add(fStatesPart);
		tfp.add(fActionsPart);
		tfp.add(fResolutionsPart);
		tfp.add(fStateGroupsPart);
		fStatesPart.setTeamFormPartsInSameAspectEditor(tfp);
		fActionsPart.setTeamFormPartsInSameAspectEditor(tfp);
		fResolutionsPart.setTeamFormPartsInSameAspectEditor(tfp);
	}

	public String getIconPrefix() {
		// Yields "/workflow".
		return "/" + WORKFLOW_PREFIX; //$NON-NLS-1$
	}

	List<WFWorkflow> getAllCategories() {
		// The unchecked cast holds because readElements returns the workflows read by
		// WorkflowManager.
		return (List<WFWorkflow>) getAllElements();
	}

	public ITeamRepository getRepository() {
		// The repository is the origin of the underlying process item; the cast assumes that
		// origin is an ITeamRepository.
		return (ITeamRepository) getProcessContainerWorkingCopy().getUnderlyingProcessItem().getOrigin();
	}

	public IProcessContainerWorkingCopy getProcessContainer() {
		return getProcessContainerWorkingCopy();
	}

	public void needReflow() {
		// Does nothing before createEditorArea has run or after doDispose has cleared the form.
		if (fManagedForm != null) {
			fManagedForm.reflow(true);
		}
	}

	public void updateLabels() {
		updateComboLabels();
	}

	/**
	 * Existing elements are passed so the dialog can reject an id already in use. Cancelling
	 * returns null and adds nothing.
	 */
	protected ModeledElement createNewElement() {
		ModeledElementIdSelectionDialog d = new ModeledElementIdSelectionDialog(Display.getDefault().getActiveShell(), Messages.WorkflowAspectEditor_ENTER_ID, getMessageProvider(),
				getAllElements(), this.getResourceManager()) {
			
			@Override
			protected boolean checkIdLength() {
				// Always reports the id length as acceptable.
				return true;
			}
			@Override
			protected int getMaxPrefixLength() {
				// Evaluates to 13, the length of ".resolution.r", since ".state.s" is only 8
				// characters long.
				return Math.max(".resolution.r".length(), ".state.s".length()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		if (d.open() != Window.OK)
			return null;
		// The new workflow shares the editor's state group list rather than a copy.
		return new WFWorkflow(d.getName(), d.getId(), null, fStateGroups);
	}
	
	@Override
	protected boolean canDuplicate() {
		return true;
	}
	
	@Override
	protected ModeledElement duplicateElement(ModeledElement original) {
		ModeledElementIdSelectionDialog d = new ModeledElementIdSelectionDialog(Display.getDefault().getActiveShell(), Messages.WorkflowAspectEditor_DUPLICATE_WORKFLIW_DIALOG_TITLE, getMessageProvider(),
				getAllElements(), this.getResourceManager()) {
			
			@Override
			protected boolean checkIdLength() {
				return true;
			}
			@Override
			protected int getMaxPrefixLength() {
				return Math.max(".resolution.r".length(), ".state.s".length()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		if (d.open() != Window.OK)
			return null;
		// Copies the original workflow under the name and id entered in the dialog; cancelling
		// returns null.
		return ((WFWorkflow) original).duplicate(d.getName(), d.getId());
	}

	protected boolean canValidate() {
		// validate casts the process item to IProjectArea and queries within it, so checking
		// usages is offered only for project areas.
		return getProcessContainer().getUnderlyingProcessItem() instanceof IProjectArea;
	}
	
	@Override
	protected String getValidateLinkLabel() {
		return Messages.WorkflowAspectEditor_CHECK_USAGES;
	}
	
	
	public List<WorkflowBinding> getBindings() {
		return fBindings;
	}
	
	public List<TypeCategory> getTypes() {
		return fTypes;
	}
	
	/**
	 * For each binding whose workflow id matches, takes the first type category with the binding's
	 * category id and adds the identifiers of all its types. For example, bindings of the same
	 * workflow to categories A (types t1, t2) and B (t3) give [t1, t2, t3]. Two bindings to one
	 * category add its types twice. The result is empty when nothing is bound or the bindings were
	 * never read.
	 */
	public List<String> findTypeIdentifier(WFWorkflow workflow) {
		List<String> types = new ArrayList<String>();
		if (fBindings != null) {
			for (WorkflowBinding binding : fBindings) {
				if (binding.getWorkflowId().equals(workflow.getIdentifier())) {
					for (TypeCategory tc : fTypes) {
						if (tc.getIdentifier().equals(binding.getCategoryId())) {
							for (com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type t : tc.getTypes()) {
								types.add(t.getIdentifier());
							}
							// Stops at the first category whose id matches, so later categories
							// with the same id are ignored.
							break;
						}
					}
				}
			}
		}
		return types;
	}
	
	@Override
	protected void validate(ModeledElement element) {
		if (!(element instanceof WFWorkflow))
			return;
		final WFWorkflow workflow = (WFWorkflow) element;
		final IProjectArea pa = (IProjectArea) getProcessContainer().getUnderlyingProcessItem();
		// Captured here on the calling thread so that the UI phase has a parent shell for its
		// dialogs.
		final Shell shell = Display.getCurrent().getActiveShell();
		UIUpdaterJob job = new UIUpdaterJob(Messages.WorkflowAspectEditor_VALIDATING_REPO) {
			// These fields carry the background phase's query and count into runInUI.
			Expression fQuery;
			int fCount;

			public IStatus runInBackground(IProgressMonitor monitor) {
				List<String> types = findTypeIdentifier(workflow);
				fQuery = getValidateQuery(pa, workflow, types);
				// A null query means no types are bound to the workflow, so no count is requested
				// and fCount stays 0.
				if (fQuery != null) {
					IQueryClient qc = (IQueryClient) getRepository().getClientLibrary(IQueryClient.class);
					try {
						fCount = qc.countExpressionResults(pa, fQuery, monitor);
					} catch (TeamRepositoryException e) {
						return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.WorkflowAspectEditor_ERROR_QUERY, e); //$NON-NLS-1$
					}
				}
				return Status.OK_STATUS;
			}

			public IStatus runInUI(IProgressMonitor monitor) {
				// A null query is reported separately, so that "no types bound" is not mistaken
				// for "no problems".
				if (fQuery == null) {
					MessageDialog.openInformation(shell, Messages.WorkflowAspectEditor_NO_TYPE_USING, Messages.WorkflowAspectEditor_NO_TYPES_BOUND);
				} else if (fCount == 0) {
					MessageDialog.openInformation(shell, Messages.WorkflowAspectEditor_NO_PROBLEMS, NLS.bind(Messages.WorkflowAspectEditor_ALL_PRESENT, workflow.getName(), new Object[0]));
				} else {
					// The count appears in both the title and the message. Choosing yes opens the
					// same query in the query results view.
					if (MessageDialog.openQuestion(shell, NLS.bind(Messages.WorkflowAspectEditor_POTENTIAL_PROBLEMS, fCount, new Object[0]),
							NLS.bind(Messages.WorkflowAspectEditor_ITEMS_IN_REPO, fCount, new Object[0]))) {
						QueriesUI.showQueryResults(Workbench.getInstance().getActiveWorkbenchWindow(), getRepository(), pa, NLS.bind(
								Messages.WorkflowAspectEditor_ITEMS_USING_NON_PRESENT_CONFIG, workflow.getName(), new Object[0]), fQuery);
					}
				}
				return Status.OK_STATUS;
			}
		};
		// Marks the job as started by the user, so the workbench shows its progress.
		job.setUser(true);
		job.schedule();
	}

	@Override
	protected boolean canRemove() {
		return true;
	}
	@Override
	protected boolean removeElement(final ModeledElement element) {
		Set<TypeCategory.Type> types = new HashSet<TypeCategory.Type>();
		for (WorkflowBinding binding : fBindings) {
			if (binding.getWorkflowId().equals(element.getIdentifier())) {
				for (TypeCategory t : fTypes) {
					if (t.getIdentifier().equals(binding.getCategoryId())) {
						types.addAll(t.getTypes());
					}
				}
			}
		}
		List<TypeCategory.Type> sorted = new ArrayList<TypeCategory.Type>(types);
		final Collator collator = CollatorCache.getInstance();
		Collections.sort(sorted, new Comparator<TypeCategory.Type>() {

			// A type without a name sorts by its id, using the cached locale-aware collator.
			public int compare(TypeCategory.Type o1, TypeCategory.Type o2) {
				String name1 = o1.getName();
				if (name1 == null) {
					name1 = o1.getId();
				}
				String name2 = o2.getName();
				if (name2 == null) {
					name2 = o2.getId();
				}
				return collator.compare(name1, name2);
			}
		});
		// With no bound types there are no references to warn about, so a plain confirm dialog
		// decides.
		if (sorted.isEmpty()) {
			String message = NLS.bind(Messages.WorkflowAspectEditor_REMOVING_WARNING, element.getName(), new Object[0]);
			return MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.WorkflowAspectEditor_REMOVE, message);
		}
		String typeList = ""; //$NON-NLS-1$
		final List<String> typeIds = new ArrayList<String>();
		for (TypeCategory.Type t : sorted) {
			// Each pass binds the list so far with the next name. For types A and B, the first
			// pass binds "" with A, and the second binds that result with B.
			typeList = NLS.bind(Messages.WorkflowAspectEditor_TYPE_LIST, typeList, new Object[] { t.getName() != null ? t.getName() : t.getId() });
			typeIds.add(t.getId());
		}
		String message = NLS.bind(Messages.WorkflowAspectEditor_REMOVING_REFERENCES_WARNING, element.getName(), typeList);
		String[] buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
		// The third button runs a query scoped to a project area, so it is offered only there.
		if (getProcessContainer().getUnderlyingProcessItem() instanceof IProjectArea)
			buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, Messages.WorkflowAspectEditor_JUST_AFFECTED };
		MessageDialog md = new MessageDialog(Display.getDefault().getActiveShell(), Messages.WorkflowAspectEditor_REMOVE, null, message,
				MessageDialog.WARNING, buttons, 0);
		// Any return value other than 0, 1 or 2 falls through to the final false, leaving the
		// element in place.
		switch (md.open()) {
		case 0:
			return true;
		case 1:
			return false;
		case 2:
			// query for affected items
			final IProjectArea pa = (IProjectArea) getProcessContainer().getUnderlyingProcessItem();

			UIUpdaterJob job = new UIUpdaterJob(Messages.WorkflowAspectEditor_VALIDATING_REPO) {
				Expression fQuery;

				public IStatus runInBackground(IProgressMonitor monitor) {
					BaseWorkItemQueryModel.WorkItemQueryModel model = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
					// Matches work items in this project area whose type is one of the bound
					// types, whatever their state or resolution.
					IPredicate p = model.projectArea()._eq(pa)._and(model.workItemType()._in(typeIds.toArray(new String[typeIds.size()])));
					ASTExpression expression = new ASTExpression((IItemQuery) ((IItemQuery) IItemQuery.FACTORY.newInstance(model)).filter(p),
							Collections.emptyList());
					expression.setProjectArea(pa);
					SelectClause santaClause = new SelectClause();
					// These columns are what the results view shows for each affected item.
					santaClause.addColumnIdentifiers(Arrays.asList(new String[] { IWorkItem.TYPE_PROPERTY, IWorkItem.ID_PROPERTY,
							IWorkItem.SUMMARY_PROPERTY, IWorkItem.STATE_PROPERTY, IWorkItem.RESOLUTION_PROPERTY }));
					fQuery = new Statement(santaClause, expression);
					return Status.OK_STATUS;
				}

				@Override
				public IStatus runInUI(IProgressMonitor monitor) {
					QueriesUI.showQueryResults(Workbench.getInstance().getActiveWorkbenchWindow(), getRepository(), pa,
							NLS.bind(Messages.WorkflowAspectEditor_AFFECTED_QUERY_NAME, element.getName(), new Object[0]), fQuery);
					return Status.OK_STATUS;
				}
			};
			job.setUser(true);
			job.schedule();
			// The query only shows affected items; the workflow is not removed.
			return false;
		}
		return false;
	}

	protected void inputChanged(final ModeledElement newElement) {
		// Sends the newly selected workflow to every section part, then reflows because section
		// heights change with content.
		this.fManagedForm.setInput(newElement);
		this.fManagedForm.reflow(true);
	}

	private List<WorkflowBinding> readBindings() {
		// Bindings and types are read from other configuration data ids, not from the workflow
		// configuration element.
		return WorkflowBindingManager.readWorkflowBindings(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workflowBinding")); //$NON-NLS-1$
	}
	private List<TypeCategory> readTypes() {
		return TypeManager.readTypeCategories(getSite().getConfigurationData("com.ibm.team.workitem.configuration.workItemTypes")); //$NON-NLS-1$
	}

	
	@Override
	protected List<? extends ModeledElement> readElements(ModelElement configurationElement) {
		// Bindings and types must be loaded before the editor is used, because validate and
		// removeElement read them. State groups are read before workflows because readWorkflows
		// needs them.
		this.fBindings = readBindings();
		this.fTypes = readTypes();
		this.fStateGroups = WorkflowManager.readStateGroups(configurationElement);
		return WorkflowManager.readWorkflows(configurationElement, fStateGroups);
	}

	@Override
	protected IAspectMessageProvider getMessageProvider() {
		return MESSAGE_PROVIDER;
	}
	

	/**
	 * Clearing the field after disposal turns needReflow into a no-op.
	 */
	protected void doDispose() {
		if (fManagedForm != null) {
			fManagedForm.dispose();
			fManagedForm = null;
		}
	}

	/**
	 * Returns null when typeIdentifiers is empty. Otherwise it builds a statement that finds items
	 * of those types in the project area whose internal state is not one of the workflow's states,
	 * or whose internal resolution is not one of its resolutions. For a workflow with states but
	 * no resolutions, only the state condition applies. With neither, every item of the bound
	 * types matches.
	 */
	public static Expression getValidateQuery(IProjectArea projectArea, WFWorkflow workflow, final List<String> typeIdentifiers) {
		BaseWorkItemQueryModel.WorkItemQueryModel model = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;

		List<String> states = new ArrayList<String>();
		for (WFWorkflow.WFState s : workflow.getStates()) {
			states.add(AspectEditorUtil.compatible("s", s.getIdentifier())); //$NON-NLS-1$
		}
		List<String> resolutions = new ArrayList<String>();
		for (WFWorkflow.WFResolution r : workflow.getResolutions()) {
			resolutions.add(AspectEditorUtil.compatible("r", r.getId())); //$NON-NLS-1$
		}
		if (!typeIdentifiers.isEmpty()) {
			IPredicate p = model.projectArea()._eq(projectArea)._and(model.workItemType()._in(typeIdentifiers.toArray(new String[typeIdentifiers.size()])));
			IPredicate s = null;
			if (!states.isEmpty()) {
				s = model.internalState()._in(states.toArray(new String[states.size()]))._not();
			}
			IPredicate r = null;
			if (!resolutions.isEmpty()) {
				// Adding the empty string keeps items that have no resolution from being counted
				// as mismatches.
				resolutions.add(""); //$NON-NLS-1$
				r = model.internalResolution()._in(resolutions.toArray(new String[resolutions.size()]))._not();
			}
			// The two conditions are joined with OR, so an item is matched if either its state or
			// its resolution is unknown. If only one condition exists, it is used alone.
			if (s != null) {
				if (r != null) {
					s = s._or(r);
				}
			} else if (r != null) {
				s = r;
			}
			if (s != null) {
				p = p._and(s);
			}
			ASTExpression expression = new ASTExpression((IItemQuery) ((IItemQuery) IItemQuery.FACTORY.newInstance(model)).filter(p), Collections.emptyList());
			expression.setProjectArea(projectArea);
			SelectClause santaClause = new SelectClause();
			santaClause.addColumnIdentifiers(Arrays.asList(new String[] { IWorkItem.TYPE_PROPERTY, IWorkItem.ID_PROPERTY, IWorkItem.SUMMARY_PROPERTY,
					IWorkItem.STATE_PROPERTY, IWorkItem.RESOLUTION_PROPERTY }));
			return new Statement(santaClause, expression);
		}
		return null;
	}

}
