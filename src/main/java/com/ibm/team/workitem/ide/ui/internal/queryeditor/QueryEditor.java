/*
 * Multi-page form editor for a query descriptor whose input comes in one of three kinds: a loading
 * future, a loaded QueryEditorInput holding a working copy, or an error input. The future and
 * error inputs get a placeholder page; when the future reports completion, the editor swaps in the
 * loaded input and rebuilds its pages. For a loaded input one UIWorkingCopyAdapter is attached to
 * the working copy, and its events drive dirty notifications and closing. That adapter is detached
 * and the input released whenever the input is replaced or the editor is disposed. Save and Save
 * As check the query name, run the repository call with progress and report the outcome in the
 * title part.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormColors;
import com.ibm.team.ui.editor.TeamFormEditor;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPartContainer;
import com.ibm.team.workitem.client.DetailedStatus;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.client.query.IWorkingCopyListener;
import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.query.IAssociation;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IQueryEditorLayoutFactory;
import com.ibm.team.workitem.rcp.ui.internal.util.UIWorkingCopyAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class QueryEditor extends TeamFormEditor {
	
	private static final String EDITOR_ID = "com.ibm.team.workitem.queryeditor"; //$NON-NLS-1$

	private static final String QUERY_CONTEXT = "com.ibm.team.workitem.query"; //$NON-NLS-1$
	
	private QueryEditorTitlePart fTitlePart;
	private QueryOutlinePage fOutlinePage;
	private QueryEditorToolkit fToolKit;
	private final UIWorkingCopyAdapter fUIWorkingCopyAdapter;	
	/**
	 * Receives working copy events relayed through fUIWorkingCopyAdapter.
	 */
	private IWorkingCopyListener fWorkingCopyListener = new IWorkingCopyListener() {
		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			handleWorkingCopyChanged(event);
		}
	};
	
	/**
	 * Called by a QueryEditorInputFuture when its background load ends.
	 */
	private IBackgroundLoadingListener fLoadingListener = new IBackgroundLoadingListener() {
		@Override
		public void loadingCompleted(IEditorInput input) {
			handleLoadingCompleted(input);
		}		
	};

	public QueryEditor() {
		// The adapter and this listener live as long as the editor; only the adapter's attachment
		// to a working copy changes with the input.
		fUIWorkingCopyAdapter = new UIWorkingCopyAdapter();
		fUIWorkingCopyAdapter.addListener(fWorkingCopyListener);		
	}
	
	protected void addPages() {
		try {
			IEditorInput input = getEditorInput();
			if (input instanceof QueryEditorInputFuture) {
				QueryEditorInputFuture inputFuture = (QueryEditorInputFuture) input;
				// While loading, a single placeholder page is shown, and the pages are rebuilt
				// when the future's loading listener fires.
				addPage(new TeamFormPage(this, "com.ibm.team.workitem.query.editor.page.loading", input.getName()), inputFuture); //$NON-NLS-1$
				setPartName(input.getName());
				inputFuture.addLoadingListener(fLoadingListener);
				
			} else if (input instanceof QueryEditorInput) {
				setPartName(input.getName());
				// Relies on createToolkit, which FormEditor calls before addPages, having already
				// set fToolKit.
				setTitleImage(JazzResources.getImageWithDefault(fToolKit.getResourceManager(), input.getImageDescriptor()));
				IQueryDescriptorWorkingCopy workingCopy = ((QueryEditorInput) input).getWorkingCopy();
				workingCopy.addListener(fUIWorkingCopyAdapter);
				IQueryEditorLayoutFactory factory = QueryEditorLayoutFactories.getInstance().getFactory(workingCopy.getQueryDescriptor());
				// Form pages are initialized with this editor and added as form pages; any other
				// editor part is added as a nested editor with the same input.
				for (IEditorPart page : factory.createPages()) {
					if (page instanceof IFormPage) {
						IFormPage formPage = (IFormPage) page;
						formPage.initialize(QueryEditor.this);
						addPage(formPage);
					} else {
						addPage(page, input);
					}
				}
			} else if (input instanceof QueryEditorErrorInput) {
				addPage(new TeamFormPage(this, "com.ibm.team.workitem.query.editor.page.error", Messages.QueryEditor_ERROR_TAB_NAME), input); //$NON-NLS-1$
				setPartName(Messages.QueryEditor_ERROR_PART_NAME);
			}
		} catch (PartInitException e) {
			WorkItemIDEUIPlugin.getDefault().log(Messages.QueryEditor_OPEN_FAILED, e); 
		}
	}
	
	@Override
	protected Composite createPageContainer(Composite parent) {
		IContextService contextService = getSite().getService(IContextService.class);
		contextService.activateContext(QUERY_CONTEXT);
		return super.createPageContainer(parent);
	}

	@Override
	protected void setInput(IEditorInput input) {
		// The old input is released first, so its working copy stops sending events to this
		// editor. The title part, outline page and header form get the new input only if they were
		// already created.
		releaseEditorInput(getEditorInput());
		if (fTitlePart != null) {
			fTitlePart.setInput(input);
		}
		if (fOutlinePage != null) {
			fOutlinePage.setInput(input);
		}
		super.setInput(input);
		if (getHeaderForm() != null) {
			getHeaderForm().setInput(input);
		}
	}
	
	protected void createHeaderContents(IManagedForm headerForm) {
	    fTitlePart = new QueryEditorTitlePart();
	    // setStatus writes to this title part, so status messages depend on the header having been
	    // built.
	    fTitlePart.init(this);
	    fTitlePart.setInput(getEditorInput());
	    
	    QueryEditorHeaderSection headerSection = new QueryEditorHeaderSection();
	    Composite head = headerForm.getForm().getForm().getHead();
	    Control headClient = TeamFormPartContainer.setup(headerSection, headerForm, head); 
	    headerForm.addPart(headerSection);
	    headerForm.setInput(getEditorInput());
	    headerForm.getForm().setHeadClient(headClient);
	}
	
	protected FormToolkit createToolkit(Display display) {
		fToolKit = new QueryEditorToolkit(new TeamFormColors(display));
		return fToolKit;
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		// The superclass save runs first; the working copy save below runs only for a loaded input
		// whose query has a non-empty name.
		super.doSave(monitor);
		IEditorInput input = getEditorInput();
		if (input instanceof QueryEditorInput) {
			final IQueryDescriptorWorkingCopy workingCopy = ((QueryEditorInput) input).getWorkingCopy();
			if (!validate(workingCopy)) {
				return;
			}
			// The runnable reports the save as 100 units on a sub-monitor. It wraps a
			// TeamRepositoryException in InvocationTargetException so runLongOperation can turn it
			// into an error status.
			IRunnableWithProgress operation = new IRunnableWithProgress() {
	            public void run(IProgressMonitor operationMonitor) throws InvocationTargetException,
	                    InterruptedException {
					try {
                        operationMonitor.beginTask(Messages.QueryEditor_SAVE_JOB_NAME, 100);
						workingCopy.save(new SubProgressMonitor(operationMonitor, 100));
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					} finally {
                        operationMonitor.done();
                    }
               }
			};
			IDetailedStatus status = runLongOperation(operation, Messages.QueryEditor_SAVE_ERROR);
			if (status.isOK()) {
				handleSuccessfulSave(status);
			} else {
				handleFailedSave(status);
			}
		}
	}

	/**
	 * Accepts any name that is non-null and not the empty string; a name of only spaces passes.
	 * Otherwise it shows a warning asking for a name in the title part and returns false, which
	 * stops the save.
	 */
	private boolean validate(IQueryDescriptorWorkingCopy workingCopy) {
		String name = workingCopy.getQueryDescriptor().getName();
		if (null != name && !"".equals(name)) { //$NON-NLS-1$
			return true;
		}
		setStatus(Messages.QueryEditor_NAME_VALIDATION_ERROR,
				new DetailedStatus(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", IStatus.WARNING, //$NON-NLS-1$
						Messages.QueryEditor_NAME_VALIDATION_ACTIONREQUEST, null));
		return false;
	}
	
	private void handleSuccessfulSave(IDetailedStatus status) {
		// Firing PROP_DIRTY makes the workbench reread isDirty, which now reflects the saved
		// working copy. The part name is refreshed in case the name changed, and the status
		// message is cleared.
		firePropertyChange(PROP_DIRTY);
		setPartName(getEditorInput().getName());
		setStatus("", status); //$NON-NLS-1$
	}
	
	private void handleFailedSave(IDetailedStatus status) {
		setStatus(Messages.QueryEditor_SAVE_PROBLEM, status);
	}
	
	@Override
	public void doSaveAs() {
		IEditorInput input = getEditorInput();
		if (input instanceof QueryEditorInput) {
			final IQueryDescriptorWorkingCopy workingCopy = ((QueryEditorInput) input).getWorkingCopy();
			if (!validate(workingCopy)) {
				return;
			}
			// The copy's name is built from the message pattern and the current query name, so the
			// user is not asked for one.
			String name = NLS.bind(Messages.QueryEditor_COPY_OF_PATTERN, workingCopy.getQueryDescriptor().getName());
			boolean copyAssociations = false;
			List<IAssociation> publicAssociations = workingCopy.getQueryDescriptor().getAssociations().getPublicContents();
			// The user is asked about copying sharing only when the query has public associations;
			// otherwise the copy is saved without them.
			if (!publicAssociations.isEmpty()) { 
				copyAssociations = MessageDialog.openQuestion(getSite().getShell(), Messages.QueryEditor_SAVE_AS_TITLE, Messages.QueryEditor_COPY_SHARING_CONFIRMATION);
			}
			doSaveAs(name, workingCopy, copyAssociations);
		}
	}
	
	private void doSaveAs(final String name, final IQueryDescriptorWorkingCopy workingCopy, final boolean copyAssociations) {
		// This one-element array lets the anonymous runnable hand the new descriptor handle back
		// to this method.
		final IQueryDescriptorHandle[] result = new IQueryDescriptorHandle[1];
		IRunnableWithProgress operation = new IRunnableWithProgress() {
            public void run(IProgressMonitor operationMonitor) throws InvocationTargetException,
                    InterruptedException {
				try {
                    operationMonitor.beginTask(Messages.QueryEditor_SAVE_JOB_NAME, 100);
					result[0] = workingCopy.saveCopy(name, copyAssociations, operationMonitor);
				} catch (TeamRepositoryException e) {
					throw new InvocationTargetException(e);
				} finally {
                    operationMonitor.done();
                }
           }
		};
		IDetailedStatus status = runLongOperation(operation, Messages.QueryEditor_SAVE_ERROR);
		if (status.isOK()) {
			// On success the copy is opened in a new editor through a future, so that editor shows
			// the loading page until the copy is loaded.
			QueryEditorInputFuture future = new QueryEditorInputFuture(result[0]);
			future.setOption(IWorkbenchPage.MATCH_INPUT);
			try {
				getSite().getWorkbenchWindow().getActivePage().openEditor(future, EDITOR_ID);
			} catch (PartInitException e) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.QueryEditor_OPEN_ERROR, e);
			}
		} else {
			handleFailedSave(status);
		}
	}
	
	@Override
	public boolean isSaveAsAllowed() {
		if (getEditorInput() instanceof QueryEditorInput) {
			QueryEditorInput input = (QueryEditorInput) getEditorInput();
			// Save As is offered only for a loaded query that already exists in the repository,
			// not for a new, never-saved one.
			return !input.getWorkingCopy().getQueryDescriptor().isNewItem();
		}
		return false;
	}
	
	@Override
	public boolean isDirty() {
		IEditorInput input = getEditorInput();
		if (input instanceof QueryEditorInput) {
			IQueryDescriptorWorkingCopy workingCopy = ((QueryEditorInput) input).getWorkingCopy();
			return workingCopy.isDirty();
		}
		return super.isDirty();
	}
	
	private void handleLoadingCompleted(IEditorInput input) {
		Composite container = getContainer();
		// The callback can arrive after the editor is closed; a missing or disposed container
		// means there is nothing to rebuild.
		if (container != null && !container.isDisposed()) {
			// Order matters: the loading page is removed, setInput swaps in the loaded input, and
			// addPages then takes the QueryEditorInput branch to build the real pages.
			removePages();
			setInput(input);
			addPages();
			showInitialPage();
			firePropertyChange(IEditorPart.PROP_INPUT);
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}
	
	private void showInitialPage() {
		setActivePage(0);
	}
	
	private void handleWorkingCopyChanged(WorkingCopyChangeEvent event) {
		switch (event.getType()) {
		// Any edit and a completed save change the dirty state, so the workbench is told to
		// recheck isDirty.
		case EXPRESSION_CHANGED:
		case QUERY_ATTRIBUTE_CHANGED:
		case QUERY_SAVED:
			firePropertyChange(IEditorPart.PROP_DIRTY);
			break;
		case QUERY_DELETED:
			// A deleted query closes the editor without prompting to save.
			close(false);
			break;
		default:
			break;
		}
	}
	
	private void releaseEditorInput(IEditorInput editorInput) {
		if (editorInput instanceof QueryEditorInput) {
			QueryEditorInput input = (QueryEditorInput) editorInput;
			input.getWorkingCopy().removeListener(fUIWorkingCopyAdapter);
			input.release();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (UIWorkingCopyAdapter.class.equals(adapter)) {
			return fUIWorkingCopyAdapter;
		}
		if (IContentOutlinePage.class.equals(adapter)) {
			// The outline page is created once, on first request, and kept; setInput later passes
			// new inputs to it.
			if (fOutlinePage == null) {
				fOutlinePage = new QueryOutlinePage();
				fOutlinePage.setInput(getEditorInput());
			}
			return fOutlinePage;
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void dispose() {
		releaseEditorInput(getEditorInput());
		super.dispose();
	}
	
	private void setStatus(String statusMessage, IDetailedStatus status) {
		fTitlePart.setStatus(statusMessage, status);
	}
	
	private IDetailedStatus runLongOperation(IRunnableWithProgress operation, String defaultErrorMessage) {
		IWorkbenchWindow window = getSite().getWorkbenchWindow(); 
		try {
			// Runs the operation forked and cancelable in the workbench window. An
			// InterruptedException is rethrown as OperationCanceledException, and any other
			// failure becomes an error status.
			window.run(true, true, operation);
			return new DetailedStatus(Status.OK_STATUS);
		} catch (InvocationTargetException x) {
			return createDetailedStatus(x.getTargetException(), defaultErrorMessage);
		} catch (InterruptedException x) {
			throw new OperationCanceledException(x.getMessage());
		}
	}
	
	private IDetailedStatus createDetailedStatus(Throwable exception, String defaultMessage) {
		// A non-blank exception message becomes the status message and the exception is dropped. A
		// null or blank one, such as "  ", falls back to the default message and keeps the
		// exception as the status cause.
		String msg = exception.getMessage();
		if (msg == null || msg.trim().length() == 0) {
			msg = defaultMessage;
		} else {
			exception = null;
		}
		return new DetailedStatus(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", 0, msg, exception); //$NON-NLS-1$
	}
}
