// Stand-in for the team platform's work items view: the results of a query, opened in the work item editor on double-click.
package team.platform.stubs.internal.ui;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class QueryResultsView extends ViewPart {

	public static final String ID = "team.platform.stubs.queryResults"; //$NON-NLS-1$

	private static int fgCount;
	private TableViewer fViewer;

	/** Shows the work items (their current states) in a new Work Items view named after the query. */
	public static void show(IWorkbenchWindow window, String name, List<IItemHandle> results) {
		List<Object> items = new ArrayList<Object>();
		for (IItemHandle h : results)
			items.add(((TeamRepository) h.getOrigin()).store().current(h.getItemId()));
		items.remove(null);
		try {
			IViewPart view = window.getActivePage().showView(ID, Integer.toString(++fgCount), IWorkbenchPage.VIEW_ACTIVATE);
			((QueryResultsView) view).setResults(name, items);
		} catch (PartInitException e) {
			ErrorDialog.openError(window.getShell(), name, null, e.getStatus());
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		// This stub shows each result as a single text label (the work item's id and plain-text
		// summary), whereas the platform's Work Items view shows a query's results in columns.
		fViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
		fViewer.setContentProvider(ArrayContentProvider.getInstance());
		fViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return TeamArtifactsNavigator.label(element);
			}
		});
		fViewer.addDoubleClickListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof IWorkItem)
				WorkItemUI.openEditor(getSite().getPage(), ((IWorkItem) element).getItemHandle());
		});
		MenuManager menu = new MenuManager();
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		fViewer.getControl().setMenu(menu.createContextMenu(fViewer.getControl()));
		getSite().registerContextMenu(menu, fViewer);
		getSite().setSelectionProvider(fViewer);
	}

	void setResults(String name, List<Object> items) {
		setPartName(name + " (" + items.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		fViewer.setInput(items);
	}

	@Override
	public void setFocus() {
		fViewer.getControl().setFocus();
	}
}
