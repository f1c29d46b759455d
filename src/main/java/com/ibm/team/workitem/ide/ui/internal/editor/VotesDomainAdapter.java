/*
 * Renders a voters tooltip. It shows a bold line with the voter count, then a bulleted list of
 * voter names resolved from their handles through the input's auditable client. A hover tooltip
 * resolves at most five voters and adds an ellipsis item when the list was shortened. A focus
 * tooltip resolves every voter and links each name to the contributor's item location. If
 * resolution fails, the error is logged and only the count line is emitted.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.MarkupBuilder;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;

public class VotesDomainAdapter extends DomainAdapter {

	/**
	 * Upper bound on resolved voters for a non-focus tooltip. With 8 voters, 5 are resolved and an
	 * ellipsis item follows them.
	 */
	private final static int CROP_VOTERS_LIST_AT = 5;

	@Override
	protected Object convertToDomainObject(Object object) {
		// Only VotersTooltipInfo inputs are accepted; any other object maps to null.
		return object instanceof VotersTooltipInfo ? object : null;
	}

	@Override
	public void generateContentAsHTML(final HashMap head, final StringBuffer body, final Object input, final IDomainAdapter.Info info) {
		VotersTooltipInfo votersInfo = (VotersTooltipInfo) input;
		List<? extends IContributorHandle> votersHandlers = votersInfo.getVotersHandlers();
		
		MarkupBuilder xmlBuilder = xml();
		String votersNumberString = NLS.bind(Messages.VotesDomainAdapter_VOTERS, votersHandlers.size());
		xmlBuilder.p(xml().strong(xml().plain(votersNumberString)));
		
		// An empty voter list skips resolution entirely, so the body holds just the count
		// paragraph.
		if (!votersHandlers.isEmpty()) {
			try {
				Collection<IContributor> voters = getVoters(votersInfo, info.isFocusTooltip);
				appendVotersListHTML(xmlBuilder, voters, info, votersInfo);
			} catch (TeamRepositoryException e) {
				WorkItemIDEUIPlugin.getDefault().log("Unable to resolve voters list. Tooltip will contain empty list.", e);
			}
		}

		body.append(xmlBuilder.getXMLString().getXMLText());
	}

	@Override
	public String generateTitle(final Object input) {
		return Messages.VotesDomainAdapter_VOTERS_LIST;
	}

	@Override
	public IAction getGotoInputAction() {
		return null;
	}
	
	@Override
	public String generateJobInfo(final Object input, final IDomainAdapter.Info info) {
		return Messages.VotesDomainAdapter_LOADING_VOTERS_LIST;
	}

	private void appendVotersListHTML(MarkupBuilder xmlBuilder, Collection<IContributor> voters, final IDomainAdapter.Info info, VotersTooltipInfo votersInfo) {
		ITeamRepository teamRepository = votersInfo.getAuditableClient().getTeamRepository();
		MarkupBuilder listContent = xml();
		
		for (IContributor contributor : voters) {
			if (info.isFocusTooltip) {
				String uri = Location.itemLocation(contributor, teamRepository.getRepositoryURI()).toAbsoluteUri().toString();
				listContent.li(xml().a(contributor.getName(), uri));
			} else {
				listContent.li(contributor.getName());
			}
		}
		
		// Compares the resolved count with the full handle count. For example, 7 handles cropped
		// to 5 gives 5 != 7, so the ellipsis item is appended.
		boolean wasListCropped = voters.size() != votersInfo.getVotersHandlers().size();
		if (wasListCropped) {
			listContent.li(Messages.VotesDomainAdapter_ELIPSIS);
		}
		
		xmlBuilder.p(xml().ul(listContent));
	}
	
	private Collection<IContributor> getVoters(VotersTooltipInfo info, boolean isFocusTooltip) throws TeamRepositoryException {
		List<? extends IContributorHandle> votersHandlers = info.getVotersHandlers();
		
		// Focus tooltips are never cropped. subList returns a view of the first five handles
		// rather than a new list.
		if (!isFocusTooltip && votersHandlers.size() > CROP_VOTERS_LIST_AT) {
			votersHandlers = votersHandlers.subList(0, CROP_VOTERS_LIST_AT);
		}
		
		// The wildcard list is cast to the parameter type resolveAuditables accepts. The
		// NullProgressMonitor means no progress is reported.
		return info.getAuditableClient().resolveAuditables((List<IContributorHandle>)votersHandlers, ItemProfile.CONTRIBUTOR_DEFAULT, new NullProgressMonitor());
	}
	
	/**
	 * Each call returns a fresh builder, so nested fragments are built on their own and then
	 * embedded in their parent.
	 */
	private MarkupBuilder xml() {
		return new MarkupBuilder();
	}
}
