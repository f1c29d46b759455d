package com.ibm.team.workitem.ide.ui.internal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.BeforeClass;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Subscribing and unsubscribing the logged-in user (alice in stubs/data/sample.xml) to
 * the selected work items, saved in the repository.
 */
public class SubscriptionActionsTest {

	private static TeamRepository fRepository;

	@BeforeClass
	public static void loadRepository() {
		// The sample data file is used only when no data file is set already, so a run can choose
		// another one.
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		fRepository = TeamRepositoryData.getRepositories().get(0);
	}

	private static IWorkItem current(int id) throws Exception {
		// The item is resolved anew on every call, so the latest stored state is read.
		return (IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(fRepository, id), null);
	}

	/** Runs the action on the work item and waits until its background save stored a new state. */
	private static IWorkItem runOn(AbstractSubscriptionWorkItemAction action, int id) throws Exception {
		IWorkItem before = current(id);
		// a selection may hold other objects: they are left out
		action.selectionChanged(null, new StructuredSelection(new Object[] { "not a work item", before })); //$NON-NLS-1$
		// The action argument is only a placeholder Action with no behavior.
		action.run(new Action() {
		});
		// Polls for up to 100 × 50 ms, about 5 s, until the state id changes. When no save
		// happens, it returns the unchanged item after the full wait.
		for (int i = 0; i < 100 && current(id).getStateId().equals(before.getStateId()); i++)
			Thread.sleep(50);
		return current(id);
	}

	@Test
	public void subscribeAddsTheUserOnceAndUnsubscribeRemovesIt() throws Exception {
		// The count is taken first, so the test holds however many subscribers the sample gives
		// the item.
		int before = current(2).getSubscriptions().getContents().length;

		IWorkItem subscribed = runOn(new SubscribeToWorkItemAction(), 2);
		assertTrue(subscribed.getSubscriptions().contains(fRepository.loggedInContributor()));
		// The count grows by exactly one, so the user was added once.
		assertEquals(before + 1, subscribed.getSubscriptions().getContents().length);

		IWorkItem unsubscribed = runOn(new UnSubscribeToWorkItemAction(), 2);
		assertFalse(unsubscribed.getSubscriptions().contains(fRepository.loggedInContributor()));
		assertEquals(before, unsubscribed.getSubscriptions().getContents().length);

		// unsubscribing again changes nothing: no new state is stored
		assertEquals(unsubscribed.getStateId(), runOn(new UnSubscribeToWorkItemAction(), 2).getStateId());
	}
}
