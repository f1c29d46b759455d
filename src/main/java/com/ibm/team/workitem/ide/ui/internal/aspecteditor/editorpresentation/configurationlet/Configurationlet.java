/*
 * Provides an abstract base for the option panels of one presentation attribute: a subclass builds
 * its controls in createContent using the protected helpers. Each helper adds a label and an input
 * control, reads the control's start value from the shared property map, and writes user changes
 * straight back to that map from its listeners. configure must run first, because every helper
 * reads fProperties and the map is unset until then. Each helper that binds a key also registers
 * it as managed. createPropertiesViewer lists only the entries whose keys are not managed, so the
 * table offers free key/value editing for everything else. Validation hooks default to an OK
 * status and to doing nothing.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.configurationlet;

import com.ibm.icu.text.Collator;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.links.LinkTypes;
import com.ibm.team.process.internal.ide.ui.editors.ProjectLinkListLabelProvider;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.IPrefixProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.AddEditPresentationDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.EditorPresentation;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.editorpresentation.KeyValuePairDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.IProcessConfigurationDataProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WorkflowManager;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.links.LinkTypeFilter;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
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
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.Widget;

public abstract class Configurationlet
{
    /**
     * These two strings serve three roles: the headers of the generic properties table, the column
     * property ids that the cell modifier compares against, and the placeholder key and value that
     * the Add button inserts.
     */
    private static final String KEY_LABEL = Messages.Configurationlet_KEY;
    private static final String VALUE_LABEL = Messages.Configurationlet_VALUE;

    /**
     * The map handed in by configure, kept by reference, so every put or remove made by the
     * listeners below is seen by the caller with no separate save step.
     */
    private Map<String, String> fProperties;
    /**
     * Keys that have a dedicated control; the generic properties table filters these out. It is a
     * set, so registering the same key twice is harmless.
     */
    private final Set<String> fManagedKeys = new HashSet<String>();
    /**
     * Optional source of process configuration data; when it is null, getConfigurationData and
     * getProcessItem return null instead of failing.
     */
    private IProcessConfigurationDataProvider fProcessProvider;
    private EditorPresentation.Attribute fAttribute;

    public Configurationlet()
    {

    }

    /**
     * Must be called before createContent or any helper, since they dereference fProperties; a
     * second call switches all later reads and writes to the new map.
     */
    public void configure(Map<String, String> properties, IProcessConfigurationDataProvider processProvider, EditorPresentation.Attribute attribute)
    {
        fProperties = properties;
        fProcessProvider = processProvider;
        fAttribute = attribute;
    }

    /**
     * Forwards to the provider; createVisibilityControls uses it to load the workflow definitions,
     * and gets null when no provider was configured.
     */
    protected ModelElement getConfigurationData(String dataId)
    {
        if (fProcessProvider != null)
        {
            return fProcessProvider.getConfigurationData(dataId);
        }
        return null;
    }

    protected IProcessItemHandle getProcessItem()
    {
        if (fProcessProvider != null)
        {
            return fProcessProvider.getProcessItem();
        }
        return null;
    }

    protected EditorPresentation.Attribute getAttribute()
    {
        return fAttribute;
    }

    /**
     * Writes straight into the shared map; the key is not registered as managed, so it still
     * appears in the generic table unless addManagedKey is also called.
     */
    protected void setProperty(String key, String value)
    {
        fProperties.put(key, value);
    }

    protected String getProperty(String key)
    {
        return fProperties.get(key);
    }

    protected void unSetProperty(String key)
    {
        fProperties.remove(key);
    }

    /**
     * Hides the key from the generic properties table. The table computes its rows on setInput and
     * refresh, so a key registered after the table is built stays visible until the next refresh.
     */
    protected void addManagedKey(String key)
    {
        fManagedKeys.add(key);
    }

    /**
     * The helpers each add a label and then a control as siblings, and createPropertiesViewer
     * spans two columns, so the parent is expected to use a two-column grid.
     */
    public abstract void createContent(Composite parent);

    protected void createBooleanControl(Composite parent, String label, String description, final String key)
    {
        createBooleanControl(parent, label, description, key, false);
    }

    /**
     * The checkbox starts at defaultValue only when the key is absent. Any stored text other than
     * exactly "true" (case-sensitive) shows as unchecked. Once the user toggles it, "true" or
     * "false" is always written; the key is never removed again.
     */
    protected void createBooleanControl(Composite parent, String label, String description, final String key, boolean defaultValue)
    {
        addManagedKey(key);

        Label labelControl = new Label(parent, SWT.NONE);
        labelControl.setText(NLS.bind(Messages.Configurationlet_LABEL_COMMA, label));
        labelControl.setToolTipText(description);
        labelControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        final Button check = new Button(parent, SWT.CHECK);
        check.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        check.setToolTipText(description);
        String property = fProperties.get(key);
        // For example, a missing key with defaultValue true shows checked, while a stored "TRUE"
        // shows unchecked because the comparison is case-sensitive.
        check.setSelection(property == null ? defaultValue : Boolean.TRUE.toString().equals(property));
        check.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (check.getSelection())
                {
                    fProperties.put(key, Boolean.TRUE.toString());
                }
                else
                {
                    fProperties.put(key, Boolean.FALSE.toString());
                }
            }
        });
    }

    /**
     * values maps each stored value to its display name. nullValue is a sentinel entry that stands
     * for "key absent": it is shown when the key is missing, and choosing it removes the key from
     * the map.
     */
    protected DecoratedCombo createComboBox(Composite parent, String label, String description, final String key,
            final Map<String, String> values, final String nullValue)
    {
        addManagedKey(key);

        Label labelControl = new Label(parent, SWT.NONE);
        labelControl.setText(NLS.bind(Messages.Configurationlet_LABEL_COMMA, label));
        labelControl.setToolTipText(description);
        labelControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        final DecoratedCombo combo = new DecoratedCombo(parent, SWT.READ_ONLY, SWT.FILL);
        AspectEditorUtil.adaptCombo(combo.getCombo());
        combo.getLayoutControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        combo.getCombo().setToolTipText(description);

        // The choices are sorted with the sentinel first and the rest by locale-aware order of
        // their display names. For example, with values {sentinel, "true"->"Yes", "false"->"No"},
        // the order is sentinel, "false", "true".
        List<String> valueSet = new ArrayList<String>(values.keySet());

        final Collator collator = CollatorCache.getInstance();
        Collections.sort(valueSet, new Comparator<String>()
        {
            public int compare(String o1, String o2)
            {
                if (o1.equals(nullValue))
                {
                    return -1;
                }
                if (o2.equals(nullValue))
                {
                    return 1;
                }
                String name1 = getDisplayName(o1, values);
                String name2 = getDisplayName(o2, values);

                return collator.compare(name1, name2);
            }
        });

        combo.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                if (element instanceof String)
                {
                    return getDisplayName((String) element, values);
                }
                return null;
            }
        });
        combo.setValueSet(valueSet.toArray());
        // A missing key selects the sentinel, so the combo never starts with an empty selection.
        Object value = fProperties.get(key);
        if (value == null)
        {
            combo.setValue(nullValue);
        }
        else
        {
            combo.setValue(value);
        }

        combo.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                // The sentinel is translated back to null here. The map is touched only when the
                // value actually differs, so reselecting the current entry leaves the map
                // unchanged.
                String value = (String) combo.getValue();
                if (value.equals(nullValue))
                {
                    value = null;
                }
                if (!AspectEditorUtil.equals(value, fProperties.get(key)))
                {
                    if (value == null)
                    {
                        fProperties.remove(key);
                    }
                    else
                    {
                        fProperties.put(key, value);
                    }
                }
            }
        });

        return combo;
    }

    /**
     * Builds a multi-select checklist of the keys of values, labelled by their display names. The
     * chosen keys are stored under one property as the string form of a Set, for example "[a, b]";
     * this is written with Set.toString and read back with LinkTypeFilter.parseLinkTypeSet.
     */
    protected TableViewer createCheckedTable(Composite parent, String label, String description, final String key,
            final Map<String, String> values)
    {
        addManagedKey(key);

        Label labelControl = new Label(parent, SWT.NONE);
        labelControl.setText(NLS.bind(Messages.Configurationlet_LABEL_COMMA, label));
        labelControl.setToolTipText(description);
        labelControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        Composite filterArea = new Composite(parent, SWT.NONE);
        filterArea.setLayout(new GridLayout());
        filterArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite linkTableArea = new Composite(filterArea, SWT.NONE);
        linkTableArea.setLayout(new GridLayout());
        linkTableArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        final TableViewer viewer = new TableViewer(linkTableArea, SWT.MULTI | SWT.NO_SCROLL | SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
        final Table table = viewer.getTable();
        table.setHeaderVisible(false);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setToolTipText(description);
        table.pack();

        // A raw Selection listener with detail CHECK reacts only to checkbox toggles, not to row
        // highlighting. Each toggle re-parses the stored value, adds or removes the row's key, and
        // writes the set back. For example, stored "[a]" plus checking b gives "[a, b]", in
        // HashSet order.
        table.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event event) {
                    if (event.detail == SWT.CHECK)
                    {
                        Widget item = event.item;
                        if (item instanceof TableItem)
                        {
                            String value = fProperties.get(key);

                            Set<String> linkTypes;
                            String linkType = (String)item.getData();
                            // Both a missing value and the literal empty-set text "[]" start from
                            // an empty set without calling the parser.
                            if(value==null || "[]".equals(value)) //$NON-NLS-1$
                            {
                                linkTypes = new HashSet<String>();
                            }
                            else
                            {
                                linkTypes = LinkTypeFilter.parseLinkTypeSet(value);
                            }
                            if(((TableItem)item).getChecked())
                            {
                                linkTypes.add(linkType);
                            }
                            else
                            {
                                linkTypes.remove(linkType);
                            }
                            // When the last box is unchecked, null is stored under the key rather
                            // than the key being removed.
                            fProperties.put(key, linkTypes.isEmpty() ? null : linkTypes.toString());
                        }
                    }
                }
            } // Listener()
        ); // addListener()


        // A single headerless column holds the labels; its width comes from the TableColumnLayout
        // set below.
        TableViewerColumn col = new TableViewerColumn(viewer, SWT.LEFT);
        col.getColumn().setMoveable(false);
        col.getColumn().setResizable(true);
        col.getColumn().pack();

        ((GridData)linkTableArea.getLayoutData()).heightHint = 10 * table.getItemHeight();

        // Replacing the area's GridLayout with a TableColumnLayout that gives the one column
        // weight 100 makes that column fill the whole table width.
        TableColumnLayout colLayout = new TableColumnLayout();
        colLayout.setColumnData(col.getColumn(), new ColumnWeightData(100, true));
        linkTableArea.setLayout(colLayout);

        final Composite buttonArea = new Composite(filterArea, SWT.NONE);
        buttonArea.setLayout(new GridLayout(2, true));
        buttonArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        final Button selButton = new Button(buttonArea, SWT.NONE);
        selButton.setText(Messages.LinksConfigurationlet_LABEL_SELECT_ALL_BUTTON);
        selButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        selButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                // Select All checks every row and stores the full key set of values. This matches
                // the rows because the viewer input is built from exactly those keys.
                TableItem[] items = table.getItems();

                if (items != null)
                {
                    for (TableItem cur : items)
                    {
                        cur.setChecked(true);
                    }

                    Set<String> linkTypes = values.keySet();
                    fProperties.put(key, linkTypes.toString());
                    viewer.setSelection(new StructuredSelection(linkTypes));
                }
            }
        });

        final Button deselButton = new Button(buttonArea, SWT.NONE);
        deselButton.setText(Messages.LinksConfigurationlet_LABEL_DESELECT_ALL_BUTTON);
        deselButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        deselButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent evt)
            {
                // Deselect All unchecks every row and stores null under the key, the same result
                // as unchecking the last row by hand.
                TableItem[] items = table.getItems();

                if (items != null)
                {
                    for (TableItem cur : items)
                    {
                        cur.setChecked(false);
                    }

                    fProperties.put(key, null);
                    viewer.setSelection(new StructuredSelection());
                }
            }
        });

        // Accepts only an Object[] whose first element is a String; an empty array or any other
        // input gives no rows.
        viewer.setContentProvider(new IStructuredContentProvider()
        {
            public Object[] getElements(Object inputElement)
            {
                if (inputElement instanceof Object[])
                {
                    Object[] input = (Object[]) inputElement;
                    if (input.length > 0 && input[0] instanceof String)
                    {
                        return (Object[]) inputElement;
                    }
                }
                return new Object[0];
            }

            public void dispose()
            {

            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {

            }
        });

        // Rows follow locale-aware order of display names; unlike the combo there is no sentinel
        // to pin first.
        List<String> valueSet = new ArrayList<String>(values.keySet());

        final Collator collator = CollatorCache.getInstance();
        Collections.sort(valueSet, new Comparator<String>()
        {
            public int compare(String o1, String o2)
            {
                String name1 = getDisplayName(o1, values);
                String name2 = getDisplayName(o2, values);

                return collator.compare(name1, name2);
            }
        });

        viewer.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                if (element instanceof String)
                {
                    return getDisplayName((String) element, values);
                }
                return null;
            }
        });
        // After the input is set, each TableItem carries its key as data (JFace stores the element
        // there), so the stored set can be matched row by row to restore check marks. Rows are
        // also highlighted to match.
        viewer.setInput(valueSet.toArray());
        Set<String> linkTypes = LinkTypeFilter.parseLinkTypeSet(fProperties.get(key));
        TableItem[] items = table.getItems();
        if (items != null)
        {
            for (TableItem cur : items)
            {
                String linkType = (String)cur.getData();
                if(linkTypes.contains(linkType))
                {
                    cur.setChecked(true);
                }
            }
            viewer.setSelection(new StructuredSelection(linkTypes));
        }
        return viewer;
    }

    /**
     * Falls back to the raw value when values has no name for it. For example, for key "x" with no
     * entry, the label is "x".
     */
    private String getDisplayName(String value, Map<String, String> values)
    {
        String name = values.get(value);
        if (name == null)
        {
            name = value;
        }
        return name;
    }

    /**
     * Subclasses override this to report invalid input; the base accepts everything.
     */
    public IStatus isValid()
    {
        return Status.OK_STATUS;
    }

    /**
     * Hook for subclasses to attach validation to the surrounding dialog.
     */
    public void setupValidation(AddEditPresentationDialog dialog)
    {
        // Default do nothing
    }

    /**
     * Three-way choice for "readonly": inherit (the localized sentinel, which is used as both key
     * and label), true or false. Choosing inherit removes the key.
     */
    protected void createReadonlyPropertyControl(Composite parent)
    {
        String nullValue = Messages.Configurationlet_INHERIT_FROM_ATTRIBUTE;
        Map<String, String> valueSet = new HashMap<String, String>();
        valueSet.put(nullValue, nullValue);
        valueSet.put(Boolean.TRUE.toString(), Messages.Configurationlet_TRUE);
        valueSet.put(Boolean.FALSE.toString(), Messages.Configurationlet_FALSE);

        createComboBox(parent, Messages.Configurationlet_READ_ONLY, Messages.Configurationlet_READ_ONLY_DESCRIPTION, "readonly", valueSet, nullValue); //$NON-NLS-1$
    }

    /**
     * Same three-way pattern for "labelVisible"; the sentinel means the label's visibility depends
     * on content, and choosing it removes the key.
     */
    protected void createLabelVisiblePropertyControl(Composite parent)
    {
        String nullValue = Messages.Configurationlet_DEPENDING_ON_CONTENT;
        Map<String, String> valueSet = new HashMap<String, String>();
        valueSet.put(nullValue, nullValue);
        valueSet.put(Boolean.TRUE.toString(), Messages.Configurationlet_TRUE);
        valueSet.put(Boolean.FALSE.toString(), Messages.Configurationlet_FALSE);

        createComboBox(parent, Messages.Configurationlet_SHOW_LABEL, Messages.Configurationlet_SHOW_LABEL_DESCRIPTION, "labelVisible", valueSet, nullValue); //$NON-NLS-1$
    }

    /**
     * Lays out the visibility options in order: two checkboxes, the hidden-in-states row, then the
     * two link-based combos. "hideIfInState" is registered by hand because its row is built here
     * without a generic helper.
     */
    protected void createVisibilityControls(Composite parent)
    {
        createBooleanControl(parent, Messages.Configurationlet_HIDE_IF_EMPTY, Messages.Configurationlet_HIDE_IF_EMPTY_DESCRIPTION, "hideIfEmpty"); //$NON-NLS-1$

        createBooleanControl(parent, Messages.Configurationlet_HIDE_ON_CREATION, Messages.Configurationlet_HIDE_ON_CREATION_DESCRIPTION, "hideIfCreation"); //$NON-NLS-1$

        addManagedKey("hideIfInState"); //$NON-NLS-1$

        Label labelControl = new Label(parent, SWT.NONE);
        labelControl.setText(NLS.bind(Messages.Configurationlet_LABEL_COMMA, Messages.Configurationlet_HIDE_IN_STATES));
        labelControl.setToolTipText(Messages.Configurationlet_HIDE_IN_STATES_DESCRIPTION);
        labelControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        // A nested two-column grid puts the read-only summary text and its Edit button on one row
        // of the outer grid.
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        content.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

        final Text text = new Text(content, SWT.BORDER | SWT.READ_ONLY);
        text.setBackground(content.getBackground());
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Workflows are read once when the panel is built and are shared by the summary text and
        // by every Edit dialog opened later.
        final List<WFWorkflow> workflows = WorkflowManager.readWorkflows(getConfigurationData("com.ibm.team.workitem.configuration.workflow")); //$NON-NLS-1$
        // The property holds comma-separated state ids; the text shows their sorted display names
        // instead.
        String value = fProperties.get("hideIfInState"); //$NON-NLS-1$
        if (value != null)
        {
            String displayNames = getStateNames(value, workflows);
            text.setText(displayNames);
            text.setToolTipText(displayNames);
        }

        final Button edit = new Button(content, SWT.PUSH);
        edit.setText(Messages.Configurationlet_EDIT);
        edit.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));
        edit.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The dialog starts from the currently stored ids; the icon URL, prefix provider
                // and resource manager arguments are all null.
                EditWorkflowStatesDialog dialog = new EditWorkflowStatesDialog(edit.getShell(), Messages.Configurationlet_EDIT_STATES, null, null, workflows, fProperties.get("hideIfInState"), null); //$NON-NLS-1$

                if (dialog.open() == Window.OK)
                {
                    String value = dialog.getStates();
                    // A blank result removes the property and clears the summary; otherwise the
                    // ids are stored as the dialog returned them and the names are recomputed.
                    if (value == null || value.trim().length() == 0)
                    {
                        unSetProperty("hideIfInState"); //$NON-NLS-1$
                        text.setText(""); //$NON-NLS-1$
                    }
                    else
                    {
                        setProperty("hideIfInState", value); //$NON-NLS-1$
                        String displayNames = getStateNames(value, workflows);
                        text.setText(displayNames);
                        text.setToolTipText(displayNames);
                    }
                }
            }
        });

        createHideIfEmptyCombo(parent);
        createShowWithProjectLinkCombo(parent);

    }

    /**
     * Offers each link endpoint, keyed by its XML string form and labelled by its display name.
     * The sentinel leaves "hideIfEndpointEmpty" unset.
     */
    private void createHideIfEmptyCombo(Composite parent)
    {
        String nullValue = Messages.Configurationlet_UNCONFIGURED_LINK_TYPE;
        Map<String, String> valueSet = new HashMap<String, String>();
        valueSet.put(nullValue, nullValue);

        List<IEndPointDescriptor> endPoints = AspectEditorUtil.getEndPoints();
        for (IEndPointDescriptor desc : endPoints)
        {
            valueSet.put(AspectEditorUtil.getXMLString(desc), desc.getDisplayName());
        }

        createComboBox(parent, Messages.Configurationlet_HIDE_IF_NO_LINKS_EXIST, Messages.Configurationlet_HIDE_IF_NO_LINKS_EXIST_DESCRIPTION, "hideIfEndpointEmpty", valueSet, nullValue); //$NON-NLS-1$
    }

    /**
     * Offers the link types registered for the "cmServiceProviders" tag, with their project link
     * labels. The sentinel leaves "hideIfNoProjectLink" unset.
     */
    private void createShowWithProjectLinkCombo(Composite parent)
    {
        String nullValue = Messages.Configurationlet_UNCONFIGURED_LINK_TYPE;
        Map<String, String> valueSet = new HashMap<String, String>();
        valueSet.put(nullValue, nullValue);

        for (String link : LinkTypes.getLinkTypesForTagName("cmServiceProviders")) //$NON-NLS-1$
        {
            valueSet.put(link, ProjectLinkListLabelProvider.getLinkTypeLabel(link));
        }

        createComboBox(parent, Messages.Configurationlet_HIDE_IF_NO_ASSOCIATION_EXISTS, Messages.Configurationlet_HIDE_IF_NO_ASSOCIATION_EXISTS_DESC, "hideIfNoProjectLink", valueSet, nullValue); //$NON-NLS-1$

    }

    /**
     * Each trimmed id is matched against every state of every workflow. Names go into a set, so a
     * name shared by several matches appears once, and ids with no match are dropped. The names
     * are then sorted with the collator and joined through the localized list pattern.
     */
    private String getStateNames(String stateIds, Collection<WFWorkflow> workflows)
    {
        Collection<String> states = new HashSet<String>();
        for (String s : stateIds.split(",")) //$NON-NLS-1$
        {
            for (WFWorkflow flow : workflows)
            {
                for (WFWorkflow.WFState state : flow.getStates())
                {
                    String stateId = s.trim();
                    if (stateId.equals(state.getId()))
                    {
                        states.add(state.getName());
                    }
                }
            }
        }

        // For example, ids "s1, s2" matching "New" and "Done" sort to ["Done", "New"].
        List<String> stateNames = new ArrayList<String>(states);
        final Collator collator = CollatorCache.getInstance();
        Collections.sort(stateNames, new Comparator<String>()
        {
            public int compare(String o1, String o2)
            {
                return collator.compare(o1, o2);
            }
        });

        // This is a left fold: the first name stands alone, and each later name is bound with the
        // accumulated text into the list pattern. An empty or fully unmatched id list yields "".
        String names = ""; //$NON-NLS-1$
        for (String s : stateNames)
        {
            if (!names.equals("")) //$NON-NLS-1$
            {
                names = NLS.bind(Messages.Configurationlet_LIST_OF_STATE_NAMES, names, s);
            }
            else
            {
                names = s;
            }
        }
        return names;
    }

    /**
     * Trimmed text is stored; clearing the field, or leaving only spaces, removes the key.
     */
    protected Text createTextField(Composite parent, String label, String description, final String key)
    {
        addManagedKey(key);

        Label labelControl = new Label(parent, SWT.NONE);
        labelControl.setText(NLS.bind(Messages.Configurationlet_LABEL_COMMA, label));
        labelControl.setToolTipText(description);
        labelControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        final Text text = new Text(parent, SWT.BORDER);

        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        String value = fProperties.get(key);
        if (value != null)
        {
            text.setText(value);
        }

        // The listener is added after the initial setText, so loading the stored value does not
        // write back to the map.
        text.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                String content = text.getText().trim();
                if (content.length() > 0)
                {
                    fProperties.put(key, content);
                }
                else
                {
                    fProperties.remove(key);
                }
            }
        });

        return text;
    }

    /**
     * The range and page increment are set before the stored value is applied. defaultValue is
     * used only when a stored value fails to parse, for example "abc". When the key is absent, no
     * selection is set here, and the spinner keeps the selection it has after the range is set.
     * The Spinner is returned as a Composite.
     */
    protected Composite createNumberField(Composite parent, String label, String description, final String key, int min, int max, int increment, int defaultValue)
    {
        addManagedKey(key);

        Label labelControl = new Label(parent, SWT.NONE);
        labelControl.setText(NLS.bind(Messages.Configurationlet_LABEL_COMMA, label));
        labelControl.setToolTipText(description);
        labelControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        final Spinner spinner = new Spinner(parent, SWT.BORDER);

        spinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        String value = fProperties.get(key);

        spinner.setMinimum(min);
        spinner.setPageIncrement(increment);
        spinner.setMaximum(max);

        if (value != null)
        {
            int selection = defaultValue;
            try
            {
                selection = new Integer(value);
            }
            catch (NumberFormatException nfe)
            {
                // can ignore this, will use default
            }

            spinner.setSelection(selection);
        }

        // This listener is also added after the initial selection, so only user edits reach the
        // map; the spinner's text is stored as-is.
        spinner.addModifyListener(new ModifyListener()
        {

            public void modifyText(ModifyEvent e)
            {
                String content = spinner.getText().trim();
                if (content.length() > 0)
                {
                    fProperties.put(key, content);
                }
                else
                {
                    fProperties.remove(key);
                }
            }
        });

        return spinner;
    }

    /**
     * Builds the generic key/value table for all properties that no dedicated control manages.
     * Rows can be edited through a dialog (open or F2) or in place through cell editors, and added
     * or removed with the side buttons; every change goes straight to fProperties.
     */
    protected void createPropertiesViewer(Composite parent)
    {
        Composite props = new Composite(parent, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        data.verticalIndent = 5;
        props.setLayoutData(data);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        props.setLayout(layout);

        Label labelControl = new Label(props, SWT.NONE);
        labelControl.setText(Messages.Configurationlet_PROPERTIES);
        labelControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        Table table = new Table(props, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        table.setHeaderVisible(true);

        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The table is at least six rows tall and 280 pixels wide, split into two 140-pixel
        // columns.
        data.minimumHeight = table.getItemHeight() * 6;
        data.widthHint = 280;
        table.setLayoutData(data);

        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setWidth(140);
        column.setResizable(true);
        column.setText(KEY_LABEL);

        column = new TableColumn(table, SWT.NONE);
        column.setWidth(140);
        column.setResizable(true);
        column.setText(VALUE_LABEL);

        final TableViewer propertiesViewer = new TableViewer(table);
        propertiesViewer.setColumnProperties(new String[] { KEY_LABEL, VALUE_LABEL });
        propertiesViewer.setLabelProvider(new ITableLabelProvider()
        {

            public void addListener(ILabelProviderListener listener)
            {
            }

            public void dispose()
            {
            }

            public boolean isLabelProperty(Object element, String property)
            {
                return false;
            }

            public void removeListener(ILabelProviderListener listener)
            {
            }

            // Column 0 shows the entry key and column 1 its value; anything other than a Map.Entry
            // gets no text.
            public String getColumnText(Object element, int columnIndex)
            {
                if (element instanceof Map.Entry)
                {
                    if (columnIndex == 0)
                    {
                        return (String) ((Map.Entry) element).getKey();
                    }
                    else if (columnIndex == 1)
                    {
                        return (String) ((Map.Entry) element).getValue();
                    }
                }
                return null;
            }

            public Image getColumnImage(Object element, int columnIndex)
            {
                return null;
            }
        });

        // The viewer input is ignored, and rows are always rebuilt from fProperties. The entries
        // are copied into a new set first because removing managed keys through the map's own
        // entry view would delete them from the map.
        propertiesViewer.setContentProvider(new IStructuredContentProvider()
        {

            public Object[] getElements(Object inputElement)
            {
                Set<Map.Entry<String, String>> input = new HashSet<Map.Entry<String, String>>(fProperties.entrySet());
                for(Iterator<Map.Entry<String, String>> it = input.iterator(); it.hasNext();)
                {
                    Map.Entry<String, String> e = it.next();
                    if(fManagedKeys.contains(e.getKey()))
                    {
                        it.remove();
                    }
                }
                return input.toArray();
            }

            public void dispose()
            {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
            }
        });
        propertiesViewer.setInput(fProperties);

        // Opening a row edits its first selected entry in a dialog. On OK the old key is removed
        // before the new pair is put, which is how renaming works. If both the new key and the
        // value are empty, the entry is simply deleted. For example, editing a=1 into b=2 removes
        // a and puts b. A null key deletes the old entry without adding a new one.
        propertiesViewer.addOpenListener(new IOpenListener()
        {
            public void open(OpenEvent event)
            {
                KeyValuePairDialog dialog = new KeyValuePairDialog(new SameShellProvider(propertiesViewer.getControl().getShell()));
                Map.Entry<String, String> firstElement = null;
                if (propertiesViewer.getSelection() instanceof IStructuredSelection)
                {
                    IStructuredSelection structured = (IStructuredSelection) propertiesViewer.getSelection();
                    firstElement = (Map.Entry<String, String>) structured.getFirstElement();
                    dialog.setInitialKeyValue(firstElement);
                }
                dialog.create();

                dialog.getShell().setText(Messages.Configurationlet_EDIT_PROPERTIES);

                dialog.open();
                if (dialog.getReturnCode() == Window.OK)
                {
                    String key = dialog.getKey();
                    if (firstElement != null)
                    {
                        fProperties.remove(firstElement.getKey());
                    }
                    if (key != null)
                    {
                        String value = dialog.getValue();
                        if (value == null)
                        {
                            value = ""; //$NON-NLS-1$
                        }
                        if (key.length() > 0 || value.length() > 0)
                        {
                            fProperties.put(key, value);
                        }
                    }
                    propertiesViewer.refresh();
                }
            }
        });
        // F2 runs the same dialog logic as the open listener, so a change to one should be
        // mirrored in the other.
        table.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.keyCode == SWT.F2)
                {
                    KeyValuePairDialog dialog = new KeyValuePairDialog(new SameShellProvider(propertiesViewer.getControl().getShell()));
                    Map.Entry<String, String> firstElement = null;
                    if (propertiesViewer.getSelection() instanceof IStructuredSelection)
                    {
                        IStructuredSelection structured = (IStructuredSelection) propertiesViewer.getSelection();
                        firstElement = (Map.Entry<String, String>) structured.getFirstElement();
                        dialog.setInitialKeyValue(firstElement);
                    }
                    dialog.create();

                    dialog.getShell().setText(Messages.Configurationlet_EDIT_PROPERTIES);

                    dialog.open();
                    if (dialog.getReturnCode() == Window.OK)
                    {
                        String key = dialog.getKey();
                        if (firstElement != null)
                        {
                            fProperties.remove(firstElement.getKey());
                        }
                        if (key != null)
                        {
                            String value = dialog.getValue();
                            if (value == null)
                            {
                                value = ""; //$NON-NLS-1$
                            }
                            if (key.length() > 0 || value.length() > 0)
                            {
                                fProperties.put(key, value);
                            }
                        }
                        propertiesViewer.refresh();
                    }
                }
            }
        });

        Composite buttonBar = new Composite(props, SWT.NONE);
        data = new GridData(SWT.FILL, SWT.FILL, false, true);
        // Indenting the button column by the header height lines the buttons up with the first
        // data row.
        data.verticalIndent = table.getHeaderHeight();
        buttonBar.setLayoutData(data);
        layout = new GridLayout();
        buttonBar.setLayout(layout);

        Button addButton = new Button(buttonBar, SWT.FLAT);
        addButton.setText(Messages.Configurationlet_ADD_PROPERTY);

        GridData btnData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        btnData.widthHint = 50;
        addButton.setLayoutData(btnData);
        // Inserts the placeholder pair and starts editing the key cell of its row. Because put
        // overwrites, pressing Add again while a placeholder exists still leaves only one.
        // Map.Entry equality is defined by key and value, which lets the entry taken from the map
        // match the viewer's row.
        addButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    fProperties.put(KEY_LABEL,VALUE_LABEL);
                    propertiesViewer.refresh();
                    for(Map.Entry<String, String> entry:fProperties.entrySet())
                    {
                        if(KEY_LABEL.equals(entry.getKey()) && VALUE_LABEL.equals(entry.getValue()))
                        {
                            propertiesViewer.editElement(entry, 0);
                            break;
                        }
                    }
                }
            }
        );

        final Button removeButton = new Button(buttonBar, SWT.FLAT);
        removeButton.setText(Messages.Configurationlet_REMOVE_PROPERTY);
        // The button stays disabled until a row is selected; the selection listener below keeps it
        // in step.
        removeButton.setEnabled(false);

        btnData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        btnData.widthHint = 50;
        removeButton.setLayoutData(btnData);
        removeButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Every selected row is removed by its key, and the table is then rebuilt from
                    // the map.
                    for(Map.Entry<String,String> entry:(List<Map.Entry<String,String>>)((IStructuredSelection)propertiesViewer.getSelection()).toList())
                    {
                        fProperties.remove(entry.getKey());
                    }
                    propertiesViewer.refresh();
                }
            }
        );

        propertiesViewer.addSelectionChangedListener(new ISelectionChangedListener()
            {
                public void selectionChanged(SelectionChangedEvent event)
                {
                    removeButton.setEnabled(!propertiesViewer.getSelection().isEmpty());
                }
            }
        );

        // Two text editors, one per column. The column properties are set again to the same names,
        // because the cell modifier tells key edits from value edits by these strings.
        propertiesViewer.setCellEditors(new CellEditor[] { new TextCellEditor(table), new TextCellEditor(table)});
        propertiesViewer.setColumnProperties(new String[] { KEY_LABEL,VALUE_LABEL });
        ICellModifier modifier = new ICellModifier()
            {

                public boolean canModify(Object element, String property)
                {
                    return true;
                }

                public Object getValue(Object element, String property)
                {
                    if (element instanceof Map.Entry) {
                        if (property.equals(KEY_LABEL)) {
                            return (String)((Map.Entry)element).getKey();
                        }
                        else if (property.equals(VALUE_LABEL)) {
                            return (String)((Map.Entry)element).getValue();
                        }
                    }
                    return null;
                }

                // JFace may pass the table Item rather than the element, so it is unwrapped first.
                // A key edit removes the old key and puts the new one with the old value; renaming
                // onto an existing key overwrites that entry. For example, renaming the
                // placeholder to "foo" leaves foo mapped to the placeholder value.
                public void modify(Object element, String property, Object value)
                {
                    if (element instanceof Item)
                    {
                        element = ((Item) element).getData();
                    }
                    if (element instanceof Map.Entry && value instanceof String)
                    {
                        Map.Entry<String,String> entry = (Map.Entry<String,String>) element;
                        if (property.equals(KEY_LABEL))
                        {
                            fProperties.remove(entry.getKey());
                            fProperties.put((String) value, entry.getValue());
                        }
                        else if (property.equals(VALUE_LABEL))
                        {
                            fProperties.put(entry.getKey(), (String) value);
                        }
                        propertiesViewer.refresh();
                    }
                }

            };
        propertiesViewer.setCellModifier(modifier);

        // Elsewhere the columns are resized with equal weights {1, 1}, so the key and value
        // columns share the width evenly.
        if (!"gtk".equals(SWT.getPlatform())) //$NON-NLS-1$
        {
            // column widths are not adjusted on gtk
            Utils.updateColumnWidths(propertiesViewer.getTable(), new int[] {1, 1});
        }
    }

    /**
     * Reuses the attachment-icon dialog frame: the upper part becomes a checkbox tree of workflows
     * and their states, and the icon part is left empty. fStates holds the chosen state ids as
     * comma-separated text; it is rewritten on each check change and read through getStates after
     * OK.
     */
    private static class EditWorkflowStatesDialog extends ProcessAttachmentIconSelectionDialog
    {
        /**
         * Starts as the stored ids, possibly null. After any check change it is non-null, and it
         * is empty when nothing is checked.
         */
        String fStates;
        final List<WFWorkflow> fWorkflows;
        CheckboxTreeViewer fWorkflowViewer;

        protected EditWorkflowStatesDialog(Shell parentShell, String title, String iconUrl, IPrefixProvider prefixProvider, List<WFWorkflow> workflows, String states,
                ResourceManager resourceManager)
        {
            super(parentShell, title, iconUrl, prefixProvider, resourceManager);
            this.fWorkflows = workflows;
            this.fStates = states;
        }

        public String getStates()
        {
            return fStates;
        }

        @Override
        protected void createUpperDialogPart(Composite parent)
        {
            Label labelControl = new Label(parent, SWT.NONE);
            labelControl.setText(Messages.Configurationlet_SELECT_STATES);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            labelControl.setLayoutData(data);

            final Tree tree = new Tree(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
            data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            data.verticalIndent = 5;
            tree.setLayoutData(data);
            TreeColumn column = new TreeColumn(tree, SWT.NONE);
            column.setWidth(300);
            fWorkflowViewer = new CheckboxTreeViewer(tree);
            fWorkflowViewer.setLabelProvider(new LabelProvider()
            {
                @Override
                public String getText(Object element)
                {
                    if (element instanceof WFWorkflow)
                    {
                        return ((WFWorkflow) element).getName();
                    }
                    if (element instanceof WFWorkflow.WFState)
                    {
                        return ((WFWorkflow.WFState) element).getName();
                    }
                    return super.getText(element);
                }
            });
            fWorkflowViewer.setContentProvider(new ITreeContentProvider()
            {
                public Object[] getElements(Object inputElement)
                {
                    if (inputElement instanceof List)
                    {
                        return ((List<?>) inputElement).toArray();
                    }
                    return new Object[0];
                }

                // A workflow's children are its states, gathered into a list by iterating
                // getStates; a state has no children.
                public Object[] getChildren(Object parentElement)
                {
                    if (parentElement instanceof WFWorkflow)
                    {
                        List<WFWorkflow.WFState> states = new ArrayList<WFWorkflow.WFState>();
                        for (WFWorkflow.WFState state : ((WFWorkflow) parentElement).getStates())
                        {
                            states.add(state);
                        }
                        return states.toArray();
                    }
                    return new Object[0];
                }

                public Object getParent(Object element)
                {
                    return null;
                }

                public boolean hasChildren(Object element)
                {
                    return element instanceof WFWorkflow;
                }

                public void dispose()
                {
                }

                public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
                {
                }
            });
            // Expanding two levels shows every state under its workflow without any clicks.
            fWorkflowViewer.setAutoExpandLevel(2);
            fWorkflowViewer.addCheckStateListener(new ICheckStateListener()
            {
                public void checkStateChanged(CheckStateChangedEvent event)
                {
                    // collect the ids of all checked states as comma separated list
                    StringBuilder states = new StringBuilder();
                    for (Object element : fWorkflowViewer.getCheckedElements())
                    {
                        // A checked workflow node is not a state, so it adds nothing. The ids are
                        // joined with no spaces; for example, checking states with ids s1 and s3
                        // gives "s1,s3".
                        if (element instanceof WFWorkflow.WFState)
                        {
                            if (states.length() > 0)
                            {
                                states.append(',');
                            }
                            states.append(((WFWorkflow.WFState) element).getId());
                        }
                    }
                    fStates = states.toString();
                }
            });
            // The input must be set before setChecked, since only elements that already have tree
            // items can be checked.
            fWorkflowViewer.setInput(fWorkflows);

            setChecked();
        }

        /**
         * Each trimmed id in fStates is matched against every state of every workflow. Ids with no
         * match are ignored. An id found in several workflows checks each matching state. A null
         * fStates leaves everything unchecked.
         */
        final void setChecked()
        {
            if (fStates == null)
            {
                return;
            }

            String[] strings = fStates.split(","); //$NON-NLS-1$
            Collection<WFWorkflow.WFState> checked = new HashSet<WFWorkflow.WFState>();
            for (String s : strings)
            {
                String stateId = s.trim();
                for (WFWorkflow flow : fWorkflows)
                {
                    for (WFWorkflow.WFState state : flow.getStates())
                    {
                        if (stateId.equals(state.getId()))
                        {
                            checked.add(state);
                        }
                    }
                }
            }
            fWorkflowViewer.setCheckedElements(checked.toArray());
        }

        @Override
        protected void createIconDialogPart(Composite parent)
        {
            // do nothing
        }
    }
}
