/*
 * Shows every work item type from all categories of a CategorySource as one flat single-column
 * table, with add, edit and remove buttons and a context menu, and keeps the type model and
 * listeners in step when types are added or removed. createContent must run first because it
 * builds the viewer; setInput then supplies the data, picks the first sorted row and resets the
 * set of newly added types. addEvent and removeEvent change both a category's type collection and
 * its sorted list, then notify IWITypeListeners, mark the tracker dirty and ask the container to
 * reflow. removeEvent relies on the bindings and the two type-id sets having been passed in
 * through their setters beforehand.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WITeamFormPart;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditRemoveButtonsAndContextMenu;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AddEditRemoveUi;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.CategorySource;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.SimpleTableLabelProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.EditorIdBinding;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TypePart extends WITeamFormPart implements AddEditRemoveUi, TypeDetailsBlock.SignificantTypeNameChangeListener {

	private ChildAccessibleTableViewer fTypeViewer;
	private AddEditRemoveButtonsAndContextMenu aerButtonsAndContext;
	/**
	 * Owns the images that the label provider creates for type icons; it is released in dispose.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

	/**
	 * This class is used to give access to the Table Viewer's sorting method, as it is protected
	 *
	 */
	private class ChildAccessibleTableViewer extends TableViewer{

		public ChildAccessibleTableViewer(Table table) {
			super(table);
		}

		/**
		 * Returns the root's children in the order the viewer shows them, after its sorter and
		 * filters; setInput uses this to select the top row.
		 */
		public Object[] getSortedChildren(){
			return super.getSortedChildren(getRoot());
		}

	}

	private static final int COL_NAME = 0;
	private static final String NAME_LABEL = Messages.TypePart_NAME_LABEL;
	private IDirtyStateTracker fTracker;
	private IPrefixProvider fPrefixProvider;

	private List<IWITypeListener> fTypeListeners  = new ArrayList<IWITypeListener>();
	private List<EditorIdBinding> fBindings;
	private TypeAspectEditor fReflowableContainer;
	/**
	 * Created fresh by each setInput call and filled by addEvent, so setInput must run before any
	 * add.
	 */
	private Set<Type> fEditableTypes;
	private final ITypeCategoryFactory fTypeCategoryFactory;
	/**
	 * Type ids mapped to OSLC creation factories and type ids that are child link targets;
	 * removeEvent checks both to choose its confirmation text.
	 */
	private Set<String> fOSLCMappedTypeIds;
	private Set<String> fChildLinkTargetTypeIds;

	@Override
	public void typeNameChanged() {
		// The refresh is queued on the UI thread, and the disposed check stops it from touching a
		// table that was closed before the runnable ran.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(fTypeViewer.getTable().isDisposed()) { return; }
				//Causes the label provider to be reinvoked, size doesn't change
				fTypeViewer.refresh();
			}
		});
	}

	/**
	 * The refresh comes first so that the new type has a row before it is selected and the table
	 * takes focus.
	 */
	private void refreshTable(TypeCategory.Type type) {
		fTypeViewer.refresh();
		fTypeViewer.setSelection(new StructuredSelection(type));
		fTypeViewer.getTable().setFocus();
	}

	/**
	 * Only stores the collaborators; the viewer and buttons are built later in createContent.
	 */
	TypePart(IPrefixProvider prefixProvider, IDirtyStateTracker tracker, TypeAspectEditor reflowableControl, ITypeCategoryFactory typeCategoryFactory) {
		fTracker = tracker;
		fPrefixProvider = prefixProvider;
		fReflowableContainer = reflowableControl;
		fTypeCategoryFactory = typeCategoryFactory;
	}

	private void setDirty() {
		fTracker.setDirty();
	}

	public boolean stretchHorizontally() {

		return true;
	}

	public boolean stretchVertically() {

		return true;
	}

	public void createContent(final Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		createViewer(parent);
	}


	private void createViewer(Composite parent) {
		// The parent grabs extra vertical space but not extra horizontal space.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).applyTo(parent);
		FormToolkit toolkit = getSite().getToolkit();

		final Composite tableAndButtonsComp = toolkit.createComposite(parent, SWT.NONE);
		GridData compData = new GridData(SWT.FILL, SWT.FILL, false, true);
		GridLayout compLayout = new GridLayout(1, false);
		compLayout.marginWidth = 0;
		tableAndButtonsComp.setLayout(compLayout);


		final Table table = new Table(tableAndButtonsComp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		// The table area asks for 12 rows and keeps at least 6; with an item height of 20 px that
		// is a 240 px hint and a 120 px minimum.
		compData.heightHint = table.getItemHeight() * 12;
		tableAndButtonsComp.setLayoutData(compData);



		table.setHeaderVisible(false);
		table.setLinesVisible(false);

		GridData tableData = new GridData(SWT.FILL, SWT.FILL, false, true);
		tableData.minimumHeight = table.getItemHeight() * 6;
		tableData.grabExcessHorizontalSpace = true;

		table.setLayoutData(tableData);

		final TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);


		// A single column with weight 100 that is not resizable, so the name column fills the
		// table's width.
		tableLayout.addColumnData(new ColumnWeightData(100, false));
		new TableColumn(table, SWT.NONE);

		fTypeViewer = new ChildAccessibleTableViewer(table);

		fTypeViewer.setColumnProperties(new String[] {NAME_LABEL});

		fTypeViewer.setLabelProvider(new SimpleTableLabelProvider() {
			public String getColumnText(Object element, int columnIndex) {
				// Text is given only for the name column of a Type element; any other cell gets
				// null.
				if (element instanceof Type && columnIndex == COL_NAME) {
					return ((Type) element).getName();
				}
				return null;
			}
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				if (element instanceof Type && columnIndex == COL_NAME) {
					String iconUrl = ((Type) element).getIcon();
					// A type without an icon shows the NO_ICON image; otherwise the inherited
					// getImage resolves the icon through the process container and resource
					// manager supplied by the two overrides below.
					if(iconUrl == null) {
						return WorkItemIDEUIPlugin.getImage(ImagePool.NO_ICON);
					}
					return getImage(element, iconUrl);
				}
				return null;
			}

			@Override
			protected IProcessContainerWorkingCopy getProcessContainer() {
				return fPrefixProvider.getProcessContainer();
			}

			@Override
			protected ResourceManager getResourceManager() {
				return fResourceManager;
			}
		});

		fTypeViewer.setContentProvider(new IStructuredContentProvider() {

			public Object[] getElements(Object inputElement) {
				// Flattens the types of each category, in category order, into one array; any
				// input that is not a CategorySource yields null.
				if (inputElement instanceof CategorySource) {
					List<Type> allTypes = new ArrayList<Type>();
					for (TypeCategory cat : ((CategorySource) inputElement).getAllCategories()) {
						allTypes.addAll(cat.getTypes(false));
					}
					return allTypes.toArray(new Type[allTypes.size()]);
				}
				return null;
			}

			public void dispose() {}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

		});


		boolean createEditButton = true;
		boolean remBelowAdd = false;
		aerButtonsAndContext = new AddEditRemoveButtonsAndContextMenu(this, createEditButton, remBelowAdd);
		aerButtonsAndContext.createButtonsAndMenu(this, tableAndButtonsComp, fTypeViewer);
		// Sets the initial enablement of the Add button and the table.
		aerButtonsAndContext.updateAddButtonAndTableEnablement(fTypeViewer, true);
	}



	public void addEvent() {
		// The dialog is given every existing type from the container's categories; if it is
		// cancelled, nothing is changed.
		AddTypeDialog dialog = new AddTypeDialog(Display.getCurrent().getActiveShell(), Messages.TypePart_ADD_TYPE, getExistingTypes(), fTypeCategoryFactory, fResourceManager);
		if (dialog.open() != IDialogConstants.OK_ID) {
			return;
		}
		TypeCategory cat = dialog.getCategory();
		String id = dialog.getId();
		String name = dialog.getName();
		// The new type starts with a null icon, so it shows the NO_ICON image until one is set.
		TypeCategory.Type type = cat.new Type(id, name, null, null, Collections.EMPTY_LIST);
		// With nothing selected, the type is added to its category and placed in the sorted list
		// at the index getNextIndex returns for a null anchor; otherwise the first selected row is
		// the anchor for both steps.
		if (fTypeViewer.getSelection().isEmpty()) {
			cat.addType(type);
			cat.getSortedTypes().add(TypeManager.getNextIndex(cat.getSortedTypes(), cat.getTypes(), null), type);
		} else {
			cat.addType(type, (TypeCategory.Type) ((IStructuredSelection) fTypeViewer.getSelection()).getFirstElement());
			cat.getSortedTypes().add(TypeManager.getNextIndex(cat.getSortedTypes(), cat.getTypes(), (TypeCategory.Type) ((IStructuredSelection) fTypeViewer.getSelection()).getFirstElement()), type);
		}
		// Selects and focuses the new row, records it as editable, notifies listeners and marks
		// the editor dirty; the second select and refresh run after the listeners have reacted.
		refreshTable(type);
		fEditableTypes.add(type);
		fireTypeAdded(type);
		setDirty();
		fTypeViewer.setSelection(new StructuredSelection(type));
		fTypeViewer.refresh();
		fReflowableContainer.needReflow();
	}

	/**
	 * Listeners are notified in the order they were added.
	 */
	public void addTypeListener(IWITypeListener listener){
		fTypeListeners.add(listener);
	}

	private void fireTypeAdded(TypeCategory.Type type){
		for(IWITypeListener listener : fTypeListeners){
			listener.typeAdded(type);
		}
	}

	private void fireTypeRemoved(TypeCategory.Type type){
		for(IWITypeListener listener : fTypeListeners){
			listener.typeRemoved(type);
		}
	}

	public void editEvent() {
		//Nothing
	}

	/**
	 * Each selected type is confirmed on its own; cancelling skips only that type with continue,
	 * and the other selected types are still processed.
	 */
	public void removeEvent() {
		if (fTypeViewer.getSelection() instanceof IStructuredSelection) {

			IStructuredSelection sel = (IStructuredSelection) fTypeViewer.getSelection();

			for (Object item : sel.toList()) {
				if (item instanceof TypeCategory.Type) {
					String editor = null;
					// Finds the first binding whose type id matches, so that the warning can name
					// the editor bound to this type.
					for (EditorIdBinding binding : fBindings) {
						if (binding.getType() != null &&
						    binding.getType().getId().equals(((TypeCategory.Type) item).getId())) {
							editor = binding.getEditorId();
							break;
						}
					}
					// Messagebox to warn about OSLC and other link mappings being removed if the Type is removed
					TypeCategory.Type type = (TypeCategory.Type) item;
					Boolean hasOSLCMap = fOSLCMappedTypeIds.contains(type.getId());
					Boolean hasChildTargetMap = fChildLinkTargetTypeIds.contains(type.getId());
					// With a bound editor: both mappings use the CMCLT warning, only OSLC uses CM,
					// only child-link uses CLT, and no mapping uses the plain editor warning, all
					// bound to the type name and the editor id. Without an editor, the same choice
					// is made without the editor id, or the plain "remove type" prompt is shown.
					if (editor != null) {
						String message = Messages.TypePart_REMOVING_EDITOR_WARNING;
						if (hasOSLCMap && hasChildTargetMap) {
							message = Messages.TypePart_REMOVING_EDITOR_CMCLTBINDING_WARNING;
						} else if (hasOSLCMap || hasChildTargetMap) {
							message = hasOSLCMap ? Messages.TypePart_REMOVING_EDITOR_CMBINDING_WARNING : Messages.TypePart_REMOVING_EDITOR_CLTBINDING_WARNING;
						}
						message = NLS.bind(message, type.getName(), editor);
						if (!MessageDialog.openConfirm(fTypeViewer.getControl().getShell(), Messages.TypePart_REMOVE_TYPE, message)) {
							continue;
						}
					} else {
						if ( hasOSLCMap || hasChildTargetMap) {
							String message = Messages.TypePart_REMOVING_CMBINDING_WARNING;
							if (hasOSLCMap && hasChildTargetMap) {
								message = Messages.TypePart_REMOVING_CMCLTBINDING_WARNING;
							} else if (hasChildTargetMap ) {
								message = Messages.TypePart_REMOVING_CLTBINDING_WARNING;
							}
							message = NLS.bind(message, type.getName());
							if (!MessageDialog.openConfirm(fTypeViewer.getControl().getShell(), Messages.TypePart_REMOVE_TYPE, message)) {
								continue;
							}
						}
						else if (!MessageDialog.openConfirm(fTypeViewer.getControl().getShell(), Messages.TypePart_REMOVE_TYPE, NLS.bind(Messages.TypePart_REMOVE_TYPE_X, type.getName()))) {
							continue;
						}
					}

					// The type is removed from both the category and its sorted list, mirroring
					// addEvent, before listeners hear about it.
					TypeCategory cat = type.getCategory();
					cat.removeType(type);
					cat.getSortedTypes().remove(item);
					fireTypeRemoved(type);
					setDirty();
				}
			}
			// The table is refreshed and a reflow requested once after the loop, even if every
			// removal was cancelled.
			fTypeViewer.refresh();
			fReflowableContainer.needReflow();
		}
	}

	/**
	 * Sets the list of current bindings.  This is used to work out whether the user
	 * will need to be warned about removing Types that have editors bound.
	 */
	void setBindings(List<EditorIdBinding> bindings) {
		fBindings = bindings;
	}

	/**
	 * Sets the list of current OSLC Creation Factory Map.  This is used to work out whether the user
	 * will need to be warned about removing Types which are mapped to OSLC Creation Factories.
	 */
	void setOSLCTypeMap(Collection<String> collection) {
		// Copies the ids into a set so that removeEvent can look them up by contains.
		fOSLCMappedTypeIds = new HashSet<String>(collection);
	}

	void setChildLinkTargetTypeMap(Collection<String> collection) {
		// Child-link target type ids, copied into a set that removeEvent reads in the same way as
		// the OSLC ids.
		fChildLinkTargetTypeIds = new HashSet<String>(collection);
	}

	private Set<Type> getExistingTypes() {

		// Collects the types from the container's categories, not from the viewer's input; the set
		// removes duplicates.
		Set<Type> types = new HashSet<Type>();
		for (TypeCategory tc : fReflowableContainer.getAllCategories()) {
			types.addAll(tc.getTypes());
		}

		return types;
	}

	//Pluggable functionality for working out and displaying an 'Icon in Use' message can happen here
	public List<String> getIconUsage(String iconPath) {
		Iterator<TypeCategory.Type> it = getExistingTypes().iterator();
		List<String> typesUsingIcon = new ArrayList<String>();

		while(it.hasNext()) {
			TypeCategory.Type currentType = it.next();
			String icon = currentType.getIcon();
			if(icon != null) {
				// Only icon strings that contain a colon can match: the part after the first colon
				// is compared with iconPath, so "x:icons/a.gif" matches "icons/a.gif".
				int colon = currentType.getIcon().indexOf(':');

					if(colon != -1) {
						if(iconPath.equals(icon.substring(colon + 1))) {
							typesUsingIcon.add(NLS.bind(Messages.TypePart_WORK_ITEM_TYPE, currentType.getName()));
						}
				}
			}
		}
		return typesUsingIcon;
	}

	/**
	 * Gathers the aliases of every type except exception, which is compared by identity; a null
	 * exception includes all types, and aliases shared by several types appear once.
	 */
	static Set<String> getAllExistingAliases(Set<Type> existingTypes, Type exception) {
		Set<String> aliases = new HashSet<String>();

		Iterator<Type> it = existingTypes.iterator();

		while(it.hasNext()) {
			TypeCategory.Type currentType = it.next();
			if(currentType != exception) {
				List<String> currentAliases = currentType.getAliases();

				for(String s: currentAliases) {
					aliases.add(s);
				}
			}
		}
		return aliases;
	}

	public void setInput(Object input) {

		fEditableTypes = new HashSet<Type>();

		// Any input that is not a CategorySource clears the table.
		if (input instanceof CategorySource) {
			fTypeViewer.setInput(input);
		} else {
			fTypeViewer.setInput(null);
		}

		aerButtonsAndContext.updateAddButtonAndTableEnablement(fTypeViewer, true);

		// Selects the first row in display order so that selection listeners start with a type; an
		// empty table leaves the selection as it is.
		Object[] items = fTypeViewer.getSortedChildren();
		if (items.length > 0) {
			fTypeViewer.setSelection(new StructuredSelection(items[0]));
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fTypeViewer.addSelectionChangedListener(listener);
	}

	@Override
	public void dispose() {
		// The null check lets dispose run more than once; after it runs, the label provider's
		// getResourceManager returns null.
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
		super.dispose();
	}

}
