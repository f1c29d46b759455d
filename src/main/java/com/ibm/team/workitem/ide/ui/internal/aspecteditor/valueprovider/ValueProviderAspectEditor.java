/*
 * Edits the attribute customizations of a process configuration: default value providers, value
 * providers, value set providers, conditions and validators. init reads the aspect's configuration
 * element through ValueProviderManager into fConfiguration, a map from provider type to
 * Configuration list, which a tree shows with every provider type as a root. Selecting exactly one
 * entry fills the name and provider fields and swaps an aspectlet into the right-hand
 * configuration area. Add, rename and remove change the map directly and mark the editor dirty.
 * saveState writes the map back into the memento, and removing an entry that refers to a script
 * attachment can also delete that attachment from the process container working copy.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.attributeValueProviders.AttributeValueProviderDescriptor;
import com.ibm.team.workitem.common.internal.attributeValueProviders.AttributeValueProviderRegistry;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IDirtyStateTracker;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Aspect editor for attribute customizations: default value providers, value providers,
 * value set providers, conditions and validators, shown as a tree grouped by provider type.
 */
public class ValueProviderAspectEditor
        extends AbstractConfigurationDataAspectEditor
        implements IDirtyStateTracker, IProcessConfigurationDataProvider {
    
    /**
     * Localized label for each provider type, used by the tree and by the add dialog's type combo;
     * getDisplayName falls back to the type id for any type missing here.
     */
    public static final Map<ProviderType, String> DISPLAY_NAMES = new HashMap<ProviderType, String>();
    /**
     * Icon for each provider type; both label providers look a type up here and skip the image
     * when no entry exists.
     */
    public static final Map<ProviderType, ImageDescriptor> ICONS = new HashMap<ProviderType, ImageDescriptor>();
    /**
     * All ProviderType constants in declaration order; the tree shows its roots in this order,
     * while the add dialog sorts its own copy by display name.
     */
    private static final List<ProviderType> PROVIDERS = Arrays.asList(ProviderType.values());
    
    static {
        // Filled once when the class loads, for the five provider types this editor knows how to
        // label.
        DISPLAY_NAMES.put(ProviderType.DEFAULT_VALUE_PROVIDER, Messages.ValueProviderAspectEditor_DEFAULT_VALUE_PROVIDER);
        DISPLAY_NAMES.put(ProviderType.VALUE_PROVIDER, Messages.ValueProviderAspectEditor_VALUE_PROVIDER);
        DISPLAY_NAMES.put(ProviderType.VALUE_SET_PROVIDER, Messages.ValueProviderAspectEditor_VALUESET_PROVIDER);
        DISPLAY_NAMES.put(ProviderType.CONDITION, Messages.ValueProviderAspectEditor_CONDITIONS);
        DISPLAY_NAMES.put(ProviderType.VALIDATOR, Messages.ValueProviderAspectEditor_VALIDATION_RULE);
        
        ICONS.put(ProviderType.DEFAULT_VALUE_PROVIDER, ImagePool.DEFAULT_VALUE_PROVIDER_ICON);
        ICONS.put(ProviderType.VALUE_PROVIDER, ImagePool.VALUE_PROVIDER_ICON);
        ICONS.put(ProviderType.VALUE_SET_PROVIDER, ImagePool.VALUE_SET_PROVIDER_ICON);
        ICONS.put(ProviderType.CONDITION, ImagePool.CONDITION_ICON);
        ICONS.put(ProviderType.VALIDATOR, ImagePool.VALIDATOR_ICON);
    }
    
    /**
     * Written into the memento as its "id" attribute by saveState.
     */
    private final String fConfigurationDataId;
    /**
     * Working model: configurations grouped by provider type, keyed by the type whose id equals
     * each configuration's element name. A type with no entries may have no list at all, so add
     * creates lists on demand. init replaces the whole map, which the tree still shows because its
     * content provider reads this field rather than the viewer input.
     */
    private Map<ProviderType, List<Configuration>> fConfiguration;
    /**
     * Owns every image made for the tree and for the add dialog, so disposing it in dispose
     * releases them together.
     */
    private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    /**
     * Provider descriptors from the registry; used to name a configuration's provider and to fill
     * the add dialog's provider combo.
     */
    private Collection<AttributeValueProviderDescriptor> fAvailableProviders;
    private Text fProviderTypeLabel;
    private Text fProviderNameField;
    private TreeViewer fTree;
    /**
     * Set only while exactly one Configuration is selected; null for no selection, several items
     * or a provider-type root. The detail fields and the aspectlet area follow it.
     */
    private Configuration fSingleSelectedConfiguration;
    private Composite fConfigurationContent;
    /**
     * The aspectlet editing the selected configuration; it must be synced before disposal so its
     * pending edits reach the Configuration.
     */
    private ValueProviderAspectlet fCurrentAspectlet;

    /**
     * Create an instance of the ProcessAspectEditor
     * @param dataId the id of the configuration data
     */
    public ValueProviderAspectEditor(String dataId) {
        fConfigurationDataId = dataId;
    }
        
    /**
     * Builds two columns: on the left the tree with Add and Remove buttons, on the right a details
     * section and a configuration section. Tree selection changes drive updateSummary and
     * updateConfigurationContent, so both right-hand sections always reflect the current
     * selection.
     */
    public void createControl(Composite  parent, final FormToolkit toolkit) {
        Composite leftNav = toolkit.createComposite(parent, SWT.NONE);
        parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        
        leftNav.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, true));
        leftNav.setLayout(GridLayoutFactory.fillDefaults().create());

        fTree = new TreeViewer(leftNav);
        toolkit.adapt(fTree.getTree(), false, false);
        GridData data = new GridData(GridData.FILL, GridData.FILL, false, true);
        // Fixed width hint for the tree, which does not grab extra horizontal space; the
        // right-hand column takes the rest.
        data.widthHint = 250;
        fTree.getTree().setLayoutData(data);
        fTree.setContentProvider(new ITreeContentProvider() {
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
            public void dispose() { }
            // Ignores the input and always returns every provider type, so each type appears as a
            // root even when it has no configurations.
            public Object[] getElements(Object inputElement) { return PROVIDERS.toArray(); }
            // Answers by computing the children, so a type root shows an expander only when its
            // list in fConfiguration is non-empty.
            public boolean hasChildren(Object element) { if (getChildren(element).length > 0) return true; return false; }
            public Object getParent(Object element) {
                if (element instanceof Configuration) {
                    // Maps a configuration back to its type through its element name, the same key
                    // add uses when it creates the element.
                    return ProviderType.fromId(((Configuration)element).getElementName());
                }
                return null;
            }
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof ProviderType) {
                    // Reads the field rather than the viewer input, so fConfiguration must be set
                    // by init before the tree asks for children.
                    List<Configuration> list = fConfiguration.get(parentElement);
                    if (list != null) {
                        return list.toArray();
                    }
                }
                return new Object[0];
            }
        });
        fTree.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                // Configurations show their own label; type roots show their display name.
                if (element instanceof IConfiguration) {
                    return ((IConfiguration)element).getLabel();
                }
                else
                if (element instanceof ProviderType) {
                    return getDisplayName((ProviderType)element);
                }
                return null;
            }
            public org.eclipse.swt.graphics.Image getImage(Object element) {
                if (element instanceof IConfiguration) {
                    // A configuration without an icon URL falls through to the base label
                    // provider's image.
                    URL iconURL = ((IConfiguration) element).getIconURL();
                    if (iconURL != null) {
                        ImageDescriptor image = WorkItemUI.getImageDescriptor(iconURL);
                        return JazzResources.getImageWithDefault(fResourceManager, image);
                    }
                }
                if (element instanceof ProviderType) {
                    ImageDescriptor imageDescriptor = ICONS.get(element);
                    if (imageDescriptor != null)
                        return JazzResources.getImageWithDefault(fResourceManager, imageDescriptor);
                }
                return super.getImage(element);
            };
        });
        // Gives the tree control as a whole an accessible name; items keep their own text.
        fTree.getTree().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                if(e.childID == ACC.CHILDID_SELF){
                    e.result = Messages.ValueProviderAspectEditor_ATTRIBUTE_CUSTOMIZATIONS_TREE;
                }
            }
        });
        fTree.setInput(fConfiguration);
        // Four levels is more than the two-level tree needs, so roots open fully when the input is
        // set.
        fTree.setAutoExpandLevel(4);
        
        Composite buttons = toolkit.createComposite(leftNav);
        buttons.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
        buttons.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).create());
        Button add = toolkit.createButton(buttons, Messages.ValueProviderAspectEditor_ADD, SWT.FLAT);
        add.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
        add.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
               add();
            }
        });
        final Button remove = toolkit.createButton(buttons, Messages.ValueProviderAspectEditor_REMOVE, SWT.FLAT);
        remove.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
        // Starts disabled because nothing is selected yet; the selection listener below turns it
        // on.
        remove.setEnabled(false);
        remove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                remove();
            }
        });
        fTree.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) fTree.getSelection();
                boolean removeEnabled = false;
                // Enabled as soon as any selected item is a configuration; type roots in a mixed
                // selection are simply skipped later by remove.
                for (Object o : selection.toList()) {
                    if (o instanceof Configuration) {
                        removeEnabled = true;
                        break;
                    }
                }
                remove.setEnabled(removeEnabled);
                
                // Only a single configuration gets a detail view; every other selection clears it.
                if (selection.size() == 1 && (selection.getFirstElement() instanceof Configuration)) {
                    fSingleSelectedConfiguration = (Configuration) selection.getFirstElement();
                }
                else {
                    fSingleSelectedConfiguration = null;
                }
                
                // The summary is refreshed first, then the old aspectlet is synced and replaced
                // for the new selection.
                updateSummary();
                updateConfigurationContent(fConfigurationContent, toolkit);
            }
        });
        createContextMenu(fTree);

        //right side, detail section
        Composite rightContent = toolkit.createComposite(parent, SWT.NONE);
        // The minimum size keeps the detail area usable when the editor is small.
        GridDataFactory.fillDefaults().grab(true, true).minSize(600, 400).applyTo(rightContent);
        GridLayoutFactory.fillDefaults().extendedMargins(5, 0, 0, 0).spacing(0, 10).applyTo(rightContent);

        //detail section
        Section detailSection = toolkit.createSection(rightContent, Section.TITLE_BAR);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(detailSection);
        Composite detailSectionClient = toolkit.createComposite(detailSection);
        detailSection.setClient(detailSectionClient);
        detailSection.setText(Messages.ValueProviderAspectEditor_DETAILS);
        createDetailSection(detailSectionClient, toolkit);
                
        //configuration (or provider) section
        Section configurationSection = toolkit.createSection(rightContent, Section.TITLE_BAR);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(configurationSection);
        fConfigurationContent = toolkit.createComposite(configurationSection, SWT.NONE);
        configurationSection.setClient(fConfigurationContent);
        configurationSection.setText(Messages.ValueProviderAspectEditor_CONFIGURATION);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fConfigurationContent);
        // At creation nothing is selected, so this only clears the empty composite.
        updateConfigurationContent(fConfigurationContent, toolkit);
    }
  
    /**
     * Lays out the details area as a two-column grid of label and field pairs, then fills it.
     */
    private void createDetailSection(Composite summary, FormToolkit toolkit) {
        summary.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        summary.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        
        fillSummary(summary, toolkit);
    }
    
    /**
     * Preselects a type for the dialog: the selected root itself, or the type of the selected
     * configuration; with no selection the dialog starts at its none entry.
     */
    private void add() {
        ProviderType category = null;
        if (!fTree.getSelection().isEmpty()) {
            Object sel = ((IStructuredSelection)fTree.getSelection()).getFirstElement();
            if (sel instanceof ProviderType) {
                category = (ProviderType)sel;
            }
            else if (sel instanceof Configuration) {
                category = ProviderType.fromId(((Configuration)sel).getElementName());
            }
        }
        
        // Icon URL and prefix provider are passed as null; the dialog adds no icon part.
        AddProviderDialog d = new AddProviderDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                Messages.ValueProviderAspectEditor_ADD_PROVIDER, null, null, category, fAvailableProviders, fResourceManager);
        
        if (d.open() != Window.OK) {
            return;
        }
            
        // The user may have changed the type in the dialog, so the dialog's type, not the
        // preselection, decides where the entry goes.
        category = d.getProviderType();
        List<Configuration> list = fConfiguration.get(category);
        // A type with no entries yet has no list, so one is created and stored before adding.
        if (list == null) {
            list = new ArrayList<>();
            fConfiguration.put(category, list);
        }
        // The element name is the type id, which getParent, getChildren and the aspectlet lookup
        // rely on to map the entry back to its type.
        ProcessConfigurationElement element = new ProcessConfigurationElement(null, null, category.getId(), null);
        // Unique id built from a fixed prefix, the type's string form and a freshly generated
        // UUID, so two entries with the same name still differ.
        String id = "com.ibm.team.workitem.valueproviders."+category+"."+UUID.generate().getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
        element.modifyAttribute("id", id); //$NON-NLS-1$
        element.modifyAttribute("name", d.getName()); //$NON-NLS-1$
        element.modifyAttribute("providerId", d.getProviderId()); //$NON-NLS-1$
        
        Configuration configuration = new Configuration(element);
        
        list.add(configuration);
        setDirty();    
        fTree.add(category, configuration);
        // Selecting and revealing the new entry fires the selection listener, which shows its
        // details and aspectlet at once.
        fTree.setSelection(new StructuredSelection(configuration), true);
    }
       
    /**
     * Removes every selected configuration; type roots in the selection are ignored. An entry
     * whose script child names an existing attachment first gets a three-way question, and
     * cancelling it skips only that entry while the loop goes on.
     */
    private void remove() {
        ProviderType type = null;        
       
        for (Object o : ((IStructuredSelection)fTree.getSelection()).toList()) {
            if (o instanceof Configuration) {
                Configuration configuration = (Configuration)o;
                type = ProviderType.fromId(configuration.getElementName());
                IProcessAttachmentHandle attachmentToDelete = findProcessAttachment(configuration);
                String attachmentPath = getProcessAttachmentPath(attachmentToDelete);
                boolean cancel = false;
                if (attachmentToDelete != null && attachmentPath != null) {
                    MessageDialog md = new MessageDialog(fTree.getTree().getShell(),
                            Messages.ValueProviderAspectEditor_REMOVE_DIALOG_TITLE,
                            null, NLS.bind(Messages.ValueProviderAspectEditor_REMOVE_DIALOG_MESSAGE, attachmentPath), MessageDialog.QUESTION_WITH_CANCEL,
                        new String[] { Messages.ValueProviderAspectEditor_REMOVE_DIALOG_REMOVE_LABEL,
                        Messages.ValueProviderAspectEditor_REMOVE_DIALOG_REMOVE_AND_DELETE_LABEL,
                        IDialogConstants.CANCEL_LABEL },
                        0);
                    
                    // The result is the pressed button index: 0 removes only the entry, 1 also
                    // deletes the attachment, and the cancel button or any other result keeps the
                    // entry.
                    switch (md.open()) {
                    case 0: // keep the script in the process attachment folder
                        break;
                    case 1: // also delete the script attachment
                        deleteProcessAttachment(attachmentToDelete);
                        break;
                    default: // including CANCEL:
                        cancel = true;
                        break;
                    }
                }
                if (!cancel) {
                    // The list for this type exists because the entry was shown under it in the
                    // tree.
                    fConfiguration.get(type).remove(configuration);
                    setDirty();
                    fTree.remove(configuration);
                }
            }
        }
            
        // type stays null only when the selection held no configuration, so the tree is just
        // refreshed; otherwise the root of the last configuration processed is selected, even if
        // that one was cancelled.
        if (type == null) {
            fTree.refresh();
        }
        else {
            fTree.setSelection(new StructuredSelection(type), true);
        }
    }
    
    /**
     * Rebuilds the popup on each showing from the current selection. Empty selection or one type
     * root offers Add; one configuration offers a remove action; several items offer a remove
     * action if any of them is a configuration. Both remove actions run remove, which asks per
     * entry about its attachment.
     */
    private void createContextMenu(final Viewer viewer) {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // Clears the previous items before each showing so actions never pile up across
        // selections.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                IStructuredSelection selection = (IStructuredSelection) fTree.getSelection();
                Action remove = new Action(Messages.ValueProviderAspectEditor_REMOVE_ACTION_LABEL) {
                    @Override
                    public void run() {
                        remove();
                    }
                };
                Action removeWithScript = new Action(Messages.ValueProviderAspectEditor_REMOVE_WITH_SCRIPT_ACTION_LABEL) {
                  @Override
                  public void run() {
                      remove();
                  }
                };
                Action add = new Action(Messages.ValueProviderAspectEditor_ADD_ACTION_LABEL) {
                    @Override
                    public void run() {
                        add();
                    }
                };
                if (selection.isEmpty()) {
                    manager.add(add);                            
                }
                else {
                    if (selection.size() == 1) {
                        if (selection.getFirstElement() instanceof Configuration) {
                            if(findProcessAttachment((Configuration)selection.getFirstElement()) != null) {
                                manager.add(removeWithScript);
                            }
                            else {
                                manager.add(remove);
                            }
                        }
                        else if (selection.getFirstElement() instanceof ProviderType) {
                            manager.add(add);
                        }
                    }
                    else {
                        // The script-labelled remove is offered only when every selected
                        // configuration has a matching attachment; the first one without an
                        // attachment ends the scan.
                        boolean removeEnabled = false;
                        boolean removeHasScript = true;
                        for (Object o : selection.toList()) {
                            if (o instanceof Configuration) {
                                removeEnabled = true;
                                if (findProcessAttachment((Configuration)o) == null) {
                                    removeHasScript = false;
                                    break;
                                }
                            }
                        }
                        if (removeEnabled) {
                            if (removeHasScript)
                                manager.add(removeWithScript);
                            else
                                manager.add(remove);
                        }
                    }
                }                    
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
    }
    
    /**
     * Syncs the current aspectlet so edits in its widgets are written into its configuration
     * before those widgets go away, then disposes it and any leftover children of the
     * configuration area.
     */
    private void updateConfigurationContent(Composite parent, FormToolkit toolkit) {
        if (fCurrentAspectlet != null) {
            fCurrentAspectlet.sync();
            fCurrentAspectlet.dispose();
            fCurrentAspectlet = null;
        }
        for (Control c : fConfigurationContent.getChildren()) {
            c.dispose();
        }

        if (fSingleSelectedConfiguration != null) {
            String providerId = fSingleSelectedConfiguration.getString("providerId");
            // The aspectlet is chosen by both the provider id and the element name, so the same
            // provider id under another type can get a different editor.
            fCurrentAspectlet = ValueProviderManager.findAspectlet(providerId, fSingleSelectedConfiguration.getElementName());
            fCurrentAspectlet.configure(this, fConfiguration);
            fCurrentAspectlet.createContent(parent, toolkit);
            // Laid out after the content is built and before the input is set.
            parent.layout(true);
            fCurrentAspectlet.setInput(fSingleSelectedConfiguration, 
                    getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem());
        }
    }
    
    /**
     * Lets code holding this editor read other configuration data by id through the editor site.
     */
    public ModelElement getConfigurationData(String dataId) {
        return getSite().getConfigurationData(dataId);
    }
    
    /**
     * Clears and disables the name field when no single configuration is selected. Setting the
     * text fires the name field's modify listener, which returns at once with no selection and
     * otherwise sees the entry's current label.
     */
    private void updateSummary() {
        fProviderNameField.setText(fSingleSelectedConfiguration == null ? "" : fSingleSelectedConfiguration.getLabel()); //$NON-NLS-1$
        fProviderNameField.setEnabled(fSingleSelectedConfiguration != null);
        
        fProviderTypeLabel.setText(fSingleSelectedConfiguration == null ? "" : getProviderTypeName(fSingleSelectedConfiguration)); //$NON-NLS-1$
    }

    /**
     * A descriptor matches only when both its id and its element name match the configuration, so
     * a descriptor with the same id under another type is skipped; with no match the raw provider
     * id is shown instead.
     */
    private String getProviderTypeName(Configuration configuration) {
        String providerId = configuration.getString("providerId");
        for (AttributeValueProviderDescriptor desc : fAvailableProviders) {
            if (providerId.equals(desc.getId()) && desc.getElementName().equals(configuration.getElementName())) {
                return desc.getName();
            }
        }
        return providerId;
    }
    
    private void fillSummary(Composite parent, FormToolkit toolkit) {
        
        //name
        Label label = toolkit.createLabel(parent, Messages.ValueProviderAspectEditor_NAME, SWT.NONE);
        label.setLayoutData(new GridData());
        
        fProviderNameField = toolkit.createText(parent, "", SWT.BORDER); //$NON-NLS-1$
        fProviderNameField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fProviderNameField.setEnabled(false);
        // Renames the selected configuration as the user types: the text is trimmed, a blank name
        // is reverted to the current label so the name can never be emptied, and a changed name is
        // stored in the "name" attribute, marks the editor dirty and refreshes that tree item.
        // Typing "  Foo " stores "Foo".
        fProviderNameField.addModifyListener(new ModifyListener() {
          public void modifyText(ModifyEvent e) {
              if (fSingleSelectedConfiguration == null) {
                  return;
              }
              String name = fProviderNameField.getText().trim();
              if (name == null || "".equals(name.trim())) //$NON-NLS-1$
              {
                fProviderNameField.setText(fSingleSelectedConfiguration.getLabel());
              }
              else if (!name.equals(fSingleSelectedConfiguration.getLabel()))
              {
                  fSingleSelectedConfiguration.setString("name", name); //$NON-NLS-1$
                  setDirty();
                  fTree.refresh(fSingleSelectedConfiguration);
              }
          }
        });
        
        label = toolkit.createLabel(parent, Messages.ValueProviderAspectEditor_PROVIDER, SWT.NONE);
        label.setLayoutData(new GridData());
        
        // Read-only text that shows the provider's display name from getProviderTypeName.
        fProviderTypeLabel = toolkit.createText(parent, "", SWT.READ_ONLY); //$NON-NLS-1$
        fProviderTypeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    }
    
    /**
     * A type missing from DISPLAY_NAMES is shown by its id instead of a blank label.
     */
    static String getDisplayName(ProviderType input) {
        String name = DISPLAY_NAMES.get(input);
        return name != null ? name : input.getId();
    }
    
    /**
     * The framework passes site and aspect; the model is then read from the aspect.
     */
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        super.init(site, inputAspect);
        init();
    }

    /**
     * Reloads the model and the provider list. The first call comes before createControl when
     * fTree is still null, so the tree is refreshed only when it exists and is not disposed.
     */
    private void init() {
        fConfiguration = ValueProviderManager.readConfiguration(getAspect().getConfigurationElement());
        fAvailableProviders = findAvailableProviders();
        if (fTree != null && !fTree.getTree().isDisposed()) {
            fTree.refresh();
        }
    }

    /**
     * Collects the registry's descriptors into a HashSet, which drops duplicates by equals and
     * keeps no order; the provider combo sorts its items itself.
     */
    private Collection<AttributeValueProviderDescriptor> findAvailableProviders() {
        Set<AttributeValueProviderDescriptor> providers = new HashSet<AttributeValueProviderDescriptor>();
        providers.addAll(AttributeValueProviderRegistry.getInstance().getDescriptors());
        return providers;
    }
    
    /**
     * Discards all unsaved edits by re-reading the aspect's configuration, then clears the dirty
     * flag.
     */
    public void revert() {
        init();
        setDirty(false);
    }
    
    /**
     * Disposing the resource manager releases every image it created; the field is nulled so a
     * second call skips it. The aspectlet is synced before disposal, as in
     * updateConfigurationContent.
     */
    public void dispose() {
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }

        if (fCurrentAspectlet != null) {
            fCurrentAspectlet.sync();
            fCurrentAspectlet.dispose();
            fCurrentAspectlet = null;
        }
    }
    
    public boolean needsApplyAndRevertButtons() {
        return false;
    }
            
    /**
     * @see AbstractConfigurationDataAspectEditor#saveState(IMemento)
     */
    protected boolean saveState(IMemento memento) {        
        // Pending edits in the aspectlet's widgets must reach the model before the map is written.
        if (fCurrentAspectlet != null) {
            fCurrentAspectlet.sync();
        }
        // The memento gets the data id and, when the aspect has one, its schema namespace as
        // "xmlns", followed by the serialized map.
        memento.putString("id", fConfigurationDataId); //$NON-NLS-1$
        String namespace = getAspect().getSchemaNamespaceURI();
        if (namespace != null) {
            memento.putString("xmlns", namespace); //$NON-NLS-1$
        }
          ValueProviderManager.writeConfiguration(memento, fConfiguration);
        return true;                
    }

    /**
     * Dialog that collects a name, a provider type and a provider id for a new configuration; add
     * reads them through the getters after OK.
     */
    static class AddProviderDialog extends ProcessAttachmentIconSelectionDialog {

        /**
         * Placeholder strings for the no-selection rows; the listeners tell them apart from real
         * entries by type, since only ProviderType and descriptor values count.
         */
        private static final String NONE_CATEGORY = Messages.ValueProviderAspectEditor_NONE_CATEGORY;
        private static final String NONE_PROVIDER = Messages.ValueProviderAspectEditor_NONE_PROVIDER;
        /**
         * These three fields are updated by the widget listeners and checked by the validator on
         * each change.
         */
        ProviderType fProviderType;
        String fName;
        String fProviderId;
        DecoratedCombo fProviderCombo;
        private Collection<AttributeValueProviderDescriptor> fProviders;
        ResourceManager fResourceManager;

        protected AddProviderDialog(Shell parentShell, String title, String iconUrl, IPrefixProvider prefixProvider,
                ProviderType providerType, Collection<AttributeValueProviderDescriptor> availableProviders, ResourceManager resourceManager)
        {
            super(parentShell, title, iconUrl, prefixProvider, resourceManager);
            fProviderType = providerType;
            fProviders = availableProviders;
            fResourceManager = resourceManager;
            // Checks run in order and the first failure is reported: blank name, name longer than
            // 250, no type, no provider. With an empty name and no type, only the empty-name error
            // is shown.
            setValidator(new IDialogValidator() {

                public IStatus isValid() {
                    if (fName == null || "".equals(fName.trim())) //$NON-NLS-1$
                    {
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.ValueProviderAspectEditor_EMPTY_NAME); //$NON-NLS-1$
                    }
                    if (!AspectEditorUtil.isValidLength(fName, 250))
                    {
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.ValueProviderAspectEditor_NAME_TOO_LONG, Integer.valueOf(250))); //$NON-NLS-1$
                    }
                    if (fProviderType == null) {
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.ValueProviderAspectEditor_NO_PROVIDER_TYPE); //$NON-NLS-1$
                    }
                    if (fProviderId == null) {
                        return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.ValueProviderAspectEditor_NO_PROVIDER); //$NON-NLS-1$
                    }
                    
                    return Status.OK_STATUS;
                }
                
            });
        }
        
        public String getName() {
            return fName;
        }
        
        public ProviderType getProviderType() {
            return fProviderType;
        }

        public String getProviderId() {
            return fProviderId;
        }
        
        /**
         * Builds the name field, the provider type combo and the provider combo; changing the type
         * repopulates the provider combo, and every change re-validates.
         */
        @SuppressWarnings("synthetic-access")
        @Override
        protected void createUpperDialogPart(Composite parent) {
            
            Label label = new Label(parent, SWT.NONE);
            label.setText(Messages.ValueProviderAspectEditor_NAME);
            label.setLayoutData(new GridData());
            
            final Text nameField = new Text(parent, SWT.BORDER);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
            data.horizontalIndent = 23;
            nameField.setLayoutData(data);
            nameField.addModifyListener(new ModifyListener() {
              public void modifyText(ModifyEvent e) {
                // The name is stored trimmed, so a name of only spaces counts as blank for the
                // validator.
                fName = nameField.getText().trim();
                validate();
              }    
            });
            
            label = new Label(parent, SWT.NONE);
            label.setText(Messages.ValueProviderAspectEditor_PROVIDER_TYPE);
            label.setLayoutData(new GridData());
                        
            final DecoratedCombo categoryCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
            categoryCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            
            categoryCombo.setLabelProvider(new LabelProvider() {
               public String getText(Object element) {
                   if (element instanceof ProviderType) {
                       return getDisplayName((ProviderType)element);
                   }
                   else if (element instanceof String) {
                       return (String)element;
                   }
                   return null;
               } 
               public Image getImage(Object element) {
                   
                   if (element instanceof ProviderType) {
                       ImageDescriptor imageDescriptor = ICONS.get(element);
                       if (imageDescriptor != null) {
                           return JazzResources.getImageWithDefault(fResourceManager, imageDescriptor);
                       }
                   }
                   
                   return null;
               }
            });
            
            // Types are sorted by display name with a locale-aware collator, then the none entry
            // is put first.
            List<Object> valueSet = new ArrayList<Object>(PROVIDERS);
            final Collator collator = Collator.getInstance();
            Collections.sort(valueSet, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return collator.compare(getDisplayName((ProviderType)o1), getDisplayName((ProviderType)o2));
                }
            });
            valueSet.add(0, NONE_CATEGORY);
            categoryCombo.setValueSet(valueSet.toArray());
            
            // Starts at the type preselected by add, or at the none entry when there is none.
            Object value = fProviderType;
            if (value == null) {
                value = NONE_CATEGORY;
            }
            categoryCombo.setValue(value);

            categoryCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    Object category = categoryCombo.getValue();
                    if (category instanceof ProviderType) {
                        // Picking the type that is already set leaves the provider combo as it is;
                        // any other type rebuilds it.
                        if (fProviderType != category) {
                            fProviderType = (ProviderType)category;
                            updateProviderSelection();
                        }
                    }
                    else {
                        // Choosing the none entry clears the type and leaves the provider combo
                        // disabled.
                        fProviderType = null;
                        updateProviderSelection();
                    }
                    validate();
                }                
            });
            
            label = new Label(parent, SWT.NONE);
            label.setText(Messages.ValueProviderAspectEditor_PROVIDER);
            label.setLayoutData(new GridData());
            
            fProviderCombo = new DecoratedCombo(parent, SWT.READ_ONLY, 1);
            fProviderCombo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            fProviderCombo.setLabelProvider(new LabelProvider() {
                public String getText(Object element) {
                    if (element instanceof String) {                        
                        return (String) element;
                    }
                    else if (element instanceof AttributeValueProviderDescriptor) {
                        return ((AttributeValueProviderDescriptor) element).getName();
                    }
                    return null;
                }
                
                @Override
                public Image getImage(Object element) {
                    if (element instanceof AttributeValueProviderDescriptor) {
                        AttributeValueProviderDescriptor descriptor = (AttributeValueProviderDescriptor) element;
                        ImageDescriptor image = WorkItemUI.getImageDescriptor(descriptor.getIconURL());
                        return JazzResources.getImageWithDefault(fResourceManager, image);
                    }
                    return super.getImage(element);
                }
            });
            
            // the "none" entry sorts first, descriptors by name
            fProviderCombo.setSorter(new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Any non-descriptor sorts before the other item; the value set holds only one
                    // such entry, the none placeholder, so two non-descriptors are never compared.
                    if (!(o1 instanceof AttributeValueProviderDescriptor)) {
                        return -1;
                    }
                    if (!(o2 instanceof AttributeValueProviderDescriptor)) {
                        return 1;
                    }
                    return collator.compare(((AttributeValueProviderDescriptor) o1).getName(),
                            ((AttributeValueProviderDescriptor) o2).getName());
                }
            });
            
            fProviderCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    // The none entry yields a null provider id, which the validator rejects.
                    Object value = fProviderCombo.getValue();
                    if (value instanceof AttributeValueProviderDescriptor) {
                        fProviderId = ((AttributeValueProviderDescriptor)value).getId();
                    }
                    else {
                        fProviderId = null;
                    }
                    validate();
                }                
            });
            // Runs once after both combos exist, so the provider combo matches the preselected
            // type from the start.
            updateProviderSelection();
        }

        /**
         * With a type set, offers the none entry plus each descriptor whose element name equals
         * the type id and that requires configuration, and resets the choice to none; without a
         * type only the disabled none entry remains. For example, with the validator type chosen,
         * only validator descriptors that need configuration appear.
         */
        final void updateProviderSelection() {
            if (fProviderType != null) {
                Set<Object> valueSet = new HashSet<Object>();
                valueSet.add(NONE_PROVIDER);
                
                for (AttributeValueProviderDescriptor desc : fProviders) {
                    if (fProviderType.getId().equals(desc.getElementName()))
                        if (desc.requiresConfiguration())
                            valueSet.add(desc);
                }
                fProviderCombo.setValueSet(valueSet.toArray());
                fProviderCombo.setValue(NONE_PROVIDER);
                fProviderCombo.getCombo().setEnabled(true);
            }
            else {
                fProviderCombo.setValueSet(new Object[] { NONE_PROVIDER });
                fProviderCombo.setValue(NONE_PROVIDER);
                fProviderCombo.getCombo().setEnabled(false);
            }
        }
        
        /**
         * Adds nothing to the dialog's icon part.
         */
        @Override
        protected void createIconDialogPart(Composite parent) {
        }
    }

    /**
     * Exposes the edited aspect to callers that hold this editor.
     */
    public ProcessAspect getProcessAspect() {
        return getAspect();
    }
    
    /**
     * Walks from the aspect to the process container working copy and on to its process item,
     * returning null if either step is missing.
     */
    public IProcessItemHandle getProcessItem() {
        ProcessAspect aspect = getAspect();
        if (aspect != null) {
            IProcessContainerWorkingCopy processContainer = aspect.getProcessContainerWorkingCopy();
            if (processContainer != null) {
                return processContainer.getUnderlyingProcessItem();
            }
        }
        return null;
    }
    
    /**
     * Reads the "path" of the configuration's "script" child and looks for an attachment with that
     * path in the container's attachments. Returns null when there is no script child, no path, no
     * attachments or the attachments working copy is disposed.
     */
    private IProcessAttachmentHandle findProcessAttachment(Configuration configuration) {
        Configuration scriptCfg = null;
        String attachmentPath = null;
        IProcessAttachmentHandle result = null;
        IProcessAttachmentsWorkingCopy processAttachments = null;
        
        scriptCfg = configuration.getChild("script");
        if (scriptCfg != null) {
            attachmentPath = scriptCfg.getString("path");
        }
        if(attachmentPath != null) {
            processAttachments = getAspect().getProcessContainerWorkingCopy().getProcessAttachments();
        }
        if (processAttachments != null && !processAttachments.isDisposed()) {
            for (IProcessAttachmentHandle handle : processAttachments.getAttachments()) {
                 // The scan does not stop at a match, so if several attachments share the path the
                 // last one wins.
                 if(attachmentPath.equals(processAttachments.getPath(handle))) {
                     result = handle;
                 }
            }
        }
        
        return result;
    }
    
    /**
     * Deletes only from a live attachments working copy; a null handle or a disposed copy does
     * nothing.
     */
    private void deleteProcessAttachment(IProcessAttachmentHandle handle) {
        IProcessAttachmentsWorkingCopy processAttachments = getAspect().getProcessContainerWorkingCopy().getProcessAttachments();
        if(handle != null && processAttachments != null && !processAttachments.isDisposed()) {
            processAttachments.deleteAttachment(handle);
        }
    }
    
    /**
     * Gives the attachment's path, or null for a null handle or a missing or disposed attachments
     * working copy; remove asks the user only when this is non-null.
     */
    private String getProcessAttachmentPath(IProcessAttachmentHandle handle) {
        IProcessAttachmentsWorkingCopy processAttachments = getAspect().getProcessContainerWorkingCopy().getProcessAttachments();
        if(handle != null && processAttachments != null && !processAttachments.isDisposed()) {
            return processAttachments.getPath(handle);
        }
        return null;
    }
}
