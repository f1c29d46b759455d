/*
 * Query-editor list control for access restriction contexts. It keeps its own list of context
 * values, built from an array or List input and shown in the viewer. A toolbar action opens a
 * selection dialog for the input's project area and adds the chosen context unless one with the
 * same context id is already listed. It then selects that context together with the existing
 * selection. Items are ordered by label text.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.AccessRestrictionLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.AccessRestrictionSelectionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SecurityContextControl extends AttributeListControl {

    private Action fAddContributorAction = new Action() {
        @Override
        public void run() {
            addItems();
        }
    };

    /**
     * Null until inputChanged runs; it is also returned as the resolved input, so values added
     * through addItems appear there too.
     */
    private ArrayList<Object> fContexts;

    public SecurityContextControl(IQueryableAttribute attribute) {
        super(attribute);
        setWidthHintInChars(30);
        final ILabelProvider labelProvider = new AccessRestrictionLabelProvider();
        // Uses plain String.compareTo on the label text, so ordering is case-sensitive and not
        // locale-aware.
        Comparator<Object> comperator = new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                return labelProvider.getText(o1).compareTo(labelProvider.getText(o2));
            }            
        };
        
        setLabelProvider(labelProvider);
        setPopupLabelProvider(labelProvider);
        setComparator(comperator);

        fAddContributorAction.setImageDescriptor(ImagePool.ADD_ITEM_ICON);
        fAddContributorAction.setText(Messages.ItemListControl_ADD_ITEMS);
        fAddContributorAction.setToolTipText(Messages.ItemListControl_SELECT_MORE_ITEMS);
    }
    
    protected void initializeToolBar() {
        super.initializeToolBar();
        IToolBarManager toolBarManager = getSite().getToolBarManager();
        toolBarManager.add(fAddContributorAction);
        toolBarManager.update(false);
    }

    public boolean hasToolBarContributions() {
        return true;
    }

    
    /**
     * A new list replaces the old one on every input change; input that is neither an array nor a
     * List yields an empty list.
     */
    protected void inputChanged(Object input) {
        fContexts= new ArrayList<Object>();
        
        if (input instanceof Object[]) {
            fContexts.addAll(Arrays.asList((Object[]) input));
        }
        if (input instanceof List<?>) {
        	fContexts.addAll((List<?>) input);
        }
    	getViewer().setInput(fContexts);
    }
    
    protected Object getResolvedInput() {
        return fContexts;
    }

    private void addItems() {
    	// Without input there is no project area to scope the dialog, so nothing happens.
    	if (getInput() == null) {
    		return;
    	}
        final AccessRestrictionSelectionDialog dialog= new AccessRestrictionSelectionDialog(getShell(), getInput().getProjectArea());
        if (dialog.open() == Window.OK) {
        	Object newElement= dialog.getAccessContext().getElement();
        	// Matching goes by context id, not by object identity, so a UUID and an access group
        	// with that same context id count as one entry, and the listed one is reused.
        	Object element= findContextElement(newElement);
        	if (element == null) {
            	getViewer().add(newElement);
        		fContexts.add(newElement);
        		element= newElement;
        	}
        	
        	// The chosen element comes first, followed by what was already selected, so adding
        	// extends the selection instead of replacing it.
        	List<Object> newSelection= new ArrayList<Object>();
        	newSelection.add(element);
        	newSelection.addAll(Arrays.asList(getSelectedElements()));
        	
            getSelectionProvider().setSelection(new StructuredSelection(newSelection));
        }
    }

	private Object findContextElement(Object element) {
		final UUID uuid= getContextId(element);
		if (uuid != null) {
			for (Object curr : fContexts) {
				if (uuid.equals(getContextId(curr)))
					return curr;
			}
		}
		
		return null;
	}

	/**
	 * A UUID is its own id, an access group gives its context id, and other items give their item
	 * id. Anything else gives null, which findContextElement treats as never listed.
	 */
	private UUID getContextId(Object element) {
		if (element instanceof UUID) 
			return (UUID) element;
		if (element instanceof IAccessGroup)
			return ((IAccessGroup) element).getContextId();
		if (element instanceof IItem)
			return ((IItem) element).getItemId();
		
		return null;
	}

    private Shell getShell() {
        return getViewer().getTable().getShell();
    }
}
