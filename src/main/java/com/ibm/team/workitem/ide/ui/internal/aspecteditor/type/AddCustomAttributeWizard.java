/*
 * Wizard that adds a custom attribute to a work item type category, starting from a
 * SelectWorkItemTypePage. getAddAttributePage loads value providers, enumerations, attribute types
 * and repository attributes from the process provider on its first call, then builds or reuses the
 * AddCustomAttributePage for the chosen category. performFinish reads the page's entries and
 * either reuses an existing attribute definition with the same id or creates a new one. It adds
 * the attribute to the category and writes every category back to the work item types aspect as
 * XML. setCategories supplies the categories that are searched and written, and getCreated reports
 * the result.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.common.util.XMLUtil;
import com.ibm.team.process.internal.ide.ui.editors.form.ConfigurationDataAspect;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Configuration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ProviderType;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.valueprovider.IProcessConfigurationDataProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;

/**
 * Wizard for adding a new custom attribute to a work item type.
 */
public class AddCustomAttributeWizard extends Wizard {

	
	private IProcessConfigurationDataProvider fProcessProvider = null;
	private ResourceManager fResourceManager = null;
	/**
	 * Current attribute page: null until getAddAttributePage first succeeds, and reset to null
	 * when loading fails, which keeps canFinish false.
	 */
	private AddCustomAttributePage fAddPage = null;
	/**
	 * These data fields are loaded once, on the first getAddAttributePage call, and are kept for
	 * later calls.
	 */
	private Map<ProviderType, List<Configuration>> fAttributeValueProviders;
	private Map<String, String> fEnumerationNamesToTypes;
	private List<String> fAttributeTypes;
	private Set<TypeCategory.CustomAttribute> fRepoAttrs;
	private Collection<TypeCategory> fCategories;
	/**
	 * Set by performFinish to the attribute that was added, or to null when the finish run throws.
	 */
	private TypeCategory.CustomAttribute created=null;
	
	public AddCustomAttributeWizard(IProcessConfigurationDataProvider processProvider, ResourceManager resourceManager,String preselectTypeId) {
		super();
		setWindowTitle(Messages.AddCustomAttributeWizard_TITLE);
		fProcessProvider = processProvider;
		fResourceManager = resourceManager;
		setNeedsProgressMonitor(true);
		setHelpAvailable(false);
		setForcePreviousAndNextButtons(true);	
		// Only the type selection page is added here, and the attribute page is built on demand by
		// getAddAttributePage.
		SelectWorkItemTypePage selectPage = new SelectWorkItemTypePage(fProcessProvider,preselectTypeId);
		addPage(selectPage);		
	}
	
	public Collection<TypeCategory> getCategories() {
		return fCategories;
	}
	
	public Set<TypeCategory.CustomAttribute> getRepositoryAttributes() {
		return fRepoAttrs;
	}


	public List<String> getAttributeTypes() {
		return fAttributeTypes;
	}


	public Map<ProviderType, List<Configuration>> getfAttributeValueProviders() {
		return fAttributeValueProviders;
	}


	public Map<String, String> getfEnumerationNamesToTypes() {
		return fEnumerationNamesToTypes;
	}
	


	public IProcessConfigurationDataProvider getProcessProvider() {
		return fProcessProvider;
	}

	public ResourceManager getResourceManager() {
		return fResourceManager;
	}

	/**
	 * Runs in the wizard container without forking and without cancel, so the work happens on the
	 * UI thread. The task has 4 units: the first call spends 1 + 1 loading data and 2 on the page,
	 * while later calls spend 2 disposing the previous page and 2 on the page.
	 */
	public AddCustomAttributePage getAddAttributePage(final TypeCategory typeCategory) {
		
		final Wizard wizard=this;
		
		try {
			getContainer().run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.AddCustomAttributeWizard_LOADING, 4); 
					
					if(fAddPage!=null) {
						fAddPage.dispose();
						monitor.worked(2);
					} else {
						fAttributeValueProviders= AttributesUtil.readProviders(fProcessProvider);
						fEnumerationNamesToTypes=AttributesUtil.readEnumerationNamesToTypes(fProcessProvider);
						// Enumeration list names are entered first and plain enumeration names are
						// put over them, so the plain entry wins when a key appears in both.
						Map<String,String> allEnumTypes=AttributesUtil.createEnumerationListsNamesToTypes(fEnumerationNamesToTypes);
						allEnumTypes.putAll(fEnumerationNamesToTypes);
						monitor.worked(1);
						fAttributeTypes=AttributesUtil.getTypes(allEnumTypes);
						fRepoAttrs=AttributesUtil.computeRepositoryAttributes(fProcessProvider.getProcessAspect());
						monitor.worked(1);
					}
						
					// A new page is made only on the first call or when the category differs, by
					// equals, from the current page's category; otherwise the existing page object
					// is returned.
					if(fAddPage==null || !typeCategory.equals(fAddPage.getTypeCategory())) {
						fAddPage = new AddCustomAttributePage(typeCategory);
						// Ties the page to this wizard, so its createBody can reach the loaded
						// data through getWizard.
						fAddPage.setWizard(wizard);
					}
					monitor.worked(2);
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			// On failure the method returns null.
			fAddPage=null;
			e.printStackTrace();
		} catch (InterruptedException e) {
			fAddPage=null;
			e.printStackTrace();
		}		
		return fAddPage;
	}
	
	@Override
	public boolean canFinish() {
		if(fAddPage != null) {
			return fAddPage.isPageComplete();
		}
		return false;
	}

	/**
	 * Returns true only when the run completed and set created. A false result leaves the wizard
	 * open.
	 */
	public boolean performFinish() {
		try {
			getContainer().run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {	
					
					// Rebuilds the same combined map used at load time, so that a chosen
					// enumeration name can be translated to its type id below.
					Map<String,String> allEnumTypes=AttributesUtil.createEnumerationListsNamesToTypes(fEnumerationNamesToTypes);
					allEnumTypes.putAll(fEnumerationNamesToTypes);

					String id=fAddPage.getId();
					String name=fAddPage.getAttrName();
					String type=fAddPage.getType();
					String externalURI = fAddPage.getAttrExternalURI();

					monitor.beginTask(NLS.bind(Messages.AddCustomAttributeWizard_CREATING_ATTRIBUTE, name), 3); 
					
					if(allEnumTypes.containsKey(type)) {
						type = allEnumTypes.get(type);
					}
					monitor.worked(1);
					
				
					boolean readOnly=fAddPage.getReadOnly();
					
					List<TypeCategory.CustomAttribute> attributeDefinitions=TypeManager.findAttributeDefinitions(fCategories);
					// When an attribute with this id is already defined in any category, that
					// definition is reused and the page's providers and dependencies are not
					// applied; only the category membership changes.
					TypeCategory.CustomAttribute customAttribute=TypeManager.findExistingAttribute(attributeDefinitions, id);
					
					if(customAttribute==null) {	
						customAttribute = new TypeCategory.CustomAttribute(id, name, externalURI, type, true, true,readOnly,null);

						Map<ProviderType, String> providers =  fAddPage.getProviders();
						if (providers!=null && ! providers.isEmpty()) {
							AttributesUtil.setProviders(customAttribute, providers);
						}

						Set<TypeCategory.CustomAttribute> dependencies =fAddPage.getDependencies();
						if(dependencies!=null && ! dependencies.isEmpty()) {
							// Passes an empty set as the previous dependencies, because a newly
							// built attribute has none.
							AttributesUtil.setDependencies(customAttribute, Collections.EMPTY_SET, dependencies);
						}				
						attributeDefinitions.add(customAttribute);
					}
					monitor.worked(1);
					
					fAddPage.getTypeCategory().addCustomAttribute(customAttribute);
					created=customAttribute;
					// Committed after the attribute is added, so the written XML includes it.
					commitTypeCategories();
					monitor.worked(1);
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			// A failure clears created, which makes performFinish return false.
			created=null;
			e.printStackTrace();
		} catch (InterruptedException e) {
			created=null;
			e.printStackTrace();
		}	
		if(created!=null)
			return true;
		return false;
	}

	/**
	 * Serialises all categories into a memento rooted at the aspect's XML tag, carrying the id, a
	 * final flag when the aspect is a final ConfigurationDataAspect, and xmlns when a namespace
	 * exists. The result replaces the aspect's content. Nothing is written while fCategories is
	 * null.
	 */
	protected void commitTypeCategories() { 
		if(fCategories!=null) {
			// The work item types aspect is found as a sibling, through the parent of the
			// provider's aspect.
			ProcessAspect aspect= fProcessProvider.getProcessAspect().getParentAspect().getChildAspect("com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$

			String xmlTag= aspect.getXmlTag();
			Assert.isNotNull(xmlTag);
			XMLMemento wfMemento= XMLMemento.createWriteRoot(xmlTag);
			wfMemento.putString("id", "com.ibm.team.workitem.configuration.workItemTypes"); //$NON-NLS-1$ //$NON-NLS-2$
			if (aspect instanceof ConfigurationDataAspect && ((ConfigurationDataAspect) aspect).isFinal()) {
				wfMemento.putString("final", Boolean.toString(true)); //$NON-NLS-1$
			}
			String namespace = aspect.getSchemaNamespaceURI();
			if (namespace != null) {
				wfMemento.putString("xmlns", namespace); //$NON-NLS-1$
			}
			TypeManager.writeTypeCategories(wfMemento, fCategories, null);
			// Uses the existing document's line delimiter, so the updated XML matches the
			// surrounding text.
			String xmlString = XMLUtil.asXMLString(wfMemento, getLineDelimiter());
			aspect.update(xmlString, true);
		}
	}


	public TypeCategory.CustomAttribute getCreated() {
		return created;
	}
	/**
	 * Get the line delimiter of the process configuration data
	 */
	protected String getLineDelimiter() {
		// Defaults to "\n" when there is no process aspect, no document, no lines, or the
		// delimiter lookup throws.
		String lineDelimiter = "\n"; //$NON-NLS-1$
		if (fProcessProvider.getProcessAspect() != null) {
			IProcessContainerWorkingCopy workingCopy = fProcessProvider.getProcessAspect().getProcessContainerWorkingCopy();
			IDocument document = null;
			// A process area's customization document is preferred, with the process specification
			// as the fallback.
			if (workingCopy instanceof IProcessAreaWorkingCopy) {
				IProcessAreaWorkingCopy processAreaWorkingCopy = (IProcessAreaWorkingCopy) workingCopy;
				document = processAreaWorkingCopy.getProcessCustomization();
			}
			if (document == null) {
				document = workingCopy.getProcessSpecification();
			}
			if (document != null && document.getNumberOfLines() >= 1) {
				try {
					lineDelimiter = document.getLineDelimiter(0);
				} catch (BadLocationException e) {
					// Ignore
				}
			}
		}
		return lineDelimiter;
	}
	
	protected void setCategories(Collection<TypeCategory> categories) {
		this.fCategories=categories;
	}
}
