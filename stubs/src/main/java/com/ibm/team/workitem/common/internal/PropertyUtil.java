// Stand-in for the team platform's property util (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal;

public class PropertyUtil {

	/** The feature of the object's class with the name, or null. */
	public static org.eclipse.emf.ecore.EStructuralFeature getFeature(org.eclipse.emf.ecore.EObject object, String name) {
		return object.eClass().getEStructuralFeature(name);
	}

	/** The value of the object's feature with the name; null when its class has no such feature. */
	public static Object get(org.eclipse.emf.ecore.EObject object, String name) {
		org.eclipse.emf.ecore.EStructuralFeature feature = getFeature(object, name);
		return feature == null ? null : object.eGet(feature);
	}
}
