// Stand-in for the team platform's process configuration editor: hosts the contributed aspect editors and operation-details editors on the process specification, plus its XML source.
package team.platform.stubs.internal.ui;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.ide.ui.editors.form.RootAspect;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

import team.platform.stubs.internal.Contributions;
import team.platform.stubs.internal.Operations;
import team.platform.stubs.internal.ProcessContainerWorkingCopy;
import team.platform.stubs.internal.ProjectArea;

/**
 * One page per contribution to team.platform.stubs.aspectEditorFactories (the factory's editor on
 * the configuration-data element with the contribution's aspectId) and per contribution to
 * team.platform.stubs.operationDetailsEditors (the class's editor, made by class name, on the
 * element with the contribution's advisorId), then the XML source. Save: every dirty aspect editor
 * writes its element (saveState), and the specification is stored in the project area.
 */
public class ProcessConfigurationEditor extends FormEditor {

	public static final String ID = "team.platform.stubs.processConfigurationEditor"; //$NON-NLS-1$
	/** Extension point: element "factory", attributes aspectId, name, class (IProcessAspectEditorFactory). */
	public static final String ASPECT_EDITOR_FACTORIES = "aspectEditorFactories"; //$NON-NLS-1$
	/** Extension point: element "editor", attributes advisorId, name, class (an OperationDetailsAspectEditor), tag. */
	public static final String OPERATION_DETAILS_EDITORS = "operationDetailsEditors"; //$NON-NLS-1$

	private ProcessContainerWorkingCopy fWorkingCopy;
	private RootAspect fRoot;
	private Text fSource;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof ItemEditorInput) || !(((ItemEditorInput) input).getItem() instanceof ProjectArea))
			throw new PartInitException("Not a project area: " + input); //$NON-NLS-1$
		super.init(site, input);
		ProjectArea pa = (ProjectArea) ((ItemEditorInput) input).getItem();
		fWorkingCopy = new ProcessContainerWorkingCopy((ProjectArea) ((TeamRepository) pa.getOrigin()).store().current(pa.getItemId()));
		fRoot = new RootAspect(fWorkingCopy);
		setPartName(input.getName());
	}

	@Override
	protected void addPages() {
		try {
			for (IConfigurationElement e : Contributions.elements(ASPECT_EDITOR_FACTORIES)) {
				IProcessAspectEditorFactory factory = (IProcessAspectEditorFactory) Contributions.create(e);
				String aspectId = e.getAttribute("aspectId"); //$NON-NLS-1$
				if (factory != null)
					addPage(new AspectPage(aspectId, e.getAttribute("name"), factory.createProcessAspectEditor(aspectId), null)); //$NON-NLS-1$
			}
			for (IConfigurationElement e : Contributions.elements(OPERATION_DETAILS_EDITORS)) {
				ProcessAspectEditor editor = (ProcessAspectEditor) Contributions.create(e);
				if (editor != null)
					addPage(new AspectPage(e.getAttribute("advisorId"), e.getAttribute("name"), editor, e.getAttribute("tag"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			addPage(new FormPage(this, "source", "Source") { //$NON-NLS-1$ //$NON-NLS-2$
				@Override
				protected void createFormContent(IManagedForm managedForm) {
					Composite body = managedForm.getForm().getBody();
					body.setLayout(new FillLayout());
					fSource = managedForm.getToolkit().createText(body, fWorkingCopy.getProcessSpecification().get(), SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
					addDynamicActions(fSource);
					ProcessSourceAssist.install(fSource, (ProjectArea) fWorkingCopy.getUnderlyingProcessItem());
					fSource.addModifyListener(e -> {
						if (!fSource.getText().equals(fWorkingCopy.getProcessSpecification().get())) {
							fWorkingCopy.getProcessSpecification().set(fSource.getText());
							fSourceDirty = true;
							editorDirtyStateChanged();
						}
					});
				}

				@Override
				public boolean isDirty() {
					return fSourceDirty;
				}
			});
		} catch (PartInitException e) {
			ILog.of(getClass()).log(e.getStatus());
		}
	}

	private boolean fSourceDirty;

	/** Extension point: element "provider", attributes path (the action path), class (an AbstractDynamicActionProvider). */
	public static final String DYNAMIC_ACTION_PROVIDERS = "dynamicActionProviders"; //$NON-NLS-1$

	/**
	 * The source's context menu: one submenu per contributed dynamic action provider (named by its
	 * path) with the actions it computes for the path on this working copy; an action inserts its
	 * id at the caret.
	 */
	private void addDynamicActions(Text source) {
		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(m -> {
			for (IConfigurationElement e : Contributions.elements(DYNAMIC_ACTION_PROVIDERS)) {
				com.ibm.team.process.ide.ui.AbstractDynamicActionProvider provider = (com.ibm.team.process.ide.ui.AbstractDynamicActionProvider) Contributions.create(e);
				if (provider == null)
					continue;
				String path = e.getAttribute("path"); //$NON-NLS-1$
				MenuManager sub = new MenuManager(path);
				provider.init(fWorkingCopy);
				try {
					for (com.ibm.team.process.ide.ui.AbstractDynamicActionProvider.DynamicAction a : provider.computeActions(new org.eclipse.core.runtime.Path(path), new org.eclipse.core.runtime.NullProgressMonitor())) {
						org.eclipse.jface.action.Action action = new org.eclipse.jface.action.Action(a.getName()) {
							@Override
							public void run() {
								source.insert(a.getId());
							}
						};
						action.setToolTipText(a.getDescription());
						sub.add(action);
					}
				} catch (TeamRepositoryException ex) {
					ILog.of(getClass()).log(new Status(IStatus.ERROR, Contributions.BUNDLE, ex.getMessage(), ex));
				}
				m.add(sub);
			}
		});
		source.setMenu(menu.createContextMenu(source));
	}

	/** The pages' toolkit is the team form toolkit, which the aspect editors' forms take. */
	@Override
	protected FormToolkit createToolkit(org.eclipse.swt.widgets.Display display) {
		return new com.ibm.team.ui.editor.TeamFormToolkit(new org.eclipse.ui.forms.FormColors(display)) {
		};
	}

	/** A page that hosts one aspect editor. */
	private class AspectPage extends FormPage implements IProcessAspectEditorSite, com.ibm.team.process.ide.ui.IProcessConfigurationPage {
		private final ProcessAspect fAspect;
		private final ProcessAspectEditor fEditor;
		private final String fTag;
		private FormToolkit fToolkit;

		AspectPage(String aspectId, String name, ProcessAspectEditor editor, String tag) {
			super(ProcessConfigurationEditor.this, aspectId, name == null ? aspectId : name);
			fAspect = fRoot.getChildAspect(aspectId);
			fEditor = editor;
			fTag = tag;
		}

		@Override
		protected void createFormContent(IManagedForm managedForm) {
			fToolkit = managedForm.getToolkit();
			managedForm.getForm().setText(getTitle());
			Composite body = managedForm.getForm().getBody();
			body.setLayout(new FillLayout());
			fEditor.init(this, fAspect);
			ModelElement element = fAspect.getConfigurationElement();
			if (element != null)
				fEditor.restoreState(new XMLMemento(element.getElement()));
			else
				fEditor.restoreState(XMLMemento.createWriteRoot(fTag != null ? fTag : fAspect.getXmlTag()));
			fEditor.addDirtyListener(() -> editorDirtyStateChanged());
			fEditor.createControl(body, fToolkit);
			// The workbench disposes an editor's widgets before the editor: the aspect editor is disposed while its controls stand.
			body.addDisposeListener(e -> fEditor.dispose());
		}

		@Override
		public boolean isDirty() {
			return fEditor.isDirty();
		}

		/** Writes the editor's state into the specification. */
		void saveAspect() {
			if (fEditor instanceof com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor) {
				((com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor) fEditor).apply();
				return;
			}
			ModelElement element = fAspect.getConfigurationElement();
			String tag = element != null ? element.getName() : fTag != null ? fTag : fAspect.getXmlTag();
			XMLMemento memento = XMLMemento.createWriteRoot(tag);
			// The editor writes the element's content; the element keeps its attributes (name, namespace...).
			if (element != null)
				for (int i = 0; i < element.getElement().getAttributes().getLength(); i++)
					memento.putString(element.getElement().getAttributes().item(i).getNodeName(), element.getElement().getAttributes().item(i).getNodeValue());
			else if (!fAspect.getSchemaNamespaceURI().isEmpty())
				memento.putString("xmlns", fAspect.getSchemaNamespaceURI()); //$NON-NLS-1$
			if (fEditor.saveStateTo(memento)) {
				if (memento.getString("id") == null) //$NON-NLS-1$
					memento.putString("id", fAspect.getId()); //$NON-NLS-1$
				fAspect.update(memento.asXMLString(), true);
			}
			fEditor.setDirty(false);
		}

		@Override
		public void dispose() {
			if (getPartControl() == null)
				fEditor.dispose();
			super.dispose();
		}

		/** Activates the page of the aspect whose id ends the path. */
		public void selectAndRevealAspect(java.util.List<Object> path) {
			if (!path.isEmpty())
				setActivePage(String.valueOf(path.get(path.size() - 1)));
		}

		/** The aspect editor of the page shown now (null on the source page). */
		public ProcessAspectEditor getCurrentAspectEditor() {
			Object page = getActivePageInstance();
			return page instanceof AspectPage ? ((AspectPage) page).fEditor : null;
		}

		public ModelElement getConfigurationData(String configurationDataId) {
			return fRoot.getChildAspect(configurationDataId).getConfigurationElement();
		}

		public FormToolkit getToolkit() {
			return fToolkit;
		}

		public IWorkbenchPage getWorkbenchPage() {
			return getSite().getPage();
		}

		public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider) {
			getSite().registerContextMenu(menuManager, selectionProvider);
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		for (Object page : pages)
			if (page instanceof AspectPage && ((AspectPage) page).fEditor.isDirty())
				((AspectPage) page).saveAspect();
		try {
			fWorkingCopy.save(monitor);
			Operations.runParticipants(Operations.SAVE_PROCESS, fWorkingCopy.getUnderlyingProcessItem(), (ProjectArea) fWorkingCopy.getUnderlyingProcessItem(), monitor);
			fSourceDirty = false;
			if (fSource != null && !fSource.isDisposed() && !fSource.getText().equals(fWorkingCopy.getProcessSpecification().get()))
				fSource.setText(fWorkingCopy.getProcessSpecification().get());
			fSourceDirty = false;
		} catch (TeamRepositoryException e) {
			ErrorDialog.openError(getSite().getShell(), getPartName(), null, new Status(IStatus.ERROR, Contributions.BUNDLE, e.getMessage(), e));
		}
		editorDirtyStateChanged();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void dispose() {
		fWorkingCopy.dispose();
		super.dispose();
	}
}
