// Stand-in for the team platform's utils (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Utils {

	/** The end points at which users may add links, link type by link type (the ends of a symmetric type once); cross-tool ones are the linking cache's. */
	public static List<IEndPointDescriptor> getSortedWriteableDescriptors() {
		List<IEndPointDescriptor> result = new ArrayList<IEndPointDescriptor>();
		for (IEndPointDescriptor endPoint : endPoints())
			if (WorkItemLinkTypes.isUserWritable(endPoint) && !WorkItemLinkTypes.isCalmLink(endPoint))
				result.add(endPoint);
		return result;
	}

	/** The end points of the link types whose other end holds work items: where items dropped on a work item can go. */
	public static List<IEndPointDescriptor> getDropTargetWorkItemEndPointDescriptors() {
		List<IEndPointDescriptor> result = new ArrayList<IEndPointDescriptor>();
		for (IEndPointDescriptor endPoint : endPoints()) {
			ILinkType type = endPoint.getLinkType();
			IEndPointDescriptor other = endPoint == type.getSourceEndPointDescriptor() ? type.getTargetEndPointDescriptor() : type.getSourceEndPointDescriptor();
			if (other.getReferencedItemType() == IWorkItem.ITEM_TYPE || WorkItemLinkTypes.isSymmetric(type))
				result.add(endPoint);
		}
		return result;
	}

	/** Both ends of each registered link type (one of a symmetric type), the types ordered by id. */
	private static List<IEndPointDescriptor> endPoints() {
		List<ILinkType> types = new ArrayList<ILinkType>(ILinkTypeRegistry.INSTANCE.allEntries());
		types.sort(Comparator.comparing(ILinkType::getLinkTypeId));
		List<IEndPointDescriptor> result = new ArrayList<IEndPointDescriptor>();
		for (ILinkType type : types) {
			result.add(type.getTargetEndPointDescriptor());
			if (!WorkItemLinkTypes.isSymmetric(type))
				result.add(type.getSourceEndPointDescriptor());
		}
		return result;
	}

	/**
	 * The elements as links: an item handle becomes a URIReference to its URI (by number for work
	 * items) labelled with the item's name; other elements stay as they are. An item that cannot be
	 * read stays a handle.
	 */
	public static List<Object> createURIReferences(IAuditableClient client, List<?> elements) {
		List<Object> result = new ArrayList<Object>();
		for (Object element : elements) {
			if (element instanceof IItemHandle && ((IItemHandle) element).getOrigin() instanceof ITeamRepository) {
				IItemHandle handle = (IItemHandle) element;
				try {
					Object item = client.resolveAuditable((com.ibm.team.repository.common.IAuditableHandle) handle, ItemProfile.createFullProfile(handle.getItemType()), null);
					String label = item instanceof IWorkItem ? ((IWorkItem) item).getId() + ": " + ((IWorkItem) item).getHTMLSummary().getPlainText() : String.valueOf(item); //$NON-NLS-1$
					URIReference reference = new URIReference(label, label, Location.namedLocation((IItemHandle) item, ((ITeamRepository) handle.getOrigin()).getRepositoryURI()).toAbsoluteUri());
					result.add(reference);
					continue;
				} catch (TeamRepositoryException e) {
					// keep the handle
				}
			}
			result.add(element);
		}
		return result;
	}

	/** Gives a new literal its internal id. */
	public static void initNew(com.ibm.team.workitem.common.internal.enumeration.Literal literal) {
		literal.setInternalId(com.ibm.team.repository.common.UUID.generate().getUuidValue());
	}


	/** Whether the texts are equal when Windows line delimiters (CR LF) count as LF. */
	public static boolean compareIgnoreWindowsLineDelimiter(String s1, String s2) {
		if (s1 == null || s2 == null)
			return s1 == s2;
		return s1.replace("\r\n", "\n").equals(s2.replace("\r\n", "\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static final java.util.Set<String> BASIC_TAGS = new java.util.HashSet<String>(java.util.Arrays.asList("a", "b", "i", "u", "s", "strong", "em", "strike", "br", "p", "span", "div", "code", "pre", "ul", "ol", "li")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$

	/** sanitize(xml, false): basic markup only. */
	public static com.ibm.team.foundation.common.text.XMLString sanitize(com.ibm.team.foundation.common.text.XMLString xml) {
		return sanitize(xml, false);
	}

	/**
	 * The markup without what could run in a preview: script and style elements, event handler
	 * attributes and javascript: links. Unless it is rich text, only basic markup (links, emphasis,
	 * paragraphs, lists) is kept; other tags are dropped, their text stays.
	 */
	public static com.ibm.team.foundation.common.text.XMLString sanitize(com.ibm.team.foundation.common.text.XMLString xml, boolean richText) {
		if (xml == null)
			return com.ibm.team.foundation.common.text.XMLString.EMPTY;
		String s = xml.getXMLText().replaceAll("(?is)<(script|style)\\b.*?</\\1\\s*>", ""); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replaceAll("(?i)\\s+on\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", ""); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replaceAll("(?i)(href|src)\\s*=\\s*([\"'])\\s*javascript:[^\"']*\\2", "$1=$2#$2"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!richText) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("</?\\s*([A-Za-z][A-Za-z0-9]*)[^>]*>").matcher(s); //$NON-NLS-1$
			StringBuffer b = new StringBuffer();
			while (m.find())
				m.appendReplacement(b, BASIC_TAGS.contains(m.group(1).toLowerCase()) ? java.util.regex.Matcher.quoteReplacement(m.group()) : ""); //$NON-NLS-1$
			m.appendTail(b);
			s = b.toString();
		}
		return com.ibm.team.foundation.common.text.XMLString.createFromXMLText(s);
	}

	/** Whether the value is too long for the attribute of the type (its size limit). */
	public static boolean isTooLong(com.ibm.team.repository.common.IType type, String attributeId, String value) {
		return com.ibm.team.repository.common.validation.IItemValidator.INSTANCE.validateAttribute(type, attributeId, value) instanceof com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;
	}

	/** The text marked as written by the system (not by a user): a synthetic comment's text. */
	public static com.ibm.team.foundation.common.text.XMLString createSynthetic(com.ibm.team.foundation.common.text.XMLString text) {
		return com.ibm.team.foundation.common.text.XMLString.createFromXMLText("<i>" + text.getXMLText() + "</i>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The exception a failed call reports, without the wrappers of reflective or proxied calls
	 * (InvocationTargetException, UndeclaredThrowableException); null for null.
	 */
	public static Throwable getException(Throwable exception) {
		Throwable result = exception;
		while ((result instanceof java.lang.reflect.InvocationTargetException || result instanceof java.lang.reflect.UndeclaredThrowableException) && result.getCause() != null)
			result = result.getCause();
		return result;
	}
}
