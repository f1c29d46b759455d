/*
 * Builds the pieces a query-editor tree needs for picking iterations. The input provider resolves
 * the project area, creates a private working copy of it and wraps its iteration structure in an
 * IterationInput. The content provider walks that structure as development lines holding nested
 * iterations. The converter maps tree elements to query values. IterationInput works out once, at
 * construction, which iterations lead down to a deliverable, and the content provider expands only
 * those. The content provider must get an IterationInput through inputChanged before its other
 * methods run, since they read the fields inputChanged sets.
 */
package com.ibm.team.workitem.ide.ui.internal.queryeditor.workitem;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IInputProvider;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IValueConverter;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class IterationProviders {

	public static class IterationInput {

		private final IIterationStructureWorkingCopy fIterationStructure;

		/**
		 * Iterations with at least one descendant that has a deliverable; filled once by the
		 * constructor and not changed afterwards.
		 */
		private final Set<IIterationHandle> fDeliverableSet = new ItemHandleAwareHashSet();

		private IterationInput(IIterationStructureWorkingCopy structure) {
			fIterationStructure = structure;
			// Must run after fIterationStructure is assigned, because the traversal reads it.
			buildDeliverableSet();
		}

		public IIterationStructureWorkingCopy getIterationStructure() {
			return fIterationStructure;
		}

		public boolean hasDeliverableChildren(IIterationHandle iteration) {
			return fDeliverableSet.contains(iteration);
		}

		private void buildDeliverableSet() {
			for (IDevelopmentLine developmentLine : fIterationStructure.getDevelopmentLines()) {
				// Starts from the iterations shown directly under each development line; deeper
				// ones are reached through the recursion in checkIteration.
				for (IIteration iteration : fIterationStructure.getIterations(developmentLine)) {
					checkIteration(iteration);
				}
			}
		}

		/**
		 * Post-order walk that returns true when this iteration or any descendant has a
		 * deliverable, but adds the iteration to the set only when a descendant does. Example: A
		 * has one child B, and B has a deliverable and no children; checkIteration(B) returns true
		 * without adding B, so A is added. A leaf is never in the set, which is fine since it has
		 * nothing to expand.
		 */
		private boolean checkIteration(IIteration iteration) {
			boolean hasDeliverableChildren = false;
			for (IIteration childIteration : fIterationStructure.getChildIterations(iteration)) {
				// The |= form keeps visiting every child after one has returned true, so deeper
				// iterations still get added.
				hasDeliverableChildren |= checkIteration(childIteration);
			}
			if (hasDeliverableChildren) {
				fDeliverableSet.add(iteration);
			}
			return hasDeliverableChildren || iteration.hasDeliverable();
		}
	}

	private static class IterationInputProvider implements IInputProvider {

		/**
		 * Makes two repository-backed calls, the full resolve and the working copy request, either
		 * of which can throw TeamRepositoryException. Each call requests a new private working
		 * copy, so each input gets its own structure.
		 */
		public Object createInput(IProjectAreaHandle projectArea, Collection<Object> selectedElements, IProgressMonitor monitor)
				throws TeamRepositoryException {

			IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(projectArea,
					IAuditableClient.class);
			IProjectArea projectAreaEntity = (IProjectArea) auditableClient.resolveAuditable(projectArea,
					ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE), monitor);
			IProcessItemService processItemService = (IProcessItemService) ClientUtils.getClientLibrary(projectArea,
					IProcessItemService.class);
			IProjectAreaWorkingCopy projectAreaWorkingCopy = (IProjectAreaWorkingCopy) processItemService
					.getWorkingCopyManager().createPrivateWorkingCopy(projectAreaEntity);
			return new IterationInput(projectAreaWorkingCopy.getIterationStructure());
		}
	}

	private static class IterationContentProvider implements ITreeContentProvider {

		private IterationInput fInput;

		private IIterationStructureWorkingCopy fIterationStructureWorkingCopy;

		/**
		 * A non-null input that is not an IterationInput leaves both fields as they were.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (newInput == null) {
				fInput = null;
				fIterationStructureWorkingCopy = null;
			} else if (newInput instanceof IterationInput) {
				fInput = (IterationInput) newInput;
				fIterationStructureWorkingCopy = fInput.getIterationStructure();
			}
		}

		/**
		 * Development lines always list their iterations. An iteration lists its children only
		 * when it is in the deliverable set, so a subtree with no deliverable shows as a leaf. Any
		 * other element gets an empty array.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IDevelopmentLine) {
				return fIterationStructureWorkingCopy.getIterations((IDevelopmentLine) parentElement);
			} else if (parentElement instanceof IIteration) {
				IIteration iteration = (IIteration) parentElement;
				if (fInput.hasDeliverableChildren(iteration)) {
					return fIterationStructureWorkingCopy.getChildIterations(iteration);
				}
			}
			return new Object[0];
		}

		/**
		 * Works on handles: a nested iteration returns its parent iteration and a top-level one
		 * returns its development line. Development lines and all other elements return null.
		 */
		public Object getParent(Object element) {
			if (element instanceof IIterationHandle) {
				IIterationHandle iteration = (IIterationHandle) element;
				IIteration parent = fIterationStructureWorkingCopy.getParentIteration(iteration);
				if (parent != null) {
					return parent;
				}
				return fIterationStructureWorkingCopy.getDevelopmentLine(iteration);
			}
			return null;
		}

		/**
		 * Delegates to getChildren, so the deliverable rule decides expandability the same way it
		 * decides content.
		 */
		public boolean hasChildren(Object element) {
			Object[] children = getChildren(element);
			if (children != null && children.length > 0) {
				return true;
			}
			return false;
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof IterationInput) {
				// Ties getElements to the structure set by inputChanged; a different
				// IterationInput instance fails the assertion.
				Assert.isTrue(((IterationInput) inputElement).getIterationStructure() == fIterationStructureWorkingCopy);
				return fIterationStructureWorkingCopy.getDevelopmentLines();
			}
			return new Object[0];
		}

		/**
		 * Clears only the working copy; fInput keeps its reference.
		 */
		public void dispose() {
			fIterationStructureWorkingCopy = null;
		}

	}

	private static class IterationConverter implements IValueConverter {

		/**
		 * Development lines become null so they never turn into query values; iterations and other
		 * objects pass through unchanged.
		 */
		public Object convertFrom(Object object) {
			if (object instanceof IDevelopmentLineHandle) {
				return null;
			} else {
				return object;
			}
		}

		public Object convertTo(Object object) {
			return object;
		}

	}

	/**
	 * Each factory call returns a new instance, so the tree and its popup can hold separate
	 * content providers.
	 */
	public static IInputProvider createInputProvider() {
		return new IterationInputProvider();
	}

	public static ITreeContentProvider createContentProvider() {
		return new IterationContentProvider();
	}

	public static IValueConverter createConverter() {
		return new IterationConverter();
	}

}
