package com.ibm.team.workitem.ide.ui.internal.editor.lightweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Runs in the IDE: the plug-in adapts a creation context to its lightweight creator,
 * which prepares a new work item of the project area with the context's values and shows a form
 * for it; nothing is created before a save, which makes the work item.
 */
public class LightweightUITest {

	@Test
	public void creatorPreparesAWorkItemAndShowsItsForm() throws Exception {
		ITeamRepository repository = TeamRepositoryData.getRepositories().get(0);
		IWorkItem sample = (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(repository, 1), null);
		LightweightWorkItemCreationContext context = new LightweightWorkItemCreationContext(sample.getProjectArea());
		context.setSummary("Made in the lightweight form"); //$NON-NLS-1$
		// The adapter is looked up by class name through loadAdapter, so the plug-in that supplies
		// it is loaded if needed.
		ILightWeightWorkItemCreator creator = (ILightWeightWorkItemCreator) Platform.getAdapterManager().loadAdapter(context,
				ILightWeightWorkItemCreator.class.getName());
		assertTrue(String.valueOf(creator), creator instanceof NewLightWeightWorkItemCreator);
		// A one element array because the lambda cannot assign a local variable.
		final IStatus[] validation = new IStatus[1];
		creator.setValidationListener(status -> validation[0] = status);
		IStatus init = creator.init(context, new NullProgressMonitor());
		assertTrue(init.toString(), init.isOK());
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			Control content = creator.createContent(shell);
			assertNotNull(content);
			assertFalse(content.isDisposed());
			// not saved: there is no created work item to ask for yet
			try {
				creator.getCreatedWorkItem();
				fail("a created work item before the save"); //$NON-NLS-1$
			} catch (IllegalStateException expected) {
				// the form has not saved
			}
			final IStatus[] saved = new IStatus[1];
			// The save runs on another thread while this UI thread dispatches events until the
			// result arrives, so a save that needs the display is not blocked.
			new Thread(() -> saved[0] = creator.save(new NullProgressMonitor())).start(); // as the form's dialog saves: off the UI thread
			while (saved[0] == null)
				if (!shell.getDisplay().readAndDispatch())
					Thread.sleep(10);
			assertTrue(saved[0].toString(), saved[0].isOK());
		} finally {
			shell.dispose();
		}
		// The saved work item is fetched before the delete, which keeps test runs from leaving
		// work items behind.
		IWorkItem created = ((IAuditableClient) repository.getClientLibrary(IAuditableClient.class)).fetchCurrentAuditable(creator.getCreatedWorkItem(), IWorkItem.FULL_PROFILE, null);
		((IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class)).deleteWorkItems(Arrays.asList(creator.getCreatedWorkItem()), null);
		assertEquals("Made in the lightweight form", created.getHTMLSummary().getPlainText()); //$NON-NLS-1$
	}
}
