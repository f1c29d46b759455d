package com.ibm.team.workitem.ide.ui.internal.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.calm.foundation.rcp.ui.linking.CALMResourcePickerDialog;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.ide.ui.internal.editor.links.AddLinkAction;
import com.ibm.team.workitem.rcp.ui.LightWeightWorkItemCreationDialog;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * In the started IDE: a link to a change request of another tool is added as
 * the Links tab's Add does; the linking dialog offers this repository's item pickers for the OSLC types that
 * the process binds to work item types, and the creation picker's lightweight form makes the
 * link's target, a work item of the bound type.
 */
public class OSLCItemPickersUITest {

	@Test
	public void aChangeRequestLinkIsMadeInTheLightweightFormOfTheBoundType() throws Exception {
		// The first workbench window's active page is where the Links tab's Add would open its
		// dialogs.
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		// the input of the work item editor, as its Links tab has it
		final WorkItemEditorInput input = (WorkItemEditorInput) org.eclipse.core.runtime.Platform.getAdapterManager().loadAdapter(WorkItemEditorUITest.workItem(2).getItemHandle(), org.eclipse.ui.IEditorInput.class.getName());
		input.getWorkingCopy(null);
		// Every acquire is matched by the release in finally, so a failing assertion still frees
		// the input.
		input.acquire();
		// Stays null unless the linked work item was found, so finally deletes only a work item
		// this test made.
		IWorkItemHandle created = null;
		try {
			WorkItemEditorInputProvider provider = new WorkItemEditorInputProvider();
			provider.setInput(input);
			// The same end point is used to add the link and to read it back, so both must come
			// from this one descriptor.
			final IEndPointDescriptor endPoint = CALMLinkTypeInformationRegistry.getAllLinkTypeInformations(IWorkItem.ITEM_TYPE).get(0).getItemLinkType().getTargetEndPointDescriptor();
			AddLinkAction add = new AddLinkAction(page, provider, endPoint);
			assertTrue(add.isEnabled());

			// the OSLC type task (bound to the task type) and its creation picker; the form saves with OK
			final Display display = Display.getCurrent();
			// The dialog driver gives up 30 s from here.
			final long end = System.currentTimeMillis() + 30000;
			// The driver runs from the timer because add.run() opens modal dialogs and returns
			// only once they close, so ticks fire inside their event loop.
			display.timerExec(200, new Runnable() {
				// The picker is handled once; it stays open under the creation form, and a second
				// pass would pick the type and open another form.
				private boolean fPicked;

				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell.isDisposed())
							continue;
						if (shell.getData() instanceof CALMResourcePickerDialog && !fPicked) {
							fPicked = true;
							org.eclipse.swt.widgets.Combo type = WorkItemEditorUITest.find(shell, org.eclipse.swt.widgets.Combo.class, null);
							type.select(type.indexOf("task")); //$NON-NLS-1$
							// Rescheduled before the click: if the click opens a modal form,
							// notifyListeners returns only when it closes, so this tick must
							// already be queued to press its OK.
							display.timerExec(200, this);
							WorkItemEditorUITest.find(shell, Button.class, "Create Work Item...").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
							return;
						}
						Button ok = shell.getData() instanceof LightWeightWorkItemCreationDialog ? WorkItemEditorUITest.find(shell, Button.class, IDialogConstants.OK_LABEL) : null;
						// OK is pressed only once the form enables it; no tick is queued after
						// that.
						if (ok != null && ok.isEnabled()) {
							ok.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
					// Past the deadline the dialogs are closed so add.run() returns and the
					// assertions below fail.
					if (System.currentTimeMillis() < end)
						display.timerExec(200, this);
					else // the test fails instead of waiting on the dialogs
						for (Shell shell : display.getShells())
							if (shell.getData() instanceof LightWeightWorkItemCreationDialog || shell.getData() instanceof CALMResourcePickerDialog)
								((org.eclipse.jface.window.Window) shell.getData()).close();
				}
			});
			add.run();

			// The link can land in the working copy after the dialogs close, so it is waited for.
			WorkItemEditorUITest.waitFor("the link", () -> !input.getWorkingCopy().getReferences().getReferences(endPoint).isEmpty()); //$NON-NLS-1$
			List<IReference> links = input.getWorkingCopy().getReferences().getReferences(endPoint);
			assertEquals(1, links.size());
			String repositoryURI = ((IAuditableCommon) WorkItemEditorUITest.repository().getClientLibrary(IAuditableCommon.class)).getPublicRepositoryURI();
			IWorkItem target = null;
			// The target is the stored work item whose absolute URI equals the link's URI; if none
			// matches, target stays null and the next step throws.
			for (IWorkItem w : ((com.ibm.team.repository.client.internal.TeamRepository) WorkItemEditorUITest.repository()).store().<IWorkItem> all(IWorkItem.ITEM_TYPE))
				if (Location.namedLocation(w, repositoryURI).toAbsoluteUri().equals(((IURIReference) links.get(0)).getURI()))
					target = (IWorkItem) ((com.ibm.team.repository.client.internal.TeamRepository) WorkItemEditorUITest.repository()).store().current(w.getItemId());
			created = (IWorkItemHandle) target.getItemHandle();
			assertEquals("task", target.getWorkItemType()); //$NON-NLS-1$
		} finally {
			// Released before deleting the work item the form made.
			input.release();
			if (created != null)
				((IWorkItemClient) WorkItemEditorUITest.repository().getClientLibrary(IWorkItemClient.class)).deleteWorkItems(Arrays.asList(created), null);
		}
	}
}
