/*
 * Lists the attachments of the previewed work item as markup rows. The work item's references are
 * resolved, attachment references are turned into full attachment items, and these are split into
 * inline images and other attachments, each group sorted by id. Images are written as thumbnails
 * pointing to temporary files, while the others become one row of links joined by a localized
 * enumeration pattern. A stylesheet for thumbnails and labels is then stored in the shared head
 * definitions, and repository failures during all this go to the inherited exception handler.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.FileHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;

public class AttachmentsPresentationMarkupPart extends PresentationMarkupPart {
	
	/**
	 * While false, the extension test below is short-circuited and every attachment goes to the
	 * list of links.
	 */
	private static final boolean INLINE_IMAGES = false;
	private static final boolean IS_WINDOWS = "win32".equals(SWT.getPlatform()); //$NON-NLS-1$
	private static final String CSS_KEY = "com.ibm.team.workitem.ide.ui.internal.preview.presentations.AttachmentsPresentationHoverPart"; //$NON-NLS-1$
	
	@Override
	public void fillPartName(MarkupBuilder builder, IProgressMonitor monitor) {
		builder.plain(Messages.AttachmentsPresentationMarkupPart_ATTACHMENTS);
	}

	@Override
	public void fillPartContent(MarkupBuilder builder, IProgressMonitor monitor)
			throws TeamRepositoryException {
		try {
			// Any TeamRepositoryException from resolving references or attachments is passed to
			// handleException here instead of leaving this method directly.
			internalFillPartContent(builder, monitor);
		} catch (TeamRepositoryException e) {
			handleException(builder, e);
		}
	}

	private void internalFillPartContent(MarkupBuilder builder, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IWorkItemReferences references = getWorkItemClient().resolveWorkItemReferences(getItem(), monitor);
		List<IReference> attachmentRefs = references.getReferences(WorkItemEndPoints.ATTACHMENT);
		// No attachment references means no rows and no style block.
		if (attachmentRefs.isEmpty()) {
			return;
		}

		List<IAttachment> attachments = resolveAll(attachmentRefs, monitor);
		List<IAttachment> images = new ArrayList<IAttachment>();
		List<IAttachment> others = new ArrayList<IAttachment>();
		// Orders by ascending attachment id, e.g. ids 12, 3, 7 come out as 3, 7, 12.
		Comparator<IAttachment> sorter = new Comparator<IAttachment>() {

			public int compare(IAttachment o1, IAttachment o2) {
				return o1.getId() < o2.getId() ? -1 : o1.getId() == o2.getId() ? 0 : 1;
			}
		};
		for (IAttachment attachment : attachments) {
			String name = attachment.getName();
			// Locale.ROOT keeps lower-casing independent of the user's locale, so an upper-case
			// extension such as .GIF still matches under locales with special casing rules.
			String name_lc = name.toLowerCase(Locale.ROOT);
			if (INLINE_IMAGES && (name_lc.endsWith(".jpg") || name_lc.endsWith(".jpeg") || name_lc.endsWith(".bmp") || name_lc.endsWith(".png") || name_lc.endsWith(".gif"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				images.add(attachment);
			} else {
				others.add(attachment);
			}
		}
		Collections.sort(images, sorter);
		Collections.sort(others, sorter);
		if (!images.isEmpty()) {
			builder.xml("<tr>"); //$NON-NLS-1$
			builder.xml("<td class=\"attachmentKindLabel\">").plain(Messages.AttachmentsPresentationMarkupPart_IMAGE_ATTACHMENTS).xml("</td>"); //$NON-NLS-1$ //$NON-NLS-2$
			builder.xml("<td>"); //$NON-NLS-1$
			builder.xml("<div style=\"width: 100%;\">"); //$NON-NLS-1$
		}
		for (IAttachment attachment : images) {
			URI uri = toURI(attachment);
			try {
				File file = FileHelper.createTemporaryFile(attachment, null);
				final String alt = NLS.bind(Messages.AttachmentsPresentationMarkupPart_ATTACHMENT_ID_NAME, attachment.getId(), attachment.getName());
				String photoVal = new StringBuilder("<a href=\"").append(uri).append("\">") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append("<img alt=\"").append(alt).append("\" class=\"attachment\" src=\"file://").append(file.getCanonicalPath()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append("\">").append("</a>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				builder.xml(photoVal);
			} catch (IOException e) {
				// A failure for one image is logged and that image is left out; the loop goes on
				// with the next.
				WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentsPresentationMarkupPart_ERROR_SAVING_TMP_FILE, e);
			} catch (ItemNotFoundException e) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentsPresentationMarkupPart_ERROR_SAVING_TMP_FILE, e);
			} catch (PermissionDeniedException e) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentsPresentationMarkupPart_ERROR_SAVING_TMP_FILE, e);
			}
		}
		if (!images.isEmpty()) {
			builder.xml("</div>"); //$NON-NLS-1$
			builder.xml("</td>"); //$NON-NLS-1$
			builder.xml("</tr>"); //$NON-NLS-1$
		}
		int attachmentsCounter = 0;
		if (!others.isEmpty()) {
			builder.xml("<tr>"); //$NON-NLS-1$
			builder.xml("<td style=\"padding-left: 5px;\">"); //$NON-NLS-1$
		}
		// Links are accumulated into one string: the first link stands alone and each later one is
		// bound with the text so far through the enumeration message, so for links A, B, C the
		// result is the pattern applied to (the pattern applied to A and B) and C.
		String attachmentLinks = "";
		for (IAttachment attachment : others) {
			URI uri = toURI(attachment);
			
			// A separate builder renders each link so its markup can be handed to NLS.bind as an
			// argument.
			MarkupBuilder otherAttachmentBuilder = new MarkupBuilder();
			otherAttachmentBuilder.link(uri.toString(), NLS.bind(Messages.AttachmentsPresentationMarkupPart_ID_NAME, attachment.getName(), attachment.getId()));
			
			if(attachmentLinks.equals("")) //$NON-NLS-1$
				attachmentLinks = otherAttachmentBuilder.toString();
			else	
				attachmentLinks = NLS.bind(Messages.AttachmentsPresentationMarkupPart_OTHER_ATTACHMENT_ENUMERATION, attachmentLinks, otherAttachmentBuilder);
			
			attachmentsCounter++;
		}

		builder.xml(attachmentLinks);
		
		if (!others.isEmpty()) {
			builder.xml("</td>"); //$NON-NLS-1$
			builder.xml("</tr>"); //$NON-NLS-1$
		}
		// The thumbnail rule fixes a 200px width with a gray border, with an interpolation hint
		// added only on win32.
		if (!attachmentRefs.isEmpty()) {
			StringBuilder css = new StringBuilder();
			css.append("<style type=\"text/css\">"); //$NON-NLS-1$
			css.append(//
					"img.attachment {border: 1px solid gray; width: 200px; vertical-align: top; margin-bottom: 5px; margin-right: 5px;"); //$NON-NLS-1$
			if (IS_WINDOWS) {
				css.append("-ms-interpolation-mode:bicubic;"); //$NON-NLS-1$
			}
			css.append("}"); //$NON-NLS-1$
			css.append("td.attachmentKindLabel { padding-left:5px; padding-right:10px; font-weight:normal; vertical-align:top; }"); //$NON-NLS-1$
			css.append("</style>"); //$NON-NLS-1$
			getHeadDefinitions().put(CSS_KEY, css.toString());
		}
	}

	/**
	 * Only item references to attachment handles are resolved, with the full profile; other
	 * references are ignored. Attachments that no longer exist or that the user may not read are
	 * skipped, while any other repository failure is rethrown and aborts the whole list. The
	 * result keeps reference order and can be shorter than the input.
	 */
	private List<IAttachment> resolveAll(List<IReference> attachmentRefs, IProgressMonitor monitor)
			throws TeamRepositoryException {
		List<IAttachment> attachments = new ArrayList<IAttachment>(attachmentRefs.size());
		for (IReference attachmentRef : attachmentRefs) {
			if (attachmentRef.isItemReference()) {
				IItemHandle referencedItem = ((IItemReference) attachmentRef).getReferencedItem();
				if (referencedItem instanceof IAttachmentHandle) {
					try {
						IAttachment attachment = (IAttachment) getAuditableClient().resolveAuditable(
								(IAttachmentHandle) referencedItem, IAttachment.FULL_PROFILE, monitor);
						attachments.add(attachment);
					} catch (TeamRepositoryException e) {
						if (!(e instanceof ItemNotFoundException) && !(e instanceof PermissionDeniedException)) {
							throw e;
						}
					}
				}
			}
		}
		return attachments;
	}

}
