// Stand-in for the team platform's exception description (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.common.internal.util;

public class ExceptionDescription {

	/* What went wrong during an operation, said for the user: the operation and the failure. */
	private final String fOperation;
	private final Throwable fException;

	private ExceptionDescription(String operation, Throwable exception) {
		fOperation = operation;
		fException = exception;
	}

	/** The description of the failure of the operation (e.g. "Saving releases"). */
	public static ExceptionDescription findDescription(String operation, Throwable exception) {
		return new ExceptionDescription(operation, exception);
	}

	public String getOperation() {
		return fOperation;
	}

	public Throwable getException() {
		return fException;
	}

	/** "Operation failed: reason" (the innermost message of the failure). */
	public String getMessage() {
		Throwable cause = fException;
		while (cause != null && cause.getCause() != null && cause.getCause() != cause)
			cause = cause.getCause();
		String reason = cause == null ? null : cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
		return reason == null ? fOperation + " failed" : fOperation + " failed: " + reason; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The summary of an operation's outcome of the severity, e.g. "Saving work item failed". */
	public static String getContextSummary(int severity, String operation) {
		if (severity == org.eclipse.core.runtime.IStatus.ERROR)
			return operation + " failed"; //$NON-NLS-1$
		if (severity == org.eclipse.core.runtime.IStatus.WARNING)
			return operation + " completed with warnings"; //$NON-NLS-1$
		return operation;
	}
}
