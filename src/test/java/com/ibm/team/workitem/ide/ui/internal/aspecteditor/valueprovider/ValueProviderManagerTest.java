/*
 * Checks that ValueProviderManager reads the provider configuration into lists of Configuration
 * keyed by ProviderType, and that writeConfiguration emits XML that reads back with the same
 * content. The fixture is parsed with the JDK DOM parser and wrapped in AbstractElement. The write
 * test edits one entry and empties the validators, serializes the memento to a string, and parses
 * that string again.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/**
 * The attribute customization editor reads the providers of the process configuration by
 * provider type and writes them back in the same shape.
 */
public class ValueProviderManagerTest {

	/**
	 * Of the children of defaultValueProviders, only d1 is a defaultValueProvider element with a
	 * providerId. d2 lacks the providerId and somethingElse has another element name.
	 */
	private static final String DATA = "<configuration-data id=\"com.ibm.team.workitem.configuration.providers\">" //$NON-NLS-1$
			+ "<defaultValueProviders>" //$NON-NLS-1$
			+ "<defaultValueProvider id=\"d1\" name=\"Default Customer\" providerId=\"p.default\"><value content=\"Example Corp\"/></defaultValueProvider>" //$NON-NLS-1$
			+ "<defaultValueProvider id=\"d2\" name=\"No provider id\"/>" //$NON-NLS-1$
			+ "<somethingElse id=\"x\" providerId=\"p.x\"/>" //$NON-NLS-1$
			+ "</defaultValueProviders>" //$NON-NLS-1$
			+ "<validators><validator id=\"v1\" name=\"Range\" providerId=\"p.range\"><range min=\"0\" max=\"9\"/></validator></validators>" //$NON-NLS-1$
			+ "</configuration-data>"; //$NON-NLS-1$

	/**
	 * Encodes the XML as UTF-8 bytes, parses it with a new DOM builder and wraps the root element;
	 * parse failures surface as the checked exceptions the tests declare.
	 */
	private static AbstractElement parse(String xml) throws Exception {
		return new AbstractElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
	}

	@Test
	public void readsProvidersByTypeSkippingElementsWithoutProvider() throws Exception {
		Map<ProviderType, List<Configuration>> configuration = ValueProviderManager.readConfiguration(parse(DATA));
		// Two provider types are present: default value providers and validators.
		assertEquals(2, configuration.size());
		// Only d1 is kept; d2 and somethingElse are left out.
		assertEquals(1, configuration.get(ProviderType.DEFAULT_VALUE_PROVIDER).size());
		// The label is taken from the name attribute.
		assertEquals("Default Customer", configuration.get(ProviderType.DEFAULT_VALUE_PROVIDER).get(0).getLabel()); //$NON-NLS-1$
		assertEquals("v1", configuration.get(ProviderType.VALIDATOR).get(0).getIdentifier()); //$NON-NLS-1$
		// A null element gives an empty map, not null.
		assertTrue(ValueProviderManager.readConfiguration(null).isEmpty());
	}

	@Test
	public void writtenConfigurationReadsBackWithTheChanges() throws Exception {
		Map<ProviderType, List<Configuration>> configuration = ValueProviderManager.readConfiguration(parse(DATA));
		Configuration customer = configuration.get(ProviderType.DEFAULT_VALUE_PROVIDER).get(0);
		// Setting the name attribute is what changes the label after reading back.
		customer.setString("name", "Customer"); //$NON-NLS-1$ //$NON-NLS-2$
		customer.getChild("value").setString("content", "Acme"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		configuration.get(ProviderType.VALIDATOR).clear();

		XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		ValueProviderManager.writeConfiguration(memento, configuration);
		// asXMLString serializes the memento, so the same DOM parser reads the written form.
		Map<ProviderType, List<Configuration>> read = ValueProviderManager.readConfiguration(parse(memento.asXMLString()));

		Configuration written = read.get(ProviderType.DEFAULT_VALUE_PROVIDER).get(0);
		assertEquals("Customer", written.getLabel()); //$NON-NLS-1$
		// providerId was not edited and is written unchanged.
		assertEquals("p.default", written.getString("providerId")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Acme", written.getChild("value").getString("content")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A provider type whose list was emptied has no entry at all after reading back, not an
		// empty list.
		assertNull(read.get(ProviderType.VALIDATOR));
	}
}
