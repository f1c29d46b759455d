// Stand-in for the team platform's editor inputs of project areas, team areas, users and process configurations.
package team.platform.stubs.internal.ui;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** The input of the stand-in editors: an item (its current state when opened). */
public class ItemEditorInput implements IEditorInput {

	private final IItem fItem;
	private final String fKind;

	public ItemEditorInput(IItem item, String kind) {
		fItem = item;
		fKind = kind;
	}

	public IItem getItem() {
		return fItem;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		String name = fItem instanceof IProcessArea ? ((IProcessArea) fItem).getName() : fItem instanceof IContributor ? ((IContributor) fItem).getName() : String.valueOf(fItem);
		return fKind == null ? name : name + " " + fKind; //$NON-NLS-1$
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(fItem))
			return adapter.cast(fItem);
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ItemEditorInput && ((ItemEditorInput) obj).fItem.sameItemId(fItem) && String.valueOf(fKind).equals(String.valueOf(((ItemEditorInput) obj).fKind));
	}

	@Override
	public int hashCode() {
		return fItem.getItemId().hashCode();
	}
}
