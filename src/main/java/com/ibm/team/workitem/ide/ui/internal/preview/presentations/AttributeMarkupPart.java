/*
 * Base for preview parts that render one work item attribute. The four-argument initialize must
 * run first, since it stores the attribute that the part name and every value lookup read.
 * Subclasses fetch a value through a fallback chain ending in an overridable default, and can
 * render enumeration literals as icon plus label or as plain text.
 */
package com.ibm.team.workitem.ide.ui.internal.preview.presentations;

import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.presentations.PresentationDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AttributeMarkupPart extends PresentationMarkupPart {

	private IAttribute fAttribute;

	@Override
	public void fillPartName(MarkupBuilder builder, IProgressMonitor monitor) {
		builder.plain(getAttribute().getDisplayName());
	}

	public void initialize(IWorkItem item, IAttribute attribute, PresentationDescriptor descriptor,
			LinkDetector detector, Map<String, String> headDefinitions) {
		super.initialize(item, descriptor, detector, headDefinitions);
		fAttribute = attribute;
	}

	public IAttribute getAttribute() {
		return fAttribute;
	}

	protected Object getNonNullAttributeValue(IProgressMonitor monitor) throws TeamRepositoryException {
		return getNonNullAttributeValue(getAttribute(), monitor);
	}

	protected Object getNonNullAttributeValue(IAttribute attribute, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Order of fallbacks: the item's own value, then the attribute's null value, then
		// getDefaultAttributeValue, which subclasses may override; an empty string counts as a
		// value and stops the chain.
		Object value = getItem().getValue(attribute);
		if (value != null) { // show even empty string
			return value;
		}
		IAuditableCommon common = getAuditableCommon();
		Object nullValue = attribute.getNullValue(common, monitor);
		if (nullValue != null) {
			return nullValue;
		}
		return getDefaultAttributeValue();
	}

	protected Object getDefaultAttributeValue() {
		return UNASSIGNED;
	}

	protected void fillLiteral(MarkupBuilder builder, Identifier value, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// If the attribute has no enumeration or the identifier matches no literal, nothing is
		// written.
		IEnumeration resolvedEnum = getWorkItemCommon().resolveEnumeration(getAttribute(), monitor);
		if (resolvedEnum != null) {
			ILiteral literal = resolvedEnum.findEnumerationLiteral(value);
			if (literal != null) {
				fillLiteral(builder, literal);
			}
		}
	}

	protected void fillLiteral(MarkupBuilder builder, ILiteral literal) throws TeamRepositoryException {
		// Literals with an icon get an image plus label; if the image URL cannot be created the
		// error is logged and nothing is shown for that literal.
		if(literal.getIconURL() != null) {
			try {
				URL iconURL = JazzResources.createImageURL(literal.getIconURL());
				builder.image(iconURL.toString(), literal.getName());
				builder.imageLabel(literal.getName());
			} catch (IOException e) {
				WorkItemIDEUIPlugin.getDefault().log(Messages.EnumerationAttributeMarkupPart_ERROR_SAVING_TMP_IMG, e);
			}
		} else {
			builder.plain(literal.getName());
		}
	}
}
