/*
 * Offers work item text templates as content-assist proposals for the word of letters and digits
 * right before the caret. The computer starts at its own context type and walks up through each
 * super context id, adding every template of each type whose name starts with that word, ignoring
 * case. Templates of the nearest type come first, then those of the types it extends. The session
 * hooks do nothing and no error message is reported.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.templates;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;

/**
 * Proposes the work item text templates of a context type, and of the context types it extends,
 * whose names start with the word before the caret. Applying one replaces that word.
 */
public class TemplateProposalComputer implements IContentAssistProposalsComputer {

	private final String fContextTypeId;

	public TemplateProposalComputer(String contextTypeId) {
		fContextTypeId = contextTypeId;
	}

	public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		IDocument document = context.getDocument();
		int offset = context.getOffset();
		if (document == null) {
			return result;
		}
		String prefix = getPrefix(document, offset);
		// The region starts where the prefix starts and spans it, so applying a proposal replaces
		// the typed word; with "bug" typed and the caret at 10, the region is offset 7, length 3.
		Region region = new Region(offset - prefix.length(), prefix.length());
		WorkItemTemplateManager manager = WorkItemTemplateManager.getDefault();
		// The walk ends when an id has no registered context type, or when a type is not a
		// HierarchicalContextType or has no super context id.
		for (String id = fContextTypeId; id != null;) {
			TemplateContextType contextType = manager.getContextType(id);
			if (contextType == null) {
				break;
			}
			// Each context type gets its own template context, so a template is evaluated with the
			// variable resolvers of the type it belongs to.
			DocumentTemplateContext templateContext = new DocumentTemplateContext(contextType, document, region.getOffset(), region.getLength());
			for (Template template : manager.getTemplates(id)) {
				// An empty prefix matches every template of the type.
				if (template.getName().toLowerCase().startsWith(prefix.toLowerCase())) {
					result.add(new TemplateProposal(template, templateContext, region, null));
				}
			}
			id = contextType instanceof HierarchicalContextType ? ((HierarchicalContextType) contextType).getSuperContextId() : null;
		}
		return result;
	}

	/** The letters and digits right before the offset. */
	static String getPrefix(IDocument document, int offset) {
		try {
			int start = offset;
			// Scans back until the document start or the first character that is not a letter or
			// digit; "see bug12" with the caret at the end gives "bug12", and an offset outside
			// the document gives an empty prefix through the catch.
			while (start > 0 && Character.isLetterOrDigit(document.getChar(start - 1))) {
				start--;
			}
			return document.get(start, offset - start);
		} catch (BadLocationException e) {
			return ""; //$NON-NLS-1$
		}
	}

	public void sessionStarted() {
	}

	public void sessionEnded() {
	}

	public String getErrorMessage() {
		return null;
	}
}
