package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.EditorIdBinding;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.EditorIdBindingBlock;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Part of the type aspect editor beside the type list: the details of the selected work item type
 * (name, id, category, icon, aliases) and the editor presentations bound to it.
 */
public class TypeDetailsAndEditorsPart extends WITeamFormPart implements ISelectionChangedListener {

	private final IProcessContainerWorkingCopy fProcessContainer;
	private final IDirtyStateTracker fTracker;
	private final IPrefixProvider fPrefixProvider;
	private final TypePart fTypePart;
	private final TypeAspectEditor fEditor;
	private TypeDetailsBlock fTypeDetails;
	private EditorIdBindingBlock fEditorBindings;

	public TypeDetailsAndEditorsPart(IProcessContainerWorkingCopy processContainer, IDirtyStateTracker tracker,
			IPrefixProvider prefixProvider, TypePart typePart, TypeAspectEditor editor) {
		fProcessContainer = processContainer;
		fTracker = tracker;
		fPrefixProvider = prefixProvider;
		fTypePart = typePart;
		fEditor = editor;
	}

	/**
	 * The block that shows the selected type's details; it is told about added and removed types.
	 */
	public TypeDetailsBlock getTypeDetailsPiece() {
		// Null until createContent has run.
		return fTypeDetails;
	}

	public void createContent(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		fTypeDetails = new TypeDetailsBlock(toolkit, fProcessContainer, fEditor, fTracker, fPrefixProvider);
		fTypeDetails.createContent(parent);
		// Renaming a type or changing its icon refreshes the type list.
		fTypeDetails.addTypeNameChangeListener(fTypePart);
		fEditorBindings = new EditorIdBindingBlock(toolkit, fTracker, fEditor);
		fEditorBindings.createContent(parent);
	}

	/**
	 * A single selected type is shown; any other selection clears both blocks.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		TypeCategory.Type type = null;
		if (selection.size() == 1 && selection.getFirstElement() instanceof TypeCategory.Type) {
			type = (TypeCategory.Type) selection.getFirstElement();
		}
		// createContent must have run first: until then both blocks are null.
		fTypeDetails.setInput(type);
		EditorIdBinding.ReadOnlyType bindingType = null;
		if (type != null) {
			// Matched by id; when no binding type has the type's id, the bindings block is cleared
			// as for an empty selection.
			for (EditorIdBinding.ReadOnlyType t : fEditor.getEditorIdBindingTypes()) {
				if (t.getId().equals(type.getId())) {
					bindingType = t;
					break;
				}
			}
		}
		fEditorBindings.setInput(bindingType);
	}

	/**
	 * Left empty: both blocks get their input from selectionChanged instead.
	 */
	public void setInput(Object input) {
	}

	@Override
	public void dispose() {
		// The blocks are null when dispose comes before createContent. The type part is
		// unregistered before the block is disposed, so it is told of no further changes.
		if (fTypeDetails != null) {
			fTypeDetails.removeTypeNameChangeListener(fTypePart);
			fTypeDetails.dispose();
		}
		if (fEditorBindings != null) {
			fEditorBindings.dispose();
		}
		super.dispose();
	}
}
