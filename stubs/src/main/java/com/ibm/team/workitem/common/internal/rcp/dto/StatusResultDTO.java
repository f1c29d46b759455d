// Stand-in for the team platform's status result dto (not served by any registry): only what this plug-in calls.
package com.ibm.team.workitem.common.internal.rcp.dto;

public class StatusResultDTO {

	// Stand-in: the outcome of a server request: a severity (IStatus), a message and the exception.
	private final int fSeverity;
	private final String fMessage;
	private final Throwable fException;

	public StatusResultDTO(int severity, String message, Throwable exception) {
		fSeverity = severity;
		fMessage = message;
		fException = exception;
	}

	public int getSeverity() {
		return fSeverity;
	}

	public String getMessage() {
		return fMessage;
	}

	public Throwable getException() {
		return fException;
	}
}
