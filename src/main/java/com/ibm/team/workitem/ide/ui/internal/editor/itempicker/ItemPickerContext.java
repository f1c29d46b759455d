/*
 * Bundles everything an item picker reads into one object: shell, repository, project area, work
 * item, attribute, texts, filtered items and initial items. A context is only obtained through
 * builder(). The private constructor makes an empty instance, and the inner Builder writes
 * straight into its fields. build() checks that a shell and a repository are set, then returns
 * that same instance. Some builder setters also fill related fields: workItem and processItem
 * derive the repository from the item's origin, and may set a project area.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.itempicker;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Shell;

public class ItemPickerContext implements IItemPickerContext {
	
	private Shell fShell;
	private ITeamRepository fTeamRepository;
	private IAttribute fAttribute;
	private IWorkItem fWorkItem;
	private String fTitle;
	private String fMessage;
	/**
	 * Empty-list defaults let pickers call size() and iterate without null checks when no list was
	 * set.
	 */
	private List<? extends IItemHandle> fFilteredItems = Collections.emptyList();
	private List<? extends IItemHandle> fInitialSelection = Collections.emptyList();
	private IProcessItem fProcessItem;
	private IProjectAreaHandle fProjectArea;
	private boolean fIncludeArchived = false;

	public static Builder builder(){
		return new ItemPickerContext().createBuilder();
	}
	
	private ItemPickerContext() {
		
	}

	/*-----------------------------------------------------------------
	 * Interface IItemPickerContext
	 *-----------------------------------------------------------------*/

	public Shell getShell() {
		return fShell;
	}

	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	public IAttribute getAttribute() {
		return fAttribute;
	}

	public IWorkItem getWorkItem() {
		return fWorkItem;
	}

	public String getTitle() {
		return fTitle;
	}

	public String getMessage() {
		return fMessage;
	}

	public List<? extends IItemHandle> getFilteredItems() {
		return fFilteredItems;
	}

	public List<? extends IItemHandle> getInitialSelection() {
		return fInitialSelection;
	}

	public IProcessItem getProcessItem() {
		return fProcessItem;
	}

	public IProjectAreaHandle getProjectAreaHandle() {
		return fProjectArea;
	}
	
	public boolean includeArchived() {
		return fIncludeArchived;
	}

	/**
	 * Always empty, so this context supplies no iteration ids.
	 */
	public Set<String> getBacklogIterationIds() {
		return Collections.emptySet();
	}

	public Set<String> getCurrentIterationIds() {
		return Collections.emptySet();
	}

	/*-----------------------------------------------------------------
	 * Builder
	 *-----------------------------------------------------------------*/

	public class Builder {

		public Builder shell(Shell shell) {
			fShell = shell;
			return this;
		}

		public Builder teamRepository(ITeamRepository repo) {
			fTeamRepository = repo;
			return this;
		}

		public Builder processItem(IProcessItem item) {
			fProcessItem = item;
			// The repository comes from casting the item's origin. An origin that is not an
			// ITeamRepository throws ClassCastException.
			teamRepository((ITeamRepository) item.getOrigin());
			// Only process areas supply a project area. For other process items the project area
			// keeps whatever was set before.
			if (item instanceof IProcessArea)
				projectArea(((IProcessArea) item).getProjectArea());
			return this;
		}

		public Builder projectArea(IProjectAreaHandle projectArea) {
			fProjectArea = projectArea;
			return this;
		}

		public Builder attribute(IAttribute attr) {
			fAttribute = attr;
			return this;
		}

		public Builder workItem(IWorkItem workItem) {
			fWorkItem = workItem;
			// Call order matters. A later teamRepository or projectArea call overrides the values
			// derived here, and values set earlier are overwritten.
			teamRepository((ITeamRepository) workItem.getOrigin());
			projectArea(workItem.getProjectArea());
			return this;
		}

		public Builder title(String title) {
			fTitle = title;
			return this;
		}

		public Builder message(String message) {
			fMessage = message;
			return this;
		}

		public Builder filteredItems(List<? extends IItemHandle> items) {
			// Wraps without copying, so later changes to the caller's list show through. A null
			// list fails here.
			fFilteredItems = Collections.unmodifiableList(items);
			return this;
		}

		public Builder initialSelection(List<? extends IItemHandle> items) {
			fInitialSelection = Collections.unmodifiableList(items);
			return this;
		}

		public Builder includeArchived(boolean flag) {
			fIncludeArchived = flag;
			return this;
		}

		private void check() {
			// Either missing value makes Eclipse's Assert throw an AssertionFailedException out of
			// build().
			Assert.isNotNull(fShell);
			Assert.isNotNull(fTeamRepository);
		}

		public ItemPickerContext build() {
			check();
			// Returns the outer instance the builder has been mutating. Setting fields after
			// build, or building twice, changes that same context.
			return ItemPickerContext.this;
		}

	}

	/**
	 * An inner Builder needs an enclosing ItemPickerContext, which is why builder() creates one
	 * first.
	 */
	private Builder createBuilder() {
		return new Builder();
	}

}
