// Stand-in for the team platform's process completion proposal factory (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.ide.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/** Makes proposals that replace the value of the context's attribute. */
public class ProcessCompletionProposalFactory {

	public static IProcessCompletionProposal createProposal(IProcessProposalContext context, String value) {
		return createProposal(context, value, value);
	}

	/** A proposal shown as the display string that writes the value. */
	public static IProcessCompletionProposal createProposal(IProcessProposalContext context, final String value, String displayString) {
		final CompletionProposal proposal = new CompletionProposal(value, context.getValueOffset(), context.getValueLength(), value.length(), null, displayString, null, null);
		return new IProcessCompletionProposal() {
			public String getValue() {
				return value;
			}

			public void apply(IDocument document) {
				proposal.apply(document);
			}

			public Point getSelection(IDocument document) {
				return proposal.getSelection(document);
			}

			public String getAdditionalProposalInfo() {
				return null;
			}

			public String getDisplayString() {
				return proposal.getDisplayString();
			}

			public Image getImage() {
				return null;
			}

			public IContextInformation getContextInformation() {
				return null;
			}
		};
	}
}
