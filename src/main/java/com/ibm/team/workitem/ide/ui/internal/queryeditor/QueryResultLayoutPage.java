/*
 * Builds the result-layout tab of the query editor, but only when the editor input yields a layout
 * factory; otherwise the page body stays empty. It stacks a columns section above a sorting
 * section in a FormLayout, each holding one part from the factory. The two sections store
 * references to each other under SectionUtils keys. Each also carries an expansion listener, so
 * SectionUtils can adjust a section's attachment when that section is about to expand or collapse.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor;

import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;
import com.ibm.team.workitem.ide.ui.internal.HelpContextIds;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IQueryEditorLayoutFactory;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.QueryEditorPages;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.util.SectionUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class QueryResultLayoutPage extends TeamFormPage {

	public static final String PAGE_ID = "com.ibm.team.workitem.query.editor.page.resultLayout"; //$NON-NLS-1$
	
	/**
	 * Attached to the lower (sorting) section; passes that section and its new state to
	 * adaptTopAttachment before the change takes effect.
	 */
	private ExpansionAdapter fBottomExpansionListener = new ExpansionAdapter() {

		@Override
		public void expansionStateChanging(ExpansionEvent e) {
			SectionUtils.adaptTopAttachment((Section) e.getSource(), e.getState());
		}
	};

	/**
	 * Attached to the upper (columns) section; the counterpart that passes it to
	 * adaptBottomAttachment.
	 */
	private ExpansionAdapter fTopExpansionListener = new ExpansionAdapter() {
		@Override
		public void expansionStateChanging(ExpansionEvent e) {
			SectionUtils.adaptBottomAttachment((Section) e.getSource(), e.getState());
		}
	};

	public QueryResultLayoutPage() {
		super(PAGE_ID, Messages.QueryResultLayoutPage_RESULT_LAYOUT_TAB_NAME);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		IQueryEditorLayoutFactory layoutFactory = QueryEditorPages.getLayoutFactory(getEditorInput());
		// Without a factory the method returns before any layout or parts are created, leaving the
		// page blank.
		if(layoutFactory == null)
			return;
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();

		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		body.setLayout(layout);
		
		// Columns Section
		TeamFormPart columnsPart = layoutFactory.createPart("com.ibm.team.query.part.columns"); //$NON-NLS-1$
		TeamFormSectionPart columnsSection = new TeamFormSectionPart(managedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.QueryResultLayoutPage_COLUMNS_SECTION_NAME, new TeamFormPart[] { columnsPart });
		FormData detailsFormData = new FormData();
		detailsFormData.top = new FormAttachment(0);
		detailsFormData.left = new FormAttachment(0);
		detailsFormData.right = new FormAttachment(100);
		// A bottom edge at 50% of the body gives the columns section the upper half, and the
		// sorting section is attached below that edge.
		detailsFormData.bottom = new FormAttachment(50);
		columnsSection.getSection().setLayoutData(detailsFormData);
		addPart(columnsSection);
		
		// Sorting Section
		TeamFormPart sortingPart = layoutFactory.createPart("com.ibm.team.query.part.sorting"); //$NON-NLS-1$
		TeamFormSectionPart sortingSection = new TeamFormSectionPart(managedForm, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED, Messages.QueryResultLayoutPage_SORTING_SECTION_NAME, new TeamFormPart[] { sortingPart });
		FormData sharingFormData = new FormData();
		// Starts 10 pixels below the columns section's bottom edge and reaches the body's bottom,
		// so it takes whatever height remains.
		sharingFormData.top = new FormAttachment(columnsSection.getSection(), 10, SWT.BOTTOM);
		sharingFormData.left = new FormAttachment(0);
		sharingFormData.right = new FormAttachment(100);
		sharingFormData.bottom = new FormAttachment(100);
		sortingSection.getSection().setLayoutData(sharingFormData);
		addPart(sortingSection);

		// The cross-links are set only after both sections exist, because each needs the other's
		// Section widget.
		columnsSection.getSection().setData(SectionUtils.BOTTOM_SECTION, sortingSection.getSection());
		columnsSection.getSection().addExpansionListener(fTopExpansionListener);
		sortingSection.getSection().setData(SectionUtils.TOP_SECTION, columnsSection.getSection());
		sortingSection.getSection().addExpansionListener(fBottomExpansionListener);

		// Handing the editor input to the managed form passes it on to the parts added above.
		managedForm.setInput(getEditorInput());
		HelpContextIds.hookHelpListener(form, "com.ibm.team.workitem.ide.ui.query_editor_result_layout_page"); //$NON-NLS-1$

	}

}
