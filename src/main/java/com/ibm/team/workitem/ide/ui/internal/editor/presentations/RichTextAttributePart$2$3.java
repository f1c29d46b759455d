/*
 * Turns clicks in the rich-text pane into navigation. A left click on text carrying an HTML anchor
 * splits that anchor's attribute string on commas: the last part gives the link target, and a flag
 * in the second or third part chooses whether to open a work item, a contributor, a web page, an
 * attachment or a comment. A right click closes the part's hover instead. The listener runs on the
 * AWT event thread, so each action is handed to the SWT display through syncExec, asyncExec or a
 * UIUpdaterJob.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.AttachmentHyperlinkHandler;
import com.ibm.team.workitem.ide.ui.internal.editor.comments.WorkItemHyperlinkHandler;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.browser.WorkbenchBrowserSupport;

/**
 * Mouse listener for attribute viewer
 */

class RichTextAttributePart$2$3 implements MouseListener {

	final RichTextAttributePart$2 outer;

	RichTextAttributePart$2$3(RichTextAttributePart$2 outer) {
		this.outer = outer;
	}

	/**
	 *Allows for hyperlinks in an html document
	 * Is only supported for left clicks
	 */
	public void mouseClicked(MouseEvent e) {
		if (!outer.part.isRightClick(e)){
		if (e.getButton() == 1) {
		// Maps the click point to a document offset; the character element at that offset carries
		// the anchor attributes of the link under the mouse.
		int model = outer.part.fELJbean.getEditorPane().viewToModel(e.getPoint());
 			Element documentElm = outer.part.fELJbean.getEditorPane().getStyledDocument().getCharacterElement(model);
		AttributeSet set = documentElm.getAttributes();
		// only match the element that contains the HTML A tag
		if (set.getAttribute(HTML.Tag.A) != null) {
			
			String numToCheck =set.getAttribute(HTML.Tag.A).toString(); 
			// The code below reads part 1, part 2 and the last part, so the anchor string is
			// expected to have at least three comma-separated parts.
			final String[] separatedAttributes = numToCheck.split(",");
			
			// check if this is an internal work item link and if so, determine the id of the work item and then execute the command
			int hrefOffset = 0;
			String linkForComment = null;
			final int uriSectionIndex = separatedAttributes.length - 1;
			// Skipping the four letters of href and the character after them, then dropping the
			// final character, isolates the target: for a last part " href=abc/42}" the offset is
			// 1 + 5 = 6 and the result is "abc/42".
			hrefOffset = separatedAttributes[uriSectionIndex].indexOf("href") + 5;
			linkForComment = separatedAttributes[uriSectionIndex].substring (hrefOffset, separatedAttributes[uriSectionIndex].length() - 1);

			if (separatedAttributes[1].contains("dynamicworkitemlink=1") || separatedAttributes[2].contains("workitemurilink=1")) {
				outer.part.fShell.getDisplay().syncExec(new Runnable() {
					public void run() {

						// The work item id lies between the last slash and the final character, so
						// "abc/42}" gives "42"; syncExec holds the AWT thread until the active
						// editor, cast to WorkItemEditor, has opened it.
						String link = separatedAttributes[uriSectionIndex];
						String workItemId = link.substring(link
								.lastIndexOf("/") + 1, link.length() - 1);

						((WorkItemEditor) outer.part.getSite().getWorkbenchPage().getActiveEditor()).openWorkItemLinkInEditor(workItemId, true, false);
					}
				});
			} else if (separatedAttributes[1].contains("dynamicatuserlink=1")) {

				// URI.create throws IllegalArgumentException for text that is not a valid URI,
				// before any job is scheduled.
				final URI contributorUri = URI.create(linkForComment);
				UIUpdaterJob job = new UIUpdaterJob(
						"userLinkClick") {

					@Override
					public IStatus runInUI(IProgressMonitor monitor) {
						Utils.openContributorLink(contributorUri,
								Utils.getTeamRepository(outer.part.fControl));
						return Status.OK_STATUS;
					}

				};
				job.schedule();
			} else if (separatedAttributes[1].contains("uritextlink=1")){
			
				final String uriLink = linkForComment;
				outer.part.fShell.getDisplay().asyncExec(new Runnable() {			
					public void run() {
						URL url;
						// A malformed URL or a browser that cannot be created ends the runnable
						// without opening anything.
						try {
							url = new URL(uriLink);
							WorkbenchBrowserSupport.getInstance()
									.createBrowser(
											WorkbenchBrowserSupport.LOCATION_BAR
													| WorkbenchBrowserSupport.NAVIGATION_BAR,
											null, null, null)
									.openURL(url);
						} catch (PartInitException e1) {
						} catch (MalformedURLException e1) {
						}
					}
					});
			} else if (separatedAttributes[1].contains("attachmentlink=1")){
	
				final AttachmentHyperlinkHandler attachmentHandler = new AttachmentHyperlinkHandler();
				final String attachmentUri = linkForComment;
				UIUpdaterJob job = new UIUpdaterJob(
						"attachmentClick") {

					@Override
					public IStatus runInUI(IProgressMonitor monitor) {
						attachmentHandler.openAttachmentLink(URI.create(attachmentUri),
								Utils.getTeamRepository(null));
						return Status.OK_STATUS;
					}

				};
				job.schedule();
				
			} else if (separatedAttributes[1].contains("dynamiccommentlink")) {
				String linkedWorkItemIdTemp = null;
				// The id comes from a part such as " workitemid=17", whose leading space is left
				// by the comma split; the last matching part wins, and with no match the id stays
				// null.
				for (final String attribute: separatedAttributes) {
					if (attribute.startsWith(" workitemid=")) {
						linkedWorkItemIdTemp = attribute.split("=")[1];
					}
				}
				final String commentUri = linkForComment;
				final String linkedWorkItemId = linkedWorkItemIdTemp;
				outer.part.fShell.getDisplay().syncExec(new Runnable() {
					public void run() {
						final IWorkItemClient client = (IWorkItemClient) outer.part.fWorkingCopy
								.getTeamRepository().getClientLibrary(
										IWorkItemClient.class);
						try {
							UIUpdaterJob job = new UIUpdaterJob(
									"commentClick") {

								@Override
								public IStatus runInBackground(IProgressMonitor monitor) {
									// Clearing the shared field first keeps an earlier click's
									// item from surviving a failed lookup; a null or non-numeric
									// id makes Integer.valueOf throw NumberFormatException and
									// leaves it null.
									outer.part.fLinkedWorkItem = null;
									try {
										outer.part.fLinkedWorkItem = client
												.findWorkItemById(
														Integer.valueOf(linkedWorkItemId),
														IWorkItem.SMALL_PROFILE,
														monitor);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (TeamRepositoryException e) {
										e.printStackTrace();
									}
									return Status.OK_STATUS;
								}

								@Override
								public IStatus runInUI(
										IProgressMonitor monitor) {
									IEditorPart editor;

									// An id of "0" reveals the comment in the active editor; any
									// other id needs the item found by runInBackground, and
									// nothing opens when that lookup failed.
									if (!"0".equals(linkedWorkItemId)) {
										if (outer.part.fLinkedWorkItem == null) {
											return Status.OK_STATUS;
										}
										editor = WorkItemUI
												.openEditor(
														outer.part.getSite().getWorkbenchPage(),
														outer.part.fLinkedWorkItem
																.getItemHandle());
									} else {
										editor = outer.part.getSite().getWorkbenchPage()
												.getActiveEditor();
									}

									if (editor != null) {
										try {
											WorkItemHyperlinkHandler.revealComment(
													editor, new URI(commentUri));
										} catch (URISyntaxException e) {
											e.printStackTrace();
										}
									}
									return Status.OK_STATUS;
								}

							};
							job.schedule();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		}
		} else if (outer.part.isRightClick(e)) {
			// The hover is closed on the SWT thread, and only while it exists and is not disposed.
			outer.part.fShell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (outer.part.fHover != null && !outer.part.fHover.isDisposed()) {
						outer.part.fHover.close();
					}
				}
			});
		}
	}

	/**
	 * Only clicks are handled; enter, exit, press and release do nothing.
	 */
	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}
}
