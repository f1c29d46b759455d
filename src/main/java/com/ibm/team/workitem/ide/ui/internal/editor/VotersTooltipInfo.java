/*
 * Bundles the voter handles with the client that resolves them. VotesDomainAdapter receives this
 * object as its input and renders the voters tooltip from it.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.client.IAuditableClient;

import java.util.List;

public class VotersTooltipInfo {

	private List<? extends IContributorHandle> fVoters;
	private IAuditableClient fAuditableClient;
	
	public VotersTooltipInfo(List<? extends IContributorHandle> voters, IAuditableClient auditableClient) {
		fVoters = voters;
		fAuditableClient = auditableClient;
	}
	
	public List<? extends IContributorHandle> getVotersHandlers() {
		return fVoters;
	}
	
	public IAuditableClient getAuditableClient() {
		return fAuditableClient;
	}
	
}
