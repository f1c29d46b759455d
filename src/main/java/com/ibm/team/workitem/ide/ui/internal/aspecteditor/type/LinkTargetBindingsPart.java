/*
 * Lets the user pick, in a read-only combo, which other work item type the selected type is bound
 * to as a link target. The type editor's selection reaches selectionChanged, which stores the
 * single selected type in fType and refills the combo. A combo choice then goes through
 * setSourceType, which adds, changes or removes the editor's binding and marks the editor dirty.
 * fUpdating separates the combo events caused by refilling from those caused by the user.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.icu.text.Collator;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Part of the type aspect editor that binds the selected work item type, as the target of the
 * parent link type, to the type the links come from.
 */
public class LinkTargetBindingsPart extends WITeamFormPart implements ISelectionChangedListener {

	/**
	 * The first combo entry; its label is the string itself, and choosing it maps to a null source
	 * id, which removes the binding.
	 */
	private static final String NONE = Messages.LinkTargetBindingsPart_NONE;

	private final TypeAspectEditor fEditor;
	private final IDirtyStateTracker fTracker;
	private DecoratedCombo fSourceCombo;
	private TypeCategory.Type fType;
	/**
	 * True only while update refills the combo, so the events raised by setValue do not change the
	 * bindings.
	 */
	private boolean fUpdating;

	public LinkTargetBindingsPart(TypeAspectEditor editor, IDirtyStateTracker tracker) {
		fEditor = editor;
		fTracker = tracker;
	}

	public void createContent(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		parent.setLayout(layout);

		Label label = toolkit.createLabel(parent, Messages.LinkTargetBindingsPart_SOURCE_TYPE, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fSourceCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
		toolkit.adapt(fSourceCombo.getCombo());
		fSourceCombo.getLayoutControl().setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		fSourceCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof TypeCategory.Type ? ((TypeCategory.Type) element).getName() : (String) element;
			}
		});
		fSourceCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Events raised during a refill, and any events while no single type is selected,
				// are ignored.
				if (!fUpdating && fType != null) {
					Object value = fSourceCombo.getValue();
					setSourceType(value instanceof TypeCategory.Type ? ((TypeCategory.Type) value).getId() : null);
				}
			}
		});
		update();
	}

	/**
	 * Binds the selected type to the given source type; null removes its binding.
	 */
	void setSourceType(String sourceTypeId) {
		TypeCategory.LinkTargetBinding binding = fEditor.getChildLinkTargetType(fType.getId());
		// There are four cases. With no binding, choosing none does nothing. With binding A→B,
		// choosing none removes it, choosing C sets A to C, and choosing A again leaves everything
		// clean.
		if (binding == null) {
			if (sourceTypeId != null) {
				fEditor.addLinkTargetBinding(new TypeCategory.LinkTargetBinding(sourceTypeId, fType.getId()));
				fTracker.setDirty();
			}
		} else if (sourceTypeId == null) {
			// The live binding list is edited directly, so updateLinkTargetBinding is called
			// afterwards.
			fEditor.getLinkTargetBindings().remove(binding);
			fEditor.updateLinkTargetBinding();
			fTracker.setDirty();
		} else if (!sourceTypeId.equals(binding.getSourceTypeId())) {
			binding.setSourceTypeId(sourceTypeId);
			fEditor.updateLinkTargetBinding();
			fTracker.setDirty();
		}
	}

	/**
	 * A single selected type can be bound; any other selection disables the combo.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		// A multiple or non-type selection clears fType, which disables the combo.
		fType = selection.size() == 1 && selection.getFirstElement() instanceof TypeCategory.Type
				? (TypeCategory.Type) selection.getFirstElement() : null;
		update();
	}

	private void update() {
		// Before createContent, update does nothing, and selectionChanged only records fType.
		if (fSourceCombo == null || fSourceCombo.getCombo().isDisposed()) {
			return;
		}
		fUpdating = true;
		try {
			List<Object> values = new ArrayList<Object>();
			Object value = NONE;
			if (fType != null) {
				List<TypeCategory.Type> types = new ArrayList<TypeCategory.Type>(fEditor.getExistingTypes());
				// A type cannot be its own source.
				types.remove(fType);
				final Collator collator = Collator.getInstance();
				Collections.sort(types, new Comparator<TypeCategory.Type>() {
					public int compare(TypeCategory.Type t1, TypeCategory.Type t2) {
						// String.valueOf turns a null name into "null", so the collator is never
						// given null.
						return collator.compare(String.valueOf(t1.getName()), String.valueOf(t2.getName()));
					}
				});
				values.addAll(types);
				TypeCategory.LinkTargetBinding binding = fEditor.getChildLinkTargetType(fType.getId());
				// The value stays NONE when there is no binding or its source is not among the
				// listed types.
				for (TypeCategory.Type type : types) {
					if (binding != null && type.getId().equals(binding.getSourceTypeId())) {
						value = type;
					}
				}
			}
			// NONE is inserted after sorting so it always heads the list.
			values.add(0, NONE);
			fSourceCombo.setValueSet(values.toArray());
			fSourceCombo.setValue(value);
			fSourceCombo.getCombo().setEnabled(fType != null);
		} finally {
			fUpdating = false;
		}
	}

	/**
	 * The input itself is not used; only the combo is refreshed.
	 */
	public void setInput(Object input) {
		update();
	}
}
