/*
 * Shows the custom attributes of one TypeCategory in a three-column table and lets the user add,
 * edit and remove them through a modal dialog. setInput binds the part to a category, registers a
 * listener that refreshes the table on model changes, and resets the set of attributes created
 * under this input; setInput dereferences the viewer, so createContent must run first. Add and
 * edit both collect the attributes of every category of the owning editor plus the repository
 * attributes, and hand them with the type list to the nested dialog. The dialog validates name, id
 * and type, or lets the user reuse an attribute defined elsewhere, and every applied change is
 * reported to the dirty state tracker.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.icu.text.Collator;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.TypeCategoryChangeEvent;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Custom attributes section part
 *
 */
public class CustomAttributesPart extends TeamFormPart {

	/**
	 * Category currently shown; null when the input is not a TypeCategory, in which case
	 * updateEnablement disables the Add button and the table.
	 */
	private TypeCategory fCategory;
	private IDirtyStateTracker fTracker;

	private TableViewer fCustomViewer;
	private Button fAddAttr;

	/**
	 * Enumeration type identifiers supplied through setEnumerationTypes; getTypes merges them with
	 * CUSTOMTYPES.
	 */
	private List<String> fEnumerationTypes= new ArrayList<String>();
	/**
	 * Repository attributes, included in the duplicate-id check and in the reuse candidates
	 * offered by the dialog.
	 */
	private Set<TypeCategory.CustomAttribute> fRepositoryAttributes= new HashSet<TypeCategory.CustomAttribute>();
	private TypeAspectEditor fReflowableContainer;
	/**
	 * Shared with every dialog this part opens and disposed in dispose, after which it is null.
	 */
	private ResourceManager fResourceManager= new LocalResourceManager(JFaceResources.getResources());
	/**
	 * When true, editAttribute lets id and type be changed for every attribute, not just newly
	 * created ones.
	 */
	private boolean fTemplate= false;
	/**
	 * Attributes newly created by Add since the last setInput; only these (or any attribute in
	 * template mode) may have id and type edited. Null until the first setInput.
	 */
	private Set<TypeCategory.CustomAttribute> fEditableAttributes;

	/**
	 * Column indices; they must match the order in which createViewer creates the columns and sets
	 * the column properties.
	 */
	private static final int COL_NAME= 0;
	private static final int COL_TYPE= 1;
	private static final int COL_ID= 2;
	private static final String ID_LABEL= Messages.CustomAttributesPart_ID_LABEL;
	private static final String NAME_LABEL= Messages.CustomAttributesPart_NAME_LABEL;
	private static final String TYPE_LABEL= Messages.CustomAttributesPart_TYPE_LABEL;
	final static String NO_TYPE= Messages.CustomAttributesPart_NO_TYPE_ENTRY;
	/**
	 * Maps each column property label to its column index.
	 */
	private static final Map<String, Integer> PROP_COL= new HashMap<String, Integer>();
	static {
		PROP_COL.put(ID_LABEL, COL_ID);
		PROP_COL.put(NAME_LABEL, COL_NAME);
		PROP_COL.put(TYPE_LABEL, COL_TYPE);
	}
	/**
	 * Built once at class load: every supported custom attribute type identifier that is not an
	 * enumeration type.
	 */
	private static final List<String> CUSTOMTYPES= new ArrayList<String>();
	static {
		for (AttributeType t : AttributeTypes.getAttributeTypes()) {
			if (AttributeTypes.isSupportedCustomAttributeType(t.getIdentifier()) && !AttributeTypes.isEnumerationAttributeType(t.getIdentifier())) {
				CUSTOMTYPES.add(t.getIdentifier());
			}
		}
		// The duration type is kept out of the offered types even when AttributeTypes reports it
		// as supported.
		CUSTOMTYPES.remove("duration"); //$NON-NLS-1$
	}

	/**
	 * Model events are handled by posting the work with asyncExec, so the viewer is touched on the
	 * display thread. The changed attribute, if any, is then selected and focused, and the editor
	 * is asked to reflow only when the element count changed.
	 */
	private TypeCategoryChangeListener fListener= new TypeCategoryChangeListener() {
		public void typeCategoryChanged(final TypeCategoryChangeEvent e) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					fCustomViewer.refresh();
					if (e.getChanged() instanceof TypeCategory.CustomAttribute) {
						fCustomViewer.setSelection(new StructuredSelection(e.getChanged()));
						fCustomViewer.getTable().setFocus();
					}
					if (e.elementCountChanged()) {
						fReflowableContainer.needReflow();
					}
				}
			});
		}
	};

	private void setDirty() {
		fTracker.setDirty();
	}

	/**
	 * Constructor
	 *
	 * @param tracker
	 *            the dirty state tracker
	 * @param reflowableControl
	 *            the aspect editor
	 */
	public CustomAttributesPart(IDirtyStateTracker tracker, TypeAspectEditor reflowableControl) {
		fTracker= tracker;
		fReflowableContainer= reflowableControl;
	}

	/**
	 * @param template
	 *            whether we are editing a template
	 */
	public void setTemplate(boolean template) {
		fTemplate= template;
	}

	@Override
	public boolean stretchHorizontally() {
		return true;
	}

	@Override
	public boolean stretchVertically() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void createContent(Composite parent) {
		// Zero horizontal margin and vertical spacing so the table sits flush with the section
		// edges.
		GridLayout layout= new GridLayout();
		layout.marginWidth= 0;
		layout.verticalSpacing= 0;

		parent.setLayout(layout);

		createViewer(parent);
	}

	/**
	 * @param enumerationTypes
	 *            the available custom enumeration attributes that can be
	 *            referenced from here
	 */
	public void setEnumerationTypes(List<String> enumerationTypes) {
		fEnumerationTypes= enumerationTypes;
	}

	/**
	 * Builds the type choices: fixed custom types plus enumeration types, sorted with a locale
	 * collator, then NO_TYPE inserted first. For example custom types b, a and enumeration c give
	 * NO_TYPE, a, b, c. The dialog re-sorts this list by display name anyway.
	 */
	private List<String> getTypes() {
		List<String> cTypes= new ArrayList<String>();
		cTypes.addAll(CUSTOMTYPES);
		cTypes.addAll(fEnumerationTypes);
		
		Collections.sort(cTypes, new Comparator<String>(){
			public int compare(String o1, String o2) {
				return Collator.getInstance().compare(o1, o2);
			}
		});

		// Inserted after sorting so NO_TYPE always stays at index 0.
		cTypes.add(0, NO_TYPE);

		return cTypes;
	}

	/**
	 * @param repositoryAttributes
	 *            the custom attributes in the category model
	 */
	public void setRepositoryAttributes(Set<TypeCategory.CustomAttribute> repositoryAttributes) {
		fRepositoryAttributes= repositoryAttributes;
	}

	/**
	 * Union of the attributes of all categories in the editor and the repository attributes; the
	 * dialog rejects a new id that equals the id of any member.
	 */
	private Set<TypeCategory.CustomAttribute> getExistingAttributes() {
		// make sure we avoid duplicates; put them all into a set
		Set<TypeCategory.CustomAttribute> attributes= new HashSet<TypeCategory.CustomAttribute>();
		for (TypeCategory tc : fReflowableContainer.getAllCategories()) {
			attributes.addAll(tc.getCustomAttributes());
		}
		for (TypeCategory.CustomAttribute repoAttribute : fRepositoryAttributes) {
			attributes.add(repoAttribute);
		}

		return attributes;
	}

	/**
	 * Reuse candidates: attributes known anywhere, keyed by id so a later entry replaces an
	 * earlier one with the same id, minus those already in the current category. Repository
	 * entries are added last, so they win, and only those reporting isCustomAttribute are taken.
	 * Example: categories hold a and b, repository holds b and c, current category holds a; the
	 * result is b (repository copy) and c. Requires fCategory to be non-null.
	 */
	private Set<TypeCategory.CustomAttribute> getOtherExistingCustomAttributese() {
		Map<String, TypeCategory.CustomAttribute> m= new HashMap<String, TypeCategory.CustomAttribute>();
		for (TypeCategory tc : fReflowableContainer.getAllCategories()) {
			for (CustomAttribute a : tc.getCustomAttributes())
				m.put(a.getId(), a);
		}
		for (TypeCategory.CustomAttribute r : fRepositoryAttributes) {
			if (r.isCustomAttribute())
				m.put(r.getId(), r);
		}
		// now remove the ones used in the current section
		for (TypeCategory.CustomAttribute a : fCategory.getCustomAttributes())
			m.remove(a.getId());

		return new HashSet<TypeCategory.CustomAttribute>(m.values());
	}


	/**
	 * Lays out the table on the left and a button bar on the right of a two-column grid, then
	 * wires label and content providers, the Remove, Add and Edit buttons, and the selection and
	 * double-click listeners.
	 */
	private void createViewer(Composite parent) {
		FormToolkit toolkit= getSite().getToolkit();
		Composite comp= toolkit.createComposite(parent, SWT.NONE);
		GridData data= new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(data);
		GridLayout g= new GridLayout(2, false);
		g.marginWidth= 0;
		comp.setLayout(g);
		// Multi-selection lets Remove act on several rows at once, while Edit requires exactly
		// one.
		Table t= new Table(comp, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		data= new GridData(SWT.FILL, SWT.FILL, true, true);
		// a default minimum size to avoid it becoming too small
		data.widthHint= 450;
		// The minimum height keeps about six rows visible.
		data.minimumHeight= t.getItemHeight() * 6;
		t.setLayoutData(data);

		TableColumn c= new TableColumn(t, SWT.NONE);
		c.setWidth(120);
		c.setResizable(true);
		c.setText(NAME_LABEL);

		c= new TableColumn(t, SWT.NONE);
		c.setWidth(180);
		c.setResizable(true);
		c.setText(TYPE_LABEL);

		c= new TableColumn(t, SWT.NONE);
		c.setWidth(150);
		c.setResizable(true);
		c.setText(ID_LABEL);

		fCustomViewer= new TableViewer(t);
		fCustomViewer.setColumnProperties(new String[] { NAME_LABEL, TYPE_LABEL, ID_LABEL });
		fCustomViewer.setLabelProvider(new ITableLabelProvider() {
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof TypeCategory.CustomAttribute) {
					if (columnIndex == COL_NAME) {
						return ((TypeCategory.CustomAttribute) element).getName();
					} else if (columnIndex == COL_ID) {
						return ((TypeCategory.CustomAttribute) element).getId();
					} else if (columnIndex == COL_TYPE) {
						// An attribute without a type is shown with the display name of the
						// NO_TYPE entry.
						String type= ((TypeCategory.CustomAttribute) element).getAttributeType();
						if (type == null)
							type= NO_TYPE;
						return AttributeTypes.getDisplayName(null, type);
					}
				}
				// Non-attribute elements and unknown columns get no text.
				return null;
			}

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}
		});
		fCustomViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// Only a TypeCategory input yields rows; after setInput(null) there is nothing to
				// list.
				if (inputElement instanceof TypeCategory)
					return ((TypeCategory) inputElement).getCustomAttributes().toArray();
				return null;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});

		Composite buttonBar= new Composite(comp, SWT.NONE);
		data= new GridData(SWT.LEFT, SWT.BEGINNING, false, false);
		buttonBar.setLayoutData(data);
		GridLayout layout= new GridLayout();
		// The top margin equals the table header height so the first button lines up with the
		// first row.
		layout.marginTop= fCustomViewer.getTable().getHeaderHeight();
		buttonBar.setLayout(layout);

		// Removes every selected attribute from the current category, marking the editor dirty and
		// asking it to update its repository attributes after each removal.
		final Button removeAttr= toolkit.createButton(buttonBar, Messages.CustomAttributesPart_REMOVE, SWT.FLAT);
		removeAttr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		removeAttr.setEnabled(false);
		removeAttr.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!(fCustomViewer.getSelection() instanceof IStructuredSelection)) {
					return;
				}
				IStructuredSelection sel= (IStructuredSelection) fCustomViewer.getSelection();
				for (Object o : sel.toList()) {
					if (o instanceof TypeCategory.CustomAttribute) {
						fCategory.removeCustomAttribute((TypeCategory.CustomAttribute) o);
						setDirty();
						fReflowableContainer.updateRepositoryAttributes();
					}
				}
			}
		});

		fAddAttr= toolkit.createButton(buttonBar, Messages.CustomAttributesPart_ADD, SWT.FLAT);
		fAddAttr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		fAddAttr.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Null id, name and type open the dialog in add mode, which also offers the reuse
				// section when there are other attributes; editable is true because a new
				// definition can always be shaped.
				AddEditCustomAttributeDialog d= new AddEditCustomAttributeDialog(Display.getCurrent().getActiveShell(), Messages.CustomAttributesPart_ADD_CUSTOM_ATTRIBUTE, null, null, null, getExistingAttributes(),
						getOtherExistingCustomAttributese(), getTypes(), true, fResourceManager);
				if (d.open() == Window.OK) {
					String id= d.getId();
					String name= d.getName();
					String type= d.getType();

					// find matching existing custom attribute
					List<TypeCategory.CustomAttribute> attributeDefinitions= TypeManager.findAttributeDefinitions(fReflowableContainer.getAllCategories());
					// If any category already defines an attribute with this id, that same object
					// is added here so the definition is shared; otherwise a new one is created
					// and recorded as editable for this input.
					TypeCategory.CustomAttribute customAttribute= TypeManager.findExistingAttribute(attributeDefinitions, id);
					if (customAttribute == null) {
						// it's a new one, so its definition stays editable
						customAttribute= new TypeCategory.CustomAttribute(id, name, type, true, true, false, null);
						attributeDefinitions.add(customAttribute);
						fEditableAttributes.add(customAttribute);
					}

					// With nothing selected the attribute is added without a position; otherwise
					// the first selected attribute is passed as the position reference.
					if (fCustomViewer.getSelection().isEmpty()) {
						fCategory.addCustomAttribute(customAttribute);
					} else {
						fCategory.addCustomAttribute(customAttribute, (CustomAttribute) ((IStructuredSelection) fCustomViewer.getSelection()).getFirstElement());
					}
					
					setDirty();
				}
			}
		});

		final Button editAttribute= toolkit.createButton(buttonBar, Messages.CustomAttributesPart_EDIT, SWT.FLAT);
		editAttribute.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		editAttribute.setEnabled(false);
		editAttribute.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editAttribute();
			}
		});
		fCustomViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Remove is enabled for any non-empty selection, Edit only for exactly one row.
				removeAttr.setEnabled(!fCustomViewer.getSelection().isEmpty());
				editAttribute.setEnabled(((IStructuredSelection) fCustomViewer.getSelection()).size() == 1);
			}
		});
		fCustomViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Double-click opens the editor only for a single selected row, matching the Edit
				// button rule.
				if (((IStructuredSelection) fCustomViewer.getSelection()).size() == 1)
					editAttribute();
			}
		});
		updateEnablement();
		// Column widths are adjusted through Utils on every platform except GTK.
		if (!"gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$
			Utils.updateColumnWidths(fCustomViewer.getTable(), new int[] { -1, -1, 1 });
		}
	}

	/**
	 * Opens the dialog prefilled from the first selected attribute and applies only values that
	 * differ. The name can always change; id and type are applied only when editable, that is in
	 * template mode or for attributes created under the current input. Each applied change marks
	 * the editor dirty. The dialog shows no reuse section here because the id is not null.
	 */
	private void editAttribute() {
		if (fCustomViewer.getSelection() instanceof IStructuredSelection) {
			CustomAttribute c= (CustomAttribute) ((IStructuredSelection) fCustomViewer.getSelection()).getFirstElement();
			boolean editable= fTemplate || fEditableAttributes.contains(c);
			AddEditCustomAttributeDialog d= new AddEditCustomAttributeDialog(Display.getCurrent().getActiveShell(),
					Messages.CustomAttributesPart_EDIT_CUSTOM_ATTRIBUTES, c.getId(), c.getName(), c.getAttributeType(), getExistingAttributes(),
					getOtherExistingCustomAttributese(), getTypes(), editable, fResourceManager);
			if (d.open() == Window.OK) {
				String name= d.getName();
				if (!c.getName().equals(name)) {
					c.setName(name);
					setDirty();
				}

				String id= d.getId();
				if (editable && !c.getId().equals(id)) {
					c.setId(id);
					setDirty();
				}
				String type= d.getType();
				// the attribute may have no type yet
				boolean typeChanged= c.getAttributeType() == null ? type != null : !c.getAttributeType().equals(type);
				if (editable && typeChanged) {
					c.setAttributeType(type);
					setDirty();
				}
			}
		}
	}

	/**
	 * The null and disposed checks let this run before the Add button exists or after the widgets
	 * are gone.
	 */
	private void updateEnablement() {
		if (fAddAttr != null && !fAddAttr.isDisposed()) {
			fAddAttr.setEnabled(fCategory != null);
			fCustomViewer.getControl().setEnabled(fCategory != null);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setInput(Object input) {
		// The listener is detached from the previous category so its events no longer refresh this
		// table.
		if (fCategory != null)
			fCategory.removeListener(fListener);
		// A fresh set per input, so attributes added under an earlier input are no longer editable
		// after the input changes.
		fEditableAttributes= new HashSet<TypeCategory.CustomAttribute>();
		if (input instanceof TypeCategory) {
			fCategory= (TypeCategory) input;
			fCustomViewer.setInput(fCategory);
			fCategory.addListener(fListener);
		} else {
			fCategory= null;
			fCustomViewer.setInput(null);
		}
		updateEnablement();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// Detaches the model listener and releases the resources created for dialogs before the
		// base part disposes.
		if (fCategory != null)
			fCategory.removeListener(fListener);
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager= null;
		}
		super.dispose();
	}

	/**
	 * Dialog to add/edit custom attributes
	 */
	static class AddEditCustomAttributeDialog extends ProcessAttachmentIconSelectionDialog {

		/**
		 * Placeholder first entry of the reuse combo; selecting it sets fReused to null, which
		 * fails validation.
		 */
		protected static final String NONE= Messages.CustomAttributesPart_NONE;
		Text fIdField;
		Text fNameField;
		String fName;
		String fId;
		String fOldId;
		String fType;
		boolean fEditable;
		private List<String> fTypes;
		Set<TypeCategory.CustomAttribute> fAttributes;
		private Set<TypeCategory.CustomAttribute> fOtherAttributes;

		/**
		 * Proposes an id from the name: the first token split on whitespace, colon, slash or
		 * backslash, lowercased. "Due Date" gives "due", "a/b c" gives "a", and a name starting
		 * with a space gives an empty id. Setting the id field fires its own listener, which
		 * updates fId and revalidates.
		 */
		ModifyListener fProposeIdListener= new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String[] split= fNameField.getText().split("[\\s:/\\\\]"); //$NON-NLS-1$
				if (split.length > 0) {
					String text= split[0].toLowerCase();
					fIdField.setText(text);
				}
			}
		};

		Group fReuse;
		Group fNew;
		DecoratedCombo fReuseCombo;
		CustomAttribute fReused;
		boolean fIsReused;
		DecoratedCombo fCombo;

		/**
		 * Collections are copied, and null collections become empty ones. fOldId remembers the
		 * starting id so keeping it is not reported as a duplicate of itself.
		 */
		protected AddEditCustomAttributeDialog(Shell parentShell, String title, String id, String name, String type, Set<TypeCategory.CustomAttribute> existingAttributes,
				Set<TypeCategory.CustomAttribute> otherCustomAttributes, List<String> types, boolean editable, ResourceManager resourceManager) {
			super(parentShell, title, null, null, resourceManager);
			fName= name;
			fId= id;
			fOldId= id;
			fType= type;
			fEditable= editable;
			if (existingAttributes == null)
				fAttributes= new HashSet<TypeCategory.CustomAttribute>();
			else
				fAttributes= new HashSet<TypeCategory.CustomAttribute>(existingAttributes);
			if (otherCustomAttributes == null)
				fOtherAttributes= new HashSet<TypeCategory.CustomAttribute>();
			else
				fOtherAttributes= new HashSet<TypeCategory.CustomAttribute>(otherCustomAttributes);
			if (types == null)
				fTypes= new ArrayList<String>();
			else
				fTypes= new ArrayList<String>(types);
			// Types are ordered by display name with NO_TYPE forced to the front, whatever order
			// the caller used.
			Collections.sort(fTypes, new Comparator<String>() {
				public int compare(String o1, String o2) {
					if (NO_TYPE.equals(o1))
						return -1;
					if (NO_TYPE.equals(o2))
						return 1;
					return Collator.getInstance().compare(AttributeTypes.getDisplayName(null, o1), AttributeTypes.getDisplayName(null, o2));
				}
			});
			// Checks run in order and the first failure is returned. In reuse mode only a selected
			// attribute is required. Otherwise empty or over-long name and over-long id are always
			// errors, while empty id, whitespace, path characters, duplicate id and missing type
			// are errors only for editable attributes and warnings otherwise.
			setValidator(new ProcessAttachmentIconSelectionDialog.IDialogValidator() {
				public IStatus isValid() {
					if (!fIsReused) {
						if (fName == null || "".equals(fName.trim())) { //$NON-NLS-1$
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.CustomAttributesPart_EMPTY_NAME); //$NON-NLS-1$
						}
						if (!AspectEditorUtil.isValidLength(fName, 250)) {
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.CustomAttributesPart_NAME_TOO_LONG, Integer.valueOf(250), new Object[0])); //$NON-NLS-1$
						}

						// non-editable attributes only produce warnings
						int severity= fEditable ? IStatus.ERROR : IStatus.WARNING;

						if (fId == null || "".equals(fId.trim())) { //$NON-NLS-1$
							return new Status(severity, "com.ibm.team.workitem.ide.ui", Messages.CustomAttributesPart_EMPTY_ID); //$NON-NLS-1$
						}
						// "a b" splits into two parts and fails; a trailing space would leave one
						// part because split drops trailing empty strings, but the field listener
						// trims the id anyway.
						if (fId.split("\\s").length > 1) { //$NON-NLS-1$
							return new Status(severity, "com.ibm.team.workitem.ide.ui", Messages.CustomAttributesPart_NO_WHITESPACES); //$NON-NLS-1$
						}
						if (!AspectEditorUtil.isValidPathSegment(fId)) {
							return new Status(severity, "com.ibm.team.workitem.ide.ui", Messages.CustomAttributesPart_NO_PATH_CHARACTERS); //$NON-NLS-1$
						}
						if (!AspectEditorUtil.isValidLength(fId, 250)) {
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.CustomAttributesPart_ID_TOO_LONG, Integer.valueOf(250), new Object[0])); //$NON-NLS-1$
						}
						// The duplicate scan is skipped while the id still equals the original, so
						// an edited attribute does not collide with itself.
						if (!AspectEditorUtil.equals(fId, fOldId)) {
							for (CustomAttribute a : fAttributes) {
								if (fId.equals(a.getId())) {
									return new Status(severity, "com.ibm.team.workitem.ide.ui", Messages.CustomAttributesPart_DUPLICATE_CUSTOM_ATTRIBUTE); //$NON-NLS-1$
								}
							}
						}
						// A null type means the NO_TYPE entry is selected.
						if (fType == null) {
							return new Status(severity, "com.ibm.team.workitem.ide.ui", Messages.CustomAttributesPart_NO_TYPE); //$NON-NLS-1$
						}
					} else {
						if (fReused == null) {
							return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.CustomAttributesPart_SELECT_EXISTING_ATTRIBUTE); //$NON-NLS-1$
						}
					}
					return Status.OK_STATUS;
				}

			});
		}

		/**
		 * In reuse mode the name, id and type all come from the chosen attribute; otherwise from
		 * the trimmed working copies.
		 */
		public String getName() {
			if (fIsReused) {
				return fReused.getName();
			}
			return fName.trim();
		}

		public String getId() {
			if (fIsReused) {
				return fReused.getId();
			}
			return fId.trim();
		}

		public String getType() {
			if (fIsReused) {
				return fReused.getAttributeType();
			}
			return fType;
		}

		/**
		 * In add mode with reuse candidates, the name, id and type fields go into a "new" group
		 * under a radio button, followed by a second radio and a disabled reuse group; otherwise
		 * the fields go straight into the parent. Each radio enables its own group, disables the
		 * other, sets fIsReused and revalidates.
		 */
		@Override
		protected void createUpperDialogPart(Composite parent) {
			Composite comp= parent;

			if (fId == null && !fOtherAttributes.isEmpty()) {
				Button radio= new Button(parent, SWT.RADIO);
				radio.setText(Messages.CustomAttributesPart_NEW_ATTRIBUTE);
				radio.setSelection(true);
				radio.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						fIsReused= false;
						fNew.setEnabled(true);
						for (Control c : fNew.getChildren())
							c.setEnabled(true);
						fReuse.setEnabled(false);
						for (Control c : fReuse.getChildren())
							c.setEnabled(false);
						fReuseCombo.getCombo().setEnabled(false);
						validate();
					}
				});
				fNew= new Group(parent, SWT.NONE);
				fNew.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
				GridLayout layout= new GridLayout(2, false);
				fNew.setLayout(layout);
				comp= fNew;
			}

			Label l= new Label(comp, SWT.NONE);
			l.setText(Messages.CustomAttributesPart_NAME);
			l.setLayoutData(new GridData());

			fNameField= new Text(comp, SWT.BORDER);
			if (fName != null) {
				fNameField.setText(fName);
			}
			fNameField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			fNameField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					fName= fNameField.getText().trim();
					validate();
				}
			});
			// Id proposal runs only when creating an editable attribute.
			if (fEditable && fOldId == null) {
				fNameField.addModifyListener(fProposeIdListener);
			}

			l= new Label(comp, SWT.NONE);
			l.setText(Messages.CustomAttributesPart_ID);
			l.setLayoutData(new GridData());

			fIdField= new Text(comp, SWT.BORDER);
			if (fId != null) {
				fIdField.setText(fId);
			}
			fIdField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			fIdField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					fId= fIdField.getText().trim();
					validate();
				}
			});
			if (fEditable) {
				// Once the user focuses the id field the proposal listener is removed, so later
				// name edits do not overwrite a hand-typed id.
				fIdField.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						fNameField.removeModifyListener(fProposeIdListener);
					}
				});
			}

			// For non-editable attributes the id field and the type combo are disabled, while the
			// name stays editable.
			if (!fEditable) {
				fIdField.setEditable(false);
				fIdField.setEnabled(false);
			}

			l= new Label(comp, SWT.NONE);
			l.setText(Messages.CustomAttributesPart_TYPE);
			l.setLayoutData(new GridData());

			fCombo= new DecoratedCombo(comp, SWT.READ_ONLY, 4);
			AspectEditorUtil.adaptCombo(fCombo.getCombo());
			fCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			fCombo.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return AttributeTypes.getDisplayName(null, (String) element);
				}
			});
			fCombo.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					Object value= fCombo.getValue();
					// The NO_TYPE entry maps to a null type, which validation reports as missing.
					if (NO_TYPE.equals(value)) {
						fType= null;
					} else {
						fType= (String) value;
					}
					validate();
				}
			});
			fCombo.setValueSet(fTypes.toArray());
			// Preselects the starting type, or NO_TYPE when there is none.
			if (fType == null)
				fCombo.setValue(NO_TYPE);
			else
				fCombo.setValue(fType);

			if (!fEditable) {
				fCombo.getCombo().setEnabled(false);
			}

			if (fId == null && !fOtherAttributes.isEmpty()) {
				Label filler= new Label(parent, SWT.NONE);
				filler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

				Button radio= new Button(parent, SWT.RADIO);
				radio.setText(Messages.CustomAttributesPart_REUSE_ATTRIBUTE);
				radio.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						fIsReused= true;
						fNew.setEnabled(false);
						for (Control c : fNew.getChildren())
							c.setEnabled(false);
						fReuse.setEnabled(true);
						for (Control c : fReuse.getChildren())
							c.setEnabled(true);
						fReuseCombo.getCombo().setEnabled(true);
						validate();
					}
				});

				fReuse= new Group(parent, SWT.NONE);
				fReuse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
				GridLayout layout= new GridLayout(2, false);
				fReuse.setLayout(layout);

				l= new Label(fReuse, SWT.NONE);
				l.setText(Messages.CustomAttributesPart_ATTRIBUTE);
				l.setLayoutData(new GridData());
				l.setEnabled(false);

				fReuseCombo= new DecoratedCombo(fReuse, SWT.READ_ONLY, 4);
				AspectEditorUtil.adaptCombo(fReuseCombo.getCombo());
				fReuseCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				fReuseCombo.getLayoutControl().setEnabled(false);
				fReuseCombo.getCombo().setEnabled(false);
				fReuseCombo.setLabelProvider(new LabelProvider() {
					@Override
					public String getText(Object o) {
						if (o instanceof String) {
							return (String) o;
						} else if (o instanceof CustomAttribute) {
							CustomAttribute a= (CustomAttribute) o;
							// Each candidate is labelled with its name and the display name of its
							// type bound into the message.
							return NLS.bind(Messages.CustomAttributesPart_CUSTOM_ATT_LABEL, a.getName(), new Object[] { AttributeTypes.getDisplayName(null, a.getAttributeType()) });
						}
						return null;
					}
				});
				fReuseCombo.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						Object attribute= fReuseCombo.getValue();
						if (NONE.equals(attribute)) {
							fReused= null;
						} else {
							fReused= (CustomAttribute) attribute;
						}
						validate();
					}
				});
				// NONE first, then the reuse candidates sorted by name with a locale collator;
				// candidates named Risk and Cost give NONE, Cost, Risk.
				Object[] valueSet= new Object[fOtherAttributes.size() + 1];
				ArrayList<CustomAttribute> attrs= new ArrayList<CustomAttribute>(fOtherAttributes);
				Collections.sort(attrs, new Comparator<CustomAttribute>() {
					public int compare(CustomAttribute o1, CustomAttribute o2) {
						return Collator.getInstance().compare(o1.getName(), o2.getName());
					}
				});
				valueSet[0]= NONE;
				for (int i= 0; i < attrs.size(); i++)
					valueSet[i + 1]= attrs.get(i);
				fReuseCombo.setValueSet(valueSet);
				// Starting at NONE means a reuse choice is invalid until the user picks an
				// attribute.
				fReuseCombo.setValue(NONE);
			}
		}

		/**
		 * The base dialog's icon section is left empty here.
		 */
		@Override
		protected void createIconDialogPart(Composite parent) {
			// do nothing, not needed
		}

	}

}
