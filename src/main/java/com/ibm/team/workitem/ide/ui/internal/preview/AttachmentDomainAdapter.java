/*
 * Supplies the preview title, plain text, HTML and progress label for a work item attachment.
 * Title and text first turn an IAttachmentHandle into an IAttachment at the small profile, using
 * the IAuditableClient of the handle's origin repository, then read its name or description. The
 * HTML path passes the handle untouched to AttachmentHTMLGenerator, which does its own
 * full-profile fetch. A permission failure becomes the inherited permissionDenied() text, while
 * other repository errors are logged and leave the input unresolved, so the result is then an
 * empty string.
 */
package com.ibm.team.workitem.ide.ui.internal.preview;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.preview.ResolveDomainAdapter;

import java.util.HashMap;

/**
 * AttachmentDomainAdapter controls the Work Item Attachment preview behavior.
 */
public class AttachmentDomainAdapter extends ResolveDomainAdapter
{

	public AttachmentDomainAdapter()
	{
		super();
	}

	
	
	/**
	 * @see ResolveDomainAdapter#generateContentAsText
	 */
	public String generateContentAsText(Object input)
	{
		try
		{
			input = resolve(input, IAttachment.SMALL_PROFILE);
		} catch (PermissionDeniedException e)
		{
			return permissionDenied();
		}
		if (input instanceof IAttachment)
		{
			return ((IAttachment) input).getDescription();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * @see ResolveDomainAdapter#generateContentAsHTML
	 */
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info)
	{
		// take more heavy-weight connection-dependant route
		if (input instanceof IAttachmentHandle)
		{
			// Input that is not an attachment handle adds nothing to either the head map or the
			// body.
			new AttachmentHTMLGenerator((IAttachmentHandle) input).generate(head, body, info);			
		}
	}

	public String generateTitle(Object input)
	{
		try
		{
			input = resolve(input, IAttachment.SMALL_PROFILE);
		} catch (PermissionDeniedException e)
		{
			return permissionDenied();
		}
		if (input instanceof IAttachment)
		{
			return ((IAttachment) input).getName();
		}
		return ""; //$NON-NLS-1$
	}

	private Object resolve(Object input, ItemProfile itemProfile) throws PermissionDeniedException
	{
		if (input instanceof IAttachmentHandle)
		{
			IAttachmentHandle ah = (IAttachmentHandle) input;
			try
			{
				// With no origin repository nothing is fetched and the handle itself is returned,
				// so callers fall back to their empty-string result unless it is already an
				// IAttachment.
				ITeamRepository teamRepository = (ITeamRepository) ah.getOrigin();
				if (teamRepository != null)
				{
					IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
					input = auditableClient.resolveAuditable(ah, itemProfile, null);
				}
			} catch (PermissionDeniedException x)
			{			
				// let the caller handle it.
				throw x;
			} catch (TeamRepositoryException x)
			{
				// log it...  'Exception resolving attachment'
				WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentDomainAdapter_EXCEPTION_RESOLVING_ATTACHMENT,x);
			}
		}
		return input;
	}

	public String generateJobInfo(Object input, IDomainAdapter.Info info)
	{
		// Hover tooltips get null, that is no progress label at all.
		if (info.isHoverTooltip)
		{
			return null;
		}
		if (input instanceof IAttachment)
		{
			IAttachment attachment = (IAttachment) input;
			// Both properties must be set, since a partly fetched item may lack them; otherwise,
			// as for any input that is not an IAttachment, the generic label is returned.
			if (attachment.isPropertySet(IAttachment.ID_PROPERTY) && attachment.isPropertySet(IAttachment.NAME_PROPERTY))
			{
				return NLS.bind(Messages.AttachmentDomainAdapter_RESOLVING_ATTACHMENT_ID_NAME, Integer.valueOf(attachment.getId()), new Object[] {attachment.getName()}); 
			}
		}
		return Messages.AttachmentDomainAdapter_RESOLVING_ATTACHMENT;
	}

}
