/*
 * Manages the header of a shared-header form editor for a single item. It sets the header's title
 * and image from the editor input, registers a context menu and title drag source whose selection
 * is the input's item handle, and builds a toolbar of subclass actions followed by Save and Save
 * As buttons. It also shows a status message whose hyperlink opens an error dialog. init must run
 * first, because setInput, updateTitle and setStatus all dereference the form and editor stored
 * there. The input is optional: with no AbstractItemEditorInput, the name, title, image and
 * element getters fall back to defaults or null.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.ui.internal.util.Utils;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.client.IDetailedStatus;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;

/**
 * Subclasses must supply installActions and may override checkSaveButtonEnablement or the name,
 * title, image, busy and element getters.
 */
@SuppressWarnings("restriction")
public abstract class TitlePart {

	/**
	 * Computes the selection on demand from the current input, so menu contributions see the item
	 * as it is when they ask. Listener and setSelection calls are ignored because the selection
	 * never changes from outside.
	 */
	private class TitleSelectionProvider implements ISelectionProvider {

		public void addSelectionChangedListener(final ISelectionChangedListener listener) {
			// not needed
		}

		public ISelection getSelection() {
			final Object selection= getElement();
			return selection != null ? new StructuredSelection(selection) : StructuredSelection.EMPTY;
		}

		public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
			// not needed
		}

		public void setSelection(final ISelection selection) {
			// not needed
		}
	}

	/**
	 * Copies a status so that the error dialog shows the original message as its main text and the
	 * exception's message, or a no-details text, as its details.
	 */
	private static class ShowStatusListener extends HyperlinkAdapter {

		private Shell fParentShell;
		private String fTitle;
		private String fMessage;
		private IStatus fStatus;

        public ShowStatusListener(Shell parentShell, String title, IStatus status) {
			fParentShell= parentShell;

            fTitle = title;
			fMessage= status.getMessage();
			String details;
			// The exception message is used only when there is an exception and its message is
			// non-empty; otherwise a fixed no-details text replaces it.
			if (status.getException() != null && status.getException().getMessage() != null && status.getException().getMessage().length() > 0) {
				details= status.getException().getMessage();
			} else {
				details= Messages.TitlePart_STATUS_NO_DETAILS;
			}
			// For example, status "Query failed" with exception message "timeout" opens a dialog
			// reading "Query failed" with detail "timeout", keeping the original severity, plugin,
			// code and exception.
			fStatus= new Status(status.getSeverity(), status.getPlugin(), status.getCode(), details, status.getException());
		}

		@Override
		public void linkActivated(final HyperlinkEvent e) {
			openDialog();
		}

		public void openDialog() {
			ErrorDialog.openError(fParentShell, fTitle, fMessage, fStatus);
		}
	}

	/**
	 * Null whenever setInput received anything other than an AbstractItemEditorInput.
	 */
	private AbstractItemEditorInput fInput;
	private SharedHeaderFormEditor fEditor;
	private Form fTitleForm;
	/**
	 * At most one status hyperlink listener is attached at a time; setStatus detaches the previous
	 * one before adding another.
	 */
	private IHyperlinkListener fHyperlinkListener;
	private ResourceManager fResourceManager;

	public void init(final SharedHeaderFormEditor editor) {

		this.fEditor = editor;
		fTitleForm = fEditor.getHeaderForm().getForm().getForm();
		// Passing the form as owner makes the manager release its images when the form is
		// disposed.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), fTitleForm);

		updateTitle();

		// Menu
		createContextMenu(fTitleForm);
		addDragSupport(fTitleForm);

		createActionArea(fTitleForm);
	}

	/**
	 * Registers the header's menu with the editor site under the site's id, so that contributions
	 * declared for that id can add entries into the additions group.
	 */
	private void createContextMenu(Form form) {
		final IMenuManager menuMgr= form.getMenuManager();
		menuMgr.add(new Separator("additions")); //$NON-NLS-1$
		// The menu is emptied before each showing, so the listener re-adds the additions separator
		// every time for contributions to attach to.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(final IMenuManager manager) {
				manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
			}
		});
		// registerContextMenu accepts only a MenuManager, so any other IMenuManager gets the menu
		// without site contributions.
		if (menuMgr instanceof MenuManager) {
			fEditor.getSite().registerContextMenu(fEditor.getSite().getId(),  (MenuManager) menuMgr, new TitleSelectionProvider());
		}
	}

	/**
	 * Lets the header title be dragged as a link, either as a local selection of the item handle
	 * or as an HTML anchor.
	 */
	private void addDragSupport(Form proxy) {
		final DragSourceAdapter dragSourcelistener= new DragSourceAdapter() {

			@Override
			public void dragSetData(final DragSourceEvent event) {
				// Local drops receive the selection stored in dragStart; HTML drops receive an
				// escaped anchor built from the item's URI and name.
				if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
					event.data = LocalSelectionTransfer.getTransfer().getSelection();
				} else if (HTMLTransfer.getInstance().isSupportedType(event.dataType)) {
					event.data= Utils.escapeForHTMLTransfer(getHTML());
				}
			}

			@Override
			public void dragStart(final DragSourceEvent event) {
				final Object element= getElement();
				// With no item handle there is nothing to drag, so the drag is cancelled.
				if (element == null) {
					event.doit = false;
				} else {
					LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(element));
				}
			}

			@Override
			public void dragFinished(final DragSourceEvent event) {
				// Clears the shared local transfer so a stale selection does not survive into
				// later drops.
				LocalSelectionTransfer.getTransfer().setSelection(null);
			}
		};
		proxy.addTitleDragSupport(DND.DROP_LINK, new Transfer[] { LocalSelectionTransfer.getTransfer(), HTMLTransfer.getInstance()}, dragSourcelistener);
	}

	protected abstract void installActions(IToolBarManager toolBar);

	/**
	 * Subclass actions are installed before Save and Save As are appended, and updateToolBar then
	 * makes the new contributions visible.
	 */
	private void createActionArea(Form titleForm) {
		IToolBarManager toolBarManager= titleForm.getToolBarManager();
		installActions(toolBarManager);

		ControlContribution save= new ControlContribution("save") { //$NON-NLS-1$
            @Override
			protected Control createControl(Composite parent) {
				final Button button= fEditor.getToolkit().createButton(parent, Messages.TitlePart_SAVE_ACTION_LABEL, SWT.PUSH);
				button.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// Passing false saves without asking the user to confirm.
						fEditor.getSite().getPage().saveEditor(fEditor, false);
					}

				});
				fEditor.addPropertyListener(new IPropertyListener() {

					public void propertyChanged(Object source, int propId) {
						if (source instanceof IEditorPart) {
							if (propId == IEditorPart.PROP_DIRTY) {
								// After the first dirty-state change, the button needs both a
								// dirty editor and the subclass's approval from
								// checkSaveButtonEnablement.
								button.setEnabled(fEditor.isDirty() && checkSaveButtonEnablement());
							}

						}
					}

				});

				// The starting state looks only at the dirty flag.
				button.setEnabled(fEditor.isDirty());
				return button;
			}
		};
		toolBarManager.add(save);

		ControlContribution saveAs= new ControlContribution("saveAs") { //$NON-NLS-1$
            @Override
			protected Control createControl(Composite parent) {
				final Button button= fEditor.getToolkit().createButton(parent, Messages.TitlePart_SAVE_AS, SWT.PUSH);
				button.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						fEditor.doSaveAs();
					}

				});
				fEditor.addPropertyListener(new IPropertyListener() {

					public void propertyChanged(Object source, int propId) {
						if (source instanceof IEditorPart) {
							if (propId == IEditorPart.PROP_DIRTY) {
								// Save As is rechecked on every dirty-state change, because
								// whether Save As is allowed may depend on it.
								button.setEnabled(fEditor.isSaveAsAllowed());
							}

						}
					}
				});
				button.setEnabled(fEditor.isSaveAsAllowed());
				return button;
			}
		};
		toolBarManager.add(saveAs);

		titleForm.updateToolBar();

	}

	/**
	 * Hook for subclasses to keep Save disabled while the editor is dirty; the default never
	 * blocks saving.
	 */
	protected boolean checkSaveButtonEnablement() {
		return true;
	}

	protected void updateTitle() {
		setImage(getImage());
		setTitle(getTitle());
	}

	/**
	 * With a null descriptor, for example when no input is set, the current header image and busy
	 * state are left as they are.
	 */
	protected void setImage(ImageDescriptor imageDescriptor) {
		 if (imageDescriptor != null) {
	            Image image = JazzResources.getImageWithDefault(getResourceManager(), imageDescriptor);
	            // A future input shows the header's busy indicator along with the image.
	            setBusy(isBusy(), image);
         }
	}

	protected void setTitle(String text) {
		// Skips setText when the text is unchanged; a null text is always passed through.
		if (text == null || !text.equals(fTitleForm.getText()))
			fTitleForm.setText(text);
	}

	private void setBusy(boolean busy, Image image) {
		fTitleForm.setBusy(busy);
		fTitleForm.setImage(image);
	}

	/**
	 * Before init there is no form to own the manager, so a manager without an owner control is
	 * created as a fallback.
	 */
	private ResourceManager getResourceManager() {
		if (fResourceManager == null)
			fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		return fResourceManager;
	}


	/**
	 * Any input that is not an AbstractItemEditorInput clears the input, and the title then falls
	 * back to the unknown-title text.
	 */
	public void setInput(Object input) {
		if (input instanceof AbstractItemEditorInput)
			this.fInput= (AbstractItemEditorInput) input;
		else
			fInput= null;
		updateTitle();
	}

	/**
	 * Always clears existing messages and the old hyperlink listener first, so a null status
	 * simply clears the header.
	 */
	public void setStatus(String text, IDetailedStatus status) {
		IMessageManager messageManager= fEditor.getHeaderForm().getMessageManager();
		messageManager.removeAllMessages();
		if (fHyperlinkListener != null) {
			fTitleForm.removeMessageHyperlinkListener(fHyperlinkListener);
			fHyperlinkListener= null;
		}
		if (status != null)
			showStatus(messageManager, text, status);
	}

	public void clearStatus() {
		setStatus("", null); //$NON-NLS-1$
	}

	/**
	 * OK statuses show nothing; any other status shows its message, with a hyperlink that opens
	 * the details dialog.
	 */
	private void showStatus(IMessageManager messageManager, String text, IStatus status) {
		if (status.isOK())
			return;

		fHyperlinkListener= new ShowStatusListener(fEditor.getSite().getShell(), text, status);
		fTitleForm.addMessageHyperlinkListener(fHyperlinkListener);
		messageManager.addMessage(status, text, null, getMessageType(status));
	}

	/**
	 * CANCEL is shown as an error; OK and unknown severities map to no message type.
	 */
	private int getMessageType(IStatus status) {
		int result;
		switch (status.getSeverity()) {
		case IStatus.INFO:
			result= IMessageProvider.INFORMATION;
			break;
		case IStatus.WARNING:
			result= IMessageProvider.WARNING;
			break;
		case IStatus.ERROR:
		case IStatus.CANCEL:
			result= IMessageProvider.ERROR;
			break;
		case IStatus.OK:
		default:
			result= IMessageProvider.NONE;
			break;
		}
		return result;
	}

	public void dispose() {
		if (fHyperlinkListener != null) {
			fHyperlinkListener = null;
		}
	}

	protected SharedHeaderFormEditor getEditor() {
		return fEditor;
	}

	protected String getHTML() {
		// Called only during drags, which dragStart cancels when there is no element.
		final URIReference reference= Hyperlinks.create(getElement(), new NullProgressMonitor());
		return String.format("<a href=\"%s\">%s</a>", reference.getURI().toString(), getName()); //$NON-NLS-1$
	}

	protected String getName() {
		return fInput != null ? fInput.getName() : Messages.TitlePart_UNRESOLVED_NAME;
	}

	protected String getTitle() {
		return fInput != null ? fInput.getTitle() : Messages.TitlePart_UNKNOWN_TITLE;
	}

	protected ImageDescriptor getImage() {
		return fInput != null ? fInput.getImageDescriptor() : null;
	}

	protected boolean isBusy() {
		// True only when an input exists and reports itself as a future.
		if (fInput != null && fInput.isFuture()) {
			return true;
		}
		return false;
	}

	protected IItemHandle getElement() {
		return fInput != null ? fInput.getItemHandle() : null;
	}



}
