/*
 * Builds the HTML preview of one work item attachment through the HTMLGenerator control model.
 * createControl resolves the handle to a full-profile IAttachment unless it already is a complete
 * one, then branches on whether it is an image. An image, judged by file extension or content
 * type, is written to a temporary file and shown as an img tag under a creator line; any other
 * attachment gets labelled rows for name, id, size, type, creator and description. generateHead
 * adds the shared CSS and, for hover tooltips only, the script whose scale_load function the
 * tooltip img tag calls on load, so both depend on the same isHoverTooltip flag and the photoId
 * element id.
 */
package com.ibm.team.workitem.ide.ui.internal.preview;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.FileHelper;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;

/**
 * Helper class for the AttachmentDomainAdapter that does HTML generation.
 */
public class AttachmentHTMLGenerator extends HTMLGenerator {
	/**
	 * Read once at class load; adds the bicubic interpolation style to tooltip images on Windows
	 * only.
	 */
	private static final boolean IS_WINDOWS = "win32".equals(SWT.getPlatform()); //$NON-NLS-1$
	/**
	 * GENERAL_CSS and ATTACHMENT_JS are keys into the head map that generateHead fills.
	 */
	private static final String GENERAL_CSS= "GENERAL_ATTACHMENT_CSS"; //$NON-NLS-1$
	private static final String ATTACHMENT_JS= "ATTACHMENT_JS"; //$NON-NLS-1$
	
	/**
	 * May already be a fully fetched IAttachment, in which case createControl skips the repository
	 * call.
	 */
	private IAttachmentHandle fAttachmentHandle;

	public AttachmentHTMLGenerator(IAttachmentHandle attachment) 
	{
		fAttachmentHandle = attachment;
	}


	@Override
	protected void createControl(Composite composite) {
		// Uses a NullProgressMonitor, so the fetch and the temporary file write report their
		// progress nowhere.
		createControl(composite, new NullProgressMonitor());
	}
	
	@Override
	protected void createControl(Composite composite, IProgressMonitor monitor) {
		
		try
		{
			// if it is already an IAttachment (of the right profile), use it.  
			// if it is IAttachmentHandle, resolve it now
			ITeamRepository teamRepository = (ITeamRepository) fAttachmentHandle.getOrigin();
			
			IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
			IAttachment attachment;
			// The full profile is fetched because the later steps read content, creator, creation
			// date and description; a complete instance is reused to save a round trip.
			if (fAttachmentHandle instanceof IAttachment && ((IAttachment)fAttachmentHandle).isComplete())
			{
				// already present
				attachment = (IAttachment) fAttachmentHandle;
			} else
			{
				// resolve it (can throw TeamRepositoryException)
				attachment = (IAttachment) auditableClient.resolveAuditable(fAttachmentHandle, IAttachment.FULL_PROFILE, monitor);
			}

			
			if(isImage(attachment))  
			{
				try 
				{
					creatorLine(composite, auditableClient, teamRepository, attachment);
					
					new LineBreak(this, composite);
					
					// An IOException from writing the file or from getCanonicalPath lands in the
					// catch below, after the creator line has already been emitted.
					File file = FileHelper.createTemporaryFile(attachment, monitor);
					if (getInfo().isHoverTooltip) {
						// image is scaled to the tooltip size by scale_load()
						String cssStyle = IS_WINDOWS ? "style=\"-ms-interpolation-mode:bicubic;\"" : ""; //$NON-NLS-1$ //$NON-NLS-2$
						// The photoId id and the scale_load handler must match the script
						// generateHead adds for hover tooltips; the image is loaded straight from
						// the local file through a file URL.
						String photoVal= "<img "+cssStyle+" src=\"file://" + file.getCanonicalPath() +"\" id=\"photoId\" onload=\"scale_load('photoId')\">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						new Markup(this, composite, photoVal);								
					}
					else {
						// Outside hover tooltips the image gets no script and keeps its own size,
						// with a light grey border.
						String cssStyle = "style=\"border: 1px solid rgb(216,216,216);\""; //$NON-NLS-1$
						String photoVal= "<img "+cssStyle+" src=\"file://" + file.getCanonicalPath() +"\">"; //$NON-NLS-1$ //$NON-NLS-2$
						new Markup(this, composite, photoVal);				
					}
					
				} catch(IOException e) {
					// The failure is logged and a label takes the place of the image.
					WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentHTMLGenerator_ERROR_SAVING_ATTACHMENT,e);
					new Label(this, composite, Messages.AttachmentHTMLGenerator_ERROR_SAVING_ATTACHMENT_TO_TEMP); //$NON-NLS-1$
				}				
				
			} else {
				// Each row is a dimmed caption label followed by its value; repository strings
				// such as the name, content type and description are escaped before they go into
				// the markup.
				new Label(this, composite, Messages.AttachmentHTMLGenerator_NAME).setCSSClass("dimmed"); //$NON-NLS-1$
				new Label(this, composite, Utils.escapeToHTML(attachment.getName()));		

				new Label(this, composite, " "); //$NON-NLS-1$

				new Label(this, composite, NLS.bind(Messages.AttachmentHTMLGenerator_ID_VALUE,Messages.AttachmentHTMLGenerator_ID,new Object[] {Integer.valueOf(attachment.getId())})).setCSSClass("dimmed"); //$NON-NLS-1$

				//Size and type if there is content.	
				IContent content = attachment.getContent();
				// Attachments without content skip the size and type row entirely.
				if (content != null) {		
					new LineBreak(this, composite);
					new Label(this, composite, Messages.AttachmentHTMLGenerator_SIZE).setCSSClass("dimmed"); //$NON-NLS-1$
					// The estimated converted length goes through smartFormatSize; for example
					// 15728640 bytes gives 15 followed by the megabyte suffix.
					new Label(this, composite, smartFormatSize(content.getEstimatedConvertedLength()));		

					new Label(this, composite, " "); //$NON-NLS-1$
								
					new Label(this, composite, NLS.bind(Messages.AttachmentHTMLGenerator_TYPE_VALUE,Messages.AttachmentHTMLGenerator_TYPE)).setCSSClass("dimmed"); //$NON-NLS-1$
					String contentType = content.getContentType();
					new Label(this, composite, contentType != null ? Utils.escapeToHTML(contentType) : null);		
				}

				//Creator
				new LineBreak(this, composite);
				creatorLine(composite, auditableClient, teamRepository, attachment);

				//Description
				new LineBreak(this, composite);
				new Label(this, composite, Messages.AttachmentHTMLGenerator_DESCRIPTION).setCSSClass("dimmed"); //$NON-NLS-1$
				new Label(this, composite, Utils.escapeToHTML(attachment.getDescription()));				
			}
				
		} catch(PermissionDeniedException e)
		{ 
			// A permission failure only shows a label and is not logged, unlike the generic
			// repository failure handled next.
			new Label(this, composite, Messages.AttachmentHTMLGenerator_PERMISSION_DENIED);		
		} catch(TeamRepositoryException e)
		{ // generic exception for work item attachment
			WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentHTMLGenerator_EXCEPTION_RETRIEVING_ATTACHMENT,e);
			new Label(this, composite, Messages.AttachmentHTMLGenerator_ERROR_RETRIEVING_ATTACHMENT); //$NON-NLS-1$				
		} 
	}

	/**
	 * Judges by name first, lowercased with Locale.ROOT so the result does not depend on the
	 * default locale: photo.JPG, for example, matches through its .jpg ending. Failing that, a
	 * content type containing png, gif, jpg or jpeg anywhere, such as image/png, counts; missing
	 * content or a missing content type means not an image.
	 */
	private boolean isImage(IAttachment attachment)
	{
		String name = attachment.getName().toLowerCase(Locale.ROOT);
		if (name.endsWith(".png") //$NON-NLS-1$
			|| name.endsWith(".gif") //$NON-NLS-1$
			|| name.endsWith(".jpg") //$NON-NLS-1$
			|| name.endsWith(".jpeg")) //$NON-NLS-1$
		{
			return true;	
		}

		IContent content = attachment.getContent();
		if (content != null) {
			String contentType = content.getContentType();
			if (contentType != null) {
				if (	contentType.contains("png") //$NON-NLS-1$
					|| contentType.contains("gif") //$NON-NLS-1$
					|| contentType.contains("jpg") //$NON-NLS-1$
					|| contentType.contains("jpeg")) //$NON-NLS-1$
				{
					return true; 
				}
			}
		}
		return false;
	}

	/**
	 * Helper to generate the "created by <name> on <date>" line.
	 * 
	 * @throws TeamRepositoryException 
	 */
	private void creatorLine(final Composite composite, IAuditableClient auditableClient, ITeamRepository teamRepository, IAttachment attachment) throws TeamRepositoryException {
		// The creator is resolved with the default contributor profile and no monitor; a missing
		// creator skips the created-by label but the date can still follow.
		IContributor creator = null;
		if (attachment.getCreator() != null) {
			creator = (IContributor) auditableClient.resolveAuditable(attachment.getCreator(), ItemProfile.CONTRIBUTOR_DEFAULT, null);
		}
		if (creator != null) {
			new Label(this, composite, Messages.AttachmentHTMLGenerator_CREATED_BY).setCSSClass("dimmed"); //$NON-NLS-1$
			Composite nameComp = composite;
			// Only focus tooltips make the name a link to the contributor's auditable URI, and the
			// name label is then placed inside that link.
			if (getInfo().isFocusTooltip) {
				nameComp = new Link(this, composite, URIService.createAuditableURI(teamRepository, creator).toString());
			}
			new Label(this, nameComp, Utils.escapeToHTML(creator.getName()));					
		}

		Date date = attachment.getCreationDate();
		// A zero timestamp, the epoch, is treated like a missing date and prints nothing.
		if (date != null && date.getTime() != 0)
		{					
			new Label(this, composite, Messages.AttachmentHTMLGenerator_ON).setCSSClass("dimmed"); //$NON-NLS-1$
			new Label(this, composite, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));
		}
	}

	/**
	 * Format a given file size. Sizes above 10 megabytes are shown in
	 * megabytes, sizes of at least a kilobyte in kilobytes, smaller sizes
	 * as plain bytes.
	 * 
	 * @param size - in bytes
	 * 
	 * @return formatted string.
	 */
	public static String smartFormatSize(long size) {
		
		// at least a megabyte and more than 10 megabytes.
		if (size % (1024 * 1024) < size && (size / (1024 * 1024)) > 10)
			return size / (1024 * 1024) + Messages.AttachmentHTMLGenerator_MEGABYTE;

		// at least a kilobyte
		if (size % 1024 < size)
			return size / 1024 + Messages.AttachmentHTMLGenerator_KILOBYTE;

		// Reached only for sizes below 1024, where size % 1024 equals size: 500 gives 500 and 0
		// gives 0. The megabyte test needs a quotient above 10, so 10.5 MiB (11010048 bytes) falls
		// through to kilobytes as 10752, and 11 MiB is the first size shown in megabytes; both
		// suffix messages are appended with no separator.
		return Long.toString(size);
	}
	
	@Override
	protected void generateHead(HashMap map) {
		// The script is put on every hover-tooltip call, replacing any earlier entry under the
		// same key. scale_load records the image's natural size on load, and adjustRatio scales it
		// by f = min(1, width ratio, height ratio), again on each window resize; an 800x600 image
		// in a 400x400 tooltip gets f = 0.5 and shows at 400x300, and no image is ever enlarged.
		if (this.getInfo().isHoverTooltip) {
			StringBuilder js= new StringBuilder();
			js.append("\t\t<script type=\"text/javascript\">\n"); //$NON-NLS-1$
			js.append("\t\t\n"); //$NON-NLS-1$
			js.append("\t\t\tvar img= document.getElementById('photoId');\n"); //$NON-NLS-1$
			js.append("\t\t\tvar img_width= 0;\n"); //$NON-NLS-1$
			js.append("\t\t\tvar img_height= 0;\n"); //$NON-NLS-1$
			js.append("\t\t\t\n"); //$NON-NLS-1$
			js.append("\t\t\twindow.onresize= function() {\n"); //$NON-NLS-1$
			js.append("\t\t\t\tadjustRatio(img);\n"); //$NON-NLS-1$
			js.append("\t\t\t}\n"); //$NON-NLS-1$
			js.append("\t\t\t\n"); //$NON-NLS-1$
			js.append("\t\t\tdocument.onload= function() {\n"); //$NON-NLS-1$
			js.append("\t\t\t\tadjustRatio(img);\n"); //$NON-NLS-1$
			js.append("\t\t\t}\n"); //$NON-NLS-1$
			js.append("\t\t\t\n"); //$NON-NLS-1$
			js.append("\t\t\tfunction scale_load(id) {\n"); //$NON-NLS-1$
			js.append("\t\t\t\timg= document.getElementById(id);\n"); //$NON-NLS-1$
			js.append("\t\t\t\timg_width= img.width;\n"); //$NON-NLS-1$
			js.append("\t\t\t\timg_height= img.height;\n"); //$NON-NLS-1$
			js.append("\t\t\t\tadjustRatio(img);\n"); //$NON-NLS-1$
			js.append("\t\t\t}\n"); //$NON-NLS-1$
			js.append("\t\t\t\n"); //$NON-NLS-1$
			js.append("\t\t\tfunction adjustRatio(img) {\n"); //$NON-NLS-1$
			js.append("\t\t\t\tvar w;\n"); //$NON-NLS-1$
			js.append("\t\t\t\tvar h;\n"); //$NON-NLS-1$
			js.append("\t\t\t\tif (navigator.appName == 'Microsoft Internet Explorer') {\n"); //$NON-NLS-1$
			js.append("\t\t\t\t\tw= document.body.clientWidth;\n"); //$NON-NLS-1$
			js.append("\t\t\t\t\th= document.body.clientHeight;\n"); //$NON-NLS-1$
			js.append("\t\t\t\t} else {\n"); //$NON-NLS-1$
			js.append("\t\t\t\t\tw= window.innerWidth;\n"); //$NON-NLS-1$
			js.append("\t\t\t\t\th= window.innerHeight;\n"); //$NON-NLS-1$
			js.append("\t\t\t\t}\n"); //$NON-NLS-1$
			js.append("\t\t\t\t\n"); //$NON-NLS-1$
			js.append("\t\t\t\tvar f= Math.min(1.0, Math.min(w/img_width, h/img_height));\n"); //$NON-NLS-1$
			js.append("\t\t\t\t\n"); //$NON-NLS-1$
			js.append("\t\t\t\timg.width= img_width*f;\n"); //$NON-NLS-1$
			js.append("\t\t\t\timg.height= img_height*f;\n"); //$NON-NLS-1$
			js.append("\t\t\t}\n"); //$NON-NLS-1$
			js.append("\t\t\n"); //$NON-NLS-1$
			js.append("\t\t</script>"); //$NON-NLS-1$
			map.put(ATTACHMENT_JS, js.toString());
		}
		// The CSS is added only if nothing is stored under this key yet, so in a shared head map
		// the first entry wins and later link colours are not applied.
		if (map.containsKey(GENERAL_CSS))
			return;

		StringBuffer css= new StringBuffer();
		css.append("<style type=\"text/css\">"); //$NON-NLS-1$
		css.append("body { overflow: auto; ").append(MarkupUtil.getFont()).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		css.append("span.photo { float: left; }"); //$NON-NLS-1$
		css.append(".dimmed { color: #666666}\n"); //$NON-NLS-1$
		// Hover tooltips show links in black and other previews in blue; the hover style is the
		// same for both.
		if (this.getInfo().isHoverTooltip)
			css.append("a:link { text-decoration: none; color: black; } "); //$NON-NLS-1$
		else
			css.append("a:link { color: #0000FF; text-decoration: none; }"); //$NON-NLS-1$
		if (this.getInfo().isHoverTooltip)
			css.append("a:visited { color: black; text-decoration: none; } "); //$NON-NLS-1$
		else
			css.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
		css.append("a:hover { color: #000080; text-decoration: underline; }"); //$NON-NLS-1$
		css.append("</style>"); //$NON-NLS-1$
		map.put(GENERAL_CSS, css.toString());
	}
}
