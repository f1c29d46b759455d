package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The text field of a tags attribute: comma separated tags, with content assist for the tags
 * already used in the attribute's project area. The assist completes the tag under the caret.
 */
public class TagsTextField {

	private final DecoratedFormsText fText;
	/**
	 * Volatile because the loading job replaces the list off the UI thread while content assist
	 * reads it. The list is swapped whole, never changed; it stays empty until loaded.
	 */
	private volatile List<String> fKnownTags = Collections.emptyList();

	public TagsTextField(Composite parent, ITeamFormPartSite site, int backgroundStyle) {
		fText = new DecoratedFormsText(parent, site, SWT.SINGLE, 0, backgroundStyle);
		ContentProposalAdapter adapter = new ContentProposalAdapter(fText.getText(), new TextContentAdapter(), new IContentProposalProvider() {
			public IContentProposal[] getProposals(String contents, int position) {
				return computeProposals(contents, position);
			}
		}, null, null);
		// The proposal's content is inserted at the caret, so it holds only the rest of the tag
		// after the typed prefix.
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
		// No filtering by the adapter; computeProposals already filters.
		adapter.setFilterStyle(ContentProposalAdapter.FILTER_NONE);
	}

	public DecoratedText getDecoratedText() {
		return fText;
	}

	/** Loads the tags of the attribute's project area for the content assist. */
	public void setAttribute(final IAttribute attribute) {
		new FoundationJob(Messages2.TagsTextField_LOADING_TAGS) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				IWorkItemClient client = (IWorkItemClient) ((ITeamRepository) attribute.getOrigin()).getClientLibrary(IWorkItemClient.class);
				List<String> tags = new ArrayList<String>(client.findTags(attribute.getProjectArea(), monitor));
				// Sorted, so proposals come in alphabetical order.
				Collections.sort(tags);
				fKnownTags = tags;
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/** The known tags starting with the part of the tag before the caret, which they complete. */
	IContentProposal[] computeProposals(String contents, int position) {
		// The tag starts after the last comma before the caret. "ui, ed" with the caret at 6: the
		// comma is at 2, start 3, prefix "ed". At position 0 the start is 0 and the prefix is
		// empty.
		int start = contents.lastIndexOf(',', position - 1) + 1;
		String prefix = contents.substring(start, position).trim().toLowerCase();
		List<String> present = new ArrayList<String>();
		// Tags already in the field are not proposed. They are compared trimmed and
		// case-sensitively.
		for (String tag : contents.split(",")) { //$NON-NLS-1$
			present.add(tag.trim());
		}
		List<IContentProposal> proposals = new ArrayList<IContentProposal>();
		for (String tag : fKnownTags) {
			// The prefix matches case-insensitively, and the inserted rest keeps what was typed.
			// Typing "Ed" with the known tag "editor" inserts "itor".
			if (tag.toLowerCase().startsWith(prefix) && !present.contains(tag)) {
				proposals.add(new ContentProposal(tag.substring(prefix.length()), tag, null));
			}
		}
		return proposals.toArray(new IContentProposal[proposals.size()]);
	}
}
