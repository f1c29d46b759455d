/*
 * Renders person-valued attributes, single or collection, as links to each resolved contributor
 * labelled with the contributor's name.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContributorAttributeMarkupPart extends CollectionAwareAttributeMarkupPart {

	@Override
	protected void fillValueContent(Object value, MarkupBuilder builder, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (value instanceof IContributorHandle) {
			IContributorHandle handle = (IContributorHandle) value;
			// Resolved with the default contributor profile; a null result writes nothing, and
			// permission or not-found failures are turned into labels by the base class.
			IContributor contributor = (IContributor) getAuditableClient().resolveAuditable(handle,
					ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
			if (contributor != null) {
				URI uri = toURI(contributor);
				builder.link(uri.toString(), contributor.getName());
			}
		} else if (value != null) {
			builder.plain(value.toString());
		}
	}
}
