/*
 * Shows and edits an iteration-valued work item attribute in the editor form, as a read-only text
 * field or as an editable history combo. createContent builds an optional hyperlink label with a
 * required marker, then the text field or the combo. setInput stores the working copy, registers
 * the presentation updater, schedules the combo's load and calls readAttribute, which copies the
 * resolved value into whichever widgets exist. A combo selection flows back through
 * updateAttribute into the working copy and the iteration history. The presentation updater lets
 * the handler manager change visibility, required and read-only state, trigger reloads and push
 * status, and the combo shows a warning when the current value is missing from its loaded value
 * set.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.icu.text.Collator;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.part.DecoratedHistoryCombo;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemLinkDetectorContextProvider;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeComparatorFactory;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class IterationAttributePart extends AttributePart {

    /**
     * The maximum number of iterations to be shown in the combo with a long list of iterations.
     */
    public static final int MAX_ITERATION_COMBO_SIZE = 30;
    /**
     * Key of the setting for the number of visible rows in the iteration combo.
     */
    public static final String CONFIGURED_ITERATION_COMBO_SIZE = "com.ibm.team.workitem.ide.ui.MaximalIterationCombo.size"; //$NON-NLS-1$

    /**
     * Null and unknown objects become the unassigned name, and strings such as combo entries pass
     * through. An iteration gets its label with a marker when its UUID is in the combo's current
     * iteration ids, or else a backlog marker when it is in the backlog ids; the current marker
     * wins when both apply. Markers are only added when the combo exists, so the read-only text
     * shows plain labels.
     */
    private final class TargetLabelProvider extends LabelProvider {
        public String getText(Object element) {
            if (element == null) {
                return IWorkItem.UNASSIGNED_TARGET_NAME;
            }
            if (element instanceof String) {
                return (String)element;
            }
            if (element instanceof IIteration) {
                IIteration targetIteration = (IIteration)element;
                String text = targetIteration.getLabel();
                if (fTargetCombo != null) {
                    String targetUUID = targetIteration.getItemId().getUuidValue();
                    if (fTargetCombo.getCurrentIterationIds().contains(targetUUID)) {
                        // Windows uses a localized marker pattern, while other platforms prefix a
                        // fixed symbol and a space.
                        if (IS_WIN32) {
                            text = NLS.bind(Messages.IterationAttributePart_CURRENT_ITERATION_MARKER_WIN, text);
                        } else {
                            text = "\u25b8 " + text; //$NON-NLS-1$
                        }
                    } else if (fTargetCombo.getBacklogIterationIds().contains(targetUUID)) {
                        text = NLS.bind(Messages.IterationAttributePart_BACKLOG_ITERATION_MARKER, text);
                    }
                }
                return text;
            }
            return IWorkItem.UNASSIGNED_TARGET_NAME;
        }
    }

    /**
     * Evaluated once, when the class loads, from the SWT platform name.
     */
    private static final boolean IS_WIN32 = "win32".equals(SWT.getPlatform()); //$NON-NLS-1$

    /**
     * Only one of the combo and the read-only text is created, and the container, hyperlink and
     * required label exist only when the label is visible, so every use checks for null and
     * disposal.
     */
    private DecoratedHistoryCombo fTargetCombo;
    private RequiredPropertyLabel fTarget;
    private Composite fContainer;
    private StandardControlLabelProvider fLabeledHyperlink;
    private DecoratedFormsText fReadOnlyText;

    /**
     * Registered with the PresentationHandlerManager in addListeners, and every callback guards
     * against widgets that were never created or are already disposed.
     */
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
        public void setVisible(boolean visible) {
            List<Control> changes = new ArrayList<Control>();
            if (fContainer != null && !fContainer.isDisposed()) {
                TeamFormUtil.setVisible(fContainer, visible);
                changes.add(fContainer);
            }
            if (fTargetCombo != null && !fTargetCombo.getLayoutControl().isDisposed()) {
                TeamFormUtil.setVisible(fTargetCombo.getLayoutControl(), visible);
                changes.add(fTargetCombo.getLayoutControl());
            }
            if (fReadOnlyText != null && !fReadOnlyText.getLayoutControl().isDisposed()) {
                TeamFormUtil.setVisible(fReadOnlyText.getLayoutControl(), visible);
                changes.add(fReadOnlyText.getLayoutControl());
            }
            // A single form relayout covers every control whose visibility was toggled.
            Util.updateFormLayout(changes.toArray(new Control[changes.size()]));
        }

        public void setRequired(boolean isRequired) {
            if (fTarget != null && !fTarget.isDisposed()) {
                fTarget.setRequired(isRequired);
            }
        }

        public void setReadOnly(boolean isReadOnly) {
            updateReadOnly(isReadOnly);
        }

        public void dependencyChanged(List<String> dependsOnAttributes) {
            if (fTargetCombo != null && !fTargetCombo.getLayoutControl().isDisposed()) {
                // Reschedules the combo's job so that its values are rebuilt after an attribute
                // this one depends on has changed.
                fTargetCombo.scheduleJob();
            }
        }

        public void attributeChanged(WorkItemChangeEvent changeEvent) {
            readAttribute();
        }

        public void setStatus(IStatus status) {
            if (fTargetCombo != null && !fTargetCombo.getLayoutControl().isDisposed()) {
                // An OK status does not simply clear the decoration; it re-runs the mismatch
                // check, so a timeline warning still applies after the manager reports OK.
                if (status.isOK()) {
                    updateWarningDecoration();
                } else {
                    fTargetCombo.setStatus(status);
                }
            }
        }
    };

    public void createContent(ITeamFormLayout layout) {
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = layout.getContainer();
        // The label row is a two-column grid with no spacing or margins: the hyperlink on the left
        // and the required-marker label filling the rest.
        if (isLabelVisible()) {
            fContainer = toolkit.createComposite(parent, SWT.NULL, getBackgroundStyle());
            GridLayout gl = new GridLayout();
            gl.numColumns = 2;
            gl.horizontalSpacing = 0;
            gl.marginWidth = 0;
            gl.marginHeight = 0;
            fContainer.setLayout(gl);

            // The link context is a URIReference to the current work item, with an empty id text
            // when the id is 0 or below. The project area is that work item's area, or null when
            // there is no working copy.
            fLabeledHyperlink =
                    toolkit.createDecoratedHyperlink(this, fContainer, new WorkItemLinkDetectorContextProvider(null) {
                        public URIReference getContext() {
                            if (fWorkingCopy == null)
                                return null;
                            String strWorkItemId =
                                    fWorkingCopy.getWorkItem().getId() > 0
                                            ? String.valueOf(fWorkingCopy.getWorkItem().getId()) : ""; //$NON-NLS-1$
                            URIReference wiRef =
                                    new URIReference(Messages.IterationAttributePart_WORK_ITEM, NLS.bind(
                                            Messages.IterationAttributePart_WORK_ITEM_ID, strWorkItemId), Location
                                            .itemLocation(fWorkingCopy.getWorkItem(),
                                                    fWorkingCopy.getTeamRepository().getRepositoryURI())
                                            .toAbsoluteUri());
                            return wiRef;
                        };
                        public IProjectAreaHandle getProjectArea() {
                            if (fWorkingCopy != null && fWorkingCopy.getWorkItem() != null) {
                                return fWorkingCopy.getWorkItem().getProjectArea();
                            }
                            return null;
                        }
                    }, getBackgroundStyle());
            fLabeledHyperlink.setTextAware(false);
            fLabeledHyperlink.setForegroundAware(false);
            Hyperlink hyperlink = (Hyperlink) fLabeledHyperlink.getControl();
            hyperlink.setToolTipText(getDescription());
            layout.add(fContainer, "label", ITeamFormData.HYPERLINK); //$NON-NLS-1$

            hyperlink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

            fTarget = new RequiredPropertyLabel(fContainer, toolkit, getBackgroundStyle());
            // The label starts empty; setInput later puts the attribute label on the hyperlink.
            fTarget.setText(NLS.bind(ATTRNAME_COLON, "")); //$NON-NLS-1$

            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
            fTarget.getLayoutControl().setLayoutData(gd);
        }

        ILabelProvider labelProvider = new TargetLabelProvider();
        // The choice between read-only text and combo is made once, here; doUpdateReadOnly later
        // only enables or disables the combo.
        if (isReadOnly()) {
            fReadOnlyText =
                    new DecoratedFormsText(parent, getSite(), SWT.READ_ONLY, SWT.SINGLE, getBackgroundStyle());
            initAccessible(fReadOnlyText.getText());
            Util.addWidthHint(fReadOnlyText.getLayoutControl());
            layout.add(fReadOnlyText.getLayoutControl(), "content"); //$NON-NLS-1$
            fReadOnlyText.setLabelProvider(labelProvider);
        } else {
            fTargetCombo =
                    new DecoratedHistoryCombo(parent, SWT.READ_ONLY, SWT.NONE, getAttribute(), getValueSetProviderId()) {
                        // Returns the entry of the combo's own full value set that has the same
                        // item id as the resolved attribute value, so that an equal entry from the
                        // set is selected. Returns null when there is no working copy or no entry
                        // matches.
                        protected IIteration getDefaultValue() {
                            if (fWorkingCopy != null) {
                                WorkItemUIWorkingCopy wiUIWC =
                                        (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
                                ResolvedWorkItem wi = wiUIWC.getResolvedWorkItem();
                                for (Object obj : getFullValueSet()) {
                                    if (obj instanceof IIteration) {
                                        IIteration other = (IIteration)obj;
                                        if (other.sameItemId((IIteration)wi.getValue(IterationAttributePart.this.getAttribute()))) {
                                            return other;
                                        }
                                    }
                                }
                            }
                            return null;
                        }
                        
                        // Each time the combo values are rebuilt, the mismatch warning is
                        // evaluated again against the new value set.
                        protected void setComboValues() {
                            super.setComboValues();
                            updateWarningDecoration();
                        }
                    };
            initAccessible(fTargetCombo.getCombo());
            toolkit.adapt(fTargetCombo, true, false, getBackgroundStyle());

            // The larger visible item count is applied only when the attribute's identifier is
            // IWorkItem.TARGET_PROPERTY.
            if (getAttribute().getIdentifier().equals(IWorkItem.TARGET_PROPERTY)) {
                fTargetCombo.getCombo().setVisibleItemCount(MAX_ITERATION_COMBO_SIZE);
            }
            
            Util.addWidthHint(fTargetCombo.getLayoutControl());
            layout.add(fTargetCombo.getLayoutControl(), "content"); //$NON-NLS-1$
            // Every selection change is written back through updateAttribute.
            fTargetCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    updateAttribute();
                }
            });

            // The tooltip ignores the mouse position and always shows the combo's current value.
            new TooltipSupport(fTargetCombo.getCombo(), true, false) {
                protected Object mapElement(int x, int y) {
                    return fTargetCombo.getValue();
                }
            };

            fTargetCombo.setElementComparer(new ItemComparer());
            // Two strings are ordered by the collator. A null item sorts first, and non-iteration
            // items sort after iterations. Two iterations use the attribute comparator with their
            // arguments swapped, which reverses its order. For example, compare(null, iteration)
            // gives -1, and compare("text", iteration) gives 1.
            fTargetCombo.setSorter(new Comparator<Object> () {

                final Collator fCollator= CollatorCache.getInstance();
                final Comparator<Object> fIterationComparator= AttributeComparatorFactory.createComparator(getAttribute());
                
                public int compare(Object item1, Object item2) {
                    if (item1 instanceof String && item2 instanceof String) {
                        return fCollator.compare((String)item1, (String)item2);
                    } else if (item1 == null) {
                        return -1;
                    } else if (item2 == null) {
                        return 1;
                    } else if (!(item1 instanceof IIteration)) {
                        return 1;
                    } else if (!(item2 instanceof IIteration)) {
                        return -1;
                    } else {
                        return fIterationComparator.compare(item2, item1);
                    }
                }});
            // The PastIterationsFilter is passed to the combo as its date filter.
            fTargetCombo.setFilterByDate(new PastIterationsFilter());
            fTargetCombo.setLabelProvider(labelProvider);
        }
    }

    /**
     * The warning is set only when the full value set is non-empty, does not contain the current
     * value, and a message is configured. An empty value set, such as one not loaded yet, always
     * gives OK. Containment uses List.contains and therefore equals. The method reads fTargetCombo
     * without a null check, so it must only run when the combo exists.
     */
    private void updateWarningDecoration() {
        List<Object> all = Arrays.asList(fTargetCombo.getFullValueSet());
        Object curr = fTargetCombo.getValue();
        if (!all.isEmpty() && !all.contains(curr)) {
            String msg = getWarnMessage();
            if (msg != null) {
                fTargetCombo.setStatus(new Status(IStatus.WARNING, "com.ibm.team.workitem.ide.ui", msg)); //$NON-NLS-1$
                return;
            }
        } 
        fTargetCombo.setStatus(Status.OK_STATUS);
    }

    /**
     * Returns null when the presentation has no properties or disableWarningMessage is exactly
     * "true". Otherwise it returns the configured warningMessage, or the default timeline message
     * when that property is absent.
     */
    private String getWarnMessage() {
        String msg = null;
        Map<String,String> prop = getPresentation().getProperties();
        if (prop != null && !"true".equals(prop.get("disableWarningMessage"))) { //$NON-NLS-1$ //$NON-NLS-2$
            msg = prop.get("warningMessage"); //$NON-NLS-1$
            if (msg == null) {
                msg = Messages.IterationAttributePart_WARN_MISMATCHING_TIMELINE;
            }
        }
        return msg;
    }
    
    /**
     * Returns early without a working copy or attribute, or when the work item lacks this
     * attribute, and in that case the widgets keep their old values. The hyperlink receives the
     * value wrapped by NullElementWrapper, so a null iteration still yields an element.
     */
    protected void readAttribute() {
        if (fWorkingCopy == null || getAttribute() == null)
            return;

        if (!fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
            return;
        }
        WorkItemUIWorkingCopy wiUIWC =
                (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
        ResolvedWorkItem wi = wiUIWC.getResolvedWorkItem();
        Object value = wi.getValue(getAttribute());
        if (fTargetCombo != null && !fTargetCombo.getLayoutControl().isDisposed()) {
            fTargetCombo.setValue(value);
        }
        if (fReadOnlyText != null && !fReadOnlyText.getLayoutControl().isDisposed()) {
            fReadOnlyText.setValue(value);
        }
        if (fLabeledHyperlink != null && !fLabeledHyperlink.getControl().isDisposed()) {
            fLabeledHyperlink.setElement(new NullElementWrapper(value).ensureElement());
        }
    }

    /**
     * Reads the combo selection and stores it in the working copy. This runs only from the combo's
     * selection listener, since fTargetCombo is used without a null check.
     */
    protected void updateAttribute() {
        if (fWorkingCopy == null) {
            return;
        }
        Object comboValue = fTargetCombo.getValue();
        // Any non-null value that is not an iteration, including the combo's cancel and retrieve
        // entries, is discarded by re-reading the attribute, which restores the combo to the
        // stored value.
        if ((comboValue != null)
                && ("DecoratedHistoryCombo.dialog_canceled".equals(comboValue) || DecoratedHistoryCombo.RETRIEVEENTRY.equals(comboValue) //$NON-NLS-1$
                        || !(comboValue instanceof IIteration))) {
            readAttribute();
            return;
        }
        // a null value clears the iteration
        IIteration newValue = (IIteration) comboValue;

        WorkItemUIWorkingCopy wiUIWC =
                (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
        ResolvedWorkItem wi = wiUIWC.getResolvedWorkItem();

        // Items are compared by item id, so selecting the same iteration again does not call
        // setValue on the work item.
        boolean changed = !equalItems(newValue, (IIteration)wi.getValue(getAttribute()));

        if (changed) {
            fWorkingCopy.getWorkItem().setValue(getAttribute(), newValue);
        }
        // The selection is added to the history even when it has not changed, and even when it is
        // null.
        if (fTargetCombo.getIterationHistory() != null) {
            fTargetCombo.getIterationHistory().addIteration(newValue);
        }
    }

    /**
     * Only the combo is affected; the read-only text cannot become editable.
     */
    protected void doUpdateReadOnly(boolean isReadOnly) {
        if (fTargetCombo != null && !fTargetCombo.getLayoutControl().isDisposed()) {
            fTargetCombo.getCombo().setEnabled(!isReadOnly);
        }
    }

    /**
     * True for the same reference, which includes both being null, or for the same item id. A null
     * first item with a non-null second item gives false.
     */
    private boolean equalItems(IItemHandle item1, IItemHandle item2) {
        if (item1 == item2)
            return true;
        if (item1 != null && item1.sameItemId(item2))
            return true;
        return false;
    }

    /**
     * Focuses whichever of the combo and the read-only text was created.
     */
    public void setFocus() {
        if (fTargetCombo != null && !fTargetCombo.getCombo().isDisposed()) {
            fTargetCombo.getCombo().setFocus();
        }
        if (fReadOnlyText != null && !fReadOnlyText.getLayoutControl().isDisposed()) {
            fReadOnlyText.getText().setFocus();
        }
    }

    /**
     * Listeners are removed first, so calling setInput again never registers the updater twice.
     * Input that is not resolved, or a null attribute, clears the working copy and leaves the
     * updater unregistered. The combo receives the work item before its job is scheduled, and
     * readAttribute runs last, after the widgets are bound.
     */
    public void setInput(Object input) {
        removeListeners();
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved() &&
                getAttribute() != null) {
            WorkItemEditorInput wiInput = (WorkItemEditorInput)input;
            fWorkingCopy = wiInput.getWorkingCopy();
            addListeners();
            
            if (fTargetCombo != null && !fTargetCombo.getLayoutControl().isDisposed()) {
                fTargetCombo.setWorkItem(fWorkingCopy.getWorkItem());
                fTargetCombo.scheduleJob();
            }
            
            if (fLabeledHyperlink != null && !fLabeledHyperlink.getControl().isDisposed()) {
                ((Hyperlink) fLabeledHyperlink.getControl()).setText(getLabel());
                // The hyperlink text has changed, so its parent is laid out again to fit the new
                // label width.
                fContainer.getParent().layout(new Control[] { fLabeledHyperlink.getControl() });
            }
            readAttribute();
        } else {
            fWorkingCopy = null;
        }
    }

    /**
     * Does nothing when there is no site or the site has no PresentationHandlerManager.
     */
    private void addListeners() {
        if  (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
            }
        }
    }

    private void removeListeners() {
        if  (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
            }
        }
    }

    /**
     * Unregisters the updater and drops the working copy before the superclass disposes the part.
     */
    public void dispose() {
        removeListeners();
        fWorkingCopy = null;
        super.dispose();
    }

    /**
     * Delegates with the current working copy, so the result follows whichever copy setInput last
     * stored, including null.
     */
    public IAttribute getAttribute() {
        return getAttribute(fWorkingCopy);
    }
}
