/*
 * Shows one decimal work-item attribute in a form, either as a read-only text or as an editable
 * decorated text. Editable input is parsed with DecimalParser when focus is lost and 900 ms after
 * typing stops, and the result is written into the working copy. A parse failure becomes an error
 * status instead of a write. setInput binds the part to a resolved editor input's working copy and
 * registers an updater with the site's PresentationHandlerManager. That updater pushes visibility,
 * required, read-only, external status and model changes back into the widgets.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.internal.util.DecimalParser;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class DecimalAttributePart extends AttributePart {
    
    /**
     * Set in createContent and used only by formatWorkingCopyValue, so createContent must run
     * before setInput formats a non-null value.
     */
    private NumberFormat fFormat;

    /* widgets */
    private RequiredPropertyLabel fAttributeName;
    /**
     * Assigned only in editable mode and stays null when read-only; updateStatus and setVisible
     * use this to tell the two modes apart.
     */
    private DecoratedText fAttributeContent;
    private Text fText;

    private DecimalParser fDecimalParser;
    
    /**
     * Result of the last parse attempt. getStatus prefers it over fExternalStatus whenever it is
     * an error.
     */
    private IStatus fInputStatus = Status.OK_STATUS;
    /**
     * Status pushed in through the presentation updater's setStatus.
     */
    private IStatus fExternalStatus = Status.OK_STATUS;

    public void createContent(ITeamFormLayout formLayout) {
        
        final WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = formLayout.getContainer();
        
        fFormat = LocalizationContext.createDecimalFormat(null);
        fDecimalParser = new DecimalParser();
        
        // When the label is hidden, fAttributeName stays null, and every later use checks for
        // that.
        if (isLabelVisible()) {
            fAttributeName= new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            formLayout.add(fAttributeName.getLayoutControl(), "label");
        }
        
        if (isReadOnly()) {
            fText = toolkit.createReadOnlyText(parent, "", SWT.NONE, getBackgroundStyle());
            
            initAccessible(fText);
            TeamFormLayouts.setLayoutData(fText, SINGLE_LINE_GROW_READONLY_TEXT);
            Util.addWidthHint(fText);
            formLayout.add(fText, "content");
        } else {
            fAttributeContent = new DecoratedFormsText(parent, getSite(), SWT.NONE, SWT.NONE, getBackgroundStyle());
            initAccessible(fAttributeContent.getText());
            Util.addWidthHint(fAttributeContent.getLayoutControl());
            formLayout.add(fAttributeContent.getLayoutControl(), "content");
            
            fText = fAttributeContent.getText();
            // Losing focus commits the text, then reformats it only if parsing succeeded, so
            // rejected input stays visible for correction.
            fText.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    updateAttribute();
                    if (fInputStatus.isOK()) {
                        fText.setText(formatWorkingCopyValue());
                    }
                }
            });
            // Commits after a typing pause without rewriting the text, so the field is not
            // reformatted while the user is still typing.
            Utils.runAfterTyping(fText, 900, new Runnable() {
                public void run() {
                    updateAttribute();
                }
            });
        }

    }
    
    /**
     * Does nothing, and leaves the status unchanged, when no working copy is bound or the
     * attribute is gone. Otherwise a successful parse stores the value and clears the input error,
     * and a ParseException records an error that quotes the text. Either way the decoration is
     * refreshed.
     */
    protected void updateAttribute() {
        if (fWorkingCopy == null)
            return;
        
        if (!fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
            // may have been removed meanwhile
            return;
        }
        
        // Trimming lets input such as " 1.5 " parse as "1.5".
        String textValue = fText.getText().trim();
        try {
            BigDecimal value = fDecimalParser.parse(textValue);
            setValue(value);
            fInputStatus = Status.OK_STATUS;
        } catch (ParseException e) {
            fInputStatus = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", NLS.bind(Messages.DecimalAttributePart_VALUE_NOT_VALID, textValue));
        }
        updateStatus();
    }

    /**
     * Writes only when the current value is non-null and differs. BigDecimal.equals compares scale
     * too, so 1.5 against 1.50 counts as a change and is written.
     */
    private void setValue(BigDecimal value) {
        Object workingCopyValue = getWorkingCopyValue();
        if (workingCopyValue != null && !workingCopyValue.equals(value)) {
            fWorkingCopy.getWorkItem().setValue(getAttribute(), value);
        }
    }

    /**
     * A null value shows as an empty field rather than formatted text.
     */
    private String formatWorkingCopyValue() {
        Object value = getWorkingCopyValue();
        return value == null ? "" : fFormat.format(value);
    }

    /**
     * Applies to whichever text widget exists, read-only or decorated.
     */
    protected void doUpdateReadOnly(boolean readOnly) {
        if (fText != null && !fText.isDisposed()) {
            WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
            toolkit.setTextReadOnly(fText, readOnly);
        }
    }
    
    public void setFocus() {
        if (fText != null && !fText.isDisposed()) {
            fText.setFocus();
            return;
        } 
    }
    
    /**
     * Listeners are removed first so that rebinding to another input never registers the updater
     * twice.
     */
    public void setInput(Object input) {
        removeListeners();
        
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved() && getAttribute() != null) {
            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput)input;
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
            addListeners();
            
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }
            
            if (fText != null && !fText.isDisposed()) {
                fText.setText(formatWorkingCopyValue());
            }
        } else {
            // With no working copy, updateAttribute returns early and the listeners stay
            // unregistered.
            fWorkingCopy = null;
        }
    }
    
    /**
     * Deregisters the updater before disposal so the manager no longer calls into disposed
     * widgets.
     */
    public void dispose() {
        removeListeners();
        fWorkingCopy = null;
        super.dispose();
    }
    
    /**
     * Resolved from the current working copy, so the result follows whatever setInput last bound.
     */
    public IAttribute getAttribute() {
        return getAttribute(fWorkingCopy);
    }
    
    /**
     * Silently does nothing when there is no site or the site offers no
     * PresentationHandlerManager.
     */
    private void addListeners() {
        if (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
            }
        }
    }
    
    private void removeListeners() {
        if (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
            }
        }
    }
    
    /**
     * Callback through which the presentation handler drives this part; it is registered and
     * removed as a single shared instance.
     */
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
        
        // Toggles the label and whichever content control exists, then relays out only the
        // controls that changed.
        public void setVisible(boolean visible) {
            List<Control> changedControls = new ArrayList<Control>();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible );
                changedControls.add(fAttributeName.getLayoutControl());
            }
            if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed()) {
                TeamFormUtil.setVisible(fAttributeContent.getLayoutControl(), visible);
                changedControls.add(fAttributeContent.getLayoutControl());
            } else if (fText != null && !fText.isDisposed()) {
                TeamFormUtil.setVisible(fText, visible);
                changedControls.add(fText);
            }
            
            // force form update
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
        }
        
        public void setRequired(boolean required) {
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                fAttributeName.setRequired(required);
            }
        }
        
        public void setReadOnly(boolean readOnly) {
            updateReadOnly(readOnly);
        }
        
        public void attributeChanged(WorkItemChangeEvent event) {
            // Skips the refresh while the field has focus so typing is not overwritten; the
            // equality check avoids needless setText calls.
            if (fText != null && !fText.isDisposed() && !fText.isFocusControl()) { // don't update while user has focus
                String newValue = formatWorkingCopyValue();
                String oldValue = fText.getText();
                if (!oldValue.equals(newValue)) {
                    fText.setText(newValue);
                }
            }
        }
        
        // Stores the new status and redisplays it, but an input parse error still takes
        // precedence.
        public void setStatus(IStatus status) {
            fExternalStatus = status;
            updateStatus();
        }
    };
    
    
    /**
     * Only the decorated editable text can display a status, so read-only mode shows none.
     */
    private void updateStatus() {
        if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed()) {
            fAttributeContent.setStatus(getStatus());
        }
    }
    
    /**
     * For example, if the input is OK and an external warning is set, the warning is shown. If the
     * input does not parse, the parse error is shown instead.
     */
    private IStatus getStatus() {
        return fInputStatus.isOK() ? fExternalStatus : fInputStatus;
    }
}
