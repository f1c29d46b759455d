/*
 * A work item editor part that shows one string attribute either as read-only text or as an
 * editable text field with pick and clear toolbar buttons. createContent builds the controls once;
 * setInput then binds a working copy, registers the presentation updater and fills the field from
 * the resolved work item. User edits flow back through focus loss, the clear button or the picker
 * dialog into updateAttribute, which writes the working copy and marks it dirty, while changes
 * made elsewhere arrive through attributeChanged. Non-empty values are checked in a background job
 * against the attribute's value set, and the text is decorated with an error when no literal
 * matches.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormConfiguration;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.rcp.dto.StatusResultDTO;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.LiteralDTO;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.ValueSetUpdaterJob;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.progress.UIJob;

public class ValueSetPickerPart extends AttributePart {

    /**
     * Used to clear the field and in place of a null attribute value, so text comparisons in this
     * class never meet null.
     */
    private static final String EMPTY = "";     //$NON-NLS-1$

    /**
     * Created only when isLabelVisible() is true, so every use checks for null first.
     */
    private RequiredPropertyLabel fAttributeName;
    /**
     * After createContent exactly one of this field and fReadOnlyContent is non-null: this one in
     * editable mode, the other in read-only mode.
     */
    private DecoratedText fAttributeContent;
    private Text fReadOnlyContent;
    /**
     * Exists only in editable mode, next to the editable text.
     */
    private ToolBar fToolBar;
    /**
     * Created in both modes; it is the control shown and hidden by setVisible.
     */
    private Composite fContainer;

    /**
     * A job that updates the DecoratedText control status
     */
    private class ValueSetStatusUpdater extends ValueSetUpdaterJob {

        /**
         * The filter passed here is the current text value, set by
         * setAttributeContentTextAndUpdateStatus, and is what setValueSet checks against the
         * returned literals.
         */
        public ValueSetStatusUpdater(String name, IProjectAreaHandle projectArea, String attributeId, String filter) {
            super(name, projectArea, attributeId, filter);
        }
        
        @Override
        protected WorkItemWorkingCopy getWorkingCopy() {
            // Read when the job asks for it, so it returns whatever working copy the part holds
            // then, which is null after dispose or after an unresolved input.
            return fWorkingCopy;
        }

        @Override
        protected void setValueSet(List<LiteralDTO> literals) {
            // The result can arrive after the editor has closed, so a missing or disposed control
            // ends the update silently.
            if (fAttributeContent == null || fAttributeContent.getLayoutControl().isDisposed())
                return;
            // An empty filter counts as valid; otherwise a literal id must equal the filter
            // exactly, case included. For example, filter "high" against ids "low" and "high" is
            // valid, while "High" or a null literal list gives the error decoration.
            boolean validValue = fFilterString.isEmpty();
            if (!validValue && literals != null) {
                for (LiteralDTO literal : literals) {
                    if (literal.getId().equals(fFilterString)) {
                        validValue = true;
                        break;
                    }
                }
            }
            updateWarningDecoration(validValue);          
        }

        @Override
        protected void onError(StatusResultDTO result) {
            // The exception is logged only when the result carries one and Utils turns it into a
            // non-null Throwable; that Throwable, possibly null, is also attached to the status
            // below.
            Throwable exception = null;
            if (result.getException() != null) {
                exception = Utils.getException(result.getException());
                if (exception != null) {
                    WorkItemIDEUIPlugin.getDefault().log(exception.getMessage(), exception);
                }
            }
            String errorMsg = result.getMessage();
            if (errorMsg != null) {
                // Without a message nothing is shown to the user, even if an exception was logged.
                final IStatus status = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", IStatus.ERROR, //$NON-NLS-1$
                        errorMsg, exception);
                // The status is applied through a UIJob so the widget is touched on the display
                // thread.
                new UIJob(Display.getDefault(), "") { //$NON-NLS-1$

                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        // Routed through the presentation updater, whose setStatus skips a missing
                        // or disposed text control.
                        fPresentationUpdater.setStatus(status);
                        return Status.OK_STATUS;
                    }
                }.schedule();
            }
        }
    }

    /**
     * A listener to input conditions
     */
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {

        @Override
        public void setVisible(boolean visible) {
            // Only controls that exist and are not disposed are shown or hidden and then passed on
            // for relayout.
            List<Control> changedControls = new ArrayList<Control>();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
                changedControls.add(fAttributeName.getLayoutControl());
            }
            if (fContainer != null && !fContainer.isDisposed()) {
                TeamFormUtil.setVisible(fContainer, visible);
                changedControls.add(fContainer);
            }
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
        }

        @Override
        public void setRequired(boolean required) {
            // The required marker lives only on the label, so without a label this call has no
            // effect.
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setRequired(required);
            }
        }

        @Override
        public void setReadOnly(boolean readOnly) {
            updateReadOnly(readOnly);
        }

        @Override
        public void setStatus(IStatus status) {
            if (fAttributeContent == null || fAttributeContent.getLayoutControl().isDisposed())
                return;
            fAttributeContent.setStatus(status);
        }

        @Override
        public void attributeChanged(WorkItemChangeEvent event) {
            // Change events after disposal are ignored; otherwise the field is refreshed from the
            // working copy.
            if (fContainer == null || fContainer.isDisposed())
                return;
            handleWorkingCopyValueChanged();
        }
    };

    /**
     * Updates status after working item state and value set are aligned
     * 
     * @param isValidValue
     *            true if the current working item value is a valid value set value
     */
    void updateWarningDecoration(boolean isValidValue) {
        // Callers must ensure fAttributeContent exists; the job's setValueSet checks this before
        // calling.
        if (isValidValue) {
            fAttributeContent.setStatus(Status.OK_STATUS);
        } else {
            fAttributeContent.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                    Messages.ValueSetComboPart_NOT_APPLICABLE));
        }
    }

    @Override
    public void createContent(ITeamFormLayout formLayout) {
        // Assumes the site's toolkit is a WorkItemEditorToolkit.
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = formLayout.getContainer();

        // name label
        if (isLabelVisible()) {
            fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        }

        // section
        fContainer = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());

        if (isReadOnly()) {
            TeamFormLayouts.setLayoutData(fContainer, SINGLE_LINE_GROW_READONLY_TEXT);
            Util.addWidthHint(fContainer);
            formLayout.add(fContainer, "content"); //$NON-NLS-1$
            // Two columns with zero margins so the read-only text lines up with neighbouring
            // parts.
            fContainer.setLayout(new GridLayout(2, false));
            ((GridLayout) fContainer.getLayout()).marginWidth = 0;
            ((GridLayout) fContainer.getLayout()).marginHeight = 0;

            // read-only text box
            Composite content = toolkit.createComposite(fContainer, SWT.NONE, getBackgroundStyle());
            // The inner grid has four columns and the read-only text spans all of them.
            GridLayout layout = new GridLayout(4, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            layout.horizontalSpacing = 0;
            content.setLayout(layout);
            content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
            fReadOnlyContent = toolkit.createReadOnlyText(content, EMPTY, SWT.NONE, getBackgroundStyle());
            initAccessible(fReadOnlyContent);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
            fReadOnlyContent.setLayoutData(data);
        } else {
            // section layout
            ITeamFormLayout innerLayout = TeamFormLayouts.createLayout(fContainer, ITeamFormConfiguration.EMPTY_CONFIGURATION);

            // text box
            fAttributeContent = new DecoratedFormsText(fContainer,
                    getSite(), allowAnyInput() ? SWT.NONE : SWT.READ_ONLY, SWT.NONE, getBackgroundStyle());
            initAccessible(fAttributeContent.getText());
            // The container reuses the text's layout data, with the vertical offset capped at
            // button height so the outer label stays aligned with the text.
            ITeamFormData layoutData = TeamFormLayouts.getLayoutData(fAttributeContent.getLayoutControl())
                    .maxVertOffset(ITeamFormData.BUTTON);
            TeamFormLayouts.setLayoutData(fContainer, layoutData);
            Util.addNarrowWidthHint(fContainer);
            formLayout.add(fContainer, "content"); //$NON-NLS-1$

            innerLayout.add(fAttributeContent.getLayoutControl(), "text"); //$NON-NLS-1$

            // Typing only updates the dirty flag; the attribute itself is written on focus loss.
            fAttributeContent.getText().addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent event) {
                    handleTextChanged();
                }
            });

            fAttributeContent.getText().addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent event) {
                    updateAttribute();
                }
            });

            // create toolbar for actions
            ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(),
                    fAttributeContent.getText());
            fToolBar = new ToolBar(fContainer, SWT.FLAT);
            initAccessible(fToolBar, Messages.ValueSetPickerPart_PICK_TOOLTIP);
            innerLayout.add(fToolBar, "button", ITeamFormData.BUTTON); //$NON-NLS-1$
            toolkit.adapt(fToolBar, getBackgroundStyle());
            ToolItem pickButton = new ToolItem(fToolBar, SWT.PUSH);
            pickButton.setToolTipText(Messages.ValueSetPickerPart_PICK_TOOLTIP);
            pickButton.setImage(JazzResources.getImageWithDefault(resourceManager, ImagePool.EDITOR));
            pickButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    createValueSetDialog();
                }
            });

            ToolItem clearButton = new ToolItem(fToolBar, SWT.PUSH);
            clearButton.setToolTipText(Messages.ValueSetPickerPart_CLEAR_TOOLTIP);
            clearButton.setImage(JazzResources.getImageWithDefault(resourceManager, ImagePool.REMOVE));
            clearButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Clearing writes the empty string to the working copy at once instead of
                    // waiting for focus loss.
                    fAttributeContent.getText().setText(EMPTY);
                    updateAttribute();
                }
            });
        }
    }

    /**
     * Fills whichever control this mode created; in editable mode a non-empty value also schedules
     * a value-set check.
     */
    protected void readAttribute() {
        String value = getNonNullValue();
        if (fAttributeContent != null && !fAttributeContent.getText().isDisposed()){
            setAttributeContentTextAndUpdateStatus(value);
        } else if (fReadOnlyContent != null && ! fReadOnlyContent.isDisposed()){
            fReadOnlyContent.setText(value);
        }
    }

    protected void updateAttribute() {
        // Nothing is written when there is no working copy or the work item lacks this attribute,
        // but the dirty check below still runs.
        if (fWorkingCopy != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
            // SWT returns a non-null string here, so the write happens only when the text differs
            // from the stored value: text "abc" over stored "" is written, while "" over "" is
            // not.
            String newValue = fAttributeContent.getText().getText();
            String currentValue = getNonNullValue();
            if ((newValue == null && currentValue != null) || (newValue != null && !newValue.equals(currentValue))) {
                fWorkingCopy.getWorkItem().setValue(getAttribute(), newValue);
            }
        }
        handleTextChanged();
    }

    @Override
    protected void doUpdateReadOnly(boolean readOnly) {
        // Controls are enabled or disabled instead of rebuilt; those not created in the current
        // mode are null and skipped.
        if (fAttributeContent != null) {
            Control control = fAttributeContent.getLayoutControl();
            if (!control.isDisposed()) {
                control.setEnabled(!readOnly);
            }
        }
        if (fToolBar != null && !fToolBar.isDisposed()) {
            fToolBar.setEnabled(!readOnly);
        }
    }

    /**
     * Only ever switches a clean working copy to dirty and never back: text "a" over stored "b"
     * sets dirty, and equal values leave the flag alone. The cast assumes the working copy is a
     * WorkItemWorkingCopyImpl.
     */
    private void handleTextChanged() {
        if (fWorkingCopy != null && !fWorkingCopy.isDirty()) {
            if (!fAttributeContent.getText().getText().equals(getNonNullValue())) {
                ((WorkItemWorkingCopyImpl) fWorkingCopy).setDirty(true);
            }
        }
    }

    /**
     * Reads through the UI working copy adapter's resolved work item and returns "" when there is
     * no working copy, no attribute, the item lacks the attribute, or the value is null. The cast
     * assumes a string-valued attribute.
     */
    private String getNonNullValue() {
        String value = null;
        if (fWorkingCopy != null && getAttribute() != null
                && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
            WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy
                    .getAdapter(IWorkItemUIWorkingCopy.class);
            ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
            value = (String) workItem.getValue(getAttribute());
        }
        if (value == null)
            value = EMPTY;
        return value;
    }

    /**
     * Comparing first avoids resetting equal text, since a reset fires the modify listener and, in
     * editable mode, schedules another value-set check.
     */
    private void handleWorkingCopyValueChanged() {
        String value = getNonNullValue();
        if (isReadOnly()) {
            if (!fReadOnlyContent.getText().equals(value)) {
                fReadOnlyContent.setText(value);
            }
        } else {
            if (!fAttributeContent.getText().getText().equals(value)) {
                setAttributeContentTextAndUpdateStatus(value);
            }
        }
    }

    /**
     * An empty value needs no lookup and is marked OK at once; any other value starts a background
     * check named after the attribute's display name.
     */
    private void setAttributeContentTextAndUpdateStatus(String value) {
        fAttributeContent.getText().setText(value);
        if (value.isEmpty()) {
            fAttributeContent.setStatus(Status.OK_STATUS);
        } else {
            // check the value against the attribute's value set in a background job
            ValueSetStatusUpdater statusUpdater = new ValueSetStatusUpdater(
                    NLS.bind(Messages.ValueSetComboPart_ATTRIBUTE_UPDATE, getAttribute().getDisplayName()),
                    getAttribute().getProjectArea(),getAttribute().getIdentifier(), value);
            statusUpdater.scheduleJob();
        }
    }

    @Override
    public void setFocus() {
        // Only the editable text can take focus; in read-only mode this does nothing.
        if (!isReadOnly()) {
            if (fAttributeContent != null && !fAttributeContent.getText().isDisposed())
                fAttributeContent.getText().setFocus();
        }
    }

    @Override
    public void setInput(Object input) {
        // Removing first keeps a repeated setInput from registering the updater twice; inputs that
        // are not resolved work item inputs leave the part unbound with no updater registered.
        removeListeners();
        if (input instanceof WorkItemEditorInput) {
            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
            if (!workItemEditorInput.isResolved() || getAttribute() == null) {
                fWorkingCopy = null;
                return;
            }
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
            addListeners();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }
            readAttribute();
            handleWorkingCopyValueChanged();
        } else {
            fWorkingCopy = null;
        }
    }

    private void addListeners() {
        // The updater is registered for this part's presentation, so visibility, required,
        // read-only, status and attribute-change callbacks reach it.
        PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
        if (mgr != null)
            mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
    }

    private void removeListeners() {
        // The site can be null before the part is initialized, for example when setInput runs
        // early or dispose runs first.
        if (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
                    PresentationHandlerManager.class);
            if (mgr != null)
                mgr.removePresentationUpdater(fPresentationUpdater);
        }
    }

    @Override
    public void dispose() {
        // Unregistering before super.dispose keeps updater callbacks from reaching a disposed
        // part.
        removeListeners();
        fWorkingCopy = null;
        super.dispose();
    }

    @Override
    public IAttribute getAttribute() {
        return getAttribute(fWorkingCopy);
    }

    /**
     * Create value set picker dialog and set the value if user makes new choice with a non-null return value.
     */
    private void createValueSetDialog() {
        ValueSetPickerDialog dialog = new ValueSetPickerDialog(fAttributeContent.getText().getShell(),
                getAttribute().getProjectArea(), fWorkingCopy,
                getAttribute().getIdentifier(), getAttribute().getDisplayName());
        // A null result or one equal to the stored value leaves the field and the working copy
        // unchanged.
        String newValue = dialog.getValue();
        if (newValue != null && !newValue.equals(getNonNullValue())) {
            // set the text without updating the status
            fAttributeContent.getText().setText(newValue);
            updateAttribute();
        }
    }
    
    /**
     * Allow any input instead of value set choice selection only. 
     * 
     * @return true if allow user to input any value for the attribute. 
     */
    private boolean allowAnyInput() {
        // Reads the presentation property "allowAnyValue" without regard to case, so "TRUE" also
        // enables free input; a missing presentation, property map or key gives false.
        if (getPresentation() != null && getPresentation().getProperties() != null) {
            String allow = (String) getPresentation().getProperties().get("allowAnyValue"); //$NON-NLS-1$
            if (allow != null && "true".equalsIgnoreCase(allow)) { //$NON-NLS-1$
                return true;
            }
            return false;
        }
        return false;
    }
}
