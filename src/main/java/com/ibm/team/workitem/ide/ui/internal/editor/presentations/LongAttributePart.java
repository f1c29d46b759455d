/*
 * Shows one whole-number (Long) work item attribute as an optional label plus a text field, and
 * keeps the field and the working copy's value in step in both directions. createContent builds
 * either a read-only text or an editable decorated text, and setInput binds the part to a working
 * copy and registers fPresentationUpdater with the site's PresentationHandlerManager. Typing marks
 * the working copy dirty at once, while the parsed value is written later by updateAttribute from
 * a runnable that fires after typing. Model changes flow back through the updater's
 * attributeChanged, which refreshes the field only when it lacks focus.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.util.NumberVerifyListener;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class LongAttributePart extends AttributePart {
    
    /**
     * Created only when isLabelVisible() holds, so every use checks for null.
     */
    private RequiredPropertyLabel fAttributeName;
    /**
     * Null in read-only mode; when present, fText is the Text inside it.
     */
    private DecoratedText fAttributeContent;
    private Text fText;
    
    /**
     * Callbacks the PresentationHandlerManager calls to change visibility, required state,
     * read-only state, status and value; registered in addListeners and removed in
     * removeListeners.
     */
    private IPresentationUpdater fPresentationUpdater= new AbstractPresentationUpdater() {
        public void setVisible(boolean visible) {
            // use a list in order to avoid multiple layouts.
            List<Control> changedControls= new ArrayList<Control>();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
                changedControls.add(fAttributeName.getLayoutControl());
            }
            // In editable mode fText lives inside this layout control, so hiding the control is
            // enough; fText is toggled on its own only in read-only mode.
            if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed()) {
                TeamFormUtil.setVisible(fAttributeContent.getLayoutControl(), visible);
                changedControls.add(fAttributeContent.getLayoutControl());
            } else if (fText != null && !fText.isDisposed()) {
                TeamFormUtil.setVisible(fText, visible);
                changedControls.add(fText);
            }
            // One layout pass for all changed controls instead of one per control.
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
        }
        
        public void setRequired(boolean required) {
            if (fAttributeName != null && !fAttributeName.isDisposed())
                fAttributeName.setRequired(required);
        }
        
        public void setReadOnly(boolean readOnly) {
            updateReadOnly(readOnly);
        }
        public void attributeChanged(WorkItemChangeEvent event) {
            if (fText == null || fText.isDisposed())
                return;
            // While the user is typing, the field keeps their text and is not overwritten by the
            // model.
            if (!fText.isFocusControl()) {
                final String newValue= getNonNullValue();
                String oldValue= fText.getText();
                // Skipping an equal value avoids a setText that would fire the modify listener
                // again.
                if (!oldValue.equals(newValue)) {
                    fText.setText(newValue);
                }
            }        
        }
        
        // Only the editable decorated text can show a status; read-only mode ignores it.
        public void setStatus(IStatus status) {
            if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed())
                fAttributeContent.setStatus(status);
        }
    };
    
    /**
     * The "label" and "content" strings name the layout slots the controls go into.
     */
    public void createContent(ITeamFormLayout formLayout) {
        WorkItemEditorToolkit toolkit= (WorkItemEditorToolkit)getSite().getToolkit();
        Composite parent= formLayout.getContainer();
        if (isLabelVisible()) {
            fAttributeName= new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        }
        if (isReadOnly()) {
            fText= toolkit.createReadOnlyText(parent, "", SWT.NONE, getBackgroundStyle()); //$NON-NLS-1$
            initAccessible(fText);
            TeamFormLayouts.setLayoutData(fText, SINGLE_LINE_GROW_READONLY_TEXT);
            Util.addWidthHint(fText);
            formLayout.add(fText, "content"); //$NON-NLS-1$
        } else {
            fAttributeContent= new DecoratedFormsText(parent, getSite(), SWT.NONE, 0, getBackgroundStyle());
            initAccessible(fAttributeContent.getText());
            Util.addWidthHint(fAttributeContent.getLayoutControl());
            formLayout.add(fAttributeContent.getLayoutControl(), "content"); //$NON-NLS-1$
            // From here on fText is the inner Text, so the listeners and the other methods work
            // the same in both modes.
            fText= fAttributeContent.getText();
            fText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Just mark the working copy dirty if not done yet;
                    // the value itself is written by the delayed update.
                    if (fWorkingCopy != null && !fWorkingCopy.isDirty() && !fText.getText().equals(getNonNullValue())) { 
                        ((WorkItemWorkingCopyImpl)fWorkingCopy).setDirty(true);
                    }
                }
            });
            fText.addVerifyListener(new NumberVerifyListener(Long.class));

            // The runnable writes the value only if the text differs from the model's string, so
            // refreshes from attributeChanged do not trigger a write back.
            Utils.runAfterTyping(fText, 900, new Runnable() {
                public void run() {
                    String oldValue= fText.getText();
                    String newValue= getNonNullValue();
                    if (!oldValue.equals(newValue)) {
                        updateAttribute();
                    }
                }
            });
        }
    }

    /**
     * Blank or whitespace-only text reads as 0, and surrounding spaces are trimmed, so " 42 "
     * gives 42. Text that is not a number, or is out of range such as 9223372036854775808, throws
     * NumberFormatException.
     */
    protected Long readAttribute() throws NumberFormatException {
        if (fText.getText().trim().equals("")) { //$NON-NLS-1$
            return new Long(0);
        }
        return Long.parseLong(fText.getText().trim());
    }

    /**
     * This is only reached from the editable path, so fAttributeContent is set when a parse error
     * has to be shown. After a failed parse the model keeps its old value.
     */
    protected void updateAttribute() {
        if (fWorkingCopy != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
            try {
                Long value= readAttribute();
                fWorkingCopy.getWorkItem().setValue(getAttribute(), value);                
            } catch (NumberFormatException e) {
                fAttributeContent.setStatus(new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", Messages.LongAttributePart_VALUE_NOT_VALID)); //$NON-NLS-1$
            }
        }
    }
    
    protected void doUpdateReadOnly(boolean readOnly) {
        if (fText != null && !fText.isDisposed()) {
            fText.setEnabled(!readOnly);
        }
    }
    
    /**
     * Reads the model value through the UI working copy's resolved work item. A missing working
     * copy, attribute or value yields "", so clearing the field compares "" to "0" and writes 0.
     */
    private String getNonNullValue() {
        String value= null;
        if (fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
            WorkItemUIWorkingCopy uiCopy= (WorkItemUIWorkingCopy)fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
            ResolvedWorkItem workItem= uiCopy.getResolvedWorkItem();
            Long val= (Long)workItem.getValue(getAttribute());
            if (val != null) {
                value= val.toString();
            }
        }
        if (value == null)
            value= ""; //$NON-NLS-1$
        return value;
    }
    
    public void setFocus() {
        if (fText != null && !fText.isDisposed())
            fText.setFocus();
    }
    
    /**
     * Listeners are removed first so the updater is never registered twice across repeated calls.
     * Input that is not a resolved WorkItemEditorInput unbinds the part, leaving fWorkingCopy
     * null.
     */
    public void setInput(Object input) {
        removeListeners();
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved() && getAttribute() != null) {
            final WorkItemEditorInput workItemEditorInput= (WorkItemEditorInput)input;
            fWorkingCopy= workItemEditorInput.getWorkingCopy();
            addListeners();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[] { }));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }
            if (fText != null && !fText.isDisposed())
                fText.setText(getNonNullValue());
        } else {
            fWorkingCopy= null;
        }
    }
    
    /**
     * Without a site or a manager adapter the updater is never registered, and the part then gets
     * no model callbacks.
     */
    private void addListeners() {
        if (getSite() == null)
            return;
        
        PresentationHandlerManager mgr= (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
        if (mgr != null) {
            mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
        }
    }
    
    private void removeListeners() {
        if (getSite() == null)
            return;
        
        PresentationHandlerManager mgr= (PresentationHandlerManager)getSite().getAdapter(PresentationHandlerManager.class);
        if (mgr != null) {
            mgr.removePresentationUpdater(fPresentationUpdater);
        }        
    }
    
    /**
     * The updater is unregistered before disposal, so the manager does not call into disposed
     * widgets.
     */
    public void dispose() {
        removeListeners();
        fWorkingCopy= null;
        super.dispose();
    }

    /**
     * Resolves through the current working copy, which is null before setInput or after dispose.
     */
    public IAttribute getAttribute() {
        return getAttribute(fWorkingCopy);
    }

}
