/*
 * Shows the iteration a work item is planned for in a read-only combo with a required-property
 * label, and keeps the combo and the work item's working copy in step both ways. createContent
 * must run before setInput, because setInput uses the combo it builds. setInput drops the old
 * listeners, then either leaves the part detached or registers listeners, loads the combo's value
 * set and reads the current value. A user selection flows through writeTarget into the work item,
 * and attribute-change events flow back through readTarget. The default value, sorter and label
 * provider together mark the current milestone of the project area's default development line.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.AbstractRequiredPropertiesUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.part.DecoratedHistoryCombo;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;
import com.ibm.team.workitem.rcp.ui.UIWorkItemWorkingCopyListener;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Form part for managing the target variable of a Work Item.
 */
public class TargetAttributePart extends AttributePart {

    /**
     * Are we on win32?
     */
    private static final boolean IS_WIN32 = "win32".equals(SWT.getPlatform()); //$NON-NLS-1$
    /**
     * The working copy.
     */
    private WorkItemWorkingCopy fWorkingCopy;
    /**
     * The combo presenting the target variable.
     */
    private DecoratedHistoryCombo fTargetCombo;
    /**
     * Presents the label.
     */
    private RequiredPropertyLabel fTarget;
    /**
     * Work Item Listener for targets.
     */
    private WorkItemListener fWorkItemListener = new WorkItemListener();
    /**
     * Required properties listener.
     */
    private Runnable fRequiredPropertiesRunnable = new Runnable() {

        // Looks up the updater on every call and does nothing when the site has none. It runs once
        // from setInput and again whenever the updater notifies the listeners registered in
        // addListeners.
        public void run() {
            AbstractRequiredPropertiesUpdater requiredPropertiesUpdater = (AbstractRequiredPropertiesUpdater) getSite().getAdapter(
                    AbstractRequiredPropertiesUpdater.class);
            if (requiredPropertiesUpdater == null)
                return;
            fTarget.setRequired(requiredPropertiesUpdater.isRequiredProperty(getAttribute().getIdentifier()));
        };
    };
    
    /**
     * Creates the form part.
     */
    public void createContent(ITeamFormLayout formLayout) {
        // The cast assumes the site's toolkit is a WorkItemEditorToolkit.
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = formLayout.getContainer();

        // create combo label
        fTarget = new RequiredPropertyLabel(parent, toolkit);
        fTarget.getLabel().setText(NLS.bind(ATTRNAME_COLON, new Object[] { Messages.TargetAttributePart_PLANNED_FOR }));
        // The label goes in the layout's "label" slot and the combo in the "content" slot, so the
        // two stay paired in the form layout.
        formLayout.add(fTarget.getLayoutControl(), "label"); //$NON-NLS-1$

        // create combo
        fTargetCombo = new DecoratedHistoryCombo(parent, SWT.READ_ONLY, 0, getAttribute(), getValueSetProviderId()) {
            @Override
            protected Object getDefaultValue(IProgressMonitor monitor) {
                // Gives null when there is no working copy, no default development line, no
                // matching entry in the value set, or a repository error. Otherwise it returns the
                // value-set element whose item id matches the current milestone, not the handle
                // itself.
                if (fWorkingCopy != null) {
                    IAuditableClient client = (IAuditableClient) fWorkingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class);
                    try {
                        IDevelopmentLine devLine = client.findDefaultDevelopmentLine(fWorkingCopy.getWorkItem().getProjectArea(), monitor);
                        if (devLine == null)
                            return null;
                        IIterationHandle currentHandle = IterationsHelper.findCurrentMilestone(client, devLine, monitor);
                        for (Object object : fTargetCombo.getFullValueSet()) {
                            if (object instanceof IIteration && ((IIteration) object).sameItemId(currentHandle))
                                return object;
                        }
                        return null;
                    } catch (TeamRepositoryException e) {
                        return null;
                    }
                }
                return null;
            }
        };
        toolkit.adapt(fTargetCombo.getCombo(), true, false);
        Util.addWidthHint(fTargetCombo.getLayoutControl());
        formLayout.add(fTargetCombo.getLayoutControl(), "content"); //$NON-NLS-1$
        // Selections made before setInput has attached a working copy are ignored.
        fTargetCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (fWorkingCopy != null)
                    writeTarget();
            }
        });
        fTargetCombo.setElementComparer(new ItemComparer());
        fTargetCombo.setSorter(new Comparator<Object>() {
            public int compare(Object item1, Object item2) {
                // Orders entries as follows. Strings are compared with the locale collator. A null
                // first argument sorts before the other, and a null second argument sorts after. A
                // non-iteration goes after an iteration. Two iterations keep their order in the
                // full value set.
                if (item1 instanceof String && item2 instanceof String) {
                    return Collator.getInstance().compare((String) item1, (String) item2);
                } else if (item1 == null)
                    return -1;
                else if (item2 == null)
                    return 1;
                else if (!(item1 instanceof IIteration))
                    // non-iterations go after iterations
                    return 1;
                else if (!(item2 instanceof IIteration))
                    return -1;
                else {
                    // Before the value set is loaded, every pair of iterations compares as -1.
                    if (fTargetCombo.getFullValueSet() == null)
                        return -1;
                    List<Object> resolvedVals = Arrays.asList(fTargetCombo.getFullValueSet());
                    // For example, with a value set [A, B, C], compare(C, A) gives 2 - 0 = 2, so A
                    // sorts before C. An iteration missing from the value set has index -1 and
                    // sorts ahead of the others.
                    return resolvedVals.indexOf(item1) - resolvedVals.indexOf(item2);
                }
            }
        });
        fTargetCombo.setLabelProvider(new TargetLabelProvider());
    }

    /**
     * Label provider for the target combo.
     */
    private final class TargetLabelProvider extends LabelProvider {

        @Override
        public String getText(Object element) {
            // A null element is shown as the unassigned-target name, and so is any element of
            // unknown type. Strings such as the combo's own entries are shown as they are. An
            // iteration is shown by its label.
            if (element == null)
                return IWorkItem.UNASSIGNED_TARGET_NAME;
            else if (element instanceof String)
                return (String) element;
            else if (element instanceof IIteration) {
                IIteration interval = (IIteration) element;
                String name = interval.getLabel();
                // mark the default choice
                Object o = null;
                // Only the iteration whose item id matches the combo's cached default gets a
                // prefix marker. Win32 uses an ASCII arrow, and other platforms use a non-ASCII
                // character.
                if ((o = fTargetCombo.getCachedDefaultValue()) != null) 
                    if (o instanceof IIteration && interval.sameItemId((IIteration) o)) {
                        if (IS_WIN32)
                            name = new StringBuilder("-> ").append(name).toString(); //$NON-NLS-1$
                        else
                            name = new StringBuilder("\u25B8 ").append(name).toString(); //$NON-NLS-1$
                    }
                return name;
            } else {
                // unknown element type
                return IWorkItem.UNASSIGNED_TARGET_NAME;
            }
        }
    }

    /**
     * Keeps the combo up to date.
     */
    private class WorkItemListener implements IWorkItemListener, IWorkingCopyListener {

        /**
         * Dereferences fWorkingCopy without a check. This relies on the listener being registered
         * only after setInput assigns a working copy, and being removed before that copy is
         * replaced or cleared.
         */
        public void workItemAttributeChanged(WorkItemChangeEvent event) {
            if (!event.affects(fWorkingCopy.getWorkItem()))
                return;
            if (event.affects(getAttribute().getIdentifier()))
                readTarget();
        }

        /**
         * The value set can depend on other attributes, so when one of them changes the combo
         * reruns its job to reload the choices.
         */
        public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
            if (event.affectsDependencies(getAttribute().getIdentifier()))
                fTargetCombo.scheduleJob();
        }

        public void workingCopyEvent(WorkingCopyEvent event) {
            // Reacts only to save outcomes that carry a status. Map.get returns null when this
            // attribute is not among the missing properties, and that null is what gets passed to
            // Util.update.
            if (event.hasType("saved") || event.hasType("saveCanceled")) { //$NON-NLS-1$ //$NON-NLS-2$
                if (event.getStatus() != null) {
                    Map<String, IReportInfo> missingProperties = Util.findMissingProperties(event);
                    Util.update(fTargetCombo, missingProperties.get(getAttribute().getIdentifier()));
                }
            }
            // A revert passes null, the same value a save with no missing entry for this attribute
            // would pass.
            if (event.hasType("reverted")) { //$NON-NLS-1$
                Util.update(fTargetCombo, null);
            }
        }

    }

    /**
     * Writes the target back to the work item.
     */
    private void writeTarget() {
        // The dialog-canceled marker, RETRIEVEENTRY and any other non-iteration value are never
        // written; the combo is reset from the work item instead. A null value takes the else
        // branch, so choosing the unassigned entry clears the target.
        Object value = fTargetCombo.getValue();
        if (value != null
                && ("DecoratedHistoryCombo.dialog_canceled".equals(value) || DecoratedHistoryCombo.RETRIEVEENTRY.equals(value) //$NON-NLS-1$
                || !(value instanceof IIteration)))
            readTarget();
        else {
            IIteration target = (IIteration) value;
            WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
            ResolvedWorkItem resolvedWorkitem = uiWorkingCopy.getResolvedWorkItem();
            // Writes only when the item id differs from the resolved current value. If both are
            // null, equalItems returns true and nothing is written. The cast assumes the resolved
            // value is an iteration or null.
            if (!equalItems(target, (IIteration)resolvedWorkitem.getValue(getAttribute())))
                fWorkingCopy.getWorkItem().setValue(getAttribute(), target);
        }
    }

    /**
     * Reads the target from the work item.
     */
    private void readTarget() {
        // Skipped when the part is detached or the work item lacks the attribute. The value comes
        // from the resolved work item, the same source writeTarget compares against.
        if (fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
            WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
            ResolvedWorkItem resolvedWorkitem = uiWorkingCopy.getResolvedWorkItem();
            Object value = resolvedWorkitem.getValue(getAttribute());
            fTargetCombo.setValue(value);
        }
    }

    /**
     * Checks two items for equality.
     * 
     * @param i1 the first item to check
     * @param i2 the second item to check
     * @return <code>true</code>, if they are the same, <code>false</code> otherwise
     */
    private boolean equalItems(IItemHandle i1, IItemHandle i2) {
        // Identical references, including two nulls, count as equal. A null first argument with a
        // non-null second is unequal; otherwise the item ids are compared.
        if (i1 == i2)
            return true;
        else
            return i1 != null && i1.sameItemId(i2);
    }

    @Override
    public void setFocus() {
        // Guards against being called before createContent or after the widget is disposed.
        if (fTargetCombo != null && !fTargetCombo.getCombo().isDisposed())
            fTargetCombo.getCombo().setFocus();
    }

    /**
     * Sets the input for this form part.
     */
    public void setInput(Object input) {
        // Must run while fWorkingCopy still holds the previous copy, since removeListeners uses it
        // to unregister the listeners.
        removeListeners();
        // An unresolved input, a non-editor input or a missing attribute leaves the part detached
        // with a null working copy. In that state, selection and read paths do nothing.
        if (!(input instanceof WorkItemEditorInput) || !((WorkItemEditorInput) input).isResolved() || getAttribute() == null) {
            fWorkingCopy = null;
        } else {
            WorkItemEditorInput workItemInput = (WorkItemEditorInput) input;
            fWorkingCopy = workItemInput.getWorkingCopy();
            // Listeners go on before the value set is loaded and the value read, so changes made
            // from then on are caught. The required flag is refreshed last.
            addListeners();
            fTargetCombo.setWorkItem(fWorkingCopy.getWorkItem());
            fTargetCombo.scheduleJob();
            readTarget();
            fRequiredPropertiesRunnable.run();
        }
    }

    /**
     * Registers the listeners with the working copy and the site.
     */
    private void addListeners() {
        // Attribute events are registered under this attribute's identifier. The same listener
        // object also receives working-copy events from the site.
        WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
        UIWorkItemListener uiWorkItemListener = uiWorkingCopy.getUIWorkItemListener();
        if (uiWorkItemListener != null)
            uiWorkItemListener.addListener(fWorkItemListener, getAttribute().getIdentifier());

        UIWorkItemWorkingCopyListener uiWorkingCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(
                UIWorkItemWorkingCopyListener.class);
        if (uiWorkingCopyListener != null) {
            uiWorkingCopyListener.addListener(fWorkItemListener);
        }
        AbstractRequiredPropertiesUpdater requiredPropertiesUpdater = (AbstractRequiredPropertiesUpdater) getSite().getAdapter(
                AbstractRequiredPropertiesUpdater.class);
        if (requiredPropertiesUpdater != null) {
            requiredPropertiesUpdater.addListener(fRequiredPropertiesRunnable);
        }
    }

    /**
     * Removes all previously registered listeners.
     */
    private void removeListeners() {
        // Removing the work-item listener needs the old working copy and its attribute identifier,
        // the same key used in addListeners. The site listeners are removed whenever a site
        // exists.
        if (fWorkingCopy != null) {
            WorkItemUIWorkingCopy uiWorkingCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
            UIWorkItemListener uiWorkItemListener = uiWorkingCopy.getUIWorkItemListener();
            if (uiWorkItemListener != null)
                uiWorkItemListener.removeListener(fWorkItemListener, getAttribute().getIdentifier());
        }
        if (getSite() != null) {
            UIWorkItemWorkingCopyListener uiWorkingCopyListener = (UIWorkItemWorkingCopyListener) getSite().getAdapter(
                    UIWorkItemWorkingCopyListener.class);
            if (uiWorkingCopyListener != null)
                uiWorkingCopyListener.removeListener(fWorkItemListener);
            
            AbstractRequiredPropertiesUpdater requiredPropertiesUpdater = (AbstractRequiredPropertiesUpdater) getSite().getAdapter(
                    AbstractRequiredPropertiesUpdater.class);
            if (requiredPropertiesUpdater != null) {
                requiredPropertiesUpdater.removeListener(fRequiredPropertiesRunnable);
            }
        }
    }

    /**
     * Remove listeners and let go of work working copy.
     */
    @Override
    public void dispose() {
        // Listeners are removed before the working copy is cleared, because removal reads it.
        removeListeners();
        fWorkingCopy = null;
        super.dispose();
    }

    /**
     * Gets the target attribute for this form part.
     */
    @Override
    public IAttribute getAttribute() {
        // The attribute is resolved from the current working copy, so it can change whenever
        // setInput swaps the input. Most methods here call this method again rather than caching
        // its result.
        return getAttribute(fWorkingCopy);
    }

}
