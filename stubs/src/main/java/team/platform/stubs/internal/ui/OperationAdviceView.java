// Stand-in for the team platform's operation advice view (com.ibm.team.process.operationAdviceView): lists the report of the last operation that advisors refused.
package team.platform.stubs.internal.ui;

import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.workitem.common.internal.util.WorkItemProcessUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/** One row per problem of the report: its severity and its summary. A later refused operation replaces them in the open views. */
public class OperationAdviceView extends ViewPart {

	public static final String ID = "com.ibm.team.process.operationAdviceView"; //$NON-NLS-1$

	private static volatile IOperationReport fgLastReport;
	private static final List<OperationAdviceView> fgViews = new CopyOnWriteArrayList<OperationAdviceView>();
	private TableViewer fViewer;

	/** Keeps the report of an operation that advisors refused (called by the save that they refused). */
	public static void refused(IOperationReport report) {
		fgLastReport = report;
		for (OperationAdviceView view : fgViews)
			view.fViewer.getControl().getDisplay().asyncExec(view::refresh);
	}

	@Override
	public void createPartControl(Composite parent) {
		fViewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.V_SCROLL);
		fViewer.getTable().setHeaderVisible(true);
		fViewer.setContentProvider(ArrayContentProvider.getInstance());
		TableViewerColumn severity = new TableViewerColumn(fViewer, SWT.NONE);
		severity.getColumn().setText("Severity"); //$NON-NLS-1$
		severity.getColumn().setWidth(100);
		severity.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				int value = ((IReportInfo) element).getSeverity();
				return value == IStatus.ERROR ? "Error" : value == IStatus.WARNING ? "Warning" : "Information"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			@Override
			public Image getImage(Object element) {
				int value = ((IReportInfo) element).getSeverity();
				return PlatformUI.getWorkbench().getSharedImages().getImage(value == IStatus.ERROR ? ISharedImages.IMG_OBJS_ERROR_TSK
						: value == IStatus.WARNING ? ISharedImages.IMG_OBJS_WARN_TSK : ISharedImages.IMG_OBJS_INFO_TSK);
			}
		});
		TableViewerColumn message = new TableViewerColumn(fViewer, SWT.NONE);
		message.getColumn().setText("Message"); //$NON-NLS-1$
		message.getColumn().setWidth(500);
		message.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IReportInfo) element).getSummary();
			}
		});
		getSite().setSelectionProvider(fViewer);
		fgViews.add(this);
		refresh();
	}

	private void refresh() {
		if (!fViewer.getControl().isDisposed())
			fViewer.setInput(WorkItemProcessUtils.getAllReportInfos(fgLastReport));
	}

	@Override
	public void setFocus() {
		fViewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		fgViews.remove(this);
		super.dispose();
	}
}
