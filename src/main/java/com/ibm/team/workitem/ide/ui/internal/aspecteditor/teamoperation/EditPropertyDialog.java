package com.ibm.team.workitem.ide.ui.internal.aspecteditor.teamoperation;

import com.ibm.icu.text.Collator;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Lets the user check the attributes of one property (a type, category, state or resolution).
 * The attributes it inherits from its parents and the root property are shown checked and grey
 * and cannot be unchecked; they are not part of the selection.
 */
public class EditPropertyDialog extends ProcessAttachmentIconSelectionDialog {

	private final String fDescription;
	/**
	 * Keeps the property's order; attributes checked later are added at the end.
	 */
	private final Set<WIAttribute> fSelected;
	private final Set<WIAttribute> fInherited= new HashSet<WIAttribute>();
	private final List<WIAttribute> fAllAttributes;
	private CheckboxTableViewer fAttributeViewer;

	public EditPropertyDialog(Shell parentShell, String title, String description, TypeCategory category, WIProperty property, List<WIAttribute> inheritedAttributes, WIProperty rootProperty, List<WIAttribute> builtInAttributes, ResourceManager resourceManager) {
		super(parentShell, title, null, null, resourceManager);
		fDescription= description;
		// A copy, so the property changes only when the caller writes the result back.
		fSelected= property != null ? new LinkedHashSet<WIAttribute>(property.getAttributes()) : new LinkedHashSet<WIAttribute>();
		// The inherited set is the union of the parents' attributes and the root property's
		// attributes.
		if (inheritedAttributes != null)
			fInherited.addAll(inheritedAttributes);
		if (rootProperty != null)
			fInherited.addAll(rootProperty.getAttributes());

		// A HashSet keeps one entry per id (see WIAttribute.equals). The instance added first
		// wins, so the offered attribute's name is used over the name of a selected or inherited
		// copy.
		Set<WIAttribute> attributes= new HashSet<WIAttribute>();
		loadAttributes(category, builtInAttributes, attributes);
		// Attributes already chosen stay visible even when they are no longer offered, so they
		// can be unchecked.
		attributes.addAll(fSelected);
		attributes.addAll(fInherited);
		fAllAttributes= new ArrayList<WIAttribute>(attributes);
		// Sorted by the default locale's collation.
		final Collator collator= Collator.getInstance();
		Collections.sort(fAllAttributes, new Comparator<WIAttribute>() {
			public int compare(WIAttribute o1, WIAttribute o2) {
				// If either name is missing, the ids decide the order.
				if (o1.getName() == null || o2.getName() == null)
					return o1.getId().compareTo(o2.getId());
				return collator.compare(o1.getName(), o2.getName());
			}
		});
	}

	/**
	 * Adds the attributes that the dialog offers: the supported built-in attributes and the
	 * supported custom attributes of the category.
	 */
	protected void loadAttributes(TypeCategory category, List<WIAttribute> builtInAttributes, Set<WIAttribute> attributes) {
		// builtInAttributes must not be null; category may be.
		for (WIAttribute attribute : builtInAttributes) {
			if (isSupportedWIAttribute(attribute))
				attributes.add(attribute);
		}
		if (category == null)
			return;
		for (TypeCategory.CustomAttribute attribute : category.getCustomAttributes()) {
			if (isSupportedCustomAttribute(attribute))
				attributes.add(new WIAttribute(WorkItemAttributes.getPropertyIdentifier(attribute.getId()).getStringIdentifier(), attribute.getName()));
		}
	}

	/**
	 * Subclasses override this to hide built-in attributes; by default all are offered.
	 */
	protected boolean isSupportedWIAttribute(WIAttribute attribute) {
		return true;
	}

	/**
	 * Subclasses override this to hide custom attributes; by default all are offered.
	 */
	protected boolean isSupportedCustomAttribute(TypeCategory.CustomAttribute attribute) {
		return true;
	}

	/**
	 * The attributes checked by the user, without the inherited ones.
	 */
	public Collection<WIAttribute> getSelectedAttributes() {
		// The live set, updated as the user checks and unchecks.
		return fSelected;
	}

	@Override
	protected void iconChanged() {
		validate();
	}

	@Override
	protected void createUpperDialogPart(Composite parent) {
		Label label= new Label(parent, SWT.WRAP);
		label.setText(fDescription != null ? fDescription : ""); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		Table table= new Table(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData data= new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Room for about twelve rows before the table scrolls.
		data.heightHint= table.getItemHeight() * 12;
		table.setLayoutData(data);
		fAttributeViewer= new CheckboxTableViewer(table);
		fAttributeViewer.setContentProvider(new ArrayContentProvider());
		fAttributeViewer.setLabelProvider(new LabelProvider());
		fAttributeViewer.setInput(fAllAttributes);
		// This must run before the inherited ones are checked, because setCheckedElements unchecks
		// every element it is not given.
		fAttributeViewer.setCheckedElements(fSelected.toArray());
		for (WIAttribute attribute : fInherited) {
			fAttributeViewer.setChecked(attribute, true);
			fAttributeViewer.setGrayed(attribute, true);
		}
		fAttributeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				WIAttribute attribute= (WIAttribute) event.getElement();
				// An inherited attribute that the user unchecks is checked again and never added
				// to or removed from the selection.
				if (fInherited.contains(attribute)) {
					fAttributeViewer.setChecked(attribute, true);
				} else if (event.getChecked()) {
					fSelected.add(attribute);
				} else {
					fSelected.remove(attribute);
				}
			}
		});
	}

	/**
	 * This dialog has no icon choice.
	 */
	@Override
	protected void createIconDialogPart(Composite parent) {
	}
}
