// Stand-in for the team platform's command action (not served by any registry): only what this plug-in calls.
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

public class CommandAction extends org.eclipse.jface.action.Action {

	// Stand-in: an action that runs a command through the handler service of the service locator.
	private final org.eclipse.ui.services.IServiceLocator fServiceLocator;
	private final String fCommandId;

	public CommandAction(org.eclipse.ui.services.IServiceLocator serviceLocator, String commandId) {
		fServiceLocator = serviceLocator;
		fCommandId = commandId;
		setActionDefinitionId(commandId);
	}

	@Override
	public void run() {
		org.eclipse.ui.handlers.IHandlerService service = fServiceLocator.getService(org.eclipse.ui.handlers.IHandlerService.class);
		try {
			service.executeCommand(fCommandId, null);
		} catch (Exception e) {
			org.eclipse.core.runtime.ILog.of(CommandAction.class).error(fCommandId, e);
		}
	}

	public void dispose() {
	}
}
