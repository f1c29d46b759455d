/*
 * Edits the predefined queries kept as "query" child elements of a process aspect's configuration
 * data. The list is read lazily from the aspect: each query element is deserialized into a query
 * descriptor, or kept as an invalid entry with an error status when deserialization fails. A
 * background job then checks the queries against the process template and sets their statuses on
 * the UI thread. Adding, removing and changing queries notify the registered listeners and mark
 * the list dirty. applyChanges rewrites the aspect's XML from the current list, and revertChanges
 * rereads it.
 */
package com.ibm.team.workitem.ide.ui.internal.aspecteditor.queries;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.ConfigurationDataAspect;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.ClientEvaluationContext;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopyManager;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SerializationException;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.variables.IEvaluationContext;
import com.ibm.team.workitem.common.internal.expression.AbstractSerializationContext;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.internal.expression.ModelElementWrapper;
import com.ibm.team.workitem.common.internal.expression.XMLExpressionSerializer;
import com.ibm.team.workitem.common.internal.query.util.ProcessTemplateCheckVisitor;
import com.ibm.team.workitem.common.internal.util.EMFHelper;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PredefinedQueryManager {

	/**
	 * Passed to the serializer for every query, because each query is written into the aspect's
	 * single XML element and not as a document of its own.
	 */
	private static final boolean									XML_OMIT_DECLARATION	= true;
	/**
	 * Indentation width handed to the serializer for each serialized query.
	 */
	private static final int										XML_INDENT				= 4;

	private final ProcessAspect										fAspect;
	private final String											fProcessAspectId;

	/**
	 * Listeners are held in registration order; addListener keeps out duplicates.
	 */
	private final List<IChangeListener>								fListeners;
	/**
	 * Stays null until getQueries runs, and addPredefinedQueries and removePredefinedQueries use
	 * it directly, so getQueries must be called before either of them.
	 */
	private List<PredefinedQuery>									fPredefinedQueries;

	/**
	 * Callbacks fired by the notify methods; a structure change is always followed by
	 * dirtyStateChanged(true) for the same listener.
	 */
	public interface IChangeListener {
		void queryChanged(PredefinedQuery predefinedQuery, String[] properties);

		void queryStructureChanged();

		void dirtyStateChanged(boolean dirty);
	}

	/*
	 * Serialization context for a query of the given type, falling back to
	 * the work item type
	 */
	private class SerializationContext extends AbstractSerializationContext {

		/**
		 * Value of the element's "type" attribute, which may be null or empty.
		 */
		private String	fType;

		public SerializationContext(String queryType) {
			fType = queryType;
		}

		protected String getQueryType() {
			// For example, a query element with no type attribute gives null here, so the work
			// item type is used.
			if (fType == null || "".equals(fType)) { //$NON-NLS-1$
				return "com.ibm.team.workitem.workItemType"; //$NON-NLS-1$
			}
			return fType;
		}

		/**
		 * Delegates to the enclosing manager, so the origin is that of the aspect's process item.
		 */
		public Object getOrigin() {
			return getProcessItem().getOrigin();
		}

	}

	/*
	 * Loads and saves the predefined queries
	 */
	public PredefinedQueryManager(ProcessAspect aspect, String processAspectId) {
		Assert.isNotNull(aspect);
		Assert.isNotNull(processAspectId);
		fAspect = aspect;
		fProcessAspectId = processAspectId;
		fListeners = new LinkedList<IChangeListener>();
	}

	/*
	 * Return the predefined queries. If in a dirty state the predefined queries
	 * might contain changed content.
	 */
	public List<PredefinedQuery> getQueries() {
		// Returns the live list held by the manager, not a copy.
		if (fPredefinedQueries == null) {
			fPredefinedQueries = readFromAspect();
		}
		return fPredefinedQueries;
	}

	/*
	 * Update the process aspect with the changes that have been made and
	 * clear the dirty state.
	 */
	public void applyChanges() {
		// Listeners are told the list is clean only after the XML has been written to the aspect.
		updateAspect();
		notifyDirtyStateChanged(false);
	}

	/*
	 * Discard all changes that have been made and clear the dirty state.
	 */
	public void revertChanges() {
		// The rebuilt list replaces every earlier PredefinedQuery object. Each listener gets
		// dirtyStateChanged(true) from the structure notification and then false, so the final
		// state is clean.
		fPredefinedQueries = readFromAspect();
		notifyStructureChanged();
		notifyDirtyStateChanged(false);
	}

	private List<PredefinedQuery> readFromAspect() {
		ArrayList<PredefinedQuery> result = new ArrayList<PredefinedQuery>();

		// With no configuration element the result is empty, but it still goes through
		// checkQueries.
		ModelElement root = fAspect.getConfigurationElement();
		if (root != null) {
			XMLExpressionSerializer queryUtil = new XMLExpressionSerializer();
			// One query client is looked up for the whole loop, using the same process item for
			// every element.
			IQueryClient queryClient = (IQueryClient) ClientUtils.getClientLibrary(getProcessItem(),
					IQueryClient.class);

			for (Iterator<?> i = java.util.Arrays.asList(root.getChildElements()).iterator(); i.hasNext();) {
				ModelElement queryElement = (ModelElement) i.next();
				// Children of any other kind are ignored and are therefore dropped when
				// updateAspect rewrites the XML.
				if (!queryElement.getName().equals("query")) { //$NON-NLS-1$
					continue;
				}

				String name = queryElement.getAttribute("name"); //$NON-NLS-1$
				String type = queryElement.getAttribute("type"); //$NON-NLS-1$
				String identifier = queryElement.getAttribute("id"); //$NON-NLS-1$
				String description = queryElement.getAttribute("description"); //$NON-NLS-1$

				try {
					SerializationContext serializationContext = new SerializationContext(type);
					Expression deserializedFilter = queryUtil.deserialize(new ModelElementWrapper(queryElement),
							serializationContext);
					// The project area is null when the process item is not a project area.
					IQueryDescriptor queryDescriptor = queryClient.createQuery(getProjectArea(), type, name,
							deserializedFilter);
					queryDescriptor.setId(identifier);
					queryDescriptor.setDescription(description);
					result.add(new PredefinedQuery(this, queryDescriptor));

				} catch (SerializationException se) {
					Status invalidQuery = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
							Messages.PredefinedQueryManager_INVALID_QUERY, se);
					// Such an entry has no descriptor, so checkQueries skips it and updateAspect
					// writes nothing for it.
					PredefinedQuery query = new PredefinedQuery(this, name, invalidQuery);
					result.add(query);
				}
			}
		}
		// Validation runs as a scheduled job, so the list is returned before any template
		// violation statuses are set.
		checkQueries(result);
		return result;
	}

	public void addPredefinedQueries(List<PredefinedQuery> predefinedQueries) {
		fPredefinedQueries.addAll(predefinedQueries);
		notifyStructureChanged();
	}

	public void removePredefinedQueries(List<PredefinedQuery> predefinedQueries) {
		fPredefinedQueries.removeAll(predefinedQueries);
		notifyStructureChanged();
	}

	/**
	 * Resolves repository query handles in a background job, then adds the results on the UI
	 * thread through addPredefinedQueries, which marks the list dirty.
	 */
	public void addQueries(final List<IQueryDescriptorHandle> queries) {
		IQueryClient queryClient = (IQueryClient) ClientUtils.getClientLibrary(getProcessItem(), IQueryClient.class);
		final IQueryDescriptorWorkingCopyManager workingCopyManager = queryClient.getWorkingCopyManager();

		final UIUpdaterJob updateJob = new UIUpdaterJob(Messages.PredefinedQueryManager_RESOLVING_QUERIES_JOB_MESSAGE) {

			private List<PredefinedQuery> fResolved;

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				List<PredefinedQuery> resolved = new ArrayList<PredefinedQuery>(queries.size());
				monitor.beginTask(Messages.PredefinedQueryManager_ADDING_QUERIES, queries.size());

				for (IQueryDescriptorHandle queryHandle : queries) {
					try {
						// Connect to the working copy manager to retrieve
						// the
						// expression as a statement
						workingCopyManager.connect(queryHandle, monitor);

						IQueryDescriptorWorkingCopy workingCopy = workingCopyManager.getWorkingCopy(queryHandle);
						EditableStatement editableStatement = workingCopy.getEditableStatement();
						Statement statement = editableStatement.createLogicalRootStatement();
						ClientEvaluationContext context = new ClientEvaluationContext(workingCopy.getQueryDescriptor()
								.getProjectArea());
						ProcessTemplateCheckVisitor visitor = new ProcessTemplateCheckVisitor(context);

						// Determine violations
						statement.accept(visitor, monitor);

						// The stored descriptor is a copy of the working copy's descriptor, and it
						// takes the logical root statement as its expression.
						IQueryDescriptor descriptor = (IQueryDescriptor) EMFHelper
								.copy(workingCopy.getQueryDescriptor());
						descriptor.setExpression(statement);
						resolved.add(new PredefinedQuery(PredefinedQueryManager.this, descriptor, visitor
								.getViolationStatus()));

						monitor.worked(1);
					} catch (TeamRepositoryException e) {
						// The loop stops at the first handle that fails. fResolved is assigned
						// only after the loop completes, so handles resolved before the failure
						// are not stored.
						return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
								Messages.PredefinedQueryManager_RESOLVING_QUERIES_ERROR, e);
					} finally {
						workingCopyManager.disconnect(queryHandle);
					}
				}
				monitor.done();
				// Hands the resolved list from the background phase to runInUI.
				fResolved = resolved;
				return Status.OK_STATUS;
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				addPredefinedQueries(fResolved);
				return super.runInUI(monitor);
			}
		};
		updateJob.schedule();
	}

	private void checkQueries(final ArrayList<PredefinedQuery> queries) {
		UIUpdaterJob updateJob = new UIUpdaterJob(Messages.PredefinedQueryManager_QUERY_VALIDATION_JOB_MESSAGE) {

			// Statuses are gathered off the UI thread and applied to the queries only in runInUI.
			private HashMap<PredefinedQuery, IStatus>		fMap		= new HashMap<PredefinedQuery, IStatus>();

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				for (PredefinedQuery query : queries) {

					IQueryDescriptor queryDescriptor = query.getQueryDescriptor();
					// Entries that failed deserialization have no descriptor and keep their error
					// status.
					if (queryDescriptor == null) {
						continue;
					}
					// Without a project area the visitor gets a null context.
					IEvaluationContext context = queryDescriptor.getProjectArea() != null ? new ClientEvaluationContext(
							queryDescriptor.getProjectArea()) : null;
					ProcessTemplateCheckVisitor visitor = new ProcessTemplateCheckVisitor(context);

					try {
						// Determine violations
						queryDescriptor.getExpression().accept(visitor, monitor);

						// Only queries with violations get a new status; the others keep the
						// status they had.
						if (!visitor.getTemplateViolations().isEmpty()) {
							fMap.put(query, visitor.getViolationStatus());
						}
					} catch (TeamRepositoryException re) {
						IStatus error = new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui", //$NON-NLS-1$
								Messages.PredefinedQueryManager_PROCESS_TEMPLATE_CHECK_FAILED, re);
						// A failed check is recorded as an error status on that query, and the
						// remaining queries are still checked.
						fMap.put(query, error);
					}

				}
				return Status.OK_STATUS;
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				for (PredefinedQuery predefined : fMap.keySet()) {
					predefined.setStatus(fMap.get(predefined));
				}
				return super.runInUI(monitor);
			}
		};
		updateJob.schedule();
	}

	private void updateAspect() {
		XMLExpressionSerializer queryUtil = new XMLExpressionSerializer();
		StringWriter out = new StringWriter(4096);

		String finalTag = ""; //$NON-NLS-1$
		// The attribute is added only for configuration data aspects that are marked final.
		if (fAspect instanceof ConfigurationDataAspect && ((ConfigurationDataAspect) fAspect).isFinal()) {
			finalTag = String.format(" %s=\"%s\"", "final", true); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// For example, the tag "configuration-data", id "q" and namespace "ns" on a final aspect
		// give <configuration-data id="q" xmlns="ns" final="true">.
		String startTag = String.format("<%s id=\"%s\" xmlns=\"%s\"%s>\n", fAspect.getXmlTag(), fProcessAspectId, //$NON-NLS-1$
				fAspect.getSchemaNamespaceURI(), finalTag);
		out.append(startTag);

		for (PredefinedQuery predefinedQuery : fPredefinedQueries) {
			IQueryDescriptor queryDescriptor = predefinedQuery.getQueryDescriptor();

			if (queryDescriptor == null) {
				continue;
			}

			// Queries are written in list order; entries without a descriptor were skipped above.
			queryUtil.serialize(out, queryDescriptor, XML_OMIT_DECLARATION, XML_INDENT);
			out.append("\n"); //$NON-NLS-1$
		}
		out.append("</configuration-data>\n"); //$NON-NLS-1$
		// Replaces the aspect's content with the complete XML string built above.
		fAspect.update(out.toString(), true);
	}

	public IProcessItemHandle getProcessItem() {
		return (IProcessItemHandle) fAspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem().getItemHandle();
	}

	private IProjectAreaHandle getProjectArea() {
		IProcessItemHandle item = getProcessItem();
		// Any other kind of process item yields null.
		if (item instanceof IProjectAreaHandle) {
			return (IProjectAreaHandle) item;
		}
		return null;
	}

	public void addListener(IChangeListener listener) {
		// Registering the same listener twice has no effect.
		if (!fListeners.contains(listener)) {
			fListeners.add(listener);
		}
	}

	public void removeListener(IChangeListener listener) {
		fListeners.remove(listener);
	}

	private void notifyStructureChanged() {
		for (IChangeListener listener : fListeners) {
			listener.queryStructureChanged();
			listener.dirtyStateChanged(true);
		}
	}

	public void notifyChanged(PredefinedQuery predefinedQuery, String[] properties) {
		// Changing status does not change the dirty state!
		for (IChangeListener listener : fListeners) {
			listener.queryChanged(predefinedQuery, properties);
			// For example, properties {"status"} only fire queryChanged, while {"name"} also marks
			// the list dirty. Because notifyDirtyStateChanged reaches every listener, with two
			// listeners each one gets dirtyStateChanged(true) twice.
			if (properties.length == 1 && "status".equals(properties[0])) { //$NON-NLS-1$
				continue;
			}
			notifyDirtyStateChanged(true);
		}
	}

	private void notifyDirtyStateChanged(boolean dirty) {
		// Sends the same dirty value to every registered listener, in registration order.
		for (IChangeListener listener : fListeners) {
			listener.dirtyStateChanged(dirty);
		}
	}

}
