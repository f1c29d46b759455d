// Stand-in for the team platform's xml memento (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLMemento implements com.ibm.team.foundation.common.util.IMemento {

	// Stand-in: a memento is a DOM element; the process configuration editor hands aspect editors mementos of its XML.
	private final Element fElement;

	/** A memento over an existing element (changes go into that element's document). */
	public XMLMemento(Element element) {
		fElement = element;
	}

	public static XMLMemento createWriteRoot(String type) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(type);
			document.appendChild(root);
			return new XMLMemento(root);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a memento; unreadable XML gives a CoreException (callers catch that). */
	public static XMLMemento createReadRoot(Reader reader) throws org.eclipse.core.runtime.CoreException {
		try {
			return new XMLMemento(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement());
		} catch (Exception e) {
			throw new org.eclipse.core.runtime.CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "team.platform.stubs", e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	public Element getElement() {
		return fElement;
	}

	public String getType() {
		return fElement.getNodeName();
	}

	public String getString(String key) {
		return fElement.hasAttribute(key) ? fElement.getAttribute(key) : null;
	}

	public Boolean getBoolean(String key) {
		String value = getString(key);
		return value == null ? null : Boolean.valueOf(value);
	}

	public Integer getInteger(String key) {
		String value = getString(key);
		try {
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getTextData() {
		for (Node n = fElement.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				return fElement.getTextContent();
		return null;
	}

	public IMemento getChild(String type) {
		IMemento[] children = getChildren(type);
		return children.length == 0 ? null : children[0];
	}

	public IMemento[] getChildren(String type) {
		List<IMemento> result = new ArrayList<IMemento>();
		for (Node n = fElement.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (type == null || type.equals(n.getNodeName())))
				result.add(new XMLMemento((Element) n));
		return result.toArray(new IMemento[0]);
	}

	public IMemento[] getChildren() {
		return getChildren(null);
	}

	public IMemento createChild(String type) {
		Element child = fElement.getOwnerDocument().createElement(type);
		fElement.appendChild(child);
		return new XMLMemento(child);
	}

	public void putString(String key, String value) {
		if (value == null)
			fElement.removeAttribute(key);
		else
			fElement.setAttribute(key, value);
	}

	public void putBoolean(String key, Boolean value) {
		putString(key, value == null ? null : value.toString());
	}

	public void putInteger(String key, int value) {
		putString(key, Integer.toString(value));
	}

	public void putTextData(String data) {
		for (Node n = fElement.getFirstChild(); n != null;) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				fElement.removeChild(n);
			n = next;
		}
		fElement.appendChild(fElement.getOwnerDocument().createTextNode(data));
	}

	public String[] getAttributeKeys() {
		NamedNodeMap attributes = fElement.getAttributes();
		String[] keys = new String[attributes.getLength()];
		for (int i = 0; i < keys.length; i++)
			keys[i] = attributes.item(i).getNodeName();
		return keys;
	}

	public void save(Writer writer) throws IOException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			t.transform(new DOMSource(fElement), new StreamResult(writer));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public String asXMLString() {
		StringWriter writer = new StringWriter();
		try {
			save(writer);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}
}
