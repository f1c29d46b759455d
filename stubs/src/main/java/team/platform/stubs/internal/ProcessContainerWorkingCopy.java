// Stand-in for the team platform's process container working copy: the process specification of a project area being edited, saved back into it.
package team.platform.stubs.internal;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The specification text lives in a jface document (the source the user and the aspect editors
 * change); aspects read it parsed. Saving stores the text as the project area's specification.
 */
public class ProcessContainerWorkingCopy implements IProcessContainerWorkingCopy, com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy, com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy {

	private ProjectArea fProjectArea;
	private final org.eclipse.jface.text.Document fSpecification;
	private boolean fDisposed;

	public ProcessContainerWorkingCopy(ProjectArea projectArea) {
		fProjectArea = projectArea;
		String spec = projectArea.getProcessSpecification();
		fSpecification = new org.eclipse.jface.text.Document(spec == null ? "<process-specification/>" : spec); //$NON-NLS-1$
	}

	public IProcessItem getUnderlyingProcessItem() {
		return fProjectArea;
	}

	public com.ibm.team.process.common.IProcessArea getUnderlyingProcessArea() {
		return fProjectArea;
	}

	public IDocument getProcessSpecification() {
		return fSpecification;
	}

	public Document parse() {
		return ProcessConfiguration.parse(fSpecification.get());
	}

	/** The element whose "id" attribute is the given id (a configuration-data or an advisor element). */
	public Element findElement(String id) {
		return find(parse(), id);
	}

	private static Element find(Document document, String id) {
		NodeList all = document.getElementsByTagName("*"); //$NON-NLS-1$
		for (int i = 0; i < all.getLength(); i++)
			if (id.equals(((Element) all.item(i)).getAttribute("id"))) //$NON-NLS-1$
				return (Element) all.item(i);
		return null;
	}

	/** Replaces the element with the id by the XML; without such an element the XML is added where it belongs (see parentFor). */
	public void replaceElement(String id, String xml) {
		Document document = parse();
		Node replacement = document.importNode(ProcessConfiguration.parse(xml).getDocumentElement(), true);
		Element old = find(document, id);
		if (old != null)
			old.getParentNode().replaceChild(replacement, old);
		else
			parentFor(document, id, replacement.getNodeName()).appendChild(replacement);
		fSpecification.set(ProcessConfiguration.serialize(document));
	}

	/**
	 * Where a new element goes: configuration data into the project-configuration; an advisor
	 * declared for an operation (configurationPoints) into that operation's preconditions (for a
	 * precondition) or followup-actions. Missing containers are made.
	 */
	private static Element parentFor(Document document, String id, String tag) {
		Element configuration = child(document.getDocumentElement(), "project-configuration", null); //$NON-NLS-1$
		String operationId = declared(id, "operationId"); //$NON-NLS-1$
		return operationId == null ? configuration : child(child(configuration, "operation", operationId), tag + "s", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The first child of the name (with the id, unless null), added when there is none. */
	private static Element child(Element parent, String name, String id) {
		for (Element e : ProcessConfiguration.children(parent, name))
			if (id == null || id.equals(e.getAttribute("id"))) //$NON-NLS-1$
				return e;
		Element e = parent.getOwnerDocument().createElement(name);
		if (id != null)
			e.setAttribute("id", id); //$NON-NLS-1$
		return (Element) parent.appendChild(e);
	}

	/** The attribute of the platform's declaration of the element with the id (extension point configurationPoints), or null. */
	public static String declared(String id, String attribute) {
		for (org.eclipse.core.runtime.IConfigurationElement e : Contributions.elements("configurationPoints")) //$NON-NLS-1$
			if (e.getAttribute("id").equals(id)) //$NON-NLS-1$
				return e.getAttribute(attribute);
		return null;
	}

	public void save(IProgressMonitor monitor) throws TeamRepositoryException {
		ProjectArea copy = (ProjectArea) fProjectArea.getWorkingCopy();
		copy.setProperty(ProjectArea.PROCESS_SPECIFICATION, fSpecification.get());
		fProjectArea = (ProjectArea) ((TeamRepository) fProjectArea.getOrigin()).store().save(copy);
	}

	public boolean isDisposed() {
		return fDisposed;
	}

	public void dispose() {
		fDisposed = true;
	}

	private ProcessAttachmentsWorkingCopy fAttachments;

	public synchronized com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy getProcessAttachments() {
		if (fAttachments == null)
			fAttachments = new ProcessAttachmentsWorkingCopy(fProjectArea);
		return fAttachments;
	}

	/** A project area has no process customization; only team areas do. */
	public IDocument getProcessCustomization() {
		return null;
	}

	public com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy getIterationStructure() {
		return new IterationStructure((TeamRepository) fProjectArea.getOrigin(), fProjectArea);
	}
}
