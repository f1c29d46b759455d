/*
 * Command handler that opens the screen capture window with no preselected work item, so attach
 * targets come only from open work item editors.
 */
package com.ibm.team.workitem.ide.ui.internal.capture;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class OpenCaptureHandler extends AbstractHandler implements IHandler {
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ScreenCaptureUtils.addScreenCapture(null);
		return null;
	}

}
