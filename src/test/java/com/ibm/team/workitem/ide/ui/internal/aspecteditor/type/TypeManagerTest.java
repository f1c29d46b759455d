/*
 * Checks that TypeManager reads a process configuration of work item types, custom attribute
 * groups and attribute definitions into TypeCategory objects, and writes them back. Each test
 * either parses the shared TYPES fixture or builds categories by hand. It then changes them
 * through TypeCategory, AttributesUtil or LinkTargetBindingManager, and checks the model or the
 * memento written from it, often by reading that memento back. The categories share one sorted
 * type list and one attribute object per id, so an edit made through one category shows in the
 * other.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** How the type editor reads and writes work item types, categories and attributes. */
public class TypeManagerTest {

	/**
	 * Two categories: c1 holds the defect and the archived task, c2 the story. Customer is listed
	 * in both attribute groups, and its definition depends on points. Summary has only a
	 * definition, so it reads as a built-in attribute.
	 */
	private static final String TYPES = "<configuration-data id='com.ibm.team.workitem.configuration.workItemTypes'>" //$NON-NLS-1$
			+ "<type id='defect' name='Defect' category='c1' icon='processattachment:/workitemtype/bug.gif'><alias name='bug'/></type>" //$NON-NLS-1$
			+ "<type id='story' name='Story' category='c2'/>" //$NON-NLS-1$
			+ "<type id='task' name='Task' category='c1' archived='true'/>" //$NON-NLS-1$
			+ "<customAttributes category='c1'><customAttribute id='customer' name='Customer' type='smallString'/></customAttributes>" //$NON-NLS-1$
			+ "<customAttributes category='c2'><customAttribute id='customer' name='Customer' type='smallString'/>" //$NON-NLS-1$
			+ "<customAttribute id='points' name='Points' type='integer' readOnly='true'/></customAttributes>" //$NON-NLS-1$
			+ "<attributeDefinition id='customer' name='Customer'><dependsOn id='points'/></attributeDefinition>" //$NON-NLS-1$
			+ "<attributeDefinition id='summary' name='Title' readOnly='true'/>" //$NON-NLS-1$
			+ "</configuration-data>"; //$NON-NLS-1$

	/**
	 * Wraps the root element of the parsed XML in the ModelElement that the readers take.
	 */
	static ModelElement parse(String xml) {
		return new ModelElement(team.platform.stubs.internal.ProcessConfiguration.parse(xml).getDocumentElement());
	}

	@Test
	public void readGroupsTypesByCategoryAndSharesAttributes() {
		// Categories come back in the order c1, c2, which the indexed lookups below rely on.
		List<TypeCategory> categories = TypeManager.readTypeCategories(parse(TYPES));

		assertEquals(2, categories.size());
		TypeCategory c1 = categories.get(0), c2 = categories.get(1);
		assertEquals("c1", c1.getIdentifier()); //$NON-NLS-1$
		// getTypes() keeps document order and includes archived types; getTypes(false) drops the
		// archived task.
		assertEquals(Arrays.asList("defect", "task"), ids(c1.getTypes())); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("defect"), ids(c1.getTypes(false))); //$NON-NLS-1$
		// The sorted list spans every category in document order, so c1's list also holds c2's
		// story, and both categories return the same list instance.
		assertEquals(Arrays.asList("defect", "story", "task"), ids(c1.getSortedTypes())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertSame(c1.getSortedTypes(), c2.getSortedTypes());
		assertEquals(Arrays.asList("bug"), c1.getTypes().get(0).getAliases()); //$NON-NLS-1$
		assertSame(c1, c1.getTypes().get(0).getCategory());
		// One attribute object per id, shared by the categories, with its definition element.
		TypeCategory.CustomAttribute customer = c1.getCustomAttributes().get(0);
		assertSame(customer, c2.getCustomAttributes().get(0));
		assertTrue(customer.isCustomAttribute());
		// The dependsOn child comes from the customer attributeDefinition element, not from the
		// customAttributes groups.
		assertEquals("dependsOn", customer.getElement().getChildElements()[0].getName()); //$NON-NLS-1$
		// Points is second in c2's group and takes readOnly from its customAttribute element.
		assertTrue(c2.getCustomAttributes().get(1).isReadOnly());
		// The definitions are also one shared list, the same instance that
		// findAttributeDefinitions returns.
		assertSame(c1.getAttributeDefinitions(), TypeManager.findAttributeDefinitions(categories));
		// The definition of a built-in attribute stays a definition, not a custom attribute.
		TypeCategory.CustomAttribute summary = TypeManager.findExistingAttribute(c1.getAttributeDefinitions(), "summary"); //$NON-NLS-1$
		assertFalse(summary.isCustomAttribute());
		// An id with no definition gives null.
		assertNull(TypeManager.findExistingAttribute(c1.getAttributeDefinitions(), "owner")); //$NON-NLS-1$
	}

	@Test
	public void writeKeepsTypesAttributesAndDefinitions() {
		List<TypeCategory> categories = TypeManager.readTypeCategories(parse(TYPES));
		TypeCategory c1 = categories.get(0);
		// Type is an inner class, so the new type is created through c1; it carries the single
		// alias fault.
		TypeCategory.Type bug = c1.new Type("bug", "Bug", null, null, Collections.singletonList("fault")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// With defect as the anchor, bug goes right after it, so c1's types become defect, bug,
		// task.
		c1.addType(bug, c1.getTypes().get(0));
		// The shared sorted list is updated separately: with defect selected, getNextIndex returns
		// 1, giving defect, bug, story, task.
		c1.getSortedTypes().add(TypeManager.getNextIndex(c1.getSortedTypes(), c1.getTypes(), c1.getTypes().get(0)), bug);
		// Owner belongs to no category; it is handed to the writer as a built-in attribute, and
		// its read-only setting is checked after the round trip.
		TypeCategory.CustomAttribute owner = new TypeCategory.CustomAttribute("owner", "Owner", null, "contributor", false, false, true, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Map<ProviderType, String> providers = new HashMap<ProviderType, String>();
		providers.put(ProviderType.DEFAULT_VALUE_PROVIDER, "p1"); //$NON-NLS-1$
		// Returns true here, where owner had no providers before.
		assertTrue(AttributesUtil.setProviders(owner, providers));

		XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		TypeManager.writeTypeCategories(memento, categories, Arrays.asList(owner));
		// The written memento is read back, so the checks cover the round trip rather than the XML
		// shape.
		List<TypeCategory> read = TypeManager.readTypeCategories(new ModelElement(memento.getElement()));

		// The order of the sorted list, including the inserted bug, survives writing.
		assertEquals(Arrays.asList("defect", "bug", "story", "task"), ids(read.get(0).getSortedTypes())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(Arrays.asList("fault"), read.get(0).getTypes().get(1).getAliases()); //$NON-NLS-1$
		assertEquals("processattachment:/workitemtype/bug.gif", read.get(0).getTypes().get(0).getIcon()); //$NON-NLS-1$
		// c1's types read back as defect, bug, task, so index 2 is the archived task.
		assertTrue(read.get(0).getTypes().get(2).isArchived());
		assertEquals(2, read.get(1).getCustomAttributes().size());
		// The customer definition still carries its dependency on points.
		assertEquals("points", read.get(0).getCustomAttributes().get(0).getElement().getChildElements()[0].getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
		// The built-in attribute handed to the writer is written with its provider.
		List<TypeCategory.CustomAttribute> definitions = TypeManager.readAttributeDefinitions(new ModelElement(memento.getElement()));
		TypeCategory.CustomAttribute readOwner = TypeManager.findExistingAttribute(definitions, "owner"); //$NON-NLS-1$
		assertTrue(readOwner.isReadOnly());
		// The provider map reads back equal to the one set, keyed by provider type.
		assertEquals(providers, AttributesUtil.getProviders(readOwner));
		// Without built-in attributes, the built-in definitions that were read are kept.
		memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		TypeManager.writeTypeCategories(memento, categories, null);
		// Summary is looked up in the definitions read from the new memento, and its name is still
		// Title.
		assertEquals("Title", TypeManager.findExistingAttribute(TypeManager.readAttributeDefinitions(new ModelElement(memento.getElement())), "summary").getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void newTypesGoAfterTheSelectionElseAfterTheirCategory() {
		List<TypeCategory> categories = TypeManager.readTypeCategories(parse(TYPES));
		TypeCategory c1 = categories.get(0), c2 = categories.get(1);
		// The sorted list is defect, story, task.
		List<TypeCategory.Type> sorted = c1.getSortedTypes();

		// Story is selected and sits at 1, so the new type goes to 2, even though story belongs to
		// c2 and the category passed is c1.
		assertEquals(2, TypeManager.getNextIndex(sorted, c1.getTypes(), c2.getTypes().get(0)));
		// With no selection the slot follows the category's last type: c1 ends with task at 2,
		// giving 3.
		assertEquals(3, TypeManager.getNextIndex(sorted, c1.getTypes(), null));
		// c2's only type, story, is at 1, giving 2.
		assertEquals(2, TypeManager.getNextIndex(sorted, c2.getTypes(), null));
		// A category with no types gives 3, the list size, so the type is appended.
		assertEquals(3, TypeManager.getNextIndex(sorted, new TypeCategory("c3").getTypes(), null)); //$NON-NLS-1$
	}

	@Test
	public void categoryInsertsAfterTheAnchorAndTellsItsListeners() {
		TypeCategory category = new TypeCategory("c"); //$NON-NLS-1$
		final List<TypeCategory.TypeCategoryChangeEvent> events = new ArrayList<TypeCategory.TypeCategoryChangeEvent>();
		// The listener records each event in order, so the test can pick them by index.
		category.addListener(new TypeCategoryChangeListener() {
			public void typeCategoryChanged(TypeCategory.TypeCategoryChangeEvent event) {
				events.add(event);
			}
		});
		TypeCategory.CustomAttribute a = new TypeCategory.CustomAttribute("a", "A", "string", true, true, false, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TypeCategory.CustomAttribute b = new TypeCategory.CustomAttribute("b", "B", "string", true, true, false, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TypeCategory.CustomAttribute c = new TypeCategory.CustomAttribute("c", "C", "string", true, true, false, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		category.addCustomAttribute(a);
		category.addCustomAttribute(b);
		// With a as the anchor, c goes right after it, giving a, c, b.
		category.addCustomAttribute(c, a);
		// The anchor x is not in the category, and d ends up last.
		category.addCustomAttribute(new TypeCategory.CustomAttribute("d", "D", "string", true, true, false, null), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new TypeCategory.CustomAttribute("x", "X", "string", true, true, false, null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TypeCategory.Type t = category.new Type("t", "T", null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
		category.addType(t);
		t.setName("U"); //$NON-NLS-1$

		assertEquals(Arrays.asList("a", "c", "b", "d"), attributeIds(category.getCustomAttributes())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Six events: four attribute additions, the type addition and the rename.
		assertEquals(6, events.size());
		// Event 4 comes from addType and changes the element count; event 5, the rename, names t
		// and keeps the count.
		assertTrue(events.get(4).elementCountChanged());
		assertSame(t, events.get(5).getChanged());
		assertFalse(events.get(5).elementCountChanged());
		// Attributes are the same when their ids are.
		assertEquals(new HashSet<Object>(Arrays.asList(a)), new HashSet<Object>(Arrays.asList(new TypeCategory.CustomAttribute("a", null, null, false, false, false, null)))); //$NON-NLS-1$
	}

	@Test
	public void dependenciesAreAddedAndRemovedInTheDefinitionElement() {
		TypeCategory.CustomAttribute attribute = new TypeCategory.CustomAttribute("a", "A", "string", true, true, false, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TypeCategory.CustomAttribute b = new TypeCategory.CustomAttribute("b", "B", "string", true, true, false, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TypeCategory.CustomAttribute c = new TypeCategory.CustomAttribute("c", "C", "string", true, true, false, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// setDependencies takes the old and the new dependency sets; going from none to b and c
		// adds both and reports a change.
		assertTrue(AttributesUtil.setDependencies(attribute, Collections.<TypeCategory.CustomAttribute> emptySet(), new HashSet<TypeCategory.CustomAttribute>(Arrays.asList(b, c))));
		// Going from b and c to c alone removes only b.
		assertTrue(AttributesUtil.setDependencies(attribute, new HashSet<TypeCategory.CustomAttribute>(Arrays.asList(b, c)), new HashSet<TypeCategory.CustomAttribute>(Arrays.asList(c))));

		// Dependencies live as child elements of the attribute's definition element.
		ModelElement[] children = attribute.getElement().getChildElements();
		assertEquals(1, children.length);
		assertEquals("c", children[0].getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
		// Setting a validator adds a child beside the dependency, and setting an empty map removes
		// it again, leaving only c.
		assertTrue(AttributesUtil.setProviders(attribute, Collections.singletonMap(ProviderType.VALIDATOR, "v"))); //$NON-NLS-1$
		assertTrue(AttributesUtil.setProviders(attribute, Collections.<ProviderType, String> emptyMap()));
		assertEquals(1, attribute.getElement().getChildElements().length);
	}

	@Test
	public void linkTargetBindingsToUnknownTypesAreReportedOnWrite() {
		List<TypeCategory> categories = TypeManager.readTypeCategories(parse(TYPES));
		XMLMemento memento = XMLMemento.createWriteRoot("configuration-data"); //$NON-NLS-1$
		// The bindings run from story, from epic and from a null source, written for the parent
		// link type. The known types come from the shared sorted list: defect, story and task,
		// with no epic.
		LinkTargetBindingManager.writeLinkTargetBindings(memento, Arrays.asList(new TypeCategory.LinkTargetBinding("story", "defect"), //$NON-NLS-1$ //$NON-NLS-2$
				new TypeCategory.LinkTargetBinding("epic", "defect"), new TypeCategory.LinkTargetBinding(null, "task")), "parent", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				new HashSet<TypeCategory.Type>(categories.get(0).getSortedTypes()));

		List<TypeCategory.LinkTargetBinding> read = LinkTargetBindingManager.readLinkTargetBindings(new ModelElement(memento.getElement()), "parent"); //$NON-NLS-1$
		// Two of the three bindings read back, with the story binding first.
		assertEquals(2, read.size());
		assertEquals("story", read.get(0).getSourceTypeId()); //$NON-NLS-1$
		// Exactly one error element is written; epic is the only named type id absent from the
		// known types.
		assertEquals(1, memento.getChildren("error").length); //$NON-NLS-1$
	}

	/**
	 * Maps types to their ids so that lists can be compared by value.
	 */
	private static List<String> ids(List<TypeCategory.Type> types) {
		List<String> ids = new ArrayList<String>();
		for (TypeCategory.Type type : types) {
			ids.add(type.getId());
		}
		return ids;
	}

	private static List<String> attributeIds(List<TypeCategory.CustomAttribute> attributes) {
		List<String> ids = new ArrayList<String>();
		for (TypeCategory.CustomAttribute attribute : attributes) {
			ids.add(attribute.getId());
		}
		return ids;
	}
}
