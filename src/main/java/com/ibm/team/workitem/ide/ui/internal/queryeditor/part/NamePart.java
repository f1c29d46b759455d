/*
 * Shows the query's name in a labelled text field, with a bold star marker beside the label and an
 * error icon while the field is empty. Typed text flows into the working copy's name through the
 * modify listener. Name changes flow back through update, which the base class calls only for the
 * name property. Each direction compares values before writing, so one side's change does not echo
 * back as a redundant set. createContent must run before setInput, update or setErrorMessage,
 * since all of them use fText or fErrorDecoration.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.part;

import com.ibm.team.workitem.client.query.WorkingCopyChangeEvent;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorInput;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.QueryEditorToolkit;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NamePart extends QueryEditorFormPart {
    
    public static final String PART_ID = "com.ibm.team.query.part.name"; //$NON-NLS-1$
    
    /**
     * The base class forwards only name property events to update, and on setInput it replays
     * exactly this one attribute.
     */
    private static final String[] HANDLED_ATTRIBUTES = {
        IQueryDescriptor.NAME_PROPERTY
    };

    /**
     * Colour for the star marker; createIndicator creates it through a resource manager bound to
     * the marker label.
     */
    private static final RGB INDICATOR_COLOR = new RGB(0xE8, 0x78, 0x20);
	
    private Text fText;
    /**
     * Created hidden in addDecorations; setErrorMessage toggles it on each edit.
     */
    private ControlDecoration fErrorDecoration;

    @Override
    public void createContent(Composite parent) {
        QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();
        // Three columns hold the label, the required marker and the bordered text box, in that
        // order.
        GridLayout layout = new GridLayout(3,false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
		layout.horizontalSpacing = 3;
        parent.setLayout(layout);
        
        Label label = toolkit.createLabel(parent, Messages.NamePart_NAME_LABEL);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        
        
        Control indicator = createIndicator(parent, toolkit);
        // The marker is aligned to the top rather than centered like the label.
        GridData indicatorData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        indicator.setLayoutData(indicatorData);
        
        Composite container = toolkit.createBorder(parent);
        // Only the text container grabs spare width, so the field widens with the editor while the
        // label and marker keep their natural size.
        container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fText = toolkit.createText(container, ""); //$NON-NLS-1$
        // Typing is capped at the maximum size the query descriptor item type reports for the name
        // property, cast to int for SWT.
        fText.setTextLimit((int) IQueryDescriptor.ITEM_TYPE.getMaxSize(IQueryDescriptor.NAME_PROPERTY));
        fText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
            	// This also runs on setText from update, so the error icon tracks programmatic
            	// changes as well as typing.
            	setErrorMessage(fText.getCharCount() == 0 ? Messages.NamePart_NAME_NOT_EMPTY_MESSAGE : null);
                
                IQueryDescriptor workingCopy = getWorkingCopy().getQueryDescriptor();
                String name = fText.getText();
                
                // Writing only when the value differs keeps text that update just copied from the
                // working copy from being set back as a fresh name change.
                if (!workingCopy.getName().equals(name)) {
                    workingCopy.setName(name);
                }
            }
            
        });
        // This data key tells the form toolkit's border painting to draw a text-style border
        // around the field inside its container.
        fText.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // At creation there may be no input yet, in which case the field starts disabled.
        updateTextEnablement();
        
        // The decoration is attached to the text's parent, so it can only be created after fText
        // exists.
        addDecorations();
    }

    @Override
    public void setInput(Object input) {
    	// The base call stores the input and, through update, copies the current name into the
    	// field before enablement is recomputed.
    	super.setInput(input);
    	updateTextEnablement();
    	if (input instanceof QueryEditorInput) {
    		// option 1 requests focus on the name field
    		boolean highlightSummary = ((QueryEditorInput) input).getConfiguration().hasOption(1);
    		// fText is null when setInput runs before createContent; selection and focus are then
    		// skipped.
    		if (highlightSummary && fText != null) {
    			fText.selectAll();
    			fText.setFocus();
    		}
    	}
    }

	/**
	 * The field is editable only while the part has a query input; before createContent this does
	 * nothing.
	 */
	private void updateTextEnablement() {
		if (fText != null) {
    		fText.setEnabled(getInput() != null);
		}
	}
    
    @Override
    public boolean stretchHorizontally() {
        return true;
    }
    
    @Override
    public boolean stretchVertically() {
        return false;
    }
    
    @Override
    protected String[] getHandledAttributes() {
        return HANDLED_ATTRIBUTES;
    }

    @Override
    protected void update(WorkingCopyChangeEvent event) {
        IQueryDescriptor workingCopy = event.getWorkingCopy().getQueryDescriptor();
        // Skipping an unchanged setText avoids a needless modify event and the error check and
        // name comparison it triggers.
        if (!fText.getText().equals(workingCopy.getName())) {
            fText.setText(workingCopy.getName());
        }
    }
    
    private void addDecorations() {
        // SWT.LEFT|SWT.CENTER places the icon to the left of the container, centered vertically,
        // using the registry's standard error image.
        fErrorDecoration = new ControlDecoration(fText.getParent(), SWT.LEFT|SWT.CENTER);
        fErrorDecoration.hide();
        fErrorDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
    }
    
    /**
     * A non-null message becomes the icon's hover text and shows the icon; null hides it.
     */
    private void setErrorMessage(String message) {
        if (message != null) {
        	fErrorDecoration.setDescriptionText(message);
        	fErrorDecoration.show();
        } else {
        	fErrorDecoration.hide();
        }
    }

	/**
	 * Public and static so other parts can show the same marker; the bold font comes from the
	 * shared JFace registry, and the colour is released with the label because the resource
	 * manager is bound to it.
	 */
	public static Control createIndicator(Composite container, QueryEditorToolkit toolkit) {
		Label indicator = toolkit.createLabel(container, "*", SWT.NONE);//$NON-NLS-1$
        LocalResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), indicator);
        indicator
                .setForeground(resourceManager.createColor(INDICATOR_COLOR));
        indicator.setFont(JFaceResources.getFontRegistry().getBold(
                JFaceResources.DEFAULT_FONT));
		return indicator;
	}

}
