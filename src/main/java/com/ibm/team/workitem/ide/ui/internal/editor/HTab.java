/*
 * Builds a presentation tab whose sections are laid out in four slots around a central split.
 * createFormContent sorts the tab's section descriptors by slot. It creates a vertical sash that
 * holds, in this child order, the top sections, a horizontal sash with a left and a right column,
 * and the bottom sections. Sashes that end up without sections are disposed. Weight arrays for
 * each remaining sash are then derived from the sections, with -1 for those that
 * Util.isFixedHeight reports.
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

public class HTab extends PresentationTab {

	public final static String TAB_ID = "com.ibm.team.workitem.ide.ui.editor.tab.h"; //$NON-NLS-1$
	
	public final static String TOP_SLOT = "top"; //$NON-NLS-1$
	public final static String LEFT_SLOT = "left"; //$NON-NLS-1$		
	public final static String RIGHT_SLOT = "right"; //$NON-NLS-1$
	public final static String BOTTOM_SLOT = "bottom";		 //$NON-NLS-1$
	
	/**
	 * Maps each slot id to its localized display name; it is filled once by the static
	 * initializer.
	 */
	public static Map<String, String> SLOTS = new HashMap<String, String>();
	public static List<String> SMALL_SLOTS = Collections.singletonList(LEFT_SLOT);
	
	static {
		SLOTS.put(TOP_SLOT, Messages.HTab_TOP_SLOT_NAME);
		SLOTS.put(LEFT_SLOT, Messages.HTab_LEFT_SLOT_NAME);
		SLOTS.put(RIGHT_SLOT, Messages.HTab_RIGHT_SLOT_NAME);
		SLOTS.put(BOTTOM_SLOT, Messages.HTab_BOTTOM_SLOT_NAME);
	}
	
	/**
	 * Uses the default tab id and the localized tab name.
	 */
	public HTab() {
		super(TAB_ID, Messages.HTab_H_TAB_TAB_NAME);
	}
	
	public HTab(String id, String name) {
		super (id, name);
	}
	
	protected void createFormContent(IManagedForm managedForm) {
		Assert.isNotNull(getPresentations());
		Assert.isNotNull(getWorkingCopy());
		Assert.isTrue(getEditorInput() instanceof WorkItemEditorInput);
		List<SectionDescriptor> topDesc = new ArrayList<SectionDescriptor>();
		List<SectionDescriptor> leftDesc = new ArrayList<SectionDescriptor>();		
		List<SectionDescriptor> rightDesc = new ArrayList<SectionDescriptor>();
		List<SectionDescriptor> bottomDesc = new ArrayList<SectionDescriptor>();
		
		
		// When there are no descriptors for this tab id, no controls are created at all.
		if (getPresentations().get(getId()) == null)
			return;
		
		List<AbstractPresentationDescriptor> sections = getPresentations().get(getId());
		// Only SectionDescriptors are placed. Other descriptor kinds and slots that match none of
		// the four constants are dropped, and descriptor order is kept within each slot.
		for (AbstractPresentationDescriptor desc : sections) {
			if (desc instanceof SectionDescriptor) {
				SectionDescriptor sd = (SectionDescriptor) desc;
				if (TOP_SLOT.equals(sd.getSlot()))
					topDesc.add(sd);
				else if (LEFT_SLOT.equals(sd.getSlot()))
					leftDesc.add(sd);
				else if (RIGHT_SLOT.equals(sd.getSlot()))
					rightDesc.add(sd);
				else if (BOTTOM_SLOT.equals(sd.getSlot()))
					bottomDesc.add(sd);
			}
		}
		
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		body.setLayout(new GridLayout(1, false));
		// Vertical root sash whose children are the top sections, then the horizontal sash, then
		// the bottom sections. The weight arrays below depend on that order.
		TeamSashForm tab = new TeamSashForm(body, SWT.VERTICAL);
		tab.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		managedForm.getToolkit().adapt(tab);
		List<TeamFormSectionContainer> topSections = new ArrayList<TeamFormSectionContainer>();
		List<TeamFormSectionContainer> leftSections = new ArrayList<TeamFormSectionContainer>();
		List<TeamFormSectionContainer> rightSections = new ArrayList<TeamFormSectionContainer>();
		List<TeamFormSectionContainer> bottomSections = new ArrayList<TeamFormSectionContainer>();
		for (SectionDescriptor desc : topDesc) {
			int style = ExpandableComposite.TITLE_BAR;
			if (desc.isExpanded())
				style |= ExpandableComposite.EXPANDED;
			// Top sections become collapsible only when some other slot has descriptors.
			if (!leftDesc.isEmpty() || !rightDesc.isEmpty() || !bottomDesc.isEmpty())
				style |= ExpandableComposite.TWISTIE;
			// A null container means no section was created for this descriptor, so it is skipped
			// and gets no weight.
			TeamFormSectionContainer container = WorkItemEditorSections.createSection(
					(WorkItemEditorInput) getEditorInput(), getPresentations(), desc, managedForm, tab, style);
			if (container == null)
				continue;
			topSections.add(container);
			// The section's form part is registered before it is given the editor input.
			addPart(container.getFormPart(), container.getLayoutControl());
			container.getFormPart().setFormInput(getEditorInput());
		}
		TeamSashForm top = new TeamSashForm(tab, SWT.HORIZONTAL);
		managedForm.getToolkit().adapt(top);
		TeamSashForm left = new TeamSashForm(top, SWT.VERTICAL);
		managedForm.getToolkit().adapt(left);
		TeamSashForm right = new TeamSashForm(top, SWT.VERTICAL);
		managedForm.getToolkit().adapt(right);
		for (SectionDescriptor desc : leftDesc) {
			int style = ExpandableComposite.TITLE_BAR;
			if (desc.isExpanded())
				style |= ExpandableComposite.EXPANDED;
			// A column's sections get a twistie only when that column has more than one
			// descriptor.
			if (leftDesc.size() > 1)
				style |= ExpandableComposite.TWISTIE;
			TeamFormSectionContainer container = WorkItemEditorSections.createSection(
					(WorkItemEditorInput) getEditorInput(), getPresentations(), desc, managedForm, left, style);
			if (container == null)
				continue;
			leftSections.add(container);
			addPart(container.getFormPart(), container.getLayoutControl());
			container.getFormPart().setFormInput(getEditorInput());
		}
		for (SectionDescriptor desc : rightDesc) {
			int style = ExpandableComposite.TITLE_BAR;
			if (desc.isExpanded())
				style |= ExpandableComposite.EXPANDED;
			if (rightDesc.size() > 1)
				style |= ExpandableComposite.TWISTIE;
			TeamFormSectionContainer container = WorkItemEditorSections.createSection(
					(WorkItemEditorInput) getEditorInput(), getPresentations(), desc, managedForm, right, style);
			if (container == null)
				continue;
			rightSections.add(container);
			addPart(container.getFormPart(), container.getLayoutControl());
			container.getFormPart().setFormInput(getEditorInput());
		}
		for (SectionDescriptor desc : bottomDesc) {
			int style = ExpandableComposite.TITLE_BAR;
			if (desc.isExpanded())
				style |= ExpandableComposite.EXPANDED;
			// Unlike the test for the top slot, this one checks the sections actually created
			// rather than the descriptors.
			if (!leftSections.isEmpty() || !rightSections.isEmpty() || !topSections.isEmpty())
				style |= ExpandableComposite.TWISTIE;
			TeamFormSectionContainer container = WorkItemEditorSections.createSection(
					(WorkItemEditorInput) getEditorInput(), getPresentations(), desc, managedForm, tab, style);
			if (container == null)
				continue;
			bottomSections.add(container);
			addPart(container.getFormPart(), container.getLayoutControl());
			container.getFormPart().setFormInput(getEditorInput());
		}
		// Empty columns are disposed. The horizontal sash is disposed too when both columns and
		// the top slot are empty, which leaves only bottom sections under the root sash.
		if (leftSections.isEmpty())
			left.dispose();
		if (rightSections.isEmpty())
			right.dispose();
		if (right.isDisposed() && left.isDisposed() && topSections.isEmpty())
			top.dispose();
		int[] weights;
		// This branch covers two simple layouts. When the horizontal sash is gone, the root holds
		// only the bottom sections and each gets its own weight. When the sash remains but there
		// are no top or bottom sections, it is the root's only child and gets weight 1.
		if (top.isDisposed() || (bottomSections.isEmpty() && topSections.isEmpty())) {
			if (top.isDisposed()) {
				if (!bottomSections.isEmpty()) {
					int l = bottomSections.size();
					weights = new int[l];
					for (int i=0;i<l;i++) {
						if (Util.isFixedHeight(bottomSections.get(i)))
							weights[i] = -1;
						else 
							weights[i] = Util.guessWeight(bottomSections.get(i));
					}
					tab.setWeights(weights);
				} else if (!topSections.isEmpty()) {
					int l = topSections.size();
					weights = new int[l];
					for (int i=0;i<l;i++) {
						if (Util.isFixedHeight(topSections.get(i)))
							weights[i] = -1;
						else 
							weights[i] = Util.guessWeight(topSections.get(i));
					}
					tab.setWeights(weights);
				}
			} else {
				tab.setWeights(new int[] { 1 });
			}
		} else {
			// Mixed case: weights are scaled by ten, and the array has one slot per top and bottom
			// section plus one for the horizontal sash at index tops. With two top sections and
			// one bottom section, entries 0 and 1 hold the top weights, entry 2 the sash and entry
			// 3 the bottom.
			int l = bottomSections.size() + topSections.size();
			int tops = topSections.size();
			// one extra slot at index "tops" holds the weight of the left/right sash
			weights = new int[l + 1];
			int i = 0;
			for (;i<topSections.size();i++) {
				if (Util.isFixedHeight(topSections.get(i)))
					weights[i] = -1;
				else 
					weights[i] = Util.guessWeight(topSections.get(i)) * 10;
			}
			for(;i<l;i++) {
				// Bottom weights are shifted by one to skip the sash slot.
				if (Util.isFixedHeight(bottomSections.get(i - tops)))
					weights[i+1] = -1;
				else 
					weights[i+1] = Util.guessWeight(bottomSections.get(i - tops)) * 10;
			}
			int leftSum = 0;
			for (TeamFormSectionContainer leftS : leftSections)
				if (!Util.isFixedHeight(leftS))
					leftSum += Util.guessWeight(leftS) * 10;
			int rightSum = 0;
			for (TeamFormSectionContainer rightS : rightSections)
				if (!Util.isFixedHeight(rightS))
					rightSum += Util.guessWeight(rightS) * 10;
			// The sash weighs as much as the heavier column's non-fixed sections. For example,
			// left weights 2 and 3 and a right weight of 4 give max(50, 40) = 50. When neither
			// column has a non-fixed section, the sash is marked -1.
			int leftRightWeight = -1;
			if (rightSum + leftSum != 0)
				leftRightWeight = Math.max(rightSum, leftSum);
			weights[tops] = leftRightWeight;
			tab.setWeights(weights);
		}
		// With one column left, the horizontal sash gets a single weight; with both, the left gets
		// -1 and the right gets 1. Nothing is set when both columns are disposed.
		if (left.isDisposed() || right.isDisposed()) {
			if (!left.isDisposed() || !right.isDisposed()) {
				top.setWeights(new int[] { 1 });
			}
		} else {
			top.setWeights(new int[] { -1 ,1 });
		}
		// Each column's own sections get unscaled weights, one entry per created section.
		if (!leftSections.isEmpty()) {
			int l = leftSections.size();
			weights = new int[l];
			for (int i=0;i< l;i++) {
				if (Util.isFixedHeight(leftSections.get(i)))
					weights[i] = -1;
				else 
					weights[i] = Util.guessWeight(leftSections.get(i));
			}
			left.setWeights(weights);
		}
		if (!rightSections.isEmpty()) {
			int l = rightSections.size();
			weights = new int[l];
			for (int i=0;i< l;i++) {
				if (Util.isFixedHeight(rightSections.get(i)))
					weights[i] = -1;
				else 
					weights[i] = Util.guessWeight(rightSections.get(i));
			}
			right.setWeights(weights);
		}
		HelpContextIds.hookHelpListener(form, "com.ibm.team.workitem.ide.ui.work_item_editor_links_page"); //$NON-NLS-1$
	}
}
