package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * An {@link IContentProposalProvider} that provides proposals that can be used
 * in a list of split fields like Tags where a separator char is know per cell.
 * 
 */
public class MultiContentProposalProvider implements IContentProposalProvider {

	/**
	 * Proposal that extracts a known text parts from a larger content proposal.
	 */
	private static class SimpleContentProposal implements IContentProposal {

		private String fProposal;
		private String fPrefix;
		private String fSuffix;

		/**
		 * Creates a new proposal with the given parameters
		 * 
		 * @param proposal
		 *            the actual proposal text
		 * @param prefix
		 *            the prefix that should be added in front of the proposal
		 *            text
		 * @param suffix
		 *            the suffix that should be added at the end of the proposal
		 *            text
		 */
		public SimpleContentProposal(String proposal, String prefix, String suffix) {
			fProposal = proposal;
			fPrefix = prefix;
			fSuffix = suffix;
		}

		/**
		 * The chosen proposal is inserted between the unchanged text before and after the current
		 * cell.
		 */
		public String getContent() {
			return fPrefix + fProposal + fSuffix;
		}

		public int getCursorPosition() {
			// Places the cursor directly after the inserted proposal, ahead of the suffix.
			return fPrefix.length() + fProposal.length();
		}

		public String getDescription() {
			return null;
		}

		public String getLabel() {
			return fProposal;
		}
	}

	private String fSeparator;
	private String[] fProposals;

	/**
	 * Sets the separator that marks the different fields.
	 * 
	 * @param separator
	 *            string used as field separator
	 */
	public void setSeparator(String separator) {
		this.fSeparator = separator;
	}

	/**
	 * Sets a list of proposals.
	 * 
	 * @param proposals
	 *            list of default proposals
	 */
	public void setProposals(String[] proposals) {
		this.fProposals = proposals;
	}

	/**
	 * Without a separator, the whole text up to the cursor serves as the prefix and nothing gets
	 * filtered.
	 */
	public IContentProposal[] getProposals(String contents, int position) {
		if (fSeparator != null)
			return handleMultiValueProposals(contents, position);
		String proposalPrefix = contents.substring(0, position).trim();
		return handleSingleValueProposals(proposalPrefix, "", "", Collections.<String> emptyList()); //$NON-NLS-1$//$NON-NLS-2$
	}

	/**
	 * Calculates the proposals for a multi value field.
	 * 
	 * @param contents
	 *            the content string of the field
	 * @param position
	 *            the cursor position as provided by the UI
	 * @return an array of content proposals for the given settings
	 */
	private IContentProposal[] handleMultiValueProposals(String contents, int position) {
		String contentPrefix = createContentPrefix(contents, position);
		String contentSuffix = createContentSuffix(contents, position);
		String proposalPrefix = createProposalPrefix(contents, position);
		// String.split treats the separator as a regular expression, so separators containing
		// regex metacharacters must be escaped by the caller.
		String[] parts = contents.split(fSeparator);
		// Values already present in other cells are excluded so the same value is not proposed
		// twice.
		ArrayList<String> filter = new ArrayList<String>();
		for (String string : parts) {
			filter.add(string.trim());
		}
		return handleSingleValueProposals(proposalPrefix, contentPrefix, contentSuffix, filter);
	}

	/**
	 * Reconstructs the prefix of the current content. This prefix will be
	 * attached to the start of any of the proposals.
	 * 
	 * @param contents
	 *            the current content of the field
	 * @param position
	 *            the cursor position as provided by the UI
	 * @return the prefix of the content up to but not including the text of the
	 *         current proposal
	 */
	private String createContentPrefix(String contents, int position) {
		int end = getProposalStartIndex(contents, position);
		return contents.substring(0, end);
	}

	/**
	 * Reconstructs the prefix of the current proposal column. It extracts the
	 * text between the beginning of the last separator and the cursor position.
	 * 
	 * @param contents
	 *            the current content of the field
	 * @param position
	 *            the cursor position as provided by the UI
	 * @return the current prefix of the current proposal column
	 */
	private String createProposalPrefix(String contents, int position) {
		int start = getProposalStartIndex(contents, position);
		// Guards against a start index past the cursor so the substring range is never inverted.
		return contents.substring(start > position ? position : start, position).trim();
	}

	/**
	 * Reconstructs the end of the contents beginning from the current cursor
	 * position to the start of the next separator. It also strips the trailing
	 * white space.
	 * 
	 * @param contents
	 *            the current content of the field
	 * @param position
	 *            the cursor position as provided by the UI
	 * @return the part of the contents from the cursor to the start of the next
	 *         separator, stripped of any trailing white space
	 */
	private String createContentSuffix(String contents, int position) {
		// Looks for the next separator at or after the cursor; if none exists, the suffix is empty
		// apart from trimmed whitespace.
		int rightBound = contents.indexOf(fSeparator, position);
		int start = rightBound > -1 ? rightBound : contents.length();
		// Whitespace just before the next separator is dropped from the suffix. For example, in
		// "a, b  ,c" with the cursor after "b", the suffix is "  ,c".
		while (start > 0 && Character.isWhitespace(contents.charAt(start - 1)))
			start--;
		return contents.substring(start);
	}

	/**
	 * Finds the position in the fields content where the indicated proposal
	 * starts.
	 * 
	 * @param contents
	 *            the text content of the whole field
	 * @param position
	 *            the cursor position as provided by the UI
	 * @return the index of the first non-whitespace char after the last
	 *         separator.
	 */
	private int getProposalStartIndex(String contents, int position) {
		// Searches from position-1 so a separator right at the cursor is not counted as the left
		// bound.
		int leftBound = contents.lastIndexOf(fSeparator, position > 0 ? position - 1 : position);
		// Adding 1 assumes a one-character separator; a longer separator would leave its remaining
		// characters in the cell.
		int start = leftBound > -1 ? leftBound + 1 : 0;
		// Skips leading whitespace but never moves past the cursor.
		while (start < position && Character.isWhitespace(contents.charAt(start)))
			start++;
		return start;
	}

	/**
	 * Does the real work of looking up potential matching string in the list of
	 * proposals.
	 * 
	 * @param proposalPrefix
	 *            the current prefix of the proposal
	 * @param contentPrefix
	 *            the prefix that will be added if a proposal is chosen
	 * @param contentSuffix
	 *            the suffix that will be added after a proposal is chosen
	 * @param filter
	 *            a list of items to filter
	 * @return the list with the potentially matching proposals
	 */
	private IContentProposal[] handleSingleValueProposals(
			String proposalPrefix, String contentPrefix, String contentSuffix,
			Collection<String> filter) {
		ArrayList<IContentProposal> list = new ArrayList<IContentProposal>();
		if (fProposals != null) {
			for (String proposal : fProposals) {
				// Matching is case-insensitive on the prefix. A proposal identical in length to
				// the prefix is skipped, so fully typed values are not proposed again.
				if (proposal.length() > proposalPrefix.length() &&
						proposal.substring(0, proposalPrefix.length()).equalsIgnoreCase(proposalPrefix) &&
						!filter.contains(proposal))
					list.add(new SimpleContentProposal(proposal, contentPrefix, contentSuffix));
			}
		}
		return list.toArray(new IContentProposal[list.size()]);
	}
}
