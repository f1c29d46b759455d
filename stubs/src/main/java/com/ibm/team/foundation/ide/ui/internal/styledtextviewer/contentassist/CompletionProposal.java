// Stand-in for the team platform's completion proposal (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist;

public abstract class CompletionProposal implements org.eclipse.jface.text.contentassist.ICompletionProposal, org.eclipse.jface.text.contentassist.ICompletionProposalExtension, org.eclipse.jface.text.contentassist.ICompletionProposalExtension5 {

	// Stand-in: a proposal with a label and an image that does its work in apply(document, trigger,
	// offset), with additional information computed on demand.
	private final String fDisplayString;
	private final org.eclipse.swt.graphics.Image fImage;

	public CompletionProposal(String displayString, org.eclipse.swt.graphics.Image image) {
		fDisplayString = displayString;
		fImage = image;
	}

	public String getDisplayString() {
		return fDisplayString;
	}

	public org.eclipse.swt.graphics.Image getImage() {
		return fImage;
	}

	public void apply(org.eclipse.jface.text.IDocument document) {
	}

	/** Applies the proposal at the offset of the caret. */
	public abstract void apply(org.eclipse.jface.text.IDocument document, char trigger, int offset);

	public boolean isValidFor(org.eclipse.jface.text.IDocument document, int offset) {
		return true;
	}

	public char[] getTriggerCharacters() {
		return null;
	}

	public int getContextInformationPosition() {
		return -1;
	}

	public org.eclipse.swt.graphics.Point getSelection(org.eclipse.jface.text.IDocument document) {
		return null;
	}

	public org.eclipse.jface.text.contentassist.IContextInformation getContextInformation() {
		return null;
	}

	/** The additional information of the proposal, or null. */
	protected AdditionalInformationInput getAdditionaInformationInput(org.eclipse.core.runtime.IProgressMonitor monitor) {
		return null;
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public Object getAdditionalProposalInfo(org.eclipse.core.runtime.IProgressMonitor monitor) {
		AdditionalInformationInput input = getAdditionaInformationInput(monitor);
		return input == null ? null : input.getText();
	}
}
