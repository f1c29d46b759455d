package com.ibm.team.workitem.ide.ui.internal.editor;

import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.repository;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.waitFor;
import static com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorUITest.workItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import team.platform.stubs.internal.ProjectArea;

/**
 * Runs in the IDE on the sample data, with rules added to the process configuration for the
 * test: the work item editor applies the presentation rules (required and read-only attributes)
 * from its start, a save against them is refused with the report of their advisors, and the
 * validators of the process configuration give the status of a change; the History tab
 * and the hover of remote changes show each saved change; the Custom tab shows each
 * custom attribute of the work item's type, a decimal one never set included, and keeps a decimal
 * entered and a date picked; a change of the type lays the editor out for the new type;
 * Find Potential Duplicates lists what the quick information counts.
 */
public class WorkItemEditorRulesUITest {

	private IWorkbenchPage fPage;
	private WorkItemEditor fEditor;
	private String fSpecification;

	@Before
	public void keepSpecification() throws Exception {
		// Editors open in the active page of the first workbench window.
		fPage = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		// The process configuration as it was before the test, kept for restore() and as the base
		// of each change.
		fSpecification = projectArea().getProcessSpecification();
	}

	@After
	public void restore() throws Exception {
		// Closed without saving, so the test's unsaved changes never reach the repository. The
		// specification is restored afterwards for the next test.
		if (fEditor != null)
			fPage.closeEditor(fEditor, false);
		setSpecification(fSpecification);
	}

	private static ProjectArea projectArea() throws Exception {
		// The project area is reached through work item 6, and setSpecification changes that same
		// one.
		return (ProjectArea) ((TeamRepository) repository()).store().fetch(workItem(6).getProjectArea());
	}

	/** Saves the process configuration with the XML put into the preconditions of the work item save. */
	private void addPreconditions(String xml) throws Exception {
		// String.replace inserts the XML after every "<preconditions>" in the specification, not
		// only after the first.
		setSpecification(fSpecification.replace("<preconditions>", "<preconditions>" + xml)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void setSpecification(String specification) throws Exception {
		ProjectArea copy = (ProjectArea) projectArea().getWorkingCopy();
		copy.setProperty(ProjectArea.PROCESS_SPECIFICATION, specification);
		((TeamRepository) repository()).store().save(copy);
	}

	private Control open(int id) throws Exception {
		fEditor = (WorkItemEditor) WorkItemUI.openEditor(fPage, (IWorkItemHandle) workItem(id).getItemHandle());
		// && short-circuits, so each cast and lookup runs only once the check before it has
		// passed.
		waitFor("the work item to load", () -> fEditor.getEditorInput() instanceof WorkItemEditorInput //$NON-NLS-1$
				&& ((WorkItemEditorInput) fEditor.getEditorInput()).isResolved() && fEditor.findPage("com.ibm.team.workitem.tab.overview") != null //$NON-NLS-1$
				&& fEditor.findPage("com.ibm.team.workitem.tab.overview").getPartControl() != null); //$NON-NLS-1$
		return fEditor.findPage("com.ibm.team.workitem.tab.overview").getPartControl(); //$NON-NLS-1$
	}

	/** The label with the text under the control. */
	static Label label(Control control, String text) {
		// Matches the exact text, so callers include the colon.
		return (Label) WorkItemEditorUITest.find(control, c -> c instanceof Label && text.equals(((Label) c).getText()));
	}

	/** The required marker beside the label of the attribute. */
	private static Control marker(Control overview, String attributeLabel) {
		Control label = label(overview, attributeLabel + ":"); //$NON-NLS-1$
		// Relies on the marker being the second child of the label's parent. A different child
		// order returns another control.
		return label.getParent().getChildren()[1];
	}

	/** The control of the attribute's value: the one after its label's. */
	private static Control field(Control overview, String attributeLabel) {
		// The label sits in a parent of its own, and the value control is the sibling after that
		// parent. For siblings [header A, value A, header B, value B], header B at index 2 gives
		// value B at 3. A header that is the last sibling makes the index run past the array, and
		// the lookup throws.
		Control label = label(overview, attributeLabel + ":").getParent(); //$NON-NLS-1$
		Control[] siblings = label.getParent().getChildren();
		return siblings[java.util.Arrays.asList(siblings).indexOf(label) + 1];
	}

	@Test
	public void rulesApplyWhenTheEditorOpens() throws Exception {
		addPreconditions("<precondition id=\"com.ibm.team.workitem.advisor.readOnlyAttributesByTypeAndState\">" //$NON-NLS-1$
				+ "<workflowProperties workItemType=\"defect\" stateId=\"new\"><property id=\"internalPriority\"/></workflowProperties></precondition>"); //$NON-NLS-1$
		Control overview = open(6);
		// the sample requires the severity of a defect; no attribute has changed
		waitFor("the required marker of Severity", () -> marker(overview, "Severity").getVisible()); //$NON-NLS-1$ //$NON-NLS-2$
		// The Combo inside the Priority field is the control the read-only rule disables.
		Control priority = WorkItemEditorUITest.find(field(overview, "Priority"), org.eclipse.swt.widgets.Combo.class, null); //$NON-NLS-1$
		waitFor("Priority to be read only", () -> !priority.getEnabled()); //$NON-NLS-1$
	}

	@Test
	public void partsMadeForOneModeTakeTheRulesAndChangesOfTheOther() throws Exception {
		// the read-only Project Area has no Choose action; the editable Due Date has no contributor link
		setSpecification(fSpecification.replace("<preconditions>", "<preconditions><precondition id=\"com.ibm.team.workitem.advisor.readOnlyAttributesByTypeAndState\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<workflowProperties workItemType=\"defect\" stateId=\"new\"><property id=\"internalPriority\"/></workflowProperties></precondition>") //$NON-NLS-1$
				.replace("<section id=\"com.ibm.team.workitem.section.details\">", "<section id=\"com.ibm.team.workitem.section.details\">" //$NON-NLS-1$ //$NON-NLS-2$
						+ "<presentation attributeId=\"projectArea\" kind=\"com.ibm.team.workitem.kind.processArea\" label=\"Project Area\"/>" //$NON-NLS-1$
						+ "<presentation attributeId=\"dueDate\" kind=\"com.ibm.team.workitem.kind.timestamp\" label=\"Due Date\"><property key=\"contributorAttributeId\" value=\"owner\"/></presentation>")); //$NON-NLS-1$
		// The name of the job that applies read-only rules; the wait below lasts until none
		// remains.
		String readOnlyRules = com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.Messages.ReadOnlyAttributesHandler_UPDATING_READONLY_PROPERTIES;
		List<IStatus> logged = new java.util.ArrayList<IStatus>();
		org.eclipse.core.runtime.ILogListener log = (status, plugin) -> logged.add(status);
		org.eclipse.core.runtime.Platform.addLogListener(log);
		try {
			Control overview = open(6);
			Control priority = WorkItemEditorUITest.find(field(overview, "Priority"), org.eclipse.swt.widgets.Combo.class, null); //$NON-NLS-1$
			// every part takes the read-only rules, the Project Area read only from its start included
			waitFor("the read-only rules", () -> !logged.isEmpty() || !priority.getEnabled() //$NON-NLS-1$
					&& java.util.Arrays.stream(org.eclipse.core.runtime.jobs.Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals(readOnlyRules)));
			// The wait above ends at once when anything is logged, since && binds tighter than ||.
			// This assertion then fails and prints the logged statuses instead of waiting for a
			// timeout. Otherwise the wait lasts until Priority is disabled and no read-only update
			// job remains.
			assertEquals(new java.util.ArrayList<IStatus>(), logged);
			// a new owner leaves the Due Date as it is
			IWorkItem workItem = ((WorkItemEditorInput) fEditor.getEditorInput()).getWorkingCopy().getWorkItem();
			// A new owner, work item 2's, must not make the Due Date part log anything.
			workItem.setValue(((IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class)).findAttribute(workItem.getProjectArea(), IWorkItem.OWNER_PROPERTY, null), workItem(2).getOwner());
			assertEquals(new java.util.ArrayList<IStatus>(), logged);
		} finally {
			// Removed in finally so statuses logged by later tests are not collected.
			org.eclipse.core.runtime.Platform.removeLogListener(log);
		}
	}

	@Test
	public void saveIsRefusedByTheRequiredAndReadOnlyAdvisors() throws Exception {
		addPreconditions("<precondition id=\"com.ibm.team.workitem.advisor.readOnlyAttributesByTypeAndState\">" //$NON-NLS-1$
				+ "<workflowProperties workItemType=\"defect\" stateId=\"new\"><property id=\"internalPriority\"/></workflowProperties></precondition>"); //$NON-NLS-1$
		open(6);
		IWorkItem workItem = ((WorkItemEditorInput) fEditor.getEditorInput()).getWorkingCopy().getWorkItem();
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		// A null severity breaks the sample's required rule, and work item 1's priority breaks the
		// read-only rule added above. So the save meets both advisors.
		workItem.setValue(client.findAttribute(workItem.getProjectArea(), IWorkItem.SEVERITY_PROPERTY, null), null);
		workItem.setValue(client.findAttribute(workItem.getProjectArea(), IWorkItem.PRIORITY_PROPERTY, null), workItem(1).getPriority());
		fEditor.doSave(new NullProgressMonitor());
		// A refused save leaves the editor dirty and the stored severity as it was.
		assertTrue(fEditor.isDirty());
		assertEquals("the severity is kept", workItem(6).getSeverity(), ((IWorkItem) ((TeamRepository) repository()).store().current(workItem.getItemId())).getSeverity()); //$NON-NLS-1$
		java.util.Set<String> messages = new java.util.HashSet<String>();
		for (org.eclipse.ui.forms.IMessage message : fEditor.getHeaderForm().getForm().getForm().getChildrenMessages())
			messages.add(message.getMessage());
		// Compared as sets, since the order of the messages is not part of the rule.
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("'Severity' is required.", "'Priority' is read only.")), messages); //$NON-NLS-1$ //$NON-NLS-2$
		// the header's link opens the view of the report, one row (severity, message) a problem
		org.eclipse.swt.widgets.Event enter = new org.eclipse.swt.widgets.Event();
		// A KeyDown carrying '\r' is the Enter the hyperlink acts on.
		enter.character = '\r';
		org.eclipse.jface.dialogs.ErrorDialog.AUTOMATED_MODE = true; // a view that can't be opened fails the test, not waits on its error dialog
		try {
			WorkItemEditorUITest.find(fEditor.getHeaderForm().getForm().getForm().getHead(), org.eclipse.ui.forms.widgets.Hyperlink.class, null).notifyListeners(org.eclipse.swt.SWT.KeyDown, enter);
		} finally {
			// The flag is static, so it is reset for whatever runs after.
			org.eclipse.jface.dialogs.ErrorDialog.AUTOMATED_MODE = false;
		}
		org.eclipse.ui.IViewPart advice = fPage.findView("com.ibm.team.process.operationAdviceView"); //$NON-NLS-1$
		assertTrue("the view of the report opens", advice != null); //$NON-NLS-1$
		try {
			org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) ((org.eclipse.jface.viewers.Viewer) advice.getSite().getSelectionProvider()).getControl();
			java.util.Set<String> rows = new java.util.HashSet<String>();
			// Column 0 holds the severity and column 1 the message.
			for (org.eclipse.swt.widgets.TableItem row : table.getItems())
				rows.add(row.getText(0) + " " + row.getText(1)); //$NON-NLS-1$
			assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("Error 'Severity' is required.", "Error 'Priority' is read only.")), rows); //$NON-NLS-1$ //$NON-NLS-2$
			// a later refused save replaces them
			workItem.setValue(client.findAttribute(workItem.getProjectArea(), IWorkItem.PRIORITY_PROPERTY, null), workItem(6).getPriority());
			fEditor.doSave(new NullProgressMonitor());
			// Polled until there is exactly one row, so the report of the first save must be gone.
			waitFor("the report of the later save", () -> table.getItemCount() == 1 && table.getItem(0).getText(1).equals("'Severity' is required.")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			fPage.hideView(advice);
		}
	}

	@Test
	public void validatorsOfTheProcessConfigurationGiveTheStatusOfAChange() throws Exception {
		open(4);
		// A one-element array, because the anonymous updater cannot assign a local variable.
		final IStatus[] shown = new IStatus[1];
		IPresentationUpdater updater = new AbstractPresentationUpdater() {
			@Override
			public void setStatus(IStatus status) {
				shown[0] = status;
			}
		};
		PresentationHandlerManager manager = (PresentationHandlerManager) fEditor.getAdapter(PresentationHandlerManager.class);
		// The descriptor ties the updater to the storyPoints attribute, so it receives the status
		// of that attribute's changes.
		manager.addPresentationUpdater(updater, new PresentationDescriptor("test", null, null, WorkItemAttributes.getPropertyIdentifier("storyPoints"), new java.util.HashMap<String, String>())); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			IWorkItem workItem = ((WorkItemEditorInput) fEditor.getEditorInput()).getWorkingCopy().getWorkItem();
			IAttribute storyPoints = ((IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class)).findAttribute(workItem.getProjectArea(), "storyPoints", null); //$NON-NLS-1$
			workItem.setValue(storyPoints, Integer.valueOf(500)); // the sample's range is 0 to 100
			waitFor("the status of the change", () -> shown[0] != null); //$NON-NLS-1$
			assertEquals(IStatus.ERROR, shown[0].getSeverity());
			assertEquals("Story points lie between 0 and 100.", shown[0].getMessage()); //$NON-NLS-1$
			workItem.setValue(storyPoints, Integer.valueOf(100));
			// 100 is the upper bound and is accepted, so the status turns OK.
			waitFor("the status of the next change", () -> shown[0].isOK()); //$NON-NLS-1$
		} finally {
			manager.removePresentationUpdater(updater);
		}
	}

	@Test
	public void historyListsEachSavedChangeAndTheRemoteChangesHoverShowsIt() throws Exception {
		// Kept as it was before the saves, for the hover and for putting the priority back.
		IWorkItem before = workItem(6);
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		IAttribute priority = client.findAttribute(before.getProjectArea(), IWorkItem.PRIORITY_PROPERTY, null);
		com.ibm.team.links.common.registry.IEndPointDescriptor related = com.ibm.team.links.common.registry.ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.relatedworkitem").getTargetEndPointDescriptor(); //$NON-NLS-1$
		IWorkItemHandle four = (IWorkItemHandle) workItem(4).getItemHandle();
		com.ibm.team.links.common.IReference toFour = com.ibm.team.workitem.rcp.ui.internal.util.Utils.createReference(four);
		// Saved in this order, the priority change is the newest history entry (row 0), and the
		// link's save is the one before it (row 1).
		save(client, 6, copy -> copy.getReferences().add(related, toFour)); // a link saved elsewhere
		setPriority(client, priority, workItem(1).getPriority(), "Raised for the release."); // a change saved elsewhere //$NON-NLS-1$
		try {
			open(6);
			fEditor.setActivePage("com.ibm.team.workitem.tab.history"); //$NON-NLS-1$
			org.eclipse.swt.widgets.Tree tree = WorkItemEditorUITest.find(fEditor.findPage("com.ibm.team.workitem.tab.history").getPartControl(), org.eclipse.swt.widgets.Tree.class, null); //$NON-NLS-1$
			// newest first: the change saved last
			waitFor("the history", () -> tree.getItemCount() > 1 && tree.getItem(0).getText().contains("Alice Adams: ")); //$NON-NLS-1$ //$NON-NLS-2$
			// After the wait, row 0 is headed by the saver's name and is the priority change with
			// its comment.
			org.eclipse.swt.widgets.TreeItem change = tree.getItem(0);
			// A change shows expanded. Its lines are compared below with their columns collapsed
			// to single spaces: "Priority   Medium\tHigh" becomes "Priority Medium High".
			assertTrue("a change shows its lines", change.getExpanded()); //$NON-NLS-1$
			// by display names and the values as the editor shows them, the new comment by its text, no line for what did not change
			assertEquals(java.util.Arrays.asList("Attribute Old Value New Value", "Comments Raised for the release.", "Priority Medium High"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					java.util.Arrays.stream(change.getItems()).map(line -> line.getText().trim().replaceAll("\\s+", " ")).collect(java.util.stream.Collectors.toList())); //$NON-NLS-1$ //$NON-NLS-2$
			// the hover of the remote changes since the state before
			Label banner = new Label(fEditor.getHeaderForm().getForm(), org.eclipse.swt.SWT.NONE);
			// mapElement answers with the work item as it was before both saves, whatever the
			// hover position.
			new com.ibm.team.workitem.ide.ui.internal.editor.part.RemoteChangesTooltipSupport(banner) {
				@Override
				protected Object mapElement(int x, int y) {
					return before;
				}
			};
			// The hover is triggered by hand; the wait below polls until its text holds the new
			// priority.
			banner.notifyListeners(org.eclipse.swt.SWT.MouseHover, new org.eclipse.swt.widgets.Event());
			waitFor("the hover", () -> banner.getToolTipText() != null && banner.getToolTipText().contains("High")); //$NON-NLS-1$ //$NON-NLS-2$
			// (?s) lets .* cross lines. The tooltip must have a first line starting with the
			// saver's name, then a line "Priority Medium High" with any spacing, then optionally
			// more lines.
			assertTrue(banner.getToolTipText(), banner.getToolTipText().matches("(?s)Alice Adams\\s.*\nPriority\\s+Medium\\s+High(\n.*)?")); //$NON-NLS-1$
			banner.dispose();
			// the link's save lists the link only with the link history
			String link = related.getDisplayName() + " 4: " + workItem(4).getHTMLSummary().getPlainText(); //$NON-NLS-1$
			// Reads row 1 anew on each call, so the wait below sees the rows as they are after the
			// button's change.
			java.util.function.Supplier<List<String>> linkSave = () -> java.util.Arrays.stream(tree.getItem(1).getItems()).map(line -> line.getText().trim().replaceAll("\\s+", " ")).collect(java.util.stream.Collectors.toList()); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(String.valueOf(linkSave.get()), linkSave.get().contains(link));
			org.eclipse.swt.widgets.Button include = WorkItemEditorUITest.find(fEditor.findPage("com.ibm.team.workitem.tab.history").getPartControl(), org.eclipse.swt.widgets.Button.class, //$NON-NLS-1$
					com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.HistoryPart_INCLUDE_LINK_HISTORY);
			include.setSelection(true);
			// setSelection fires no Selection event, so the event the part listens for is sent by
			// hand.
			include.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			waitFor("the link history", () -> tree.getItemCount() > 1 && linkSave.get().contains(link)); //$NON-NLS-1$
		} finally {
			setPriority(client, priority, before.getPriority(), null);
			// Removes the reference to work item 4 added above; get() throws when there is none.
			save(client, 6, copy -> copy.getReferences().remove(copy.getReferences().getReferences(related).stream().filter(r -> ((com.ibm.team.links.common.IItemReference) r).getReferencedItem().sameItemId(four)).findFirst().get()));
		}
	}

	private static void setPriority(IWorkItemClient client, IAttribute priority, Object value, String comment) throws Exception {
		// The comment, when given, is appended by the logged-in contributor in the same save as
		// the priority.
		save(client, 6, copy -> {
			copy.getWorkItem().setValue(priority, value);
			if (comment != null)
				copy.getWorkItem().getComments().append(copy.getWorkItem().getComments().createComment(repository().loggedInContributor(), com.ibm.team.foundation.common.text.XMLString.createFromPlainText(comment)));
		});
	}

	/** Makes the change on the work item with the id and saves it, as another client would. */
	private static void save(IWorkItemClient client, int id, java.util.function.Consumer<com.ibm.team.workitem.client.WorkItemWorkingCopy> change) throws Exception {
		IWorkItemHandle handle = (IWorkItemHandle) workItem(id).getItemHandle();
		// Disconnected in finally, also when the change or the save fails.
		client.getWorkItemWorkingCopyManager().connect(handle, IWorkItem.FULL_PROFILE, null);
		try {
			com.ibm.team.workitem.client.WorkItemWorkingCopy copy = client.getWorkItemWorkingCopyManager().getWorkingCopy(handle);
			change.accept(copy);
			// A save that is not OK fails the test at once.
			assertTrue(copy.save(null).isOK());
		} finally {
			client.getWorkItemWorkingCopyManager().disconnect(handle);
		}
	}

	@Test
	public void customTabShowsEveryCustomAttributeOfTheType() throws Exception {
		setSpecification(fSpecification.replace("<customAttribute id=\"customer\" name=\"Customer\" type=\"smallString\"/>", //$NON-NLS-1$
				"<customAttribute id=\"customer\" name=\"Customer\" type=\"smallString\"/><customAttribute id=\"notes\" name=\"Notes\" type=\"smallHtml\"/>" //$NON-NLS-1$
						+ "<customAttribute id=\"hours\" name=\"Hours\" type=\"decimal\"/>") //$NON-NLS-1$
				.replace("<section id=\"com.ibm.team.workitem.section.custom\">", "<section id=\"com.ibm.team.workitem.section.custom\">" //$NON-NLS-1$ //$NON-NLS-2$
						+ "<presentation attributeId=\"dueDate\" kind=\"com.ibm.team.workitem.kind.timestamp\" label=\"Due Date\"/>" //$NON-NLS-1$
						+ "<presentation attributeId=\"dueDate\" kind=\"com.ibm.team.workitem.kind.timestamp\" label=\"Due Day\"><property key=\"timestampMode\" value=\"datemode\"/></presentation>")); //$NON-NLS-1$
		// Kept so the due date can be put back and saved at the end.
		java.sql.Timestamp due = workItem(6).getDueDate();
		open(6); // a defect with no custom attribute value
		fEditor.setActivePage("com.ibm.team.workitem.tab.custom"); //$NON-NLS-1$
		Control custom = fEditor.findPage("com.ibm.team.workitem.tab.custom").getPartControl(); //$NON-NLS-1$
		// a date and time shows with no warning; one picked is saved (its text as the picker writes it)
		com.ibm.icu.text.DateFormat dateTime = com.ibm.icu.text.DateFormat.getDateTimeInstance(com.ibm.icu.text.DateFormat.MEDIUM, com.ibm.icu.text.DateFormat.SHORT);
		org.eclipse.swt.widgets.Text dueDate = WorkItemEditorUITest.find(field(custom, "Due Date"), org.eclipse.swt.widgets.Text.class, null); //$NON-NLS-1$
		assertEquals(dateTime.format(due), dueDate.getText());
		assertEquals("no warning", null, decoration(dueDate).getDescriptionText()); //$NON-NLS-1$
		java.sql.Timestamp picked = java.sql.Timestamp.valueOf("2026-03-20 14:30:00"); //$NON-NLS-1$
		// FocusOut is what makes the field take its text.
		dueDate.setText(dateTime.format(picked));
		dueDate.notifyListeners(org.eclipse.swt.SWT.FocusOut, new org.eclipse.swt.widgets.Event());
		assertTrue("the type's custom attribute", label(custom, "Customer:") != null); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue("the (small HTML) custom attribute just added to the type", label(custom, "Notes:") != null); //$NON-NLS-1$ //$NON-NLS-2$
		// a decimal never set shows its null value; one entered is saved and shown after reopening
		org.eclipse.swt.widgets.Text hours = WorkItemEditorUITest.find(field(custom, "Hours"), org.eclipse.swt.widgets.Text.class, null); //$NON-NLS-1$
		// A decimal never set shows "0".
		assertEquals("0", hours.getText()); //$NON-NLS-1$
		hours.setText("2.5"); //$NON-NLS-1$
		hours.notifyListeners(org.eclipse.swt.SWT.FocusOut, new org.eclipse.swt.widgets.Event());
		fEditor.doSave(new NullProgressMonitor());
		waitFor("the save", () -> !fEditor.isDirty()); //$NON-NLS-1$
		fPage.closeEditor(fEditor, false);
		open(6);
		fEditor.setActivePage("com.ibm.team.workitem.tab.custom"); //$NON-NLS-1$
		Control reopened = fEditor.findPage("com.ibm.team.workitem.tab.custom").getPartControl(); //$NON-NLS-1$
		assertEquals("2.5", WorkItemEditorUITest.find(field(reopened, "Hours"), org.eclipse.swt.widgets.Text.class, null).getText()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(picked, workItem(6).getDueDate());
		assertEquals(dateTime.format(picked), WorkItemEditorUITest.find(field(reopened, "Due Date"), org.eclipse.swt.widgets.Text.class, null).getText()); //$NON-NLS-1$
		// a date field shows the day and keeps the time of day of the date
		WorkItemEditorUITest.find(field(reopened, "Due Day"), org.eclipse.swt.widgets.Text.class, null).notifyListeners(org.eclipse.swt.SWT.FocusOut, new org.eclipse.swt.widgets.Event()); //$NON-NLS-1$
		assertTrue("the date is unchanged", !fEditor.isDirty()); //$NON-NLS-1$
		IWorkItem workItem = ((WorkItemEditorInput) fEditor.getEditorInput()).getWorkingCopy().getWorkItem();
		// an impossible date is stored as the field's (lenient) format reads it, from the text's start, never as no date
		org.eclipse.swt.widgets.Text dueDay = WorkItemEditorUITest.find(field(reopened, "Due Day"), org.eclipse.swt.widgets.Text.class, null); //$NON-NLS-1$
		// 2026 is no leap year, so a lenient day 30 of February runs two days past its 28 into
		// March: Mar 2. The date-only format stops reading before " at noon", so the time stored
		// is midnight.
		dueDay.setText("Feb 30, 2026 at noon"); //$NON-NLS-1$
		dueDay.notifyListeners(org.eclipse.swt.SWT.FocusOut, new org.eclipse.swt.widgets.Event());
		assertEquals(java.sql.Timestamp.valueOf("2026-03-02 00:00:00"), workItem.getDueDate()); //$NON-NLS-1$
		assertEquals("Mar 2, 2026", dueDay.getText()); //$NON-NLS-1$
		org.eclipse.swt.widgets.Text reopenedDueDate = WorkItemEditorUITest.find(field(reopened, "Due Date"), org.eclipse.swt.widgets.Text.class, null); //$NON-NLS-1$
		// Only the day in the text is swapped. The same overflow gives Mar 2, and the picked 14:30
		// stays in the text and in the value.
		reopenedDueDate.setText(dateTime.format(picked).replace("Mar 20", "Feb 30")); //$NON-NLS-1$ //$NON-NLS-2$
		reopenedDueDate.notifyListeners(org.eclipse.swt.SWT.FocusOut, new org.eclipse.swt.widgets.Event());
		assertEquals(java.sql.Timestamp.valueOf("2026-03-02 14:30:00"), workItem.getDueDate()); //$NON-NLS-1$
		// The due date is put back and saved so later tests see the sample's value.
		workItem.setValue(((IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class)).findAttribute(workItem.getProjectArea(), IWorkItem.DUE_DATE_PROPERTY, null), due);
		fEditor.doSave(new NullProgressMonitor());
		waitFor("the due date to be restored", () -> !fEditor.isDirty()); //$NON-NLS-1$
		// the attributes go with the configuration that declared them
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		// Looked up while the configuration still declares them, and deleted once it no longer
		// does.
		com.ibm.team.workitem.common.model.IAttributeHandle notes = client.findAttribute(workItem(6).getProjectArea(), "notes", null); //$NON-NLS-1$
		com.ibm.team.workitem.common.model.IAttributeHandle decimal = client.findAttribute(workItem(6).getProjectArea(), "hours", null); //$NON-NLS-1$
		setSpecification(fSpecification);
		((TeamRepository) repository()).store().delete(notes);
		((TeamRepository) repository()).store().delete(decimal);
	}

	@Test
	public void customTabShowsACheckboxWithoutLabelAndKeepsTheDateOnATimeThatIsNoNumber() throws Exception {
		setSpecification(fSpecification.replace("<customAttribute id=\"customer\" name=\"Customer\" type=\"smallString\"/>", //$NON-NLS-1$
				"<customAttribute id=\"customer\" name=\"Customer\" type=\"smallString\"/><customAttribute id=\"approved\" name=\"Approved\" type=\"boolean\"/>") //$NON-NLS-1$
				.replace("<section id=\"com.ibm.team.workitem.section.custom\">", "<section id=\"com.ibm.team.workitem.section.custom\">" //$NON-NLS-1$ //$NON-NLS-2$
						+ "<presentation attributeId=\"approved\" kind=\"com.ibm.team.workitem.kind.boolean\" label=\"Approved\"><property key=\"labelVisible\" value=\"false\"/></presentation>" //$NON-NLS-1$
						+ "<presentation attributeId=\"dueDate\" kind=\"com.ibm.team.workitem.kind.timestamp\" label=\"Due Date\"/>")); //$NON-NLS-1$
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		IAttribute approved = client.findAttribute(workItem(6).getProjectArea(), "approved", null); //$NON-NLS-1$
		// Stored by another copy before the editor opens, so the check box shows a stored value.
		save(client, 6, copy -> copy.getWorkItem().setValue(approved, Boolean.TRUE));
		try {
			open(6);
			fEditor.setActivePage("com.ibm.team.workitem.tab.custom"); //$NON-NLS-1$
			Control custom = fEditor.findPage("com.ibm.team.workitem.tab.custom").getPartControl(); //$NON-NLS-1$
			// a check box without its label shows the stored value
			org.eclipse.swt.widgets.Button check = (org.eclipse.swt.widgets.Button) WorkItemEditorUITest.find(custom,
					c -> c instanceof org.eclipse.swt.widgets.Button && (c.getStyle() & org.eclipse.swt.SWT.CHECK) != 0);
			assertTrue("the stored value", check.getSelection()); //$NON-NLS-1$
			// the picker's calendar closes on Enter with an hour that is no number, and the date stays
			Control dueDate = field(custom, "Due Date"); //$NON-NLS-1$
			String before = WorkItemEditorUITest.find(dueDate, org.eclipse.swt.widgets.Text.class, null).getText();
			org.eclipse.swt.widgets.Display display = dueDate.getDisplay();
			List<String> picked = new java.util.ArrayList<String>();
			// The assertions after the Selection below expect the picker to have opened and closed
			// by then. So the check is queued on the display first and runs while the picker is
			// open.
			display.timerExec(500, () -> {
				for (org.eclipse.swt.widgets.Shell shell : dueDate.getShell().getShells()) {
					Control calendar = WorkItemEditorUITest.find(shell, org.eclipse.swt.widgets.DateTime.class, null);
					if (calendar == null)
						continue;
					picked.add("open"); //$NON-NLS-1$
					// Clears every combo beside the first one found in the calendar's shell, which
					// leaves the time with no number in it.
					for (Control time : WorkItemEditorUITest.find(shell, org.eclipse.swt.widgets.Combo.class, null).getParent().getChildren())
						if (time instanceof org.eclipse.swt.widgets.Combo)
							((org.eclipse.swt.widgets.Combo) time).setText(""); //$NON-NLS-1$
					org.eclipse.swt.widgets.Event enter = new org.eclipse.swt.widgets.Event();
					enter.character = org.eclipse.swt.SWT.CR;
					try {
						calendar.notifyListeners(org.eclipse.swt.SWT.KeyUp, enter);
					} finally {
						// Disposes the shell when Enter did not close it, so the picker cannot
						// stay open and hold the test.
						if (!shell.isDisposed())
							shell.dispose();
					}
				}
			});
			// Item 0 of the field's toolbar opens the picker.
			WorkItemEditorUITest.find(dueDate, org.eclipse.swt.widgets.ToolBar.class, null).getItem(0).notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			// Exactly one shell with a calendar was found, so the Enter was really sent to the
			// picker.
			assertEquals("the picker was open", java.util.Arrays.asList("open"), picked); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(before, WorkItemEditorUITest.find(dueDate, org.eclipse.swt.widgets.Text.class, null).getText());
		} finally {
			// The value is cleared before the configuration drops the attribute; the attribute is
			// then deleted.
			save(client, 6, copy -> copy.getWorkItem().setValue(approved, null));
			setSpecification(fSpecification);
			((TeamRepository) repository()).store().delete(approved);
		}
	}

	@Test
	public void changingTheTypeLaysTheEditorOutForTheNewType() throws Exception {
		open(2); // a task
		IWorkItem workItem = ((WorkItemEditorInput) fEditor.getEditorInput()).getWorkingCopy().getWorkItem();
		// The type changes in the working copy only, as an edit in the editor would.
		workItem.setValue(((IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class)).findAttribute(workItem.getProjectArea(), IWorkItem.TYPE_PROPERTY, null), "story"); //$NON-NLS-1$
		waitFor("the layout of a story", () -> fEditor.findPage("com.ibm.team.workitem.tab.overview") != null //$NON-NLS-1$ //$NON-NLS-2$
				&& fEditor.findPage("com.ibm.team.workitem.tab.overview").getPartControl() != null //$NON-NLS-1$
				&& label(fEditor.findPage("com.ibm.team.workitem.tab.overview").getPartControl(), "Story Points:") != null); //$NON-NLS-1$ //$NON-NLS-2$
		// The working copy's own change must bring no message to the header.
		assertEquals("no banner for the editor's own change", null, fEditor.getHeaderForm().getForm().getForm().getMessage()); //$NON-NLS-1$
		fEditor.setActivePage("com.ibm.team.workitem.tab.custom"); //$NON-NLS-1$
		assertTrue("the Custom tab shows its page", label(fEditor.getActivePageInstance().getPartControl(), "Story Points:") != null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void findPotentialDuplicatesListsWhatTheQuickInformationCounts() throws Exception {
		Control overview = open(1);
		String searching = com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.Messages.PotentialDuplicatesQuickinformationEntry_SEARCHING_DUPLICATES;
		// Waits until the link exists and no job with the search's name remains, so the count read
		// is final.
		waitFor("the duplicates search", () -> duplicatesLink(overview) != null //$NON-NLS-1$
				&& java.util.Arrays.stream(org.eclipse.core.runtime.jobs.Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals(searching)));
		// The count is the number in parentheses in the link's text: "Potential Duplicates (3)"
		// gives 3. A text without one counts 0.
		java.util.regex.Matcher counted = java.util.regex.Pattern.compile("\\((\\d+)\\)").matcher(duplicatesLink(overview).getText()); //$NON-NLS-1$
		int quickInformation = counted.find() ? Integer.parseInt(counted.group(1)) : 0;
		// Runs every toolbar action whose text is that of Find Potential Duplicates.
		for (org.eclipse.jface.action.IContributionItem item : fEditor.getHeaderForm().getForm().getToolBarManager().getItems())
			if (item instanceof org.eclipse.jface.action.ActionContributionItem && com.ibm.team.workitem.ide.ui.internal.editor.part.Messages.FindDuplicatesAction_FIND_DUPLICATES
					.equals(((org.eclipse.jface.action.ActionContributionItem) item).getAction().getText()))
				((org.eclipse.jface.action.ActionContributionItem) item).getAction().runWithEvent(new org.eclipse.swt.widgets.Event());
		// The results view is taken as the active part, and its title must end with the same count
		// in parentheses.
		org.eclipse.ui.IWorkbenchPart results = fPage.getActivePart();
		try {
			assertTrue(results.getTitle(), results.getTitle().endsWith("(" + quickInformation + ")")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			fPage.hideView((org.eclipse.ui.IViewPart) results);
		}
	}

	@Test
	public void listKindsShowEachAddedAndRemovedValueAtOnceAndSaveIt() throws Exception {
		// Adds four list-typed custom attributes, the Platform enumeration with two literals, and
		// five presentations, two of them for the same Platforms attribute.
		setSpecification(fSpecification.replace("<customAttribute id=\"customer\" name=\"Customer\" type=\"smallString\"/>", "<customAttribute id=\"customer\" name=\"Customer\" type=\"smallString\"/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<customAttribute id=\"reviewers\" name=\"Reviewers\" type=\"contributorList\"/><customAttribute id=\"keywords\" name=\"Keywords\" type=\"stringList\"/>" //$NON-NLS-1$
				+ "<customAttribute id=\"platforms\" name=\"Platforms\" type=\"enumerationList$platform\"/><customAttribute id=\"platformChecked\" name=\"Platform Checked\" type=\"platform\"/>") //$NON-NLS-1$
				.replace("<configuration-data id=\"com.ibm.team.workitem.configuration.enumerations\">", "<configuration-data id=\"com.ibm.team.workitem.configuration.enumerations\">" //$NON-NLS-1$ //$NON-NLS-2$
						+ "<enumeration attributeTypeId=\"platform\" name=\"Platform\"><literal id=\"platform.linux\" name=\"Linux\"/><literal id=\"platform.mac\" name=\"Mac\"/></enumeration>") //$NON-NLS-1$
				.replace("<section id=\"com.ibm.team.workitem.section.custom\">", "<section id=\"com.ibm.team.workitem.section.custom\">" //$NON-NLS-1$ //$NON-NLS-2$
						+ "<presentation attributeId=\"reviewers\" kind=\"com.ibm.team.workitem.kind.itemList\" label=\"Reviewers\"/>" //$NON-NLS-1$
						+ "<presentation attributeId=\"keywords\" kind=\"com.ibm.team.workitem.kind.stringList\" label=\"Keywords\"/>" //$NON-NLS-1$
						+ "<presentation attributeId=\"platforms\" kind=\"com.ibm.team.workitem.kind.enumerationList\" label=\"Platforms\"/>" //$NON-NLS-1$
						+ "<presentation attributeId=\"platforms\" kind=\"com.ibm.team.workitem.kind.enumerationListPicker\" label=\"Platforms Picked\"/>" //$NON-NLS-1$
						+ "<presentation attributeId=\"platformChecked\" kind=\"com.ibm.team.workitem.kind.checkboxList\" label=\"Platform Checked\"/>")); //$NON-NLS-1$
		IWorkItemClient client = (IWorkItemClient) repository().getClientLibrary(IWorkItemClient.class);
		try {
			open(6); // a defect whose lists were never set
			fEditor.setActivePage("com.ibm.team.workitem.tab.custom"); //$NON-NLS-1$
			Control custom = fEditor.findPage("com.ibm.team.workitem.tab.custom").getPartControl(); //$NON-NLS-1$
			assertEquals("an unset string list is empty", 0, WorkItemEditorUITest.find(field(custom, "Keywords"), org.eclipse.swt.widgets.Table.class, null).getItemCount()); //$NON-NLS-1$ //$NON-NLS-2$
			// the enumeration list offers the literals of the enumeration its type names, also once its value set is loaded
			org.eclipse.swt.widgets.Table platforms = WorkItemEditorUITest.find(field(custom, "Platforms"), org.eclipse.swt.widgets.Table.class, null); //$NON-NLS-1$
			// Rows are counted only after the job loading each checked list's literals has ended.
			waitForValueSet("Platforms"); //$NON-NLS-1$
			waitForValueSet("Platform Checked"); //$NON-NLS-1$
			// The enumeration's two literals, in their declared order.
			assertEquals(2, platforms.getItemCount());
			assertEquals("Linux", platforms.getItem(0).getText()); //$NON-NLS-1$
			check(platforms, 0, true);
			// the picker kind of the same list adds and removes at once, in both kinds, after the checkbox kind wrote the list
			org.eclipse.swt.widgets.Table picked = WorkItemEditorUITest.find(field(custom, "Platforms Picked"), org.eclipse.swt.widgets.Table.class, null); //$NON-NLS-1$
			pickWhenShown("Mac"); //$NON-NLS-1$
			WorkItemEditorUITest.find(field(custom, "Platforms Picked"), org.eclipse.swt.widgets.Button.class, com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.GenericListAttributePart_ADD) //$NON-NLS-1$
					.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			// Linux checked in the checkbox kind plus Mac just picked: both kinds show the same
			// attribute value.
			assertEquals(2, picked.getItemCount());
			assertTrue("Mac checked at once", platforms.getItem(1).getChecked()); //$NON-NLS-1$
			// Row 0 is Linux. Removing it must uncheck it in the Platforms kind at once.
			picked.select(0);
			WorkItemEditorUITest.find(field(custom, "Platforms Picked"), org.eclipse.swt.widgets.Button.class, com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.GenericListAttributePart_REMOVE) //$NON-NLS-1$
					.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			assertEquals(java.util.Arrays.asList("Mac"), java.util.Arrays.stream(picked.getItems()).map(row -> row.getText()).collect(java.util.stream.Collectors.toList())); //$NON-NLS-1$
			assertFalse("Linux unchecked at once", platforms.getItem(0).getChecked()); //$NON-NLS-1$
			// the checkbox list of an enumeration: a literal checked shows at once in place of the one checked before
			org.eclipse.swt.widgets.Table platform = WorkItemEditorUITest.find(field(custom, "Platform Checked"), org.eclipse.swt.widgets.Table.class, null); //$NON-NLS-1$
			check(platform, 0, true);
			check(platform, 1, true);
			// Checking row 1 after row 0 leaves only row 1 checked: the single-valued attribute
			// holds one literal.
			assertEquals(java.util.Arrays.asList(false, true), java.util.Arrays.stream(platform.getItems()).map(row -> row.getChecked()).collect(java.util.stream.Collectors.toList()));
			fEditor.doSave(new NullProgressMonitor());
			waitFor("the save", () -> !fEditor.isDirty()); //$NON-NLS-1$
			// two users picked in the Item List: the list shows them at once, the editor turns dirty and Ctrl+S saves them
			final boolean[] dirtied = new boolean[1];
			// |= keeps the flag set once a dirty-state event came while the editor was dirty,
			// whatever events follow.
			fEditor.addPropertyListener((source, property) -> dirtied[0] |= property == org.eclipse.ui.IEditorPart.PROP_DIRTY && fEditor.isDirty());
			org.eclipse.swt.widgets.Table reviewers = WorkItemEditorUITest.find(field(custom, "Reviewers"), org.eclipse.swt.widgets.Table.class, null); //$NON-NLS-1$
			// The dialog lists users as "name (id)", while the list shows the name alone.
			pickWhenShown("Alice Adams (alice)", "Bob Brown (bob)"); //$NON-NLS-1$ //$NON-NLS-2$
			WorkItemEditorUITest.find(field(custom, "Reviewers"), org.eclipse.swt.widgets.Button.class, com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.GenericListAttributePart_ADD) //$NON-NLS-1$
					.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			assertEquals(java.util.Arrays.asList("Alice Adams", "Bob Brown"), java.util.Arrays.stream(reviewers.getItems()).map(row -> row.getText()).collect(java.util.stream.Collectors.toList())); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue("the editor tells it is dirty", dirtied[0]); //$NON-NLS-1$
			// FILE_SAVE is the command bound to Ctrl+S.
			fEditor.getSite().getService(org.eclipse.ui.handlers.IHandlerService.class).executeCommand(org.eclipse.ui.IWorkbenchCommandConstants.FILE_SAVE, null);
			waitFor("the save", () -> !fEditor.isDirty()); //$NON-NLS-1$
			// one removed: the row goes at once
			reviewers.select(0);
			// Reset, so the removal below must report the dirty state anew.
			dirtied[0] = false;
			// Removes the selected row 0, so the second user is what gets saved and shown after
			// reopening.
			WorkItemEditorUITest.find(field(custom, "Reviewers"), org.eclipse.swt.widgets.Button.class, com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.GenericListAttributePart_REMOVE) //$NON-NLS-1$
					.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			assertEquals(1, reviewers.getItemCount());
			assertTrue("the editor tells it is dirty", dirtied[0]); //$NON-NLS-1$
			fEditor.getSite().getService(org.eclipse.ui.handlers.IHandlerService.class).executeCommand(org.eclipse.ui.IWorkbenchCommandConstants.FILE_SAVE, null);
			waitFor("the save", () -> !fEditor.isDirty()); //$NON-NLS-1$
			fPage.closeEditor(fEditor, false);
			open(6);
			fEditor.setActivePage("com.ibm.team.workitem.tab.custom"); //$NON-NLS-1$
			Control reopened = fEditor.findPage("com.ibm.team.workitem.tab.custom").getPartControl(); //$NON-NLS-1$
			assertEquals("Bob Brown", WorkItemEditorUITest.find(field(reopened, "Reviewers"), org.eclipse.swt.widgets.Table.class, null).getItem(0).getText()); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(WorkItemEditorUITest.find(field(reopened, "Platforms"), org.eclipse.swt.widgets.Table.class, null).getItem(1).getChecked()); //$NON-NLS-1$
			assertEquals(1, WorkItemEditorUITest.find(field(reopened, "Platforms Picked"), org.eclipse.swt.widgets.Table.class, null).getItemCount()); //$NON-NLS-1$
			org.eclipse.swt.widgets.Table reopenedPlatform = WorkItemEditorUITest.find(field(reopened, "Platform Checked"), org.eclipse.swt.widgets.Table.class, null); //$NON-NLS-1$
			waitForValueSet("Platform Checked"); //$NON-NLS-1$
			assertTrue("the literal checked is saved", reopenedPlatform.getItem(1).getChecked()); //$NON-NLS-1$
			check(reopenedPlatform, 1, false);
			// Unchecking the only checked literal leaves the attribute null and the editor dirty.
			assertTrue("unchecked, the attribute has no value", fEditor.isDirty() && ((WorkItemEditorInput) fEditor.getEditorInput()).getWorkingCopy().getWorkItem().getValue(client.findAttribute(workItem(6).getProjectArea(), "platformChecked", null)) == null); //$NON-NLS-1$
			// Revert shows the stored rows, Refresh the stored rows with the kept changes, each once
			org.eclipse.swt.widgets.Table reopenedReviewers = WorkItemEditorUITest.find(field(reopened, "Reviewers"), org.eclipse.swt.widgets.Table.class, null); //$NON-NLS-1$
			org.eclipse.swt.widgets.Table reopenedPicked = WorkItemEditorUITest.find(field(reopened, "Platforms Picked"), org.eclipse.swt.widgets.Table.class, null); //$NON-NLS-1$
			// Revert comes first and brings back the stored rows. The Refresh pass then adds the
			// same values again, and they must stay beside the stored rows, each row once.
			for (boolean revert : new boolean[] { true, false }) {
				pickWhenShown("Alice Adams (alice)"); //$NON-NLS-1$
				WorkItemEditorUITest.find(field(reopened, "Reviewers"), org.eclipse.swt.widgets.Button.class, com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.GenericListAttributePart_ADD) //$NON-NLS-1$
						.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
				pickWhenShown("Linux"); //$NON-NLS-1$
				WorkItemEditorUITest.find(field(reopened, "Platforms Picked"), org.eclipse.swt.widgets.Button.class, com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.GenericListAttributePart_ADD) //$NON-NLS-1$
						.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
				if (revert) {
					// Queued before doRevert, which asks to discard the local changes; pressing OK
					// confirms.
					WorkItemEditorUITest.pressWhenShown(org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL); // "Discard all local changes?"
					fEditor.doRevert(new NullProgressMonitor());
					waitFor("the revert", () -> !fEditor.isDirty()); //$NON-NLS-1$
				} else
					fEditor.doRefresh(new NullProgressMonitor());
				assertEquals(revert ? java.util.Arrays.asList("Bob Brown") : java.util.Arrays.asList("Alice Adams", "Bob Brown"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						java.util.Arrays.stream(reopenedReviewers.getItems()).map(row -> row.getText()).collect(java.util.stream.Collectors.toList()));
				assertEquals(revert ? java.util.Arrays.asList("Mac") : java.util.Arrays.asList("Linux", "Mac"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						java.util.Arrays.stream(reopenedPicked.getItems()).map(row -> row.getText()).collect(java.util.stream.Collectors.toList()));
			}
			// A list changed in another working copy shows here only with Refresh, once, and not while unsaved
			org.eclipse.swt.widgets.Table keywords = WorkItemEditorUITest.find(field(reopened, "Keywords"), org.eclipse.swt.widgets.Table.class, null); //$NON-NLS-1$
			IAttribute keywordsAttribute = client.findAttribute(workItem(6).getProjectArea(), "keywords", null); //$NON-NLS-1$
			save(client, 6, copy -> {
				copy.getWorkItem().setValue(keywordsAttribute, java.util.Arrays.asList("second")); //$NON-NLS-1$
				// Runs before the other copy saves: a value merely set elsewhere must not reach
				// this editor.
				assertEquals("unsaved elsewhere", 0, keywords.getItemCount()); //$NON-NLS-1$
			});
			// Stored now, yet still absent here until this editor refreshes.
			assertEquals("stored elsewhere", 0, keywords.getItemCount()); //$NON-NLS-1$
			fEditor.doRefresh(new NullProgressMonitor());
			assertEquals(java.util.Arrays.asList("second"), java.util.Arrays.stream(keywords.getItems()).map(row -> row.getText()).collect(java.util.stream.Collectors.toList())); //$NON-NLS-1$
			// in an editor that only showed a list never stored, Refresh takes in the value stored elsewhere without asking to discard local changes
			fPage.closeEditor(fEditor, false);
			// This editor on work item 2 changes nothing locally before its Refresh.
			open(2);
			fEditor.setActivePage("com.ibm.team.workitem.tab.custom"); //$NON-NLS-1$
			org.eclipse.swt.widgets.Table shown = WorkItemEditorUITest.find(field(fEditor.findPage("com.ibm.team.workitem.tab.custom").getPartControl(), "Keywords"), org.eclipse.swt.widgets.Table.class, null); //$NON-NLS-1$ //$NON-NLS-2$
			// Stored by another copy after this editor opened.
			save(client, 2, copy -> copy.getWorkItem().setValue(keywordsAttribute, java.util.Arrays.asList("task"))); //$NON-NLS-1$
			final org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getCurrent();
			final String[] asked = new String[1];
			// A dialog titled for discarding local changes would wait for an answer. The timer
			// records and closes it, so the assertion below reports it instead of the test
			// hanging.
			display.timerExec(2000, () -> {
				for (org.eclipse.swt.widgets.Shell shell : display.getShells())
					if (Messages.WorkItemEditor_DISCARD_LOCAL_CHANGES.equals(shell.getText())) {
						asked[0] = shell.getText();
						shell.close();
					}
			});
			fEditor.doRefresh(new NullProgressMonitor());
			assertNull("no question", asked[0]); //$NON-NLS-1$
			assertEquals(java.util.Arrays.asList("task"), java.util.Arrays.stream(shown.getItems()).map(row -> row.getText()).collect(java.util.stream.Collectors.toList())); //$NON-NLS-1$
		} finally {
			// The handles are looked up while the configuration still declares the attributes,
			// then deleted once it is restored.
			com.ibm.team.workitem.common.model.IAttributeHandle[] added = { client.findAttribute(workItem(6).getProjectArea(), "reviewers", null), //$NON-NLS-1$
					client.findAttribute(workItem(6).getProjectArea(), "keywords", null), client.findAttribute(workItem(6).getProjectArea(), "platforms", null), //$NON-NLS-1$ //$NON-NLS-2$
					client.findAttribute(workItem(6).getProjectArea(), "platformChecked", null) }; //$NON-NLS-1$
			setSpecification(fSpecification);
			for (com.ibm.team.workitem.common.model.IAttributeHandle attribute : added)
				((TeamRepository) repository()).store().delete(attribute);
		}
	}

	/** Waits until the checked list with the label has loaded its value set. */
	private static void waitForValueSet(String label) throws Exception {
		// The job's name is the update message with the label bound in, which tells each list's
		// job apart.
		String loading = org.eclipse.osgi.util.NLS.bind(com.ibm.team.workitem.ide.ui.internal.editor.presentations.Messages.CheckedListAttributePart_ATTRIBUTE_UPDATE, label);
		waitFor("the value set of " + label, () -> java.util.Arrays.stream(org.eclipse.core.runtime.jobs.Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals(loading))); //$NON-NLS-1$
	}

	/** Checks or unchecks the row of the checked list as a click on its check box does. */
	private static void check(org.eclipse.swt.widgets.Table table, int row, boolean checked) {
		// setChecked sends no event. The Selection with detail CHECK and the item is what a click
		// on the check box delivers.
		table.getItem(row).setChecked(checked);
		org.eclipse.swt.widgets.Event check = new org.eclipse.swt.widgets.Event();
		check.item = table.getItem(row);
		check.detail = org.eclipse.swt.SWT.CHECK;
		table.notifyListeners(org.eclipse.swt.SWT.Selection, check);
	}

	/** Selects the rows with the texts in the next dialog that shows a table, and presses its OK. */
	private static void pickWhenShown(String... rows) {
		final org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getCurrent();
		// Queued before the dialog opens, because the button that opens it returns only once the
		// dialog is closed. It polls every 200 ms until a shell holding a JFace Dialog with a
		// table shows, and it acts on that first one only.
		display.timerExec(200, new Runnable() {
			public void run() {
				for (org.eclipse.swt.widgets.Shell shell : display.getShells()) {
					org.eclipse.swt.widgets.Table table = shell.getData() instanceof org.eclipse.jface.dialogs.Dialog ? WorkItemEditorUITest.find(shell, org.eclipse.swt.widgets.Table.class, null) : null;
					if (table != null) {
						// Table.select adds to the selection, so every listed text that has a row
						// is selected. A text with no row is skipped.
						for (org.eclipse.swt.widgets.TableItem row : table.getItems())
							if (java.util.Arrays.asList(rows).contains(row.getText()))
								table.select(table.indexOf(row));
						// The OK button is found by its text.
						WorkItemEditorUITest.find(shell, org.eclipse.swt.widgets.Button.class, "OK").notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event()); //$NON-NLS-1$
						return;
					}
				}
				// No dialog yet, so the check is queued again, and it keeps being queued until one
				// shows.
				display.timerExec(200, this);
			}
		});
	}

	/** The status decoration of the control (the one whose focus listener the control holds). */
	private static org.eclipse.jface.fieldassist.ControlDecoration decoration(Control control) throws Exception {
		for (org.eclipse.swt.widgets.Listener listener : control.getListeners(org.eclipse.swt.SWT.FocusIn)) {
			// SWT wraps typed listeners in a TypedListener. Unwrapping reaches the listener object
			// whose class can be checked.
			Object focusListener = listener instanceof org.eclipse.swt.widgets.TypedListener ? ((org.eclipse.swt.widgets.TypedListener) listener).getEventListener() : listener;
			if (focusListener.getClass().getEnclosingClass() == org.eclipse.jface.fieldassist.ControlDecoration.class) {
				// The listener is an inner class of ControlDecoration, and its field this$0 refers
				// to its enclosing instance. That instance is the decoration that owns the
				// listener. The field is not public, hence setAccessible.
				java.lang.reflect.Field decoration = focusListener.getClass().getDeclaredField("this$0"); //$NON-NLS-1$
				decoration.setAccessible(true);
				return (org.eclipse.jface.fieldassist.ControlDecoration) decoration.get(focusListener);
			}
		}
		// A control without a status decoration fails the test here.
		throw new AssertionError("no status decoration"); //$NON-NLS-1$
	}

	private static org.eclipse.ui.forms.widgets.Hyperlink duplicatesLink(Control control) {
		return (org.eclipse.ui.forms.widgets.Hyperlink) WorkItemEditorUITest.find(control, c -> c instanceof org.eclipse.ui.forms.widgets.Hyperlink
				&& ((org.eclipse.ui.forms.widgets.Hyperlink) c).getText().startsWith("Potential Duplicates")); // the title of the entry in the sample //$NON-NLS-1$
	}
}
