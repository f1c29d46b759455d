// Stand-in for the team platform's repository package (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.model;

public class RepositoryPackage {

	/** The repository model's package; the plug-in only makes sure it is initialised. */
	public static final RepositoryPackage eINSTANCE = new RepositoryPackage();

	/** The meta class of a package (asking for it initialises the package). */
	public org.eclipse.emf.ecore.EClass eClass() {
		return org.eclipse.emf.ecore.EcorePackage.Literals.EPACKAGE;
	}

	/** The meta class of items: named "Item". */
	public org.eclipse.emf.ecore.EClass getItem() {
		// Each call makes a new EClass, unlike a generated EMF package, which always returns the
		// same one.
		org.eclipse.emf.ecore.EClass item = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEClass();
		item.setName("Item"); //$NON-NLS-1$
		return item;
	}
}
