package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation;

import com.ibm.icu.text.Collator;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.presentations.AttributeTypePresentationIdBindingManager;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.EditorPresentation.Attribute;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet.Configurationlet;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet.FallbackConfigurationlet;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.IProcessConfigurationDataProvider;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.KindAttributeDescriptor;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A dialog to add/change a presentation 
 */
public class AddEditPresentationDialog extends ProcessAttachmentIconSelectionDialog {

    //main objects we need to manage the state of the dialog
    private Text fIdField;
    private DecoratedCombo fKindsCombo, fAKindsCombo, fAttributeCombo;

    
    //the data we get initialized with an we want to display
    private String fId;
    private Kind fKind, fAKind;
    private String fLabel;
    private String fDescription;
    private boolean fIsAttribute = true;      //selects whether we are declaring an attribute based presentation
    private Attribute fAttribute;
    private List<Kind> fKinds; 
    private List<Attribute> fAllAttributes; //attributes we may never used before but are not yet configured
    private Map<String, String> fProperties; //properties to configure the presentation
    
    //cached valuesets for dynamic updates
    private List<Attribute> fIdenticallyNamedAttributes;
    private List<Attribute> fNotAlreadyExistingAttributes; //attributes that are not declared either in this part completely (itself excluded) or in the layout
    private boolean fShowArchived = false; //whether to filter archived attributes
    private boolean fShowAlreadyConfigured = false; //whether to filter already configured attributes
    private ToolBarManager fToolbarManager;
    
    //configuration
    private Composite fConfiguration; //the composite holding the contents of the currently active configurationlet
    private IProcessConfigurationDataProvider fProcessProvider;
    private Configurationlet fConfig = null; //the currently active configuration object
    private EditorPresentationAspectPart fPart = null; //the editor part to use for opening dialogs (only for add attribute dialog currently)
    
	static Comparator<Attribute> attributeComparator = new Comparator<Attribute>() {
		public int compare(Attribute o1, Attribute o2) {
			// Nulls sort after every attribute; two nulls compare as 1 either way.
			if(o1 == null)
				return 1;
			if(o2 == null)
				return -1;
			return CollatorCache.getInstance().compare(o1.getDisplayName(), o2.getDisplayName());
		}
	};
	
	
    /**
     * @param parentShell the shell of the parent editor
     * @param dialogTitle the title to set on the dialog
     * @param id the initial ID of the presentation
     * @param attribute the attribute that will be configured - may be null
     * @param kind the kind that will be configured - may be null
     * @param label the inital label of the presentation
     * @param description the inital description of the presentation - may be null
     * @param properties a string map of the values for the configuration - may be null
     * @param kinds a string list with the IDs of all kinds that can be configured for this dialog
     * @param notAlreadyExistingAttributes attributes that are not used in this editor presentation yet 
     * @param allAttributes attributes that not used by the selected layout
     * @param processProvider the process configuration data provider to use for tha process-related configuration contributed in configurationlets - may be null
     * @param resourceManager the resource manager of the parent editor
     * @param editorPresentationAspectPart the editor part the dialog is opened in 
     */
    public AddEditPresentationDialog(Shell parentShell, String dialogTitle, String id, Attribute attribute, String kind, String label, String description, 
    		Map<String, String> properties, List<String> kinds, List<Attribute> notAlreadyExistingAttributes, List<Attribute> allAttributes, 
    		IProcessConfigurationDataProvider processProvider, ResourceManager resourceManager, EditorPresentationAspectPart editorPresentationAspectPart) {
        super(parentShell, dialogTitle, null, null, resourceManager);
        fPart = editorPresentationAspectPart;
        
        //map IDs to names
        fId = id;
        if(kind != null)
        	fKind = new Kind(kind, PresentationsManager.getDisplayName(kind));
        fKinds = new ArrayList<Kind>();
        if(kinds != null)
        	for(String k : kinds)
        		fKinds.add(new Kind(k, PresentationsManager.getDisplayName(k)));
        // Kinds are sorted by display name with the collator, so every kind combo lists them in
        // locale order.
        Collections.sort(fKinds, new Comparator<Kind>(){
        	private Collator collator = CollatorCache.getInstance();
			public int compare(Kind o1, Kind o2) {
				return collator.compare(o1.getName(), o2.getName());
			}});
        		
        fLabel = label;
        fDescription = description;
        fAttribute = attribute;
        
        // A non-attribute presentation starts selected only when a kind is given without an
        // attribute; otherwise the attribute radio starts selected.
        if(attribute == null && kind != null) //select the non-attribute presentation first
        	fIsAttribute = false;
        
        //The given set of attributes plus that attribute we get initialized on 
        if(notAlreadyExistingAttributes != null)
        	fNotAlreadyExistingAttributes = new ArrayList<Attribute>(notAlreadyExistingAttributes);
        else
        	fNotAlreadyExistingAttributes = new ArrayList<Attribute>();
        // The attribute being edited is already in use, so it is added back to make it selectable
        // in the filtered list.
        if(fAttribute != null)
            fNotAlreadyExistingAttributes.add(fAttribute);
        Collections.sort(fNotAlreadyExistingAttributes, attributeComparator);
        
        if(allAttributes != null) {
        	fAllAttributes = new ArrayList<Attribute>(allAttributes);
            Collections.sort(fAllAttributes, attributeComparator);
        }
        else {
        	fAllAttributes = new ArrayList<Attribute>();
        }
        // This is computed once from the list sorted at construction; attributes added later
        // through the new-attribute entry are not checked.
        fIdenticallyNamedAttributes = findIdenticallyNamedAttributes(fAllAttributes);

        if(properties == null)
        	fProperties = new HashMap<String, String>();
        else
        	fProperties = new HashMap<String, String>(properties);
        fProcessProvider = processProvider;
        setValidator();
    }
    
    /**
     * Sets the validator to use for validating the contents. Uses the fConfig 
     */
    private void setValidator() {
        setValidator(new IDialogValidator() {
            public IStatus isValid() {
                //if the user wants to configure an attribute presentation the attribute must be set, otherwise the kind
                if(fIsAttribute && fAttribute == null)
                	return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.AddEditPresentationDialog_SELECT_A_ATTRIBUTE); //$NON-NLS-1$
                if(fIsAttribute) {
                	if(fAKind == null)
                		return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.AddEditPresentationDialog_SELECT_KIND); //$NON-NLS-1$
                	// This dereferences fAttribute safely because the earlier check returned on a
                	// null attribute when fIsAttribute is set.
                	Map<String, KindAttributeDescriptor> kinds = PresentationsManager.getPossibleKinds(fAttribute.getAttributeType());
                	KindAttributeDescriptor desc = kinds.get(fAKind.getId());
                	// A deprecated kind gives only a warning, so an existing presentation that
                	// uses one can still be saved.
                	if(desc != null && desc.isDeprecated())
                		return new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", Messages.AddEditPresentationDialog_KIND_DEPRECATED); //$NON-NLS-1$
                }
                else if(!fIsAttribute && fKind == null)
                	return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.AddEditPresentationDialog_SELECT_KIND); //$NON-NLS-1$
                // fConfig is null until the configuration UI is built; instanceof fails on null,
                // so validation passes through without it.
                if(fConfig instanceof Configurationlet)
                	return fConfig.isValid();
                return Status.OK_STATUS;
            }
        });
    }

	private List<Attribute> findIdenticallyNamedAttributes(List<Attribute> attributes){
    	List<Attribute> identicallyNamed = new ArrayList<Attribute>();
    	// Only neighbouring entries are compared, so duplicates are found only because the list is
    	// sorted by display name first. Three equal names "A","A","A" add the middle one twice;
    	// the list is only used with contains(), so repeats do no harm.
    	for(int i=0; i < attributes.size()-1; i++){
    		// An attribute with a null display name throws here; the comparator only guards
    		// against null attributes, not null names.
    		if(attributes.get(i).getDisplayName().equals(attributes.get(i+1).getDisplayName())){
    			identicallyNamed.add(attributes.get(i));
    			identicallyNamed.add(attributes.get(i+1));
    		}
    	}
    	return identicallyNamed;
    }
    
    /**
     * @return the ID given to the presentation by the user, may be <code>null</code>
     */
    public String getId() {
        // An empty ID counts as unset; trimming in the text listener turns blank input into "".
        if("".equals(fId)) //$NON-NLS-1$
            return null;
        return fId;
    }

    /**
     * @return the attribute given to the presentation by the user, may be <code>null</code>
     */
    public Attribute getAttribute() {
        // An attribute chosen before switching to non-attribute mode is kept internally but not
        // reported.
        if(fIsAttribute)
        	return fAttribute;
        return null;
    }

    /**
     * @return the kind given to the presentation by the user, may be <code>null</code>
     */
    public String getKind() {
    	if(fIsAttribute) {
	    	if(fAKind == null)
	            return null;
	        return fAKind.getId();
    	}else {
    		if(fKind == null)
	            return null;
	        return fKind.getId();
    	}
    }

    /**
     * @return the label given to the presentation by the user, may be <code>null</code>
     */
    public String getLabel() {
        if("".equals(fLabel)) //$NON-NLS-1$
            return null;
        return fLabel;
    }

    /**
     * @return the description given to the presentation by the user, may be <code>null</code>
     */
    public String getDescription() {
        if("".equals(fDescription)) //$NON-NLS-1$
            return null;
        return fDescription;
    }
    
    /**
     * @return the properties used for a configurationlet
     */
    public Map<String, String> getProperties(){
    	return fProperties;
    }
    
    @Override
    protected void createUpperDialogPart(Composite parent) {
        final List<Control> attControls = new ArrayList<Control>(); //holds all the controls related to an attribute based presentation
        final List<Control> kControls = new ArrayList<Control>(); //holds the controls related to a non-attribute based presentation
    	
    	Button attr = new Button(parent, SWT.RADIO);
    	attr.setText(Messages.AddEditPresentationDialog_ATTRIBUTE_BASED_PRESENTATION);
    	attr.setSelection(fIsAttribute);
    	attr.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				fIsAttribute = true;
				updateEnablement(attControls, kControls);
				updateConfigurationUI();
				validate();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
    	attr.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
    	
        Label l = new Label(parent, SWT.NONE);
        attControls.add(l);
        l.setText(Messages.AddEditPresentationDialog_ATTRIBUTE);
        GridData data = new GridData();
        data.horizontalIndent = 21;
        l.setLayoutData(data);
        
        Composite filteredCombo = new Composite(parent, SWT.NONE);
        filteredCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        filteredCombo.setLayout(layout);
        
        fAttributeCombo = new DecoratedCombo(filteredCombo, SWT.READ_ONLY, 4);
        attControls.add(fAttributeCombo.getCombo());
        AspectEditorUtil.adaptCombo(fAttributeCombo.getCombo());
        fAttributeCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fAttributeCombo.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object o) {
                if (o instanceof String) {
                    return (String) o;
                } else if (o instanceof Attribute) {
                	if(fIdenticallyNamedAttributes.contains(o))
                		return NLS.bind(Messages.AddEditPresentationDialog_ATTRIBUTE_NAME_ID, ((Attribute) o).getDisplayName(), new Object[]{((Attribute) o).getIdentifier().getStringIdentifier()});
                	else
                		return ((Attribute) o).getDisplayName();
                }
                return null;
            }
        });
        fAttributeCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			// The start value matches the NONE entry, which is the first value set when no
			// attribute is given.
			private Object oldValue = EditorPresentationAspectPart.NONE;
			
        	public void selectionChanged(SelectionChangedEvent event) {
        		Object attribute = fAttributeCombo.getValue();
        		if (EditorPresentationAspectPart.NONE.equals(attribute)) { 
               	  fAttribute = null;
        		} else if(Messages.AddEditPresentationDialog_NEW_CUSTOM_ATTRIBUTE.equals(attribute)){
        			// Picking the "new custom attribute" entry opens a dialog. On cancel the
        			// previous selection is restored and the method returns before any state or
        			// validation changes.
        			Attribute newAttr = fPart.openAddAttributeDialog();
        			if(newAttr == null){
        				fAttributeCombo.setValue(oldValue);
        				return;
        			}
        			// The new attribute goes into both lists and both are sorted again, so it
        			// appears whichever filter is active and later neighbour comparisons stay
        			// correct.
        			fNotAlreadyExistingAttributes.add(newAttr);
        			Collections.sort(fNotAlreadyExistingAttributes, attributeComparator);
        			fAllAttributes.add(newAttr);
        			Collections.sort(fAllAttributes, attributeComparator);
   				    fAttribute = newAttr; 
   				    // The value set is rebuilt so the new attribute becomes a real entry that
   				    // replaces the entry the user picked.
   				    updateAttributeValueSet();
        		}
        		else {
                   fAttribute = (Attribute) attribute;
                }
           		updateAttributeKindValueSet();
                updateConfigurationUI();
                validate();
                // This is remembered so a cancelled add-attribute dialog can go back to it. NONE
                // is the start value.
                oldValue = fAttribute != null ? (Object) fAttribute : EditorPresentationAspectPart.NONE;
            }
        });
       
        Action archived = new Action(Messages.AddEditPresentationDialog_SHOW_ARCHIVED, IAction.AS_CHECK_BOX) {
        	@Override
        	public void run() {
        		fShowArchived = !fShowArchived;
        		updateAttributeValueSet();
        	}
        };
        
        Action alreadyConfigured = new Action(Messages.AddEditPresentationDialog_SHOW_CONFIGURED, IAction.AS_CHECK_BOX) {
        	@Override
        	public void run() {
        		fShowAlreadyConfigured = !fShowAlreadyConfigured;
        		updateAttributeValueSet();
        	}
        };

        final Menu menu = new Menu(filteredCombo);
        new ActionContributionItem(alreadyConfigured).fill(menu, -1);
        new ActionContributionItem(archived).fill(menu, -1);
        
        fToolbarManager = new ToolBarManager(SWT.FLAT);
        final IMenuCreator creator = new IMenuCreator() {
        	public Menu getMenu(Control parent) {
        		return menu;
        	}
        	public Menu getMenu(Menu parent) {return null;}
        	public void dispose() {
        		menu.dispose();
        	}
        };
        Action button = new Action(Messages.AddEditPresentationDialog_FILTERS, IAction.AS_DROP_DOWN_MENU){
        	@Override
        	public IMenuCreator getMenuCreator() {
        		return creator;
        	}

        	@Override
        	public ImageDescriptor getImageDescriptor() {
        		return ImagePool.FILTER_ICON;
        	}
        };        
        fToolbarManager.add (button);
        ToolBar toolbar = fToolbarManager.createControl(filteredCombo);
        toolbar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        
        l = new Label(parent, SWT.NONE);
        attControls.add(l);
        l.setText(Messages.AddEditPresentationDialog_KIND_LABEL);
        data = new GridData();
        data.horizontalIndent = 21;
        l.setLayoutData(data);
        
        fAKindsCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 4);
        attControls.add(fAKindsCombo.getCombo());
        AspectEditorUtil.adaptCombo(fAKindsCombo.getCombo());
        fAKindsCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fAKindsCombo.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object o) {
                if (o instanceof String) {
                    return (String) o;
                } else if (o instanceof Kind) {
                    return ((Kind) o).getName();
                }
                return null;
            }
        });
        fAKindsCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                Object kind = fAKindsCombo.getValue();
                if (EditorPresentationAspectPart.NONE.equals(kind)) {
                    fAKind = null;
                }
                else {
                    fAKind = (Kind) kind;
                }
                updateConfigurationUI();
                validate();
            }
        });
        // Slot 0 holds NONE. This full list is replaced by the filtered one in
        // updateAttributeKindValueSet as soon as an attribute is selected.
        Object valueSet[] = new Object[fKinds.size() + 1];
        valueSet[0] = EditorPresentationAspectPart.NONE;
        for(int i = 1; i <= fKinds.size(); i++){
        	valueSet[i] = fKinds.get(i-1);
        }
        fAKindsCombo.setValueSet(valueSet);
        // The initial kind goes into the attribute kind combo only in attribute mode, and into the
        // kind combo only in non-attribute mode.
        if (fKind != null && fIsAttribute) {
            fAKindsCombo.setValue(fKind);
        }
        else {
            fAKindsCombo.setValue(EditorPresentationAspectPart.NONE);
        }
        
        // This must run after fAKindsCombo exists, because selecting the attribute triggers the
        // listener, which updates the attribute kind combo.
        updateAttributeValueSet();
        
        final Button kind = new Button(parent, SWT.RADIO);
        kind.setText(Messages.AddEditPresentationDialog_NON_ATTRIBUTE_BASED);
        kind.setSelection(!fIsAttribute);
        kind.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        kind.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				fIsAttribute = false;
				updateEnablement(attControls, kControls);
				updateConfigurationUI();
				validate();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
        
        l = new Label(parent, SWT.NONE);
        kControls.add(l);
        l.setText(Messages.AddEditPresentationDialog_KIND_LABEL);
        data = new GridData();
        data.horizontalIndent = 21;
        l.setLayoutData(data);
        
        fKindsCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 4);
        kControls.add(fKindsCombo.getCombo());
        AspectEditorUtil.adaptCombo(fKindsCombo.getCombo());
        fKindsCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fKindsCombo.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object o) {
                if (o instanceof String) {
                    return (String) o;
                } else if (o instanceof Kind) {
                    return ((Kind) o).getName();
                }
                return null;
            }
        });
        fKindsCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                Object kind = fKindsCombo.getValue();
                if (EditorPresentationAspectPart.NONE.equals(kind)) {
                    fKind = null;
                }
                else {
                    fKind = (Kind) kind;
                }
                updateConfigurationUI();
                validate();
            }
        });
        
        List<Kind> values = new ArrayList<Kind>();
        for(Kind k : fKinds){
        	// Kinds that need an attribute cannot be used in a non-attribute presentation, so they
        	// are left out here.
        	if(!PresentationsManager.needsAttribute(k.getId())){
        		values.add(k);
        	}
        }
        valueSet = new Object[values.size() + 1];
        valueSet[0] = EditorPresentationAspectPart.NONE;
        int j = 1;
        for(Kind k : values){
        	valueSet[j] = k;
        	j++;
        }
        fKindsCombo.setValueSet(valueSet);
        if (fKind != null && !fIsAttribute) {
            fKindsCombo.setValue(fKind);
        }
        else {
            fKindsCombo.setValue(EditorPresentationAspectPart.NONE);
        }
        
        // The kind controls start disabled; updateEnablement at the end of this method enables
        // them again when non-attribute mode is active.
        for(Control c : kControls)
        	c.setEnabled(false);
        
        Composite spacer = new Composite(parent, SWT.NONE);
        data = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
        data.heightHint = 10;
        spacer.setLayoutData(data);

        l = new Label(parent, SWT.NONE);
        l.setText(Messages.AddEditPresentationDialog_LABEL);
        final Text label = new Text(parent, SWT.BORDER);
        if (fLabel != null) {
            label.setText(fLabel);
        }
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        label.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Text is trimmed, so input made only of spaces becomes "" and the getters report
                // it as null.
                fLabel = label.getText().trim();
            }
        });
        
        l = new Label(parent, SWT.NONE);
        l.setText(Messages.AddEditPresentationDialog_DESCRIPTION);
        final Text description = new Text(parent, SWT.BORDER);
        if (fDescription != null) {
            description.setText(fDescription);
        }
        description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        description.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fDescription = description.getText().trim();
            }
        });
        
        l = new Label(parent, SWT.NONE);
        l.setText(Messages.AddEditPresentationDialog_ID);
        data = new GridData();
        l.setLayoutData(data);
        fIdField = new Text(parent, SWT.BORDER);
        if (fId != null) {
            fIdField.setText(fId);
        }
        fIdField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fIdField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fId = fIdField.getText().trim();
            }
        });
        
        
        fConfiguration = new Composite(parent, SWT.NONE);
        fConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        
        //listen for shell activation to resize the shell to its contents
        fConfiguration.getShell().addShellListener(new ShellAdapter() {
        	@Override
        	public void shellActivated(ShellEvent e) {
        		// Each activation packs the shell so it fits a configurationlet whose content may
        		// have changed size.
        		fConfiguration.getShell().pack(true);
        	}
		});
        
        updateConfigurationUI();
        
        updateEnablement(attControls, kControls);
    }
    
    /**
     * Sets the UI elements for the configuration UI
     */
    private void updateConfigurationUI() {
    	// This can be called by radio and combo listeners before the composite is created or after
    	// it is disposed.
    	if(fConfiguration == null || fConfiguration.isDisposed())
    		return;
    	
    	
    	// The previous configurationlet's controls are disposed before a new one is built, so only
    	// one is ever shown.
    	for(Control child : fConfiguration.getChildren())
    		child.dispose();
    	
    	//find fitting configurationlet
    	String kindId = null;
    	if(fIsAttribute)
    		kindId = fAKind != null ? fAKind.getId() : null;
    	else
    		kindId = fKind != null ? fKind.getId() : null;
    	// This always returns an instance, so the next calls never see null; an unknown or null
    	// kind gets the fallback.
    	fConfig = getConfigurationlet(kindId);
    	// fProperties is shared and not copied, so edits made by each configurationlet end up in
    	// the map that getProperties returns.
    	fConfig.configure(fProperties, fProcessProvider, fAttribute);
    	fConfig.createContent(fConfiguration);
    	fConfiguration.layout(true);
    	
    	//see comment in createUpperDialogPart()
    	if(fConfiguration.getShell().isVisible())
    		fConfiguration.getShell().pack(true);
    	fConfig.setupValidation(this);
	}

	private void updateAttributeValueSet() {
		List<Attribute> aValues = new ArrayList<Attribute>();
		List<Attribute> attributes;
		if(fShowAlreadyConfigured)
			attributes = fAllAttributes;
		else
			attributes = fNotAlreadyExistingAttributes;
		
		for(Attribute a : attributes){
        	// Attributes whose type has neither a possible kind nor a bound default presentation
        	// id are skipped, because no presentation could be configured for them.
        	if(PresentationsManager.getPossibleKinds(a.getAttributeType()).isEmpty() && AttributeTypePresentationIdBindingManager.getAttributeTypePresentationId(a.getAttributeType()) == null)
        		continue; //we can't have configured that attribute
        	// Archived custom attributes, meaning custom and not configured in the spec, are
        	// hidden unless the archived filter is on; built-in attributes always show.
        	if(fShowArchived || !a.isCustomAttribute() || a.isConfiguredInSpec())
        		aValues.add(a);
        }
		
		// Two extra slots: NONE goes first and the "new custom attribute" entry goes last, with
		// the filtered attributes in between.
		Object valueSet[] = new Object[aValues.size() + 2];
        valueSet[0] = EditorPresentationAspectPart.NONE;
        valueSet[valueSet.length-1]= Messages.AddEditPresentationDialog_NEW_CUSTOM_ATTRIBUTE;
        int i = 1;
        for(Attribute a : aValues){
        	valueSet[i] = a;
        	i++;
        }
        fAttributeCombo.setValueSet(valueSet);
        // The current attribute is selected again after the value set is replaced; if the filters
        // hid it, the combo may not be able to show it.
        if(fAttribute == null){
        	fAttributeCombo.setValue(EditorPresentationAspectPart.NONE);
        }
        else
        	fAttributeCombo.setValue(fAttribute);
	}
    
	/**
	 * Selects the controls to be enabled
	 * @param attControls those related to an attribute presentation
	 * @param kControls those related to a non-attribute presentation
	 */
	private void updateEnablement(List<Control> attControls, List<Control> kControls) {
		
		for (Control c : attControls)
			c.setEnabled(fIsAttribute);
		for (Control c : kControls)
			c.setEnabled(!fIsAttribute);
		// The attribute kind combo is rebuilt on entering attribute mode so it matches the current
		// attribute.
		if(fIsAttribute)
			updateAttributeKindValueSet();
	}

    private void updateAttributeKindValueSet() {
    	List<Kind> values = new ArrayList<Kind>();
    	if(fAttribute != null){
    		Map<String, KindAttributeDescriptor> kinds = PresentationsManager.getPossibleKinds(fAttribute.getAttributeType());
    		String defaultK = AttributeTypePresentationIdBindingManager.getAttributeTypePresentationId(fAttribute.getAttributeType());
    		Kind defaultKind = null;
    		Set<String> kindsSet = kinds.keySet();
    		for(Kind k : fKinds){
    			// Only kinds that are both allowed for this dialog and possible for the attribute
    			// type are offered, in the collator order of fKinds.
    			if(kindsSet.contains(k.getId())){
    				if(!kinds.get(k.getId()).isDeprecated())
    					values.add(k);
    				// The binding's default kind is remembered even when it is deprecated, but it
    				// only gets applied when the current value no longer fits.
    				if(defaultK != null && defaultK.equals(k.getId())){
    					defaultKind = k;
    				}
    			}
    		}
    		// The special "do not show" kind is always appended, so the value set is never empty
    		// once an attribute is chosen and the combo stays enabled.
    		values.add(new Kind("com.ibm.team.workitem.kind.special.doNotShow", PresentationsManager.getDisplayName("com.ibm.team.workitem.kind.special.doNotShow"))); //$NON-NLS-1$ //$NON-NLS-2$
    		fAKindsCombo.setValueSet(values.toArray(new Kind[values.size()]));
    		
    		// The check is inverted on purpose: the combo is touched only when its current value
    		// is no longer offered for the new attribute. A still-valid choice survives switching
    		// attributes.
    		if(!values.contains(fAKindsCombo.getValue())){ //don't overwrite with default kind if there is a value selected
    			Object val = fAKindsCombo.getValue();
    			// When the current value is NONE (a String, not a Kind) it is left as is, so no
    			// default kind is chosen for a fresh selection.
    			if(val instanceof Kind){
    				Kind kind = (Kind) val;
    				KindAttributeDescriptor desc = kinds.get(kind.getId());
    				// A deprecated kind is left selected even though it is not in the value set,
    				// so the validator can warn about it instead of silently replacing it.
    				if(desc == null || !desc.isDeprecated()){ // don't overwrite deprecated kinds
		    			if(defaultKind != null)
		    				fAKindsCombo.setValue(defaultKind);
		    			else
		    				fAKindsCombo.setValue(EditorPresentationAspectPart.NONE);
    				}
    			}
    		}
    		
    		fAKindsCombo.getCombo().setEnabled(!values.isEmpty());
    	}
    	else{
    		fAKindsCombo.getCombo().setEnabled(false);
    		fAKindsCombo.setValue(EditorPresentationAspectPart.NONE);
    	}
    	
	}
    
    
    @Override
    protected void createIconDialogPart(Composite parent) {
    	//Nothing to do
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
    	Control area = super.createDialogArea(parent);
    	// A new, empty dialog is not validated at first, so no error shows until the user acts.
    	if(fKind != null || fAttribute != null || fId != null)  //validate once the first time the dialog gets shown to get a valid message immediately
    		validate();
    	return area;
    }
    
    @Override
    public boolean close() {
    	// The toolbar manager is created here and not owned by the dialog's widgets, so it is
    	// disposed by hand before closing.
    	fToolbarManager.dispose(); //not automatically disposed
    	return super.close();
    }
    
    
    /**
     * A small class to hold a kind with a name for displaying it in the dialog and an id for representing it 
     */
    public static class Kind {
    	private String fId, fName;
		
    	
		public Kind(String id, String name) {
			super();
			fId = id;
			fName = name;
		}

		public String getId() {
			return fId;
		}

		public String getName() {
			return fName;
		}

		@Override
		public boolean equals(Object obj) {
			// The exact-class check keeps equals symmetric should subclasses exist.
			if(obj == null || obj.getClass() != getClass())
				return false;
			// Equality uses only the id, so kinds built separately, such as fKind and the sorted
			// entries, match in the combos.
			return fId.equals(((Kind) obj).fId);
		}

		@Override
		public int hashCode() {
			return fId.hashCode();
		}
    }
    
    /**
     * The ID for the configurationlet extension point
	 */
	private static final String CONFIGURATIONLET_EXTENSION_POINT_ID = "com.ibm.team.workitem.ide.ui.presentationConfigurationlet"; //$NON-NLS-1$

	/**
	 * The name of the class to be instantiated {@link IConfigurationElement#createExecutableExtension(String)} 
	 */
	private static final String CLASS = "class"; //$NON-NLS-1$
	

	/**
	 * @param kindId the id of the kind to get the configurationlet for, may be <code>null</code>
	 * @return the configurationlet to use for the given id - falls back to the fallback configurationlet otherwise 
	 */
	public static Configurationlet getConfigurationlet(String kindId) {
		if(kindId != null) {
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			IConfigurationElement elements[] = reg.getConfigurationElementsFor(CONFIGURATIONLET_EXTENSION_POINT_ID);
			try{
				for(IConfigurationElement element : elements) {
					// A matching element with no "kind" attribute throws a NullPointerException;
					// the catch logs it and falls back.
					if(element.getAttribute("kind").equals(kindId)) { //that's our one //$NON-NLS-1$
						return (Configurationlet) element.createExecutableExtension(CLASS);
					}
				}
			}catch(Exception e) { //configuring an extension can throw arbitrary exceptions
				WorkItemIDEUIPlugin.getDefault().log(e.getMessage(), e);
			}
		}
		return new FallbackConfigurationlet();
	}

}
