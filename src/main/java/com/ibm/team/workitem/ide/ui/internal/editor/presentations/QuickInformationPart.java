package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager;
import com.ibm.team.workitem.common.internal.presentations.QuickInformationConfigurationManager.QuickInformationConfigurationEntry;
import com.ibm.team.workitem.ide.ui.internal.LinkLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditor;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInputProvider;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.links.AddLinkAction;
import com.ibm.team.workitem.ide.ui.internal.editor.links.LinkActionHelper;
import com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.AbstractQuickInformationEntry;
import com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.InputSelectionProvider;
import com.ibm.team.workitem.ide.ui.internal.editor.quickinformation.QuickInformationManager;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.common.internal.util.ILinkTypeFilter;
import com.ibm.team.workitem.common.internal.util.ProcessNatureSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

/**
 * The quick information of a work item: the entries of the quick information configuration that
 * the presentation property "quickinformationConfiguration" names (configuration data
 * com.ibm.team.workitem.editor.configuration.quickinformationconfiguration of the work item's
 * project area). Each entry is shown by the class contributed for its kind
 * ({@link QuickInformationManager}); the entries get from the part what they share: the
 * listeners of the work item, the hyperlink groups, the link filter and the actions of a
 * selection.
 */
public class QuickInformationPart extends PresentationPart {

	private static final String CONFIGURATION_PROPERTY = "quickinformationConfiguration"; //$NON-NLS-1$

	private final WorkItemEditorInputProvider fInputProvider = new WorkItemEditorInputProvider();
	private final List<AbstractQuickInformationEntry<?>> fEntries = new ArrayList<AbstractQuickInformationEntry<?>>();
	private Composite fContainer;
	private ResourceManager fResourceManager;
	private HyperlinkGroup fLinkGroup;
	private HyperlinkGroup fClosedGroup;
	private HyperlinkGroup fPresentGroup;
	private LinkLabelProvider fLinkLabelProvider;
	private FoundationJob fJob;

	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		fContainer = toolkit.createComposite(formLayout.getContainer(), SWT.NONE, getBackgroundStyle());
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		fContainer.setLayout(layout);
		formLayout.add(fContainer, "wideContent"); //$NON-NLS-1$
		// Resources allocated through this manager are released when fContainer is disposed.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), fContainer);
		Display display = fContainer.getDisplay();
		fLinkGroup = new HyperlinkGroup(display);
		fClosedGroup = new HyperlinkGroup(display);
		// Links to closed items are drawn dark gray, and links to present users dark green; the
		// groups share the display of the container.
		fClosedGroup.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		fPresentGroup = new HyperlinkGroup(display);
		fPresentGroup.setForeground(display.getSystemColor(SWT.COLOR_DARK_GREEN));
		fLinkLabelProvider = new LinkLabelProvider();
		initAccessible(fContainer, Messages.QuickInformationPart_QUICK_INFORMATION);
	}

	/**
	 * Reads the configured entries for a resolved work item editor input, in a job, and shows them.
	 */
	public void setInput(Object input) {
		// Cancels a pending read and disposes the old entries before anything else, so entries of
		// the previous input never stay on screen.
		disposeEntries();
		if (!(input instanceof WorkItemEditorInput) || !((WorkItemEditorInput) input).isResolved()) {
			fInputProvider.setInput(null);
			return;
		}
		fInputProvider.setInput((WorkItemEditorInput) input);
		final WorkItemWorkingCopy workingCopy = fInputProvider.getWorkingCopy();
		// The configuration id is read here on the UI thread; the job only sees the final copy.
		// Without a presentation or property no configuration is read, and the part shows the "no
		// information" line.
		final String configurationId = getPresentation() != null && getPresentation().getProperties() != null
				? getPresentation().getProperties().get(CONFIGURATION_PROPERTY) : null;
		fJob = new FoundationJob(Messages.QuickInformationPart_RETRIEVING_QUICK_INFO) {
			protected IStatus runProtected(IProgressMonitor monitor) {
				final List<QuickInformationConfigurationEntry> configuration = new ArrayList<QuickInformationConfigurationEntry>();
				// Runs off the UI thread. A failed read is logged and leaves the configuration
				// empty, which shows as "no information".
				if (configurationId != null) {
					try {
						IAuditableClient client = (IAuditableClient) workingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
						configuration.addAll(new QuickInformationConfigurationManager(client).getEntries(workingCopy.getWorkItem().getProjectArea(), configurationId, monitor));
					} catch (TeamRepositoryException e) {
						WorkItemIDEUIPlugin.getDefault().log(Messages.QuickInformationPart_EXCEPTION_RESOLVING_QUICK_INFO, e);
					}
				}
				new FoundationUIJob(Messages.QuickInformationPart_RETRIEVING_QUICK_INFO) {
					public IStatus runProtectedInUI(IProgressMonitor uiMonitor) {
						// The results are thrown away if the part was disposed or the input
						// changed while reading. Comparing the working copy by identity tells
						// which read is current.
						if (fContainer != null && !fContainer.isDisposed() && fInputProvider.getWorkingCopy() == workingCopy) {
							// Widgets may only be created on the UI thread, hence the second job.
							createEntries(workingCopy, configuration);
							updateItems(true);
						}
						return Status.OK_STATUS;
					}
				}.schedule();
				return Status.OK_STATUS;
			}
		};
		fJob.schedule();
	}

	private void createEntries(WorkItemWorkingCopy workingCopy, List<QuickInformationConfigurationEntry> configuration) {
		for (QuickInformationConfigurationEntry entry : configuration) {
			// Entries of a kind without a registered class are left out.
			AbstractQuickInformationEntry<?> presentation = QuickInformationManager.getPresentation(entry.getKind());
			if (presentation != null) {
				presentation.initialize(this, workingCopy, entry, fInputProvider.getLinkTypeToGlobalConfigurationMap());
				fEntries.add(presentation);
			}
		}
	}

	/**
	 * Shows the entries again: each one that can show in a row of its own, a line telling there is
	 * no information when none can. With reflow, the form is laid out again for the new size.
	 */
	public void updateItems(boolean reflow) {
		if (fContainer == null || fContainer.isDisposed()) {
			return;
		}
		// Rebuilds from scratch: every row is disposed and created again for the entries that can
		// show now.
		for (Control child : fContainer.getChildren()) {
			child.dispose();
		}
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		boolean shown = false;
		for (AbstractQuickInformationEntry<?> entry : fEntries) {
			if (entry.canShow()) {
				Composite row = toolkit.createComposite(fContainer, SWT.NONE, getBackgroundStyle());
				row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
				row.setLayout(new GridLayout(1, false));
				entry.createContent(row);
				entry.shown(reflow);
				shown = true;
			}
		}
		if (!shown) {
			toolkit.createLabel(fContainer, Messages.QuickInformationPart_NO_INFORMATION, SWT.WRAP, getBackgroundStyle());
		}
		// Lays out all descendants, because every row was replaced.
		fContainer.layout(true, true);
		if (reflow) {
			Util.updateFormLayout(new Control[] { fContainer });
		}
	}

	/**
	 * The listeners of the work item of the editor, or null outside an editor.
	 */
	public UIWorkItemListener getUIListener() {
		return (UIWorkItemListener) getSite().getAdapter(UIWorkItemListener.class);
	}

	public ResourceManager getResourceManager() {
		return fResourceManager;
	}

	/** The links of the entries. */
	public HyperlinkGroup getLinkGroup() {
		return fLinkGroup;
	}

	/** The links to closed (resolved) items. */
	public HyperlinkGroup getClosedGroup() {
		return fClosedGroup;
	}

	/** The links to users who are present. */
	public HyperlinkGroup getPresentGroup() {
		return fPresentGroup;
	}

	public LinkLabelProvider getLinkLableProvider() {
		return fLinkLabelProvider;
	}

	/**
	 * The filter of link types of the work item's process; no filter before the input is resolved.
	 */
	public ILinkTypeFilter getFilter() {
		// Before the input is resolved the process is not known, so every link type passes through
		// the NULL_FILTER.
		if (fInputProvider.getInput() != null && fInputProvider.getInput().isResolved()) {
			return fInputProvider.getInput().getProcessNatureSupport().getFilter();
		}
		return ProcessNatureSupport.NULL_FILTER;
	}

	/**
	 * A listener that shows the presentation with the given id (for example the links section) in
	 * the work item editor; null when there is no target.
	 */
	public IHyperlinkListener getPartActivator(final String linkTarget) {
		if (linkTarget == null) {
			return null;
		}
		return new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Does nothing when the active editor is not a work item editor, for example after
				// the user switched editors.
				IEditorPart editor = getSite().getWorkbenchPage() == null ? null : getSite().getWorkbenchPage().getActiveEditor();
				if (editor instanceof WorkItemEditor) {
					((WorkItemEditor) editor).activatePart(linkTarget);
				}
			}
		};
	}

	/**
	 * Keeps drops off the control: dragging over it shows that nothing can be dropped there.
	 */
	public void addInvalidDropTarget(Control control) {
		// SWT allows only one DropTarget per control, and creating a second one fails. A control
		// that already accepts drops is left alone.
		if (control.getData(DND.DROP_TARGET_KEY) != null) {
			return;
		}
		DropTarget target = new DropTarget(control, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
		// Text and local selection drags must be recognized as transfers, or the "no drop"
		// feedback below is never shown for them.
		target.setTransfer(new Transfer[] { TextTransfer.getInstance(), org.eclipse.jface.util.LocalSelectionTransfer.getTransfer() });
		target.addDropListener(new DropTargetAdapter() {
			// SWT resets the detail on each drag event, so all three callbacks have to set
			// DROP_NONE again.
			public void dragEnter(DropTargetEvent event) {
				event.detail = DND.DROP_NONE;
			}

			public void dragOver(DropTargetEvent event) {
				event.detail = DND.DROP_NONE;
			}

			public void dragOperationChanged(DropTargetEvent event) {
				event.detail = DND.DROP_NONE;
			}
		});
	}

	/**
	 * The actions for the element an entry shows in its context menu: adding a link at an end
	 * point, or opening and removing a link; then refreshing the quick information.
	 */
	public void addSelectionActions(Object element, IMenuManager manager) {
		if (element instanceof IEndPointDescriptor) {
			IEndPointDescriptor endPoint = (IEndPointDescriptor) element;
			AddLinkAction add = new AddLinkAction(getSite().getWorkbenchPage(), fInputProvider, endPoint,
					NLS.bind(Messages.ReferencePart_OPERATION_LABEL_ELLIPSIS, LinkActionHelper.getLinkTypeLabel(endPoint), new Object[0]));
			// The add action is only offered when it can run for this end point.
			if (add.isEnabled()) {
				manager.add(add);
			}
		} else if (element != null) {
			InputSelectionProvider selection = new InputSelectionProvider(fInputProvider.getWorkingCopy(), new StructuredSelection(element));
			new LinkActionHelper(fInputProvider, getFilter()).addEndpointActions(getSite().getWorkbenchPage(), manager, null, selection);
		}
		// The refresh action is always added, even when no link action applies to the element.
		manager.add(new Separator());
		manager.add(new Action(Messages.QuickInformationPart_REFRESH_QI) {
			public void run() {
				updateItems(true);
			}
		});
	}

	/**
	 * The quick information only shows the work item and never changes it.
	 */
	protected boolean isDirty() {
		return false;
	}

	private void disposeEntries() {
		if (fJob != null) {
			fJob.cancel();
			fJob = null;
		}
		for (AbstractQuickInformationEntry<?> entry : fEntries) {
			entry.dispose();
		}
		fEntries.clear();
	}

	public void dispose() {
		// Cancels a read still running, so its UI job finds the container disposed and does
		// nothing.
		disposeEntries();
		if (fLinkLabelProvider != null) {
			fLinkLabelProvider.dispose();
		}
		super.dispose();
	}
}
