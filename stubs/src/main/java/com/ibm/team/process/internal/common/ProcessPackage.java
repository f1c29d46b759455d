// Stand-in for the team platform's process package (not served by any registry): only what this plug-in calls.
package com.ibm.team.process.internal.common;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

public class ProcessPackage {

	/** The process model's package: its classes (only the process area class is asked for). */
	public static final ProcessPackage eINSTANCE = new ProcessPackage();

	/**
	 * It lies in no package (getEPackage() gives null), unlike the classes of generated EMF
	 * packages.
	 */
	private final EClass fProcessArea = EcoreFactory.eINSTANCE.createEClass();

	private ProcessPackage() {
		fProcessArea.setName("ProcessArea"); //$NON-NLS-1$
		fProcessArea.setAbstract(true);
	}

	/** The meta class of a package (asking for it initialises the package). */
	public EClass eClass() {
		return EcorePackage.Literals.EPACKAGE;
	}

	/** The class of process areas (the common supertype of project and team areas). */
	public EClass getProcessArea() {
		return fProcessArea;
	}

	private final EClass fProjectAreaHandleFacade = facade("ProjectAreaHandleFacade"); //$NON-NLS-1$
	private final EClass fIterationHandleFacade = facade("IterationHandleFacade"); //$NON-NLS-1$

	private static EClass facade(String name) {
		EClass facade = EcoreFactory.eINSTANCE.createEClass();
		facade.setName(name);
		facade.setInterface(true);
		facade.setAbstract(true);
		return facade;
	}

	/** The class that references to project area handles are typed with. */
	public EClass getProjectAreaHandleFacade() {
		return fProjectAreaHandleFacade;
	}

	/** The class that references to iteration handles are typed with. */
	public EClass getIterationHandleFacade() {
		return fIterationHandleFacade;
	}
}
