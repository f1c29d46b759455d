// Stand-in for the team platform's user resolvable proposal (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;
import org.eclipse.jface.text.IDocument;

public abstract class UserResolvableProposal extends com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.CompletionProposal {

	// Stand-in: a proposal that inserts users: it resolves the contributors and inserts their names,
	// as links (references to them) or as plain text, separated by commas.
	protected final ITeamRepository fTeamRepository;
	private final com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ReferenceInsertionStrategy fInsertionStrategy;
	private int fNewOffset = -1;

	public UserResolvableProposal(String displayString, org.eclipse.swt.graphics.Image image, Object element,
			com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ReferenceInsertionStrategy insertionStrategy, ITeamRepository repository) {
		super(displayString, image);
		fInsertionStrategy = insertionStrategy;
		fTeamRepository = repository;
	}

	protected org.eclipse.swt.widgets.Shell getShell() {
		return org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** Resolves the contributors and puts them into the document at the offset, replacing the prefix. */
	protected void resolveAndInsert(IDocument document, int offset, IContributorHandle[] handles, String progressLabel, boolean insertAsLink) {
		resolveAndInsert(document, offset, "", handles, insertAsLink); //$NON-NLS-1$
	}

	protected void resolveAndInsert(IDocument document, int offset, String prefix, IContributorHandle[] handles, boolean insertAsLink) {
		IAuditableClient client = (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);
		int at = offset;
		String replaced = prefix;
		try {
			for (int i = 0; i < handles.length; i++) {
				IContributor contributor = client.resolveAuditable(handles[i], ItemProfile.CONTRIBUTOR_DEFAULT, null);
				com.ibm.team.foundation.common.URIReference reference = insertAsLink ? com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks.createHyperlink(contributor) : null;
				if (reference == null) {
					reference = new com.ibm.team.foundation.common.URIReference(contributor.getName(), contributor.getName(), null);
				}
				if (i > 0) {
					document.replace(at, 0, ", "); //$NON-NLS-1$
					at += 2;
				}
				at = fInsertionStrategy.insert(reference, contributor, document, at, replaced);
				replaced = ""; //$NON-NLS-1$
			}
			fNewOffset = at;
		} catch (Exception e) {
			org.eclipse.core.runtime.ILog.of(UserResolvableProposal.class).error(e.getMessage(), e);
		}
	}

	@Override
	public org.eclipse.swt.graphics.Point getSelection(IDocument document) {
		return fNewOffset < 0 ? null : new org.eclipse.swt.graphics.Point(fNewOffset, 0);
	}
}
