/*
 * Editor part that shows a work item's approvals in a three-column tree, with the descriptors at
 * the top and their approvals under them, drawn from the working copy that setInput stores. The
 * New Approval, Add Approver and Remove buttons and the state submenu of the context menu change
 * that working copy's IApprovals directly. The tree picks up these changes through fListener,
 * which setInput registers for the approvals property and removeListener unregisters. Buttons act
 * only while a resolved input has set fWorkingCopy, and NewApprovalDescriptorDialog gathers the
 * fields of a new approval.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.part;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * The approvals of a work item: each approval (descriptor) with its type, subject, state and due
 * date, and under it the approvers with their decisions. New approvals, approvers and decisions
 * are made here; the editor's delete removes the selected ones.
 */
public class ApprovalsPart extends PresentationPart {

	/** Asks for the type, subject and due date of an approval, and whether to add approvers. */
	public static class NewApprovalDescriptorDialog extends Dialog {
		/**
		 * Chooses the shell title only.
		 */
		private final boolean fEdit;
		/**
		 * Defaults to the first known approval type, so the list of types must not be empty.
		 */
		private IApprovalType fType = WorkItemApprovals.getTypes().get(0);
		private String fName = ""; //$NON-NLS-1$
		private Timestamp fDueDate;
		/**
		 * Starts true for a new approval and false when editing, as set in the constructor.
		 */
		private boolean fAddApprover = true;
		private ComboViewer fTypeViewer;
		private Text fNameText;
		private Text fDueText;
		private Button fAddApproverButton;
		private Label fError;

		/**
		 * @param descriptors the approvals there are already (may be null)
		 * @param edit whether an approval is edited rather than made
		 */
		public NewApprovalDescriptorDialog(Shell shell, List<IApprovalDescriptor> descriptors, boolean edit) {
			super(shell);
			fEdit = edit;
			// A new approval proposes adding approvers straight away, while an edit does not.
			fAddApprover = !edit;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(fEdit ? Messages.ApprovalsPart_EDIT_APPROVAL_SHELL_TITLE : Messages.ApprovalsPart_NEW_APPROVAL_SHELL_TITLE);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			// Label and field alternate in two columns; the check box and error label span both
			// columns.
			area.setLayout(new GridLayout(2, false));
			new Label(area, SWT.NONE).setText(Messages.ApprovalsPart_TYPE);
			fTypeViewer = new ComboViewer(area, SWT.READ_ONLY);
			fTypeViewer.setContentProvider(ArrayContentProvider.getInstance());
			fTypeViewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((IApprovalType) element).getDisplayName();
				}
			});
			fTypeViewer.setInput(WorkItemApprovals.getTypes());
			// Preselects fType, so a setType call made before open decides the initial choice.
			fTypeViewer.setSelection(new StructuredSelection(fType));
			new Label(area, SWT.NONE).setText(Messages.ApprovalsPart_SUBJECT);
			fNameText = new Text(area, SWT.BORDER);
			fNameText.setText(fName);
			fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			new Label(area, SWT.NONE).setText(Messages.ApprovalsPart_DUE_LABEL);
			fDueText = new Text(area, SWT.BORDER);
			// Uses the default locale's date format, the same one okPressed parses with, so a
			// shown date reads back unchanged.
			fDueText.setText(fDueDate == null ? "" : DateFormat.getDateInstance().format(fDueDate)); //$NON-NLS-1$
			fDueText.setToolTipText(Messages.ApprovalsPart_PICK_DATE);
			fDueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			fAddApproverButton = new Button(area, SWT.CHECK);
			fAddApproverButton.setText(Messages.ApprovalsPart_ADD_APPROVERS);
			fAddApproverButton.setSelection(fAddApprover);
			fAddApproverButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			fError = new Label(area, SWT.NONE);
			fError.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			return area;
		}

		@Override
		protected void okPressed() {
			// A blank or whitespace-only subject shows the error and keeps the dialog open.
			if (fNameText.getText().trim().length() == 0) {
				fError.setText(Messages.ApprovalsPart_EMPTY_APPROVAL_NAME);
				return;
			}
			Timestamp due = null;
			if (fDueText.getText().trim().length() > 0) {
				try {
					// Only the date part is entered, so the Timestamp holds the parsed day's start
					// in the default time zone.
					due = new Timestamp(DateFormat.getDateInstance().parse(fDueText.getText().trim()).getTime());
				} catch (ParseException e) {
					// Text that does not parse shows the date hint as the error, and the dialog
					// stays open.
					fError.setText(Messages.ApprovalsPart_PICK_DATE);
					return;
				}
			}
			// Fields are copied only after every check passes, so after a cancel the getters still
			// return what was set before open.
			fType = (IApprovalType) ((IStructuredSelection) fTypeViewer.getSelection()).getFirstElement();
			fName = fNameText.getText().trim();
			fDueDate = due;
			fAddApprover = fAddApproverButton.getSelection();
			super.okPressed();
		}

		public IApprovalType getType() {
			return fType;
		}

		public void setType(IApprovalType type) {
			fType = type;
		}

		public String getName() {
			return fName;
		}

		public void setName(String name) {
			// Null becomes empty because createDialogArea passes this value to Text.setText, which
			// rejects null.
			fName = name == null ? "" : name; //$NON-NLS-1$
		}

		public Timestamp getDueDate() {
			return fDueDate;
		}

		public void setDueDate(Timestamp dueDate) {
			fDueDate = dueDate;
		}

		public boolean isAddApprover() {
			return fAddApprover;
		}
	}

	/**
	 * Created in createContent; most methods assume it exists, and only the listener and
	 * setApprovalSelection guard against its disposal.
	 */
	private TreeViewer fViewer;
	private ViewerPart fViewerPart;
	/**
	 * Null while the input is unresolved or after dispose; the button guard and fillStateMenu
	 * check it.
	 */
	private WorkItemWorkingCopy fWorkingCopy;
	private final IWorkItemListener fListener = new IWorkItemListener() {
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			// Change events can arrive after the editor's controls are gone, so a disposed tree is
			// left alone.
			if (fViewer != null && !fViewer.getControl().isDisposed()) {
				fViewer.refresh();
				// Re-expands after refresh so that new approvals are visible under their
				// descriptors.
				fViewer.expandAll();
			}
		}
	};

	private class ApprovalsContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			// The viewer input must be the working copy, as set in setInput.
			return ((WorkItemWorkingCopy) input).getWorkItem().getApprovals().getDescriptors().toArray();
		}

		public Object[] getChildren(Object element) {
			// Only descriptors have children, and these are read from the stored working copy
			// instead of the viewer's input.
			if (element instanceof IApprovalDescriptor && fWorkingCopy != null) {
				return fWorkingCopy.getWorkItem().getApprovals().getContents((IApprovalDescriptor) element).toArray();
			}
			return new Object[0];
		}

		/**
		 * Descriptors are roots, so they and any other element report no parent.
		 */
		public Object getParent(Object element) {
			return element instanceof IApproval ? ((IApproval) element).getDescriptor() : null;
		}

		public boolean hasChildren(Object element) {
			// Computes the children only to count them.
			return getChildren(element).length > 0;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class ApprovalsLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IApprovalDescriptor) {
				IApprovalDescriptor descriptor = (IApprovalDescriptor) element;
				switch (columnIndex) {
				case 0:
					// First column joins the type's display name and the subject, e.g. type
					// "Review" and subject "Design" show as "Review: Design".
					return WorkItemApprovals.getType(descriptor.getTypeIdentifier()).getDisplayName() + ": " + descriptor.getName(); //$NON-NLS-1$
				case 1:
					// A descriptor shows its cumulative state, while an approval shows its own
					// state.
					return WorkItemApprovals.getState(descriptor.getCumulativeStateIdentifier()).getDisplayName();
				default:
					return descriptor.getDueDate() == null ? "" : DateFormat.getDateInstance().format(descriptor.getDueDate()); //$NON-NLS-1$
				}
			}
			// Any element that is not a descriptor is taken to be an approval, which matches what
			// the content provider returns.
			IApproval approval = (IApproval) element;
			switch (columnIndex) {
			case 0:
				return getName(approval.getApprover());
			case 1:
				return WorkItemApprovals.getState(approval.getStateIdentifier()).getDisplayName();
			default:
				return ""; //$NON-NLS-1$
			}
		}
	}

	private String getName(IContributorHandle handle) {
		IAuditableClient client = (IAuditableClient) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IAuditableClient.class);
		// Reads only the client's cache, so an approver not yet fetched shows the resolving text
		// until a later refresh.
		IContributor contributor = (IContributor) client.findCachedAuditable(handle, ItemProfile.CONTRIBUTOR_DEFAULT);
		return contributor == null ? Messages.ApprovalsPart_RESOLVING_APPROVERS : contributor.getName();
	}

	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		Composite container = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
		container.setLayout(new GridLayout(2, false));
		formLayout.add(container, "wideContent"); //$NON-NLS-1$

		Tree tree = toolkit.createTree(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tree.setHeaderVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 150;
		tree.setLayoutData(data);
		String[] columns = { Messages.ApprovalsPart_APPROVER, Messages.ApprovalsPart_STATE, Messages.ApprovalsPart_DUE };
		// Widths in pixels, matched to the column titles by index.
		int[] widths = { 300, 120, 120 };
		for (int i = 0; i < columns.length; i++) {
			TreeColumn column = new TreeColumn(tree, SWT.LEFT);
			column.setText(columns[i]);
			column.setWidth(widths[i]);
		}
		fViewer = new TreeViewer(tree);
		fViewer.setContentProvider(new ApprovalsContentProvider());
		fViewer.setLabelProvider(new ApprovalsLabelProvider());
		initAccessible(tree);

		Composite buttons = toolkit.createComposite(container, SWT.NONE, getBackgroundStyle());
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		createButton(toolkit, buttons, Messages.ApprovalsPart_NEW_APPROVAL, new Runnable() {
			public void run() {
				newApproval();
			}
		});
		createButton(toolkit, buttons, Messages.ApprovalsPart_ADD_APPROVER, new Runnable() {
			public void run() {
				IApprovalDescriptor descriptor = getSelectedDescriptor();
				if (descriptor != null) {
					addApprovers(descriptor);
				}
			}
		});
		createButton(toolkit, buttons, Messages.ApprovalsPart_REMOVE, new Runnable() {
			public void run() {
				removeSelected();
			}
		});

		MenuManager menu = new MenuManager();
		// The menu is emptied on each showing and rebuilt by fillStateMenu from the current
		// selection.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillStateMenu(manager);
			}
		});
		tree.setMenu(menu.createContextMenu(tree));

		// The site may not adapt to a ViewerPane; then no ViewerPart is made and setInput skips
		// it.
		ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
		if (viewerPane != null) {
			fViewerPart = new ViewerPart(fViewer, IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY);
			viewerPane.addViewerPart(fViewerPart);
		}
	}

	private void createButton(WorkItemEditorToolkit toolkit, Composite parent, String label, final Runnable runnable) {
		Button button = toolkit.createButton(parent, label, SWT.PUSH);
		button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every action dereferences fWorkingCopy, so all three buttons do nothing until a
				// resolved input is set.
				if (fWorkingCopy != null) {
					runnable.run();
				}
			}
		});
	}

	private IApprovalDescriptor getSelectedDescriptor() {
		// With an approval selected, its descriptor is used; with nothing selected, the result is
		// null.
		Object element = ((IStructuredSelection) fViewer.getSelection()).getFirstElement();
		if (element instanceof IApproval) {
			return ((IApproval) element).getDescriptor();
		}
		return (IApprovalDescriptor) element;
	}

	/** Asks for a new approval and, when wanted, its approvers. */
	void newApproval() {
		IApprovals approvals = fWorkingCopy.getWorkItem().getApprovals();
		NewApprovalDescriptorDialog dialog = new NewApprovalDescriptorDialog(fViewer.getControl().getShell(), approvals.getDescriptors(), false);
		// A cancelled dialog leaves the approvals unchanged.
		if (dialog.open() != IDialogConstants.OK_ID) {
			return;
		}
		// Takes the type, subject and due date from the dialog, then adds the descriptor before
		// any approvers are attached to it.
		IApprovalDescriptor descriptor = approvals.createDescriptor(dialog.getType().getIdentifier(), dialog.getName());
		descriptor.setDueDate(dialog.getDueDate());
		approvals.add(descriptor);
		if (dialog.isAddApprover()) {
			addApprovers(descriptor);
		}
	}

	private void addApprovers(IApprovalDescriptor descriptor) {
		IApprovals approvals = fWorkingCopy.getWorkItem().getApprovals();
		// Collects the descriptor's current approvers to hand to the selection dialog.
		List<IContributorHandle> present = new ArrayList<IContributorHandle>();
		for (IApproval approval : approvals.getContents(descriptor)) {
			present.add(approval.getApprover());
		}
		TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(fViewer.getControl().getShell(), fWorkingCopy.getTeamRepository(), present, true);
		dialog.setTitle(Messages.ApprovalsPart_ADD_APPROVERS);
		dialog.setMessage(Messages.ApprovalsPart_SELECT_APPROVERS_MESSAGE);
		if (dialog.open() == IDialogConstants.OK_ID) {
			for (IContributorHandle contributor : dialog.getContributorResult()) {
				// Adds one new approval for each contributor chosen, all to the same descriptor.
				approvals.add(approvals.createApproval(descriptor, contributor));
			}
		}
	}

	private void removeSelected() {
		IApprovals approvals = fWorkingCopy.getWorkItem().getApprovals();
		// Handles a mixed selection, removing descriptors and single approvals alike; other
		// elements are ignored.
		for (Object element : ((IStructuredSelection) fViewer.getSelection()).toArray()) {
			if (element instanceof IApprovalDescriptor) {
				approvals.remove((IApprovalDescriptor) element);
			} else if (element instanceof IApproval) {
				approvals.remove((IApproval) element);
			}
		}
	}

	private void fillStateMenu(IMenuManager manager) {
		// Only selected approvals receive a state, and descriptors in the selection are skipped.
		final List<IApproval> selected = new ArrayList<IApproval>();
		for (Object element : ((IStructuredSelection) fViewer.getSelection()).toArray()) {
			if (element instanceof IApproval) {
				selected.add((IApproval) element);
			}
		}
		// With no approval selected or no working copy, the menu gets no state submenu.
		if (selected.isEmpty() || fWorkingCopy == null) {
			return;
		}
		MenuManager states = new MenuManager(Messages.ApprovalsPart_EDIT_STATE);
		// One action per known state, each setting that state on every approval captured when the
		// menu was built.
		for (final IApprovalState state : WorkItemApprovals.getStates()) {
			states.add(new Action(state.getDisplayName()) {
				@Override
				public void run() {
					for (IApproval approval : selected) {
						approval.setStateIdentifier(state.getIdentifier());
					}
				}
			});
		}
		manager.add(states);
	}

	/** Selects and shows the approval or approval descriptor. */
	public void setApprovalSelection(Object element) {
		// Ignored before the tree exists or after it is disposed; the true argument scrolls the
		// element into view.
		if (fViewer != null && !fViewer.getControl().isDisposed()) {
			fViewer.setSelection(new StructuredSelection(element), true);
			fViewer.getControl().setFocus();
		}
	}

	@Override
	public void setInput(Object input) {
		// Detaches from the previous working copy first, so the listener is never registered
		// twice.
		removeListener();
		// Only a resolved WorkItemEditorInput takes effect; any other input clears fWorkingCopy,
		// which disables the buttons and state menu, but leaves the tree's old input showing.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved()) {
			fWorkingCopy = ((WorkItemEditorInput) input).getWorkingCopy();
			IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			((UIWorkItemListener) uiCopy.getUIWorkItemListener()).addListener(fListener, IWorkItem.APPROVALS_PROPERTY);
			// Expands right away so that every approver is visible without the user opening each
			// descriptor.
			fViewer.setInput(fWorkingCopy);
			fViewer.expandAll();
			if (fViewerPart != null) {
				fViewerPart.setInput(fWorkingCopy);
			}
		} else {
			fWorkingCopy = null;
		}
	}

	private void removeListener() {
		if (fWorkingCopy != null) {
			IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			((UIWorkItemListener) uiCopy.getUIWorkItemListener()).removeListener(fListener, IWorkItem.APPROVALS_PROPERTY);
		}
	}

	@Override
	public void setFocus() {
		// Assumes createContent has already run.
		fViewer.getControl().setFocus();
	}

	@Override
	public boolean stretchVertically() {
		return true;
	}

	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		// Disables the tree's parent, which holds the tree and the button column together, so
		// read-only mode blocks both.
		fViewer.getControl().getParent().setEnabled(!readOnly);
	}

	@Override
	protected boolean isDirty() {
		// Reports no dirty state of its own, since every edit goes straight into the working copy.
		return false;
	}

	@Override
	public void dispose() {
		// Unregisters before clearing fWorkingCopy, since removeListener needs the working copy to
		// find the listener.
		removeListener();
		fWorkingCopy = null;
		super.dispose();
	}
}
