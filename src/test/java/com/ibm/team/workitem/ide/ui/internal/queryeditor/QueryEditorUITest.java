/*
 * UI tests that drive the work item query editor, its parameter wizard and its condition controls
 * inside a running workbench, against the stub repository's sample queries and items. Shared
 * helpers look up stored queries and attributes, open an editor through the same adapter the
 * navigator uses, walk SWT widget trees, and pump the display's event loop until an expected UI
 * state appears. Every test that opens an editor closes it in a finally block without saving, so
 * each test starts from the unchanged stored queries. Tests that talk to a modal wizard schedule
 * their button presses with Display.timerExec before making the blocking call, because the nested
 * event loop of the open dialog is what runs those timers.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.AttributeVariableFactory;
import com.ibm.team.workitem.common.internal.expression.EditableAttributeExpression;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.QueryTypeRegistry;
import com.ibm.team.workitem.ide.ui.internal.query.UnboundParameterHandler;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.actions.RunAction;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.DateConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.TextConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.ValueSetConditionControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.ConditionSelectionDomainAdapter;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.part.ConditionSelectionProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem.ContributorListControl;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem.WorkflowTreeViewerControl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart2;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/** Runs in the IDE on the sample data: the query editor and the condition hover. */
public class QueryEditorUITest {

	/**
	 * Every test reads its queries, items and client libraries from the first repository the stubs
	 * register.
	 */
	private static TeamRepository repository() {
		return TeamRepositoryData.getRepositories().get(0);
	}

	/**
	 * Walks all stored query descriptors and returns the first one whose name matches exactly. An
	 * AssertionError carrying the name, instead of a null return, makes a missing fixture fail at
	 * the lookup rather than at some later cast.
	 */
	private static IQueryDescriptor stored(String name) {
		for (IQueryDescriptor query : repository().store().<IQueryDescriptor> all(IQueryDescriptor.ITEM_TYPE))
			if (name.equals(query.getName()))
				return query;
		throw new AssertionError(name);
	}

	/**
	 * Active page of the active workbench window; the tests open and close editors and look for
	 * result views here.
	 */
	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Display.getCurrent() is only non-null on the UI thread, so this must be called from the
	 * test's UI thread. Each pass dispatches one pending event and sleeps 20 ms only when the
	 * queue is empty, which lets async jobs and layouts finish while the test waits.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		Display display = Display.getCurrent();
		// The deadline is 20000 ms from the first call: a condition that turns true after about
		// 300 ms returns at once, and one that never does falls through to the assertion.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end;)
			if (!display.readAndDispatch())
				Thread.sleep(20);
		// The condition is checked again here, so a timeout fails the test instead of returning
		// silently.
		assertTrue(condition.getAsBoolean());
	}

	/** Opens the query the way the navigator does: its IEditorInput adapter in the query editor. */
	private static QueryEditor open(IQueryDescriptorHandle query) throws Exception {
		// loadAdapter, unlike getAdapter, may activate the plug-in that contributes the adapter,
		// so the input is found even if that plug-in has not started yet.
		IEditorInput input = (IEditorInput) Platform.getAdapterManager().loadAdapter(query, IEditorInput.class.getName());
		// The cast assumes the editor registered under this id is a QueryEditor.
		final QueryEditor editor = (QueryEditor) page().openEditor(input, "com.ibm.team.workitem.queryeditor"); //$NON-NLS-1$
		// Every caller casts getEditorInput() to QueryEditorInput; waiting until the editor holds
		// one keeps those casts from failing while the editor is still setting up.
		waitFor(() -> editor.getEditorInput() instanceof QueryEditorInput);
		return editor;
	}

	/**
	 * Depth-first, pre-order search that includes the starting control itself, with children
	 * visited in getChildren() order. Callers that take get(0) depend on this order to pick, for
	 * example, the first table on a page.
	 */
	private static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(control))
			result.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				result.addAll(find(child, type));
		return result;
	}

	/**
	 * Looks up a queryable attribute of the editor's configuration by exact identifier; an
	 * AssertionError names any identifier the configuration does not offer.
	 */
	private static IQueryableAttribute attribute(QueryEditorConfiguration configuration, String identifier) {
		for (IQueryableAttribute attribute : configuration.getAttributes())
			if (attribute.getIdentifier().equals(identifier))
				return attribute;
		throw new AssertionError(identifier);
	}

	/**
	 * Opens a stored query, visits its other pages, renames it in the header and runs it. The run
	 * must reflect the unsaved name, while the stored descriptor keeps its old name after the
	 * editor closes without saving.
	 */
	@Test
	public void aStoredQueryOpensIsEditedAndRunsFromTheEditor() throws Exception {
		QueryEditor editor = open((IQueryDescriptorHandle) stored("Open Defects").getItemHandle()); //$NON-NLS-1$
		try {
			assertEquals("Open Defects", editor.getPartName()); //$NON-NLS-1$
			// The conditions page must exist before the other pages are switched to.
			assertNotNull(editor.findPage(QueryConditionsPage.PAGE_ID));
			// the details (name, sharing) and result layout (columns, sorting) pages show
			for (String id : new String[] { "com.ibm.team.workitem.query.editor.page.details", "com.ibm.team.workitem.query.editor.page.resultLayout" }) { //$NON-NLS-1$ //$NON-NLS-2$
				// Switching pages must both make the page active and create its part control.
				editor.setActivePage(id);
				assertEquals(id, editor.getActivePageInstance().getId());
				assertTrue(editor.getActivePageInstance().getPartControl() != null);
			}
			// the name field of the header edits the working copy
			Text name = find(editor.getHeaderForm().getForm().getForm().getHead(), Text.class).get(0);
			// The first Text in the form head, in traversal order, is the query's name field and
			// starts with the stored name.
			assertEquals("Open Defects", name.getText()); //$NON-NLS-1$
			// Setting the text fires the field's modify listeners, which must mark the editor
			// dirty and write the name into the working copy's descriptor.
			name.setText("Open Defects (edited)"); //$NON-NLS-1$
			assertTrue(editor.isDirty());
			assertEquals("Open Defects (edited)", ((QueryEditorInput) editor.getEditorInput()).getWorkingCopy().getQueryDescriptor().getName()); //$NON-NLS-1$

			// RunAction is driven as an editor action delegate, with itself passed as the action
			// argument; run() then runs the active editor's query.
			RunAction run = new RunAction();
			run.setActiveEditor(run, editor);
			run.run();
			// getPart(false) does not restore a view, so only results views that already have a
			// part count. The exact part name proves the run used the edited working copy, not the
			// stored descriptor.
			boolean shown = false;
			for (IViewReference view : page().getViewReferences())
				shown |= "team.platform.stubs.queryResults".equals(view.getId()) && view.getPart(false) instanceof IWorkbenchPart2 //$NON-NLS-1$
						&& "Open Defects (edited) (2)".equals(((IWorkbenchPart2) view.getPart(false)).getPartName()); //$NON-NLS-1$
			assertTrue(shown);
		} finally {
			// Closing without saving discards the working copy, which the check below relies on.
			page().closeEditor(editor, false);
		}
		assertEquals("Open Defects", stored("Open Defects").getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A query created with an empty name and a null statement must open with a type-scope term
	 * followed by an empty user term.
	 */
	@Test
	public void aNewQueryStartsWithTheTypeScopeAndAnEmptyTerm() throws Exception {
		IQueryDescriptor open = stored("Open Defects"); //$NON-NLS-1$
		IQueryClient client = (IQueryClient) repository().getClientLibrary(IQueryClient.class);
		QueryEditor editor = open(client.createQuery(open.getProjectArea(), QueryTypeRegistry.WORK_ITEM_QUERY_TYPE, "", null)); //$NON-NLS-1$
		try {
			// The editable statement belongs to the working copy, so reading it here sees what the
			// editor shows.
			EditableStatement statement = ((QueryEditorInput) editor.getEditorInput()).getWorkingCopy().getEditableStatement();
			List<?> expressions = statement.getRoot().getExpressions();
			// The root holds exactly two expressions: index 0 is the internal scope term and index
			// 1 is the logical root the user edits.
			assertEquals(2, expressions.size());
			assertTrue(((EditableTerm) expressions.get(0)).isInternal());
			assertEquals(expressions.get(1), statement.getLogicalRoot());
			// Nothing has been added yet, so the user term is empty and only the scope filters the
			// count below.
			assertTrue(statement.getLogicalRoot().getExpressions().isEmpty());
			// the scope holds every work item of the project area
			assertEquals(6, client.countExpressionResults(open.getProjectArea(), statement.createStatement(), null));
		} finally {
			page().closeEditor(editor, false);
		}
	}

	/**
	 * Checks which control the configuration builds for each kind of attribute. It then checks
	 * that stored values show as checked rows of the owner and category controls, and that user
	 * clicks on owner rows change the query that runs.
	 */
	@Test
	public void conditionsGetAControlSuitedToTheirAttribute() throws Exception {
		QueryEditor editor = open((IQueryDescriptorHandle) stored("Owned by Bob").getItemHandle()); //$NON-NLS-1$
		try {
			QueryEditorConfiguration configuration = ((QueryEditorInput) editor.getEditorInput()).getConfiguration();
			// Owner gets a contributor list, state a workflow tree, creation date a date control,
			// the custom attribute a value-set control, and summary and "all" a text control.
			assertTrue(configuration.createConditionControl(attribute(configuration, IWorkItem.OWNER_PROPERTY)) instanceof ContributorListControl);
			assertTrue(configuration.createConditionControl(attribute(configuration, IWorkItem.STATE_PROPERTY)) instanceof WorkflowTreeViewerControl);
			assertTrue(configuration.createConditionControl(attribute(configuration, IWorkItem.CREATION_DATE_PROPERTY)) instanceof DateConditionControl);
			assertTrue(configuration.createConditionControl(attribute(configuration, "customer")) instanceof ValueSetConditionControl); //$NON-NLS-1$
			assertTrue(configuration.createConditionControl(attribute(configuration, IWorkItem.SUMMARY_PROPERTY)) instanceof TextConditionControl);
			assertTrue(configuration.createConditionControl(attribute(configuration, "all")) instanceof TextConditionControl); //$NON-NLS-1$
			// Description is not supported: no control is built for it, and supports() agrees.
			assertNull(configuration.createConditionControl(attribute(configuration, IWorkItem.DESCRIPTION_PROPERTY)));
			assertFalse(configuration.supports(attribute(configuration, IWorkItem.DESCRIPTION_PROPERTY)));

			// the hover of a condition comes from the domain adapter registered for its selection provider
			EditableAttributeExpression condition = new EditableAttributeExpression(attribute(configuration, IWorkItem.OWNER_PROPERTY), AttributeOperation.EQUALS);
			// The hover for a condition is found by looking up the domain adapter for a selection
			// provider that wraps the condition.
			assertTrue(DomainAdapterUtils.getDomainAdapter(new ConditionSelectionProvider(condition)) instanceof ConditionSelectionDomainAdapter);

			// a stored item value (a handle, the rows are resolved items) shows checked: the owner Bob, a nested category
			EditableAttributeExpression category = new EditableAttributeExpression(attribute(configuration, IWorkItem.CATEGORY_PROPERTY), AttributeOperation.EQUALS);
			for (com.ibm.team.workitem.common.model.ICategory ui : repository().store().<com.ibm.team.workitem.common.model.ICategory> all(com.ibm.team.workitem.common.model.ICategory.ITEM_TYPE))
				if ("UI".equals(ui.getName())) //$NON-NLS-1$
					category.addValue(ui.getItemHandle());
			EditableStatement statement = ((QueryEditorInput) editor.getEditorInput()).getWorkingCopy().getEditableStatement();
			// Adding to the logical root makes the conditions page build a control for the new
			// condition asynchronously, hence the wait below.
			statement.getLogicalRoot().add(category);
			final Composite conditions = (Composite) editor.getActivePageInstance().getPartControl();
			// The owner table is ready when it has its 2 rows, and the category tree is ready when
			// its first root already has children, because UI sits one level down.
			waitFor(() -> find(conditions, org.eclipse.swt.widgets.Table.class).stream().anyMatch(t -> t.getItemCount() == 2)
					&& find(conditions, org.eclipse.swt.widgets.Tree.class).stream().anyMatch(t -> t.getItemCount() > 0 && t.getItem(0).getItemCount() > 0));
			// The first table in traversal order is the owner list of the stored condition; row 1
			// is Bob, the stored value.
			org.eclipse.swt.widgets.Table owners = find(conditions, org.eclipse.swt.widgets.Table.class).get(0);
			assertEquals("Bob Brown", owners.getItem(1).getText()); //$NON-NLS-1$
			assertTrue(owners.getItem(1).getChecked());
			assertFalse(owners.getItem(0).getChecked());
			// First root's first child: the nested UI category must show as checked.
			org.eclipse.swt.widgets.TreeItem ui = find(conditions, org.eclipse.swt.widgets.Tree.class).get(0).getItem(0).getItem(0);
			assertEquals("UI", ui.getText()); //$NON-NLS-1$
			assertTrue(ui.getChecked());
			// Alice checked and Bob unchecked by the user: the query runs for Alice's item alone
			statement.getLogicalRoot().remove(category);
			// Each row is flipped, so row 0 becomes checked and Bob's row unchecked. setChecked
			// does not notify listeners, so a Selection event with detail CHECK is sent by hand,
			// as SWT does for a click on a check box.
			for (org.eclipse.swt.widgets.TableItem row : owners.getItems()) {
				row.setChecked(!row.getChecked());
				org.eclipse.swt.widgets.Event check = new org.eclipse.swt.widgets.Event();
				check.item = row;
				check.detail = SWT.CHECK;
				owners.notifyListeners(SWT.Selection, check);
			}
			IQueryClient client = (IQueryClient) repository().getClientLibrary(IQueryClient.class);
			// Only one work item matches the flipped owner selection.
			assertEquals(1, client.countExpressionResults(stored("Owned by Bob").getProjectArea(), statement.createStatement(), null)); //$NON-NLS-1$
		} finally {
			page().closeEditor(editor, false);
		}
	}

	/**
	 * Schedules a single press, 1000 ms later, on the first enabled button with exactly this label
	 * in any shell whose data is a WizardDialog; JFace windows store themselves as their shell's
	 * data. It must be called before the blocking call that opens the wizard, and if no button
	 * matches when the timer fires, nothing is pressed.
	 */
	private static void pressInWizard(final String label) {
		final Display display = Display.getCurrent();
		// after the wizard has loaded its condition controls
		display.timerExec(1000, () -> {
			for (Shell shell : display.getShells())
				for (Button button : shell.getData() instanceof WizardDialog ? find(shell, Button.class) : new ArrayList<Button>())
					if (label.equals(button.getText()) && button.isEnabled()) {
						// A Selection notification with no event is enough for the dialog's button
						// listener; the return stops after the first press.
						button.notifyListeners(SWT.Selection, null);
						return;
					}
		});
	}

	/**
	 * The parameter handler returns true when it has no values to ask for. For a query with a
	 * parameter variable it returns false when the wizard is cancelled and true when it is
	 * finished.
	 */
	@Test
	public void parameterValuesAreAskedForBeforeAQueryRuns() throws Exception {
		IQueryDescriptor mine = stored("Owned by Bob"); //$NON-NLS-1$
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		UnboundParameterHandler handler = new UnboundParameterHandler();
		// The stored query is run before any press is scheduled, so the handler's true result here
		// needs no wizard button.
		assertTrue(handler.handleUnboundQueryParameterValues(mine, shell));

		// The stored query's conditions are a single attribute expression; its attribute is reused
		// to build a parameter on the owner.
		IQueryableAttribute owner = ((com.ibm.team.workitem.common.expression.AttributeExpression) mine.getExpression().getConditions()).getAttribute();
		VariableAttributeExpression parameter = new VariableAttributeExpression(owner, AttributeOperation.EQUALS,
				AttributeVariableFactory.getInstance().createParameterVariable(owner.getIdentifier()));
		IQueryClient client = (IQueryClient) repository().getClientLibrary(IQueryClient.class);
		// The new query's only user condition is the owner parameter, so hasParameterVariables()
		// must be true.
		IQueryDescriptor query = client.createQuery(mine.getProjectArea(), QueryTypeRegistry.WORK_ITEM_QUERY_TYPE, "Owned by ?", //$NON-NLS-1$
				new Statement(new SelectClause(), new Term(Term.Operator.AND, new com.ibm.team.workitem.common.expression.Expression[] { parameter })));
		assertTrue(query.hasParameterVariables());

		// Cancel is scheduled first, and the blocking call below lets its timer run.
		pressInWizard(IDialogConstants.CANCEL_LABEL);
		assertFalse(handler.handleUnboundQueryParameterValues(query, shell));
		parameter.setParameterValue(parameter);
		// Finish is scheduled, and no owner is picked in the wizard before it is pressed.
		pressInWizard(com.ibm.team.workitem.ide.ui.internal.query.Messages.QueryWizardDialog_FINISH_BUTTON_LABEL);
		assertTrue(handler.handleUnboundQueryParameterValues(query, shell));
		// no owner was chosen: the parameter sets no condition for this run
		assertNull(parameter.getResolvedExpression());
	}

	/**
	 * A query of a type that is not registered must show an error message on the parameter
	 * wizard's page once the wizard's loading job is over.
	 */
	@Test
	public void aQueryOfAnUnknownTypeSaysSoInTheParameterWizard() throws Exception {
		IQueryDescriptor mine = stored("Owned by Bob"); //$NON-NLS-1$
		IQueryableAttribute owner = ((com.ibm.team.workitem.common.expression.AttributeExpression) mine.getExpression().getConditions()).getAttribute();
		VariableAttributeExpression parameter = new VariableAttributeExpression(owner, AttributeOperation.EQUALS,
				AttributeVariableFactory.getInstance().createParameterVariable(owner.getIdentifier()));
		IQueryClient client = (IQueryClient) repository().getClientLibrary(IQueryClient.class);
		IQueryDescriptor query = client.createQuery(mine.getProjectArea(), "unknown.type", "Owned by ?", //$NON-NLS-1$ //$NON-NLS-2$
				new Statement(new SelectClause(), new Term(Term.Operator.AND, new com.ibm.team.workitem.common.expression.Expression[] { parameter })));
		// the presentation is loaded in a job, which fails on the type
		final WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				new com.ibm.team.workitem.ide.ui.internal.query.QueryParameterValueWizard(query));
		// create() builds the dialog's shell and pages without opening it, so the test does not
		// block.
		dialog.create();
		// The display's handler is saved here so the finally block can restore it for later tests.
		java.util.function.Consumer<RuntimeException> logged = Display.getCurrent().getRuntimeExceptionHandler();
		try {
			// an exception of the wizard's UI part fails the test instead of going to the log
			Display.getCurrent().setRuntimeExceptionHandler(e -> { throw e; });
			// Job.getJobManager().find(null) returns all jobs. The wait ends only once the page
			// shows an error and no job class enclosed by QueryParameterValueWizard is still
			// queued or running.
			waitFor(() -> dialog.getCurrentPage().getErrorMessage() != null && java.util.Arrays.stream(org.eclipse.core.runtime.jobs.Job.getJobManager().find(null))
					.noneMatch(job -> job.getClass().getEnclosingClass() == com.ibm.team.workitem.ide.ui.internal.query.QueryParameterValueWizard.class));
			// The message is the unknown-type text bound to the type id.
			assertEquals(com.ibm.team.repository.common.util.NLS.bind(com.ibm.team.workitem.ide.ui.internal.query.Messages.QueryParameterValueWizard_UNKNOWN_QUERY_TYPE, "unknown.type"), //$NON-NLS-1$
					dialog.getCurrentPage().getErrorMessage());
		} finally {
			Display.getCurrent().setRuntimeExceptionHandler(logged);
			dialog.close();
		}
	}

	/** The part name of the Work Items view that shows the results of a run, or null. */
	private static String results(String name) {
		// Returns the first results view whose part name starts with the query name followed by "
		// (", so the caller can compare the whole name, suffix included.
		for (IViewReference view : page().getViewReferences())
			if ("team.platform.stubs.queryResults".equals(view.getId()) && view.getPart(false) instanceof IWorkbenchPart2 //$NON-NLS-1$
					&& ((IWorkbenchPart2) view.getPart(false)).getPartName().startsWith(name + " (")) //$NON-NLS-1$
				return ((IWorkbenchPart2) view.getPart(false)).getPartName();
		return null;
	}

	/**
	 * Running from the editor a query whose only condition is an owner parameter must open the
	 * wizard. The value chosen there, Bob, must be used for the run.
	 */
	@Test
	public void runInTheEditorAsksForTheParameterValuesAndUsesThem() throws Exception {
		final IQueryDescriptor mine = stored("Owned by Bob"); //$NON-NLS-1$
		IQueryableAttribute owner = ((com.ibm.team.workitem.common.expression.AttributeExpression) mine.getExpression().getConditions()).getAttribute();
		VariableAttributeExpression parameter = new VariableAttributeExpression(owner, AttributeOperation.EQUALS,
				AttributeVariableFactory.getInstance().createParameterVariable(owner.getIdentifier()));
		IQueryClient client = (IQueryClient) repository().getClientLibrary(IQueryClient.class);
		// The new query's statement is the owner parameter alone under an AND term.
		QueryEditor editor = open(client.createQuery(mine.getProjectArea(), QueryTypeRegistry.WORK_ITEM_QUERY_TYPE, "Owner asked", //$NON-NLS-1$
				new Statement(new SelectClause(), new Term(Term.Operator.AND, new com.ibm.team.workitem.common.expression.Expression[] { parameter }))));
		try {
			// in the wizard, Bob is chosen as the owner
			final Display display = Display.getCurrent();
			// The timer fires while run() below blocks in the wizard. For each wizard shell it
			// adds the stored query's owner value to the page's condition and then schedules
			// Finish 1000 ms later.
			display.timerExec(1000, () -> {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof WizardDialog) {
						((com.ibm.team.workitem.ide.ui.internal.query.QueryParameterConditionPage) ((WizardDialog) shell.getData()).getCurrentPage()).getCondition()
								.addValue(((com.ibm.team.workitem.common.expression.AttributeExpression) mine.getExpression().getConditions()).getValue());
						pressInWizard(com.ibm.team.workitem.ide.ui.internal.query.Messages.QueryWizardDialog_FINISH_BUTTON_LABEL);
					}
			});
			// run() returns only after the wizard closes and the query has run.
			RunAction run = new RunAction();
			run.setActiveEditor(run, editor);
			run.run();
			// The exact part name checks the run used the chosen owner value.
			assertEquals("Owner asked (3)", results("Owner asked")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			page().closeEditor(editor, false);
		}
	}

	/**
	 * Hover texts of conditions must name their values: the stored query's two conditions, plus a
	 * state given by id and a priority given as a literal identifier.
	 */
	@Test
	public void conditionValuesAreShownByTheirNames() throws Exception {
		QueryEditor editor = open((IQueryDescriptorHandle) stored("Open Defects").getItemHandle()); //$NON-NLS-1$
		try {
			// The conditions page is the active page right after opening.
			final Composite page = (Composite) editor.getActivePageInstance().getPartControl();
			// the type scope lists the types by name
			waitFor(() -> find(page, org.eclipse.swt.widgets.Table.class).stream().anyMatch(t -> t.getItemCount() == 3 && "Defect".equals(t.getItem(0).getText()))); //$NON-NLS-1$
			// the hovers of the conditions name their values
			List<String> hovers = new ArrayList<String>();
			// A copy of the logical root's conditions is taken so extra conditions can be added
			// without touching the query.
			EditableStatement statement = ((QueryEditorInput) editor.getEditorInput()).getWorkingCopy().getEditableStatement();
			List<Object> conditions = new ArrayList<Object>(statement.getLogicalRoot().getExpressions());
			// a state as the state control hands it on (its id), a literal as the enumeration control does
			QueryEditorConfiguration configuration = ((QueryEditorInput) editor.getEditorInput()).getConfiguration();
			// Indexes 2 and 3 below rely on the stored query having exactly two conditions, which
			// the expected list of four names also requires.
			conditions.add(new EditableAttributeExpression(attribute(configuration, IWorkItem.STATE_PROPERTY), AttributeOperation.EQUALS));
			((EditableAttributeExpression) conditions.get(2)).addValue("new"); //$NON-NLS-1$
			conditions.add(new EditableAttributeExpression(attribute(configuration, IWorkItem.PRIORITY_PROPERTY), AttributeOperation.EQUALS));
			((EditableAttributeExpression) conditions.get(3)).addValue(com.ibm.team.workitem.common.model.Identifier.create(com.ibm.team.workitem.common.model.ILiteral.class, "priority.high")); //$NON-NLS-1$
			// Each provider's selection is the list of value names its hover shows; they are
			// collected in condition order.
			for (Object condition : conditions)
				hovers.addAll(new ConditionSelectionProvider((EditableAttributeExpression) condition).getSelection());
			assertEquals(java.util.Arrays.asList("Defect", "Resolved", "New", "High"), hovers); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} finally {
			page().closeEditor(editor, false);
		}
	}

	/**
	 * Typing in the filter field of a condition narrows its values, and clearing it must bring
	 * back the values with their checked marks. This holds for a priority table and for a category
	 * tree.
	 */
	@Test
	public void typedTextFiltersTheValuesOfAnEnumerationCondition() throws Exception {
		IQueryDescriptor open = stored("Open Defects"); //$NON-NLS-1$
		IQueryClient client = (IQueryClient) repository().getClientLibrary(IQueryClient.class);
		QueryEditor editor = open(client.createQuery(open.getProjectArea(), QueryTypeRegistry.WORK_ITEM_QUERY_TYPE, "By priority", null)); //$NON-NLS-1$
		java.util.function.Consumer<RuntimeException> logged = Display.getCurrent().getRuntimeExceptionHandler();
		try {
			// Low and High priority and the Core category are added as checked values; unlike the
			// category test above, the category item itself is added, not its handle.
			QueryEditorConfiguration configuration = ((QueryEditorInput) editor.getEditorInput()).getConfiguration();
			// Low and High checked in a Priority condition, Core in a Filed Against condition
			EditableAttributeExpression priority = new EditableAttributeExpression(attribute(configuration, IWorkItem.PRIORITY_PROPERTY), AttributeOperation.EQUALS);
			for (String literal : new String[] { "priority.low", "priority.high" }) //$NON-NLS-1$ //$NON-NLS-2$
				priority.addValue(com.ibm.team.workitem.common.model.Identifier.create(com.ibm.team.workitem.common.model.ILiteral.class, literal));
			EditableAttributeExpression category = new EditableAttributeExpression(attribute(configuration, IWorkItem.CATEGORY_PROPERTY), AttributeOperation.EQUALS);
			for (com.ibm.team.workitem.common.model.ICategory core : repository().store().<com.ibm.team.workitem.common.model.ICategory> all(com.ibm.team.workitem.common.model.ICategory.ITEM_TYPE))
				if ("Core".equals(core.getName())) //$NON-NLS-1$
					category.addValue(core);
			((QueryEditorInput) editor.getEditorInput()).getWorkingCopy().getEditableStatement().getLogicalRoot().add(priority);
			((QueryEditorInput) editor.getEditorInput()).getWorkingCopy().getEditableStatement().getLogicalRoot().add(category);
			final Composite conditions = (Composite) editor.getActivePageInstance().getPartControl();
			// The priority table is ready at 4 rows, and the category condition is ready once any
			// tree exists.
			waitFor(() -> find(conditions, org.eclipse.swt.widgets.Table.class).stream().anyMatch(t -> t.getItemCount() == 4) && !find(conditions, org.eclipse.swt.widgets.Tree.class).isEmpty());
			// Filter fields are recognised by their hint text, the message shared by table viewer
			// controls.
			List<Text> filters = new ArrayList<Text>();
			for (Text filter : find(conditions, Text.class))
				if (com.ibm.team.workitem.ide.ui.internal.queryeditor.control.Messages.TableViewerControl_TYPE_FILTER_TEXT.equals(filter.getMessage()))
					filters.add(filter);
			// an exception of a filter's listener fails the test instead of going to the log
			Display.getCurrent().setRuntimeExceptionHandler(e -> { throw e; });
			// A filter whose parent holds no tree belongs to the priority table and gets "Med";
			// the one next to the category tree gets "Doc".
			for (Text filter : filters)
				filter.setText(find(filter.getParent(), org.eclipse.swt.widgets.Tree.class).isEmpty() ? "Med" : "Doc"); //$NON-NLS-1$ //$NON-NLS-2$
			// Only table rows and top-level tree items are read, so the checks below cover what
			// shows at the first level.
			List<String> shown = new ArrayList<String>();
			for (org.eclipse.swt.widgets.Table table : find(conditions, org.eclipse.swt.widgets.Table.class))
				for (org.eclipse.swt.widgets.TableItem item : table.getItems())
					shown.add(item.getText());
			for (org.eclipse.swt.widgets.Tree tree : find(conditions, org.eclipse.swt.widgets.Tree.class))
				for (org.eclipse.swt.widgets.TreeItem item : tree.getItems())
					shown.add(item.getText());
			// "Med" keeps Medium and hides High; "Doc" keeps Documentation and hides Core.
			assertTrue(shown.contains("Medium")); //$NON-NLS-1$
			assertFalse(shown.contains("High")); //$NON-NLS-1$
			assertTrue(shown.contains("Documentation")); //$NON-NLS-1$
			assertFalse(shown.contains("Core")); //$NON-NLS-1$
			// cleared again, the checked values show checked
			for (Text filter : filters)
				filter.setText(""); //$NON-NLS-1$
			// After the filters are cleared, the checked marks of Low and High must come back and
			// Medium must stay unchecked.
			List<String> checked = new ArrayList<String>();
			for (org.eclipse.swt.widgets.Table table : find(conditions, org.eclipse.swt.widgets.Table.class))
				for (org.eclipse.swt.widgets.TableItem item : table.getItems())
					if (item.getChecked())
						checked.add(item.getText());
			assertTrue(checked.containsAll(java.util.Arrays.asList("Low", "High"))); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(checked.contains("Medium")); //$NON-NLS-1$
		} finally {
			// The saved handler is restored before the editor closes, so errors while closing go
			// to the usual handler.
			Display.getCurrent().setRuntimeExceptionHandler(logged);
			page().closeEditor(editor, false);
		}
	}

	/**
	 * An EXISTS condition takes no values: the page must show the no-values message visibly and
	 * hide the owner table.
	 */
	@Test
	public void aConditionWhoseOperatorTakesNoValuesShowsThatItNeedsNone() throws Exception {
		// a query that holds an "exists" condition on the owner
		IQueryDescriptor mine = stored("Owned by Bob"); //$NON-NLS-1$
		IQueryableAttribute owner = ((com.ibm.team.workitem.common.expression.AttributeExpression) mine.getExpression().getConditions()).getAttribute();
		IQueryClient client = (IQueryClient) repository().getClientLibrary(IQueryClient.class);
		// The query's only condition is EXISTS on the owner with a null value.
		QueryEditor editor = open(client.createQuery(mine.getProjectArea(), QueryTypeRegistry.WORK_ITEM_QUERY_TYPE, "Owned", //$NON-NLS-1$
				new Statement(new SelectClause(), new Term(Term.Operator.AND, new com.ibm.team.workitem.common.expression.Expression[] {
						new com.ibm.team.workitem.common.expression.AttributeExpression(owner, AttributeOperation.EXISTS, null) }))));
		try {
			final Composite conditions = (Composite) editor.getActivePageInstance().getPartControl();
			// the message shows in place of the owners to choose from
			waitFor(() -> {
				// The label's grandparent holds the condition's controls, and its first table is
				// the owner list that must be hidden while the message shows.
				for (org.eclipse.swt.widgets.Label label : find(conditions, org.eclipse.swt.widgets.Label.class))
					if (com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem.Messages.WorkItemQueryEditorControlFactory_NO_VALUES_NEEDED_INFO.equals(label.getText()) && label.isVisible())
						return !find(label.getParent().getParent(), org.eclipse.swt.widgets.Table.class).get(0).isVisible();
				return false;
			});
		} finally {
			page().closeEditor(editor, false);
		}
	}

	/**
	 * WrapLayout on its own: two children each 60 wide do not fit side by side in a width of 100,
	 * so the taller second one must start a new row.
	 */
	@Test
	public void aTallerConditionThatWrapsStartsItsOwnRow() {
		// A plain shell is enough here; this test needs no workbench part.
		Shell shell = new Shell(Display.getCurrent());
		try {
			Composite conditions = new Composite(shell, SWT.NONE);
			conditions.setLayout(new com.ibm.team.workitem.ide.ui.internal.queryeditor.part.WrapLayout());
			Control low = box(conditions, 60, 10), tall = box(conditions, 60, 30);
			// 60 + 60 exceeds 100, so the rows stack: 10 + 30 gives a preferred height of 40, with
			// no margin or spacing in between.
			assertEquals(40, conditions.computeSize(100, SWT.DEFAULT).y);
			conditions.setSize(100, 40);
			conditions.layout();
			// The first row sits at the origin, and the second row starts at y = 10, the height of
			// the first.
			assertEquals(new org.eclipse.swt.graphics.Rectangle(0, 0, 60, 10), low.getBounds());
			assertEquals(new org.eclipse.swt.graphics.Rectangle(0, 10, 60, 30), tall.getBounds());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * A child whose preferred size is fixed and ignores the hints, so the expected layout can be
	 * worked out exactly.
	 */
	private static Control box(Composite parent, int width, int height) {
		return new Composite(parent, SWT.NONE) {
			@Override
			public org.eclipse.swt.graphics.Point computeSize(int wHint, int hHint, boolean changed) {
				return new org.eclipse.swt.graphics.Point(width, height);
			}
		};
	}
}
