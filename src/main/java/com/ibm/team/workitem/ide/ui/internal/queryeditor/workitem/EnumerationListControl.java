/*
 * Lists the values of an enumeration attribute and hides archived literals unless a check action
 * in the filter context menu turns them on. The filter builds a set of non-archived literal
 * identifiers once, from the enumeration cached by the work item client, and checks Identifier
 * elements against it. Selected values stay visible, because refresh and setSelectedElements pass
 * the selection to the filter as excluded elements. Attributes of an enumeration list type get
 * label providers from the attribute label provider factory.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.ExcludingViewerFilter;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.actions.ActionGroup;

public class EnumerationListControl extends AttributeListControl {

    /**
     * Check-box action: its checked state is passed to the filter, and refresh then runs the
     * filter again.
     */
    private Action fShowArchivedAction = new Action(Messages.EnumerationListControl_SHOW_ARCHIVED, IAction.AS_CHECK_BOX) {
        public void run() {
            fFilter.showArchived(isChecked());
            refresh();
        }
    };
    private ArchivedEnumerationFilter fFilter;

    private class ArchivedEnumerationFilter extends ExcludingViewerFilter {
        
        /**
         * The id set is built once here, so it reflects the enumeration as cached when the control
         * is created.
         */
        public ArchivedEnumerationFilter(IQueryableAttribute attribute) {
            fAttribute = attribute;
            cacheNonArchivedEnumerationLiterals();
        }
        
        public void showArchived(boolean showArchived) {
            fShowArchived = showArchived;
        }
  
        /**
         * Only a QueryableWorkItemAttribute is looked up, through the repository that owns the
         * attribute. If the attribute is of another kind or no cached enumeration exists, the set
         * stays null and select shows every element.
         */
        private void cacheNonArchivedEnumerationLiterals() {
            if (fAttribute instanceof QueryableWorkItemAttribute) {
                IAttribute attr = ((QueryableWorkItemAttribute)fAttribute).getAttribute();
                ITeamRepository repo = (ITeamRepository) attr.getOrigin();
                IWorkItemClient wiClient = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
                IEnumeration<? extends ILiteral> enumeration = wiClient.findCachedEnumeration(attr);
                if (enumeration != null) {    
                    // The literals returned for false are stored by their getIdentifier2 ids as
                    // the non-archived set.
                    List<? extends ILiteral> nonArchivedEnumerationLiterals = enumeration.getEnumerationLiterals(false);
                    fNonArchivedEnumerationLiteralIdsCache = new HashSet<Identifier>();
                    for (ILiteral literal : nonArchivedEnumerationLiterals) {
                        fNonArchivedEnumerationLiteralIdsCache.add(literal.getIdentifier2());
                    }
                }
            }
        }

        /**
         * A name match is checked first, so a non-matching element is hidden even when it is
         * selected. After that, showing archived values or being excluded keeps an element.
         * Otherwise an Identifier is kept only if it is in the set; for example, an id missing
         * from the set with the action unchecked returns false. Elements that are not Identifiers,
         * or any element when there is no set, are kept.
         */
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (!matchesByName(viewer, element)) {
                return false;
            }
            if (fShowArchived || isExcluded(element, viewer)) {
                return true;
            } else {
                if (element instanceof Identifier && fNonArchivedEnumerationLiteralIdsCache != null) {
                    return fNonArchivedEnumerationLiteralIdsCache.contains(element);
                } else { // sanity
                    return true;
                }
            }
        }

        private boolean fShowArchived;
        /**
         * Null until cacheNonArchivedEnumerationLiterals finds a cached enumeration.
         */
        private Set<Identifier> fNonArchivedEnumerationLiteralIdsCache;
        private final IQueryableAttribute fAttribute;
    } 

    public EnumerationListControl(IQueryableAttribute attribute) {
        super(attribute);
        // Only enumeration list attributes replace the base class's label providers, for both the
        // table and the popup.
        if (AttributeTypes.isEnumerationListAttributeType(attribute.getAttributeType())) {
            setLabelProvider(AttributeLabelProviderFactory.createLabelProvider(attribute, false));
            setPopupLabelProvider(AttributeLabelProviderFactory.createLabelProvider(attribute, false));
        }
        fFilter = new ArchivedEnumerationFilter(attribute);
        setFilters(fFilter);
    }

    protected void inputChanged(Object input) {
        super.inputChanged(input);
    }

    protected ActionGroup createFilterActionGroup() {
        return new ActionGroup() {
            public void fillContextMenu(IMenuManager menu) {
                menu.add(fShowArchivedAction);
            }
        };
    }

    /**
     * The excluded set is refreshed from the current selection before the base refresh, so
     * selected archived values are not filtered out.
     */
    protected void refresh() {        
        fFilter.setExcludedElements(this.getSelectedElements());
        super.refresh();
    }

    /**
     * The filter learns about programmatic selections before the base class applies them.
     */
    protected void setSelectedElements(Object[] selection) {
        fFilter.setExcludedElements(selection);
        super.setSelectedElements(selection);
    }
    
}
