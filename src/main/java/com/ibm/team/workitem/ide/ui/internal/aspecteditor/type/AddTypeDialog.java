/*
 * Collects a display name, an identifier and a category for a new type, and keeps the dialog's
 * status message current as the user types. Each edit to a field stores trimmed text in fName or
 * fId and calls validate(), which runs the validator set up in the constructor against the
 * existing types and the factory's categories. Typing a name fills in the ID, and also the
 * new-category text while that option is chosen. Each of these two proposals is switched off for
 * good once the user focuses the field it fills. okPressed settles the category before the dialog
 * closes, and the getters read the results afterwards.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.util.ValidationUtils;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ValidationDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.Type;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to add a type
 */
public class AddTypeDialog extends ValidationDialog {

    private Text fIdField;
    private Text fNameField;
    private String fId;
    private String fName;
    /**
     * Private copy of the caller's types, used only to reject a duplicate ID. The constructor
     * makes sure it is never null.
     */
    private Set<Type> fTypes;
    private String fTitle;
    private ComboViewer fOldCatViewer;
    private Button fNewCatRadio;
    private Text fNewCatText;
    /**
     * Lists the categories for the combo and the name-clash check, and is asked to create the new
     * category on OK.
     */
    private final ITypeCategoryFactory fCatagoryFactory;
    /**
     * Stays null until okPressed runs. It can also be null after OK if the existing-category combo
     * had no selection.
     */
    private TypeCategory fSelectedCategory;

    /**
     * Trims the name, turns each run of whitespace, colons, slashes or backslashes into one
     * underscore, then lowercases it. For example, "  My Type/Sub " becomes "My Type/Sub", then
     * "My_Type_Sub", then "my_type_sub". toLowerCase() uses the default locale.
     */
    private static String nameToId(String name) {
        String id = name.trim();
        id = id.replaceAll("[\\s:/\\\\]+", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        id = id.toLowerCase();
        return id;
    }

    /**
     * Listener to automatically propose a new ID based on the entered name
     */
    private ModifyListener fProposeIdListener = new ModifyListener() {
        // Replaces the whole ID text on every name change. That fires the ID field's own modify
        // listener, which stores fId and validates again.
        public void modifyText(ModifyEvent e) {
            fIdField.setText(nameToId(fNameField.getText()));
        }
    };
    
    /**
     * Listener to automatically propose a new category based on the entered name
     */
    private ModifyListener fProposeCatListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            // Only follows the name while "new category" is selected. If an existing category is
            // chosen, typing a name leaves the category text alone.
            if (fNewCatRadio.getSelection()) {
                fNewCatText.setText(nameToId(fNameField.getText()));
            }
        }
    };

    /**
     * Constructor
     * @param parentShell The parent.
     * @param title The title of the dialog.
     * @param existingTypes the existing types, used to detect duplicate ids.
     * @param typeCategoryFactory the factory from which a category will be created if the user decides to do so.
     * @param resourceManager the resource manager to use
     */
    public AddTypeDialog(final Shell parentShell, final String title, final Set<Type> existingTypes,
            final ITypeCategoryFactory typeCategoryFactory, ResourceManager resourceManager) {
        super(parentShell, resourceManager);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        fTitle = title;
        fCatagoryFactory = typeCategoryFactory;
        // A null set is treated as "no existing types". Copying means later changes to the
        // caller's set do not affect the duplicate check.
        if (existingTypes == null) {
            fTypes = new HashSet<Type>();
        } else {
            fTypes = new HashSet<Type>(existingTypes);
        }
        // Checks run in a fixed order and the first failure is returned, so the order decides
        // which single message the user sees.
        setValidator(new ProcessAttachmentIconSelectionDialog.IDialogValidator() {

            public IStatus isValid() {
                // fName and fId stay null until their fields are first edited, which is why both
                // are checked for null as well as blank.
                if (fName == null || "".equals(fName.trim())) {
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.TypePart_EMPTY_NAME);
                }
                
                // Both name and ID are limited to 250, checked through
                // AspectEditorUtil.isValidLength. The same number is bound into the message.
                if (!AspectEditorUtil.isValidLength(fName, 250)) {
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.TypePart_NAME_TOO_LONG, 250));
                }

                if (fId == null || "".equals(fId.trim())) {
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.TypePart_EMPTY_ID);
                }

                if (!ValidationUtils.isValidIdentifier(fId)) {
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.CustomAttributesPart_INVALID_IDENTIFIER);
                }

                if (!AspectEditorUtil.isValidPathSegment(fId)) {
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.TypePart_NO_PATH_CHARACTERS);
                }

                if (!AspectEditorUtil.isValidLength(fId, 250)) {
                    return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.TypePart_ID_TOO_LONG, 250));
                }

                // Uses exact, case-sensitive equality: "bug" clashes with an existing "bug" but
                // not with "Bug". fId has already been trimmed by the ID field's listener.
                for (Iterator<Type> iterator = fTypes.iterator(); iterator.hasNext();) {
                    Type t = iterator.next();
                    if (fId.equals(t.getId())) {
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.TypePart_DUPLICATE_TYPE);
                    }
                }
                
                // These category checks apply only to a new category. Choosing an existing
                // category skips them.
                if (fNewCatRadio.getSelection()) {
                    String newCat = fNewCatText.getText().trim();
                    // The category text is trimmed here, as okPressed trims it. A name of
                    // only spaces is therefore reported as empty.
                    if (newCat.equals("")) { //$NON-NLS-1$
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", com.ibm.team.workitem.ide.ui.internal.editor.category.Messages.CategoryPart_NAME_EMPTY);
                    }
                    if (newCat.contains("/")) { //$NON-NLS-1$
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", com.ibm.team.workitem.ide.ui.internal.editor.category.Messages.CategoryPart_NAME_CONTAINS_SLASH);
                    }
                    // Compares the trimmed text with each category's identifier, not its display
                    // name, using case-sensitive equals.
                    for (Iterator<TypeCategory> categoryIterator = fCatagoryFactory.getTypeCategories().iterator(); categoryIterator.hasNext();) {
                        TypeCategory cat = categoryIterator.next();
                        if (cat.getIdentifier().equals(newCat)) {
                            return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", com.ibm.team.workitem.ide.ui.internal.editor.category.Messages.CategoryPart_NAME_EXISTS);
                        }
                    }
                }
                return Status.OK_STATUS;
            }
        });
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(fTitle);
    }
    
    @Override
    protected void okPressed() {
        // The category must be read from the widgets before super.okPressed(), because JFace
        // closes the dialog there and the widgets are then disposed.
        if (fNewCatRadio.getSelection()) {
            fSelectedCategory = fCatagoryFactory.createNewTypeCategory(fNewCatText.getText().trim());
        } else {
            // getFirstElement() returns null for an empty selection, for example when the factory
            // has no categories.
            fSelectedCategory = (TypeCategory) ((IStructuredSelection) fOldCatViewer.getSelection()).getFirstElement();
        }
        
        super.okPressed();
    }

    /**
     * Get the name
     * @return the name
     */
    public String getName() {
        // fName is null until the name field is edited, so call this only after OK, when
        // validation has ensured a non-empty name.
        return fName.trim();
    }

    /**
     * @return the Id
     */
    public String getId() {
        // The same rule applies as for getName: fId is set by the ID field's listener, either
        // typed or proposed from the name.
        return fId.trim();
    }
    
    /**
     * @return the category selected (possibly it does not yet exist in the model)
     */
    public TypeCategory getCategory() {
        return fSelectedCategory;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        
        final Composite content = new Composite(composite, SWT.NONE);
        content.setLayout(new GridLayout(2, false));
        // Hints the content to 450 by 240 pixels. Only horizontal space is grabbed when the
        // resizable shell grows.
        GridDataFactory.fillDefaults().grab(true, false).hint(450, 240).applyTo(content);
        
        createUpperDialogPart(content);
        // The error status goes in the outer composite, below the two-column content grid, so it
        // spans the full width.
        createErrorStatusDialogPart(composite);
        return composite;
    }

    private void createUpperDialogPart(final Composite content) {
        Label label = new Label(content, SWT.NONE);
        label.setText(Messages.TypePart_NAME);
        label.setLayoutData(new GridData());
        fNameField = new Text(content, SWT.BORDER);
        if (fName != null) {
            fNameField.setText(fName);
        }
        fNameField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        fNameField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fName = fNameField.getText().trim();
                validate();
            }
        });
        // Registered after the storing listener, so on each keystroke fName is updated before the
        // ID and category proposals run.
        fNameField.addModifyListener(fProposeIdListener);
        fNameField.addModifyListener(fProposeCatListener);
        
        
        label = new Label(content, SWT.NONE);
        label.setText(Messages.TypePart_ID);
        label.setLayoutData(new GridData());
        fIdField = new Text(content, SWT.BORDER);
        if (fId != null) {
            fIdField.setText(fId);
        }
        fIdField.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        fIdField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fId = fIdField.getText().trim();
                validate();
            }
        });
        // Focusing the ID field, even without typing, detaches the proposal for good. The listener
        // is never added back, so later name edits keep the manually chosen ID.
        fIdField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                fNameField.removeModifyListener(fProposeIdListener);
            }
            
        });
        
        final Group catGroup = new Group(content, SWT.NONE);
        catGroup.setText(Messages.TypePart_TYPE_CATEGORY);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).indent(0, 5).applyTo(catGroup);
        catGroup.setLayout(new GridLayout(2, false));
        
        final Composite catGroupComp = new Composite(catGroup, SWT.NONE);
        final GridLayout catGroupLayout = new GridLayout(2, false);
        catGroupLayout.marginWidth = 0;
        catGroupComp.setLayout(catGroupLayout);
        catGroupComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
        
        final Composite catDescComp = new Composite(catGroupComp, SWT.NONE);
        final GridLayout catDescLayout = new GridLayout(2, false);
        catDescLayout.marginWidth = 0;
        catDescComp.setLayout(catDescLayout);
        catDescComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
                
        final Label catHelpLabel = new Label(catDescComp, SWT.WRAP);
        catHelpLabel.setText(Messages.TypePart_TYPE_CATEGORY_LABEL);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).indent(0, 5).applyTo(catHelpLabel);
        
        fNewCatRadio = new Button(catGroupComp, SWT.RADIO);
        fNewCatRadio.setText(Messages.TypePart_NEW_CATEGORY);
        GridDataFactory.fillDefaults().indent(0, 10).applyTo(fNewCatRadio);
        
        final Composite newCatComp = new Composite(catGroupComp, SWT.NONE);
        final GridLayout newCatLayout = new GridLayout(1, false);
        newCatLayout.marginWidth = 0;
        newCatComp.setLayout(newCatLayout);
        newCatComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
        
        fNewCatText = new Text(newCatComp, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).indent(0, 5).applyTo(fNewCatText);
        fNewCatText.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                validate();
            }
        });
        // Same for the category: once the user focuses this field, the name no longer overwrites
        // it.
        fNewCatText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                fNameField.removeModifyListener(fProposeCatListener);
            }
            
        });
        // The text field has no label of its own; screen readers are given the new-category
        // radio's text as its name.
        fNewCatText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(final AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF)
                    e.result = Messages.TypePart_NEW_CATEGORY;
            }
        });
                
        final Button oldCatRadio = new Button(catGroupComp, SWT.RADIO);
        oldCatRadio.setText(Messages.TypePart_OLD_CATEGORY);
        
        final Composite oldCatComp = new Composite(catGroupComp, SWT.NONE);
        final GridLayout oldCatLayout = new GridLayout(1, false);
        oldCatLayout.marginWidth = 0;
        oldCatComp.setLayout(oldCatLayout);
        oldCatComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
        
        final Combo oldCatCombo = new Combo(oldCatComp, SWT.BORDER | SWT.READ_ONLY);
        // Starts disabled to match the default choice at the end of this method. That choice is
        // set in code and fires no selection event, so the initial state has to be set here.
        oldCatCombo.setEnabled(false);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(oldCatCombo);

        
        fOldCatViewer = new ComboViewer(oldCatCombo);
        fOldCatViewer.setLabelProvider(new LabelProvider() { 
            @Override
            public String getText(Object element) {
                final TypeCategory cat = (TypeCategory) element;
                return cat.getName();
            }
        });
        oldCatCombo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(final AccessibleEvent e) {
                if (e.childID == ACC.CHILDID_SELF)
                    e.result = Messages.TypePart_OLD_CATEGORY;
            }
        });
        fOldCatViewer.setContentProvider(new IStructuredContentProvider() {
            public void dispose() {
            }

            // Disables the existing-category radio when the factory has no categories, so the user
            // cannot pick from an empty combo.
            public Object[] getElements(Object inputElement) {
                final ITypeCategoryFactory catFactory = (ITypeCategoryFactory) inputElement;
                final List<TypeCategory> cats = catFactory.getTypeCategories();
                oldCatRadio.setEnabled(cats.size() > 0);
                return cats.toArray(new TypeCategory[cats.size()]);
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        fOldCatViewer.setInput(fCatagoryFactory);
        // Preselects the first category. On an empty list SWT ignores the out-of-range index and
        // nothing is selected.
        oldCatCombo.select(0);

        // Enables the field paired with the radio that fired and disables the other one.
        // validate() runs again because the category checks depend on whether the new-category
        // radio is selected.
        SelectionListener radioListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fNewCatText.setEnabled(e.getSource() == fNewCatRadio);
                oldCatCombo.setEnabled(e.getSource() == oldCatRadio);
                validate();
            }
        };
        fNewCatRadio.addSelectionListener(radioListener);
        oldCatRadio.addSelectionListener(radioListener);
        // Setting the selection in code fires no SelectionEvent, so the enabled states stay as
        // created: text enabled, combo disabled.
        fNewCatRadio.setSelection(true);
    }

}
