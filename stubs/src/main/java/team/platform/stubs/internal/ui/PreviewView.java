// Stand-in for the team platform's preview pane: shows the HTML preview that the domain adapter of the selected element generates.
package team.platform.stubs.internal.ui;

import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * Follows the workbench selection: for the first selected element with a domain adapter
 * (team.platform.stubs.domainAdapters) it shows generateContentAsHTML (head entries in the head,
 * the markup in the body) in a browser, or generateContentAsText where no browser is available.
 */
public class PreviewView extends ViewPart {

	public static final String ID = "team.platform.stubs.preview"; //$NON-NLS-1$

	private Browser fBrowser;
	private Text fText;
	private final ISelectionListener fListener = this::selectionChanged;

	@Override
	public void createPartControl(Composite parent) {
		try {
			fBrowser = new Browser(parent, SWT.NONE);
		} catch (SWTError e) {
			fText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		}
		getSite().getPage().addPostSelectionListener(fListener);
	}

	private void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part == this || !(selection instanceof IStructuredSelection) || selection.isEmpty())
			return;
		Object element = ((IStructuredSelection) selection).getFirstElement();
		IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(element);
		if (adapter == null)
			return;
		setContentDescription(adapter.generateTitle(element, new IDomainAdapter.Info()));
		if (fBrowser != null) {
			HashMap<Object, Object> head = new HashMap<Object, Object>();
			StringBuffer body = new StringBuffer();
			adapter.generateContentAsHTML(head, body, element, new IDomainAdapter.Info());
			StringBuilder html = new StringBuilder("<html><head>"); //$NON-NLS-1$
			for (Object value : head.values())
				html.append(value);
			fBrowser.setText(html.append("</head><body>").append(body).append("</body></html>").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			String text = adapter.generateContentAsText(element);
			fText.setText(text == null ? "" : text); //$NON-NLS-1$
		}
	}

	@Override
	public void setFocus() {
		Control control = fBrowser != null ? fBrowser : fText;
		control.setFocus();
	}

	@Override
	public void dispose() {
		getSite().getPage().removePostSelectionListener(fListener);
		super.dispose();
	}
}
