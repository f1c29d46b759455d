/*
 * Builds a work item editor page from the section descriptors registered under the page id,
 * sorting them by slot into attachments, subscribers and links. The sections go into nested
 * TeamSashForms: a vertical outer sash holds a horizontal top row above the links sections, and
 * the top row holds an attachments column on the left and a subscribers column on the right.
 * Columns left without a created section are disposed, and so is the top row if both go. Sash
 * weights are then set for the panes that remain, from Util.isFixedHeight and Util.guessWeight for
 * each section.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationTab;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormSectionContainer;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.WorkItemEditorSections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The page for viewing and managing attachments, subscribers and links.
 */
public class LinksTab extends PresentationTab {
    public final static String TAB_ID = "com.ibm.team.workitem.ide.ui.editor.page.links"; //$NON-NLS-1$

    /**
     * Slot keys are compared with SectionDescriptor.getSlot(), and a descriptor with any other
     * slot gets no section on this page.
     */
    public static final String ATTACHMENTS_SLOT = "attachments"; //$NON-NLS-1$
    public static final String SUBSCRIBERS_SLOT = "subscribers"; //$NON-NLS-1$
    public static final String LINKS_SLOT = "links"; //$NON-NLS-1$

    /**
     * Maps each slot key to its display label and is filled once by the static block below.
     */
    public static Map<String, String> SLOTS = new HashMap<String, String>();
	
    public static List<String> SMALL_SLOTS = Collections.emptyList();

    static {
    	SLOTS.put(ATTACHMENTS_SLOT, Messages.LinksTab_ATTACHMENTS);
    	SLOTS.put(SUBSCRIBERS_SLOT, Messages.LinksTab_SUBSCRIBERS);
    	SLOTS.put(LINKS_SLOT, Messages.LinksTab_LINKS);
    }
    
	public LinksTab() {
		super(TAB_ID, Messages.LinksTab_LINKS_TAB_TITLE);
	}

	public LinksTab(String id, String title) {
	    super(id, title);
    }
	
	protected void createFormContent(IManagedForm managedForm) {
		Assert.isNotNull(getPresentations());
		Assert.isNotNull(getWorkingCopy());
		// The editor input is cast to WorkItemEditorInput for each section created below.
		Assert.isTrue(getEditorInput() instanceof WorkItemEditorInput);
		
		ScrolledForm form = managedForm.getForm(); 
		Composite body = form.getBody();
		
		body.setLayout(new GridLayout(1, false));
		
		// The sashes are created before the descriptor check, so they stay in the body even when
		// the method returns early.
		TeamSashForm tab = new TeamSashForm(body, SWT.VERTICAL);
		tab.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		managedForm.getToolkit().adapt(tab);

		TeamSashForm top = new TeamSashForm(tab, SWT.HORIZONTAL);
		managedForm.getToolkit().adapt(top);
		
		TeamSashForm att = new TeamSashForm(top, SWT.VERTICAL);
		managedForm.getToolkit().adapt(att);

		TeamSashForm subs = new TeamSashForm(top, SWT.VERTICAL);
		managedForm.getToolkit().adapt(subs);
		
		List<SectionDescriptor> attachmentsDesc = new ArrayList<SectionDescriptor>();
		List<SectionDescriptor> subscribersDesc = new ArrayList<SectionDescriptor>();
		List<SectionDescriptor> linksDesc = new ArrayList<SectionDescriptor>();
		
		if (getPresentations().get(getId()) == null) {
			// If an editor was opened based on preference default, the presentation of a
			// non-existing page would be null. Just do nothing in that case.
			return;
		}
		List<AbstractPresentationDescriptor> sections = getPresentations().get(getId());
		// Each descriptor lands in at most one list. Descriptor order is kept and becomes the pane
		// order in each sash.
		for (AbstractPresentationDescriptor desc : sections) {
			if (desc instanceof SectionDescriptor) {
				SectionDescriptor sd = (SectionDescriptor) desc;
				if (ATTACHMENTS_SLOT.equals(sd.getSlot())) {
					attachmentsDesc.add(sd);
				} else if (SUBSCRIBERS_SLOT.equals(sd.getSlot())) {
					subscribersDesc.add(sd);
				} else if (LINKS_SLOT.equals(sd.getSlot())) {
					linksDesc.add(sd);
				}
			}
		}
		List<TeamFormSectionContainer> attachmentSections = new ArrayList<TeamFormSectionContainer>();
		List<TeamFormSectionContainer> subscribersSections = new ArrayList<TeamFormSectionContainer>();
		List<TeamFormSectionContainer> linksSections = new ArrayList<TeamFormSectionContainer>();
		
		for (SectionDescriptor desc : attachmentsDesc) {
			int style = ExpandableComposite.TITLE_BAR;
			if (desc.isExpanded()) {
				style |= ExpandableComposite.EXPANDED;
			}
			// A twistie is added only when the column holds more than one section. For example,
			// two attachment descriptors both get TITLE_BAR | TWISTIE, plus EXPANDED if the
			// descriptor is expanded.
			if (attachmentsDesc.size() > 1)
				style |= Section.TWISTIE;
			TeamFormSectionContainer container = WorkItemEditorSections.createSection((WorkItemEditorInput)getEditorInput(), getPresentations(), desc, managedForm, att, style);
			// createSection may return null, and such a descriptor then adds no pane and no
			// weight.
			if (container != null) {
				attachmentSections.add(container);
			
				addPart(container.getFormPart(), container.getLayoutControl());
				container.getFormPart().setFormInput(getEditorInput());
			}
		}
		for (SectionDescriptor desc : subscribersDesc) {
			int style = ExpandableComposite.TITLE_BAR;
			if (desc.isExpanded()) {
				style |= ExpandableComposite.EXPANDED;
			}
			if (subscribersDesc.size() > 1)
				style |= Section.TWISTIE;
			TeamFormSectionContainer container = WorkItemEditorSections.createSection((WorkItemEditorInput)getEditorInput(), getPresentations(), desc, managedForm, subs, style);
			if (container != null) {
				subscribersSections.add(container);
			
				addPart(container.getFormPart(), container.getLayoutControl());
				container.getFormPart().setFormInput(getEditorInput());
			}
		}
		for (SectionDescriptor desc : linksDesc) {
			int style = ExpandableComposite.TITLE_BAR;
			if (desc.isExpanded()) {
				style |= ExpandableComposite.EXPANDED;
			}
			// Links sections get a twistie only when the top row holds at least one created
			// section.
			if (!attachmentSections.isEmpty() || !subscribersSections.isEmpty())
				style |= Section.TWISTIE;
			// Links sections are placed directly in the outer sash, below the top row.
			TeamFormSectionContainer container = WorkItemEditorSections.createSection((WorkItemEditorInput)getEditorInput(), getPresentations(), desc, managedForm, tab, style);
			if (container != null) {
				linksSections.add(container);
			
				addPart(container.getFormPart(), container.getLayoutControl());
				container.getFormPart().setFormInput(getEditorInput());
			}
		}
		
		// Empty columns are disposed so they take no pane. SashForm.setWeights needs one weight
		// per remaining child, which is why the branches below size their arrays to the surviving
		// panes.
		if (attachmentSections.isEmpty())
			att.dispose();
		if (subscribersSections.isEmpty())
			subs.dispose();
		if (subs.isDisposed() && att.isDisposed())
			top.dispose();
		
		if (!top.isDisposed() && !linksSections.isEmpty()) {
			// Index 0 is the top row and indices 1..l are the links sections. Fixed-height
			// sections add nothing to sum, while the others get ten times their guessed weight.
			// For example, guesses of 3 and 5 give 30 and 50, so sum is 80 and the top gets 2*80/3
			// = 53, for weights {53, 30, 50}.
			int l = linksSections.size();
			int[] weights = new int[l + 1];
			
			int sum = 0;
			for (int i=0; i<l; i++) {
				if (Util.isFixedHeight(linksSections.get(i))) {
					weights[i+1] = -1; // size to preferred 
				} else {
					weights[i+1] = 10 * Util.guessWeight(linksSections.get(i));
					sum += weights[i+1];
				}
			}
			// The top row gets 40 when sum stays 0, which happens when every links section has a
			// fixed height.
			int topWeight = 40; 
			if (sum > 0) {
				//  favor links sections
				topWeight = 2 * sum / 3;
			}
			weights[0] = topWeight;			
			tab.setWeights(weights);
		} else if (!top.isDisposed()) {
			tab.setWeights(new int[] {1});
		} else if (!linksSections.isEmpty()) { 
			int l = linksSections.size();
			int[] weights = new int[l];
			
			for (int i=0; i<l; i++) {
				if (Util.isFixedHeight(linksSections.get(i))) {
					weights[i] = -1; // size to preferred 
				} else {
					weights[i] = Util.guessWeight(linksSections.get(i));
				}
			}
			tab.setWeights(weights);
		}
		
		// With both columns present, attachments take 60 and subscribers 40. With one column left
		// it is the only child and gets the whole row, and with neither the top row is disposed
		// and skipped.
		if (!att.isDisposed() && !subs.isDisposed()) {
			top.setWeights(new int[] {60, 40});
		} else if (!att.isDisposed() || !subs.isDisposed()) {
			top.setWeights(new int[] {1});
		}
		
		// One weight per attachment section in creation order, which matches the children of att
		// because only created containers were added.
		if (!attachmentSections.isEmpty()) {
			int l = attachmentSections.size();
			int[] weights = new int[l];
			
			for (int i=0; i<l; i++) {
				if (Util.isFixedHeight(attachmentSections.get(i))) {
					weights[i] = -1; // size to preferred 
				} else {
					weights[i] = Util.guessWeight(attachmentSections.get(i));
				}
			}
			att.setWeights(weights);
		}
		
		// Subscriber weights follow the same rule as the attachments column.
		if (!subscribersSections.isEmpty()) {
			int l = subscribersSections.size();
			int[] weights = new int[l];
			
			for (int i=0; i<l; i++) {
				if (Util.isFixedHeight(subscribersSections.get(i))) {
					weights[i] = -1; // size to preferred 
				} else {
					weights[i] = Util.guessWeight(subscribersSections.get(i));
				}
			}
			subs.setWeights(weights);
		}
		// Reached only when descriptors exist for this page id.
		HelpContextIds.hookHelpListener(form, "com.ibm.team.workitem.ide.ui.work_item_editor_links_page"); //$NON-NLS-1$
	}
	
}
