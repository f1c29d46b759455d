/*
 * Lets the user pick one or many contributors in a team contributor dialog. The dialog is built
 * from the context's shell, repository, title, message and filtered items. Both pick methods go
 * through createDialog and differ only in the multi flag. Each sets the shared fStatus to OK or
 * CANCEL before returning, so getStatus reflects the latest pick.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;

public class ContributorItemPicker implements IItemPicker {

	private IStatus fStatus = Status.OK_STATUS;

	/*-----------------------------------------------------------------
	 * Interface IItemPicker
	 *-----------------------------------------------------------------*/

	public IItemHandle getItemResult(IItemPickerContext context) {
		TeamContributorSelectionDialog dialog = createDialog(context, false);
		if (dialog.open() == Window.OK) {
			fStatus = Status.OK_STATUS;
			IContributorHandle[] result = dialog.getContributorResult();
			// Takes the first entry, so this assumes that a dialog closed with OK reports at least
			// one contributor.
			return result[0];
		}
		// Any return code other than OK counts as cancelled and yields null.
		fStatus = Status.CANCEL_STATUS;
		return null;
	}

	public List<? extends IItemHandle> getItemResults(IItemPickerContext context) {
		TeamContributorSelectionDialog dialog = createDialog(context, true);
		if (dialog.open() == Window.OK) {
			fStatus = Status.OK_STATUS;
			IContributorHandle[] result = dialog.getContributorResult();
			// Arrays.asList returns a fixed-size list backed by the dialog's array.
			return Arrays.asList(result);
		}
		fStatus = Status.CANCEL_STATUS;
		return null;
	}

	public IStatus getStatus() {
		return fStatus;
	}

	/*-----------------------------------------------------------------
	 * Helpers
	 *-----------------------------------------------------------------*/

	private TeamContributorSelectionDialog createDialog(IItemPickerContext context, boolean multi) {
		TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(
				context.getShell(), context.getTeamRepository(), getFilteredContributors(context), multi);
		// A title sets both the dialog title and the shell title. A null title or message leaves
		// the dialog's own defaults.
		if (context.getTitle() != null) {
			dialog.setTitle(context.getTitle());
			dialog.setShellTitle(context.getTitle());
		}
		if (context.getMessage() != null)
			dialog.setMessage(context.getMessage());
		return dialog;
	}

	private List<IContributorHandle> getFilteredContributors(IItemPickerContext context) {
		List<IContributorHandle> filteredContributors = new ArrayList<IContributorHandle>();
		// Only IContributorHandle entries are kept, and other handle types are dropped. An empty
		// filtered list gives the dialog an empty list.
		for (IItemHandle handle : context.getFilteredItems()) {
			if (handle instanceof IContributorHandle)
				filteredContributors.add((IContributorHandle) handle);
		}
		return filteredContributors;
	}

}
