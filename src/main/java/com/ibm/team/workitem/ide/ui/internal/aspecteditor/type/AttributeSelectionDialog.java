/*
 * Shows every custom attribute as a checkbox row, sorted by name, and lets the user tick the ones
 * an attribute depends on. The constructor copies the given dependencies and a sorted list of all
 * attributes. Each check or uncheck updates the copied set, which getDependencies returns. The
 * upper area of the parent dialog is replaced by the table, and its icon part is left empty.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.icu.text.Collator;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.ProcessAttachmentIconSelectionDialog;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory.CustomAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Dialog to select the custom attributes a custom attribute depends on.
 */
public class AttributeSelectionDialog extends ProcessAttachmentIconSelectionDialog {

    private static final String EMPTY = ""; //$NON-NLS-1$
    private CheckboxTableViewer fSelectAttributeViewer;
    private List<CustomAttribute> fAllAttributes;
    /**
     * A working copy of the caller's set; ticking boxes changes only this copy. The constructor
     * makes sure it is never null.
     */
    private Set<CustomAttribute> fDependencies;


    /**
     * Constructor
     * @param parentShell The parent.
     * @param title The title of the dialog.
     * @param dependencies the selected dependencies.
     * @param allAttributes the attributes that can be selected
     * @param resourceManager the resource manager to use
     */
    public AttributeSelectionDialog(final Shell parentShell, final String title, Set<CustomAttribute> dependencies,
            final Collection<CustomAttribute> allAttributes, ResourceManager resourceManager) {
        super(parentShell, title, null, null, resourceManager);
        if (dependencies == null) {
            fDependencies = new HashSet<CustomAttribute>();
        } else {
            fDependencies = new HashSet<CustomAttribute>(dependencies);
        }

        // allAttributes must not be null, since the ArrayList copy constructor would throw.
        fAllAttributes = new ArrayList<CustomAttribute>(allAttributes);
        final Collator collator = CollatorCache.getInstance();
        // SECONDARY strength compares base letters and accents but ignores case, so "priority" and
        // "Priority" sort as equal.
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(fAllAttributes, new Comparator<CustomAttribute>() {
                public int compare(CustomAttribute o1, CustomAttribute o2) {
                    // An attribute without a name sorts by its ID, so a null name never reaches
                    // the collator.
                    final String name1 = o1.getName() != null ? o1.getName() : o1.getId();
                    final String name2 = o2.getName() != null ? o2.getName() : o2.getId();
                    return collator.compare(name1, name2);
                }
        });
    }
    
    /**
     * @return the selected custom attributes
     */
    public Set<CustomAttribute> getDependencies() {
        return fDependencies;
    }
    
    @Override
    protected void createUpperDialogPart(final Composite parent) {
        
        Label label = new Label(parent, SWT.NONE);
        label.setText(Messages.CustomAttributesPart_SELECT_DEPENDENCIES);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
        label.setLayoutData(data);

        Table table = new Table(parent, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
        data = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
        data.verticalIndent = 5;
        table.setLayoutData(data);
        TableColumn column = new TableColumn(table, SWT.NONE);
        column.setWidth(300);
        fSelectAttributeViewer = new CheckboxTableViewer(table);
        fSelectAttributeViewer.setLabelProvider(new LabelProvider() {
            
            @Override
            public String getText(Object element) {
                if (element instanceof CustomAttribute) {
                    // Asks AttributesUtil for a name that tells apart attributes sharing a display
                    // name, and falls back to the ID when that is null or empty.
                    String name = AttributesUtil.getUnambiguousAttributeName((CustomAttribute) element, fAllAttributes);
                    if (name == null || EMPTY.equals(name)) {
                        name = ((CustomAttribute) element).getId();
                    }
                    return name;
                }
                return null;
            }
           
        });
        fSelectAttributeViewer.setContentProvider(new IStructuredContentProvider() {
            
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {                
            }
            
            // Ignores the input object and always returns the list sorted in the constructor, so
            // rows appear in collator order.
            public Object[] getElements(Object inputElement) {
                return fAllAttributes.toArray();
            }
            
            public void dispose() {
            }
        });
        
        fSelectAttributeViewer.addCheckStateListener(new ICheckStateListener() {
            
            public void checkStateChanged(CheckStateChangedEvent event) {
                if (event.getChecked()) {
                    fDependencies.add((CustomAttribute)event.getElement());
                } else {
                    fDependencies.remove(event.getElement());
                }
                // Refreshes so the label provider runs again for every row.
                fSelectAttributeViewer.refresh();
            }
        });
        
        fSelectAttributeViewer.setInput(fAllAttributes);
        // Pre-ticks the current dependencies. This must come after setInput, because the rows only
        // exist once the viewer has its input.
        fSelectAttributeViewer.setCheckedElements(fDependencies.toArray());

        
    }

    @Override
    protected void createIconDialogPart(Composite parent) {
        // no icon selection
    }
    
}
