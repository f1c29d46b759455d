/*
 * Content assist proposals come from WorkItemProcessProposalProvider for the first project area of
 * the stub repository. Each test describes the cursor position by namespace, element, attribute
 * and an optional document. The proposals are reduced to their value strings and compared. The
 * value offset and length are always zero, and there is no containing configuration element.
 */
package com.ibm.team.workitem.ide.ui.internal.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.ide.ui.IProcessCompletionProposal;
import com.ibm.team.process.ide.ui.IProcessProposalContext;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.BeforeClass;
import org.junit.Test;

import team.platform.stubs.internal.ProjectArea;
import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Content assist for work item elements of the process specification source of the
 * sample project area (stubs/data/sample.xml).
 */
public class WorkItemProcessProposalProviderTest {

	/**
	 * Loaded once before all tests and shared by them.
	 */
	private static ProjectArea fProjectArea;

	@BeforeClass
	public static void loadRepository() {
		// The sample data is used only when no data property is set already.
		if (System.getProperty(TeamRepositoryData.DATA_PROPERTY) == null)
			System.setProperty(TeamRepositoryData.DATA_PROPERTY, "stubs/data/sample.xml"); //$NON-NLS-1$
		TeamRepository repository = TeamRepositoryData.getRepositories().get(0);
		// Takes the first stored project area and casts it to the stub type, so the tests can read
		// its process specification source.
		fProjectArea = (ProjectArea) repository.store().all(IProjectArea.ITEM_TYPE).get(0);
	}

	/**
	 * The namespace, element and attribute together decide which kind of value is proposed. The
	 * document may be null where the provider needs no source.
	 */
	private static List<String> propose(final String namespace, final String element, final String attribute, final IDocument document) {
		IProcessProposalContext context = new IProcessProposalContext() {
			public String namespaceURI() {
				return namespace;
			}

			public String getElement() {
				return element;
			}

			public String getAttribute() {
				return attribute;
			}

			public Object getContainingConfigurationElement() {
				return null;
			}

			public IDocument getDocument() {
				return document;
			}

			public int getValueOffset() {
				return 0;
			}

			public int getValueLength() {
				return 0;
			}
		};
		List<String> values = new ArrayList<String>();
		for (IProcessCompletionProposal proposal : new WorkItemProcessProposalProvider().computeProposals(fProjectArea, context, new NullProgressMonitor()))
			values.add(proposal.getValue());
		return values;
	}

	@Test
	public void workItemTypesAreProposedWhereATypeIsWritten() {
		List<String> types = propose("http://com.ibm.team.workitem.editor/workitemTypeEditorIdBinding", "workitemTypeEditorIdBinding", "workitemType", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(types.toString(), types.contains("defect") && types.contains("task") && types.contains("story")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Exactly three values, so nothing but the three work item types of the sample is
		// proposed.
		assertEquals(3, types.size());
	}

	@Test
	public void customAttributeTypesIncludeTheEnumerationsOfTheDocument() {
		// The specification source becomes the document, so enumerations declared in it (priority,
		// severity) are proposed next to built-in types such as smallString.
		Document source = new Document(fProjectArea.getProcessSpecification());
		List<String> types = propose("http://com.ibm.team.workitem/workitemTypes", "customAttribute", "type", source); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(types.toString(), types.contains("priority") && types.contains("severity")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(types.toString(), types.contains("smallString")); //$NON-NLS-1$
		// The list size must equal the set size, so no value is proposed twice, even when it is
		// both declared in the document and known otherwise.
		assertEquals(types.size(), new java.util.HashSet<String>(types).size());
	}

	@Test
	public void requiredPropertiesAreProposedWithoutAProcessArea() {
		List<String> ids = propose("http://com.ibm.team.workitem/requiredProperties", "property", "id", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The owner property id must be among the proposed required properties.
		assertTrue(ids.contains(IWorkItem.OWNER_PROPERTY));
		// an element it knows nothing about gets nothing
		assertEquals(0, propose("http://example.org/other", "property", "id", null).size()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
