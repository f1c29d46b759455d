/*
 * Exercises the link actions on a live working copy of work item 1 from the sample repository.
 * Before each test the working-copy manager is connected to the work item and its working copy is
 * kept in a field, and after each test it is disconnected, so connect and disconnect stay paired.
 * End points are looked up by link type id in the registry. The linked helper searches an end
 * point's references for an item reference to a given work item. The selecting helper builds a
 * selection provider whose input is the working copy and whose selection is the given elements,
 * and OpenLinkAction and DeleteLinkAction are built from it.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import team.platform.stubs.internal.TeamRepositoryData;

/** The link actions add links to a work item's working copy, and open and delete the selected ones. */
public class LinkActionsTest {

	/**
	 * Prefix of the link type ids; endPoint appends a short type name such as "relatedworkitem".
	 */
	private static final String L = "com.ibm.team.workitem.linktype."; //$NON-NLS-1$

	private ITeamRepository fRepository;
	private IWorkItemWorkingCopyManager fManager;
	private IWorkItemHandle fWorkItem;
	private WorkItemWorkingCopy fWorkingCopy;

	@Before
	public void connect() throws Exception {
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		fRepository = TeamRepositoryData.getRepositories().get(0);
		fManager = ((IWorkItemClient) fRepository.getClientLibrary(IWorkItemClient.class)).getWorkItemWorkingCopyManager();
		fWorkItem = workItem(1);
		// connect must come before getWorkingCopy, which asks for the working copy the connection
		// made.
		fManager.connect(fWorkItem, IWorkItem.FULL_PROFILE, null);
		fWorkingCopy = fManager.getWorkingCopy(fWorkItem);
	}

	@After
	public void disconnect() {
		fManager.disconnect(fWorkItem);
	}

	private IWorkItemHandle workItem(int id) throws Exception {
		return (IWorkItemHandle) ((IWorkItem) URIService.resolveObject(URIService.createWorkItemURI(fRepository, id), null)).getItemHandle();
	}

	private static IEndPointDescriptor endPoint(String type, boolean target) {
		// The target descriptor when target is true, otherwise the source descriptor of the same
		// link type.
		return target ? ILinkTypeRegistry.INSTANCE.getLinkType(L + type).getTargetEndPointDescriptor() : ILinkTypeRegistry.INSTANCE.getLinkType(L + type).getSourceEndPointDescriptor();
	}

	private boolean linked(IEndPointDescriptor endPoint, IWorkItemHandle target) {
		// Only item references are compared, by item id; URI references at the end point are
		// skipped.
		for (IReference reference : fWorkingCopy.getReferences().getReferences(endPoint))
			if (reference.isItemReference() && ((IItemReference) reference).getReferencedItem().sameItemId(target))
				return true;
		return false;
	}

	private IInputSelectionProvider selecting(final Object... elements) {
		return new IInputSelectionProvider() {
			// The input is the working copy, which the actions read or edit.
			public Object getInput() {
				return fWorkingCopy;
			}

			public ISelection getSelection() {
				return new StructuredSelection(elements);
			}

			// Selection and listener methods do nothing: the selection is fixed when the provider
			// is made.
			public void setSelection(ISelection selection) {
			}

			public void addSelectionChangedListener(ISelectionChangedListener listener) {
			}

			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			}
		};
	}

	@Test
	public void addingLinksToAnEndPoint() throws Exception {
		IEndPointDescriptor related = endPoint("relatedworkitem", true); //$NON-NLS-1$
		IWorkItemHandle four = workItem(4);
		AddLinkToEndPointAction add = new AddLinkToEndPointAction(fWorkingCopy, related, "Related", four); //$NON-NLS-1$
		assertTrue(add.isEnabled());

		// The count is taken before two runs, so the later check for exactly one more reference
		// shows the duplicate was not added.
		int before = fWorkingCopy.getReferences().getReferences(related).size();
		add.run();
		add.run(); // a link that is there already is not added again
		assertTrue(linked(related, four));
		assertEquals(before + 1, fWorkingCopy.getReferences().getReferences(related).size());
		// Adding a link marks the working copy dirty, so it would need saving.
		assertTrue(fWorkingCopy.isDirty());

		// a single valued end point keeps only the last work item set
		IEndPointDescriptor parent = endPoint("parentworkitem", true); //$NON-NLS-1$
		// Work item 2 is set as parent first and work item 3 after it; the single-valued end point
		// must then hold only work item 3.
		new AddLinkToEndPointAction(fWorkingCopy, parent, "Parent", workItem(2)).run(); //$NON-NLS-1$
		new AddLinkToEndPointAction(fWorkingCopy, parent, "Parent", workItem(3)).run(); //$NON-NLS-1$
		List<IReference> parents = fWorkingCopy.getReferences().getReferences(parent);
		assertEquals(1, parents.size());
		assertTrue(linked(parent, workItem(3)));
	}

	@Test
	public void openAndDeleteTheSelectedLinks() throws Exception {
		IEndPointDescriptor related = endPoint("relatedworkitem", true); //$NON-NLS-1$
		// Relies on work item 1 in the sample data already having a related link; get(0) fails
		// when there is none.
		IReference stored = fWorkingCopy.getReferences().getReferences(related).get(0);

		assertTrue(new OpenLinkAction(selecting(stored)).isEnabled());
		// An empty selection disables opening, and so does a selection that mixes a reference with
		// something else.
		assertFalse(new OpenLinkAction(selecting()).isEnabled());
		assertFalse(new OpenLinkAction(selecting(stored, "text")).isEnabled()); //$NON-NLS-1$

		// A selection without any reference leaves deleting disabled.
		assertFalse(new DeleteLinkAction(selecting("text"), null).isEnabled()); //$NON-NLS-1$
		DeleteLinkAction delete = new DeleteLinkAction(selecting(stored), null);
		assertTrue(delete.isEnabled());
		delete.run();
		// Deleting removes the selected reference from the working copy's references at that end
		// point.
		assertFalse(fWorkingCopy.getReferences().getReferences(related).contains(stored));
	}
}
