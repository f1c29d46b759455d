/*
 * Copies the selected attachments to the system clipboard, as plain text and as HTML links. run
 * builds a job that first checks whether every attachment is already in the client cache. If so,
 * the UI step runs at once; otherwise the job is scheduled so the attachments are resolved from
 * their repositories before that step. The UI step reads the attachments from the cache again and
 * builds one line and one anchor per attachment from a REST location. It then writes both forms in
 * a single clipboard call. Subclasses change the text through getLabel and getHTMLLabel.
 */
package com.ibm.team.workitem.ide.ui.internal.actions;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.ui.internal.util.Utils;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.rest.IAttachmentRestService;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CopyAttachmentToClipboardAction implements IObjectActionDelegate{

	/**
	 * Set by the delegate callbacks; run reads the selection, and the part's shell supplies the
	 * display for the clipboard.
	 */
	private ISelection fSelection;
	private IWorkbenchPart fWorkbenchPart; 

	/**
	 * Job whose default needsRunInBackground returns true, so run always schedules; the subclass
	 * built in run overrides it to skip scheduling when everything is cached.
	 */
	private static class InternalUIUpdaterJob extends UIUpdaterJob{
		public InternalUIUpdaterJob(String toLocalize){
			super(toLocalize);
		}
		public boolean needsRunInBackground(){
			return true;
		}
		/**
		 * Either schedules the job or calls runInUI directly on the calling thread with a null
		 * monitor.
		 */
		public void run(){
			if (needsRunInBackground())
				schedule();
			else
				runInUI(null);
		}
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart = targetPart;
	}

	/**
	 * Enables the action only for a non-empty structured selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = selection;
        if (action != null)
        	action.setEnabled(isEnabled(selection));
	}
	
    private boolean isEnabled(ISelection selection) {
		if (selection instanceof IStructuredSelection){
			if (!((IStructuredSelection)selection).isEmpty())
				return true;
		}
		return false;
	}

	public void run(IAction action) {
    	InternalUIUpdaterJob job = new InternalUIUpdaterJob(Messages.CopyAttachmentToClipboardAction_COPY_TO_CLIPBOARD){
    		
    		private List<IAttachment> fData = new ArrayList<IAttachment>();
    		
    		// Every selected element must be an attachment handle whose origin is a team
    		// repository. The check stops at the first uncached attachment: with three selected
    		// and the second uncached, it returns true at the second and the job is scheduled.
    		public boolean needsRunInBackground(){
    			IStructuredSelection selection = (IStructuredSelection)fSelection;
    			for(Iterator iter = selection.iterator(); iter.hasNext();){
        			IAttachmentHandle attachmentHandle = (IAttachmentHandle)iter.next();
        			ITeamRepository teamRepository = (ITeamRepository)attachmentHandle.getOrigin();
        			IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
        			IAttachment attachment = (IAttachment)
        				auditableClient.findCachedAuditable(attachmentHandle, IAttachment.DEFAULT_PROFILE);
        			if (attachment == null)
        				return true;
        			fData.add(attachment);
        		}
    			return false;
    		}
    		
    		public IStatus runInBackground(IProgressMonitor monitor){
    			try {
	    			IStructuredSelection selection = (IStructuredSelection)fSelection;
	    			for(Iterator iter = selection.iterator(); iter.hasNext();){
	        			IAttachmentHandle attachmentHandle = (IAttachmentHandle)iter.next();
	        			ITeamRepository teamRepository = (ITeamRepository)attachmentHandle.getOrigin();
	        			// A repository that fails validation ends the background step, and that
	        			// status becomes the job result.
	        			IStatus status = FoundationUIUtils.validateRepository(teamRepository, true, monitor);
	        			if (!status.isOK())
	        				return status;
	        			IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
	        			IAttachment attachment = (IAttachment)
	        					auditableClient.resolveAuditable(attachmentHandle, IAttachment.DEFAULT_PROFILE, monitor);
	        			if (attachment == null)
	        				return null;
	        			fData.add(attachment);
	        		}
    			} catch (TeamRepositoryException x){
    				return new Status(IStatus.ERROR, WorkItemIDEUIPlugin.PLUGIN_ID, 0,
    					Messages.CopyAttachmentToClipboardAction_EXCEPTION_RESOLVING_ATTACHMENT, x);
    			}
    			return Status.OK_STATUS;
    		}
    		
    		public IStatus runInUI(IProgressMonitor monitor){
    			IStructuredSelection selection = (IStructuredSelection)fSelection;
			StringBuffer buffer = new StringBuffer();
			StringBuffer htmlBuffer = new StringBuffer();
			// Builds both buffers from cached attachments only; any attachment still missing from
			// the cache is left out.
			for(Iterator iter = selection.iterator(); iter.hasNext();){
    				IAttachmentHandle attachmentHandle = (IAttachmentHandle)iter.next();
    				ITeamRepository teamRepository = (ITeamRepository)attachmentHandle.getOrigin();
    				IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
    				IAttachment attachment = (IAttachment)
    					auditableClient.findCachedAuditable(attachmentHandle, IAttachment.DEFAULT_PROFILE);
    				if (attachment != null) {
    					try {
	    					// The same link serves as the text label input and as the anchor's
	    					// href.
	    					String link = getLink(teamRepository, attachment);
							buffer.append(getLabel(attachment, link));
					    // Separators go only between entries: two attachments give label1, CRLF,
					    // label2 in the text, and anchor1 <br/> anchor2 in the HTML.
					    if (iter.hasNext())
							buffer.append("\r\n");  //$NON-NLS-1$
							htmlBuffer.append("<a itemId=\"");                            //$NON-NLS-1$
							// The itemId attribute carries the attachment's UUID next to the href.
							htmlBuffer.append(attachment.getItemId().getUuidValue());
							htmlBuffer.append("\" href=\"");							  //$NON-NLS-1$
							htmlBuffer.append(link);
							htmlBuffer.append("\">");									  //$NON-NLS-1$
							htmlBuffer.append(getHTMLLabel(attachment));
							htmlBuffer.append("</a>");									  //$NON-NLS-1$
							if (iter.hasNext())
								htmlBuffer.append("<br/>");								  //$NON-NLS-1$
						} catch (IllegalStateException e) {
							WorkItemIDEUIPlugin.getDefault().log(Messages.CopyAttachmentToClipboardAction_ERROR_CREATING_URL, e);
						} catch (TeamRepositoryException e) {
							WorkItemIDEUIPlugin.getDefault().log(Messages.CopyAttachmentToClipboardAction_ERROR_CREATING_URL, e);
						}
    				}
    			}
    			// The clipboard holds native resources, so it is created on the display of the
    			// part's shell and always disposed in finally.
    			Clipboard cb = new Clipboard(fWorkbenchPart.getSite().getShell().getDisplay());
    			try{
    			   // Both formats are set in one call, matched by index to the two transfers; the
    			   // HTML is escaped for HTMLTransfer first.
    			   cb.setContents(new Object[]{buffer.toString(), Utils.escapeForHTMLTransfer(htmlBuffer.toString())},
                                            new Transfer[]{TextTransfer.getInstance(), HTMLTransfer.getInstance()});
                } finally {
                    cb.dispose();
                }    					
    			return Status.OK_STATUS;
    		}
    	};
    	// Goes to schedule or to runInUI depending on the cache check above.
    	job.run();
	}
	
	private String getLink(ITeamRepository repository, IAttachment attachment) throws IllegalStateException, TeamRepositoryException {
		// Names the location after the attachment REST service, rooted at the URI from
		// getRepositoryURI; toAbsoluteUri gives the link text.
		Location location = Location.namedLocation(attachment, getRepositoryURI(repository), null, 
		                                           IAttachmentRestService.class.getName());
		return location.toAbsoluteUri().toString();
	}
	
	protected String getRepositoryURI(ITeamRepository repository) {
	    // Prefers the public URI root and falls back to the repository URI when none is set.
	    String publicUriRoot = repository.publicUriRoot();
        if (publicUriRoot != null) {
            return publicUriRoot;
        } else {
            return repository.getRepositoryURI();
        }
    }
	
	protected String getLabel(IAttachment attachment, String link) {
		// A domain adapter's title wins; otherwise the HTML label is parsed back into plain text.
		IDomainAdapter domainAdapter = DomainAdapterUtils.getDomainAdapter(attachment);
		if (domainAdapter != null) {
			return domainAdapter.generateTitle(attachment);
		}
		return XMLString.createFromXMLText(getHTMLLabel(attachment)).getPlainText();
	}
	
	protected String getHTMLLabel(IAttachment attachment) {
	    // The attachment name is escaped as XML text, then followed by a space and the attachment
	    // ID in parentheses.
	    return new StringBuilder(String.valueOf(XMLString.createFromPlainText(attachment.getName()).getXMLText()))
	               .append(" (").append(WorkItemTextUtilities.getAttachmentId(attachment)).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
