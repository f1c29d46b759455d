// Stand-in for the team platform's team artifacts navigator view: the repositories' project areas, their queries, work items, team areas and users.
package team.platform.stubs.internal.ui;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

import team.platform.stubs.internal.Contributions;
import team.platform.stubs.internal.Links;
import team.platform.stubs.internal.TeamRepositoryData;

/**
 * Lists repository > project area > Queries, Work Items (> attachments), Team Areas (nested), Users,
 * Process Configuration. Double-click opens a work item in the plug-in's work item editor, a query
 * in the query editor (both through the items' IEditorInput adapters), a project area, team area or
 * user in the stand-in editors, the process configuration in the process configuration editor.
 * The context menu has an "additions" group for object contributions; its selection holds the
 * stored items (IWorkItem is an IWorkItemHandle, IAttachment an IAttachmentHandle).
 * Project and team areas also show the subtrees of the navigator domains contributed to
 * team.platform.stubs.navigatorDomains (element domain: name, class) that support their category.
 */
public class TeamArtifactsNavigator extends ViewPart {

	public static final String ID = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator"; //$NON-NLS-1$
	public static final String QUERY_EDITOR_ID = "com.ibm.team.workitem.queryeditor"; //$NON-NLS-1$

	/** A folder of a project area's tree. */
	static final class Folder {
		final String fName;
		final IProjectArea fProjectArea;

		Folder(String name, IProjectArea projectArea) {
			fName = name;
			fProjectArea = projectArea;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Folder && ((Folder) obj).fName.equals(fName) && ((Folder) obj).fProjectArea.sameItemId(fProjectArea);
		}

		@Override
		public int hashCode() {
			return fName.hashCode();
		}
	}

	static final String QUERIES = "Queries", WORK_ITEMS = "Work Items", TEAM_AREAS = "Team Areas", USERS = "Users", PROCESS = "Process Configuration"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private TreeViewer fViewer;
	/** The domain subtrees of each process area node, by item id; the domain of each element they show. */
	private final Map<UUID, List<DomainSubtreeRoot>> fDomainRoots = new HashMap<UUID, List<DomainSubtreeRoot>>();
	private final Map<Object, DomainSubtreeRoot> fDomainElements = new HashMap<Object, DomainSubtreeRoot>();
	private final Map<Object, TreePath> fDomainPaths = new HashMap<Object, TreePath>();
	private final Consumer<Auditable> fStoreListener = item -> {
		if (fViewer != null && !fViewer.getControl().isDisposed())
			fViewer.getControl().getDisplay().asyncExec(() -> {
				if (!fViewer.getControl().isDisposed())
					fViewer.refresh();
			});
	};

	@Override
	public void createPartControl(Composite parent) {
		fViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fViewer.setComparer(new IElementComparer() {
			// A changed item is a new state of the same item: the tree keeps it where it was.
			public boolean equals(Object a, Object b) {
				return a instanceof IItemHandle && b instanceof IItemHandle ? ((IItemHandle) a).sameItemId((IItemHandle) b) : a.equals(b);
			}

			public int hashCode(Object element) {
				return element instanceof IItemHandle ? ((IItemHandle) element).getItemId().hashCode() : element.hashCode();
			}
		});
		fViewer.setContentProvider(new ContentProvider());
		fViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				DomainSubtreeRoot root = fDomainElements.get(element);
				if (root != null) {
					ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
					root.getDomain().getLabelProvider().updateLabel(label, fDomainPaths.get(element));
					return label.getText();
				}
				if (element instanceof DomainSubtreeRoot && fDomainNames.get(element) != null)
					return fDomainNames.get(element);
				return label(element);
			}

			@Override
			public Image getImage(Object element) {
				DomainSubtreeRoot root = fDomainElements.get(element);
				if (root != null) {
					ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
					root.getDomain().getLabelProvider().updateLabel(label, fDomainPaths.get(element));
					return label.getImage();
				}
				return null;
			}
		});
		fViewer.setInput(TeamRepositoryData.getRepositories());
		fViewer.expandToLevel(2);
		fViewer.addDoubleClickListener(event -> open(((IStructuredSelection) event.getSelection()).getFirstElement()));
		for (TeamRepository r : TeamRepositoryData.getRepositories())
			r.store().addListener(fStoreListener);

		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(m -> {
			Object element = fViewer.getStructuredSelection().getFirstElement();
			if (element instanceof IQueryDescriptor)
				m.add(new Action("Run Query") { //$NON-NLS-1$
					@Override
					public void run() {
						QueriesUI.runQuery(getSite().getWorkbenchWindow(), (IQueryDescriptor) element);
					}
				});
			if (element instanceof Folder && ((Folder) element).fName.equals(QUERIES))
				m.add(new Action("New Query") { //$NON-NLS-1$
					@Override
					public void run() {
						newQuery(((Folder) element).fProjectArea);
					}
				});
			m.add(new GroupMarker(OPEN_GROUP));
			m.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			DomainSubtreeRoot root = element instanceof DomainSubtreeRoot ? (DomainSubtreeRoot) element : fDomainElements.get(element);
			if (root != null)
				root.getDomain().contributeContextMenuActions(m, fViewer.getStructuredSelection());
		});
		fViewer.getControl().setMenu(menu.createContextMenu(fViewer.getControl()));
		getSite().registerContextMenu(menu, fViewer);
		getSite().setSelectionProvider(fViewer);
	}

	/** The context menu group where navigator domains put their open actions. */
	public static final String OPEN_GROUP = "jazz.open.group"; //$NON-NLS-1$

	/** The domain subtrees of a process area node (the domains are made and initialized once per node). */
	private List<DomainSubtreeRoot> domainRoots(IProcessArea area) {
		List<DomainSubtreeRoot> roots = fDomainRoots.get(area.getItemId());
		if (roots == null) {
			roots = new ArrayList<DomainSubtreeRoot>();
			ProcessAreaCategory category = new ProcessAreaCategory(area);
			for (IConfigurationElement e : Contributions.elements(DOMAINS)) {
				Domain domain = (Domain) Contributions.create(e);
				if (domain != null && domain.supportsCategory(category)) {
					domain.init(this, category);
					DomainSubtreeRoot root = new DomainSubtreeRoot(domain, area);
					fDomainNames.put(root, e.getAttribute("name")); //$NON-NLS-1$
					roots.add(root);
				}
			}
			fDomainRoots.put(area.getItemId(), roots);
		}
		return roots;
	}

	private final Map<DomainSubtreeRoot, String> fDomainNames = new HashMap<DomainSubtreeRoot, String>();

	/** Extension point of the navigator domains: element domain, attributes name, class (a Domain). */
	public static final String DOMAINS = "navigatorDomains"; //$NON-NLS-1$

	/** The children of a domain element (or of its subtree root), remembered with their domain and path. */
	private Object[] domainChildren(DomainSubtreeRoot root, TreePath path) {
		Object[] children = root.getDomain().getContentProvider().getChildren(path);
		for (Object child : children) {
			fDomainElements.put(child, root);
			fDomainPaths.put(child, path.createChildPath(child));
		}
		return children;
	}

	static String label(Object element) {
		if (element instanceof TeamRepository)
			return ((TeamRepository) element).getRepositoryURI();
		if (element instanceof Folder)
			return ((Folder) element).fName;
		if (element instanceof DomainSubtreeRoot)
			return ((DomainSubtreeRoot) element).getDomain().getClass().getSimpleName();
		if (element instanceof IWorkItem)
			return ((IWorkItem) element).getId() + ": " + ((IWorkItem) element).getHTMLSummary().getPlainText(); //$NON-NLS-1$
		if (element instanceof IQueryDescriptor)
			return ((IQueryDescriptor) element).getName();
		if (element instanceof IProjectArea)
			return ((IProjectArea) element).getName();
		if (element instanceof ITeamArea)
			return ((ITeamArea) element).getName();
		if (element instanceof IContributor)
			return ((IContributor) element).getName();
		if (element instanceof IAttachment)
			return ((IAttachment) element).getId() + ": " + ((IAttachment) element).getName(); //$NON-NLS-1$
		return String.valueOf(element);
	}

	private void open(Object element) {
		IWorkbenchPage page = getSite().getPage();
		try {
			if (element instanceof IWorkItem) {
				if (WorkItemUI.openEditor(page, ((IWorkItem) element).getItemHandle()) == null)
					throw new PartInitException("No work item editor input for " + label(element)); //$NON-NLS-1$
			} else if (element instanceof IQueryDescriptor) {
				IEditorInput input = (IEditorInput) Platform.getAdapterManager().loadAdapter(((IQueryDescriptor) element).getItemHandle(), IEditorInput.class.getName());
				if (input == null)
					throw new PartInitException("No query editor input for " + label(element)); //$NON-NLS-1$
				page.openEditor(input, QUERY_EDITOR_ID);
			} else if (element instanceof IProjectArea) {
				page.openEditor(new ItemEditorInput((IItem) element, null), ProjectAreaEditor.ID);
			} else if (element instanceof ITeamArea) {
				page.openEditor(new ItemEditorInput((IItem) element, null), TeamAreaEditor.ID);
			} else if (element instanceof IContributor) {
				page.openEditor(new ItemEditorInput((IItem) element, null), ContributorEditor.ID);
			} else if (element instanceof Folder && ((Folder) element).fName.equals(PROCESS)) {
				page.openEditor(new ItemEditorInput(((Folder) element).fProjectArea, PROCESS), ProcessConfigurationEditor.ID);
			} else if (element != null) {
				fViewer.setExpandedState(element, !fViewer.getExpandedState(element));
			}
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), null, null, e.getStatus());
		}
	}

	/** Creates an unsaved query in the project area and opens it in the query editor (it is saved from there). */
	private void newQuery(IProjectArea projectArea) {
		com.ibm.team.workitem.client.IQueryClient client = (com.ibm.team.workitem.client.IQueryClient) ((TeamRepository) projectArea.getOrigin()).getClientLibrary(com.ibm.team.workitem.client.IQueryClient.class);
		IQueryDescriptor query = client.createQuery(projectArea, com.ibm.team.workitem.common.query.QueryTypeRegistry.WORK_ITEM_QUERY_TYPE, "", null); //$NON-NLS-1$
		IEditorInput input = (IEditorInput) Platform.getAdapterManager().loadAdapter(query, IEditorInput.class.getName());
		try {
			if (input == null)
				throw new PartInitException("No query editor input for a new query"); //$NON-NLS-1$
			getSite().getPage().openEditor(input, QUERY_EDITOR_ID);
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), null, null, e.getStatus());
		}
	}

	@Override
	public void setFocus() {
		fViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		for (List<DomainSubtreeRoot> roots : fDomainRoots.values())
			for (DomainSubtreeRoot root : roots)
				root.getDomain().dispose();
		for (TeamRepository r : TeamRepositoryData.getRepositories())
			r.store().removeListener(fStoreListener);
		super.dispose();
	}

	private class ContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object input) {
			return ((List<?>) input).toArray();
		}

		public Object[] getChildren(Object parent) {
			List<Object> result = new ArrayList<Object>();
			if (parent instanceof TeamRepository) {
				result.addAll(((TeamRepository) parent).store().<IProjectArea> all(IProjectArea.ITEM_TYPE));
			} else if (parent instanceof IProjectArea) {
				IProjectArea pa = (IProjectArea) parent;
				for (String name : new String[] { QUERIES, WORK_ITEMS, TEAM_AREAS, USERS, PROCESS })
					result.add(new Folder(name, pa));
				result.addAll(domainRoots(pa));
			} else if (parent instanceof DomainSubtreeRoot) {
				return domainChildren((DomainSubtreeRoot) parent, TreePath.EMPTY.createChildPath(parent));
			} else if (fDomainElements.containsKey(parent)) {
				return domainChildren(fDomainElements.get(parent), fDomainPaths.get(parent));
			} else if (parent instanceof Folder) {
				Folder folder = (Folder) parent;
				TeamRepository repository = (TeamRepository) folder.fProjectArea.getOrigin();
				IProjectArea pa = (IProjectArea) repository.store().current(folder.fProjectArea.getItemId());
				if (folder.fName.equals(QUERIES)) {
					for (IQueryDescriptor q : repository.store().<IQueryDescriptor> all(IQueryDescriptor.ITEM_TYPE))
						if (q.getProjectArea().sameItemId(pa))
							result.add(q);
				} else if (folder.fName.equals(WORK_ITEMS)) {
					// This stub lists every stored work item of the project area directly under
					// its Work Items folder, whereas in the platform's navigator work items are
					// reached by running queries.
					for (IWorkItem w : repository.store().<IWorkItem> all(IWorkItem.ITEM_TYPE))
						if (w.getProjectArea().sameItemId(pa))
							result.add(w);
				} else if (folder.fName.equals(TEAM_AREAS)) {
					for (ITeamAreaHandle t : pa.getTeamAreaHierarchy().getRoots())
						result.add(repository.store().current(t.getItemId()));
				} else if (folder.fName.equals(USERS)) {
					for (IContributorHandle c : pa.getMembers())
						result.add(repository.store().current(c.getItemId()));
				}
			} else if (parent instanceof ITeamArea) {
				ITeamArea team = (ITeamArea) parent;
				TeamRepository repository = (TeamRepository) team.getOrigin();
				IProjectArea pa = (IProjectArea) repository.store().current(team.getProjectArea().getItemId());
				for (ITeamAreaHandle t : pa.getTeamAreaHierarchy().getChildren(team))
					result.add(repository.store().current(t.getItemId()));
				result.addAll(domainRoots(team));
			} else if (parent instanceof IWorkItem) {
				TeamRepository repository = (TeamRepository) ((IWorkItem) parent).getOrigin();
				for (com.ibm.team.links.common.ILink l : Links.find(repository, (IItemHandle) parent))
					if (l.getTargetRef() instanceof com.ibm.team.links.common.IItemReference
							&& ((com.ibm.team.links.common.IItemReference) l.getTargetRef()).getReferencedItem() instanceof com.ibm.team.workitem.common.model.IAttachmentHandle)
						result.add(((com.ibm.team.links.common.IItemReference) l.getTargetRef()).resolve());
			}
			result.remove(null);
			return result.toArray();
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof Folder)
				return !((Folder) element).fName.equals(PROCESS);
			return getChildren(element).length > 0;
		}
	}
}
