package com.ibm.team.workitem.ide.ui.internal.editor.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;

import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * Runs in the IDE: the plug-in's template context types and templates come from its
 * plugin.xml, content assist in a work item text proposes the templates whose names start with
 * the word before the caret (those of the context types it extends too), and the Templates
 * preference page shows them.
 */
public class TemplatesUITest {

	private static final String PAGE_ID = "com.ibm.team.workitem.ide.ui.templatesPage"; //$NON-NLS-1$

	@Test
	public void contextTypesAndTemplatesAreContributed() {
		WorkItemTemplateManager manager = WorkItemTemplateManager.getDefault();
		assertTrue(manager.getContextType(AllContextType.ID_ALL) instanceof AllContextType);
		HierarchicalContextType workItem = (HierarchicalContextType) manager.getContextType(WorkItemContextType.ID_WORKITEM_EDITOR);
		// The work item context extends the ALL context, so its proposals include the ALL
		// templates too.
		assertEquals(AllContextType.ID_ALL, workItem.getSuperContextId());
		boolean steps = false;
		for (Template template : manager.getTemplates(WorkItemContextType.ID_WORKITEM_EDITOR))
			steps |= "steps".equals(template.getName()); //$NON-NLS-1$
		assertTrue(steps);
	}

	@Test
	public void contentAssistProposesAndInsertsTemplates() {
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			TextViewer viewer = new TextViewer(shell, SWT.MULTI);
			// The caret is at the document end, so the word before it is "st".
			Document document = new Document("Found it. st"); //$NON-NLS-1$
			viewer.setDocument(document);
			TemplateProposalComputer computer = new TemplateProposalComputer(WorkItemContextType.ID_WORKITEM_EDITOR);
			List<ICompletionProposal> proposals = computer.computeCompletionProposals(new ContentAssistContext(viewer, document.getLength()));
			ICompletionProposal steps = null;
			for (ICompletionProposal proposal : proposals) {
				// Matching ignores case: every proposal's display string starts with "st" once
				// lowercased.
				assertTrue(proposal.getDisplayString(), proposal.getDisplayString().toLowerCase().startsWith("st")); //$NON-NLS-1$
				if (proposal.getDisplayString().startsWith("steps")) //$NON-NLS-1$
					steps = proposal;
			}
			assertNotNull(proposals.toString(), steps);
			// a template proposal is applied through its viewer (apply(IDocument) does nothing)
			((ICompletionProposalExtension2) steps).apply(viewer, (char) 0, 0, document.getLength());
			// The "st" before the caret is replaced by the template, and the text before it is
			// kept.
			assertTrue(document.get(), document.get().startsWith("Found it. Steps to reproduce:")); //$NON-NLS-1$
			// At offset 5 the word before the caret is "Found", and no template name starts with
			// it.
			assertTrue(computer.computeCompletionProposals(new ContentAssistContext(viewer, 5)).isEmpty());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void preferencePageListsTheTemplates() {
		// The page id is also the only id shown, so the dialog holds just this page.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), PAGE_ID,
				new String[] { PAGE_ID }, null);
		// Without this, open() would block until the dialog closes, and the assertion could never
		// run.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertTrue(String.valueOf(dialog.getSelectedPage()), dialog.getSelectedPage() instanceof WorkItemTemplatePreferencePage);
		} finally {
			dialog.close();
		}
	}
}
