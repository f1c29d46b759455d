/*
 * Shows an integer-valued work item attribute in the editor form, either as a read-only text or as
 * an editable decorated text that accepts only integer keystrokes. In editable mode the text marks
 * the working copy dirty once its content differs from the stored value, and writes the parsed
 * value back to the work item when typing pauses. setInput binds the part to a resolved editor
 * input's working copy, registers the presentation updater with the site's
 * PresentationHandlerManager and fills the label and text if createContent has already built them.
 * The updater then carries visibility, required, read-only, status and attribute-change
 * notifications into the widgets, and dispose unregisters it and drops the working copy.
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class IntegerAttributePart extends AttributePart {
    
    /**
     * Created only when the label is visible, so every use checks it for null.
     */
    private RequiredPropertyLabel fAttributeName;
    /**
     * Created only in editable mode; in read-only mode it stays null, which is why setVisible and
     * setStatus fall back to fText or do nothing.
     */
    private DecoratedText fAttributeContent;
	/**
	 * Set in both modes: the plain read-only text, or the text inside fAttributeContent.
	 */
	private Text fText;

    /**
     * Registered with the PresentationHandlerManager in addListeners and removed in
     * removeListeners, so these callbacks only reach the widgets between setInput and the next
     * setInput or dispose.
     */
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
    	public void setVisible(boolean visible) {
    		List<Control> changedControls = new ArrayList<Control>();
             if (fAttributeName != null && !fAttributeName.isDisposed()) {
            	TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
            	changedControls.add(fAttributeName.getLayoutControl());
            }
            // The decorated wrapper's layout control is hidden so its decoration hides with the
            // text; the else branch covers read-only mode, where only fText exists.
            if (fAttributeContent != null && !fAttributeContent.getLayoutControl().isDisposed()) {
            	TeamFormUtil.setVisible(fAttributeContent.getLayoutControl(), visible);
            	changedControls.add(fAttributeContent.getLayoutControl());
            } else if(fText != null && !fText.isDisposed()){
            	TeamFormUtil.setVisible(fText, visible);
            	changedControls.add(fText);
            }
            // Only the controls whose visibility was changed are passed on for relayout.
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
    	}
    	public void setRequired(boolean b) {
    		if (fAttributeName != null && !fAttributeName.isDisposed()) {
    			fAttributeName.setRequired(b);
    		}
    	}
    	
    	public void setReadOnly(boolean value) {
    	    IntegerAttributePart.this.updateReadOnly(value);
    	}
    	
    	public void attributeChanged(WorkItemChangeEvent event) {
    		 // Skipped while the text has focus so an incoming change never overwrites what the
    		 // user is typing; the equality check avoids a redundant setText, which would fire the
    		 // modify listener again.
    		 if (fText != null && !fText.isDisposed() && !fText.isFocusControl()) {
    			        			
    			 		String newValue = IntegerAttributePart.this.getNonNullValue();
	        			String oldValue = fText.getText();
	        			if(!oldValue.equals(newValue)) {
	        				fText.setText(newValue);
	        			}	        		
    		 }
    	}

    	public void setStatus(IStatus status) {
    	  if (fAttributeContent!= null && !fAttributeContent.getLayoutControl().isDisposed()) { 
    		fAttributeContent.setStatus(status);
        }
    	}

    };

    public void createContent(ITeamFormLayout formLayout) {
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit)getSite().getToolkit();
        Composite parent = formLayout.getContainer();

        if (isLabelVisible()) {
        	fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
        	formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        }
		// Create attribute content
		if (isReadOnly()) {
			// Starts empty; setInput fills it from the work item.
			fText = toolkit.createReadOnlyText(parent, "", //$NON-NLS-1$ 
					0, getBackgroundStyle()); 
			initAccessible(fText);
			TeamFormLayouts.setLayoutData(fText, SINGLE_LINE_GROW_READONLY_TEXT);
			Util.addWidthHint(fText);
		    formLayout.add(fText, "content"); //$NON-NLS-1$
		} else {
			fAttributeContent = new DecoratedFormsText(parent, getSite(),
					0, 0, getBackgroundStyle());
			initAccessible(fAttributeContent.getText());
			Util.addWidthHint(fAttributeContent.getLayoutControl());
			formLayout.add(fAttributeContent.getLayoutControl(),
					"content"); //$NON-NLS-1$
			fText = fAttributeContent.getText();
		    		
			fText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
	    			// Sets the dirty flag once and only on a real difference, e.g. stored 7 shown
	    			// as "7" becomes dirty when edited to "70" but not when retyped as "7".
	    			if (fWorkingCopy != null && !fWorkingCopy.isDirty()) {
	    			   if(!fText.getText().equals(getNonNullValue())) {	    				
	    				   ((WorkItemWorkingCopyImpl)fWorkingCopy).setDirty(true);
	    			   }
	    			}		            
				}
	    	});
			
			// Filters keystrokes; parsing can still fail later, which updateAttribute reports as
			// an error status.
			fText.addVerifyListener(new NumberVerifyListener(Integer.class));
			
			// Write-back is deferred through Utils.runAfterTyping with 900 as the delay argument,
			// and skipped when the text already matches the stored value.
			Utils.runAfterTyping(fText, 900, new Runnable() {
		         public void run() {        	
	    			if ( !fText.getText().equals(getNonNullValue())) {
	    	            updateAttribute();
	    	        }
		         }
		       });
	
		}
    }

    /**
     * Does nothing without a working copy or when the work item lacks the attribute; a parse
     * failure leaves the stored value unchanged and only sets an error status.
     */
    protected void updateAttribute() {
        if (fWorkingCopy != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
            try {
                Integer i = readInteger();
                fWorkingCopy.getWorkItem().setValue(getAttribute(), i);
            } catch (NumberFormatException e) {
                // the text cannot be converted into an Integer
                fAttributeContent.setStatus(new Status(IStatus.ERROR,
                        "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
                        Messages.IntegerAttributePart_VALUE_NOT_VALID));
            }
        }
    }
    
    /**
     * Only the enabled state changes; the widget type chosen in createContent stays the same.
     */
    protected void doUpdateReadOnly(boolean readOnly) {
   	   if (fText != null && !fText.isDisposed()) {
           fText.setEnabled(!readOnly);
       }
    }
    
    /**
     * Blank or whitespace-only text maps to 0, not null: with stored 5, clearing the field stores
     * 0 and, once focus leaves, the next attribute change shows "0"; "  42 " parses to 42.
     */
    private Integer readInteger() throws NumberFormatException {	
		if(fText.getText().trim().equals(""))  //$NON-NLS-1$
		{
		   return new Integer(0);
		}
		else
		{
		  return Integer.parseInt(this.fText.getText().trim());
		}
	}
    
    /**
     * Reads through the UI working copy's resolved work item; returns "" when there is no working
     * copy, no attribute, the work item lacks it, or its value is null, and otherwise the decimal
     * string, e.g. 12 gives "12".
     */
    private String getNonNullValue() {
    	String value = null;
    	
    	if(fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())){
    		WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
       		ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
       		Integer i = (Integer) workItem.getValue(getAttribute());
       		if(i != null) {
      		  value = i.toString(); 
            }  
     	}
   		
   		if (value == null) { 
	        value = "";   //$NON-NLS-1$
   		}
        
        return value;
    }

    public void setFocus() {
		if (fText != null && !fText.isDisposed()) {		
			fText.setFocus();			
		}

    }

    /**
     * Listeners are removed first so repeated setInput calls never register the updater twice;
     * inputs that are not resolved editor inputs just clear the working copy.
     */
    public void setInput(Object input) {
        removeListeners();        
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
            WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
            fWorkingCopy = workItemEditorInput.getWorkingCopy();
            addListeners();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {	
            	fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[] {}));
            	fAttributeName.setTooltip(getDescription());
            	fAttributeName.layout();
            }
			if (fText != null && !fText.isDisposed()) {		
				fText.setText(getNonNullValue());
			}
            
        } else {
            fWorkingCopy = null;
        }
    }

    private void addListeners() {
    	if(getSite() != null){
    		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
    				PresentationHandlerManager.class);
    		if (mgr != null) {
    			mgr.addPresentationUpdater(this.fPresentationUpdater, this
    					.getPresentation());
    		}
    	}
    }

    private void removeListeners() {
    	if(getSite() != null){
    		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(
    				PresentationHandlerManager.class);
    		if (mgr != null) {
    			mgr.removePresentationUpdater(this.fPresentationUpdater);
    		}
    	}
    }

    public void dispose() {
        removeListeners();
        this.fWorkingCopy = null;
       super.dispose();
    }

    /**
     * Resolved against the current working copy, so the result depends on what setInput last
     * stored in fWorkingCopy.
     */
    public IAttribute getAttribute() {
    	return getAttribute(fWorkingCopy);
    }
}
