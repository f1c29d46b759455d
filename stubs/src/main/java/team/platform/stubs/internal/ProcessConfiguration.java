// Stand-in for the team platform's reading of a process specification: the configuration data elements of the XML source.
package team.platform.stubs.internal;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A process specification is XML whose "configuration-data" elements (any depth) each carry an
 * "id", e.g. com.ibm.team.workitem.configuration.workItemTypes. The work item client reads types,
 * workflows and enumerations from them; the aspect editors edit them.
 */
public final class ProcessConfiguration {

	public static final String CONFIGURATION_DATA = "configuration-data"; //$NON-NLS-1$

	private ProcessConfiguration() {
	}

	public static Document parse(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml == null ? "<process-specification/>" : xml))); //$NON-NLS-1$
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String serialize(Node node) {
		try {
			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The configuration data element with the given id, or null. */
	public static Element configurationData(Document document, String id) {
		NodeList list = document.getElementsByTagName(CONFIGURATION_DATA);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			if (id.equals(e.getAttribute("id"))) //$NON-NLS-1$
				return e;
		}
		return null;
	}

	/** The child elements with the given name (all children when name is null). */
	public static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		if (parent == null)
			return result;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(n.getNodeName())))
				result.add((Element) n);
		return result;
	}

	/** An attribute value, or null when absent. */
	public static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}
