package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;

/**
 * The part of a rich-text attribute. It stands for the part that really shows the attribute: the
 * embedded rich-text editor ({@link RichTextAttributePart}) when the repository enables extended
 * rich text and the presentation can be edited, otherwise the read-only browser
 * ({@link RichTextBrowserAttributePart}).
 */
public class RichTextEditorAttributePartProxy extends AttributePart {

	private AttributePart fPart;

	@Override
	public void initialize(IAttribute attribute, PresentationDescriptor presentation) {
		super.initialize(attribute, presentation);
		RichTextAttributePart editor = new RichTextAttributePart();
		// Read-only when the attribute is, or when the presentation's "readonly" property is
		// "true" in any case. A null presentation or null properties count as editable.
		boolean readOnly = attribute.isReadOnly()
				|| (presentation != null && presentation.getProperties() != null && "true".equalsIgnoreCase(presentation.getProperties().get("readonly"))); //$NON-NLS-1$ //$NON-NLS-2$
		// The cast is only reached for editable attributes, since || and && short-circuit. Their
		// origin must then be an ITeamRepository.
		if (!readOnly && editor.isAvailable((ITeamRepository) attribute.getOrigin())) {
			fPart = editor;
		} else {
			fPart = new RichTextBrowserAttributePart();
		}
		// The chosen part gets the same attribute and presentation. Every other method delegates
		// to fPart, so none may run before initialize.
		fPart.initialize(attribute, presentation);
	}

	/**
	 * The part that shows the attribute.
	 */
	public AttributePart getPart() {
		return fPart;
	}

	@Override
	public void init(ITeamFormPartSite site) {
		super.init(site);
		fPart.init(site);
	}

	@Override
	public void setIsHeader(boolean isHeader) {
		super.setIsHeader(isHeader);
		fPart.setIsHeader(isHeader);
	}

	public void createContent(ITeamFormLayout formLayout) {
		fPart.createContent(formLayout);
	}

	public void setInput(Object input) {
		fPart.setInput(input);
	}

	public void setFocus() {
		fPart.setFocus();
	}

	public boolean stretchVertically() {
		return fPart.stretchVertically();
	}

	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		fPart.updateReadOnly(readOnly);
	}

	@Override
	protected boolean isDirty() {
		return fPart.isDirty();
	}

	@Override
	public boolean isVisible() {
		return fPart.isVisible();
	}

	public void dispose() {
		// The delegate is disposed before this part's own dispose.
		fPart.dispose();
		super.dispose();
	}
}
