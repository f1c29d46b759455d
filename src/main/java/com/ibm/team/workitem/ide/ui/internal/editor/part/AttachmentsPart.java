/*
 * Turns files picked in a dialog, files dropped from outside the workbench, and attachments
 * dropped from a local selection into attachment references on a work item working copy. It also
 * labels those links for a table. The add-file action and the file branch of the drop listener
 * both end in attachFiles, which adds one reference per regular file under the attachment end
 * point. The drop listener adds references found in a local selection directly. Nothing here
 * uploads; the label provider's last column only shows a save hint for links that still need
 * upload.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.capture.ScreenCaptureUtils;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.io.File;
import java.text.NumberFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The attachments of a work item: the label provider of its attachment links, the actions that
 * attach a file or a screenshot, and the drop listener that attaches dropped files and
 * attachments. A file is uploaded when the work item is saved.
 */
public class AttachmentsPart {

	/** Labels an attachment link: its reference text ("id: name"), its size and whether it is new. */
	public static class ArtifactLinksLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getText(Object element) {
			// Delegates to column 0, so a plain list shows the same text as the first table
			// column.
			return getColumnText(element, 0);
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (!(element instanceof ArtifactLink)) {
				// Non-link elements show their toString in every column, and a null element shows
				// an empty string instead of failing.
				return element == null ? "" : element.toString(); //$NON-NLS-1$
			}
			ArtifactLink link = (ArtifactLink) element;
			switch (columnIndex) {
			case 0:
				// Column 0 prefers the reference's comment and falls back to the link name when
				// the comment is null.
				String comment = link.getReference().getComment();
				return comment != null ? comment : link.getName();
			case 1:
				// Whole kilobytes by integer division, raised to at least 1: 500 bytes gives "1
				// KB" and 2560 bytes gives "2 KB". A negative length leaves the cell empty.
				return link.getContentLength() < 0 ? "" : NumberFormat.getIntegerInstance().format(Math.max(1, link.getContentLength() / 1024)) + " KB"; //$NON-NLS-1$ //$NON-NLS-2$
			default:
				// Any index other than 0 and 1 lands here and shows the save hint only while the
				// link still needs upload.
				return link.needsUpload() ? Messages.DiscussionPart_PRESS_SAVE : ""; //$NON-NLS-1$
			}
		}
	}

	/** Adds the files to the working copy as attachments. */
	static void attachFiles(WorkItemWorkingCopy workingCopy, File[] files) {
		for (File file : files) {
			// Directories and paths that are not existing files are skipped without a message.
			if (file.isFile()) {
				try {
					workingCopy.getReferences().add(WorkItemEndPoints.ATTACHMENT, Utils.createReference(file));
				} catch (TeamRepositoryException e) {
					WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentsPart_ERROR_SAVING, e);
				}
			}
		}
	}

	/** Asks for files and attaches them. */
	public static class AddFileAction extends Action {
		private final WorkItemWorkingCopy fWorkingCopy;

		public AddFileAction(WorkItemWorkingCopy workingCopy) {
			super(Messages.AttachmentsPart_ADD_FILE, ImagePool.WORKITEM_ATTACHMENT);
			fWorkingCopy = workingCopy;
			// run relies on this guard, because attachFiles dereferences the working copy without
			// a null check.
			setEnabled(workingCopy != null);
		}

		@Override
		public void run() {
			// Display.getCurrent is null off the UI thread, so run must be called on the SWT UI
			// thread.
			Shell shell = Display.getCurrent().getActiveShell();
			FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
			// open returns null when the dialog is cancelled, and nothing is attached then.
			if (dialog.open() == null) {
				return;
			}
			String[] names = dialog.getFileNames();
			File[] files = new File[names.length];
			for (int i = 0; i < names.length; i++) {
				// getFileNames holds bare names relative to getFilterPath, so each is joined with
				// that directory: filter path /tmp and name a.txt give /tmp/a.txt.
				files[i] = new File(dialog.getFilterPath(), names[i]);
			}
			attachFiles(fWorkingCopy, files);
		}
	}

	/** Opens the screen capture, whose capture can be attached to the work item. */
	public static class AddScreenshotAction extends Action {
		private final WorkItemWorkingCopy fWorkingCopy;

		public AddScreenshotAction(WorkItemWorkingCopy workingCopy) {
			super(Messages.AttachmentsPart_ADD_SCREENSHOT);
			fWorkingCopy = workingCopy;
			setEnabled(workingCopy != null);
		}

		@Override
		public void run() {
			// The working copy is used without a check; the constructor disables the action when
			// it is null.
			ScreenCaptureUtils.addScreenCapture(fWorkingCopy.getWorkItem());
		}
	}

	/** Attaches dropped files, and links dropped attachments, to the working copy. */
	public abstract static class AttachmentDropListener extends DropTargetAdapter {

		/**
		 * Asked again on every drag and drop, so the listener follows whichever working copy is
		 * current; null refuses drags and ignores drops.
		 */
		protected abstract WorkItemWorkingCopy getWorkingCopy();

		@Override
		public void dragEnter(DropTargetEvent event) {
			if (getWorkingCopy() == null) {
				event.detail = DND.DROP_NONE;
			} else if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE) {
				// Default and move operations become a copy when the source offers copy, otherwise
				// a link, so a drop is never reported to the source as a move.
				event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : DND.DROP_LINK;
			}
		}

		@Override
		public void drop(DropTargetEvent event) {
			WorkItemWorkingCopy workingCopy = getWorkingCopy();
			if (workingCopy == null) {
				return;
			}
			// External file drops arrive as a String[] of paths; they go through attachFiles like
			// the dialog's files, and the local selection is not consulted.
			if (FileTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String[]) {
				String[] paths = (String[]) event.data;
				File[] files = new File[paths.length];
				for (int i = 0; i < paths.length; i++) {
					files[i] = new File(paths[i]);
				}
				attachFiles(workingCopy, files);
				return;
			}
			// Drags inside the workbench carry their data in the shared LocalSelectionTransfer
			// rather than event.data, and only a structured selection is used.
			ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
			if (selection instanceof IStructuredSelection) {
				for (Object element : ((IStructuredSelection) selection).toArray()) {
					// A dragged ArtifactLink is replaced by its existing reference; elements that
					// are neither references nor attachment handles are skipped.
					Object item = element instanceof ArtifactLink ? ((ArtifactLink) element).getReference() : element;
					try {
						if (item instanceof IReference) {
							workingCopy.getReferences().add(WorkItemEndPoints.ATTACHMENT, (IReference) item);
						} else if (item instanceof IAttachmentHandle) {
							workingCopy.getReferences().add(WorkItemEndPoints.ATTACHMENT, Utils.createReference((IItemHandle) item));
						}
					} catch (TeamRepositoryException e) {
						// Each element's failure is logged on its own, and the other elements are
						// still added.
						WorkItemIDEUIPlugin.getDefault().log(Messages.AttachmentsPart_ERROR_SAVING, e);
					}
				}
			}
		}
	}
}
