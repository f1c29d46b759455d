/*
 * Builds a work item editor page that shows at most one section. createFormContent looks up the
 * presentation descriptors registered under the page id, takes the first SectionDescriptor among
 * them, creates a section container for it and stretches that container over the whole page body.
 * When no descriptors exist for the id, the body keeps only its layout and no help listener is
 * hooked.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationTab;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormSectionContainer;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.WorkItemEditorSections;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * The page for viewing the history of work item changes
 */
public class HistoryTab extends PresentationTab {
    public final static String TAB_ID = "com.ibm.team.workitem.ide.ui.editor.page.history"; //$NON-NLS-1$
    
    /**
     * Both are immutable empty collections, so this page defines no slots, and calling put or add
     * on them throws UnsupportedOperationException.
     */
    public static Map<String, String> SLOTS = Collections.emptyMap();
    public static List<String> SMALL_SLOTS = Collections.emptyList();

	/**
	 * Create the page.
	 * 
	 */
	public HistoryTab() {
		super(TAB_ID, Messages.HistoryTab_HISTORY_TABNAME);
	}

    public HistoryTab(String id, String title) {
	    super(id, title);
    }

	protected void createFormContent(IManagedForm managedForm) {
		Assert.isNotNull(getPresentations());
		Assert.isNotNull(getWorkingCopy());
		ScrolledForm form = managedForm.getForm(); 
		Composite body = form.getBody();
		body.setLayout(Util.createPageFormLayout());
		
		SectionDescriptor historyDesc = null;
		if (getPresentations().get(getId()) == null) {
			// If an editor was opened based on preference default, the presentation of a
			// non-existing page would be null. Just do nothing in that case.
			return;
		}
		List<AbstractPresentationDescriptor> sections = getPresentations().get(getId());
		// Only the first SectionDescriptor is used; any later ones, and descriptors of other
		// kinds, are ignored.
		for (AbstractPresentationDescriptor desc : sections) {
			if (desc instanceof SectionDescriptor) {
				historyDesc = (SectionDescriptor) desc;
				break;
			}
		}
		TeamFormSectionContainer container = null;
		if (historyDesc != null) {
			// Every section gets a title bar, and EXPANDED is added only when the descriptor asks
			// for it, giving TITLE_BAR | EXPANDED for an expanded history section.
			int style = ExpandableComposite.TITLE_BAR;
			if (historyDesc.isExpanded()) {
				style |= ExpandableComposite.EXPANDED;
			}
			container = WorkItemEditorSections.createSection((WorkItemEditorInput)getEditorInput(), getPresentations(), historyDesc, managedForm, style);
		}
		if (container != null) {
			// All four edges are attached at 0% and 100% so the section fills the body. A width
			// and height of 1 keep the section's preferred size from driving the form's size, so
			// the attachments alone set its bounds.
			FormData data = new FormData();
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.width = 1;
			data.height = 1;
			container.getLayoutControl().setLayoutData(data);
		
			addPart(container.getFormPart(), container.getLayoutControl());
			container.getFormPart().setFormInput(getEditorInput());
		}
		
		// Reached only when descriptors exist for this page id.
		HelpContextIds.hookHelpListener(form, "com.ibm.team.workitem.ide.ui.work_item_editor_history_page"); //$NON-NLS-1$
	}

}
