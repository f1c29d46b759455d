/*
 * Builds an editor tab of work item attribute sections laid out in a left and a right column,
 * driven by presentation descriptors looked up by id in getPresentations(). The tab's id keys its
 * list of sections, and each section's element id keys the descriptors that section holds. isEmpty
 * scans that same map to tell whether anything would be shown for an input, and createFormContent
 * turns each section into a form part inside nested sash forms. setInput tears down the parts
 * already on the form, initialises again with the new input and rebuilds the content, so the form
 * follows the latest input.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationTab;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormSectionContainer;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.WorkItemEditorSections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class CustomAttributesTab extends PresentationTab {

	/**
	 * Sections are looked up under getId(), which is this value when the no-argument constructor
	 * is used.
	 */
	public static final String TAB_ID = "com.ibm.team.workitem.ide.ui.editor.page.customAttributes"; //$NON-NLS-1$
    
    /**
     * A SectionDescriptor must carry one of these slot values to be placed in the left or right
     * column; sections with any other slot are not laid out by this tab.
     */
    private static final String LEFT_SLOT = "left"; //$NON-NLS-1$
    private static final String RIGHT_SLOT = "right"; //$NON-NLS-1$

    /**
     * Maps each slot key to its label from Messages; filled once in the static block below.
     */
    public static Map<String, String> SLOTS = new HashMap<String, String>();
    
    /**
     * Holds only the left slot key; it is not read in this class.
     */
    public static List<String> SMALL_SLOTS = new ArrayList<String>();
    
    static {
        
        SLOTS.put(LEFT_SLOT, Messages.CustomAttributesTab_LEFT);
        SLOTS.put(RIGHT_SLOT, Messages.CustomAttributesTab_RIGHT);
        
        SMALL_SLOTS.add(LEFT_SLOT);
        
    }
    
    public CustomAttributesTab() {
        super(TAB_ID, Messages.CustomAttributesTab_CUSTOM_TAB_NAME);
    }
    
    /**
     * Lets a caller give its own id, under which isEmpty and createFormContent then look up
     * sections.
     */
    public CustomAttributesTab(String id, String name) {
        super(id, name);
    }

    /**
     * Returns false as soon as one section has something to show: a child PresentationDescriptor
     * whose kind is not the doNotShow kind, or, for a section with no child descriptors, a
     * collector section whose relevant attribute list for this input is non-empty. A section whose
     * children are all doNotShow kinds or not PresentationDescriptors counts as empty, and the
     * scan moves on without the collector check. A null or empty section list, or no hit in any
     * section, gives true. E.g. a first section holding only a doNotShow descriptor and a second
     * holding a plain attribute descriptor yields false from the second.
     */
    @Override
    public boolean isEmpty(WorkItemEditorInput input) {

        List<AbstractPresentationDescriptor> sections = getPresentations().get(getId());
        
        if (sections != null && !sections.isEmpty()) {
        
            for (AbstractPresentationDescriptor s : sections) {
                
                if (!(s instanceof SectionDescriptor)) {
                    continue;
                }
                
                // Child descriptors are keyed by the section's element id, not by the tab id.
                List<AbstractPresentationDescriptor> descriptors = getPresentations().get(s.getElementId());
                
                if (descriptors != null && !descriptors.isEmpty()) {
                    for (AbstractPresentationDescriptor d : descriptors) {
                        if (!(d instanceof PresentationDescriptor)) {
                            continue;
                        }
                        if("com.ibm.team.workitem.kind.special.doNotShow".equals(((PresentationDescriptor) d).getKind())) { //$NON-NLS-1$
                            continue;
                        }
                        return false;
                    }
                } else {
                    
                    // With no child descriptors, only a collector section can still have content,
                    // and that depends on the attributes computed for this input.
                    if (WorkItemEditorSections.isCollectorSection((SectionDescriptor) s)) {
                        if (!WorkItemEditorSections.getCollectorRelevantAttributes(input, getPresentations()).isEmpty()) {
                            return false;
                        }
                    }
                }
                
            }
            return true;
            
        }
        
        return true;
        
    }

    /**
     * Sorts the tab's sections by slot into left and right lists, keeping their order, then builds
     * a horizontal sash holding one vertical sash per column, with one section container per
     * descriptor. Each container's form part is registered with addPart and given the editor
     * input. A column that ends up with no containers has its sash disposed, so the other column
     * fills the tab.
     */
    @Override
    protected void createFormContent(IManagedForm managedForm) {
    	
        ScrolledForm form = managedForm.getForm();
        
        Composite body = form.getBody();

        GridLayout gridLayout = new GridLayout(1, false);
        body.setLayout(gridLayout);
        
        List<SectionDescriptor> leftSections = new ArrayList<SectionDescriptor>();
        List<SectionDescriptor> rightSections = new ArrayList<SectionDescriptor>();
        
        List<AbstractPresentationDescriptor> sections = null;
        
        if (null != getPresentations().get(getId())) {
            
            sections = getPresentations().get(getId());

            for (AbstractPresentationDescriptor d : sections) {
                
                if (!(d instanceof SectionDescriptor)) {
                    continue;
                }
                
                SectionDescriptor sd = (SectionDescriptor) d;
                
                if (LEFT_SLOT.equals(sd.getSlot())) {
                    leftSections.add(sd);
                } else if (RIGHT_SLOT.equals(sd.getSlot())) {
                    rightSections.add(sd);
                }
            }
        }
        
        TeamSashForm tab = new TeamSashForm(body, SWT.HORIZONTAL);
        tab.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        
        managedForm.getToolkit().adapt(tab);
        
        TeamSashForm left = new TeamSashForm(tab, SWT.VERTICAL);
        managedForm.getToolkit().adapt(left);

        List<TeamFormSectionContainer> leftContainers = new ArrayList<TeamFormSectionContainer>();
        for (SectionDescriptor s : leftSections) {
            
            // Every section starts with a title bar; the twistie is added only when the column
            // holds more than one section, so a lone section cannot be collapsed. The expanded
            // state comes from the descriptor.
            int sectionStyle = Section.TITLE_BAR;    
            
            if (s.isExpanded()) {
                sectionStyle |= Section.EXPANDED;
            }
            
            if (leftSections.size() > 1) {
                sectionStyle |= Section.TWISTIE;
            }

            // A null container is skipped, so it takes neither a sash slot nor a weight.
            TeamFormSectionContainer container = WorkItemEditorSections.createSection((WorkItemEditorInput) getEditorInput(), getPresentations(), s, managedForm, left, sectionStyle);
            if (container == null) {
                continue;
            }
            leftContainers.add(container);
            
            addPart(container.getFormPart(), container.getLayoutControl());
            container.getFormPart().setFormInput(getEditorInput());
        }

        TeamSashForm right = new TeamSashForm(tab, SWT.VERTICAL);
        managedForm.getToolkit().adapt(right);

        List<TeamFormSectionContainer> rightContainers = new ArrayList<TeamFormSectionContainer>();
        
        for (SectionDescriptor s : rightSections) {
            
            int sectionStyle = Section.TITLE_BAR;    
            
            if (s.isExpanded()) {
                sectionStyle |= Section.EXPANDED;
            }
            
            if (rightSections.size() > 1) {
                sectionStyle |= Section.TWISTIE;
            }
            
            // Only right-column sections honour a "noHeader" property; when it reads "true" in any
            // letter case, the style is reset to SWT.NONE, which drops the title bar, expanded
            // flag and twistie together.
            if (s.getProperties() != null && Boolean.TRUE.toString().equalsIgnoreCase((String) s.getProperties().get("noHeader"))) { //$NON-NLS-1$
                sectionStyle = SWT.NONE;
            }
            
            TeamFormSectionContainer section = WorkItemEditorSections.createSection((WorkItemEditorInput) getEditorInput(), getPresentations(), s, managedForm, right, sectionStyle);
            if (section == null) {
            	continue;
            }
            rightContainers.add(section);
            addPart(section.getFormPart(), section.getLayoutControl());
            section.getFormPart().setFormInput(getEditorInput());
        }
         
        if (leftContainers.isEmpty()) {
            left.dispose();
        }
        
        if (rightContainers.isEmpty()) {
            right.dispose();
        }
        
        // With both columns present the outer weights are {-1, 1}; with one present they are {1};
        // with none, setWeights is not called. Each array has exactly one entry per remaining
        // child sash, since empty ones were disposed above.
        if (!leftContainers.isEmpty() && !rightContainers.isEmpty()) {
            tab.setWeights(new int[]{-1,1});
        } else if (!leftContainers.isEmpty() || !rightContainers.isEmpty()) {
            tab.setWeights(new int[]{1});
        }
        
        if (!leftContainers.isEmpty()) {
            
            int l = leftContainers.size();
            
            int[] weights = new int[l];
            
            // Within a column, a fixed-height container gets weight -1 and any other gets
            // Util.guessWeight; e.g. a fixed-height container above two others gives {-1, w1, w2}.
            for (int i = 0; i < l; i++) {
                if (Util.isFixedHeight(leftContainers.get(i))) {
                    weights[i] = -1;
                } else {
                    weights[i] = Util.guessWeight(leftContainers.get(i));
                }
            }
            
            left.setWeights(weights);
        }
        
        if (!rightContainers.isEmpty()) {
            
            int l = rightContainers.size();
            
            int[] weights = new int[l];
            
            for (int i = 0; i < l; i++) {
                if (Util.isFixedHeight(rightContainers.get(i))) {
                    weights[i] = -1;
                } else {
                    weights[i] = Util.guessWeight(rightContainers.get(i));
                }
            }
            
            right.setWeights(weights);
        }
        
        HelpContextIds.hookHelpListener(form, "com.ibm.team.workitem.ide.ui.work_item_editor_custom_attributes_page"); //$NON-NLS-1$
            
    }
    
    /**
     * Old parts and widgets are cleared before the new input is set. The base tab is then
     * initialised with the working copy only if the input is a resolved WorkItemEditorInput, and
     * with null otherwise. When no managed form exists, only the input and initialisation change;
     * nothing is torn down or rebuilt.
     */
    @Override
    protected void setInput(IEditorInput input) {
        IManagedForm managedForm = getManagedForm();
        
        if(managedForm != null) {
            clearFormContent(managedForm);
        }
        
        super.setInput(input);
        
        // initialize with the working copy only once the input is resolved
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput)input).isResolved()) {
        	super.initialize(((WorkItemEditorInput)input).getWorkingCopy(), getPresentations(), getDescriptor());
        } else {
        	super.initialize(null, getPresentations(), getDescriptor());
        }
        
        // The content is rebuilt after initialize, and managedForm.setInput passes the input on to
        // the newly added parts.
        if(managedForm != null) {
            createFormContent(managedForm);
            managedForm.setInput(input);
        }
    }
    
    private void clearFormContent(IManagedForm managedForm) {
        // Each part is removed from the managed form before it is disposed. For a SectionPart, its
        // Section widget is disposed too. The sash forms left in the body are disposed as well.
        // The final reflow lays out the emptied body.
        IFormPart[] parts = managedForm.getParts();
        
        // A null parts array skips the whole teardown, including the body children and the reflow.
        if(parts != null) {
            for(int i=0; i < parts.length; i++) {
                managedForm.removePart(parts[i]);
                parts[i].dispose();
                if (parts[i] instanceof SectionPart) {
                    SectionPart part = (SectionPart) parts[i];
                    part.getSection().dispose();
                }
            }            
            for (Control child : managedForm.getForm().getBody().getChildren()) {
                child.dispose();
            }
            managedForm.reflow(true);
        }
    }
    
}
