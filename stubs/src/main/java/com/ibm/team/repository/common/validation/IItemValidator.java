// Stand-in for the team platform's item validator (not served by any registry): only what this plug-in calls.
package com.ibm.team.repository.common.validation;

public interface IItemValidator {

	/** Checks values against the size limits of the item types' properties. */
	IItemValidator INSTANCE = new IItemValidator() {
		public org.eclipse.core.runtime.IStatus validateAttribute(com.ibm.team.repository.common.IItemType itemType, String propertyName, Object value) {
			long max = itemType.getMaxSize(propertyName);
			if (value instanceof String && ((String) value).length() > max) {
				final String message = "The value is longer than " + max + " characters"; //$NON-NLS-1$ //$NON-NLS-2$
				class SizeError extends org.eclipse.core.runtime.Status implements IStringSizeConstraintErrorStatus {
					SizeError() {
						super(org.eclipse.core.runtime.IStatus.ERROR, "com.ibm.team.repository.common", message); //$NON-NLS-1$
					}
				}
				return new SizeError();
			}
			return org.eclipse.core.runtime.Status.OK_STATUS;
		}
	};

	/** OK, or an error (an IStringSizeConstraintErrorStatus when the value is too long for the property). */
	org.eclipse.core.runtime.IStatus validateAttribute(com.ibm.team.repository.common.IItemType itemType, String propertyName, Object value);

	/** The check of validateAttribute(IItemType, ...) for a type that is an item type; other types have no limits. */
	default org.eclipse.core.runtime.IStatus validateAttribute(com.ibm.team.repository.common.IType type, String propertyName, Object value) {
		return type instanceof com.ibm.team.repository.common.IItemType ? validateAttribute((com.ibm.team.repository.common.IItemType) type, propertyName, value) : org.eclipse.core.runtime.Status.OK_STATUS;
	}
}
