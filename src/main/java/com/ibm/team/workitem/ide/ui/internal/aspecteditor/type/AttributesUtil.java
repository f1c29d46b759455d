package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.common.internal.model.EnumerationListAttributeType;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.AttributeDescriptor;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.AspectEditorUtil;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumeration;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.enumeration.UIEnumerationManager;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.IProcessConfigurationDataProvider;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderAspectEditor;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.ValueProviderManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

/**
 * Util for work item attributes
 */

public class AttributesUtil {

    /**
     * Shown when the repository attributes cannot be fetched; the fetch then returns whatever was
     * collected, possibly an empty list.
     */
    public static final String ERROR_RETRIEVING_ATTRIBUTES = Messages.TypeAspectEditor_ERROR_RETRIEVING_ATTRIBUTES;
    public static final String NO_TYPE = Messages.CustomAttributesPart_NO_TYPE_ENTRY;

    /**
     * Attribute ids that getPossibleDependencies always drops, so no attribute can depend on the
     * custom attributes property itself.
     */
    protected static final Collection<String> FILTERED_ATTRIBUTES = Arrays.asList(new String[] { IWorkItem.CUSTOM_ATTRIBUTES_PROPERTY });

    
    /**
     * Compute the Set of repository attributes
     * @param aspect
     * @return the repository attributes, overridden by the process definitions
     */
    public static Set<TypeCategory.CustomAttribute> computeRepositoryAttributes(ProcessAspect aspect) {
        // Builds the attribute set for the editor: repository attributes minus internal and
        // approval ones, then overridden by the process definitions. An empty set results when the
        // item is not a process area or the fetch fails.
        IProcessItem processItem = aspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
        List<IAttribute> attributes = retreiveRepositoryAttributes(processItem);
        HashSet<TypeCategory.CustomAttribute> repositoryAttributes = new HashSet<TypeCategory.CustomAttribute>();
        for (IAttribute attr : attributes) {
            //filter out internal and approval attributes
            if (attr.isInternal() || attr.getIdentifier().equals(IWorkItem.APPROVALS_PROPERTY) || attr.getIdentifier().equals(IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY)) {
                continue;
            }

            // Custom means not built in. The attribute id is converted to its property identifier
            // so it matches the ids read from the process configuration.
            TypeCategory.CustomAttribute cattr = new TypeCategory.CustomAttribute(getAttributePropertyIdentifier(attr.getIdentifier()), attr.getDisplayName(), attr.getExternalURI(), attr.getAttributeType(), false, !attr.isBuiltIn(), attr.isReadOnly(), attr.isInternal(), null);
            
            //add the dependencies known from the attribute descriptor
            AttributeDescriptor desc = AttributeIdentifiers.getDescriptor(attr.getIdentifier());
            // Descriptor dependencies become dependsOn children of a fresh attributeDefinition
            // element. Attributes without dependencies keep a null element.
            if (desc != null) {
               String[] depends = desc.getDependencies();
               AbstractElement definition = null;
               for (String dependency : depends) {    
                    // create the definition element on first use
                    if (definition == null) {
                        // Created lazily so an empty dependency array leaves the attribute without
                        // an element.
                        definition = new ProcessConfigurationElement(null, null, "attributeDefinition", null); //$NON-NLS-1$
                        cattr.setElement((ModelElement)definition);
                    }
                    ProcessConfigurationElement dep = new ProcessConfigurationElement(definition, null,"dependsOn", null); //$NON-NLS-1$
                    definition.addChildElement(dep);
                    // Each dependsOn child carries the dependency id under "id", the same shape
                    // setDependencies reads and writes.
                    dep.modifyAttribute("id", dependency); //$NON-NLS-1$
               }
            }
            
            repositoryAttributes.add(cattr);
        }

        // Must run after all repository attributes are added, because the override matches them by
        // id.
        overrideRepoProperties(repositoryAttributes, aspect);

        return repositoryAttributes;
    }
    
    /**
     * Method getAttributePropertyIdentifier.
     *
     * @param attributeId
     *            The id of the attribute
     *
     * @return String The corresponding id Property identifier
     */
    public static String getAttributePropertyIdentifier(String attributeId) {
        return WorkItemAttributes.getPropertyIdentifier(attributeId).getStringIdentifier();
    }

    /**
     * Method getAttributeId.
     *
     * @param attributePropertyIdentifier
     *            The identifier of the property attribute
     *
     * @return String The corresponding id of this attribute
     */
    public static String getAttributeId(String attributePropertyIdentifier) {
        return WorkItemAttributes.getAttributeId(Identifier.create(IAttribute.class, attributePropertyIdentifier));
    }

    /**
     * Get the action name for a custom attribute
     *
     * @param attributeId
     * @return the action name of the attribute
     */
    public static String getActionName(String attributeId) {
        return WorkItemAttributes.getAttributeActionName(attributeId);
    }

    /**
     * For every attribute defined in the work item types configuration that has the same id as a
     * repository attribute, the process values win for name, element and read-only flag. Unmatched
     * ids on either side are left unchanged.
     */
    private static void overrideRepoProperties(Set<TypeCategory.CustomAttribute> attributes, ProcessAspect aspect) {
        // override some properties:
        // if process name is available, take that, instead of repo's
        ProcessAspect configAspect = aspect.getParentAspect().getChildAspect("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$
        // Without the work item types child aspect, the repository values stay as they are.
        if (configAspect != null) {
            ModelElement modelElement = configAspect.getConfigurationElement();
            List<TypeCategory.CustomAttribute> processAttrs = TypeManager.readAttributeDefinitions(modelElement);

            for (TypeCategory.CustomAttribute processAttribute : processAttrs) {
                for (TypeCategory.CustomAttribute repoAttribute : attributes) {
                    if (processAttribute.getId().equals(repoAttribute.getId())) {
                        repoAttribute.setName(processAttribute.getName());
                        repoAttribute.setElement(processAttribute.getElement());
                        repoAttribute.setIsReadOnly(processAttribute.isReadOnly());
                        // Ids are unique in the set, so the first match is the only one.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs the query in the active workbench window with fork and cancel both true, so it runs off
     * the UI thread and can be cancelled. This needs an active window.
     */
    private static List<IAttribute> retreiveRepositoryAttributes(IProcessItem processItem) {

        final List<IAttribute> attributes = new ArrayList<IAttribute>();
        // Only process areas have a project area to query; any other process item yields an empty
        // list.
        if (processItem instanceof IProcessArea) {
            final IProcessArea area = (IProcessArea) processItem;
            try {
                // fetch attributes
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {

                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        ITeamRepository teamRepository = (ITeamRepository) processItem.getOrigin();
                        IWorkItemClient workitemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
                        try {
                            // Failures are logged rather than thrown. The caller then sees the
                            // attributes gathered so far, usually none.
                            attributes.addAll(workitemClient.findAttributes(area.getProjectArea(), monitor));
                        } catch (TeamRepositoryException e) {
                            WorkItemIDEUIPlugin.getDefault().log(AttributesUtil.ERROR_RETRIEVING_ATTRIBUTES, e);
                        }
                    }
                });
            } catch (InvocationTargetException e) {
                WorkItemIDEUIPlugin.getDefault().log(ERROR_RETRIEVING_ATTRIBUTES, e);
            } catch (InterruptedException e) {
                WorkItemIDEUIPlugin.getDefault().log(ERROR_RETRIEVING_ATTRIBUTES, e);
            }
        }

        return attributes;
    }

    /**
     * Returns the name of the specified attribute in a context where other
     * attributes are present.  It returns an unambiguous name that can be safely 
     * displayed to the user without confusing him.  If the attribute in question
     * is not in the list of allAttributes, then it returns the name from the attribute.
     * 
     * @param attribute
     * @param allAttributes the collection of attributes to check for unambiguous
     * @return the unambiguous name, or null if the attribute is null
     */
    public static String getUnambiguousAttributeName(TypeCategory.CustomAttribute attribute, Collection<TypeCategory.CustomAttribute> allAttributes) {
        
        if (attribute == null)
            return null;
        String name = attribute.getName();
        // An attribute with no name of its own takes the name of an equal attribute in
        // allAttributes. If none has a name, the id is returned. In this case the duplicate check
        // below is skipped.
        if (name == null || "".equals(name)) {
            //get the name from the checked attribute
            for (TypeCategory.CustomAttribute a : allAttributes)
                if (a.equals(attribute)) {
                    name = a.getName();
                    break;
                }
            
            if (name == null || "".equals(name))
                return attribute.getId();
            else return name;
            
        }
        
        //either use the name of the checked attribute or bind it with the id
        for (TypeCategory.CustomAttribute a : allAttributes) {
            // A different attribute with the same display name makes the name ambiguous, so the id
            // is bound into the label.
            if (name.equals(a.getName()) && !a.equals(attribute)) {
                return NLS.bind(Messages.CustomAttributesPart_ANNOTATE_ATTRIBUTE_NAME_ID,name, attribute.getId());
            }
        }
        
        return name;
    }


    /**
     * @param category
     * @param repositoryAttributes
     * @return the attributes the category's attributes can depend on
     */
    public static Set<TypeCategory.CustomAttribute> getPossibleDependencies(TypeCategory category, Set<TypeCategory.CustomAttribute> repositoryAttributes) {
        // Starts from the category's custom attributes and adds the non-custom repository
        // attributes. Repository custom attributes are left out.
        Set<TypeCategory.CustomAttribute> attributes = new HashSet<TypeCategory.CustomAttribute>();
        Map<TypeCategory.CustomAttribute, TypeCategory.CustomAttribute> patchName = new HashMap<TypeCategory.CustomAttribute, TypeCategory.CustomAttribute>();
        //local attributes without a name take it from the repository
        for (TypeCategory.CustomAttribute a : category.getCustomAttributes()) {
            if (a.getName()==null) {
                // Mapped to itself so a repository attribute that equals it can find the local
                // instance and give it its name. This relies on CustomAttribute equality across
                // both sets.
                patchName.put(a, a);
            }
            attributes.add(a);
        }
        for (TypeCategory.CustomAttribute repoAttribute : repositoryAttributes) {
            if (patchName.containsKey(repoAttribute)) {
                TypeCategory.CustomAttribute old = patchName.get(repoAttribute);
                // Changes the name of the category's own attribute object in place, not a copy.
                old.setName(repoAttribute.getName());
            }
            if (repoAttribute.isCustomAttribute()) {
                //repository custom attributes are not added
                continue;
            }
            // HashSet.add keeps an element already present, so a local attribute wins over an
            // equal repository attribute.
            attributes.add(repoAttribute);
        }
        
        //remove filtered attributes
        Iterator<TypeCategory.CustomAttribute> it = attributes.iterator();
        while (it.hasNext()) {
            TypeCategory.CustomAttribute a = it.next();
            if (FILTERED_ATTRIBUTES.contains(a.getId()))
                it.remove();
        }
        return attributes;
    }


    /**
     * 
     * @param enumerationNamesToTypes
     * @return the list of types both custom types and enumerations
     * 
     */
    public static List<String> getTypes(Map<String, String> enumerationNamesToTypes) {
        List<String> cTypes = new ArrayList<String>();
        cTypes.addAll(AttributesPart.CUSTOMTYPES);
        cTypes.addAll(enumerationNamesToTypes.keySet());
        // Types are sorted with the locale collator, and NO_TYPE is then put first so it stays at
        // the top whatever its text.
        Collections.sort(cTypes, new Comparator<String>() {
            Collator collator = CollatorCache.getInstance();

            public int compare(String o1, String o2) {
                return collator.compare(o1, o2);
            }
        });
        cTypes.add(0, NO_TYPE);
        return cTypes;
    }

    /**
     * @param providerType
     * @return the display name of the provider type, or its id if none is known
     */
    public static String getDisplayName(ProviderType providerType) {
        // Lookup order: whitelist names, then value provider editor names, then the raw provider
        // type id.
        String name = AttributesPart.WHITELIST_DISPLAY_NAMES.get(providerType);
        if (name == null) {
            name = ValueProviderAspectEditor.DISPLAY_NAMES.get(providerType);
        }
        if (name == null) {
            name = providerType.getId();
        }
        return name;
    }

    /**
     * @param site
     * @return the map of Providers by ProviderType
     */
    public static Map<ProviderType, List<Configuration>> readProviders(IProcessConfigurationDataProvider site) {
        return ValueProviderManager.readConfiguration(site.getConfigurationData("com.ibm.team.workitem.configuration.providers")); //$NON-NLS-1$
    }

    /**
     * @param enumerationNamesToTypes
     * @return the map with names and types converted to enumeration list identifiers
     */
    public static Map<String, String> createEnumerationListsNamesToTypes(Map<String, String> enumerationNamesToTypes) {
        Map<String, String> enums = new HashMap<String, String>();
        for (Map.Entry<String, String> enumEntry : enumerationNamesToTypes.entrySet()) {
            // Both the enumeration name and its type are run through the enumeration list
            // identifier conversion.
            enums.put(EnumerationListAttributeType.getIdentifier(enumEntry.getKey()), EnumerationListAttributeType.getIdentifier(enumEntry.getValue()));
        }
        return enums;
    }

    /**
     * Read the map of enumeration names to enumeration ids
     *
     * @param site
     * @return the map of enumeration names to enumeration ids
     */
    public static Map<String, String> readEnumerationNamesToTypes(IProcessConfigurationDataProvider site) {
        Map<String, String> enums = new HashMap<String, String>();
        List<UIEnumeration> enumerations = UIEnumerationManager.readEnumerations(site.getProcessItem(), site.getConfigurationData("com.ibm.team.workitem.configuration.enumerations")); //$NON-NLS-1$
        for (UIEnumeration enu : enumerations) {
            String enumerationType = enu.getIdentifier();
            String enumerationName = enu.getName();
            // An enumeration without a name is listed under its identifier. One without an
            // identifier is skipped.
            if (enumerationName == null)
                enumerationName = enumerationType;
            if (enumerationType == null || enumerationName == null)
                continue;
            // On a duplicate name, both entries are relabelled as "name plus type id" so each
            // stays selectable. A third enumeration with the same name would be added under its
            // plain name again, because the plain key was removed.
            if (enums.containsKey(enumerationName)) {
                // enumeration names are not unique; so both enumerations
                // with that name mapped to their respective types and
                // the existing enumeration removed as well
                String tempType = enums.remove(enumerationName);
                enums.put(NLS.bind(Messages.CustomAttributesPart_TYPE_NAME_WITH_TYPE_ID, enumerationName, tempType), tempType);
                enums.put(NLS.bind(Messages.CustomAttributesPart_TYPE_NAME_WITH_TYPE_ID, enumerationName, enumerationType), enumerationType);
            } else {
                enums.put(enumerationName, enumerationType);
            }
        }
        return enums;
    }

    /**
     * @param category
     * @param repositoryAttributes
     * @return the attribute definitions of the category and the repository attributes
     */
    public static Set<TypeCategory.CustomAttribute> getExistingAttributes(TypeCategory category, Set<TypeCategory.CustomAttribute> repositoryAttributes) {
        //predefined and custom defined attributes of type
        
        Set<TypeCategory.CustomAttribute> attributes = new HashSet<TypeCategory.CustomAttribute>();
        Map<TypeCategory.CustomAttribute, TypeCategory.CustomAttribute> patchName = new HashMap<TypeCategory.CustomAttribute, TypeCategory.CustomAttribute>();
        //local attributes without a name take it from the repository
        for (TypeCategory.CustomAttribute a : category.getAttributeDefinitions()) {
            if (a.getName()==null) {
                patchName.put(a, a);
            }
            attributes.add(a);
        }
        // Unlike getPossibleDependencies, repository custom attributes are included here as well.
        for (TypeCategory.CustomAttribute repoAttribute : repositoryAttributes) {
            if (patchName.containsKey(repoAttribute)) {
                TypeCategory.CustomAttribute old = patchName.get(repoAttribute);
                old.setName(repoAttribute.getName());
            }
            attributes.add(repoAttribute);
        }
        return attributes;
    }


    /**
     * 
     * @param category
     * @param repositoryAttributes
     * @return the custom attributes of other categories
     */
    public static Set<TypeCategory.CustomAttribute> getOtherExistingCustomAttributes(TypeCategory category, Collection<TypeCategory> allCategories, Set<TypeCategory.CustomAttribute> repositoryAttributes) {
        //custom attributes of other categories and custom attribute of repository
        Map<String, TypeCategory.CustomAttribute> map = new HashMap<String, TypeCategory.CustomAttribute>();
        // Keyed by id, so later categories and then repository custom attributes replace earlier
        // entries with the same id.
        for (TypeCategory tc : allCategories) {
            for (TypeCategory.CustomAttribute a : tc.getCustomAttributes()) {
                map.put(a.getId(), a);
            }
        }
        for (TypeCategory.CustomAttribute r : repositoryAttributes) {
            if (r.isCustomAttribute()) {
                map.put(r.getId(), r);
            }
        }
        
        // Removing by id drops every attribute that shares an id with the current category,
        // including repository ones.
        for (TypeCategory.CustomAttribute a : category.getCustomAttributes()) {
            //remove attributes of current category
            map.remove(a.getId());
        }
        
        return new HashSet<TypeCategory.CustomAttribute>(map.values());
    }


    /**
     * @param attribute
     * @return the map of provider ids by provider type
     * 
     */
    public static Map<ProviderType, String> getProviders(TypeCategory.CustomAttribute attribute) {
        Map<ProviderType, String> providers = new HashMap<ProviderType, String>();
        if (attribute.getElement() != null)
            for (ModelElement e : attribute.getElement().getChildElements()) {
                // Only whitelisted provider types are read. Child elements with other names, such
                // as dependsOn, are ignored.
                ProviderType type = findProviderType(AttributesPart.WHITELIST, e.getName());
                if (type != null) {
                    providers.put(type, e.getAttribute("providerId")); //$NON-NLS-1$
                }
            }
        return providers;
    }


    /**
     * 
     * @param list
     * @param id
     * @return the provider type with matching id, null otherwise
     */
    static ProviderType findProviderType(List<ProviderType> list, String id) {
        for (ProviderType t : list) {
            if (t.getId().equals(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Set some value providers onto an attribute
     * 
     * @param attribute
     * @param values the map (PT, providerId) (null if no provider)
     * @return true if some value provider has been changed
     */
    public static boolean setProviders(TypeCategory.CustomAttribute attribute, Map<ProviderType, String> values) {
        boolean modified = false;
        // Only whitelisted provider types are touched. A null or absent value removes every
        // matching child element; a value creates or updates a single child.
        for (ProviderType providerType : AttributesPart.WHITELIST) {
            String newValue = values.get(providerType);
            if (newValue == null) {
                //remove customization if not null
                if (attribute.getElement() != null) {
                    for (Iterator<AbstractElement> iter = Arrays.asList(attribute.getElement().getChildElements()).iterator(); iter.hasNext();) {
                        AbstractElement element = iter.next();
                        if (providerType.getId().equals(element.getName())) {
                            attribute.getElement().removeChildElement(element);
                            modified = true;
                        }
                    }
                }
            } else {
                //override customization
                AbstractElement definition = attribute.getElement();
                if (definition == null) {
                    definition = new ProcessConfigurationElement(null, null, "attributeDefinition", null); //$NON-NLS-1$
                    attribute.setElement((ModelElement) definition);
                }
                AbstractElement provider = null;
                for (AbstractElement child : definition.getChildElements()) {
                    if (providerType.getId().equals(child.getName())) {
                        provider = child;
                        break;
                    }
                }
                if (provider == null) {
                    // Created only when missing, so an existing provider element is reused and its
                    // other content is kept.
                    provider = new ProcessConfigurationElement(definition, null, providerType.getId(), null);
                    definition.addChildElement(provider);
                }
                String oldValue = provider.getAttribute("providerId"); //$NON-NLS-1$
                // Writes only on a real change, so the return value reports actual modifications.
                if (!AspectEditorUtil.equals(oldValue, newValue)) {
                    provider.modifyAttribute("providerId", newValue); //$NON-NLS-1$
                    modified = true;
                }
            }
        }

        return modified;
    }
    
    
    /**
     * Set dependencies taking care to produce minimal amount of change onto an attribute
     * @param attribute
     * @param oldDependencies
     * @param newDependencies
     * @return true if some value changed
     */
    public static boolean setDependencies(TypeCategory.CustomAttribute attribute, Set<TypeCategory.CustomAttribute> oldDependencies, Set<TypeCategory.CustomAttribute> newDependencies) {
        boolean modified = false;
        // toAdd holds new minus old and toRemove holds old minus new. Dependencies in both sets
        // are left untouched, which keeps changes to the model as small as possible.
        Set<TypeCategory.CustomAttribute> toAdd = new HashSet<TypeCategory.CustomAttribute>(newDependencies);
        //only keep new dependencies
        for (Iterator<TypeCategory.CustomAttribute> it = toAdd.iterator(); it.hasNext();) {
            TypeCategory.CustomAttribute cat = it.next();
            if (oldDependencies.contains(cat)) {
                it.remove();
            }
        }
        Set<TypeCategory.CustomAttribute> toRemove = new HashSet<TypeCategory.CustomAttribute>(oldDependencies);
        //only keep removed dependencies
        for (Iterator<TypeCategory.CustomAttribute> it = toRemove.iterator(); it.hasNext();) {
            TypeCategory.CustomAttribute cat = it.next();
            if (newDependencies.contains(cat)) {
                it.remove();
            }
        }
        //remove only the dropped dependencies
        for (TypeCategory.CustomAttribute rem : toRemove) {
            AbstractElement definition = attribute.getElement();
            // Assumes the attribute already has an element whenever old dependencies exist. It
            // removes every dependsOn child whose id matches, not just the first.
            for (Iterator<AbstractElement> it = Arrays.asList(attribute.getElement().getChildElements()).iterator(); it.hasNext();) {
                AbstractElement child = it.next();
                if ("dependsOn".equals(child.getName())) { //$NON-NLS-1$
                    if (rem.getId().equals(child.getAttribute("id"))) { //$NON-NLS-1$
                        definition.removeChildElement(child);
                    }
                }
            }
            // Marked as modified even if no matching child was found.
            modified = true;
        }
        if (!toAdd.isEmpty()) {
            AbstractElement definition = attribute.getElement();
            if (definition == null) {
                definition = new ProcessConfigurationElement(null, null, "attributeDefinition", null); //$NON-NLS-1$
                attribute.setElement((ModelElement) definition);
            }

            //append only the new dependencies without touching the old
            for (TypeCategory.CustomAttribute add : toAdd) {
                ProcessConfigurationElement dep = new ProcessConfigurationElement(definition, null, "dependsOn", null); //$NON-NLS-1$
                definition.addChildElement(dep);
                dep.modifyAttribute("id", add.getId()); //$NON-NLS-1$
                modified = true;
            }

        }
        return modified;
    }

}
