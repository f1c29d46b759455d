/*
 * Supplies the text and icons that JFace viewers in the aspect editors show for modeled elements,
 * enumeration literals, type entries and workflow states, resolutions and actions. Text comes
 * straight from each element, with a name-then-identifier fallback for modeled elements. Icons
 * come from each element's icon URL through AspectEditorUtil.getImage, using the aspect's process
 * container working copy and the resource manager passed in. The Runnable handed to that helper
 * fires a label-changed event, so viewers can refresh the element.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor;

import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.workflow.WFWorkflow;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

public class AspectEditorLabelProvider extends LabelProvider {

    private ProcessAspect fAspect;
    private ResourceManager fResourceManager;
    
    public AspectEditorLabelProvider(ProcessAspect aspect, ResourceManager resourceManager) {
        fAspect = aspect;
        fResourceManager = resourceManager;
    }
    
    @Override
    public String getText(Object element) {
        // A null element gets no label at all rather than the text "null".
        if (element == null)
            return null;
        if (element instanceof ModeledElement)
            return getModeledElementLabel((ModeledElement) element);
        if (element instanceof UIEnumeration.UILiteral)
            return ((UIEnumeration.UILiteral) element).getName();
        // Any other element falls back to toString, so a label is always produced for non-null
        // input.
        return element.toString();
    }
    
    @Override
    public Image getImage(Object element) {
    	if (element instanceof TypeCategory.Type) {
    		TypeCategory.Type t = (TypeCategory.Type) element;
    		return getImage(t, t.getIcon());
    	} else if (element instanceof WFWorkflow.WFState) {
    		WFWorkflow.WFState state = (WFWorkflow.WFState) element;
    		return getImage(state, state.getIcon());
    	} else if (element instanceof WFWorkflow.WFResolution) {
    		WFWorkflow.WFResolution res = (WFWorkflow.WFResolution) element;
    		return getImage(res, res.getIcon());
    	} else if (element instanceof WFWorkflow.WFAction) {
    		WFWorkflow.WFAction ac = (WFWorkflow.WFAction) element;
    		return getImage(ac, ac.getIcon());
    	} else if (element instanceof UIEnumeration.UILiteral) {
    		UIEnumeration.UILiteral l = (UIEnumeration.UILiteral) element;
    		return getImage(l, l.getIcon());
    	}
    	
    	// Elements without an icon-bearing type, including null, get no image.
    	return null;
    }
    
    /**
     * ModeledElement.getName already defaults to the identifier, so the fallback below only
     * matters for subclasses whose getName can return null.
     */
    private String getModeledElementLabel(ModeledElement element) {
        String name = element.getName();
        if (name != null)
            return name;
        return element.getIdentifier();
    }
    
    /**
     * An element without an icon URL gets no image, and AspectEditorUtil is not called for it.
     */
    private Image getImage(final Object element, String iconUrl) {
    	if (iconUrl != null)
    		return AspectEditorUtil.getImage(fAspect.getProcessContainerWorkingCopy(), iconUrl, fResourceManager, new Runnable() {
    			@Override
    			public void run() {
    				// The event names only this element, so listeners can refresh just its row
    				// once AspectEditorUtil runs the callback.
    				fireLabelProviderChanged(new LabelProviderChangedEvent(AspectEditorLabelProvider.this, element));
    		}});
    	return null;
    }
}
