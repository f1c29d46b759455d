/*
 * Builds and backs the SWT panel used to add or edit a work item attribute: its name, external
 * URI, ID, type, value providers, read-only flag and dependencies, or, for a new attribute, reuse
 * of an existing one. init must run before createPanel, because it fills the fields and
 * collections that the widgets are built from. Widget listeners write each edit back into those
 * fields and call validate, which notifies every registered IPanelValidator. The getters and
 * isValid then read either the edited values or, in reuse mode, the chosen existing attribute. The
 * value provider combos are rebuilt from the selected type, so changing the type can clear a
 * provider choice.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.attributeValueProviders.AttributeValueProviderDescriptor;
import com.ibm.team.workitem.common.internal.attributeValueProviders.AttributeValueProviderRegistry;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.util.ValidationUtils;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.query.SyntheticAttributeIdentifiers;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddEditAttributePanel {

	
	/**
	 * Callback registered through addValidator; validate calls each one after every edit made in
	 * the panel.
	 */
	public interface IPanelValidator {
		void validatePanel();
	}
	
	/**
	 * Read-only view of an attribute's edited values; its methods match the getters this panel
	 * offers.
	 */
	public interface IChangedAttribute {
		public String getAttrName();
		public String getId();
		public String getType();
		public boolean getReadOnly();
		public Map<ProviderType, String> getProviders();
		public Set<CustomAttribute> getDependencies();
		public boolean isCustom();
	}
	
	/**
	 * Sentinel entry in the type combo meaning no type; selecting it sets fType to null, and the
	 * init sort always puts it first.
	 */
	private static final String NO_TYPE = Messages.CustomAttributesPart_NO_TYPE_ENTRY;
	private static final String EMPTY = ""; //$NON-NLS-1$
	/**
	 * Every ProviderType, in enum order; createPanel adds one label and one provider combo for
	 * each entry.
	 */
	private static final List<ProviderType> WHITELIST = Arrays.asList(ProviderType.values());
	/**
	 * IDs of built-in attributes whose read-only checkbox createPanel disables.
	 */
	private static final Set<String> READ_ONLY_ATTRIBUTES = new HashSet<String>(Arrays.asList(new String[] {
			WorkItemAttributes.ID.getStringIdentifier(),
			WorkItemAttributes.CREATION_DATE.getStringIdentifier(),
			WorkItemAttributes.CREATOR.getStringIdentifier(),
			WorkItemAttributes.MODIFIED.getStringIdentifier(),
			WorkItemAttributes.MODIFIED_BY.getStringIdentifier()
	}));
	/**
	 * First entry of every provider combo; selecting it removes that provider type from
	 * fProviders.
	 */
	private static final String NONE_PROVIDER = Messages.CustomAttributesPart_NONE_PROVIDER;
	/**
	 * First entry of the reuse combo; selecting it sets fReused to null, which isValid reports as
	 * an error in reuse mode.
	 */
	protected static final String NONE = Messages.CustomAttributesPart_NONE;

	private Text fIdField;
	private Text fNameField;
	/**
	 * Holds the raw name from init until the name field is edited, after which it holds the
	 * trimmed text.
	 */
	private String fName;
	private String fExternalURI;
	private Text fExternalURIField;
	private String fId;
	/**
	 * ID passed to init, kept unchanged; isValid skips the duplicate checks while fId still equals
	 * it, and null here marks a new attribute for ID proposal.
	 */
	private String fOldId;
	private String fType;
	/**
	 * Decides whether the ID field and type combo can be changed, and whether most ID problems in
	 * isValid are errors or only warnings.
	 */
	private boolean fEditable;
	private List<String> fTypes;
	/**
	 * Existing attributes used for duplicate ID detection and to make dependency labels
	 * unambiguous.
	 */
	private Set<CustomAttribute> fAttributes;
	/**
	 * Attributes offered for reuse; when fId is null and this is non-empty, createPanel shows the
	 * new-or-reuse radio choice.
	 */
	private Set<CustomAttribute> fOtherAttributes;
	private Set<CustomAttribute> fDependencies; 
	private final List<IPanelValidator> fValidators = new ArrayList<IPanelValidator>();
	
	/**
	 * Proposes an ID from the name: splits on whitespace, colon, slash or backslash and lowercases
	 * the first piece, so "Story Points" gives "story". It is attached only for editable new
	 * attributes and is detached once the ID field gains focus.
	 */
	private final ModifyListener fProposeIdListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			String[] split = fNameField.getText().split("[\\s:/\\\\]"); //$NON-NLS-1$
			if (split.length > 0) {
				String text = split[0].toLowerCase();
				fIdField.setText(text);
			}
		}
	};
	private Group fReuse;
	private Group fNew;
	private DecoratedCombo fReuseCombo;
	/**
	 * Attribute chosen in the reuse combo, or null while NONE is selected.
	 */
	private CustomAttribute fReused;
	/**
	 * True while the reuse radio is selected; switches every getter and isValid over to fReused.
	 */
	private boolean fIsReused;
	private DecoratedCombo fCombo;
	/**
	 * Available configurations per provider type, kept as passed to init; findProvider and
	 * findValueProviders search it.
	 */
	private Map<ProviderType, List<Configuration>> fValueProviders;
	/**
	 * Lazily filled cache of registry descriptors; see findAvailableProviders.
	 */
	private Set<AttributeValueProviderDescriptor> fProviderDescriptors;
	/**
	 * Maps each provider type to the identifier of its chosen configuration; a type with no
	 * provider has no entry.
	 */
	private Map<ProviderType, String> fProviders;
	private HashMap<ProviderType, DecoratedCombo> fProviderCombos;
	private ResourceManager fResource;
	private boolean fReadOnly;
	private boolean fIsCustom;
	/**
	 * Candidates offered by the dependency selection dialog.
	 */
	private HashSet<CustomAttribute> fPossibleDependencies;
	
	/**
	 * 
	 * @param id - the id of the attribute, or null if for a new attribute
	 * @param type - the current type of the attribute, null if unknown.
	 * @param existingAttributes - the existing attributes listed to detect duplicates, must include the given id within it.
	 * @param readOnly - true if the attribute is read-only
	 * @param isCustom - true if the attribute is created by an extension, false if built-in
	 * @param resourceManager - the resource manager
	 */
	public void init(String id, String name, String externalURI, String type, Set<CustomAttribute> existingAttributes,
			Set<CustomAttribute> otherCustomAttributes, List<String> types, 
			boolean editable, Map<ProviderType, List<Configuration>> availableProviders, 
			Map<ProviderType, String> providers, 
			Set<CustomAttribute> dependencies, 
			Collection<CustomAttribute> possibleDependencies, 
			boolean readOnly, boolean isCustom,
			ResourceManager resourceManager) {
		// Each collection argument is copied into a new collection, and null becomes empty, so
		// later edits change only the panel's collections; availableProviders is kept as given.
		fName = name;
		fExternalURI = externalURI;
		fId = id;
		fOldId = id;
		fType = type;
		fEditable = editable;
		fValueProviders = availableProviders;
		fReadOnly = readOnly;
		fIsCustom = isCustom;
		fResource = resourceManager;
		if (providers == null) {
			fProviders = new HashMap<ProviderType, String>();
		} else {
			fProviders = new HashMap<ProviderType, String>(providers);
		}
		if (existingAttributes == null) {
			fAttributes = new HashSet<CustomAttribute>();
		} else {
			fAttributes = new HashSet<CustomAttribute>(existingAttributes);
		}
		if (otherCustomAttributes == null) {
			fOtherAttributes = new HashSet<CustomAttribute>();
		} else {
			fOtherAttributes = new HashSet<CustomAttribute>(otherCustomAttributes);
		}
		if (types == null) {
			fTypes = new ArrayList<String>();
		} else {
			fTypes = new ArrayList<String>(types);
		}
		if (dependencies == null) {
			fDependencies = new HashSet<CustomAttribute>();
		} else {
			fDependencies = new HashSet<CustomAttribute>(dependencies);
		}
		if (possibleDependencies == null) {
			fPossibleDependencies = new HashSet<CustomAttribute>();
		} else {
			fPossibleDependencies = new HashSet<CustomAttribute>(possibleDependencies);
		}
		// Orders the types for the combo: NO_TYPE first, then the rest by locale-aware comparison
		// of their display names rather than their raw IDs.
		Collections.sort(fTypes, new Comparator<String>() {
			Collator collator = CollatorCache.getInstance();

			@Override
			public int compare(String o1, String o2) {
				if (NO_TYPE.equals(o1)) {
					return -1;
				}
				if (NO_TYPE.equals(o2)) {
					return 1;
				}
				return collator.compare(AttributeTypes.getDisplayName(null, o1),
						AttributeTypes.getDisplayName(null, o2));
			}
		});
	}
	
	/**
	 * In reuse mode this and the following getters return the chosen attribute's values, so
	 * fReused must be non-null there, which isValid checks.
	 */
	public String getName() {
		if (fIsReused) {
			return fReused.getName();
		}
		return fName.trim();
	}
	
	public String getExternalURI() {
		if (fIsReused) {
			return fReused.getExternalURI();
		}
		// A null URI stays null; any other value is trimmed.
		return fExternalURI == null ? fExternalURI : fExternalURI.trim();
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
	
	public boolean getReadOnly() {
		if (fIsReused) {
			return fReused.isReadOnly();
		}
		return fReadOnly;
	}
	
	public boolean isReused() {
		return fIsReused;
	}

	public Map<ProviderType, String> getProviders() {
		return fProviders;
	}
	
	public Set<CustomAttribute> getDependencies() {
		return fDependencies;
	}
	
	/**
	 * Returns the first problem found, checking in this order: name, external URI, ID, duplicates,
	 * type. For a reused attribute only a selection is needed. Name, URI and ID-length problems
	 * are always errors, while other ID problems drop to warnings when the ID isn't editable.
	 */
	public IStatus isValid() {
		if (!fIsReused) {
			if (fName == null || "".equals(fName.trim())) { //$NON-NLS-1$
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
					Messages.CustomAttributesPart_EMPTY_NAME);
			}
			if (!AspectEditorUtil.isValidLength(fName, 250)) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
						NLS.bind(Messages.CustomAttributesPart_NAME_TOO_LONG,
								Integer.valueOf(250)));
			}
			if (!AspectEditorUtil.isValidExternalURI(fExternalURI)) {
				return new Status(IStatus.ERROR,
						"com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
						Messages.CustomAttributesPart_INVALID_EXTERNAL_URI);
			}
			// For example, with fEditable false and an empty ID, the result is a WARNING status
			// rather than an ERROR.
			int severity = fEditable ? IStatus.ERROR : IStatus.WARNING;
			if (fId == null || "".equals(fId.trim())) { //$NON-NLS-1$
				return new Status(severity, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
						Messages.CustomAttributesPart_EMPTY_ID);
			}
			if (!ValidationUtils.isValidIdentifier(fId)) {
				return new Status(severity, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
						Messages.CustomAttributesPart_INVALID_IDENTIFIER);
			}
			if (ValidationUtils.isReservedIdentifier(fId)) {
				return new Status(severity, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
						Messages.CustomAttributesPart_RESERVED_IDENTIFIER);
			}
			if (!AspectEditorUtil.isValidPathSegment(fId)) {
				return new Status(severity, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
							Messages.CustomAttributesPart_NO_PATH_CHARACTERS);
			}
			if (!AspectEditorUtil.isValidLength(fId, 250)) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
						NLS.bind(Messages.CustomAttributesPart_ID_TOO_LONG,
								Integer.valueOf(250)));
			}
			// Skipped while the ID still equals the one given to init, since fAttributes includes
			// that attribute and would otherwise match itself.
			if (!AspectEditorUtil.equals(fId, fOldId)) {
				// An ID clashes if it equals an existing attribute's raw ID, the attribute ID
				// derived from it, or the action name derived from that.
				for (CustomAttribute a : fAttributes) {
					String attributePropertyId = a.getId();
					String attributeId = AttributesUtil.getAttributeId(attributePropertyId);
					String currActionName= AttributesUtil.getActionName(attributeId);
					if (fId.equals(attributePropertyId) ||
							fId.equals(attributeId) ||
								fId.equals(currActionName)) {
						return new Status(severity, "com.ibm.team.workitem.ide.ui", Messages.CustomAttributesPart_DUPLICATE_CUSTOM_ATTRIBUTE); //$NON-NLS-1$
					}
				}
				// The ID must also not collide with any synthetic attribute identifier used by
				// queries.
				for (String identifier : SyntheticAttributeIdentifiers.ATTRIBUTE_LIST) {
					if (fId.equals(identifier)) {
						return new Status(severity, "com.ibm.team.workitem.ide.ui", Messages.SyntheticWorkItemAttribute_DUPLICATE_ID); //$NON-NLS-1$
					}
				}
			}
			if (fType == null) {
				return new Status(severity, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
						Messages.CustomAttributesPart_NO_TYPE);
			}
		} else {
			if (fReused == null) {
				return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.CustomAttributesPart_SELECT_EXISTING_ATTRIBUTE); //$NON-NLS-1$
			}
		}
		// Reached after all other checks pass, so a valid built-in attribute returns a WARNING
		// instead of OK_STATUS.
		if (!fIsCustom) {
			return new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
					Messages.CustomAttributesPart_MODIFY_BUILTIN_ATTRIBUTE_WARNING);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Requires init to have run. When a new attribute has reuse candidates, the fields go into the
	 * fNew group beneath a "new" radio, and a second radio with the fReuse group is added after
	 * them. Otherwise the fields sit directly in a plain composite.
	 */
	public void createPanel(Composite parent) {
		
		parent.setLayout(new GridLayout(1, true));
		Composite comp = null;
		if (fId == null && !fOtherAttributes.isEmpty()) {
			comp = new Group(parent, SWT.NONE);
		} else {
			comp = new Composite(parent, SWT.NONE);
		}
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		GridLayout compLayout = new GridLayout(2, false);
		comp.setLayout(compLayout);
		final GridLayout radioLayout = new GridLayout(1, false);
		radioLayout.marginWidth = 0;
		Composite radioComp = null;
		
		if (fId == null && !fOtherAttributes.isEmpty()) {
			radioComp = new Composite(comp, SWT.NONE);
			radioComp.setLayout(radioLayout);
			radioComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			// Selected by default, so the panel starts in new-attribute mode. Its listener also
			// touches fReuse and fReuseCombo, which are created further down in this method before
			// any click can happen.
			final Button radio = new Button(radioComp, SWT.RADIO);
			radio.setText(Messages.CustomAttributesPart_NEW_ATTRIBUTE);
			radio.setSelection(true);
			radio.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					fIsReused = false;
					fNew.setEnabled(true);
					for (Control c : fNew.getChildren()) {
						c.setEnabled(true);
					}
					fReuse.setEnabled(false);
					for (Control c : fReuse.getChildren()) {
						c.setEnabled(false);
					}
					fReuseCombo.getCombo().setEnabled(false);
					fCombo.getCombo().setEnabled(true);
					validate();
				}
			
			});
			
			Composite createAttributeComp = new Composite(radioComp, SWT.NONE);
			final GridLayout createAttributeLayout = new GridLayout(2, false);
			createAttributeLayout.marginWidth = 0;
			createAttributeComp.setLayout(radioLayout);
			createAttributeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			
			fNew = new Group(createAttributeComp, SWT.NONE);
			fNew.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			GridLayout layout = new GridLayout(2, false);
			fNew.setLayout(layout);
			// Redirects the following widgets into the fNew group, so the reuse radio can disable
			// them all at once.
			comp = fNew;
		}
		Label l = new Label(comp, SWT.NONE);
		l.setText(Messages.CustomAttributesPart_NAME); 
		l.setLayoutData(new GridData());
		
		fNameField = new Text(comp, SWT.BORDER);
		if (fName != null) {
			fNameField.setText(fName);
		}
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 23;
		fNameField.setLayoutData(data);
		
		// Stores the trimmed text so isValid and getName see the current name on every keystroke.
		fNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fName = fNameField.getText().trim();
				validate();
			}
		});
		
		// Only a new, editable attribute gets an ID proposed from its name; an existing ID is
		// never overwritten.
		if (fEditable && fOldId == null) {
			fNameField.addModifyListener(fProposeIdListener);
		}
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.CustomAttributesPart_EXTERNAL_URI); 
		l.setLayoutData(new GridData());
		
		fExternalURIField = new Text(comp, SWT.BORDER);
		if (fExternalURI != null) {
			fExternalURIField.setText(fExternalURI);
		}
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 23;
		fExternalURIField.setLayoutData(data);
		fExternalURIField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fExternalURI = fExternalURIField.getText().trim();
				validate();
			}
		});
		// Built-in attributes keep their external URI; the field is shown but disabled.
		if (!fIsCustom) {
			fExternalURIField.setEnabled(false);
		}
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.CustomAttributesPart_ID); 
		l.setLayoutData(new GridData());
		
		fIdField = new Text(comp, SWT.BORDER);
		if (fId != null) {
			fIdField.setText(fId);
		}
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 23;
		fIdField.setLayoutData(data);

		fIdField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fId = fIdField.getText().trim();
				validate();
			}
		});
		
		if (fEditable) {
			// Once the user enters the ID field, proposals stop, so a hand-typed ID isn't replaced
			// by later name edits.
			fIdField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					fNameField.removeModifyListener(fProposeIdListener);
				}
			});
		}
		
		if (!fEditable) {
			fIdField.setEditable(false);
			fIdField.setBackground(fIdField.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.CustomAttributesPart_TYPE); 
		l.setLayoutData(new GridData());
		
		fCombo = new DecoratedCombo(comp, SWT.READ_ONLY, 1);
		AspectEditorUtil.adaptCombo(fCombo.getCombo());
		fCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fCombo.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				if (NO_TYPE.equals(element)) {
					return NO_TYPE;
				}
				return AttributeTypes.getDisplayName(null, (String)element);
			}
		});
		// Maps NO_TYPE back to null, then rebuilds the provider combos because the allowed
		// providers depend on the type.
		fCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object value = fCombo.getValue();
				if (NO_TYPE.equals(value)) {
					fType = null;
				} else {
					fType = (String)value;
				}
				updateProviderCombos();
				validate();
			}
		});
		fCombo.setValueSet(fTypes.toArray());
		
		fProviderCombos = new HashMap<ProviderType, DecoratedCombo>();
		
		// For each provider type, the combo starts on the configuration whose identifier is stored
		// in fProviders, or on NONE_PROVIDER if there is none or no match. updateProviderCombos
		// near the end of this method supplies the value set and keeps that value only if the set
		// contains it.
		for (final ProviderType providerType : WHITELIST) {
		
			l = new Label(comp, SWT.NONE);
			l.setText(NLS.bind(Messages.CustomAttributesPart_PROVIDER_TYPE_COMMA, AttributesUtil.getDisplayName(providerType))); 
			l.setLayoutData(new GridData());
			DecoratedCombo combo = new DecoratedCombo(comp, SWT.READ_ONLY, 1);
			fProviderCombos.put(providerType, combo);
			AspectEditorUtil.adaptCombo(combo.getCombo());
			combo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			combo.setLabelProvider(new LabelProvider() {
				
				@Override
				public String getText(Object element) {
					if (element instanceof IConfiguration) {
						IConfiguration cfg = (IConfiguration)element;
						return cfg.getLabel();
					}
					if (element instanceof String) {
						return (String)element;
					}
					return null;
				}
				
				@Override
				public Image getImage(Object element) {
					// Shows the configuration's icon through the panel's resource manager when it
					// has an icon URL; otherwise uses the default image.
					if (element instanceof IConfiguration) {
						URL iconURL = ((IConfiguration) element).getIconURL();
						if (iconURL != null) {
							ImageDescriptor image = WorkItemUI.getImageDescriptor(iconURL);
							return JazzResources.getImageWithDefault(fResource, image);
						}
					}
					return super.getImage(element);
				}
			});
			// set value provider
			Object value = NONE_PROVIDER;
			if (fProviders.get(providerType) != null) {
				IConfiguration c = findProvider(fProviders.get(providerType), providerType);
				if (c != null) {
					value = c;
				}
			}
			combo.setValue(value);
			// Keeps fProviders in step with the combo: a configuration stores its identifier, and
			// NONE_PROVIDER removes the entry.
			combo.addSelectionChangedListener(new ISelectionChangedListener() {
				
				public void selectionChanged(SelectionChangedEvent event) {
					Object value = combo.getValue();
					if (value instanceof IConfiguration) {
						fProviders.put(providerType, ((IConfiguration)value).getIdentifier());
					} else {
						fProviders.remove(providerType);
					}
				}
			});
			
		}
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.CustomAttributesPart_READ_ONLY);
		l.setLayoutData(new GridData());
		
		final Button readOnly = new Button(comp, SWT.CHECK);
		data = new GridData(SWT.LEFT, SWT.FILL, false, false);
		data.horizontalIndent = 23;
		readOnly.setLayoutData(data);
		readOnly.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fReadOnly = readOnly.getSelection();
			}
		});
		readOnly.setSelection(fReadOnly);
		readOnly.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.CustomAttributesPart_READ_ONLY;
				}
			}
		});
		
		// System-maintained attributes such as ID, creator and modification data keep their
		// read-only setting fixed.
		if (READ_ONLY_ATTRIBUTES.contains(fId)) {
			readOnly.setEnabled(false);
		}
		
		l = new Label(comp, SWT.NONE);
		l.setText(Messages.CustomAttributesPart_DEPENDENCIES);
		data = new GridData();
		data.horizontalSpan = 2;
		l.setLayoutData(data);
		Composite dependencies = new Composite(comp, SWT.NONE);
		dependencies.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		dependencies.setLayoutData(data);				
		// Multi-selection table of the current dependencies, at least four rows high; opening an
		// item, or pressing the add button, goes through editDependencies.
		final TableViewer dep = new TableViewer(dependencies, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.minimumHeight = dep.getTable().getItemHeight() * 4;
		data.widthHint = 150;
		dep.getControl().setLayoutData(data);
		dep.setLabelProvider(new ITableLabelProvider() {

			public void removeListener(ILabelProviderListener listener) {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void dispose() {
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof CustomAttribute) {
					// Labels are made unambiguous against fAttributes, so two attributes with the
					// same name can be told apart.
					return AttributesUtil.getUnambiguousAttributeName((CustomAttribute)element, fAttributes);
				}
				return null;
			}

			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			
		});
		dep.setContentProvider(new IStructuredContentProvider() {

			public Object[] getElements(Object inputElement) {
				// The input is always the fDependencies set; any other input yields no elements.
				if (inputElement instanceof Set<?>) {
					return ((Set<?>)inputElement).toArray();
				}
				return null;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		dep.setInput(fDependencies);
		dep.addOpenListener(new IOpenListener() {
			
			public void open(OpenEvent event) {
				editDependencies(dep.getControl().getShell(), dep);
			}
		});
		
		dep.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.CustomAttributesPart_DEPENDENCIES;
				}
			}
		});
		
		Composite buttons = new Composite(dependencies, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
		buttons.setLayout(GridLayoutFactory.fillDefaults().create());
		final Button plus = new Button(buttons, SWT.FLAT);
		plus.setText(Messages.CustomAttributesPart_ADD_DEPENDENCY);
		plus.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		plus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editDependencies(plus.getShell(), dep);
			}
		});
		final Button minus = new Button(buttons, SWT.FLAT);
		minus.setText(Messages.CustomAttributesPart_REMOVE_DEPENDENCY);
		minus.setEnabled(false);
		minus.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Removes every selected attribute from fDependencies and refreshes the table, so
		// getDependencies reflects the removal at once.
		minus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection)dep.getSelection();
				List<?> list = selection.toList();
				for (Object o : list) {
					if (o instanceof CustomAttribute) {
						fDependencies.remove(o);
						dep.refresh();
					}
				}
			}
		});
		dep.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				// The remove button is usable only while something is selected.
				minus.setEnabled(!event.getSelection().isEmpty());
			}
		});

		// Same condition as the radio above, so fReuse, fReuseCombo and this second radio exist
		// exactly when the first radio's listener can be clicked.
		if (fId == null && fOtherAttributes != null && !fOtherAttributes.isEmpty() && radioComp != null) {
			Label filler = new Label(parent, SWT.NONE);
			filler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			
			final Button radio = new Button(radioComp, SWT.RADIO);
			radio.setText(Messages.CustomAttributesPart_REUSE_ATTRIBUTE);
			radio.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Mirror of the new-attribute radio: disables the new fields and the type
					// combo, enables the reuse group, and revalidates so isValid switches to the
					// reuse branch.
					fIsReused = true;
					fNew.setEnabled(false);
					for (Control c : fNew.getChildren()) {
						c.setEnabled(false);
					}
					fReuse.setEnabled(true);
					for (Control c : fReuse.getChildren()) {
						c.setEnabled(true);
					}
					fReuseCombo.getCombo().setEnabled(true);
					fCombo.getCombo().setEnabled(false);
					validate();
				}
					
				
			});
			
			Composite reuseAttributeComp = new Composite(radioComp, SWT.NONE);
			final GridLayout reuseAttributeLayout = new GridLayout(2, false);
			reuseAttributeLayout.marginWidth = 0;
			reuseAttributeComp.setLayout(radioLayout);
			reuseAttributeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			
			fReuse = new Group(reuseAttributeComp, SWT.NONE);
			fReuse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			GridLayout layout = new GridLayout(2, false);
			fReuse.setLayout(layout);
			
			l = new Label(fReuse, SWT.NONE);
			l.setText(Messages.CustomAttributesPart_ATTRIBUTE); 
			l.setLayoutData(new GridData());
			l.setEnabled(false);
			
			// Starts disabled because the panel opens in new-attribute mode.
			fReuseCombo = new DecoratedCombo(fReuse, SWT.READ_ONLY, 4);
			AspectEditorUtil.adaptCombo(fReuseCombo.getCombo());
			fReuseCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			fReuseCombo.getLayoutControl().setEnabled(false);
			fReuseCombo.getCombo().setEnabled(false);
			fReuseCombo.setLabelProvider(new LabelProvider() {
				
				@Override
				public String getText(Object o) {
					if (o instanceof String) {
						return (String)o;
					}
					if (o instanceof CustomAttribute) {
						CustomAttribute a = (CustomAttribute)o;
						return NLS.bind(Messages.CustomAttributesPart_CUSTOM_ATT_LABEL, a.getName(), AttributeTypes.getDisplayName(null, a.getAttributeType()));
					}
					
					return null;
				}
			});
		
			fReuseCombo.addSelectionChangedListener(new ISelectionChangedListener() {
					
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					Object attribute = fReuseCombo.getValue();
					if (NONE.equals(attribute)) {
						fReused = null;
					} else {
						fReused = (CustomAttribute)attribute;
					}
					validate();
				}
			});
			
			// The value set is NONE followed by the other attributes sorted by name; for example,
			// three candidates give an array of length four with NONE at index 0.
			Object[] valueSet = new Object[fOtherAttributes.size() + 1];
			ArrayList<CustomAttribute> attrs = new ArrayList<CustomAttribute>(fOtherAttributes);
			Collections.sort(attrs, new Comparator<CustomAttribute>() {
				
				Collator collator = CollatorCache.getInstance();
				
				@Override
				public int compare(CustomAttribute o1, CustomAttribute o2) {
					return collator.compare(o1.getName(), o2.getName());
				}
			
			});
			
			valueSet[0] = NONE;
			for (int i = 0; i < attrs.size(); i++) {
				valueSet[i + 1] = attrs.get(i);
			}
			fReuseCombo.setValueSet(valueSet);
			fReuseCombo.setValue(NONE);
		}

		// Fills the provider combos for the initial type before the type combo is given its
		// starting value.
		updateProviderCombos();
		if (fType == null) {
			fCombo.setValue(NO_TYPE);
		} else {
			fCombo.setValue(fType);
		}
		// A non-editable attribute's type cannot change, so the provider combos stay filtered by
		// the type given to init.
		if (!fEditable) {
			fCombo.getCombo().setEnabled(false);
		}
		// A new attribute starts with focus on the name, which also drives the ID proposal.
		if (fId == null) {
			fNameField.setFocus();
		}	
	}

	public boolean getIsCustom() {
		return fIsCustom;
	}
	
	/**
	 * Opens the selection dialog on the current and possible dependencies. On OK, fDependencies is
	 * replaced by the dialog's set and the table is given the new set as input; on cancel nothing
	 * changes.
	 */
	private void editDependencies(Shell shell, Viewer viewer) {
		AttributeSelectionDialog d = new AttributeSelectionDialog(shell, Messages.CustomAttributesPart_SELECT_DEPENDENCIES, fDependencies, fPossibleDependencies, fResource);
		if (d.open() == Dialog.OK) {
			fDependencies = d.getDependencies();
			viewer.setInput(fDependencies);
		}
	}
	
	/**
	 * For each provider combo, rebuilds the choices from the current type and enables the combo
	 * only if a type is set and at least one configuration beyond NONE_PROVIDER applies. The
	 * current choice is kept if a configuration with the same identifier remains; otherwise the
	 * combo falls back to NONE_PROVIDER. For example, switching to a type no configuration handles
	 * leaves the set [NONE_PROVIDER], so the combo is disabled and reset.
	 */
	private void updateProviderCombos() {
		Iterator<Map.Entry<ProviderType, DecoratedCombo>> iterator = fProviderCombos.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<ProviderType, DecoratedCombo> entry = iterator.next();
			Object[] valueSet = findValueProviders(entry.getKey());
			entry.getValue().setValueSet(valueSet);
			entry.getValue().getCombo().setEnabled(fType != null && valueSet.length > 1);
			Object currentValue = entry.getValue().getValue();
			boolean contains = false;
			if (currentValue instanceof IConfiguration) {
				for (Object o : valueSet) {
					if (o instanceof IConfiguration && ((IConfiguration) o).getIdentifier().equals(((IConfiguration)currentValue).getIdentifier())) {
						contains = true;
						break;
					}
				}
			}
			if (!contains) {
				entry.getValue().setValue(NONE_PROVIDER);
			}
		}
	}
	
	/**
	 * Linear search by identifier; returns null when the type has no configurations or none
	 * matches.
	 */
	private IConfiguration findProvider(String providerId, ProviderType providerType) {
		List<Configuration> providers = fValueProviders.get(providerType);
		if (providers != null) {
			for (IConfiguration c : providers) {
				if (c.getIdentifier().equals(providerId)) {
					return c;
				}
			}
		}
		return null;
	}
	
	/**
	 * NONE_PROVIDER always comes first; configurations follow only when a type is set and
	 * canHandle accepts them for it.
	 */
	private Object[] findValueProviders(ProviderType providerType) {
		List<Object> valueSet = new ArrayList<Object>();
		valueSet.add(NONE_PROVIDER);
		if (fType != null && fValueProviders.get(providerType) != null) {
			for (IConfiguration c : fValueProviders.get(providerType)) {
				if (canHandle(c, providerType, fType)) {
					valueSet.add(c);
				}
			}
		}
		return valueSet.toArray();
	}

	/**
	 * A configuration qualifies when some registered descriptor has the provider type's ID as its
	 * element name, the configuration's "providerId" as its ID, and handles the attribute type.
	 */
	private boolean canHandle(IConfiguration c, ProviderType providerType, String type) {
		String providerId = c.getString("providerId"); //$NON-NLS-1$
		for (AttributeValueProviderDescriptor desc : findAvailableProviders()) {
			if (providerType.getId().equals(desc.getElementName()) && providerId.equals(desc.getId()) && desc.handlesAttributeType(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Copies the registry's descriptors on first use; the same set is then reused for every later
	 * canHandle call in this panel.
	 */
	private Collection<AttributeValueProviderDescriptor> findAvailableProviders() {
		if (fProviderDescriptors == null) {
			Set<AttributeValueProviderDescriptor> providers = new HashSet<AttributeValueProviderDescriptor>();
			providers.addAll(AttributeValueProviderRegistry.getInstance().getDescriptors());
			fProviderDescriptors = providers;
		}
		return fProviderDescriptors;
	}

	public void addValidator(IPanelValidator validator) {
		fValidators.add(validator);
	}
	
	/**
	 * Calls the validators in the order they were added; every field and selection listener above
	 * ends by calling this.
	 */
	public void validate() {
		for (IPanelValidator validator : fValidators) {
			validator.validatePanel();
		}
	}
}
