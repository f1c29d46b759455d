/*
 * Dialog that lists enumerations by attribute type id under a leading "none" entry and tracks the
 * current choice in fEnumeration, which getEnumerationId reports. The preselected configuration's
 * "id" sets the initial choice. An id that matches no listed enumeration is kept as a placeholder.
 * The validator turns an Exception set as the viewer input into an error status. Opening a row
 * closes the dialog, and no icon part is built.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.aspectlets;

import com.ibm.icu.text.Collator;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class EnumerationSelectionDialog extends ProcessAttachmentIconSelectionDialog {

	/**
	 * Serves both as the first list row and as the sentinel that the selection listener compares
	 * with equals.
	 */
	private final static String NONE_LITERAL = Messages.EnumerationSelectionDialog_NONE_LITERAL;
	private TableViewer fEnumerationViewer;
	private UIEnumeration fEnumeration;
	private IConfiguration fPreselection;
	private List<UIEnumeration> fEnumerations;

	public EnumerationSelectionDialog(Shell parent, String title, IConfiguration preselection, Collection<UIEnumeration> enumerations, ResourceManager resourceManager) {
		super(parent, title, null, null, resourceManager);
		fPreselection = preselection;
		// Copied so that the sort in createUpperDialogPart leaves the caller's collection
		// untouched.
		fEnumerations = new ArrayList<UIEnumeration>(enumerations);
		setValidator(new IDialogValidator() {
			public IStatus isValid() {
				// The viewer may not exist yet when validation runs, hence the null check.
				if(fEnumerationViewer != null && fEnumerationViewer.getInput() instanceof Exception) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", ((Exception)fEnumerationViewer.getInput()).getLocalizedMessage()); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}
		});
	}

	/**
	 * Returns null when "none" is chosen or nothing was preselected.
	 */
	String getEnumerationId() {
		if(fEnumeration != null) {
			return fEnumeration.getAttributeTypeId();
		}
		return null;
	}

	@Override
	protected void createUpperDialogPart(Composite composite) {
		// Fill the upper part with the list of selectable enumerations
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.EnumerationSelectionDialog_SELECT_ENUMERATION);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		label.setLayoutData(gd);

		Table table = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.verticalIndent = 5;
		// Sized to show about 20 rows before scrolling.
		gd.heightHint = table.getItemHeight() * 20;
		table.setLayoutData(gd);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setWidth(300);
		fEnumerationViewer = new TableViewer(table);
		// Handles the three kinds of input the viewer can hold: enumerations, the "none" string
		// and an exception shown as its message.
		fEnumerationViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if(element instanceof UIEnumeration) {
					return ((UIEnumeration)element).getAttributeTypeId();
				} else if(element instanceof String) {
					return (String) element;
				} else if(element instanceof Exception) {
					return ((Exception)element).getLocalizedMessage();
				}
				return null;
			}
		});
		fEnumerationViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				if(inputElement instanceof Collection<?>) {
					return ((Collection<?>)inputElement).toArray();
				} else if(inputElement instanceof String) {
					return new Object[] { inputElement };
				} else if(inputElement instanceof Exception) {
					return new Object[] { inputElement };
				}
				return new Object[0];
			}
			public void dispose() {
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});

		// A double-click or Enter on a row closes the dialog with whatever fEnumeration holds at
		// that moment.
		fEnumerationViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				EnumerationSelectionDialog.this.close();
			}
		});

		final Collator collator = Collator.getInstance();
		// SECONDARY strength ignores case but not accents, so "Priority" and "priority" sort as
		// equal while "e" and "é" do not.
		collator.setStrength(Collator.SECONDARY);
		Collections.sort(fEnumerations, new Comparator<UIEnumeration>() {
			public int compare(UIEnumeration o1, UIEnumeration o2) {
				String name1 = o1.getAttributeTypeId();
				String name2 = o2.getAttributeTypeId();
				return collator.compare(name1, name2);
			}
		});
		List<Object> objects = new ArrayList<Object>(fEnumerations);
		// Inserted after sorting, so "none" always stays at the top.
		objects.add(0, NONE_LITERAL);
		fEnumerationViewer.setInput(objects);
		UIEnumeration selection = null;
		if (fPreselection != null) {
			String id = fPreselection.getString("id"); //$NON-NLS-1$
			if(id != null) {
				for (UIEnumeration item : fEnumerations) {
					// The match is exact and case-sensitive, unlike the sort order.
					if (item.getAttributeTypeId().equals(id)) {
						selection = item;
						break;
					}
				}
				if(selection == null) {
					// The placeholder is not among the viewer's rows, so no row is highlighted,
					// but getEnumerationId still returns the preselected id unchanged.
					selection = new UIEnumeration(id, null, null);
				}
			}
		}

		if (selection != null) {
			fEnumeration = selection;
			fEnumerationViewer.setSelection(new StructuredSelection(fEnumeration));
		} else {
			fEnumerationViewer.setSelection(new StructuredSelection(NONE_LITERAL));
		}

		// Registered after the initial selection, so the preselection above is not routed through
		// here. Selections that are neither "none" nor an enumeration, such as an empty one, leave
		// fEnumeration as it was.
		fEnumerationViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) fEnumerationViewer.getSelection();
				Object selected = selection.getFirstElement();
				if (NONE_LITERAL.equals(selected)) {
					fEnumeration = null;
				} else if (selected instanceof UIEnumeration) {
					fEnumeration = (UIEnumeration) selected;
				}
			}
		});
	}

	/**
	 * This dialog offers no icon choice, so the part is left empty.
	 */
	@Override
	protected void createIconDialogPart(Composite composite) {
		// do nothing
	}
}
