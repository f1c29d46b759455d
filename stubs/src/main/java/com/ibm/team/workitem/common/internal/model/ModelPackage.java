// Stand-in for the team platform's model package (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

public class ModelPackage {

	/** The work item model's package: only the classes that references of the plug-in's model are typed with. */
	public static final ModelPackage eINSTANCE = new ModelPackage();

	private final EClass fCategoryHandleFacade = EcoreFactory.eINSTANCE.createEClass();

	private ModelPackage() {
		fCategoryHandleFacade.setName("CategoryHandleFacade"); //$NON-NLS-1$
		fCategoryHandleFacade.setInterface(true);
		fCategoryHandleFacade.setAbstract(true);
	}

	/** The meta class of a package (asking for it initialises the package). */
	public EClass eClass() {
		return EcorePackage.Literals.EPACKAGE;
	}

	public EClass getCategoryHandleFacade() {
		return fCategoryHandleFacade;
	}
}
