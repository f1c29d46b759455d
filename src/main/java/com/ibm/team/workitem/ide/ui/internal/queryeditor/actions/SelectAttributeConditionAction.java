/*
 * Lets the user pick several attributes in a dialog and adds one condition to a term for each
 * supported pick. The configuration decides support. The filter hides unsupported attributes that
 * have no children, the label provider grays the unsupported ones still shown, and the validator
 * reports in the status line whether picks will be dropped. After OK, only supported picks become
 * AddAttributeConditionAction runs, all at the same term and after expression.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.actions;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.EditableExpression;
import com.ibm.team.workitem.common.internal.expression.EditableTerm;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorConfiguration;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryableAttributeLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.queries.QueryableAttributeSelectionDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class SelectAttributeConditionAction extends Action {
	/**
	 * Inner class, so it can read fConfiguration for labels and support checks.
	 */
	private class CustomAttributeLabelProvider extends QueryableAttributeLabelProvider {
		protected String getAttributeLabel(IQueryableAttribute attribute) {
			return fConfiguration.getDisplayName(attribute);
		}
		
		@Override
		public void updateLabel(ViewerLabel label, Object element) {
			super.updateLabel(label, element);
			
			// gray out attributes which aren't supported
			label.setForeground(getForeground(getQueryableAttribute(element)));
		}
		
		/**
		 * Null means the viewer's default color. Display.getCurrent is non-null only on the UI
		 * thread, where the dialog runs.
		 */
		public Color getForeground(IQueryableAttribute attribute) {
			if (attribute == null) {
				return null;
			}
			if (!isSupported(attribute)) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
			}
			
			return null;
		}
	}

	private ISelectionStatusValidator fValidator = new ISelectionStatusValidator() {
		@Override
		public IStatus validate(Object[] selection) {
			ArrayList<IQueryableAttribute> unsupported = new ArrayList<IQueryableAttribute>();
			for (Object object : selection) {
				if (object instanceof IQueryableAttribute) {
					IQueryableAttribute attribute = (IQueryableAttribute) object;
					if (!isSupported(attribute)) {
						unsupported.add(attribute);
					}
				}
			}
			
			// The count compared is the whole selection, non-attribute elements included. With 3
			// picks and 1 unsupported the status is WARNING, with 3 of 3 unsupported it is ERROR,
			// and an empty selection gives OK.
			return createStatus(unsupported, selection.length);
		}
		
		private IStatus createStatus(List<IQueryableAttribute> unsupported, int selectionSize) {
			if (unsupported.isEmpty()) {
				return createStatus(IStatus.OK, ""); //$NON-NLS-1$
			}
			if (unsupported.size() == selectionSize) {
				return createStatus(IStatus.ERROR, Messages.SelectAttributeConditionAction_SUBATTRIBUTES_ONLY);
			}
			return createStatus(IStatus.WARNING, Messages.SelectAttributeConditionAction_PARTS_IGNORED);
		}
		
		private IStatus createStatus(int status, String message) {
			return new Status(status, "com.ibm.team.workitem.ide.ui", message, null); //$NON-NLS-1$
		}
	};
	
	private ViewerFilter fFilter = new ViewerFilter() {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof IQueryableAttribute) {
				IQueryableAttribute attribute = (IQueryableAttribute) element;
				// Unsupported parents stay visible so their supported children can still be
				// reached. They are grayed in the dialog and dropped after OK.
				if (!isSupported(attribute) && attribute.getChildAttributes().isEmpty()) {
					return false;
				}
			}
			return true;
		}
	};

	private final Shell fShell;
	private final EditableTerm fTerm;
	private final EditableExpression fAfterExpression;
	private final QueryEditorConfiguration fConfiguration;

	public SelectAttributeConditionAction(Shell shell, EditableTerm term, EditableExpression after, QueryEditorConfiguration configuration) {
		fShell = shell;
		fTerm = term;
		fAfterExpression = after;
		fConfiguration = configuration;
		setText(Messages.SelectAttributeConditionAction_ADD_CONDITIONS_LABEL);
	}
	
	@Override
	public void run() {
		final QueryableAttributeSelectionDialog dialog = new QueryableAttributeSelectionDialog(fShell, new CustomAttributeLabelProvider());

		dialog.setTitle(Messages.SelectAttributeConditionAction_DIALOG_TITLE);
		dialog.setMessage(Messages.SelectAttributeConditionAction_CHOOSE_ATTRIBUTES);
		dialog.setInput(fConfiguration.getAttributes());
		dialog.setValidator(fValidator);
		dialog.addFilter(fFilter);
		dialog.setStatusLineAboveButtons(true);

		// The picks returned by the dialog can include unsupported attributes, such as grayed
		// parents, so they are filtered again here.
		if (dialog.open() == Window.OK) {
			List<IQueryableAttribute> filtered = new ArrayList<IQueryableAttribute>();
			for (IQueryableAttribute selected : dialog.getSelectedAttributes()) {
				if (isSupported(selected)) {
					filtered.add(selected);
				}
			}
			// each insertion goes directly after the same expression, so reverse to keep the selection order
			if (fAfterExpression != null)
				Collections.reverse(filtered);
			// Example with after expression E and picks A, B, C: the list is reversed to C, B, A.
			// The term then reads E C, then E B C, then E A B C. With no after expression, the
			// selection order is used unchanged.
			for (IQueryableAttribute attribute : filtered) {
				AddAttributeConditionAction action = new AddAttributeConditionAction(attribute, fTerm, fAfterExpression);
				action.run();
			}
		}
	}

	/**
	 * The single place where support is decided, shared by the filter, label provider, validator
	 * and the OK path.
	 */
	private boolean isSupported(IQueryableAttribute attribute) {
		return fConfiguration.supports(attribute);
	}
}
