/*
 * Builds a new work item from a JUnit test case chosen in a structured selection.
 * initializeWorkItem runs the inherited setup first. When the first selected element is a test
 * case, it then sets the summary, and an empty description, from the test's class and method
 * names, and links the test method as a related artifact. extractContent returns that test's
 * failure trace text, or null.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.java.JavaElementHyperlinkHandler;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.junit.model.ITestCaseElement;
import org.eclipse.jdt.junit.model.ITestElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CreateWorkItemFromTest extends CreateWorkItemAction {

	public CreateWorkItemFromTest() {
		super();
	}

	public CreateWorkItemFromTest(boolean searchOnly) {
		super(searchOnly);
	}

	/**
	 * Handles initialization from test case element: sets summary and add
	 * reference
	 * 
	 * @param workingCopy
	 * @param selection
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	protected void initializeWorkItem(WorkItemWorkingCopy workingCopy, ISelection selection, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// The inherited step runs first, so the summary set below replaces any summary set there,
		// while a non-empty description from there is kept.
		super.initializeWorkItem(workingCopy, selection, monitor);

		ITestCaseElement testCaseElement = getTestCaseElement(selection);
		if (testCaseElement == null) {
			return;
		}

		IWorkItem wi = workingCopy.getWorkItem();
		// NLS.bind puts the test class name into slot {0} of the message and the method name into
		// slot {1}; the plain text is then wrapped as an XMLString.
		XMLString summary = XMLString.createFromPlainText(NLS.bind(Messages.CreateWorkItemFromTest_TEST_FAILED,
				new Object[] { testCaseElement.getTestClassName(), testCaseElement.getTestMethodName() }));
		wi.setHTMLSummary(summary);
		// The description is copied from the summary only when its plain text is empty, so
		// existing text is not overwritten.
		if (wi.getHTMLDescription().getPlainText().length() == 0) {
			wi.setHTMLDescription(summary);
		}

		addLink(workingCopy, testCaseElement);
	}

	/**
	 * Extract the failure trace
	 * 
	 */
	protected String extractContent(ISelection selection) {

		ITestCaseElement testCaseElement = getTestCaseElement(selection);
		if (testCaseElement == null) {
			return null;
		}

		// The test case may carry no failure trace; the result is then null, the same as for a
		// selection that is not a test.
		ITestElement.FailureTrace failureTrace = testCaseElement.getFailureTrace();
		if (failureTrace == null) {
			return null;
		}
		return failureTrace.getTrace();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.workitem.ide.ui.internal.integration.CreateWorkItemAction#updateEnablement(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	protected void updateEnablement(IAction action, ISelection selection) {
		// Enabled for every selection; initializeWorkItem and extractContent cope with non-test
		// selections by returning early.
		action.setEnabled(true);
	}

	/**
	 * Only the first element of a structured selection counts, so with several tests selected the
	 * rest are ignored; any other selection yields null.
	 */
	private ITestCaseElement getTestCaseElement(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection treeSelection = (IStructuredSelection) selection;
			Object element = treeSelection.getFirstElement();
			if (element instanceof ITestCaseElement) {
				return (ITestCaseElement) element;
			}
		}
		return null;
	}

	private void addLink(WorkItemWorkingCopy workingCopy, ITestCaseElement testCaseElement)
			throws TeamRepositoryException {
		String testMethod = testCaseElement.getTestMethodName();
		String testClass = testCaseElement.getTestClassName();

		java.net.URI testURI = JavaElementHyperlinkHandler.createURI(testClass, testMethod, null/* range */);

		String linkName = NLS.bind(Messages.CreateWorkItemFromTest_METHOD_NAME, new Object[] { testClass, testMethod });
		final IReference reference = IReferenceFactory.INSTANCE.createReferenceFromURI(testURI, linkName);

		// Added under the related-artifact end point, next to any references already on the
		// working copy.
		workingCopy.getReferences().add(WorkItemEndPoints.RELATED_ARTIFACT, reference);
	}

}
