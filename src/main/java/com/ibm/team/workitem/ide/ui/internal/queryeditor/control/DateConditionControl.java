/*
 * Lets the user set a date condition either as a specific date or as a relative date: two radio
 * buttons switch a PageBook between a DatePickerControl page and a RelativeDatePickerControl page.
 * Only the visible page's picker carries the shared delegate listener, which forwards its changes
 * through notifySelectionChanged to this control's listeners. setSelection picks the page from the
 * first element's type, and an empty selection brings back the relative page. createContent must
 * run before setSelection, which uses the pages and radio buttons it creates.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.control;

import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;

import java.sql.Timestamp;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.PageBook;

/**
 * A condition control for date attributes
 *
 */
public class DateConditionControl extends AbstractConditionControl {
	
	/**
	 * Gives both pages one shape, so fCurrentPage and setFocus can treat either page alike.
	 */
	private static abstract class DatePage {
		public abstract Composite getPage();
		public abstract ISelectionProvider getSelectionProvider();
		public abstract void setFocus();
	}

	private class DatePickerPage extends DatePage {
		private Composite fPage;
		private DatePickerControl fDatePicker;

		public DatePickerPage(PageBook parent, FormToolkit toolkit) {
			fPage = toolkit.createComposite(parent);
			fPage.setBackground(null);
			GridLayoutFactory.fillDefaults().applyTo(fPage);
			fDatePicker = new DatePickerControl(fPage, 2);
			fDatePicker.adapt(toolkit);
		}
		
		public Composite getPage() {
			return fPage;
		}
		
		public ISelectionProvider getSelectionProvider() {
			return fDatePicker;
		}
		
		public void setFocus() {
			fDatePicker.setFocus();
		}
		
	}
	
	private class RelativeDatePickerPage extends DatePage {
		private Composite fPage;
		private RelativeDatePickerControl fDatePicker;

		public RelativeDatePickerPage(PageBook parent, FormToolkit toolkit) {
			fPage = toolkit.createComposite(parent);
			fPage.setBackground(null);
			GridLayoutFactory.fillDefaults().applyTo(fPage);
			fDatePicker = new RelativeDatePickerControl(fPage);
			fDatePicker.adapt(toolkit);
		}
		
		public Composite getPage() {
			return fPage;
		}
		
		public ISelectionProvider getSelectionProvider() {
			return fDatePicker;
		}
		
		public void setFocus() {
			fDatePicker.setFocus();
		}
		
		public RelativeDatePickerControl getControl() {
			return fDatePicker;
		}
	}

	/**
	 * Attached to one page's picker at a time, because the show methods move it, so the hidden
	 * page's changes never reach this control's listeners.
	 */
	private ISelectionChangedListener fDelegateSelectionChangedListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			notifySelectionChanged(event.getSelection());
		}
	};

	private PageBook fPageBook;
	private DatePickerPage fDatePickerPage;
	private RelativeDatePickerPage fRelativeDatePickerPage;

	private DatePage fCurrentPage;

	private Button fPickerRadio;

	private Button fRelativeRadio;
	/**
	 * Kept in a field so that a value set before createContent is still applied when the relative
	 * page is built.
	 */
	private boolean fAllowFutureVariables = true;

	public void setAllowFutureVariables(boolean allow){
		fAllowFutureVariables = allow;
		// The relative page exists only after createContent; until then the value waits in the
		// field.
		if(fRelativeDatePickerPage != null){
			fRelativeDatePickerPage.getControl().setAllowFutureVariables(fAllowFutureVariables);
		}
	}
	
	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		
		FormToolkit toolkit = getSite().getToolkit();
		
		fPageBook = new PageBook(parent, SWT.NONE);
		toolkit.adapt(fPageBook);
		fPageBook.setBackground(null);
		// Spanning both columns puts the page book on its own row, with the two radio buttons side
		// by side below it.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fPageBook);
		
		fDatePickerPage = new DatePickerPage(fPageBook, toolkit);
		fRelativeDatePickerPage = new RelativeDatePickerPage(fPageBook, toolkit);
		fRelativeDatePickerPage.getControl().setAllowFutureVariables(fAllowFutureVariables);
		
		fPickerRadio = new Button(parent, SWT.RADIO);
		fPickerRadio.setText(Messages.DateConditionControl_SPECIFIC_DATE_LABEL);
		fPickerRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT also sends widgetSelected to the radio being deselected, so this check lets
				// only the newly chosen button switch pages.
				if (fPickerRadio.getSelection()) {
					// Passes the specific-date page's own current selection, so switching back
					// shows the date last picked there instead of clearing it.
					showDatePicker(fDatePickerPage.getSelectionProvider().getSelection());
				}
			}
		});
		
		fRelativeRadio = new Button(parent, SWT.RADIO);
		fRelativeRadio.setText(Messages.DateConditionControl_RELATIVE_DATE_LABEL);
		fRelativeRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fRelativeRadio.getSelection()) {
					showRelativeDatePicker(fRelativeDatePickerPage.getSelectionProvider().getSelection());
				}
			}
		});
		
		// The control starts on the relative page with an empty selection, and listeners are
		// notified of that empty selection.
		showDefaultPage();
	}

	public void setFocus() {
		if (fCurrentPage != null){
			fCurrentPage.setFocus();
		}
	}

	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			if (structuredSelection.isEmpty()) {
				showDefaultPage();
			} else {
				// First elements that are neither an IAttributeVariable nor a Timestamp leave the
				// page and radios as they were.
				Object firstElement = structuredSelection.getFirstElement();
				if (firstElement instanceof IAttributeVariable) {
					// parameters are not shown by the relative date picker
					if (((IAttributeVariable) firstElement).isParameter())
						return;
					// The radios are set by hand because a programmatic Button.setSelection does
					// not send widgetSelected, so the radio listeners would not update them.
					showRelativeDatePicker(structuredSelection);
					fRelativeRadio.setSelection(true);
					fPickerRadio.setSelection(false);
				} else if (firstElement instanceof Timestamp) {
					// A Timestamp is a fixed point in time, so it goes to the specific-date page.
					showDatePicker(structuredSelection);
					fPickerRadio.setSelection(true);
					fRelativeRadio.setSelection(false);
				}
			}
		}
	}

	/**
	 * The resolved input is not used; the page shown depends only on setSelection and the radio
	 * buttons.
	 */
	protected void inputChanged(Object newInput) {
	}


	private void showDefaultPage() {
		showRelativeDatePicker(StructuredSelection.EMPTY);
		fRelativeRadio.setSelection(true);
	}

	private void showRelativeDatePicker(ISelection initialSelection) {
		// Detaching from the other page first keeps a single picker forwarding changes, and
		// attaching before setSelection means any event the picker raises for the new value is
		// forwarded too.
		fDatePickerPage.getSelectionProvider().removeSelectionChangedListener(fDelegateSelectionChangedListener);
		fRelativeDatePickerPage.getSelectionProvider().addSelectionChangedListener(fDelegateSelectionChangedListener);
		fRelativeDatePickerPage.getSelectionProvider().setSelection(initialSelection);
		fPageBook.showPage(fRelativeDatePickerPage.getPage());
		// fCurrentPage records which picker setFocus should target.
		fCurrentPage = fRelativeDatePickerPage; 
		fCurrentPage.setFocus();
		// Notifying explicitly means listeners learn of the page switch even if the picker's
		// setSelection raises no event of its own.
		notifySelectionChanged(initialSelection);
	}

	/**
	 * Mirrors showRelativeDatePicker with the two pages' roles swapped.
	 */
	private void showDatePicker(ISelection initialSelection) {
		fRelativeDatePickerPage.getSelectionProvider().removeSelectionChangedListener(fDelegateSelectionChangedListener);
		fDatePickerPage.getSelectionProvider().addSelectionChangedListener(fDelegateSelectionChangedListener);
		fDatePickerPage.getSelectionProvider().setSelection(initialSelection);
		fPageBook.showPage(fDatePickerPage.getPage());
		fCurrentPage = fDatePickerPage;
		fCurrentPage.setFocus();
		notifySelectionChanged(initialSelection);
	}
}
